/*
 * Holds a purchase answer; unlike Amazon's, its status enum lacks INVALID_SKU and
 * ALREADY_ENTITLED.
 */
package com.amazon.inapp.purchasing;

/** Stand-in for Amazon's purchase answer (a billing service, not rebuilt here). */
public class PurchaseResponse {
	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String mRequestId;
	private final String mUserId;
	private final PurchaseRequestStatus mStatus;
	private final Receipt mReceipt;

	PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt) {
		mRequestId = requestId;
		mUserId = userId;
		mStatus = status;
		mReceipt = receipt;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public String getUserId() {
		return mUserId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return mStatus;
	}

	public Receipt getReceipt() {
		return mReceipt;
	}
}
