// Stand-in for the Millennial Media SDK; no ad network behind it, see stubs.Network.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMAdView extends View implements MMAd {
    private RequestListener listener;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Sends nothing: stubs.Network answers, ignoring the apid the real SDK requests with.
     */
    public void getAd() {
        stubs.Network.answer(() -> {
            if (listener != null) listener.requestCompleted(this);
        }, () -> {
            if (listener != null) listener.requestFailed(this, new MMException(MMException.NO_FILL));
        });
    }
}
