package com.elvalio.itelmobiledialer.customview;

import android.app.Activity;

import androidx.loader.app.LoaderManager;

/**
 * Hook called by the dial pad before its views are built. Nothing in the app reads anything it
 * could prepare, so it does nothing.
 */
public final class CustomViewSetup {

    private CustomViewSetup() {
    }

    /**
     * Both arguments are ignored, and a call has no effect.
     */
    public static void init(Activity activity, LoaderManager loaderManager) {
    }
}
