package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for AdMob's banner (an ad service, not rebuilt here): a plain solid banner with a word
 * on it that keeps what it was given and the state it is left in.
 */
public class AdView extends TextView {
	private String mAdUnitId;
	private AdSize mAdSize;
	private boolean mLoaded = false;
	private String mState = "created";

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(40, 90, 160));
		setTextColor(Color.WHITE);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public AdSize getAdSize() {
		return mAdSize;
	}

	/**
	 * Marks the banner loaded at once, while AdMob fetches ads asynchronously.
	 */
	public void loadAd(AdRequest request) {
		mLoaded = true;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void resume() {
		mState = "resumed";
	}

	public void pause() {
		mState = "paused";
	}

	public void destroy() {
		mState = "destroyed";
	}

	/** "created", "resumed", "paused" or "destroyed": what was last done to the banner. */
	public String getState() {
		return mState;
	}
}
