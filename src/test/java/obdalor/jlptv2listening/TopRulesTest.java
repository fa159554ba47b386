/*
 * Checks how BillingVM turns purchases and product detail responses into an AdsPurchaseStatus, and
 * which values PMemS accepts or keeps as defaults. Purchases are built from JSON with
 * StoreRecord.own, passed to onPurchasesUpdated, and the status is read from the LiveData after a
 * short run. StoreRecord is cleared after each test so owned purchases do not carry into the next.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

import obdalor.jlptv2listening.screen.billing.AdsPurchaseStatus;
import obdalor.jlptv2listening.screen.billing.BillingConst;
import obdalor.jlptv2listening.screen.billing.BillingVM;
import obdalor.jlptv2listening.util.PMemS;

@RunWith(RobolectricTestRunner.class)
public class TopRulesTest extends HostTestBase {

    @After
    public void clearStore() {
        StoreRecord.clear();
    }

    /**
     * Passes the purchases as one update and returns the status published after run(200).
     */
    private static AdsPurchaseStatus statusAfter(BillingVM vm, Purchase... purchases) {
        vm.onPurchasesUpdated(java.util.Arrays.asList(purchases));
        run(200);
        return vm.getAdsPurchaseLD().getValue();
    }

    /**
     * Builds an owned purchase from JSON; the token joins product and state, so
     * purchase("remove_ads", 1, false) gets the token "remove_ads1".
     */
    private static Purchase purchase(String product, int state, boolean acknowledged) throws Exception {
        return StoreRecord.own("{\"productIds\":[\"" + product + "\"],\"purchaseState\":" + state
                + ",\"purchaseToken\":\"" + product + state + "\",\"acknowledged\":" + acknowledged + "}");
    }

    @Test
    public void purchaseStatesMapToAdsStatus() throws Exception {
        BillingVM vm = new BillingVM();
        // With nothing owned, the status is not purchased and carries the remove_ads product
        // details needed to show the offer.
        run(200);
        // nothing owned: the offer comes with the product details
        AdsPurchaseStatus status = vm.getAdsPurchaseLD().getValue();
        assertEquals(BillingConst.STATUS_NOT_PURCHASED, status.getStatus());
        assertEquals("remove_ads", status.getSkuDetails().getProductId());
        // A purchase of any other product leaves the status not purchased.
        assertEquals(BillingConst.STATUS_NOT_PURCHASED, statusAfter(vm, purchase("other", 1, false)).getStatus());

        Purchase unacknowledged = purchase("remove_ads", Purchase.PurchaseState.PURCHASED, false);
        assertEquals(BillingConst.STATUS_PURCHASED, statusAfter(vm, unacknowledged).getStatus());
        // An unacknowledged purchase counts as purchased and is acknowledged while the update is
        // handled.
        assertTrue(unacknowledged.isAcknowledged());
        assertEquals(BillingConst.STATUS_PURCHASED, statusAfter(vm, purchase("remove_ads", 1, true)).getStatus());
        // In the billing library's PurchaseState, 1 is PURCHASED, 2 PENDING and 0
        // UNSPECIFIED_STATE, so 2 maps to pending and 0 to not ready.
        assertEquals(BillingConst.STATUS_PENDING_PURCHASE, statusAfter(vm, purchase("remove_ads", 2, false)).getStatus());
        assertEquals(BillingConst.STATUS_NOT_READY, statusAfter(vm, purchase("remove_ads", 0, false)).getStatus());
    }

    @Test
    public void missingDetailsOrAnErrorLeaveTheOfferNotReady() throws Exception {
        BillingVM vm = new BillingVM();
        run(200);
        // The product details listener held in the private field mDetailToShowUpHandler is reached
        // by reflection so it can be given crafted responses; renaming that field breaks this
        // test.
        Field field = BillingVM.class.getDeclaredField("mDetailToShowUpHandler");
        field.setAccessible(true);
        ProductDetailsResponseListener handler = (ProductDetailsResponseListener) field.get(vm);
        // An OK response with no products leaves the offer not ready.
        handler.onProductDetailsResponse(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.emptyList());
        run(100);
        assertEquals(BillingConst.STATUS_NOT_READY, vm.getAdsPurchaseLD().getValue().getStatus());
        // An empty purchase update comes between the two responses, so the second check runs with
        // nothing owned.
        vm.onPurchasesUpdated(Collections.emptyList());
        run(100);
        // A failed response with a null list also leaves the offer not ready, with no product
        // details.
        handler.onProductDetailsResponse(new BillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "down"), null);
        run(100);
        assertEquals(BillingConst.STATUS_NOT_READY, vm.getAdsPurchaseLD().getValue().getStatus());
        assertNull(vm.getAdsPurchaseLD().getValue().getSkuDetails());
    }

    @Test
    public void settingsKeepDefaultsAndIgnoreUnknownValues() {
        assertEquals("en", PMemS.get().getLanguage());
        assertEquals("all", PMemS.get().getRepeat());
        assertEquals(16, PMemS.get().getTextSize());
        assertFalse(PMemS.get().getIsDarkTheme());
        // "zh-cn" in lower case and "twice" are not accepted values, so language and repeat keep
        // "en" and "all".
        PMemS.get().setLanguage("zh-cn");
        PMemS.get().setRepeat("twice");
        assertEquals("en", PMemS.get().getLanguage());
        assertEquals("all", PMemS.get().getRepeat());
        PMemS.get().setLanguage("zh-CN");
        PMemS.get().setTextSize(19);
        // After init runs again with the app context, "zh-CN" and 19 are still returned.
        PMemS.get().init(App.getAppContext());
        assertEquals("zh-CN", PMemS.get().getLanguage());
        assertEquals(19, PMemS.get().getTextSize());
    }
}
