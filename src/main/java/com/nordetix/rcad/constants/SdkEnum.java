/*
 * Registers each supported ad network as an enum constant tied to its factory class, and keeps
 * mutable per-network state on the constant itself: a numeric code, host and configured flags,
 * keys, and failure counters per ad format. Because enum constants are single instances, this
 * state is shared across the whole process until destroy resets the counters. The static lookups
 * scan values() in declaration order by host flag, name or code and return the first match or
 * null.
 */
package com.nordetix.rcad.constants;

import com.nordetix.rcad.base.AbsAdFactory;
import com.nordetix.rcad.third.AdMobFactory;
import com.nordetix.rcad.third.AdlantisFactory;
import com.nordetix.rcad.third.ChartboostFactory;
import com.nordetix.rcad.third.FlurryFactory;
import com.nordetix.rcad.third.ImobileFactory;
import com.nordetix.rcad.third.InMobiFactory;
import com.nordetix.rcad.third.MillennialFactory;
import com.nordetix.rcad.third.MobfoxFactory;
import com.nordetix.rcad.third.MopubFactory;
import com.nordetix.rcad.third.NexageFactory;
import com.nordetix.rcad.third.NordetixAdviewFactory;
import com.nordetix.rcad.util.Logger;

public enum SdkEnum {
    /**
     * MEDIBA has no factory class, so getFactoryClass returns null for it and callers must check
     * before instantiating.
     */
    ADMOB(AdMobFactory.class), INMOBI(InMobiFactory.class), ADLAYOUT(NordetixAdviewFactory.class), MMEDIA(MillennialFactory.class), FLURRY(FlurryFactory.class), IMOBILE(ImobileFactory.class), ADLANTIS(AdlantisFactory.class), MEDIBA(null), CHARTBOOST(ChartboostFactory.class), NEXAGE(NexageFactory.class), MOPUB(MopubFactory.class), MOBFOX(MobfoxFactory.class);

    Class<? extends AbsAdFactory> clazz = null;
    /**
     * -1 means no code has been set yet, so getSdkEnum(-1) returns the first constant whose code
     * is still unset.
     */
    int sdkCode = -1;
    boolean isHostSdk = false;
    boolean isConfigured = false;
    String[] keys;
    /**
     * FULLSCREEN failures share popupFailedCount, and VEDIO has no counter of its own.
     */
    int bannerFailedCount, popupFailedCount, iconFailedCount;

    SdkEnum(Class<? extends AbsAdFactory> clazz) {
        this.clazz = clazz;
    }

    public void setSdkCode(int sdkCode) {
        this.sdkCode = sdkCode;
    }
    
    public int getSdkCode() {
        return this.sdkCode;
    }

    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public Class<? extends AbsAdFactory> getFactoryClass() {
        return clazz;
    }

    public boolean isHostSdk() {
        return isHostSdk;
    }

    public void setHostSdk(boolean isHostSdk) {
        this.isHostSdk = isHostSdk;
    }

    public boolean isConfigured() {
        return isConfigured;
    }

    public void setConfigured(boolean isConfigured) {
        this.isConfigured = isConfigured;
    }

    /**
     * Synchronized on the constant so that concurrent failures for the same network cannot lose
     * increments.
     */
    public synchronized void countFailedTimes(AdType type) {
        // The logged count is the value before this call increments it.
        Logger.i("SdkEnum", "countFailedTimes " + getFailedTimes(type) + " " + this, null);
        switch (type) {
            case BANNER:
                bannerFailedCount++;
                break;
            case FULLSCREEN:
            case POPUP:
                popupFailedCount++;
                break;
            case ICON:
                iconFailedCount++;
                break;
            case VEDIO:
                break;
        }
    }

    public synchronized int getFailedTimes(AdType type) {
        int failedCount = 0;
        switch (type) {
            case BANNER:
                failedCount = bannerFailedCount;
                break;
            case FULLSCREEN:
            case POPUP:
                failedCount = popupFailedCount;
                break;
            case ICON:
                failedCount = iconFailedCount;
                break;
            // VEDIO leaves failedCount at 0, because countFailedTimes never increments anything
            // for it.
            case VEDIO:
                break;
        }
        return failedCount;
    }

    /**
     * The same limit of 2 applies to every network and every ad format.
     */
    public int getMaxFaildCount() {
        return 2;
    }

    /**
     * If several constants have isHostSdk set, the first in declaration order wins; returns null
     * when none is set.
     */
    public static SdkEnum getHostSdk() {
        for (SdkEnum e : SdkEnum.values()) {
            if (e.isHostSdk) {
                return e;
            }
        }
        return null;
    }

    /**
     * Matching ignores case, so "admob" and "AdMob" both give ADMOB; an unknown or null name gives
     * null.
     */
    public static SdkEnum getSdkEnum(String sdkName) {
        for (SdkEnum e : SdkEnum.values()) {
            if (e.name().equalsIgnoreCase(sdkName)) {
                return e;
            }
        }
        return null;
    }

    public static SdkEnum getSdkEnum(int sdkCode) {
        for (SdkEnum e : SdkEnum.values()) {
            if (e.sdkCode == sdkCode) {
                return e;
            }
        }
        return null;
    }

    /**
     * Builds a one-line debug dump of every constant, for example "ADMOB code:-1 isHostSdk false
     * isConfigured false keys null | ", with each entry ending in "| ".
     */
    public static String toString2() {
        SdkEnum values[] = SdkEnum.values();
        StringBuffer buffer = new StringBuffer();
        for (SdkEnum e : values) {
            buffer.append(e.name())
            .append(" code:" + e.getSdkCode())
            .append(" isHostSdk ").append(e.isHostSdk())
            .append(" isConfigured ").append(e.isConfigured);
            String keys[] = e.getKeys();
            buffer.append(" keys ");
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    buffer.append(keys[i]).append(" ");
                }
                buffer.append("| ");
            } else {
                buffer.append("null | ");
            }
        }
        return buffer.toString();
    }
    
    /**
     * Only the failure counters are reset; codes, keys and the host and configured flags keep
     * their values.
     */
    public static void destroy() {
        SdkEnum[] values = SdkEnum.values();
        for (SdkEnum e : values) {
            e.bannerFailedCount = 0;
            e.popupFailedCount = 0;
            e.iconFailedCount = 0;
        }
    }
}
