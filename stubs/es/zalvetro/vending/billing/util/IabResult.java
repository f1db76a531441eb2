/*
 * Stand-in for IabResult of the in-app billing helper (Google's Play Billing sample code, kept
 * under the app's package). Only the members the app calls exist.
 */
package es.zalvetro.vending.billing.util;

/**
 * Outcome of a billing call.
 */
public class IabResult {

    private final int response;

    IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
