package com.facebook;

import android.os.Bundle;

import java.net.HttpURLConnection;

/** Stand-in for the Facebook SDK's Graph response (a sign-in service, not rebuilt here). */
public class Response {
	private final int mStatus;
	private final String mError;
	private final GraphObject mGraphObject;

	Response(int status, String error, Bundle graphObject) {
		mStatus = status;
		mError = error;
		mGraphObject = graphObject == null ? null : new GraphObject(graphObject);
	}

	/** The answer's connection: its response code is the answer's status. */
	public HttpURLConnection getConnection() {
		return new HttpURLConnection(null) {
			{
				responseCode = mStatus;
			}

			@Override
			public void connect() {
			}

			@Override
			public void disconnect() {
			}

			@Override
			public boolean usingProxy() {
				return false;
			}
		};
	}

	public String getError() {
		return mError;
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	@Override
	public String toString() {
		return "{Response: status: " + mStatus + ", error: " + mError + ", graphObject: "
				+ (mGraphObject == null ? null : mGraphObject.mProperties) + "}";
	}

	/** The properties of a Graph answer. */
	public static class GraphObject {
		private final Bundle mProperties;

		GraphObject(Bundle properties) {
			mProperties = properties;
		}

		public Object getProperty(String name) {
			return mProperties.get(name);
		}
	}
}
