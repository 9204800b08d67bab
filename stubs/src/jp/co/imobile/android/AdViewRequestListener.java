// Stand-in for the i-mobile SDK; no ad network behind it, see stubs.Network.
package jp.co.imobile.android;

public interface AdViewRequestListener {
    void onCompleted(AdRequestResult result, AdView adView);

    void onFailed(AdRequestResult result, AdView adView);
}
