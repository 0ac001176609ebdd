/*
 * Wraps Google Play Billing in one process-wide object whose state lives in static fields shared
 * by static entry points. init builds the client and starts the connection; loadMarket then
 * queries product details into billingSKUs and owned purchases into purchasedItems, both
 * asynchronously. Purchases are requested with queuePurchase and launched later by applyPurchases,
 * which hands each queued id to startMarketPurchase; a launch works only once that id's details
 * have arrived. Results come back through onPurchasesUpdated, which records, acknowledges and
 * reports each completed purchase, while getPrice, getLocale and isPurchased read the cached data.
 */
package com.priverio.hive;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This singleton sets up the billing client for the activity and provides the necessary methods for the
 * in-app system.
 * Also, it provides methods for loading the data related to products and purchases.
 */
public final  class HiveMarket implements PurchasesUpdatedListener  {

    /**
     * Set once by init; the static entry points that launch or query go through it and log and
     * stop while it is still null.
     */
    public static HiveMarket   instance        = null;
    /**
     * False until setup reports OK, and set back to false on a disconnect.
     */
    public  static boolean      billingConnected = false;
    private static BillingClientStateListener billingClientStateListener;
    private static BillingClient        billingClient      = null;

    private static Activity             activity           = null;
    /**
     * Product details keyed by sku id, filled by the updateInventory callback; a later answer for
     * the same id overwrites the entry.
     */
    private static Map<String, SkuDetails>        billingSKUs        = new HashMap<>();
    /**
     * Sku ids waiting for applyPurchases, in queue order; duplicates are kept, so queuing an id
     * twice launches it twice.
     */
    private static List<String>         pendingPurchases   = new ArrayList<>();
    /**
     * Owned sku ids. The value is the text of handlePurchase's unsetState flag, "true" for
     * purchases found by query and "false" for ones from a live flow, but isPurchased looks only
     * at the key.
     */
    private static Map<String, String>  purchasedItems     = new HashMap<>();


