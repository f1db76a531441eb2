/*
 * Stand-in for the in-app billing helper IabHelper (Google's Play Billing sample code, kept under
 * the app's package), which needs Google Play's billing service. It answers unpaid: setup
 * succeeds, the inventory holds no purchase, and a purchase never completes (it reports a
 * failure), and nothing else. Listeners are called at once, before the call that started them
 * returns.
 */
package es.zalvetro.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * In-app billing helper.
 */
public class IabHelper {

    /** Response code of a call that succeeded. */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /** Response code of a call that failed because billing is unavailable. */
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** Told when setup is done. */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /** Told when the inventory query is done. */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /** Told when a purchase flow ends; purchase is null unless it succeeded. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * The key is not used: nothing is verified, since nothing is ever bought.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * Succeeds at once.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    /**
     * Succeeds at once with an inventory that holds no purchase.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory());
    }

    /**
     * Starts no purchase screen: reports at once a failure with no purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
    }

    /**
     * Always false: no purchase screen is ever started, so no result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Holds nothing to release.
     */
    public void dispose() {
    }
}
