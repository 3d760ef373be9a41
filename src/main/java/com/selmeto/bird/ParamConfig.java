/*
 * Holds the settings for one app store and builds the store link for a package. Each of the two
 * factory methods fills the public fields for Google Play or for Amazon. The private constructor
 * means instances come only from these factories, and MarketUrlGen implementations supply the
 * store-specific link.
 */
package com.selmeto.bird;

public class ParamConfig {
	public String FLURRY_KEY;
	public String[] SUPPORT_IAPS;
	public String PREFER_IAP;
	public MarketUrlGen marketUrl;
	public String CHARTBOOST_APPID;
	public String CHARTBOOST_APPSIG;
	public String ADMOB_UNITID;
	
	public static interface MarketUrlGen {
		String getUrl(String packageName);
	}
	public static class MarketUrlGenAmazon implements MarketUrlGen{

		@Override
		public String getUrl(String packageName) {
			// Appends the package name as the p query parameter of the Amazon app-store link.
			return "http://www.amazon.com/gp/mas/dl/android?p="+packageName;
		}
		
	}
	public static class MarketUrlGenGooglePlay implements MarketUrlGen{

		@Override
		public String getUrl(String packageName) {
			// The market: scheme opens the package's details page in the Play store app.
			return "market://details?id="+packageName;
		}
		
	}
	
	private ParamConfig(){
		
	}
	
	public static ParamConfig createForGooglePlay(){
		ParamConfig ret = new ParamConfig();
		ret.FLURRY_KEY = "YOUR_FLURRY_KEY_GOOGLE_PLAY";
		// Both factories list both stores. They differ only in the Flurry key, PREFER_IAP and the
		// link generator.
		ret.SUPPORT_IAPS = new String[]{"GooglePlay","Amazon"};
		ret.PREFER_IAP = "GooglePlay";
		ret.marketUrl = new MarketUrlGenGooglePlay();
		ret.ADMOB_UNITID = "YOUR_ADMOB_UNIT_ID";
		return ret;
	}
	public static ParamConfig createForAmazon(){
		ParamConfig ret = new ParamConfig();
		ret.FLURRY_KEY = "YOUR_FLURRY_KEY_AMAZON";
		ret.SUPPORT_IAPS = new String[]{"GooglePlay","Amazon"};
		ret.PREFER_IAP = "Amazon";
		ret.marketUrl = new MarketUrlGenAmazon();
		ret.ADMOB_UNITID = "YOUR_ADMOB_UNIT_ID";
		return ret;
	}
}
