/*
 * Runs a rotating ad slot for one ad type. It opens a session through RefreshedSessionManager,
 * builds a ViewAdapter that asks ad platforms for ads, and swaps in each received ad once the
 * current one has played out. Session and adapter callbacks arrive through listener classes that
 * hold the controller only weakly and post messages to MHandler, so handleMessage is where
 * receivedAd, requestedAd and the validity flag change. Call setDebug and setLabel before start,
 * because both are copied into the session configuration and the adapter. The refresh timer only
 * runs after notifyWindowActive(true), and destroyAd stops the handler and releases both ads.
 */
package com.nordetix.rcad.base;

import static com.nordetix.rcad.config.GlobalConfiguration.LogConfig.DEFAULT_PREFIX;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.nordetix.rcad.RcAd;
import com.nordetix.rcad.base.RefreshedSessionManager.SessionConfiguration;
import com.nordetix.rcad.base.RefreshedSessionManager.SessionListener;
import com.nordetix.rcad.base.ViewAdapter.AdWrapperCallback;
import com.nordetix.rcad.bean.AdWrapper;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.WrappedError;
import com.nordetix.rcad.config.GlobalConfiguration;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.statics.StaticsManager;
import com.nordetix.rcad.statics.StaticsManager.StaticsBean;
import com.nordetix.rcad.util.Logger;

import java.lang.ref.WeakReference;

/**
 * 广告控制器
 * 
 */
public abstract class AdController {
    /**
     * Static so the nested static listener and handler classes can log with the same tag.
     */
    static final String TAG = GlobalConfiguration.LogConfig.DEFAULT_TAG;
    /**
     * Supplies the Context through getContext, which session, adapter and statistics calls all
     * use.
     */
    protected RcAd rcAd;
    // {{用于记录session信息和请求广告平台}}
    private RefreshedSessionManager sessionManager;
    /**
     * The ad now on screen; its show time and play time decide when the next switch fires.
     */
    private AdWrapper receivedAd;
    /**
     * The ad most recently asked of the adapter; NordetixListener drops callbacks for any other
     * wrapper, so late answers to older requests are ignored.
     */
    private AdWrapper requestedAd;

    /**
     * Created in doBeforeCreateSession, so every method that posts or removes messages needs start
     * to have run first.
     */
    private MHandler handler;
    /**
     * Scheduling refuses to run while this is false, so rotation only begins once the host reports
     * the window active.
     */
    private boolean windowActive = false;
    /**
     * Set just before session creation and only read to log how long the session and platform list
     * took.
     */
    private long initTime;
    /**
     * Built once, either when the platform list arrives or when the session fails, and then
     * reused.
     */
    protected ViewAdapter viewAdapter;
    private String label;

    // Controller的可用性
    private boolean isControllerValid = false;

    // 是否进入Debug模式
    private boolean debug;

    // {{用于广告切换}}
    private static final int MSG_CODE_BASE = 50;
    /**
     * Codes are consecutive from MSG_CODE_BASE; destroyAd removes a range of them by offset.
     */
    private static final int MSG_ON_CREATE_SESSION_AND_SDKS = MSG_CODE_BASE + 1;// 获取sessionId，广告平台列表完毕
    private static final int MSG_SWITCH_NEXT_AD = MSG_CODE_BASE + 2;
    private static final int MSG_ON_RECEIVE_AD = MSG_CODE_BASE + 3;
    private static final int MSG_ON_RECEIVE_AD_FAILED = MSG_CODE_BASE + 4;
    private static final int MSG_ON_SESSION_EXPIRES = MSG_CODE_BASE + 5;
    private static final int MSG_ON_NO_ADS = MSG_CODE_BASE + 6;
    private static final int MSG_ON_GET_DEFAULT_AD1 = MSG_CODE_BASE + 7;// =57
    private static final int MSG_ON_GET_DEFAULT_AD2 = MSG_CODE_BASE + 8;// =58
    /**
     * Stays at -1 until the window first becomes active.
     */
    private long timeWindowActive = -1;

