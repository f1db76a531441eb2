/*
 * Stand-in for Purchase of the in-app billing helper (Google's Play Billing sample code, kept
 * under the app's package). Only the members the app calls exist.
 */
package es.zalvetro.vending.billing.util;

/**
 * A bought item.
 */
public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
