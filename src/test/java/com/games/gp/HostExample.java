/*
 * Drives the plug-in end to end under Robolectric, printing what the game would get instead of
 * asserting: ad calls first, then a purchase and a subscription query. UnityPlayer.currentActivity
 * must be set before any ad call, and the pay listener before paying, because results go to that
 * listener. Logs are streamed to standard output so each step's messages show beside the printed
 * results.
 */
package com.games.gp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.billing.pay.PayUI;
import com.games.gp.sdks.ad.AdSDKApi;
import com.pay.gp.billing.GpPayChannel;
import com.platform.Platform;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// The start: plays the Unity game's part, calling the plug-in as a game would. No test; run it with
// mvn -q test -Dtest=HostExample
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void play() {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        AdSDKApi.initAd(activity);
        System.out.println("video positions: " + AdSDKApi.getVideoPosInfo());
        AdSDKApi.ShowWithCallbackName(3, "AdCallback");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        AdSDKApi.ShowWithCallbackName(-2, "AdCallback");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so its messages print before the
        // pay part.
        shadowOf(getMainLooper()).idle();

        Platform.setPayListener(new Platform.PayListener() {
            @Override
            public void onPayResult(int code, String[] values) {
                System.out.println("onPayResult(" + code + ", " + Arrays.toString(values) + ")");
            }
        });
        GpPayChannel channel = new GpPayChannel();
        channel.initPay(activity);
        channel.pay(activity, 2, "order-42", false);
        // Robolectric only records activities that are started, so the PayUI intent made by pay is
        // fetched here and built by hand, which runs onCreate and the purchase flow.
        Intent payUi = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(PayUI.class, payUi).setup();
        channel.querySubscription("vip_month");
        shadowOf(getMainLooper()).idle();
    }
}
