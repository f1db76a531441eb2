/*
 * Stand-in for com.google.android.gms.drive.Drive (Google Play services), which no registry
 * serves. Its two tokens are only handed to the stand-in GoogleApiClient.Builder, which ignores them.
 */
package com.google.android.gms.drive;

/**
 * The Drive API and its file scope.
 */
public final class Drive {

    public static final Object API = new Object();

    public static final Object SCOPE_FILE = new Object();

    private Drive() {
    }
}
