/*
 * Lists the ad formats, each with a fixed numeric code returned by getCode.
 */
package com.nordetix.rcad.constants;

public enum AdType {
    BANNER(1), POPUP(2), ICON(3), FULLSCREEN(4), VEDIO(5);
    int code;

    AdType(int code) {
         this.code = code;
    }

    public int getCode() {
        return code;
    }
}
