// Stand-in for the MobFox SDK (com.adsdk.sdk); no ad network behind it, see stubs.Network.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.view.View;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

/** Requests its ad as soon as it is made, as the SDK's banner does. */
public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation, boolean animation) {
        super(context);
        stubs.Network.answer(() -> {
            if (listener != null) listener.adLoadSucceeded(this);
        }, () -> {
            if (listener != null) listener.noAdFound();
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }
}
