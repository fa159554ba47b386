/*
 * Keeps one BillingClient connection to Google Play Billing and routes store results to a
 * BillingUpdatesListener. The constructor connects, then reports setup finished and queries owned
 * purchases. Each later request goes through executeServiceRequest, which runs it at once when
 * connected and otherwise reconnects first. Owned purchases from queryPurchases and new ones from
 * the purchase flow both reach the listener's onPurchasesUpdated, and destroy ends the connection.
 */
package obdalor.jlptv2listening.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

import obdalor.jlptv2listening.App;

/**
 * Owns the connection to the billing client. Requests made while it is not connected wait for the
 * connection. Owned and new purchases are handed to the BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /**
     * The store's public key of the app. This is a placeholder and no key; App rewrites its first
     * five characters at start.
     */
    public static String BASE_64_ENCODED_PUBLIC_KEY = "XXXXX-PLACEHOLDER-NOT-A-KEY";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final BillingUpdatesListener mListener;
    private final BillingClient mBillingClient;
    /**
     * Set true only after a successful setup, and cleared on disconnection or destroy. It decides
     * whether a request runs now or after a reconnect.
     */
    private boolean mIsServiceConnected = false;

    public BillingManager(BillingUpdatesListener listener) {
        mListener = listener;
        // This object is registered as the PurchasesUpdatedListener, so purchase-flow results
        // arrive at onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(App.getAppContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startServiceConnection(() -> {
            mListener.onBillingClientSetupFinished();
            queryPurchases();
        });
    }

    private void startServiceConnection(Runnable onConnected) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The flag is set before the callback runs, so a request inside it, such as
                    // the constructor's queryPurchases, runs directly instead of starting another
                    // connection.
                    mIsServiceConnected = true;
                    onConnected.run();
                } else {
                    // On a failed setup, the waiting request is dropped and not retried; only this
                    // log records it.
                    Log.w(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here on its own; the next request reconnects through
                // executeServiceRequest.
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable request) {
        if (mIsServiceConnected) {
            request.run();
        } else {
            // The request becomes the connect callback, so it runs once setup succeeds. Each call
            // made while disconnected starts its own connection.
            startServiceConnection(request);
        }
    }

    /**
     * The owned in-app purchases go to the listener, an empty list when there are none.
     */
    public void queryPurchases() {
        // Non-OK results are only logged, and the listener is not called.
        executeServiceRequest(() -> mBillingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mListener.onPurchasesUpdated(purchases);
            } else {
                Log.w(TAG, "queryPurchases: " + billingResult.getDebugMessage());
            }
        }));
    }

    public void initiatePurchaseFlow(Activity activity, ProductDetails productDetails) {
        executeServiceRequest(() -> {
            // The flow carries exactly one product. Its outcome arrives later in
            // onPurchasesUpdated, not here.
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()))
                    .build();
            mBillingClient.launchBillingFlow(activity, params);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        executeServiceRequest(() -> mBillingClient.acknowledgePurchase(params, listener));
    }

    public void querySkuDetailsAsync(String type, String productId, ProductDetailsResponseListener listener) {
        executeServiceRequest(() -> {
            // Asks for the details of one product id of the given type; the result goes straight
            // to the caller's listener.
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(type)
                            .build()))
                    .build();
            mBillingClient.queryProductDetailsAsync(params, listener);
        });
    }

    /**
     * A purchase made in the flow goes to the listener. A cancelled or failed flow is only logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null purchase list with an OK code is treated as a failure, so the listener never
        // receives null from this path.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            mListener.onPurchasesUpdated(purchases);
        } else {
            Log.d(TAG, "onPurchasesUpdated: code " + billingResult.getResponseCode());
        }
    }

    public void destroy() {
        // Clearing the flag means any later request goes through startServiceConnection instead of
        // running directly.
        mBillingClient.endConnection();
        mIsServiceConnected = false;
    }
}
