package com.facebook;

/** Stand-in for the Facebook SDK's request method (a sign-in service, not rebuilt here). */
public enum HttpMethod {
	GET, POST
}