    /**
     * We need to force the use of a single Hive instance.
     */
    private HiveMarket(Activity activity){
        HiveMarket.activity = activity;
        // The billing library requires enablePendingPurchases before build; setting this object as
        // listener routes purchase-flow results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        // set up the state listener
        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                HiveLog.w("Market: billing service disconnected");
                billingConnected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    HiveLog.i("Market: connection ok");
                    billingConnected = true;
                }else{
                    // A failed setup leaves billingConnected unchanged and starts no new
                    // connection.
                    HiveLog.e("Market: connection error");
                }
            }
        };
        // The connection runs asynchronously; the listener above reports its outcome later.
        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * Try to apply pending purchases.
     */
    public static boolean applyPurchases(){
        HiveLog.w("Market: applying purchases");

        // An empty queue returns false, the same value as the failure paths below.
        if (pendingPurchases.isEmpty())
            return false;


        Iterator<String> iterator = pendingPurchases.iterator();
        // On an early return, ids already handled stay removed and the rest stay queued for the
        // next call.
        while (iterator.hasNext()) {
            if(activity==null){
                HiveLog.e("Market: bad Activity process. Skipping purchases.");
                return false;
            }
            String skuId = iterator.next();
            HiveLog.w("Market: billing for sku:"+skuId);
            HiveMarket i = HiveMarket.instance;
            if (i == null){
                HiveLog.e("Market.apply: null instance");
                return false;
            }
            if(HiveMarket.activity == null){
                HiveLog.e("Market.apply: null activity");
                return false;
            }

            // The launch result is not checked, so the id leaves the queue even when
            // startMarketPurchase returns false, for example when its details have not loaded yet.
            i.startMarketPurchase(skuId,"");
            iterator.remove();
        }

        return true;
    }

    /**
     * The currency code of this sku's loaded details, "" when none are loaded.
     */
    public static String getLocale(String skuId) {
        // Returns the ISO 4217 currency code from the details, such as "EUR"; an id with no loaded
        // details gives "".
        SkuDetails sku = billingSKUs.get(skuId);
        String locale = "";
        if(sku!=null) {
            locale = sku.getPriceCurrencyCode();
        }
        return locale;


    }


    /**
     * The currency code of the loaded sku details, "" before any are loaded.
     */
    public static String getLocale() {
        // Returns after the first key, so with several skus loaded the answer comes from whichever
        // entry HashMap iteration yields first, not necessarily the first one loaded.
        for (String skuId : billingSKUs.keySet()) {
            return getLocale(skuId);
        }
        return "";
    }

    /**
     * Get Sku price
     *
     * @param skuId
     * @return
     */
    public static String getPrice(String skuId)
    {
        // The price is the store's formatted string for the user's locale, such as "€3.49"; an id
        // with no loaded details gives "".
        SkuDetails sku = billingSKUs.get(skuId);
        String price= "";
        if(sku!=null)
        {
            price = sku.getPrice();

        }
        return price;
    }

    /**
     * handle purchase
     * @param purchase
     * @param unsetState
     */
    private  void handlePurchase(Purchase purchase, boolean unsetState) {

        HiveLog.d(" ---- HANDLING PURCHASE: ( old: "+unsetState +" )");
        // Pending purchases return here without being recorded or acknowledged; they are handled
        // only if they reach this method again in the PURCHASED state.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            HiveLog.w("Market: purchase not completed yet, state: " + purchase.getPurchaseState());
            return;
        }
        // One purchase can cover several skus; each is marked owned, and handling the same
        // purchase again only overwrites its entries.
        for (String skuId : purchase.getSkus()) {
            HiveLog.d("                - "+skuId);

            purchasedItems.put(skuId, ""+unsetState);

        }
        // Google Play refunds purchases left unacknowledged, so owned items found by
        // updatePurchases are acknowledged here too when needed; a failed acknowledgement is only
        // logged.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(ackParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        HiveLog.e("Market: acknowledge error " + getResponseMessage(billingResult.getResponseCode()));
                    }
                }
            });
        }
    }

    public static boolean hasPendingPurchases()  {

        if (pendingPurchases.isEmpty()) {
            return false;
        }

        HiveLog.i("Market: billing has "+ pendingPurchases.size()+" pending purchases.");
        return true;
    }


    /**
     * A second call returns false and ignores its activity, so the client stays bound to the first
     * activity passed in.
     */
    public static boolean init(Activity activity){
        if(instance==null)
        instance = new HiveMarket(activity);
        else
            return false;

        return true;
    }


    /**
     * Return the purchased product state
     *
     * @param skuId
     * @return
     */
    public static boolean isPurchased(String skuId)  {
        boolean isPurchased = false;

        // Reflects only purchases handled since init; until loadMarket's purchase query answers,
        // items owned from earlier sessions read as not purchased.
        if (purchasedItems.containsKey(skuId)) {
            HiveLog.w("Market: "+skuId+ " is purchased");
            isPurchased = true;
        }
        return isPurchased;
    }


    /**
     * Loads market inventory.
     */
    public static boolean loadMarket(String products)
    {

        // Returns true in every case, even when init has not run and nothing is queried.
        HiveMarket i = HiveMarket.instance;
        if (i != null) {
            // Both queries start at once and answer independently, so prices and ownership can
            // arrive in either order.
            i.updateInventory(products);
            i.updatePurchases();
        }
        else {
            HiveLog.w("Market.load: null instance.");
        }
        return true;
    }


    /**
     *  Queues a purchase to be started later by applyPurchases
     *
     * @param skuId
     */
    public static boolean queuePurchase(String skuId)
    {

        // Only records the id; nothing is launched until applyPurchases runs.
        pendingPurchases.add(skuId);
        return true;
    }


    /**
     * Update products details
     */
    private  void updateInventory(String ids){
        HiveLog.w("Market.updateInventory: "+ids);
        // Splits on commas without trimming: "coins,gems" asks for "coins" and "gems", while
        // "coins, gems" asks for " gems" with its leading space.
        String[] id= ids.split(",");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> inappSkus = Arrays.asList(id);
        // Only one-time INAPP products are queried, matching the purchase query in
        // updatePurchases.
        params.setSkusList(inappSkus).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            // A failed or null response adds nothing and leaves earlier entries in
                            // place.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String id = skuDetails.getSku();

                                billingSKUs.put(id, skuDetails);
                            }
                        }
                    }
                });

    }

    private void updatePurchases() {
        HiveLog.w("Market.updatePurchases ");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && list != null) {
                            for (Purchase purchase : list) {
                                // Passing true marks these as owned from an earlier session; they
                                // are acknowledged if needed but no purchaseAction is reported for
                                // them.
                                handlePurchase(purchase,true);
                            }
                        }
                    }
                });
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        HiveLog.d("Market:.onPurchasesUpdated");
        int responseCode = billingResult.getResponseCode();
        // A purchase still pending is neither recorded by handlePurchase nor reported below.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases){
                HiveLog.i(" Billing: handling purchase");
                handlePurchase(purchase, false);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Called once per completed purchase, so a batch holding two completed
                    // purchases reports 1 twice.
                    HiveLib.purchaseAction(1);
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            HiveLog.w("Market: User cancelled");
            // Cancellation and every other error both report code 2, so the receiver sees the same
            // value for either.
            HiveLib.purchaseAction(2);
        } else {
            HiveLog.e("Market: Error " + getResponseMessage(responseCode));
            HiveLib.purchaseAction(2);
        }
    }

    public boolean startMarketPurchase(String id, String oldId) {

        HiveLog.d("Market: starting purchase: [" +id+ "]");

        if (billingSKUs == null) {
            HiveLog.e(" Null SKUs list");
            return false;
        }

        // Get details from sku list
        SkuDetails sku  = billingSKUs.get(id);
        // Details must already have been loaded by loadMarket's inventory query; without them no
        // billing flow can be built.
        if(sku==null){
            HiveLog.e("NULL SKU for id " +id);
            return false;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
        // Uses the activity stored by init; an OK result only means the purchase screen opened,
        // and the outcome arrives later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity,flowParams);
        int responseCode = billingResult.getResponseCode();
        boolean success = responseCode==BillingClient.BillingResponseCode.OK;

        if(!success)
            HiveLog.e("Market response: "+ HiveMarket.getResponseMessage(responseCode));
        return success;
    }



    /**
     * Any response code not listed below returns an empty string.
     */
    public static String getResponseMessage(int responseCode) {
        String message = "";
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                message = "SERVICE_TIMEOUT";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                message = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                message = "SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.OK:
                message = "SUCCESS";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                message = "USER_CANCELED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                message = "SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                message = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                message = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                message = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                message = "ERROR";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                message = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                message = "ITEM_NOT_OWNED";
                break;
        }
        return message;
    }
}
