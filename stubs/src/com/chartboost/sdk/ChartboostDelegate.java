// Stand-in for the Chartboost SDK; no ad network behind it, see stubs.Network.
package com.chartboost.sdk;

public interface ChartboostDelegate {
    boolean shouldRequestInterstitialsInFirstSession();

    boolean shouldDisplayInterstitial(String location);

    boolean shouldRequestInterstitial(String location);

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    void didShowInterstitial(String location);

    boolean shouldDisplayLoadingViewForMoreApps();

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    void didFailToLoadMoreApps();

    void didCacheMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();

    void didClickMoreApps();

    void didShowMoreApps();
}
