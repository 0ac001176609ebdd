/*
 * Checks the billing bridge. Without a store, every query answers empty or 0, and a purchase is
 * refused at once with action 6 and launches nothing. With the store's results fed in, a bought
 * item is owned and reported as action 1 and a cancel as 2, while a pending item is neither owned
 * nor reported.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;

import java.util.Arrays;

import stub.engine.ShadowHiveLib;

public class MarketTest extends ShellTest
{
	private static void purchasesUpdated(int responseCode, Purchase... purchases)
	{
		BillingResult result = BillingResult.newBuilder().setResponseCode(responseCode).build();
		// Fed straight to the market's purchases listener, as the billing client would call it.
		HiveMarket.instance.onPurchasesUpdated(result, Arrays.asList(purchases));
	}

	/**
	 * In the purchase's JSON, state 0 is purchased and 4 pending.
	 */
	private static Purchase purchase(String sku, int state) throws Exception
	{
		return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"t-" + sku + "\",\"acknowledged\":true}", "");
	}

	@Test
	public void withNoStoreNothingIsSoldOrLaunched()
	{
		assertEquals(1, HiveLib.market_loadstore("carrot,clover"));
		// Lets the billing setup callbacks posted to the main thread run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, HiveLib.market_hasbilling());
		assertEquals("", HiveLib.market_getprice("carrot"));
		assertEquals("", HiveLib.market_getlocale());
		assertEquals(0, HiveLib.market_ispurchased("carrot"));

		assertEquals(1, HiveLib.market_makepurchase("carrot"));
		// A frame would start a queued purchase on the UI thread; none is queued here.
		activity.mView.mRenderer.onDrawFrame(null);
		assertNull(HiveLib.currentPurchase);
		assertFalse(HiveMarket.hasPendingPurchases());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Action 6 is recorded before the frame's step, so it came from market_makepurchase
		// itself.
		assertEquals(Arrays.asList("purchaseAction [6]", "step []"), ShadowHiveLib.calls);
	}

	@Test
	public void purchaseResultsReachTheEngine() throws Exception
	{
		purchasesUpdated(BillingClient.BillingResponseCode.OK, purchase("golden_carrot", 0));
		assertEquals(1, HiveLib.market_ispurchased("golden_carrot"));
		purchasesUpdated(BillingClient.BillingResponseCode.USER_CANCELED);
		purchasesUpdated(BillingClient.BillingResponseCode.OK, purchase("clover", 4));
		assertEquals(0, HiveLib.market_ispurchased("clover"));
		assertEquals(Arrays.asList("purchaseAction [1]", "purchaseAction [2]"), ShadowHiveLib.calls);
	}
}