    public AdController(RcAd rcAd) {
        this.rcAd = rcAd;
    }

    /**
     * The handler must exist before initSession, because session callbacks post to it.
     */
    public void start() {
        if (debug) {
            Logger.d(TAG, DEFAULT_PREFIX + "开始，尝试开始创建和获取平台列表以及请求广告.", null);
        }
        doBeforeCreateSession();
        initSession();
    }

    /**
     * 开始广告循环加载
     */
    private void loopAd() {
        // The loop needs no more than scheduling: each received or failed ad schedules the next
        // switch, which keeps the cycle going.
        scheduleRefreshTimerIfEnabled();
    }

    /**
     * Read on every use, for session configuration, adapter creation, statistics and the popup
     * foreground check.
     */
    protected abstract AdType getAdType();

    private void doBeforeCreateSession() {
        if (handler == null) {
            handler = new MHandler(this);
        }
        initTime = System.currentTimeMillis();
    }

    /**
     * Reached only from MSG_ON_CREATE_SESSION_AND_SDKS. The controller is marked valid before
     * loopAd because scheduling returns early while it is invalid.
     */
    private void doAfterCreatingSession() {
        long now = System.currentTimeMillis();
        if (debug)
            Logger.i(TAG, "Consume time " + (now - initTime) + " during create session and sdk list.", null);

        // Keeps the existing adapter when the platform list is delivered again after
        // requestSharedSdks.
        if (viewAdapter == null) {
            viewAdapter = new ViewAdapter(getContext(), getAdType(), debug);
            viewAdapter.setAdRequestCallback(new NordetixListener(this));
            viewAdapter.setLabel(label);
        }

        notifyControllerValid(true);
        loopAd();
    }

    /**
     * 启动默认广告时
     */
    private void doOnFaillingSession() {
        // Builds the adapter but leaves validity alone. The MSG_ON_GET_DEFAULT_AD2 path sets it to
        // true first; the MSG_ON_GET_DEFAULT_AD1 path leaves it false, so no refresh timer runs
        // there.
        if (viewAdapter == null) {
            viewAdapter = new ViewAdapter(getContext(), getAdType(), debug);
            viewAdapter.setAdRequestCallback(new NordetixListener(this));
            viewAdapter.setLabel(label);
        }
    }

    /**
     * 初始化{@link #sessionManager}
     */
    private void initSession() {
        // Uses the default configuration unchanged apart from type, listener, debug and label.
        sessionManager = RefreshedSessionManager.getInstance(getContext());
        SessionConfiguration sessionConfiguration = sessionManager.getDefaultSessionConfiguration();
        sessionConfiguration.adType = getAdType();
        sessionConfiguration.sessionListener = new SessionCallback(this);
        sessionConfiguration.debug = debug;
        sessionConfiguration.label = label;
        sessionManager.createSession(sessionConfiguration);
    }

    /**
     * Used after the host platform reports an expired session. It skips the cache and the platform
     * list, and a successful result comes back through onObtainSdklist, which makes the controller
     * valid again.
     */
    private void recreateSession() {
        sessionManager = RefreshedSessionManager.getInstance(getContext());
        SessionConfiguration sessionConfiguration = sessionManager.getDefaultSessionConfiguration();
        sessionConfiguration.getCacheBeforeStarting = false;
        sessionConfiguration.needToObtainSdklist = false;
        sessionConfiguration.adType = getAdType();
        sessionConfiguration.sessionListener = new SessionCallback(this);
        sessionConfiguration.debug = debug;
        sessionManager.reCreateSession(sessionConfiguration);
    }

    /**
     * Called when the adapter has no next ad. The reply reaches SessionCallback and then the
     * handler, which restarts the loop through doAfterCreatingSession.
     */
    private void requestSharedSdks() {
        RefreshedSessionManager manager = RefreshedSessionManager.getInstance(getContext());
        SessionConfiguration sessionConfiguration = sessionManager.getDefaultSessionConfiguration();
        sessionConfiguration.getCacheBeforeStarting = false;
        sessionConfiguration.needToObtainSdklist = false;
        sessionConfiguration.adType = getAdType();
        sessionConfiguration.label = label;
        sessionConfiguration.sessionListener = new SessionCallback(this);
        manager.requestSharedSdks(sessionConfiguration);
    }

