// Stand-in for the MoPub SDK; no ad network behind it, see stubs.Network.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    public interface MoPubInterstitialListener {
        void OnInterstitialLoaded();

        void OnInterstitialFailed();
    }

    private MoPubInterstitialListener listener;
    private boolean ready;

    /**
     * The ad unit id is ignored, unlike in the SDK.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setListener(MoPubInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        stubs.Network.answer(() -> {
            ready = true;
            if (listener != null) listener.OnInterstitialLoaded();
        }, () -> {
            if (listener != null) listener.OnInterstitialFailed();
        });
    }

    /** @return true when a loaded interstitial is shown */
    public boolean show() {
        return ready;
    }
}
