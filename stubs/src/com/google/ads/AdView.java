// Stand-in for the AdMob SDK (com.google.ads); no ad network behind it, see stubs.Network.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;
    private boolean ready;

    /**
     * Size and unit id are ignored here, unlike AdMob, which requests with both.
     */
    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        stubs.Network.answer(() -> {
            ready = true;
            if (listener != null) listener.onReceiveAd(this);
        }, () -> {
            if (listener != null) listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
        });
    }

    @Override
    public boolean isReady() {
        return ready;
    }
}
