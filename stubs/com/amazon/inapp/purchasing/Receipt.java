package com.amazon.inapp.purchasing;

/** Stand-in for Amazon's purchase receipt (a billing service, not rebuilt here). */
public class Receipt {
	private final String mSku;
	private final String mPurchaseToken;

	Receipt(String sku, String purchaseToken) {
		mSku = sku;
		mPurchaseToken = purchaseToken;
	}

	public String getSku() {
		return mSku;
	}

	public String getPurchaseToken() {
		return mPurchaseToken;
	}
}
