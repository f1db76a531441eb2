/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Play services ads), which no registry
 * serves. It carries nothing; only the members the app calls exist.
 */
package com.google.android.gms.ads;

/**
 * Request handed to AdView.loadAd.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
