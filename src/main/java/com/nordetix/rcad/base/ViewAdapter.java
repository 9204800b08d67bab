/*
 * Chooses which ad platform to request next for one ad type and reports the outcome. Each
 * getNextAd call retires the previous AdRequestListener by clearing its callback, then creates a
 * new one. The new listener polls SDK beans from the queue RefreshedSessionManager returns for
 * this ad type, builds an ad through a platform factory, and falls back to a bean's skip SDK when
 * the first platform yields no ad. The listener is registered with each factory it creates. On
 * each callback it waits for the current AdWrapper, forwards the first matching success or failure
 * once to the AdWrapperCallback, and feeds request, impression, click and jump counts to
 * StaticsManager.
 */
package com.nordetix.rcad.base;

import android.content.Context;

import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.AdWrapper;
import com.nordetix.rcad.bean.AdWrapper.AdState;
import com.nordetix.rcad.bean.SdkBean;
import com.nordetix.rcad.bean.WrappedError;
import com.nordetix.rcad.config.GlobalConfiguration;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.listener.AdRequestCallback;
import com.nordetix.rcad.statics.StaticsManager;
import com.nordetix.rcad.statics.StaticsManager.StaticsBean;
import com.nordetix.rcad.statics.StaticsManager.StaticsBeanExt;
import com.nordetix.rcad.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Queue;

/**
 * 该类根据本地配置管理不同平台广告的展示。
 */
public class ViewAdapter {

    /**
     * 当前所有广告数据获取方式回调接口
     */
    public static interface AdWrapperCallback {

        /**
         * 接收到广告
         * 
         * @param wrapper
         */
        void onReceiveAd(AdWrapper wrapper);

        /**
         * 接收广告失败
         * 
         * @param wrapper
         * @param errorCode
         */
        void onFailToReceiveAd(AdWrapper wrapper, WrappedError errorCode);
        
        /**
         * 该广告类型已经没有平台可去请求。
         */
        void onNoSdk();
    }

    /**
     * Holds the adapter weakly. When the adapter has been collected, both getNextAd methods return
     * null and the receive, fail and click callbacks return early.
     */
    private static class AdRequestListener implements AdRequestCallback {

        private final WeakReference<ViewAdapter> adapterRef;

        /**
         * Cleared after the first forwarded success or failure, and by tryStopNotifying when the
         * adapter moves on, so later callbacks from this listener are not passed to the caller.
         */
        private AdWrapperCallback wrapperCallback;

        private boolean debug;

        public AdRequestListener(ViewAdapter adapter, boolean debug) {
            adapterRef = new WeakReference<ViewAdapter>(adapter);
            this.debug = debug;
        }

        public void setCallback(AdWrapperCallback wrapperCallback) {
            this.wrapperCallback = wrapperCallback;
        }

        /**
         * Polls beans from the shared queue until a factory for the bean's SDK or its skip SDK
         * yields an ad, or the queue runs out; each recursion level consumes one bean. remained is
         * counted after the poll, so with three beans queued the first ad gets remainedAd 2.
         * Returns null when the queue is empty or absent.
         */
        public AdWrapper getNextAd() {
            ViewAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return null;
            }

            AdWrapper retVal = null;

            Queue<SdkBean> sdkQueue = adapter.getSharedSdks();

            SdkBean bean = null;
            if (sdkQueue != null && (bean = sdkQueue.poll()) != null) {
                final int remained = sdkQueue.size();
                retVal = newAd(bean);

                if (retVal != null) {
                    retVal.setRemainedAd(remained);
                } else {
                    // if next ad is not fetched , than see the next one 
                    retVal = getNextAd();

                    String info = "Next Platform is null,so get another ：%s";
                    if (debug) {
                        Logger.d(TAG, String.format(info, retVal), null);
                    }

                }

                // Publishes the chosen wrapper and wakes callbacks blocked in getAdWrapper; a null
                // value wakes them only to wait again.
                this.setAdWrapper(retVal);

            }

            return retVal;
        }

