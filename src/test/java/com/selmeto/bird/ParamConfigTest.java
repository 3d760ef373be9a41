/*
 * Checks that each store config names its purchase platform and builds a store link for a package
 * id that ends with that id.
 */
package com.selmeto.bird;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParamConfigTest {
	@Test
	public void eachStoreHasItsPlatformAndLink() {
		ParamConfig play = ParamConfig.createForGooglePlay();
		assertEquals("GooglePlay", play.PREFER_IAP);
		assertEquals("market://details?id=com.teslagame.jetpack", play.marketUrl.getUrl("com.teslagame.jetpack"));
		ParamConfig amazon = ParamConfig.createForAmazon();
		assertEquals("Amazon", amazon.PREFER_IAP);
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.teslagame.jetpack",
				amazon.marketUrl.getUrl("com.teslagame.jetpack"));
	}
}
