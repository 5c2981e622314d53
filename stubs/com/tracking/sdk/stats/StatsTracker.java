// Stand-in for the statistics analytics service: logs what it would send.
package com.tracking.sdk.stats;

import android.util.Log;

public class StatsTracker {
    public static void trackCharge(int point, String price, String tag) {
        Log.i("StatsTracker", "charge: point " + point + ", price " + price + ", tag " + tag);
    }

    public static void trackPositionCharge(String item, String position, int point) {
        Log.i("StatsTracker", "position charge: item " + item + ", position " + position + ", point " + point);
    }
}
