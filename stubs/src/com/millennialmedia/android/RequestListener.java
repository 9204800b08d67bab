// Stand-in for the Millennial Media SDK; no ad network behind it, see stubs.Network.
package com.millennialmedia.android;

public interface RequestListener {
    void MMAdOverlayLaunched(MMAd ad);

    void MMAdRequestIsCaching(MMAd ad);

    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException exception);
}
