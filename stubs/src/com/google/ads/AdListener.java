// Stand-in for the AdMob SDK (com.google.ads); no ad network behind it, see stubs.Network.
package com.google.ads;

public interface AdListener {
    void onDismissScreen(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onLeaveApplication(Ad ad);

    void onPresentScreen(Ad ad);

    void onReceiveAd(Ad ad);
}
