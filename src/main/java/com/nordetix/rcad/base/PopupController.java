/*
 * An AdController whose ad type is whatever the constructor is given, not a fixed type.
 */
package com.nordetix.rcad.base;

import com.nordetix.rcad.RcAd;
import com.nordetix.rcad.constants.AdType;

public class PopupController extends AdController {
    
    AdType adType;

    public PopupController(RcAd rcAd, AdType adType) {
        super(rcAd);
        this.adType = adType;
    }

    @Override
    protected AdType getAdType() {
        return adType;
    }


}
