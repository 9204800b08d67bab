// Stand-in for the Millennial Media SDK; no ad network behind it, see stubs.Network.
package com.millennialmedia.android;

public class MMSDK {
    public static int getDefaultAdId() {
        return 1897808289;
    }
}
