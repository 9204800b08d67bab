// Stand-in for the AdMob SDK (com.google.ads); no ad network behind it, see stubs.Network.
package com.google.ads;

import android.location.Location;

public class AdRequest {
    public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }

    public void setLocation(Location location) {
    }
}