    private void notifyControllerValid(boolean valid) {
        this.isControllerValid = valid;
    }

    private boolean isControllerValid() {
        return isControllerValid;
    }

    private void notifyWindowActiveStatus(boolean active) {
        this.windowActive = active;
    }

    private boolean isWindowActive() {
        return windowActive;
    }

    /**
     * 取消刷新广告
     */
    public void cancelRefreshTimer() {
        // Removes only a pending switch; ad requests already sent to a platform still complete.
        handler.removeMessages(MSG_SWITCH_NEXT_AD);
    }

    /**
     * 通知窗口活跃状态
     * 
     * @param active
     */
    public void notifyWindowActive(boolean active) {
        // Read before the overwrite so that a true-to-true call can be told apart from a real
        // transition.
        boolean wasActive = isWindowActive();
        notifyWindowActiveStatus(active);

        // Becoming active resumes rotation from the current ad's remaining play time; staying
        // active changes nothing; becoming inactive drops any pending switch.
        if (windowActive) {
            if (wasActive) {
                return;
            }
            recordTimeWindowActive();
            scheduleRefreshTimerIfEnabled();
        } else {
            cancelRefreshTimer();
        }
    }

    /**
     * Builds one statistics record for the given ad, with the platform key as the lower-case
     * SdkEnum name and the runtime as the time its request took.
     */
    private StaticsManager.StaticsBean getStaticsBean(AdWrapper ad) {
        int sdkCode = ad.getAd().getSdkCode();
        StaticsManager.StaticsBean bean = new StaticsManager.StaticsBean();
        bean.setAdType(getAdType());
        bean.setLabel(label);
        bean.setPlmKey(SdkEnum.getSdkEnum(sdkCode).name().toLowerCase());
        bean.setRequestTime(System.currentTimeMillis());
        bean.setRuntime(ad.getReqConsumedTime());
        bean.setTaskId(ad.getTaskId());
        return bean;
    }

    /**
     * Counts a click against the ad on screen; with no ad shown, nothing is counted, and failures
     * are only logged.
     */
    public void notifyViewClick() {
        AdWrapper ad = getReceivedAd();
        if (ad != null) {
            try {
                StaticsManager.StaticsBean staticsBean = getStaticsBean(ad);
                StaticsManager.getInstance(getContext()).countClick(staticsBean);
            } catch (Exception e) {
                Logger.e(TAG, "notifyViewClick error occur:  ", e);
            }
        }
    }

    /**
     * 创建刷新计时器
     */
    private void scheduleRefreshTimerIfEnabled() {
        // Three gates must all pass: the controller is valid, the window is active, and for popups
        // the application is in front.
        if (!isControllerValid()) {
            if (debug) {
                Logger.i(TAG, DEFAULT_PREFIX + "AdController is not valid,do nothing.", null);
            }
            return;
        }

        if (!windowActive) {
            if (debug) {
                Logger.i(TAG, DEFAULT_PREFIX + "Window is not active,do nothing.", null);
            }
            return;
        }

        if (getAdType() == AdType.POPUP) {
            if (!MetaHelper.isApplicationFront(getContext())) {
                if (debug) {
                    Logger.i(TAG, DEFAULT_PREFIX + "Applicaion is nor running foreground,do nothing(popup).", null);
                }
                return;
            }
        }

        // With no ad on screen the delay stays 0, so a switch is requested at once.
        AdWrapper ad = getReceivedAd();
        long timeFromInactive = 0;
        if (ad == null) {
            if (debug) {
                Logger.i(TAG, DEFAULT_PREFIX + "No ad received at the moment,so fetch ad right now.", null);
            }
        } else {
            // Remaining delay is play time minus time already shown. Example: play time 30 s and
            // shown 12 s ago gives 18000 ms; shown 40 s ago gives 0, so the switch runs at once.
            long timeAfterInactive = System.currentTimeMillis() - ad.getShowTimeAt();
            long total = timeAfterInactive;
            long playTime = ad.getPlayTime() * 1000L;
            if (playTime <= total) {
                timeFromInactive = 0;
            } else {
                timeFromInactive = playTime - total;
            }
            if (debug) {
                Logger.i(TAG, String.format(
                        "[scheduleRefreshTimerIfEnabled]" + "BeforeInactive:%d,AfterInactive:%d,total:%d,playTime:%d",
                        0, timeAfterInactive, total, playTime), null);
            }
        }
        doScheduleRefreshTimerIfEnabled(timeFromInactive);
    }

