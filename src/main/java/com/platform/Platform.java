/*
 * Holds process-wide pay state: the listener that receives pay results, set and read through
 * static accessors, and public fields for the current charge's point, item, position and tag,
 * which start at -1 or empty.
 */
package com.platform;

public class Platform {
    public interface PayListener {
        // code: 1 paid, 2 failed; values: {point, payWord}
        void onPayResult(int code, String[] values);
    }

    public static int chargePoint = -1;
    public static String chargeItem = "";
    public static String payPosition = "";
    public static String chargeTag = "";

    private static PayListener payListener;

    public static PayListener getPayListener() {
        return payListener;
    }

    public static void setPayListener(PayListener listener) {
        payListener = listener;
    }
}
