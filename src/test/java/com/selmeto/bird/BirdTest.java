/*
 * Robolectric tests that launch the Bird activity and check its views, its lifecycle forwarding
 * and its static entry points for native code. ShadowBird replaces Bird's static result callbacks
 * so that each call appends a line to one shared list, which is cleared before every test. Most
 * entry points and the stubbed Facebook request post work to the main looper, so each test idles
 * the looper and then compares the recorded lines or the view state.
 */
package com.selmeto.bird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.Session;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.teslagame.jetpack.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BirdTest.ShadowBird.class)
public class BirdTest {
	/** Stands for the game's native side: records what Bird hands to it. */
	@Implements(Bird.class)
	public static class ShadowBird extends ShadowActivity {
		/**
		 * Static, so it outlives each test's activity; launch() clears it, and the entries keep
		 * the order in which the callbacks fired.
		 */
		static final List<String> calls = new ArrayList<String>();

		/**
		 * Robolectric runs these bodies in place of Bird's static methods with the same
		 * signatures, so results are recorded instead of reaching the engine.
		 */
		@Implementation
		protected static void FBPostScoreFinished(boolean success) {
			calls.add("post " + success);
		}

		@Implementation
		protected static void FBGetScoreFinished(boolean success, int score) {
			calls.add("get " + success + " " + score);
		}

		@Implementation
		protected static void FBGetUserMessageOnPostFinished(boolean success, String message) {
			calls.add("message " + success + " " + message);
		}
	}

	private ActivityController<Bird> controller;
	private Bird bird;

	@Before
	public void launch() {
		ShadowBird.calls.clear();
		// setup() drives create, start and resume, so the banner is already "resumed" and the
		// session already open when a test begins.
		controller = Robolectric.buildActivity(Bird.class).setup();
		bird = controller.get();
	}

	private ViewGroup content() {
		return (ViewGroup) bird.findViewById(android.R.id.content);
	}

	private AdView banner() {
		// The tests rely on Bird adding the engine view at index 0 and the banner at index 1 of
		// the content view.
		return (AdView) content().getChildAt(1);
	}

	/**
	 * Runs every task queued on the main looper; without this, posted UI work and stubbed Facebook
	 * callbacks would not have run yet.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsEngineViewAndBannerAndSignsIn() {
		assertTrue(content().getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		AdView banner = banner();
		assertEquals(ParamConfig.createForGooglePlay().ADMOB_UNITID, banner.getAdUnitId());
		assertSame(AdSize.SMART_BANNER, banner.getAdSize());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.isLoaded());
		assertSame(bird, Bird.theActivity);
		assertEquals(bird.getString(R.string.app_id), Session.getActiveSession().getApplicationId());
		assertTrue(Session.getActiveSession().isOpened());
	}

	@Test
	public void lifecycleReachesBannerAndSocialManager() {
		AdView banner = banner();
		assertEquals("resumed", banner.getState());
		controller.pause();
		assertEquals("paused", banner.getState());
		controller.resume();
		assertEquals("resumed", banner.getState());
		// Destroying also closes the active session, through the social manager stub's
		// applicationDestroyed().
		controller.pause().stop().destroy();
		assertEquals("destroyed", banner.getState());
		assertFalse(Session.getActiveSession().isOpened());
	}

	@Test
	public void infoForNativeCode() {
		// The value is written straight into the secure settings, so androidId() must read
		// ANDROID_ID at call time.
		Settings.Secure.putString(bird.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", Bird.androidId());
		assertEquals("com.teslagame.jetpack", Bird.getAppPackageName());
		assertEquals("GooglePlay", Bird.getIAPPlatform());
	}

	@Test
	public void flurryEventIsLogged() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", "3");
		Bird.flurryEvent("game_over", params);
		String logged = ShadowLog.getLogsForTag("FlurryAgent").get(0).msg;
		// The log line is passed as the failure message; the HashMap prints as {level=3}, which is
		// why "level=3" is searched for.
		assertTrue(logged, logged.contains("game_over") && logged.contains("level=3"));
	}

	@Test
	public void highScoreIsPostedAndFetched() {
		// The stubbed Graph keeps the POSTed params under app id plus path, so the later GET
		// returns 120 for the same session.
		Bird.PostHighScore("120");
		idle();
		Bird.FetchHighScore();
		idle();
		assertEquals("[post true, get true 120]", ShadowBird.calls.toString());
	}

	@Test
	public void highScoreWithoutSessionFailsToPostAndFetchesZero() {
		// With the session closed, the stubbed request answers a 400 error to both the post and
		// the fetch.
		controller.pause().stop().destroy();
		Bird.PostHighScore("120");
		idle();
		Bird.FetchHighScore();
		idle();
		// Bird's own rule: a fetch answered with an error still reports success, with 0.
		assertEquals("[post false, get true 0]", ShadowBird.calls.toString());
	}

	private AlertDialog shareDialog(String message) {
		// The dialog is built on the main looper, so it exists only after idle().
		Bird.GetUserMessageOnPost(message);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Share score on Facebook", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void shareDialogOkGivesEditedTextAndCancelGivesNothing() {
		AlertDialog dialog = shareDialog("I scored 120");
		// The dialog's view is an EditText prefilled with the passed message.
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("I scored 120", input.getText().toString());
		input.setText("I scored 121");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Cancel reports false with an empty string: "message " + false + " " + "" gives the
		// trailing space in "message false ".
		shareDialog("I scored 120").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("[message true I scored 121, message false ]", ShadowBird.calls.toString());
	}

	@Test
	public void bannerIsHiddenAndShown() {
		// Hiding uses INVISIBLE rather than GONE.
		Bird.HideAdView();
		idle();
		assertEquals(View.INVISIBLE, banner().getVisibility());
		Bird.ShowAdView();
		idle();
		assertEquals(View.VISIBLE, banner().getVisibility());
	}
}