    private void recordTimeWindowActive() {
        this.timeWindowActive = System.currentTimeMillis();
    }

    private void recordAdShowedTimeBeforeInactive() {
    }

    /**
     * 获取窗口处于活跃的时间
     * 
     * @return
     */
    private long getTimeWindowActive() {
        return timeWindowActive;
    }

    /**
     * Cancelling first keeps at most one MSG_SWITCH_NEXT_AD pending, so repeated scheduling
     * restarts the countdown instead of stacking switches.
     */
    private void doScheduleRefreshTimerIfEnabled(long timeFromInactive) {
        if (debug) {
            Logger.d(TAG, DEFAULT_PREFIX + "Schedule next ad ," + "delay Time:" + timeFromInactive, null);
        }
        cancelRefreshTimer();
        handler.sendEmptyMessageDelayed(MSG_SWITCH_NEXT_AD, timeFromInactive);

    }

    /**
     * session回调
     * 
     */
    static class SessionCallback implements SessionListener {
        /**
         * A weak reference lets the session manager hold this listener without keeping a discarded
         * controller alive; every callback returns early once it is cleared.
         */
        WeakReference<AdController> controllerRef;

        SessionCallback(AdController controller) {
            controllerRef = new WeakReference<AdController>(controller);
        }

        @Override
        public void onFailToCreateSession(ErrorCode errorCode) {
            AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            if (controller.debug) {
                Logger.e(TAG, DEFAULT_PREFIX + "创建session失败(准备获取默认广告):" + errorCode, null);
            }
            // NO_DEFAULT_ERROR and CONFIG_ERROR post nothing, so the controller stays invalid and
            // idle; other errors go to the default-ad path.
            if (errorCode != ErrorCode.NO_DEFAULT_ERROR && errorCode != ErrorCode.CONFIG_ERROR) {
                controller.handler.sendEmptyMessage(MSG_ON_GET_DEFAULT_AD1);
            }
        }

        @Override
        public void onSessionCreated() {
            AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            if (controller.debug) {
                Logger.d(TAG, "onSessionCreated", null);
            }
        }

        @Override
        public void onObtainSdklist() {
            AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            // Hands off to the handler so doAfterCreatingSession runs on the handler's thread.
            controller.handler.sendEmptyMessage(MSG_ON_CREATE_SESSION_AND_SDKS);

        }

        @Override
        public void onFailToObtainSdklist(ErrorCode errorCode) {
            AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            Logger.i(TAG, DEFAULT_PREFIX + "获取平台列表失败(准备获取默认广告):" + errorCode, null);
            // NO_DEFAULT_ERROR ends here; other errors take the default-ad path that also marks
            // the controller valid.
            if (errorCode != ErrorCode.NO_DEFAULT_ERROR) {
                controller.handler.sendEmptyMessage(MSG_ON_GET_DEFAULT_AD2);
            }

        }

        @Override
        public void onStop() {
            AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            // Tears the controller down directly rather than through the handler.
            controller.destroyAd();
        }

    }

