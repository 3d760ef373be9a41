/*
 * Declares what a game needs from an in-app store binding. Product requests and purchases return
 * nothing, so their results reach the caller only through the IAPListener callbacks, each with an
 * int result code. The host activity forwards its lifecycle calls to the on* methods.
 */
package com.torreno.iaplib;

import android.content.Intent;

import java.util.Map;

public interface IAPManager
{
	public interface SkuData
	{
		public String getPrice();
		public String getTitle();
		public String getDescription();
	}
	
	public interface PurchaseData
	{
		public String getOrderId();
		public String getSku();
	}
	
	/**
	 * Answers of the store: 0 is success, anything else a failure.
	 */
	public interface IAPListener
	{
		public void OnReceiveProducts(int result, Map<String, SkuData> products);
		public void OnPurchaseFinished(int result, PurchaseData purchase);
		public void OnVerifyFinished(int result, PurchaseData purchase);
	}
	
	public String GetTitle();
	public boolean IsValid();
	public void Purchase(String strSku);
	public void RequestProducts(String[] mSkuArray);
	
	/**
	 * In the tests, onCreate() is called right after construction, before any product request or
	 * purchase.
	 */
	public void onCreate();
	public void onStart();
	public void onStop();
	public void onResume();
	public void onDestroy();
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
