/*
 * Holds process-wide settings as public static, non-final fields grouped in nested classes:
 * network retry and timeout values, default ad play times and SDK identity, logging switches, and
 * a refresh limit. Any code can change these values at runtime, and every later reader sees the
 * change.
 */
package com.nordetix.rcad.config;

import android.util.Log;

import com.nordetix.rcad.constants.AdType;

public class GlobalConfiguration {

	/**
     * The Class NetworkConfig.
     */
    public static class NetworkConfig {
        public static int RETRY_COUNT = 0;  /** 请求失败重试次数.*/
        public static int RETRY_DELAY = 200; /** 请求失败重试间隔.*/
        public static int CONN_TIMEOUT = 10000;/** 连接超时*/
        public static int READ_TIMEOUT = 10000;/** 读取超时*/
    }
    /**
     * 获取广告数据配置
     * */
    public static class AdConfig {
        public static int defBannerPlayTime = 60;

        public static int defIconPlayTime = Integer.MAX_VALUE - 10;

        public static int defPopupPlayTime = Integer.MAX_VALUE - 10;

        public static Integer appId;

        public static String sdkKey;

        public static String sdkVersion;
        
        /**
         * Only BANNER gets defBannerPlayTime; every other type gets the literal Integer.MAX_VALUE
         * - 10, so changing defIconPlayTime or defPopupPlayTime does not change what this returns.
         */
        public static int getDefaultPlayTime(AdType adType) {
            int rt = 0;
            switch (adType) {
                case BANNER:
                    rt = defBannerPlayTime;
                    break;
                default:
                    rt = Integer.MAX_VALUE - 10;
            }
            return rt;
        }
    }

    /**
     * The Class LogConfig.
     */
    public static class LogConfig {
        public static String DEFAULT_TAG = "RcAd";

        public static String DEFAULT_PREFIX = "[Platform-Management] ";

        public static boolean GOBAL_LOG_FLAG = true;

        public static int LOG_LEVEL = Log.VERBOSE;

        public static boolean LOG_WITH_POSTION = true;

    }
    
    public static class NordetixAdConfig {
        public static int refreshTimeLimit = 24 * 60 * 60;
    }
}
