/*
 * Sends messages to the Android log only while debug is set.
 */
package com.gamekit.common.util;

import android.util.Log;

public class DebugLog {
    public static boolean debug = false;

    public static void log(String msg) {
        if (debug)
            Log.d("DebugLog", msg);
    }
}