    /**
     * 设置是否进入Debug模式
     * 
     * @param debug
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 设置广告标签
     * 
     * @param label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Handler
     * 
     */
    private static class MHandler extends Handler {
        private final WeakReference<AdController> controllerRef;
        /**
         * Volatile because destroyAd may set it from a thread other than the handler's. Once true,
         * every message is ignored, and nothing sets it back.
         */
        volatile boolean exit = false;

        /**
         * 
         * @param controller
         *            广告控制器
         */
        public MHandler(AdController controller) {
            controllerRef = new WeakReference<AdController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            // 获取controller
            AdController controller = controllerRef.get();
            if (controller == null) {
                Logger.i(TAG, "AdController reference is null,maybe AdController is destroy!", null);
                return;
            }
            if (exit) {
                Logger.i(TAG, "AdController destroy(app exit),so do nothing.", null);
                return;
            }
            // Codes with no case here fall through and do nothing.
            switch (msg.what) {
            case MSG_ON_CREATE_SESSION_AND_SDKS:
                if (controller.debug) {
                    Logger.d(TAG, DEFAULT_PREFIX + "创建session和（或）获取广告平台成功，开始请求下一个广告.", null);
                }
                controller.doAfterCreatingSession();
                break;
            case MSG_SWITCH_NEXT_AD:
                if (controller.debug) {
                    Logger.d(TAG, DEFAULT_PREFIX + "获取下一个平台的广告.", null);
                }
                controller.intentToSwitchNextAd();
                break;
            case MSG_ON_RECEIVE_AD:
                // 接收到广告
                final AdWrapper receivedAd = (AdWrapper) msg.obj;
                Logger.d(TAG, DEFAULT_PREFIX + "接收到广告:" + SdkEnum.getSdkEnum(receivedAd.getAd().getSdkCode()), null);
                // The listener already checked that this wrapper matches requestedAd before
                // posting it.
                controller.switchNextAdIfNecessary(receivedAd);
                break;
            case MSG_ON_RECEIVE_AD_FAILED:
                // 获取广告失败
                final AdWrapper failedAdWrapper = (AdWrapper) msg.obj;
                Logger.d(TAG, DEFAULT_PREFIX + "获取广告失败:"
                        + SdkEnum.getSdkEnum(failedAdWrapper.getAd().getSdkCode()), null);
                controller.intentToSwitchNextAd(failedAdWrapper);
                break;
            case MSG_ON_SESSION_EXPIRES:
                Logger.d(TAG, DEFAULT_PREFIX + "session失效，重新获取session", null);
                // Cancels rotation and invalidates before the new session is requested, so nothing
                // schedules or requests ads until the new session returns its platform list.
                removeMessages(MSG_SWITCH_NEXT_AD);
                controller.notifyControllerValid(false);
                controller.recreateSession();
                break;
            case MSG_ON_NO_ADS:
                // With no platforms at all, rotation just stops; the controller stays valid, so a
                // later window activation schedules again.
                removeMessages(MSG_SWITCH_NEXT_AD);
                break;
            case MSG_ON_GET_DEFAULT_AD1:
                if (controller.debug) {
                    Logger.d(TAG, DEFAULT_PREFIX + "获取默认广告.", null);
                }
                controller.doOnFaillingSession();
                break;
            case MSG_ON_GET_DEFAULT_AD2:
                if (controller.debug) {
                    Logger.d(TAG, DEFAULT_PREFIX + "获取默认广告.", null);
                }
                // Becomes valid without a session, so the adapter can rotate through what it has;
                // AD1 skips this.
                controller.notifyControllerValid(true);
                controller.doOnFaillingSession();
                break;
            }
        }
    }

    /**
     * 展示广告
     */
    protected void showAd() {
        // When the controller is valid, a received ad must exist. The show time recorded here is
        // what scheduleRefreshTimerIfEnabled measures against.
        if (!isControllerValid) {
            return;
        }
        AdWrapper wrapper = getReceivedAd();
        wrapper.showAd();
        wrapper.setShowTimeAt(System.currentTimeMillis());
        Logger.d(TAG, DEFAULT_PREFIX + "展示广告:" + SdkEnum.getSdkEnum(wrapper.getAd().getSdkCode()), null);
    }

