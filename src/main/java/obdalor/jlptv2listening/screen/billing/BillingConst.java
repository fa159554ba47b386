/*
 * Purchase status codes carried by AdsPurchaseStatus, and the product id BillingVM looks for in
 * purchases and product queries.
 */
package obdalor.jlptv2listening.screen.billing;

public final class BillingConst {
    private BillingConst() {
        // Prohibit create instance
    }
    public static final int STATUS_NOT_PURCHASED = 0;
    public static final int STATUS_PURCHASED = 1;
    public static final int STATUS_PENDING_PURCHASE = 2;
    public static final int STATUS_NOT_READY = -1;

    public static final String SKU_REMOVE_ADS_NAME = "remove_ads";
}
