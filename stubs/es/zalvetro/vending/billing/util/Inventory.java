/*
 * Stand-in for Inventory of the in-app billing helper (Google's Play Billing sample code, kept
 * under the app's package). Only the members the app calls exist.
 */
package es.zalvetro.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    /**
     * Returns the purchase of sku, or null if it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
