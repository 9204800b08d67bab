// Stand-in for the Nexage SDK; no ad network behind it, see stubs.Network.
package com.nexage.android;

import android.app.Activity;

/** Requests its interstitial as soon as it is made, as the SDK does. */
public class NexageInterstitial {
    private final NexageInterstitialListener listener;
    private boolean received;

    public NexageInterstitial(String position, Activity activity, NexageInterstitialListener listener) {
        this.listener = listener;
        stubs.Network.answer(() -> {
            received = true;
            listener.onInterstitialReceived(this);
        }, () -> listener.onInterstitialFailedToReceive(this));
    }

    public void display() {
        if (received) {
            listener.onInterstitialDisplay(this);
        }
    }
}
