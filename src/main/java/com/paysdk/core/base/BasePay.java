/*
 * Lists what a pay channel must offer: set-up, paying with free-form arguments, and subscription
 * and inventory queries.
 */
package com.paysdk.core.base;

import android.app.Activity;

public abstract class BasePay {
    public abstract boolean initPay(Activity activity);

    public abstract void pay(Activity activity, Object... args);

    public abstract void querySubscription(String subFlag);

    public abstract void queryInventory();
}
