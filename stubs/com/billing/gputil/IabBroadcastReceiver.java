// Part of the stand-in for Google Play billing: tells its listener when the store says the purchases changed.
package com.billing.gputil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface Listener {
        void queryInventory();
    }

    private final Listener listener;

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.vending.billing.PURCHASES_UPDATED".equals(intent.getAction()))
            listener.queryInventory();
    }
}
