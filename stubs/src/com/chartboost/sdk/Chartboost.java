// Stand-in for the Chartboost SDK; no ad network behind it, see stubs.Network.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
    private static final String LOCATION = "Default";
    private static Chartboost shared;
    private ChartboostDelegate delegate;
    private boolean showing;

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.delegate = delegate;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
        showing = false;
    }

    public void startSession() {
    }

    /**
     * This stub caches nothing and never calls didCacheInterstitial, unlike Chartboost.
     */
    public void cacheInterstitial(String location) {
    }

    /** Requests an interstitial and shows it when the delegate allows. */
    public void showInterstitial() {
        final ChartboostDelegate d = delegate;
        stubs.Network.answer(() -> {
            if (d.shouldDisplayInterstitial(LOCATION)) {
                showing = true;
                d.didShowInterstitial(LOCATION);
            }
        }, () -> d.didFailToLoadInterstitial(LOCATION));
    }

    /** @return true when an interstitial was up: the back key closes it */
    public boolean onBackPressed() {
        if (!showing) {
            return false;
        }
        showing = false;
        delegate.didDismissInterstitial(LOCATION);
        return true;
    }
}
