// Stand-in for the Flurry SDK; no ad network behind it, see stubs.Network.
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class FlurryAgent {
    private static FlurryAdListener listener;
    private static final Set<String> received = new HashSet<String>();

    /**
     * This stub starts no analytics session, unlike Flurry.
     */
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void initializeAds(Context context) {
    }

    public static void setAdListener(FlurryAdListener adListener) {
        listener = adListener;
    }

    /** Fetches an ad for the space; it is shown at once only when the listener allows. */
    public static boolean getAd(Context context, final String adSpace, ViewGroup container, FlurryAdSize size, long timeout) {
        final FlurryAdListener l = listener;
        stubs.Network.answer(() -> {
            received.add(adSpace);
            l.spaceDidReceiveAd(adSpace);
            if (l.shouldDisplayAd(adSpace, FlurryAdType.WEB_TAKEOVER)) {
                displayAd(context, adSpace, container);
            }
        }, () -> l.spaceDidFailToReceiveAd(adSpace));
        return true;
    }

    /** Shows the ad fetched for the space, if any. */
    public static void displayAd(Context context, String adSpace, ViewGroup container) {
        if (received.remove(adSpace) && listener != null) {
            listener.onAdOpened(adSpace);
        }
    }
}
