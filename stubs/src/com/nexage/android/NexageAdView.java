// Stand-in for the Nexage SDK; no ad network behind it, see stubs.Network.
package com.nexage.android;

import android.content.Context;
import android.view.View;

public class NexageAdView extends View {
    private NexageAdViewListener listener;

    public NexageAdView(String position, Context context) {
        super(context);
    }

    public void setRefreshInterval(int seconds) {
    }

    public void setListener(NexageAdViewListener listener) {
        this.listener = listener;
    }
}
