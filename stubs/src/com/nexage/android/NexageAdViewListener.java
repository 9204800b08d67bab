// Stand-in for the Nexage SDK; no ad network behind it, see stubs.Network.
package com.nexage.android;

public interface NexageAdViewListener {
    void onReceiveAd(NexageAdView adView);

    void onPresentScreen(NexageAdView adView);

    void onHide(NexageAdView adView);

    void onFailedToReceiveAd(NexageAdView adView);

    void onDismissScreen(NexageAdView adView);
}
