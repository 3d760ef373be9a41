package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here): it keeps the
 * context, makes the engine view with onCreateView() and shows it. There is no GL thread, so
 * runOnGLThread runs the runnable at once.
 */
public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public static Context getContext() {
		return sContext;
	}

	public void runOnGLThread(final Runnable pRunnable) {
		pRunnable.run();
	}
}
