// Stand-in for the InMobi SDK; no ad network behind it, see stubs.Network.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.view.View;

public class IMAdView extends View {
    private IMAdListener listener;
    private boolean loading;

    public IMAdView(Activity activity, int adSize, String appId) {
        super(activity);
    }

    /**
     * This does nothing here, while in InMobi the view reloads ads at this interval.
     */
    public void setRefreshInterval(int seconds) {
    }

    public void setIMAdRequest(IMAdRequest request) {
    }

    public void setIMAdListener(IMAdListener listener) {
        this.listener = listener;
    }

    public void loadNewAd() {
        loading = true;
        stubs.Network.answer(() -> {
            if (loading && listener != null) listener.onAdRequestCompleted(this);
        }, () -> {
            if (loading && listener != null) listener.onAdRequestFailed(this, IMAdRequest.ErrorCode.NO_FILL);
        });
    }

    public void stopLoading() {
        loading = false;
    }
}
