/*
 * Asserts what the game receives from the plug-in under Robolectric: ad toasts and dialogs, Unity
 * messages, pay results and subscription state. Each test starts with a fresh activity set as
 * UnityPlayer.currentActivity, ads initialised again, an empty stub store and a listener that
 * records each pay result as a string. Purchases are simulated by adding to the stub's static
 * owned list before a query.
 */
package com.games.gp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.billing.gputil.IabHelper;
import com.billing.gputil.Purchase;
import com.billing.pay.PayUI;
import com.games.gp.sdks.ad.AdSDKApi;
import com.pay.gp.billing.GpPayChannel;
import com.platform.Platform;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// Each test plays the game's part as HostExample does and checks what the game gets back.
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    /**
     * One entry per onPayResult call, in order: code 2 with values {2, order-42} becomes "2 [2,
     * order-42]".
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private GpPayChannel channel;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        AdSDKApi.initAd(activity);
        // owned is static and outlives each test, so leftovers from an earlier test are removed
        // here.
        IabHelper.owned.clear();
        // The 20 s heartbeat would re-query through an earlier test's channel; these tests query by hand.
        GpPayChannel.heartbeatStarted = true;
        Platform.setPayListener(new Platform.PayListener() {
            @Override
            public void onPayResult(int code, String[] values) {
                results.add(code + " " + Arrays.toString(values));
            }
        });
        channel = new GpPayChannel();
    }

    /**
     * The UnityPlayer stub logs every message under tag Unity, so the newest such log is the last
     * message sent; with none sent this throws.
     */
    private static String lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Waits at most 250 rounds of 20 ms, about 5 s, idling the main looper each round so work
     * posted from other threads runs; on timeout it returns and the next assertion fails.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void interstitialShowsToastAndVideoPositionsAreListed() {
        // Positive position 3 shows a toast, while getVideoPosInfo is expected to return exactly
        // the negative positions -1 to -4.
        AdSDKApi.ShowWithCallbackName(3, "AdCallback");
        assertEquals("（国内）3位置调用了插屏", ShadowToast.getTextOfLatestToast());
        assertEquals("[-1, -2, -3, -4]", AdSDKApi.getVideoPosInfo());
    }

    @Test
    public void videoDialogOkSendsSuccessAndCloseSendsFail() {
        // A negative position opens a dialog instead: OK must send OnSuccess and the negative
        // button OnFail, both with message 1, checked after the main looper is idled.
        AdSDKApi.ShowWithCallbackName(-2, "AdCallback");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("(国内)-2位置调用了视频", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("UnitySendMessage AdCallback.OnSuccess(1)", lastUnityMessage());

        AdSDKApi.ShowWithCallbackName(-1, "AdCallback");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        AdSDKApi.ShowWithCallbackName(-3, "AdCallback");
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("UnitySendMessage AdCallback.OnFail(1)", lastUnityMessage());
        // the newer dialog stays until its own button is pressed
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }

    @Test
    public void adFromBackgroundThreadIsPostedToMainThread() throws InterruptedException {
        // The ad call comes from a plain thread as Unity's would; the toast must be absent until
        // the main looper runs, so the call has to be posted there.
        Thread unity = new Thread(new Runnable() {
            @Override
            public void run() {
                AdSDKApi.ShowWithCallbackName(1, "AdCallback");
            }
        });
        unity.start();
        unity.join();
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("（国内）1位置调用了插屏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payStartsPayUiAndUnpaidStoreAnswersFailed() {
        // Point 2 is expected to become product coins_600 at price 4.99, and a last argument of
        // false item type inapp; true gives subs below.
        channel.initPay(activity);
        channel.pay(activity, 2, "order-42", false);
        Intent it = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayUI.class.getName(), it.getComponent().getClassName());
        assertEquals("coins_600", it.getStringExtra("productId"));
        assertEquals("4.99", it.getStringExtra("price"));
        assertEquals(2, it.getIntExtra("point", 0));
        assertEquals("order-42", it.getStringExtra("payStr"));
        assertEquals("inapp", it.getStringExtra("ItemType"));
        // Building PayUI runs onCreate, where the stub store answers unpaid at once, so the
        // activity is already finishing and the failure is recorded as code 2 with the point and
        // order.
        assertTrue(Robolectric.buildActivity(PayUI.class, it).setup().get().isFinishing());
        assertEquals(Collections.singletonList("2 [2, order-42]"), results);

        GpPayChannel subs = new GpPayChannel();
        subs.initPay(activity);
        subs.pay(activity, 3, "vip-1", true);
        assertEquals("subs", shadowOf(activity).getNextStartedActivity().getStringExtra("ItemType"));
        // a second pay within 2 seconds is refused
        subs.pay(activity, 3, "vip-2", true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The refused pay starts nothing but still reaches the game as a failure carrying its own
        // point and order.
        assertEquals("2 [3, vip-2]", results.get(1));
    }

    @Test
    public void payBeforeBillingIsSetUpAnswersFailed() throws InterruptedException {
        // initPay runs on another thread and the main looper is not idled before pay, so billing
        // is expected to count as not set up: pay answers failed and starts no PayUI.
        Thread unity = new Thread(new Runnable() {
            @Override
            public void run() {
                channel.initPay(activity);
            }
        });
        unity.start();
        unity.join();
        channel.pay(activity, 1, "order-1", false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Collections.singletonList("2 [1, order-1]"), results);
    }

    @Test
    public void ownedPurchaseIsConsumedAndReportedPaid() throws InterruptedException {
        channel.initPay(activity);
        channel.pay(activity, 1, "order-7", false);
        // coins_100 is added after pay and is expected to match point 1, so the paid result
        // carries the order-7 payload; the stub's consume then empties owned.
        IabHelper.owned.add(new Purchase("coins_100", 0));
        channel.queryInventory();
        awaitResult();
        assertEquals(Collections.singletonList("1 [1, order-7]"), results);
        assertTrue(IabHelper.owned.isEmpty());

        results.clear();
        IabHelper.owned.add(new Purchase("coins_600", 0));
        // The store's purchases-updated broadcast is expected to make the channel query again;
        // coins_600 came with no pay call, so its result has point 2 and an empty payload.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        awaitResult();
        assertEquals(Collections.singletonList("1 [2, ]"), results);
    }

    @Test
    public void subscriptionStateIsSentToGame() {
        channel.initPay(activity);
        channel.querySubscription("vip_month");
        assertEquals("UnitySendMessage SubscribeManager.OnGetSubscribeState(-1)", lastUnityMessage());
        IabHelper.owned.add(new Purchase("vip_month", 0));
        channel.querySubscription("vip_month");
        assertEquals("UnitySendMessage SubscribeManager.OnGetSubscribeState(0)", lastUnityMessage());
    }
}
