// Stand-in for the i-mobile SDK; no ad network behind it, see stubs.Network.
package jp.co.imobile.android;

public class AdRequestResult {
    private final String errorMessage;

    AdRequestResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