        /**
         * Picks the next ad after adWrapper failed, based on its state. NORMAL moves to its skip
         * SDK, and the new wrapper is marked JUMP and inherits play time, task and the failed SDK
         * with its request time. If that SDK yields no ad, or the failed ad was already JUMP,
         * beans are taken from the shared queue with fallback. Any other state polls a single bean
         * with no further retry.
         */
        public AdWrapper getNextAd(AdWrapper adWrapper) {

            ViewAdapter viewAdapter = adapterRef.get();

            if (viewAdapter == null) {
                return null;
            }

            AdWrapper retVal = null;

            AdState adState = adWrapper.getAdState();
            if (adState == AdState.NORMAL) {

                // Example: a failed NORMAL ad with skipSdk -1 is retried on the host SDK. That
                // result is marked JUMP, so if it fails too, the next attempt comes from the
                // shared queue instead of another jump.
                int sdk = adWrapper.getSkipSdk();

                if (sdk == -1) {
                    sdk = SdkEnum.getHostSdk().getSdkCode();
                }
                

                AbsAdFactory factory = newFactory(sdk, this);

                Ad ad = factory.generateAd();
                if (ad != null) {
                    retVal = new AdWrapper(ad);

                    retVal.setAdState(AdState.JUMP);

                    retVal.setPlayTime(adWrapper.getPlayTime());
                    retVal.setTaskId(adWrapper.getTaskId());
                    retVal.setTaskName(adWrapper.getTaskName());
                    // Recorded so the jump statistics can name the platform that failed and report
                    // how long its request took.
                    retVal.setLastSdk(adWrapper.getAd().getSdkCode());
                    retVal.setLastSdkConsumedTime(adWrapper.getReqConsumedTime());
                    
                    try {
                        String info = "%s失败(耗时：%d)，获取失败跳转平台%s(adTpye:%s)";

                        Logger.i(TAG, String.format(info, SdkEnum.getSdkEnum(adWrapper.getAd().getSdkCode()),
                                adWrapper.getReqConsumedTime(), SdkEnum.getSdkEnum(sdk),this.adapterRef.get().adType), null);

                    } catch (Exception e) {
                        Logger.e(TAG, "getNextAd(AdWrapper) error!", e);
                    }

                } else {
                    try {
                        

                        String info = "%s (jump ad)do not support %s ad,so try to get next platform !";

                        Logger.d(TAG, String.format(info, SdkEnum.getSdkEnum(sdk), this.adapterRef.get().adType), null);
                        
                        retVal = getNextAd();
                        
                        info = "Next platform：%s";
                        Logger.d(TAG, String.format(info, retVal), null);

                    } catch (Exception e) {
                        Logger.e(TAG, "getNextAd(AdWrapper) error!", e);
                    }
                }

            } else if (adState == AdState.JUMP) {
                
                // the jumped ad is failed, try the next shared platform

                Queue<SdkBean> sdkQueue = viewAdapter.getSharedSdks();
                SdkBean bean = sdkQueue.poll();

                if (bean != null) {
                    final int remained = sdkQueue.size();
                    retVal = newAd(bean);

                    if (retVal != null) {
                        retVal.setRemainedAd(remained);
                    } else {
                        // as getNextAd(), try the beans still queued
                        retVal = getNextAd();
                    }
                }

            } else {
                // get another ad
                Queue<SdkBean> sdkQueue = viewAdapter.getSharedSdks();

                SdkBean bean = null;

                if (sdkQueue != null && (bean = sdkQueue.poll()) != null) {
                    // Counted after the poll, so it is the number of beans still waiting behind
                    // this one.
                    final int remained = sdkQueue.size();
                    retVal = newAd(bean);

                    // Unlike the other branches, a bean whose platforms yield no ad is not
                    // retried; the method returns null.
                    if (retVal != null) {
                        retVal.setRemainedAd(remained);
                    }
                }
            }

            this.setAdWrapper(retVal);

            return retVal;
        }

