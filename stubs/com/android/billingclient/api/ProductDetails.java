/*
 * Stand-in for Google Play Billing (not served, and a billing service is not rebuilt here): it
 * answers unpaid. No purchase is owned, the product details that are asked for are given, and a
 * purchase flow never pays.
 */
package com.android.billingclient.api;

public class ProductDetails {
    private final String mProductId;

    ProductDetails(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getTitle() {
        return mProductId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public static class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "US$0.99";
        }
    }
}
