package com.ezibyte.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

/**
 * Stand-in for the EziSocial plug-in (a Facebook sign-in service, not rebuilt here): initialising
 * signs the user in with the app id, destroying signs out.
 */
public final class EziSocialManager {
	private EziSocialManager() {
	}

	public static void initWithActivity(Activity activity, String appId, boolean autoLogin,
			Bundle savedInstanceState) {
		Session.openActiveSession(appId);
	}

	public static void applicationResumed() {
	}

	public static void applicationPaused() {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void applicationDestroyed() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.close();
		}
	}
}
