// Stand-in for the AdMob SDK (com.google.ads); no ad network behind it, see stubs.Network.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        stubs.Network.answer(() -> {
            ready = true;
            if (listener != null) listener.onReceiveAd(this);
        }, () -> {
            if (listener != null) listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
        });
    }

    /** Shows a loaded interstitial: the SDK tells its listener the screen is presented. */
    public void show() {
        // This stub opens no AdActivity, unlike AdMob, and only calls onPresentScreen.
        if (ready && listener != null) {
            listener.onPresentScreen(this);
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }
}
