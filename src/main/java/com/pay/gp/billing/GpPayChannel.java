/*
 * Connects a payment abstraction to the in-app billing helper. initPay creates an IabHelper; once
 * setup succeeds, it registers for purchase-update broadcasts and queries owned items. pay looks
 * up the product by point, saves the pay word per SKU in the pay_file preferences and launches the
 * PayUI activity, which runs the purchase. Every owned purchase found by an inventory query is
 * consumed, and the consume listener turns each result back into a point and pay word for
 * Platform's pay listener, after reporting to stats. A heartbeat started by the first launched
 * purchase re-queries the inventory every 20 seconds, so purchases finished in PayUI still get
 * consumed.
 */
package com.pay.gp.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.billing.gputil.IabBroadcastReceiver;
import com.billing.gputil.IabHelper;
import com.billing.gputil.IabResult;
import com.billing.gputil.Inventory;
import com.billing.gputil.Purchase;
import com.billing.pay.PayUI;
import com.gamekit.common.util.DebugLog;
import com.gamekit.common.util.ui.AlertHelper;
import com.gamekit.common.util.ui.sync.ConsumeNotifier;
import com.paysdk.core.base.BasePay;
import com.paysdk.core.config.PayConfig;
import com.paysdk.core.report.PayReporter;
import com.paysdk.core.ui.MessageHelper;
import com.platform.Platform;
import com.tracking.sdk.events.EventTracker;
import com.tracking.sdk.stats.StatsTracker;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class GpPayChannel extends BasePay implements IabBroadcastReceiver.Listener {
    private Activity activity = null;
    /**
     * Setup state: 0 until setup reports back or when the key is empty, 1 when setup failed, and 2
     * when it succeeded. pay only launches a purchase at 2.
     */
    private int initState = 0;

    /**
     * Created inside a UI-thread Runnable posted by initPay, so it stays null until that Runnable
     * runs; the listeners and query paths check it for null first.
     */
    private IabHelper billingHelper;
    private String gpKey;

    /**
     * Product table from PayConfig, null before initPay. pay searches it from point to SKU and the
     * consume listener from SKU to point, both linearly, taking the first match.
     */
    private ArrayList<PayConfig.Product> productList = null;

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Stops once no helper exists, because consuming needs it.
            if (null == billingHelper)
                return;
            if (result.isFailure()) {
                Log.i("PaymentGpPay", "Failed to query inventory: " + result);
            } else {
                Log.i("PaymentGpPay", "Query inventory was successful.");
                final List<Purchase> purchases = inventory.getAllPurchases();
                Log.d("PaymentGpPay", "mpurchases: " + purchases.toString());
                if (purchases == null || purchases.isEmpty()) {
                    // 没有商品需要消耗
                } else {

                    // The loop runs on a worker thread, but each consumePurchase call hops back to
                    // the UI thread. So the loop only queues one consume request per owned
                    // purchase.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (final Purchase item : purchases) {

                                    consumePurchase(item);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        }
    };

    // Called when the consumption of a purchase is finished
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.i("PaymentGpPay", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (billingHelper == null)
                return;
            try {

                // The SKU is the join key: its product entry gives the point and price, and the
                // pay_file preference saved by pay gives the pay word.
                String itemSku = purchase.getSku();
                SharedPreferences settings = activity.getSharedPreferences("pay_file", Context.MODE_PRIVATE);
                String payWord = settings.getString(itemSku, "");
                // If no product matches the SKU, point stays 0 and the price stays empty, and the
                // listener is still called with these values.
                int point = 0;
                String itemPrice = "";
                for (int i = 0; i < productList.size(); i++) {
                    if (itemSku.equals(productList.get(i).productId)) {
                        // point is kept as a string in the product table. A non-numeric value
                        // throws here, and the outer catch then skips every callback for this
                        // purchase.
                        point = Integer.parseInt(productList.get(i).point);
                        itemPrice = productList.get(i).price;
                        break;
                    }

                }

                if (result.isSuccess()) {

                    // consume success
                    try {
                        // Reporting errors are caught on their own, so they cannot stop the pay
                        // listener from hearing about the success.
                        PayReporter.getInstance(activity).report(2, point, itemPrice, 1);
                        EventTracker.onPaySuccess(point, itemPrice, "0");
                        ConsumeNotifier.getInstance(activity).notifyConsumed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (Platform.getPayListener() != null) {
                        // Result code 1 means success. The listener gets the point and the saved
                        // pay word, or an empty word when none was stored for this SKU.
                        if (!("".equals(payWord))) {
                            Platform.getPayListener().onPayResult(1, new String[]{String.valueOf(point), payWord});
                        } else {
                            Platform.getPayListener().onPayResult(1, new String[]{String.valueOf(point), ""});
                        }
                    }
                } else {
                    // A failed consume reports result 2 with the same point and word, so the game
                    // can tell which purchase failed.
                    if (Platform.getPayListener() != null) {
                        if (!("".equals(payWord))) {
                            Platform.getPayListener().onPayResult(2, new String[]{String.valueOf(point), payWord});
                        } else {
                            Platform.getPayListener().onPayResult(2, new String[]{String.valueOf(point), ""});
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Static flag checked by startHeartbeat; once it is true, later purchases do not start another
     * heartbeat thread.
     */
    public static boolean heartbeatStarted = false;
    /**
     * Set by pay and cleared by a thread 2 seconds later, so a second pay call inside that window
     * fails at once with result 2.
     */
    private boolean payInProgress = false;

    /**
     * Created without an explicit looper, so it is bound to the thread that constructs the
     * channel. Message 1, sent by the heartbeat, starts an inventory query there.
     */
    Handler heartbeatHandler = new Handler() {
        @Override

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    try {
                        // The async query throws if another billing operation is running. The
                        // exception is only logged, and the next heartbeat tries again 20 seconds
                        // later.
                        if (billingHelper != null)
                            billingHelper.queryInventoryAsync(inventoryListener);

                    } catch (Exception e) {
                        e.printStackTrace();

                    } catch (Error error) {

                    }
                default:
                    break;

            }
        }
    };
    @Override
    public boolean initPay(final Activity gpActivity) {
        Log.i("PaymentGpPay", "initPay");
        activity = gpActivity;

        gpKey = PayConfig.getInstance(gpActivity).getGpKey();
        DebugLog.log("gpKey长度:" + gpKey.length());
        // In debug builds, a key shorter than 392 characters shows an alert, but setup still goes
        // on with that key.
        if (gpKey.length() < 392 && DebugLog.debug)
            AlertHelper.show("gpKey存在问题");
        productList = PayConfig.getInstance(gpActivity).getProducts();
        // Helper creation and setup run on the UI thread, and initPay returns true before they
        // finish, so callers must not take true as success; pay checks initState instead.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty key ends setup here with a message, leaving billingHelper null and
                // initState at 0, so every later pay reports result 2.
                if (gpKey == null || "".equals(gpKey)) {
                    MessageHelper.getInstance().show(gpActivity, "请检查配置文件的gpKey值");
                    return;

                }
                // Create the helper, passing it our context and the public key
                // to verify signatures with
                billingHelper = new IabHelper(activity, gpKey);

                // enable debug logging
                billingHelper.enableDebugLogging(true, "PaymentGpPay");

                // Start setup; the listener is called once setup completes.
                billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {

                        if (!result.isSuccess()) {

                            Log.i("PaymentGpPay", "initPay failed");
                            initState = 1;
                            return;
                        }
                        if (null == billingHelper)
                            return;
                        Log.i("PaymentGpPay", "initPay success");
                        initState = 2;

                        // Register for broadcast messages about updated purchases.
                        IabBroadcastReceiver broadcastReceiver = new IabBroadcastReceiver(GpPayChannel.this);
                        // The receiver calls back into this object when the store broadcasts
                        // purchase updates.
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        activity.registerReceiver(broadcastReceiver, broadcastFilter);
                        // Query the items we own.
                        try {
                            // This first query finds purchases left unconsumed from earlier
                            // sessions, and inventoryListener consumes them.
                            billingHelper.queryInventoryAsync(inventoryListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error error) {

                        }

                    }
                });

            }
        });
        return true;
    }

    private void consumePurchase(final Purchase purchase) {
        // Always dispatched to the UI thread, so worker threads such as the inventory loop can
        // call it; the result arrives in consumeListener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    billingHelper.consumeAsync(purchase, consumeListener);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void pay(final Activity myact, Object... args) {
        String payWord = "";
        int point;
        String itemSku = "", itemPrice = "";

        // args[0] is the point, args[1] the pay word and the last element the subscription flag.
        // For example, pay(act, 100, "gem", false) buys the product whose point is 100 as an inapp
        // item.
        if (args == null)
            return;

        // Parsed outside the try, so a non-numeric point throws straight back to the caller
        // without a pay result.
        point = Integer.parseInt(String.valueOf(args[0]));
        try {
            // If no product has this point, itemSku and itemPrice stay empty and the flow goes on
            // with them.
            for (int i = 0; i < productList.size(); i++) {
                if (point == Integer.parseInt(productList.get(i).point)) {
                    itemSku = productList.get(i).productId;
                    itemPrice = productList.get(i).price;
                    break;
                }

            }
            payWord = String.valueOf(args[1]);
            // The cast throws if the last argument is not a Boolean. The catch below then reports
            // result 2.
            boolean is_sub = (Boolean) args[args.length - 1];
            if (payInProgress) {
                if (Platform.getPayListener() != null)
                    Platform.getPayListener().onPayResult(2, new String[]{String.valueOf(point), payWord});
                return;
            }

            payInProgress = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        payInProgress = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.start();
            PayReporter.getInstance(myact).report(1, point, itemPrice, 0);
            // A chargePoint of -1 selects the plain charge event with the charge tag. Any other
            // value records the item, pay position and charge point instead.
            if (Platform.chargePoint == -1)
                StatsTracker.trackCharge(point, itemPrice, Platform.chargeTag);
            else {
                Log.i("PaymentGpPay", "Flurry支付请求");
                StatsTracker.trackPositionCharge(Platform.chargeItem, Platform.payPosition, Platform.chargePoint);
                EventTracker.trackEvent("charge_rep", Platform.chargeItem, Platform.payPosition, Platform.chargePoint);
            }

            EventTracker.onPayRequest(point, itemPrice, "0");

            Log.d("PaymentGpPay", "初始化" + itemSku + " " + payWord + " " + is_sub);
            // Remember the pay word of this product for the consume callback
            SharedPreferences settings = myact.getSharedPreferences("pay_file", Context.MODE_PRIVATE);
            // Writes only when the word is non-empty and differs from the saved one. So an empty
            // word never erases a word saved earlier for that SKU, which the consume listener
            // reads back.
            String payWordTag = settings.getString(itemSku, "");
            if (("".equals(payWordTag) || !(payWord.equals(payWordTag))) && !"".equals(payWord)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(itemSku, payWord);
                editor.commit();
            }

            // The purchase screen opens only after setup succeeded; otherwise the request fails at
            // once with result 2.
            if (null != billingHelper && initState == 2) {


                // PayUI gets the helper and listener before it launches, and the heartbeat starts
                // so purchases finished there are consumed later.
                PayUI.attach(billingHelper, Platform.getPayListener());
                startHeartbeat();
                Intent it = new Intent(myact, PayUI.class);
                // The subscription flag selects the subs or inapp item type, which PayUI reads
                // along with the product, price and position extras.
                if (is_sub)
                    it.putExtra("ItemType", "subs");
                else
                    it.putExtra("ItemType", "inapp");
                it.putExtra("point", point);
                it.putExtra("productId", itemSku);
                it.putExtra("payStr", payWord);
                it.putExtra("price", itemPrice);
                it.putExtra("payPosition", Platform.payPosition);
                myact.startActivity(it);

            } else {
                if (Platform.getPayListener() != null)
                    Platform.getPayListener().onPayResult(2, new String[]{String.valueOf(point), payWord});
            }
        } catch (Exception e) {
            e.printStackTrace();
            Platform.getPayListener().onPayResult(2, new String[]{String.valueOf(point), payWord});
        }
    }


    /**
     * Runs a blocking inventory query for one SKU on the UI thread and sends its purchase state as
     * a string to the Unity object SubscribeManager. A state of -1 means no purchase was found.
     * Nothing is sent when the helper is null or the query throws.
     */
    @Override
    public void querySubscription(final String pSubFlag) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    int playerState = -1;
                    if (billingHelper != null) {
                        ArrayList<String> skuList = new ArrayList<>();
                        skuList.add(pSubFlag);
                        Inventory inventory = billingHelper.queryInventory(true, null, skuList);
                        Purchase p = inventory.getPurchase(pSubFlag);
                        if (p != null) {
                            playerState = p.getPurchaseState();
                        } else {
                            DebugLog.log(pSubFlag + "purchase null");
                        }
                        DebugLog.log(pSubFlag + "-->" + playerState);

                        UnityPlayer.UnitySendMessage("SubscribeManager", "OnGetSubscribeState",
                                String.valueOf(playerState));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private synchronized void startHeartbeat() {
        // Check and set under the instance lock, so repeated pay calls start one endless thread.
        // Each loop sleeps 20 seconds, then posts message 1 to heartbeatHandler.
        if (!heartbeatStarted) {
            heartbeatStarted = true;
            new Thread() {
                @Override
                public void run() {
                    while (true) {

                        try {
                            Thread.sleep(20000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        heartbeatHandler.sendEmptyMessage(1);
                    }
                }

            }.start();
        }
    }

    @Override
    public void queryInventory() {
        // Asynchronous query whose results go to inventoryListener, so any owned purchase is
        // consumed. If another operation is running, the call is only logged and dropped.
        try {
            if (billingHelper != null)
                billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (Error error) {
        }
    }


}
