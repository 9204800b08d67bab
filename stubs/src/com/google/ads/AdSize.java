// Stand-in for the AdMob SDK (com.google.ads); no ad network behind it, see stubs.Network.
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
