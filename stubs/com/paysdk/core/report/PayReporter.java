// Stand-in for the pay report server: logs the report it would send.
package com.paysdk.core.report;

import android.content.Context;
import android.util.Log;

public class PayReporter {
    private static final PayReporter instance = new PayReporter();

    public static PayReporter getInstance(Context context) {
        return instance;
    }

    public void report(int step, int point, String price, int result) {
        Log.i("PayReporter", "report: step " + step + ", point " + point + ", price " + price + ", result " + result);
    }
}
