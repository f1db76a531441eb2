/*
 * Stand-in for the in-app billing helper IabHelper (Google's Play Billing sample code, kept under
 * the app's package), which needs Google Play's billing service. It answers unpaid: setup
 * succeeds, the inventory holds no purchase, and a purchase never completes (it reports a
 * failure). Only test code may make it paid, through setPaidSkuForTests. Listeners are called at
 * once, before the call that started them returns.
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

    /** The SKU that counts as bought; null (unpaid) unless a test set it. */
    private static String paidSku = null;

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
     * For tests only: main code never calls this. From then on the inventory holds sku and a
     * purchase of sku succeeds. null makes the helper unpaid again; the value is static, so a
     * test that sets it should reset it.
     */
    public static void setPaidSkuForTests(String sku) {
        paidSku = sku;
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
     * Succeeds at once with an inventory that holds no purchase (or the tests' paid SKU).
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        if (paidSku != null) {
            inventory.addPurchase(new Purchase(paidSku));
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
    }

    /**
     * Starts no purchase screen: reports at once a failure with no purchase (or, for the tests'
     * paid SKU, a success with its purchase).
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (sku.equals(paidSku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
        }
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
