package com.amazon.inapp.purchasing;

/** Stand-in for Amazon's user id answer (a billing service, not rebuilt here). */
public class GetUserIdResponse {
	public enum GetUserIdRequestStatus {
		/**
		 * Lacks Amazon's FAILED status.
		 */
		SUCCESSFUL
	}

	private final GetUserIdRequestStatus mStatus;
	private final String mUserId;

	GetUserIdResponse(GetUserIdRequestStatus status, String userId) {
		mStatus = status;
		mUserId = userId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return mStatus;
	}

	public String getUserId() {
		return mUserId;
	}
}
