package com.amazon.inapp.purchasing;

import java.util.Map;

/** Stand-in for Amazon's item data answer (a billing service, not rebuilt here). */
public class ItemDataResponse {
	public enum ItemDataRequestStatus {
		/**
		 * Lacks Amazon's FAILED status.
		 */
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS
	}

	private final ItemDataRequestStatus mStatus;
	private final Map<String, Item> mItemData;

	ItemDataResponse(ItemDataRequestStatus status, Map<String, Item> itemData) {
		mStatus = status;
		mItemData = itemData;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return mStatus;
	}

	public Map<String, Item> getItemData() {
		return mItemData;
	}
}
