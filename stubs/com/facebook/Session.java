package com.facebook;

/**
 * Stand-in for the Facebook SDK's session (a sign-in service, not rebuilt here): the signed-in
 * user of one app id, open until closed.
 */
public class Session {
	private static Session sActiveSession = null;

	private final String mApplicationId;
	private boolean mOpened = true;

	/** Signs in to the app and makes this the active session. */
	public static Session openActiveSession(String applicationId) {
		sActiveSession = new Session(applicationId);
		return sActiveSession;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	private Session(String applicationId) {
		mApplicationId = applicationId;
	}

	public String getApplicationId() {
		return mApplicationId;
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void close() {
		mOpened = false;
	}
}
