/*
 * Tracks whether the remove-ads product is purchased and publishes the result as an
 * AdsPurchaseStatus through one LiveData. Purchase lists from BillingManager arrive in
 * onPurchasesUpdated; if the remove-ads purchase is there its state is mapped to purchased or
 * pending and an unacknowledged purchase is acknowledged, otherwise the product details are
 * queried and offered as not purchased. Every update uses postValue, so it can be made from any
 * thread. The manager is created with the ViewModel and destroyed in onCleared.
 */
package obdalor.jlptv2listening.screen.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;

import java.util.List;

import obdalor.jlptv2listening.billing.BillingManager;

public class BillingVM extends ViewModel implements BillingManager.BillingUpdatesListener, AcknowledgePurchaseResponseListener {
    private static final String TAG = "BillingVM";
    /**
     * Shared constant statuses carry no product details; only the not-purchased status, built per
     * query reply, has them.
     */
    private static final AdsPurchaseStatus PURCHASE_NOT_READY =
            new AdsPurchaseStatus(BillingConst.STATUS_NOT_READY, null);
    private static final AdsPurchaseStatus PURCHASE_PURCHASED =
            new AdsPurchaseStatus(BillingConst.STATUS_PURCHASED, null);
    private static final AdsPurchaseStatus PURCHASE_PENDING =
            new AdsPurchaseStatus(BillingConst.STATUS_PENDING_PURCHASE, null);

    private final MutableLiveData<AdsPurchaseStatus> adsPurchaseLD = new MutableLiveData<>();

    /**
     * postValue rather than setValue, so not ready becomes the first value without the constructor
     * needing the main thread.
     */
    public BillingVM() {
        this.adsPurchaseLD.postValue(PURCHASE_NOT_READY);
    }

    public MutableLiveData<AdsPurchaseStatus> getAdsPurchaseLD() {
        return adsPurchaseLD;
    }

    public void queryPurchase() {
        this.mBillingManager.queryPurchases();
    }

    public void startPurchaseFlow(Activity activity, ProductDetails adsProduct) {
        this.mBillingManager.initiatePurchaseFlow(activity, adsProduct);
    }

    /**
     * Picks the first product whose id is remove_ads; a successful reply without it, or any failed
     * reply, leaves the status not ready so no purchase is offered.
     */
    private final ProductDetailsResponseListener mDetailToShowUpHandler = (@NonNull BillingResult billingResult,
                                                                           @Nullable List<ProductDetails> skuDetailsList)->{
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ProductDetails skuDetails = null;
            for (ProductDetails sku : skuDetailsList) {
                if (BillingConst.SKU_REMOVE_ADS_NAME.equals(sku.getProductId())) {
                    skuDetails = sku;
                    break;
                }
            }
            if(skuDetails != null){
                this.adsPurchaseLD.postValue(new AdsPurchaseStatus(BillingConst.STATUS_NOT_PURCHASED, skuDetails));
            }else{
                this.adsPurchaseLD.postValue(PURCHASE_NOT_READY);
            }
        } else {
            Log.d(TAG, "mDetailToShowUpHandler: response code " + billingResult.getResponseCode() +
                    " -- Debug message " + billingResult.getDebugMessage());
            this.adsPurchaseLD.postValue(PURCHASE_NOT_READY);
        }
    };

    private void handleRemoveAdsPurchase(Purchase purchase){
        // Purchased is published before acknowledging, so the status does not wait on the
        // acknowledgement round trip, whose result onAcknowledgePurchaseResponse only logs.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            this.adsPurchaseLD.postValue(PURCHASE_PURCHASED);
            if(!purchase.isAcknowledged()) {
                Log.d(TAG, "handleRemoveAdsPurchase: not yet acknowledged. Do it.");
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                this.mBillingManager.acknowledgePurchase(params, this);
            }else {
                Log.d(TAG, "handleRemoveAdsPurchase: acknowledged: " + purchase.getSkus());
            }
        }else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
            this.adsPurchaseLD.postValue(PURCHASE_PENDING);
        }else if(purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){
            Log.w(TAG, "handleRemoveAdsPurchase: UNSPECIFIED_STATE");
            this.adsPurchaseLD.postValue(PURCHASE_NOT_READY);
        }
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchaseList) {
        Purchase removeAdsPurchase = null;
        // Takes the first purchase whose products include remove_ads; an empty list counts as not
        // found.
        for(Purchase purchase: purchaseList) {
            if(purchase.getProducts().contains(BillingConst.SKU_REMOVE_ADS_NAME)){
                removeAdsPurchase = purchase;
                break;
            }
        }
        if(removeAdsPurchase == null){
            Log.d(TAG, "Not found expect purchase. Query detail to show up.");
            // Not ready is posted first so no offer shows until the detail query replies through
            // mDetailToShowUpHandler.
            this.adsPurchaseLD.postValue(PURCHASE_NOT_READY);
            this.mBillingManager.querySkuDetailsAsync(
                    BillingClient.SkuType.INAPP,
                    BillingConst.SKU_REMOVE_ADS_NAME,
                    mDetailToShowUpHandler);
        }else{
            this.handleRemoveAdsPurchase(removeAdsPurchase);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        Log.d(TAG, "onAcknowledgePurchaseResponse: code = " + billingResult.getResponseCode() +
                " -- message = " + billingResult.getDebugMessage());
    }

    /**
     * Field initializers run in textual order before the constructor body, so this manager exists
     * by the time queryPurchase or startPurchaseFlow can be called.
     */
    private final BillingManager mBillingManager = new BillingManager(this);

    /**
     * Releases the manager once the owner scope ends, before the base cleanup.
     */
    @Override
    protected void onCleared() {
        this.mBillingManager.destroy();
        super.onCleared();
    }
}
