package com.android.billingclient.api;

/**
 * Test-only access to the billing stand-in's record of owned purchases.
 */
public class StoreRecord {
    public static Purchase own(String json) throws Exception {
        Purchase purchase = new Purchase(json, "");
        BillingClient.sOwnedPurchases.add(purchase);
        return purchase;
    }

    public static void clear() {
        BillingClient.sOwnedPurchases.clear();
    }
}
