/*
 * Stand-in for com.android.vending.licensing.LicenseChecker (Google Play licensing library),
 * which no registry serves. It never grants a licence.
 */
package com.android.vending.licensing;

/**
 * Licence check that always refuses.
 */
public class LicenseChecker {

    /**
     * Calls the callback's dontAllow at once.
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }
}
