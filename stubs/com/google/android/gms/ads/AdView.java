/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Play services ads), which no registry
 * serves. It is an empty view that loads and shows no ad; only the members the app calls exist.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Banner view that shows nothing. It takes no room unless its layout gives it an exact size.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
