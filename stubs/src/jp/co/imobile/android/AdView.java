// Stand-in for the i-mobile SDK; no ad network behind it, see stubs.Network.
package jp.co.imobile.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdViewRequestListener listener;

    private AdView(Context context) {
        super(context);
    }

    /**
     * Ignores both ids here; the real i-mobile SDK requests ads for that spot.
     */
    public static AdView create(Context context, int mediaId, int spotId) {
        return new AdView(context);
    }

    public void setOnRequestListener(AdViewRequestListener listener) {
        this.listener = listener;
    }

    public void start() {
        stubs.Network.answer(() -> {
            if (listener != null) listener.onCompleted(new AdRequestResult(null), this);
        }, () -> {
            if (listener != null) listener.onFailed(new AdRequestResult("no ad"), this);
        });
    }
}
