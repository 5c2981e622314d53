// Stand-in for Google Play billing's helper; no store is reached. Set-up succeeds, the store's owned purchases are
// the list `owned` (empty unless a test adds one), consuming removes one, and the purchase flow ends unpaid.
package com.billing.gputil;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    private String debugTag = null;

    /**
     * Both arguments are ignored here, unlike IabHelper, which keeps the key to check purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugTag = enable ? tag : null;
    }

    private void debug(String msg) {
        if (debugTag != null)
            Log.d(debugTag, "IabHelper: " + msg);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        debug("setup");
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) {
        debug("queryInventory " + moreSubsSkus);
        synchronized (owned) {
            return new Inventory(new ArrayList<>(owned));
        }
    }

    /**
     * Answers on the caller's thread and never throws, unlike IabHelper, which queries on a worker
     * thread and throws while another async operation runs.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), queryInventory(false, null, null));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        debug("consume " + purchase);
        boolean consumed = owned.remove(purchase);
        listener.onConsumeFinished(purchase, consumed ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                : new IabResult(8, "Item not owned: " + purchase.getSku()));
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        debug("purchase " + sku + " (" + itemType + "), payload " + extraData);
        listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable: not paid"), null);
    }
}
