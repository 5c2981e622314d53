/*
 * Shows text in an OK-only dialog over UnityPlayer.currentActivity, posted to that activity's UI
 * thread so any thread may call it; currentActivity must be set first.
 */
package com.gamekit.common.util.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

public class AlertHelper {
    public static void show(final String text) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