    /**
     * 预先展示广告
     * 
     * @param view
     */
    protected void preShowAd(View view) {

    }

    /**
     * 向下一个广告平台请求广告。<br />
     * <p>
     * 代码逻辑：
     * <li>1.当前没有广告或下一个平台与当前不同时，获取下一个要展示的广告；广告为空则重新获取平台列表，否则记录为正在请求的广告；<br />
     * <li>2.下一个平台与当前展示的平台相同时，只更新计时器并统计请求。<br />
     */
    protected void intentToSwitchNextAd() {
        // Rotation step that the timer fires. It either sends a new request, asks for a fresh
        // platform list, or keeps the current ad for another full play time.
        if (!isControllerValid) {
            return;
        }
        AdWrapper ad = getReceivedAd();
        try {

            // A new request is made when nothing is shown or the adapter's next platform differs
            // from the one now showing.
            if (ad == null || !viewAdapter.checkNextSame(ad.getAd().getSdkCode())) {
                AdWrapper requestingAd = viewAdapter.getNextAd();
                Logger.d(TAG, DEFAULT_PREFIX + "获取下一个平台的广告." + (requestingAd != null ? SdkEnum.getSdkEnum(requestingAd.getAd().getSdkCode()) : null),
                        null);

                if (requestingAd == null) {// >>>>>>>>>1.获取的广告为null，从新获取广告平台；
                    Logger.i(TAG, DEFAULT_PREFIX + "获取下一个平台的广告,平台列表为空，获取平台列表.", null);
                    requestSharedSdks();
                } else {// >>>>>>>>>>>2.正在请求广告时，记录主线程正在请求的广告，
                    // No timer is set here; the next schedule happens when NordetixListener
                    // reports this ad as received or failed.
                    this.requestedAd = requestingAd;
                    // The IMOBILE view gets the preShowAd hook as soon as it is requested, before
                    // it is received.
                    if (requestingAd.getAd().getSdkCode() == SdkEnum.IMOBILE.getSdkCode()) {
                        preShowAd((View) requestingAd.getAd().getView());
                    }
                    return;
                }
            } else {// >>>>>>>>获取下一个平台的广告，平台列表不为为空，但是与现在展示的平台相同，不切换.
                Logger.i(TAG, DEFAULT_PREFIX + "获取下一个平台的广告,平台列表不为为空，但是与现在展示的平台相同，不切换.", null);
                // The same platform keeps its ad on screen. Example: play time 20 s schedules the
                // next check in 20000 ms, and the request is still counted.
                doScheduleRefreshTimerIfEnabled(1000L * ad.getPlayTime());
                StaticsBean staticsBean = getStaticsBean(ad);
                StaticsManager.getInstance(getContext()).countRequest(staticsBean);
                return;
            }

        } catch (Exception e) {
            Logger.e(TAG, "intentToSwitchNextAd Error!", e);
        }
    }

    /**
     * 当接收到广告时是否需要切换广告平台
     * 
     * @param receivedAd
     *            待切换的（新的广告）
     */
    private void switchNextAdIfNecessary(AdWrapper receivedAd) {
        // The new ad is set and shown before the old one is destroyed, so the slot is not left
        // empty. Scheduling then measures from the new show time, so the delay equals the new ad's
        // full play time.
        try {
            final AdWrapper ad = getReceivedAd();
            if (ad == null) {
                setReceivedAd(receivedAd);
                showAd();
                scheduleRefreshTimerIfEnabled();
            } else {
                setReceivedAd(receivedAd);
                showAd();
                ad.destroyAd();
                scheduleRefreshTimerIfEnabled();
            }
        } catch (Exception e) {
            Logger.e(TAG, "switchNextAdIfNecessary Error!", e);
        }
    }

