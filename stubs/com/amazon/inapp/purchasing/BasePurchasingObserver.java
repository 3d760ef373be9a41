package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for Amazon's in-app purchasing observer (a billing service, not rebuilt here): the
 * callbacks through which PurchasingManager answers.
 */
public class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onGetUserIdResponse(GetUserIdResponse response) {
	}

	public void onItemDataResponse(ItemDataResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}
}
