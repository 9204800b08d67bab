// Stand-in for the Millennial Media SDK; no ad network behind it, see stubs.Network.
package com.millennialmedia.android;

public class MMException extends Exception {
    public static final int NO_FILL = 17;
    private final int code;

    public MMException(int code) {
        super("No ad available (code " + code + ")");
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
