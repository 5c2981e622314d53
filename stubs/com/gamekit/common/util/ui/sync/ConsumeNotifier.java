// Stand-in for the purchase sync service: logs the notice it would send.
package com.gamekit.common.util.ui.sync;

import android.content.Context;
import android.util.Log;

public class ConsumeNotifier {
    private static final ConsumeNotifier instance = new ConsumeNotifier();

    public static ConsumeNotifier getInstance(Context context) {
        return instance;
    }

    public void notifyConsumed() {
        Log.i("ConsumeNotifier", "purchase consumed");
    }
}
