/*
 * Tests IAPManagerAmazon against the stubbed Amazon store and a loopback receipt server. Listener
 * turns every callback into one string, so a test can compare all answers at once. Store answers
 * arrive on the main looper and are delivered by idle(); receipt verification runs on another
 * thread, so awaitAnswers polls for it. Pending receipts are read back through ReceiptRecords to
 * check which ones were kept or dropped.
 */
package com.torreno.iaplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.selmeto.server.ReceiptServer;
import com.torreno.iaplib.util.ReceiptRecords;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerAmazonTest {
	/** Records the store's answers, one line each. */
	static class Listener implements IAPManager.IAPListener {
		final List<String> answers = new ArrayList<String>();

		@Override
		public void OnReceiveProducts(int result, Map<String, IAPManager.SkuData> products) {
			// Products are null on a failing result, as when a requested sku is missing from the
			// catalogue.
			if (products == null) {
				answers.add("products " + result + " null");
				return;
			}
			// Assumes "coins" is present whenever products is not null.
			IAPManager.SkuData coins = products.get("coins");
			answers.add("products " + result + " " + coins.getPrice() + " " + coins.getTitle() + " "
					+ coins.getDescription());
		}

		@Override
		public void OnPurchaseFinished(int result, IAPManager.PurchaseData purchase) {
			// A failed purchase still passes purchase data, with an empty sku: the expected
			// "purchase 2 " ends in a space.
			answers.add("purchase " + result + " " + purchase.getSku());
		}

		@Override
		public void OnVerifyFinished(int result, IAPManager.PurchaseData purchase) {
			// For Amazon the order id is the purchase's request id, the key the receipt is stored
			// under.
			answers.add("verify " + result + " " + purchase.getOrderId());
		}
	}

	private Activity activity;
	private ReceiptServer server;
	private Listener listener;
	private ReceiptRecords records;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PurchasingManager.addItem(new Item("coins", "$0.99", "Coins", "A bag of coins"));
		// PurchasingManager's state is static and carries over between tests, so payment is
		// switched off again here.
		PurchasingManager.setTakesPayment(false);
		server = new ReceiptServer();
		listener = new Listener();
		// The empty checks below rely on IAPManagerAmazon keeping pending receipts in preferences
		// of this name.
		records = new ReceiptRecords(activity, "amazon_receipts");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private IAPManagerAmazon start(String serverAddress) {
		IAPManagerAmazon iap = new IAPManagerAmazon(activity, serverAddress, "android-id", listener);
		iap.onCreate();
		// Delivers the store's queued SDK-available and user id answers before the test makes its
		// request.
		idle();
		return iap;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the listener has this many answers, as verification is on a thread. */
	private void awaitAnswers(int count) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds; the exact count is then asserted, so an
		// extra answer fails too.
		for (int i = 0; i < 500 && listener.answers.size() < count; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(count, listener.answers.size());
	}

	@Test
	public void productsArriveWithTheirDetails() {
		IAPManagerAmazon iap = start(server.getAddress());
		iap.RequestProducts(new String[] {"coins"});
		idle();
		assertEquals("[products 0 $0.99 Coins A bag of coins]", listener.answers.toString());
		assertTrue(iap.IsValid());
	}

	@Test
	public void productsTheStoreLacksAreRefused() {
		IAPManagerAmazon iap = start(server.getAddress());
		iap.RequestProducts(new String[] {"coins", "gems"});
		idle();
		// One of the two skus is missing, so the store answers SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		// the manager reports 1 with null products and becomes invalid.
		assertEquals("[products 1 null]", listener.answers.toString());
		assertFalse(iap.IsValid());
	}

	@Test
	public void unpaidPurchaseFails() {
		start(server.getAddress()).Purchase("coins");
		idle();
		// Without payment the store answers FAILED with no receipt, so nothing is stored to
		// verify.
		assertEquals("[purchase 2 ]", listener.answers.toString());
		assertTrue(records.getAllRequestIds().isEmpty());
	}

	@Test
	public void paidPurchaseIsVerifiedAndItsReceiptDropped() throws Exception {
		PurchasingManager.setTakesPayment(true);
		start(server.getAddress()).Purchase("coins");
		awaitAnswers(2);
		// The id is cut from the verify line because the stub store makes a random one per
		// purchase.
		String requestId = listener.answers.get(1).substring("verify 0 ".length());
		assertEquals("[purchase 0 coins, verify 0 " + requestId + "]", listener.answers.toString());
		assertTrue(records.getAllRequestIds().isEmpty());
	}

	@Test
	public void pendingReceiptIsVerifiedWhenProductsArrive() throws Exception {
		PurchasingManager.setTakesPayment(true);
		// With the server down, verification fails and the receipt must stay stored until a later
		// run.
		server.stop();
		start(server.getAddress()).Purchase("coins");
		idle();
		// Gives the failing verification thread time to finish before the answers are checked.
		Thread.sleep(200);
		idle();
		assertEquals("[purchase 0 coins]", listener.answers.toString());
		String requestId = records.getAllRequestIds().iterator().next();

		server = new ReceiptServer();
		// A new manager on the same preferences sends the stored receipt for verification once
		// products arrive.
		start(server.getAddress()).RequestProducts(new String[] {"coins"});
		awaitAnswers(3);
		assertEquals("verify 0 " + requestId, listener.answers.get(2));
		assertTrue(records.getAllRequestIds().isEmpty());
	}

	@Test
	public void receiptWithATokenTheStoreNeverIssuedIsInvalid() throws Exception {
		// The store never issued "made-up" to this user, so the server answers invalid (result 1)
		// and the receipt is still removed.
		records.addReceipt("forged", "{\"userId\":\"" + PurchasingManager.USER_ID
				+ "\",\"sku\":\"coins\",\"token\":\"made-up\",\"requestId\":\"forged\"}");
		start(server.getAddress()).RequestProducts(new String[] {"coins"});
		awaitAnswers(2);
		assertEquals("verify 1 forged", listener.answers.get(1));
		assertTrue(records.getAllRequestIds().isEmpty());
	}
}
