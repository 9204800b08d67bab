// Stand-in for the Nexage SDK; no ad network behind it, see stubs.Network.
package com.nexage.android;

public interface NexageInterstitialListener {
    void onInterstitialReceived(NexageInterstitial interstitial);

    void onInterstitialFailedToReceive(NexageInterstitial interstitial);

    void onInterstitialDisplay(NexageInterstitial interstitial);

    void onInterstitialDismiss(NexageInterstitial interstitial);
}
