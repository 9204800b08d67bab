// Stand-in for the AdLantis SDK; no ad network behind it, see stubs.Network.
package jp.adlantis.android;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Requests its ad as soon as it is made, as the SDK's view does. */
public class AdlantisView extends View implements AdRequestNotifier {
    private final List<AdRequestListener> listeners = new ArrayList<AdRequestListener>();

    public AdlantisView(Context context) {
        super(context);
        stubs.Network.answer(() -> {
            for (AdRequestListener l : new ArrayList<AdRequestListener>(listeners)) l.onReceiveAd(this);
        }, () -> {
            for (AdRequestListener l : new ArrayList<AdRequestListener>(listeners)) l.onFailedToReceiveAd(this);
        });
    }

    /**
     * The publisher id is ignored, unlike in the SDK.
     */
    public void setPublisherID(String publisherId) {
    }

    public void addRequestListener(AdRequestListener listener) {
        listeners.add(listener);
    }

    public void removeRequestListener(AdRequestListener listener) {
        listeners.remove(listener);
    }
}
