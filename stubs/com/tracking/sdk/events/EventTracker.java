// Stand-in for the event analytics service: logs what it would send.
package com.tracking.sdk.events;

import android.util.Log;

public class EventTracker {
    public static void onPayRequest(int point, String price, String channel) {
        Log.i("EventTracker", "pay request: point " + point + ", price " + price + ", channel " + channel);
    }

    public static void onPaySuccess(int point, String price, String channel) {
        Log.i("EventTracker", "pay success: point " + point + ", price " + price + ", channel " + channel);
    }

    public static void trackEvent(String event, String item, String position, int point) {
        Log.i("EventTracker", "event " + event + ": item " + item + ", position " + position + ", point " + point);
    }
}
