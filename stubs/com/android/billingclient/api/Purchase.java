/*
 * Stand-in for Google Play Billing (not served, and a billing service is not rebuilt here): it
 * answers unpaid. No purchase is owned, the product details that are asked for are given, and a
 * purchase flow never pays.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Read from the store's JSON record: productIds, purchaseState, purchaseToken, acknowledged.
 */
public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final List<String> mProducts = new ArrayList<>();
    private final int mPurchaseState;
    private final String mPurchaseToken;
    boolean mAcknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        JSONArray ids = json.getJSONArray("productIds");
        for (int i = 0; i < ids.length(); i++) mProducts.add(ids.getString(i));
        mPurchaseState = json.optInt("purchaseState");
        mPurchaseToken = json.optString("purchaseToken");
        mAcknowledged = json.optBoolean("acknowledged");
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public List<String> getProducts() {
        return mProducts;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(mProducts);
    }
}
