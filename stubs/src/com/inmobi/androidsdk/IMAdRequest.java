// Stand-in for the InMobi SDK; no ad network behind it, see stubs.Network.
package com.inmobi.androidsdk;

public class IMAdRequest {
    public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }

    public void setTestMode(boolean testMode) {
    }
}
