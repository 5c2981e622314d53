/*
 * Runs one store purchase as a short-lived screen that closes itself once the store answers.
 * attach hands over the billing helper and pay listener, and the activity is then started with
 * productId, ItemType, point and payStr extras. onCreate launches the purchase flow with payStr as
 * its extra data, and the callback reports only failures, as code 2 with {point, payStr}.
 */
package com.billing.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.billing.gputil.IabHelper;
import com.billing.gputil.IabResult;
import com.billing.gputil.Purchase;
import com.platform.Platform;

public class PayUI extends Activity {
    private static final int REQUEST_PURCHASE = 10001;
    /**
     * Static so attach can fill them before the activity exists; onCreate calls the helper with no
     * null check, so attach must come first.
     */
    private static IabHelper billingHelper;
    private static Platform.PayListener payListener;

    public static void attach(IabHelper helper, Platform.PayListener listener) {
        billingHelper = helper;
        payListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        final String point = String.valueOf(it.getIntExtra("point", 0));
        final String payStr = it.getStringExtra("payStr");
        billingHelper.launchPurchaseFlow(this, it.getStringExtra("productId"), it.getStringExtra("ItemType"),
                REQUEST_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        Log.i("PaymentGpPay", "Purchase finished: " + result + ", purchase: " + purchase);
                        if (result.isFailure() && payListener != null)
                            payListener.onPayResult(2, new String[]{point, payStr});
                        finish();
                    }
                }, payStr);
    }
}
