package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Graph request (a sign-in service, not rebuilt here). The Graph
 * is kept in memory: with an open session a POST keeps its params under the path and a GET answers
 * what the path holds; without one the answer is an error. The callback comes on the main thread.
 */
public class Request {
	private static final Map<String, Bundle> sGraph = new HashMap<String, Bundle>();

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters;
		mHttpMethod = httpMethod;
		mCallback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onCompleted(execute());
			}
		});
	}

	private Response execute() {
		if (mSession == null || !mSession.isOpened()) {
			return new Response(400, "No open session", null);
		}
		String key = mSession.getApplicationId() + mGraphPath;
		synchronized (sGraph) {
			if (mHttpMethod == HttpMethod.POST) {
				sGraph.put(key, new Bundle(mParameters));
				return new Response(200, null, null);
			}
			Bundle held = sGraph.get(key);
			return new Response(200, null, held == null ? new Bundle() : held);
		}
	}
}
