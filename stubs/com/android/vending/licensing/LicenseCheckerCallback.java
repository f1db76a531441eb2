/*
 * Stand-in for com.android.vending.licensing.LicenseCheckerCallback (Google Play licensing
 * library), which no registry serves. Only the refusal the stand-in LicenseChecker gives exists.
 */
package com.android.vending.licensing;

/**
 * Receives the outcome of LicenseChecker.checkAccess.
 */
public interface LicenseCheckerCallback {

    /**
     * The application is not licensed.
     */
    void dontAllow();
}
