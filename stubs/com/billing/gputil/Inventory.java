// Part of the stand-in for Google Play billing: the purchases the store holds.
package com.billing.gputil;

import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    public Inventory(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }

    public Purchase getPurchase(String sku) {
        for (Purchase p : purchases)
            if (p.getSku().equals(sku))
                return p;
        return null;
    }
}
