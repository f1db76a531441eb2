/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services), which no
 * registry serves. The stand-in GoogleApiClient never fails, so no result has a resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Outcome of a failed connection.
 */
public class ConnectionResult {

    /**
     * Always false: there is nothing the user could do to resolve the failure.
     */
    public boolean hasResolution() {
        return false;
    }

    /**
     * Starts nothing, as there is no resolution.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
