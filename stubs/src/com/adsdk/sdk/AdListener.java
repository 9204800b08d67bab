// Stand-in for the MobFox SDK (com.adsdk.sdk); no ad network behind it, see stubs.Network.
package com.adsdk.sdk;

public interface AdListener {
    void adClicked();

    void adClosed(Ad ad, boolean completed);

    void adLoadSucceeded(Ad ad);

    void adShown(Ad ad, boolean succeeded);

    void noAdFound();
}
