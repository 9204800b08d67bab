// Stand-in for the InMobi SDK; no ad network behind it, see stubs.Network.
package com.inmobi.androidsdk;

import android.app.Activity;

public class IMAdInterstitial {
    public enum State { INIT, LOADING, READY, ACTIVE }

    private IMAdInterstitialListener listener;
    private State state = State.INIT;

    /**
     * The app id is ignored here, unlike InMobi, which sends it with ad requests.
     */
    public IMAdInterstitial(Activity activity, String appId) {
    }

    public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadNewAd() {
        state = State.LOADING;
        stubs.Network.answer(() -> {
            if (state != State.LOADING) return;
            state = State.READY;
            if (listener != null) listener.onAdRequestLoaded(this);
        }, () -> {
            if (state != State.LOADING) return;
            state = State.INIT;
            if (listener != null) listener.onAdRequestFailed(this, IMAdRequest.ErrorCode.NO_FILL);
        });
    }

    public State getState() {
        return state;
    }

    public void show() {
        if (state == State.READY) {
            state = State.ACTIVE;
            if (listener != null) listener.onShowAdScreen(this);
        }
    }

    public void stopLoading() {
        if (state == State.LOADING) {
            state = State.INIT;
        }
    }
}
