/*
 * Reads the asset pay_config.json once per process into a gpKey string and a list of products,
 * each with productId, point and price kept as strings. getInstance builds the single instance
 * lazily under a lock, from the application context. A missing or bad file is only logged: the key
 * stays empty and any products read before the error remain, so callers never see an exception.
 */
package com.paysdk.core.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class PayConfig {
    public static class Product {
        public String productId;
        public String point;
        public String price;
    }

    private static PayConfig instance;
    private String gpKey = "";
    private final ArrayList<Product> products = new ArrayList<>();

    private PayConfig(Context context) {
        try {
            InputStream in = context.getAssets().open("pay_config.json");
            // The \\A delimiter makes next() return the whole stream as one token; an empty asset
            // throws here and ends in the catch.
            JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            gpKey = config.optString("gpKey", "");
            JSONArray list = config.optJSONArray("products");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Product product = new Product();
                product.productId = item.optString("productId");
                product.point = item.optString("point");
                product.price = item.optString("price");
                products.add(product);
            }
        } catch (Exception e) {
            Log.e("PayConfig", "pay_config.json: " + e);
        }
    }

    public static synchronized PayConfig getInstance(Context context) {
        if (instance == null)
            instance = new PayConfig(context.getApplicationContext());
        return instance;
    }

    public String getGpKey() {
        return gpKey;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }
}
