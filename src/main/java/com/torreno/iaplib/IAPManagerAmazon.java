/*
 * Connects the Amazon in-app purchasing SDK to the library's IAPManager interface and checks each
 * purchase with a remote server. The SDK calls back into the observer methods. onSdkAvailable
 * marks setup. onItemDataResponse wraps the item map for the listener and then re-verifies
 * receipts held in mRecords. onPurchaseResponse reports the purchase, stores its receipt and
 * starts verification. VerifyAsync posts the receipt to the server on a new thread, decrypts the
 * reply and hands the verdict to mServerVerifyFinishedListener, which informs the app listener and
 * deletes the stored receipt. Callbacks arrive only after onCreate registers this object with
 * PurchasingManager.
 */
package com.torreno.iaplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.torreno.iaplib.util.Base64;
import com.torreno.iaplib.util.ReceiptRecords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IAPManagerAmazon extends BasePurchasingObserver implements IAPManager
{
	static final String TAG = "zeiap";	
	/**
	 * Key bytes used in VerifyAsync to decrypt the verification server's RC4 reply; the server
	 * must encrypt with the same bytes.
	 */
	private static String KEY = "YOUR_RC4_KEY";

	/**
	 * Wraps one Amazon Item; each getter returns an empty string when the wrapped item is null.
	 */
	public class SkuData implements IAPManager.SkuData
	{
		public SkuData(Item sku)
		{
			m_sku = sku;
		}
		
		Item m_sku;
		
		@Override
		public String getPrice()
		{
			return m_sku == null ? "" : m_sku.getPrice();
		}
		
		@Override
		public String getTitle()
		{
			return m_sku == null ? "" : m_sku.getTitle();
		}
		
		@Override
		public String getDescription()
		{
			return m_sku == null ? "" : m_sku.getDescription();
		}
	}
	
	/**
	 * Exposes a ReceiptData to the listener; the order ID it reports is the Amazon request ID, and
	 * a null receipt, as passed on failed purchases, yields empty strings.
	 */
	public class PurchaseData implements IAPManager.PurchaseData
	{
		ReceiptData m_purchase;
		
		@Override
		public String getOrderId()
		{
			return m_purchase == null ? "" : m_purchase.requestId;
		}
	
		@Override
		public String getSku()
		{
			return m_purchase == null ? "" : m_purchase.sku;
		}
		
		public PurchaseData(ReceiptData purchase)
		{
			m_purchase = purchase;
		}
	}

	/**
	 * Holder for the four receipt fields that are sent to the server and persisted as JSON by
	 * SaveReceipt; GetAllReceipts fills the no-argument instance field by field.
	 */
	public class ReceiptData
	{
		ReceiptData(PurchaseResponse purchase)
		{
			userId = purchase.getUserId();
			// Assumes the response carries a receipt, so it is only built for SUCCESSFUL
			// purchases.
			token = purchase.getReceipt().getPurchaseToken(); 
			sku = purchase.getReceipt().getSku();
			requestId = purchase.getRequestId();
		}
		
		ReceiptData()
		{
			
		}
		
		public String userId;
		public String token;
		public String sku;
		public String requestId;
	}



	IAPManager.IAPListener m_Listener = null;

	Handler mHandler;
	/**
	 * Becomes true after the first successful item data response and is what IsValid reports.
	 */
	boolean mReceivedProducts = false;
	String m_strCurrentUser;

	String m_strServer;
	String m_strAndroidId;
	Activity mContext;		
	/**
	 * Persistent store named amazon_receipts, keyed by request ID, holding receipts that still
	 * await server verification.
	 */
	ReceiptRecords mRecords = null;
	
	public IAPManagerAmazon(Activity context, String strServerAddress, String strAndroidId, IAPManager.IAPListener listener)
	{
		super(context);
		mHandler = new Handler();
		m_Listener = listener;
		m_strServer = strServerAddress;
		mContext = context;
		m_strAndroidId = strAndroidId;
		mRecords = new ReceiptRecords(context, "amazon_receipts");
	}
	
	public String GetTitle()
	{
		return "Amazon App Store";
	}
	
	public boolean IsValid()
	{
		return mReceivedProducts;
	}
	
	public void Purchase(String strSku)
	{
		// The result arrives later in onPurchaseResponse; the returned request ID is only logged
		// here.
		String requestId = PurchasingManager.initiatePurchaseRequest(strSku);
		Log.v(TAG, "New request " + requestId);
	}
	
	public void RequestProducts(final String[] mSkuArray)
	{
		{
			
			// mSetupDone is set in onSdkAvailable, so products requested before that callback, or
			// in sandbox mode, are dropped without notifying the listener.
			if (!mSetupDone)
			{
				Log.e(TAG, "Not setup done");
				return;
			}
			Log.e(TAG, "RequestProducts");
			// The set is built and the request issued on the handler created in the constructor;
			// duplicate SKUs in the array collapse into one set entry.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Set<String> SkuList = new HashSet<String>();
					for (int i=0;i<mSkuArray.length;i++)
					{
						SkuList.add(mSkuArray[i]);
					}
					PurchasingManager.initiateItemDataRequest(SkuList);
				}
	
			});
		}
	}
	

	public void onCreate()
	{
		PurchasingManager.registerObserver(this);
	}
	
	public void onStart()
	{
	}
	public void onStop()
	{
	}
	public void onResume()
	{
		// Refreshes the user ID each time the activity resumes; the answer lands in
		// onGetUserIdResponse.
		PurchasingManager.initiateGetUserIdRequest();
	}

	public void onDestroy()
	{
	}
	
	/**
	 * Always returns false; no request code is handled here.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
	 
	 
	boolean mSetupDone = false;

	@Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        Log.v(TAG, "onSdkAvailable recieved: Response -"+ isSandboxMode);
        PurchasingManager.initiateGetUserIdRequest();
        // Setup counts as done only outside sandbox mode, and that flag gates RequestProducts.
        mSetupDone = !isSandboxMode;
    }

    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
    	try
    	{
	        // On any other status the previously stored user ID is kept.
	        if(getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
	            m_strCurrentUser = getUserIdResponse.getUserId();
	        } else {
	            Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
	        }
    	}catch(Exception ex)
    	{
    		Log.e(TAG, ex.getMessage());
    		ex.printStackTrace();
    	}
    }

    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        try
        {
	        switch (itemDataResponse.getItemDataRequestStatus()) {
	            case SUCCESSFUL:
	            	Map<String, Item> map = itemDataResponse.getItemData();
	            	Map<String, IAPManager.SkuData> mapData = new HashMap<String, IAPManager.SkuData>();
	            	for (Map.Entry<String, Item> entry: map.entrySet())
	            	{
	            		mapData.put(entry.getKey(), new SkuData(entry.getValue()));
	            	}
	            	mReceivedProducts = true;
	            	// Code 0 signals success, with the map keyed by SKU.
	            	m_Listener.OnReceiveProducts(0, mapData);
	            	
	            	{
						// Receipts left from earlier sessions are re-verified once products
						// arrive; GetAllReceipts clears them from the store as it loads them.
						List<ReceiptData> recs = GetAllReceipts();
						for (ReceiptData r : recs)
						{
							VerifyAsync(r, mServerVerifyFinishedListener);
						}
	            	}
	                break;
	            // Unavailable SKUs are reported like any other non-success status: code 1 with no
	            // data.
	            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
	            	m_Listener.OnReceiveProducts(1, null);
 	                break;
	            default:
	            	m_Listener.OnReceiveProducts(1, null);
	        }
        }catch(Exception ex)
        {
        	Log.e(TAG, ex.getMessage());
        	ex.printStackTrace();
        }
    }

    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        Log.v(TAG, "onPurchaseResponse recieved");
        Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
        try
        {
	        switch (purchaseResponse.getPurchaseRequestStatus()) {
	        
	            case SUCCESSFUL:
	        		// The listener hears of the purchase before server verification; a second
	        		// ReceiptData is built for storage and verification.
	        		m_Listener.OnPurchaseFinished(0, new PurchaseData(new ReceiptData(purchaseResponse)));
	                    
	
	        		ReceiptData r = new ReceiptData(purchaseResponse);
	        		// Saving before verifying keeps the receipt in mRecords until the server
	        		// answers, so it can be re-verified on a later product load if the app stops
	        		// first.
	        		SaveReceipt(r);
        			VerifyAsync(r, mServerVerifyFinishedListener);
	                break;
	
	            case FAILED:
	        		// Code 2 with an empty PurchaseData, whose getters return empty strings.
	        		m_Listener.OnPurchaseFinished(2, new PurchaseData(null));
	        		
	            	Log.v(TAG, "Failed purchase for request" + (purchaseResponse.getReceipt() == null ? "NULL" : "NOT NULL"));
	                break;
	                
	            default:
	                // Purchase failed
	    	
	        		m_Listener.OnPurchaseFinished(2, new PurchaseData(null));
	        		
	                break;
	        }
        }catch(Exception ex)
        {
        	Log.e(TAG, ex.getMessage());
        	ex.printStackTrace();
        }
    }
    
    public interface ServerVerifyFinishedListener
    {
    	public void onServerVerifyFinished(boolean ret, final ReceiptData purchase);
    }
    
    /**
     * Runs on the thread that called VerifyAsync. Code 0 means valid and 1 means invalid, and the
     * receipt is removed from the store in both cases.
     */
    ServerVerifyFinishedListener mServerVerifyFinishedListener = new ServerVerifyFinishedListener()
	{
		@Override
		public void onServerVerifyFinished(boolean bValid, final ReceiptData purchase)
		{
			if (bValid)
			{
			m_Listener.OnVerifyFinished(0, new PurchaseData(purchase));
			}else
			{

				m_Listener.OnVerifyFinished(1, new PurchaseData(purchase));
			}
			mRecords.removeReceipt(purchase.requestId);
			
			Log.i(TAG, "Remove receipt: " + purchase.requestId);
			
			Log.d(TAG, "ServerVerifyFinished: " + purchase.requestId);
		}
	};

    
    void VerifyAsync(final ReceiptData receipt, final ServerVerifyFinishedListener listener)
    {
		// Created on the calling thread so the verdict is posted back to that thread's looper
		// rather than run on the worker thread.
		final Handler handler = new Handler();
    	new Thread(new Runnable()
    	{
			public void run()
			{
				String httpUrl = m_strServer + "/iap/amazon";
				HttpPost  httpRequest = new HttpPost(httpUrl);
				List <NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("requestId", receipt.requestId));
				params.add(new BasicNameValuePair("userId", receipt.userId));
				params.add(new BasicNameValuePair("token", receipt.token));
				// Besides the receipt fields, the form carries the device ID given to the
				// constructor.
				params.add(new BasicNameValuePair("androidId", m_strAndroidId));
				try
				{
					HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8"); 
					
					httpRequest.setEntity(httpEntity);
					
					HttpClient httpClient = new DefaultHttpClient();
						
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					
					// Any status other than 200, and any exception below, ends the thread without
					// calling the listener, so mServerVerifyFinishedListener does not remove the
					// receipt.
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						
						final String strResult = EntityUtils.toString(httpResponse.getEntity());
	
						// The server answers with Base64-encoded, RC4-encrypted JSON
						byte[] decodedResult = Base64.decode(strResult);
						// The key is built from KEY with the platform default charset; RC4
						// decryption of the decoded bytes yields the JSON text, read as UTF-8.
						SecretKey myRC4Key = new SecretKeySpec(KEY.getBytes(), "RC4");
						Cipher ci = Cipher.getInstance("RC4");
						ci.init(Cipher.DECRYPT_MODE, myRC4Key);
					
						byte[] result = ci.doFinal(decodedResult);
						final String strDecrypted = new String(result, "utf-8");
						Log.d(TAG, "Response:" + strResult);
						Log.d(TAG, "Decrypted:" + strDecrypted);
						
						// A reply that is not a JSON object fails the cast and ends in the catch
						// below.
						JSONObject jsonResult = (JSONObject)new JSONTokener(strDecrypted).nextValue();	 					
						// Throws if is_valid is missing or cannot be read as a boolean, which also
						// lands in the catch.
						final boolean success = jsonResult.getBoolean("is_valid");
						if (listener != null)  
						{
							handler.post(new Runnable()
							{
	
								@Override
								public void run()
								{
									listener.onServerVerifyFinished(success, receipt);
								}
							});
						}
					}
					else{
						Log.w(TAG, "verify to server's http response is not ok");	
					}
				}catch (Exception e) 
				{ 
					Log.w(TAG, e.getMessage());
				} 
			}
    	}).start();
    }


    void SaveReceipt(ReceiptData r)
    {
    	// A receipt already stored under the same request ID is left unchanged, so duplicate
    	// purchase responses store it only once.
    	String val = mRecords.getReceipt(r.requestId);
		if (val == null)
		{
			
			JSONObject json = new JSONObject();
			
		    try {
		        json.put("userId", r.userId );
		        json.put("sku", r.sku);
		        json.put("token", r.token);
		        json.put("requestId", r.requestId);
		    } catch (JSONException e) {
		        // On a serialization failure nothing is stored.
		        Log.e(TAG, "toJSON: ERROR serializing");
		        return;
		    }
		    
			Log.i(TAG, "Save receipt: " + r.requestId);
		    
			mRecords.addReceipt(r.requestId, json.toString());
		}
    }
    
    // Loads all stored receipts and removes them from the records
    List<ReceiptData> GetAllReceipts()
    {
		List<ReceiptData> AllList = new ArrayList<ReceiptData>();

		Set<String> reqIds = mRecords.getAllRequestIds();
		for (String id: reqIds)
		{
	    	String str = mRecords.getReceipt(id);
	    	// Removal happens before parsing, so an entry that is null or malformed is dropped as
	    	// well.
	    	mRecords.removeReceipt(id);
	    	
	    	if (str != null)
	    	{
	    		
	    		ReceiptData r = new ReceiptData();
	    		
	    	    try {
	    	        JSONObject json = new JSONObject(str);
	    	        r.userId = json.getString("userId");
	    	        r.sku = json.getString("sku"); 
	    	        r.token = json.getString("token");
	    	        r.requestId = json.getString("requestId");
	    	    } catch (JSONException e) {
	    	        Log.e(TAG, "fromJSON: ERROR serializing");
	    	        // Unparseable entries are skipped and never verified.
	    	        continue;
	    	    }
	    	    
				Log.i(TAG, "Load receipt: " + r.requestId);
	    	    
	    	    AllList.add(r);
	    	}
		}
		
		return AllList;
    }
}
