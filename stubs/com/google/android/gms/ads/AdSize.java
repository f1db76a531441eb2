/*
 * Stand-in for com.google.android.gms.ads.AdSize (Google Play services ads), which no registry
 * serves. Only the size the app uses exists.
 */
package com.google.android.gms.ads;

/**
 * Banner size handed to AdView.setAdSize.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
