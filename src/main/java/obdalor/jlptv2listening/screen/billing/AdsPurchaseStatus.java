/*
 * Immutable pair of a BillingConst status code and product details; BillingVM supplies details
 * only with STATUS_NOT_PURCHASED and null otherwise.
 */
package obdalor.jlptv2listening.screen.billing;

import com.android.billingclient.api.ProductDetails;

public class AdsPurchaseStatus {
    private final int status;
    private final ProductDetails skuDetails;

    public AdsPurchaseStatus(int status, ProductDetails skuDetails){
        this.status = status;
        this.skuDetails = skuDetails;
    }

    public int getStatus() {
        return status;
    }

    public ProductDetails getSkuDetails() {
        return skuDetails;
    }
}
