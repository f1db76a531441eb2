package es.zalvetro.vending.billing.util;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test code only: applied to the billing stand-in by the tests of the jobs behind the purchase
 * (with {@code @Config(shadows = ShadowIabHelper.class, instrumentedPackages = ...)}), it makes
 * the SKU given to {@link #setPaidSku} owned and buyable; with none (null, which a test that set
 * one puts back) it answers unpaid as the stand-in does.
 */
@Implements(IabHelper.class)
public class ShadowIabHelper {

	private static String paidSku;

	public static void setPaidSku(String sku) {
		paidSku = sku;
	}

	@Implementation
	protected void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		if (paidSku != null) {
			inventory.addPurchase(new Purchase(paidSku));
		}
		listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK), inventory);
	}

	@Implementation
	protected void launchPurchaseFlow(Activity act, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener) {
		if (sku.equals(paidSku)) {
			listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
		}
	}
}
