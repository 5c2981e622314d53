/*
 * Shows text as a long toast through one shared instance; callers need a thread with a Looper,
 * usually the main one.
 */
package com.paysdk.core.ui;

import android.content.Context;
import android.widget.Toast;

public class MessageHelper {
    private static final MessageHelper instance = new MessageHelper();

    public static MessageHelper getInstance() {
        return instance;
    }

    public void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
