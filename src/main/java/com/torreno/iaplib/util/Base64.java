package com.torreno.iaplib.util;

public class Base64
{
	/**
	 * Decodes standard Base64 text to bytes.
	 */
	public static byte[] decode(String s)
	{
		// DEFAULT accepts line breaks in the text. Malformed Base64 throws
		// IllegalArgumentException.
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