        /**
         * Builds a wrapper for one bean, trying the bean's SDK first and, when that factory yields
         * no ad, its skip SDK, in which case the wrapper is marked JUMP. Both paths copy show
         * time, task id, task name and skip SDK from the bean. Returns null when neither platform
         * yields an ad. An exception during the fallback is logged, not thrown.
         */
        private AdWrapper newAd(SdkBean bean) {

            AdWrapper retVal = null;

            AbsAdFactory factory = newFactory(bean.getSdkCode(), this);

            Ad ad = factory.generateAd();
            if (ad != null) {
                retVal = new AdWrapper(ad);
                retVal.setPlayTime(bean.getShowTime());
                retVal.setTaskId(bean.getTaskId());
                retVal.setTaskName(bean.getTaskName());
                retVal.setSkipSdk(bean.getSkipSdk());
            } else {
                // if this platform can't handle this ad type, then try its
                // jump platform.
                try {
                    String info = "%s do not support %s ad,so try jump platform !";

                    Logger.d(TAG, String.format(info, bean.getSdkString(), this.adapterRef.get().adType), null);

                    factory = newFactory(bean.getSkipSdk(), this);
                    ad = factory.generateAd();

                    if (ad != null) {
                        retVal = new AdWrapper(ad);
                        retVal.setPlayTime(bean.getShowTime());
                        retVal.setTaskId(bean.getTaskId());
                        retVal.setTaskName(bean.getTaskName());
                        retVal.setSkipSdk(bean.getSkipSdk());
                        retVal.setAdState(AdState.JUMP);

                        info = "Jump Ad:%s";
                        Logger.d(TAG, String.format(info, SdkEnum.getSdkEnum(bean.getSkipSdk())), null);

                    } else {
                        info = "%s(jump ad) alse do not support %s ad !";

                        Logger.d(TAG,
                                String.format(info, SdkEnum.getSdkEnum(bean.getSkipSdk()),
                                        this.adapterRef.get().adType), null);
                    }

                } catch (Exception e) {
                    Logger.e(TAG, "newAd error! ", e);
                }
            }

            return retVal;
        }

        /**
         * Only the host SDK's factory receives the adapter's label; other platforms get context,
         * platform, ad type and debug flag. The listener is attached before the factory is
         * returned, so that factory reports its events here.
         */
        protected AbsAdFactory newFactory(final int sdkCode,
                final AdRequestListener listener) {
            SdkEnum adPlatform = SdkEnum.getSdkEnum(sdkCode);

            ViewAdapter adapter = adapterRef.get();

            AbsAdFactory factory = null;

            if (SdkEnum.getHostSdk().getSdkCode() == sdkCode) {
                factory = AdFactoryHelper.getFactory(adapter.context,
                        adPlatform, adapter.adType, adapter.label, adapter.debug);

            } else {
                factory = AdFactoryHelper.getFactory(adapter.context,
                        adPlatform, adapter.adType, adapter.debug);
            }

            factory.setAdListerner(listener);

            return factory;

        }

        // =============================================================
        // 处理异步问题
        // =============================================================
        private AdWrapper adWrapper;

        /**
         * Writes under this object's monitor and wakes every thread waiting in getAdWrapper.
         */
        private void setAdWrapper(AdWrapper adWrapper) {
            synchronized (this) {
                this.adWrapper = adWrapper;
                this.notifyAll();
            }

        }