    /**
     * 广告请求失败后，向下一个广告平台请求广告。
     * 
     * @param failedAdWrapper
     *            请求失败的广告
     */
    protected void intentToSwitchNextAd(AdWrapper failedAdWrapper) {
        // Failure path of the rotation. It destroys the failed wrapper, then either requests
        // another platform, keeps the current ad, or backs off before fetching the platform list
        // again.
        if (!isControllerValid) {
            return;
        }
        try {
            AdWrapper requestingAd;
            // Destroyed first, so it is released whatever branch follows.
            failedAdWrapper.destroyAd();

            final AdWrapper ad = getReceivedAd();
            if (ad == null || !viewAdapter.checkNextSame(ad.getAd().getSdkCode(), failedAdWrapper)) {
                requestingAd = viewAdapter.getNextAd(failedAdWrapper);
                Logger.d(TAG, DEFAULT_PREFIX + "获取跳转平台的广告." + (requestingAd != null ? SdkEnum.getSdkEnum(requestingAd.getAd().getSdkCode()) : null), null);
            } else {
                // 获取跳转平台的广告，但是与现在展示的平台相同，不跳转
                Logger.d(TAG, DEFAULT_PREFIX + "获取跳转平台的广告，但是与现在展示的平台相同，不跳转.", null);
                // The delay here uses the failed wrapper's play time, not that of the ad on
                // screen.
                doScheduleRefreshTimerIfEnabled(1000L * failedAdWrapper.getPlayTime());
                StaticsBean staticsBean = getStaticsBean(ad);
                StaticsManager.getInstance(getContext()).countRequest(staticsBean);
                return;

            }
            if (requestingAd == null) {
                SdkEnum sdkEnum = SdkEnum.getSdkEnum(failedAdWrapper.getAd().getSdkCode());
                // 连续失败的次数
                final int n = sdkEnum.getFailedTimes(getAdType());
                System.out.println("连续失败次数-->" + n + "平台代码 " + sdkEnum.getSdkCode());
                // Gives up only when failures exceed the maximum. Example: a maximum of 3 stops at
                // n = 4, while n = 3 still retries.
                boolean olderDefaultSdk = n > sdkEnum.getMaxFaildCount();
                if (olderDefaultSdk) {// 超过最大失败次数时终止，否则延迟后重新获取平台列表
                    Logger.d(TAG, DEFAULT_PREFIX + "获取跳转平台的广告,平台列表为空，失败广告为默认（超过次数）,终止.", null);
                    if (requestedAd != null && (receivedAd == null || receivedAd != requestingAd)) {
                        requestedAd.destroyAd();
                    }
                    return;
                }
                Logger.d(TAG, DEFAULT_PREFIX + "获取跳转平台的广告,平台列表为空，获取平台列表.", null);

                // Back-off grows with the failure count: n = 2 waits 1000 + 2000 = 3000 ms before
                // asking for the platform list. The request is made on this new thread, not on the
                // handler's.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(1000 + n * 1000);
                            requestSharedSdks();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }.start();

                return;
            }

            // >>>>>>>>>>>以下步骤，主线程正在请求的广告，
            this.requestedAd = requestingAd;

        } catch (Exception e) {
            Logger.e(TAG, "intentToSwitchNextAd Error:  ", e);
        }
    }

    // -----------------------Getters and setters---------------------------------

    private void setReceivedAd(AdWrapper ad) {
        // Only switchNextAdIfNecessary sets this, on the handler thread.
        this.receivedAd = ad;
    }

    protected AdWrapper getReceivedAd() {
        return receivedAd;
    }

    // ------------------------------其他-------------------------

    static class NordetixListener implements AdWrapperCallback {
        /**
         * Weak for the same reason as SessionCallback; callbacks after collection are dropped.
         */
        WeakReference<AdController> controllerRef;

        NordetixListener(AdController controller) {
            this.controllerRef = new WeakReference<AdController>(controller);
        }

        @Override
        public void onReceiveAd(AdWrapper ad) {
            AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            AdWrapper rq = controller.requestedAd;
            if (controller.debug) {
                Logger.i(TAG, "接受到广告，获取的广告:" + ad);
                Logger.i(TAG, "接受到广告,当前请求的广告:" + rq);
                Logger.i(TAG, "接受到广告,请求广告是否相等:" + (rq == ad));
            }
            // Identity comparison: only the exact wrapper stored as requestedAd is accepted.
            if (rq != ad) {
                if (controller.debug) {
                    Logger.e(TAG, "接受到广告,请求广告和接收的广告不想等", null);
                }
                return;
            }
            // Posted rather than handled inline, so the ad swap runs on the handler's thread.
            Message msg = new Message();
            msg.what = MSG_ON_RECEIVE_AD;
            msg.obj = ad;
            controller.handler.sendMessage(msg);
        }

        @Override
        public void onFailToReceiveAd(AdWrapper ad, WrappedError errorCode) {
            AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            AdWrapper rq = controller.requestedAd;
            if (controller.debug) {
                Logger.i(TAG, "接受广告失败，获取的失败广告:" + ad);
                Logger.i(TAG, "接受广告失败,当前请求的广告:" + rq);
                Logger.i(TAG, "接受广告失败,请求广告是否相等:" + (rq == ad));
            }
            if (rq != ad) {
                if (controller.debug) {
                    Logger.e(TAG, "接受广告失败,请求广告和接收的广告不想等", null);
                }
                return;
            }
            ErrorCode egCode = errorCode.getErrorCode();
            int sdkCode = ad.getAd().getSdkCode();
            int hostSdkCode = SdkEnum.getHostSdk().getSdkCode();
            // Only the host platform's SERVER_SESSION_EXPIRES triggers a new session; every other
            // failure moves on to the next platform.
            if (sdkCode == hostSdkCode && egCode == ErrorCode.SERVER_SESSION_EXPIRES) {
                Message msg = new Message();
                msg.what = MSG_ON_SESSION_EXPIRES;
                msg.obj = ad;
                controller.handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MSG_ON_RECEIVE_AD_FAILED;
                msg.obj = ad;
                controller.handler.sendMessage(msg);
            }
        }

        @Override
        public void onNoSdk() {
            AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            // Carries no object; the handler only cancels the pending switch.
            Message msg = new Message();
            msg.what = MSG_ON_NO_ADS;
            controller.handler.sendMessage(msg);
        }
    }

    /**
     * Invalidates first so that any later intentToSwitchNextAd or showAd calls return at once.
     * Each ad is destroyed in its own try, so a failure in one does not skip the other or the
     * adapter.
     */
    public void destroyAd() {
        notifyControllerValid(false);
        if (handler != null) {
            handler.exit = true;
            // Removes codes MSG_CODE_BASE through MSG_CODE_BASE + 4; the exit flag makes the
            // handler ignore any message still queued.
            for (int i = 0; i < 5; i++) {
                handler.removeMessages(MSG_CODE_BASE + i);
            }
        }
        try {
            if (requestedAd != null) {
                requestedAd.destroyAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (receivedAd != null) {
                receivedAd.destroyAd();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (viewAdapter != null) {
            viewAdapter.destroy();
        }
        if (debug) {
            Logger.d(TAG, DEFAULT_PREFIX + "Destroy AdController ", null);
        }
    }

    /**
     * Depends on rcAd, so it is only as valid as the RcAd's context.
     */
    protected Context getContext() {
        return rcAd.getContext();
    }

    /**
     * 返回键监听
     * 
     * @return true 表示广告处理了返回键<br />
     *         false 表示广告没有处理返回键
     */
    public boolean onBackClick() {
        // Only a Chartboost view can consume the back key; for any other ad, or with no ad shown,
        // this returns false.
        if (debug) {
            Logger.d(TAG, DEFAULT_PREFIX + "Back click.", null);
        }
        AdWrapper adWrapper = getReceivedAd();
        if (adWrapper != null) {
            Object obj = adWrapper.getAd().getView();
            if (obj != null && obj instanceof Chartboost) {
                Chartboost chartboost = (Chartboost) obj;
                return chartboost.onBackPressed();
            }
        }
        return false;
    }

}
