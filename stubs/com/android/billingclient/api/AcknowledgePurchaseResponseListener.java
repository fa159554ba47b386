/*
 * Stand-in for Google Play Billing (not served, and a billing service is not rebuilt here): it
 * answers unpaid. No purchase is owned, the product details that are asked for are given, and a
 * purchase flow never pays.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
