// Stand-in for the Millennial Media SDK; no ad network behind it, see stubs.Network.
package com.millennialmedia.android;

import android.content.Context;

public class MMInterstitial implements MMAd {
    private RequestListener listener;
    private boolean loaded;

    public MMInterstitial(Context context) {
    }

    /**
     * The apid is ignored, unlike in the SDK.
     */
    public void setApid(String apid) {
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void fetch() {
        stubs.Network.answer(() -> {
            loaded = true;
            if (listener != null) listener.requestCompleted(this);
        }, () -> {
            if (listener != null) listener.requestFailed(this, new MMException(MMException.NO_FILL));
        });
    }

    /** @return true when a fetched ad is shown */
    public boolean display() {
        return loaded;
    }
}
