package com.torreno.iaplib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Receipts kept across restarts, by request id, in the shared preferences of the given name.
 */
public class ReceiptRecords
{
	/**
	 * Every key in these preferences is read back as a request id, so nothing else may be stored
	 * under this name.
	 */
	SharedPreferences mPrefs;
	
	public ReceiptRecords(Context context, String name)
	{
		mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public void addReceipt(String requestId, String receipt)
	{
		// commit() writes synchronously, so the receipt is stored before this returns.
		mPrefs.edit().putString(requestId, receipt).commit();
	}
	
	public String getReceipt(String requestId)
	{
		// Null when no receipt is kept under the id.
		return mPrefs.getString(requestId, null);
	}
	
	public void removeReceipt(String requestId)
	{
		mPrefs.edit().remove(requestId).commit();
	}
	
	/**
	 * A copy of the ids, so that receipts may be removed while walking it.
	 */
	public Set<String> getAllRequestIds()
	{
		return new HashSet<String>(mPrefs.getAll().keySet());
	}
}