        /**
         * Blocks until setAdWrapper has stored a non-null wrapper, so a platform callback that
         * arrives before the wrapper is set waits for it. An interrupt is swallowed and the wait
         * resumes.
         */
        private AdWrapper getAdWrapper() {
            synchronized (this) {
                while (adWrapper == null) {

                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            return adWrapper;
        }

        /**
         * Forwards a success only while the callback is still set and the received ad is the
         * current wrapper's own ad, so results for a superseded ad are ignored. For a JUMP wrapper
         * it also logs the switch and counts a jump.
         */
        @Override
        public void onReceiveAd(Ad ad) {
            ViewAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            try {

                if (debug) {
                    Logger.i(TAG, "广告接收成功 :" + SdkEnum.getSdkEnum(ad.getSdkCode())
                            + " Notifying Times:" + ad.getNotifyingTimes(), null);
                }

                AdWrapper wrapper = getAdWrapper();
                // Only the first notification fixes the duration. For example, a first request at
                // 1000 ms notified at 1450 ms gives 450 ms, and later notifications keep that
                // value.
                if (ad.getNotifyingTimes() == 1) {
                    wrapper.setReqConsumedTime(System.currentTimeMillis()
                            - wrapper.getFirstRequestTimeAt());
                }

                // ============================================
                // 统计
                // ============================================

                if (debug) {
                    Logger.i(TAG, "onReceiveAd>> The same ad ?" + (getAdWrapper().getAd() == ad), null);
                }

                if (wrapperCallback != null && getAdWrapper().getAd() == ad) {
                    wrapperCallback.onReceiveAd(wrapper);
                    // Cleared so repeated notifications for the same ad do not reach the caller
                    // again.
                    wrapperCallback = null;

                    if (wrapper.getAdState() == AdState.JUMP) {

                        try {
                            String info = "%s接收到跳转平台广告(耗时：%d)，原始平台%s(adTpye:%s)";

                            Logger.i(TAG, String.format(info, SdkEnum.getSdkEnum(wrapper.getAd().getSdkCode()),
                                    wrapper.getReqConsumedTime(), SdkEnum.getSdkEnum(wrapper.getLastSdk()),this.adapterRef.get().adType), null);

                            StaticsBeanExt s = getStaticsBeanExt(wrapper);
                            StaticsManager sm = StaticsManager.getInstance(adapter.context);
                            sm.countJump(s);

                        } catch (Exception e) {
                            Logger.e(TAG, "onReceiveAd error!", e);
                        }

                    }

                }

            } catch (Exception e) {
                Logger.e(TAG, "onReceiveAd error occur: " + ad + " ", e);
            }
        }

        /**
         * Mirrors onReceiveAd for failures. For the matching ad it forwards the failure once,
         * records a failed request and, for a JUMP wrapper, a failed jump.
         */
        @Override
        public void onFailToReceiveAd(Ad ad, WrappedError errorCode) {
            ViewAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            try {

                if (debug) {
                    Logger.e(TAG, "广告接收失败 :" + SdkEnum.getSdkEnum(ad.getSdkCode())
                            + " Notifying Times:" + ad.getNotifyingTimes(), null);
                }

                AdWrapper wrapper = getAdWrapper();

                // 记录该平台的失败次数
                SdkEnum p = SdkEnum.getSdkEnum(ad.getSdkCode());
                // Done before the match check, so every failure notification counts against the
                // platform, including repeats and superseded ads.
                p.countFailedTimes(adapter.adType);

                if (ad.getNotifyingTimes() == 1) {
                    wrapper.setReqConsumedTime(System.currentTimeMillis()
                            - wrapper.getFirstRequestTimeAt());
                }

                // ============================================
                // 统计
                // ============================================

                if (debug) {
                    Logger.i(TAG, "onFailToReceiveAd>> The same ad ?"
                            + (getAdWrapper().getAd() == ad) + " Error:" + errorCode, null);
                }

                if (wrapperCallback != null && getAdWrapper().getAd() == ad) {

                    wrapperCallback.onFailToReceiveAd(wrapper, errorCode);
                    wrapperCallback = null;

                    // Passing the error gives this record retCode 1 and the error's message.
                    StaticsBean s = getStaticsBean(wrapper, errorCode);
                    StaticsManager sm = StaticsManager.getInstance(adapter.context);

                    sm.countRequest(s);

                    if (wrapper.getAdState() == AdState.JUMP) {

                        try {

                            String info = "%s接收到跳转平台广告失败(耗时：%d)，原始平台%s(adTpye:%s)";

                            Logger.i(TAG, String.format(info, SdkEnum.getSdkEnum(wrapper.getAd().getSdkCode()),
                                    wrapper.getReqConsumedTime(), SdkEnum.getSdkEnum(wrapper.getLastSdk()),this.adapterRef.get().adType), null);

                            StaticsBeanExt se = getStaticsBeanExt(wrapper, errorCode);
                            sm.countJump(se);

                        } catch (Exception e) {
                            Logger.e(TAG, "onReceiveAd error!", e);
                        }
                    }

                }

            } catch (Exception e) {
                Logger.e(TAG, "onFailToReceiveAd error occur: " + ad + " ", e);
            }

        }

        /**
         * Builds a statistics record from the wrapper and this adapter; the platform key is the
         * SDK enum name in lower case. When at least one error is given, retCode is 1 with the
         * first error's message; otherwise it is 0 with no message. The click, display and request
         * callbacks pass no error, which gives an empty array, not null.
         */
        StaticsBean getStaticsBean(AdWrapper ad, WrappedError... errorCodes) {

            ViewAdapter adapter = adapterRef.get();

            Ad data = ad.getAd();
            int sdk = data.getSdkCode();

            StaticsBean b = new StaticsBean();
            b.setAdType(adapter.adType);
            b.setErrorText((errorCodes == null || errorCodes.length == 0) ? null : errorCodes[0].getErrorMsg());
            b.setLabel(adapter.label);
            b.setPlmKey(SdkEnum.getSdkEnum(sdk).name().toLowerCase());
            b.setRetCode((errorCodes == null || errorCodes.length == 0) ? 0 : 1);
            b.setRequestTime(ad.getFirstRequestTimeAt());
            b.setRuntime(ad.getReqConsumedTime());

            b.setTaskId(ad.getTaskId());

            return b;

        }
        
        /**
         * Same as getStaticsBean plus the previous SDK and its request time. These come from the
         * wrapper's lastSdk and lastSdkConsumedTime, which getNextAd(AdWrapper) sets when moving a
         * NORMAL ad to its skip SDK.
         */
        StaticsBeanExt getStaticsBeanExt(AdWrapper ad, WrappedError... errorCodes) {

            ViewAdapter adapter = adapterRef.get();

            Ad data = ad.getAd();
            int sdk = data.getSdkCode();

            StaticsBeanExt b = new StaticsBeanExt();

            b.setAdType(adapter.adType);
            b.setErrorText((errorCodes == null || errorCodes.length == 0) ? null : errorCodes[0].getErrorMsg());
            b.setLabel(adapter.label);
            b.setPlmKey(SdkEnum.getSdkEnum(sdk).name().toLowerCase());
            b.setPreviousSdk(SdkEnum.getSdkEnum(ad.getLastSdk()).name().toLowerCase());
            b.setRetCode((errorCodes == null || errorCodes.length == 0) ? 0 : 1);
            b.setRequestTime(ad.getFirstRequestTimeAt());
            b.setRuntime(ad.getReqConsumedTime());
            b.setPreviousSdkRuntime(ad.getLastSdkConsumedTime());
            b.setTaskId(ad.getTaskId());

            return b;

        }

        /**
         * Counts a click for the current wrapper, not for the ad argument, which is used only in
         * the log messages.
         */
        @Override
        public void onAdClick(Ad ad) {
            try {
                if (debug) {
                    Logger.i(TAG, "广告点击 :" + SdkEnum.getSdkEnum(ad.getSdkCode()), null);
                }

                ViewAdapter adapter = adapterRef.get();

                if (adapter == null) {
                    return;
                }

                AdWrapper data = getAdWrapper(); // 获取当前播放的数据

                StaticsBean b = getStaticsBean(data);

                StaticsManager sm = StaticsManager.getInstance(adapter.context);
                sm.countClick(b);

            } catch (Exception e) {
                Logger.e(TAG, "onAdClick error occur: " + ad + " ", e);
            }
        }

        /**
         * Counts an impression for the current wrapper. Unlike the other callbacks, it waits for
         * the wrapper before looking up the adapter.
         */
        @Override
        public void onDisplay(Ad ad) {

            AdWrapper data = getAdWrapper();// 获取当前播放的数据

            ViewAdapter adapter = adapterRef.get();

            try {
                StaticsBean b = getStaticsBean(data);

                StaticsManager sm = StaticsManager.getInstance(adapter.context);
                sm.countImpression(b);

            } catch (Exception e) {
                Logger.e(TAG, "Log Show ad error occur:  ", e);
            }
        }

        /**
         * Counts a request with retCode 0 and no error text for the current wrapper, after waiting
         * for it; this callback has no exception handler.
         */
        @Override
        public void onRequestAd() {

            AdWrapper data = getAdWrapper(); // 获取当前播放的数据

            ViewAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            StaticsBean b = getStaticsBean(data);

            StaticsManager sm = StaticsManager.getInstance(adapter.context);
            sm.countRequest(b);

        }
    }

    private static String TAG = "ViewAdapter";

    private final Context context;

    private final AdType adType;

    /**
     * The listener of the latest request; each getNextAd call replaces it and tryStopNotifying
     * retires it.
     */
    private AdRequestListener adListener;

    /**
     * Handed to each new listener when it is created, so a change takes effect from the next
     * getNextAd call.
     */
    private AdWrapperCallback wrapperCallback;

    /**
     * Used only for the host SDK's factory and in statistics records.
     */
    private String label;

    /**
     * The constructor always overwrites this initial value with its debug argument.
     */
    private boolean debug = GlobalConfiguration.LogConfig.GOBAL_LOG_FLAG;

    public void setLabel(String label) {
        this.label = label;
    }

    public ViewAdapter(Context context, AdType type, boolean debug) {
        super();
      
        this.context = context;
        this.adType = type;
        this.debug = debug;
    }

    public void setAdRequestCallback(AdWrapperCallback wrapperCallback) {
        this.wrapperCallback = wrapperCallback;
    }

    /**
     * 尝试结束当前请求
     */
    private void tryStopNotifying() {
        if (adListener != null) {
            // Stops the old listener's late results from reaching the caller. The listener stays
            // attached to its factories and can still count clicks, impressions, requests and
            // platform failures.
            adListener.setCallback(null);
        }

        adListener = null;
    }

    /**
     * 根据失败的广告获取下一个广告。
     * 
     * @param faildAd
     * @return
     */
    public AdWrapper getNextAd(AdWrapper faildAd) {

        // Retires the previous request first; the fresh listener then picks the next ad from the
        // failed one's state and gets the current caller callback.
        tryStopNotifying();

        AdRequestListener requestListener = new AdRequestListener(this, debug);
        requestListener.setCallback(wrapperCallback);
        AdWrapper adWrapper = requestListener.getNextAd(faildAd);

        adListener = requestListener;

        return adWrapper;
    }

    /**
     * 获取下一个广告
     * 
     * @return
     */
    public AdWrapper getNextAd() {

        // Same sequence as getNextAd(AdWrapper), but starts straight from the shared queue.
        tryStopNotifying();

        AdRequestListener requestListener = new AdRequestListener(this, debug);
        requestListener.setCallback(wrapperCallback);
        AdWrapper adWrapper = requestListener.getNextAd();

        adListener = requestListener;

        return adWrapper;
    }

    /**
     * 检查共享队列中的下一个广告是否为指定平台，是则将其移出队列。
     * 
     * @param sdkCode
     * @return
     */
    public boolean checkNextSame(int sdkCode) {
        // A match is consumed, so the next poll takes the bean after it. For example, with queue
        // [A, B], sdkCode A returns true and leaves [B], while sdkCode B returns false and leaves
        // [A, B].
        Queue<SdkBean> sdkQueue = getSharedSdks();

        SdkBean bean = null;

        if (sdkQueue != null && (bean = sdkQueue.peek()) != null) {
            if (bean.getSdkCode() == sdkCode) {
                sdkQueue.poll();
                return true;
            }
        }
        return false;

    }

    /**
     * 根据失败广告的状态检查下一个平台是否与指定平台相同
     * 
     * @param sdkCode
     * @param faildAd
     * @return
     */
    public boolean checkNextSame(int sdkCode, AdWrapper faildAd) {
        // A NORMAL ad's next candidate is its skip SDK (the host SDK when -1), so nothing is
        // removed from the queue; other states defer to the shared queue check.
        AdState state = faildAd.getAdState();
        if (state == AdState.NORMAL) {
            int skipSdk = faildAd.getSkipSdk() == -1 ? SdkEnum.getHostSdk().getSdkCode() : faildAd.getSkipSdk();
            if (sdkCode == skipSdk) {
                return true;
            } else {
                return false;
            }

        } else if (state == AdState.JUMP) {
            return checkNextSame(sdkCode);

        } else {
            return checkNextSame(sdkCode);
        }
    }

    /**
     * 获取共享的sdks
     */
    private Queue<SdkBean> getSharedSdks() {

        // Fetched on every call; this class polls the returned queue in place, so each bean it
        // removes is gone from that queue.
        RefreshedSessionManager rm = RefreshedSessionManager.getInstance(context);

        Queue<SdkBean> sdks = rm.getSharedSdks(adType);

        return sdks;

    }

    /**
     * 释放资源
     */
    public void destroy() {
        Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX + "Destroy ViewAdapter ", null);
        // Only detaches the caller's callback from the latest listener; the shared queue is left
        // as it is.
        tryStopNotifying();
    }
}
