// Stand-in for the AdLantis SDK; no ad network behind it, see stubs.Network.
package jp.adlantis.android;

public interface AdRequestListener {
    void onTouchAd(AdRequestNotifier notifier);

    void onReceiveAd(AdRequestNotifier notifier);

    void onFailedToReceiveAd(AdRequestNotifier notifier);
}
