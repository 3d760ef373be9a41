package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Amazon's in-app purchasing service (a billing service, not rebuilt here). It
 * stands for the live store with one signed-in user; its catalogue is what the caller puts in.
 * It takes no payment unless its caller says so: until then every purchase fails. Each request
 * is answered through the registered observer on the main thread.
 */
public final class PurchasingManager {
	public static final String USER_ID = "amazon-user";

	private static final Map<String, Item> sCatalogue = new HashMap<String, Item>();
	private static final Map<String, String> sIssuedTokens = new HashMap<String, String>();
	private static boolean sTakesPayment = false;
	private static BasePurchasingObserver sObserver = null;

	private PurchasingManager() {
	}

	public static void addItem(Item item) {
		sCatalogue.put(item.getSku(), item);
	}

	/** Whether the store takes payment for a purchase; it is false until a caller sets it. */
	public static void setTakesPayment(boolean takesPayment) {
		sTakesPayment = takesPayment;
	}

	/** Whether the store issued this purchase token to this user. */
	public static boolean isIssued(String token, String userId) {
		synchronized (sIssuedTokens) {
			return userId != null && userId.equals(sIssuedTokens.get(token));
		}
	}

	public static void registerObserver(final BasePurchasingObserver observer) {
		sObserver = observer;
		answer(new Runnable() {
			@Override
			public void run() {
				// Always reports production mode, whereas Amazon reports sandbox mode when
				// testing.
				observer.onSdkAvailable(false);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		answer(new Runnable() {
			@Override
			public void run() {
				sObserver.onGetUserIdResponse(new GetUserIdResponse(
						GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
			}
		});
		return newRequestId();
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final Map<String, Item> items = new HashMap<String, Item>();
		for (String sku : skus) {
			if (sCatalogue.containsKey(sku)) {
				items.put(sku, sCatalogue.get(sku));
			}
		}
		final ItemDataResponse.ItemDataRequestStatus status = items.size() == skus.size()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		answer(new Runnable() {
			@Override
			public void run() {
				sObserver.onItemDataResponse(new ItemDataResponse(status, items));
			}
		});
		return newRequestId();
	}

	/**
	 * Answers with no purchase screen, unlike Amazon, which shows its purchase dialog first.
	 */
	public static String initiatePurchaseRequest(String sku) {
		final String requestId = newRequestId();
		final PurchaseResponse response;
		if (sTakesPayment && sCatalogue.containsKey(sku)) {
			String token = UUID.randomUUID().toString();
			synchronized (sIssuedTokens) {
				sIssuedTokens.put(token, USER_ID);
			}
			response = new PurchaseResponse(requestId, USER_ID,
					PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku, token));
		} else {
			response = new PurchaseResponse(requestId, USER_ID,
					PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		}
		answer(new Runnable() {
			@Override
			public void run() {
				sObserver.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	private static String newRequestId() {
		return UUID.randomUUID().toString();
	}

	private static void answer(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
