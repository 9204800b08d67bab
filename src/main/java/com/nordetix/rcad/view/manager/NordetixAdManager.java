/*
 * Fetches ad lists from a server for each ad type, keeps them in an in-memory cache, hands out
 * single ads after filtering, and runs image loads and statistics posts in the background. getList
 * checks the per-type cache first. On a miss it posts the request on the shared pool with retries,
 * decodes the reply, caches the list and reports the outcome as message codes on the caller's
 * NordetixHandler. getBean later pops ads one at a time from that same cached list and skips those
 * deDupe rejects, so a cache hit in getList lasts only while unconsumed ads remain. destory clears
 * the cache and the pool, and later calls recreate the pool lazily.
 */
package com.nordetix.rcad.view.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.bean.ResultBean;
import com.nordetix.rcad.view.bean.ViewBean;
import com.nordetix.rcad.view.constants.Constant;
import com.nordetix.rcad.view.constants.JsonParam;
import com.nordetix.rcad.view.db.AdViewDB;
import com.nordetix.rcad.view.util.DecodeUtil;
import com.nordetix.rcad.view.util.JsonUtil;
import com.nordetix.rcad.view.util.NordetixHttpUtil;
import com.nordetix.rcad.view.util.ThreadPoolUtil;
import com.nordetix.rcad.view.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * RCAD广告组件化SDK 管理类
 */
public class NordetixAdManager {
    /**
     * Created lazily by getInstance and set to null by destory, so the first getInstance after
     * destory builds a fresh manager.
     */
    private static NordetixAdManager adManager;//广告管理实例化
    /**
     * Keyed by each ad type's list request URL. Soft references let the garbage collector drop a
     * cached list under memory pressure, and getList then fetches it again. The map is
     * synchronized because pool threads write it while other threads read it.
     */
    protected static Map<String, SoftReference<ResultBean>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<ResultBean>>());
                                              //广告资源缓存
    private static ThreadPoolUtil threePool = null;//线程池
    /**
     * Read inside getList's background task each time a request body is built, so a value set
     * after getList returns but before the task runs is the one sent.
     */
    private String sessionId = null;         //广告请求所用的sessionId

    /**
     * @return
     * 获得SessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * @param sessionId
     * 保存SessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public NordetixAdManager() {
        // The pool is static and shared by all instances, so this assignment replaces whatever
        // pool the class already held.
        threePool = ThreadPoolUtil.getInstance();
    }

    /**
     * Single instance 广告实例
     * 
     * @return
     */
    public synchronized static NordetixAdManager getInstance() {
        if (adManager == null) {
            adManager = new NordetixAdManager();
        }
        return adManager;
    }

    /**
     * 销毁所有的资源缓存和线程池
     */
    public static void destory() {
        if (imageCache != null){ 
        	imageCache.clear();
        }
        // Shutting down and nulling the pool makes the next getList, sendCount or loadDrawable
        // take a new one from ThreadPoolUtil.getInstance.
        if (threePool != null) {
            threePool.shutdown();
            threePool = null;
        }
        if (adManager != null) {
            adManager = null;
        }
    }

    /**
     * 控制中心获取数据并作响应处理
     * 
     * @param adtype
     *            广告类型 1、Banner 2、弹窗 3、 icon广告 4、全屏广告
     * @param handler
     *            获取到服务器返回数据后的处理句柄
     * @param adinfo_ids
     *            存放不展示的bean对应的id在{@link ViewBean} getAdinfo_id()获取
     * @param context
     *            处理广告列表所需要的Android应用上下文对象
     */
    public void getList(final int adtype, final NordetixHandler handler,
            final String adinfo_ids, final Context context) {// 广告列表相关请求

	//根据广告类型，获取相关的列表获取地址
        String listAddress = null;
        // Maps the ad type to its list endpoint. The same URL is also the cache key, and getBean
        // repeats this mapping, so the two must stay in step.
        switch (adtype) {
            case Constant.typeBanner:
                listAddress = "http://ads.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsBanner.do";
                break;
            case Constant.typePopup:
                listAddress = "http://ads.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsPopup.do";
                break;
            case Constant.typeIcon:
                listAddress = "http://ads.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsIcon.do";
                break;
            case Constant.typeFull:
                listAddress = "http://ads.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsFull.do";
                break;
        }
        final String url = listAddress;
        
        //获取缓存中游览器对象SoftReference中的广告
        final SoftReference<ResultBean> softReference = imageCache.get(url);
        // A cached list with at least one ad is returned at once with handlerListCodeSucceed and
        // no network call. An empty or already collected list falls through to a fresh request.
        if (softReference != null) {

            // 获取软引用中对应的缓存数据列表
            ResultBean resultBeanCache = softReference.get();
            if (resultBeanCache != null && resultBeanCache.getList() != null
                    && resultBeanCache.getList().size() != 0) {

                // 返回缓存数据
                handler.obtainMessage(Constant.handlerListCodeSucceed, resultBeanCache)
                        .sendToTarget();
                return;
            }
        }
        if (handler.getIsLogger()) {
            Logger.d(Constant.RcAdTag, "自主广告 获得sessionId 为： "
                    + sessionId, null);
        }
        
        if (threePool == null) {
            threePool = ThreadPoolUtil.getInstance();
        }
        //动态请求列表
        threePool.submit(new Runnable() {

            @Override
            public void run() {
                // Holds the last reply. It stays null only if all Constant.httpFailedTime attempts
                // returned null, and the request body is rebuilt on each attempt from the current
                // sessionId.
                String result = null;

                //三次请求获取广告列表数据
                for (int i = 0; i < Constant.httpFailedTime; i++) {

                    //获取post的json字符串
                    final JSONObject json = JsonUtil.sendJson(sessionId,
                            adinfo_ids);
                    if (handler.getIsLogger()) {
                        Logger.d(Constant.RcAdTag, "自主广告 请求广告列表，发送地址为："
                                + url + " 上传参数为" + json.toString(), null);
                    }

                    //获取广告列表原始数据，
                    result = NordetixHttpUtil.post(url, json, handler);
                    // A null reply counts as a failed attempt, while any non-null reply, even an
                    // error body, ends the retries.
                    if (result != null) {
                    	
                        //post广告返回信息成功则跳出循环开始进行数据处理
                        break;
                    } else {                   	

                        // Linear back-off: 1000 ms after the first failure, 2000 ms after the
                        // second, and so on. The wait also happens after the last failed attempt,
                        // before the failure is reported.
                        long time = 1000 + 1000 * i;
                        SystemClock.sleep(time);
                    }
                }
                if (handler.getIsLogger()) {
                    Logger.d(Constant.RcAdTag, "自主广告 获得广告列表内容为： "
                            + result, null);
                }

                // Every outcome goes through the handler, so it is delivered on the thread of the
                // handler's looper rather than on the pool thread.
                if (result == null) {
                	
                    //三次请求后仍然请求不通，提交网络错误错误码
                    handler.obtainMessage(Constant.handlerListCodeFailed).sendToTarget();
                } else { 

                    // NetState Code 状态码处理
                    final ResultBean resultBean = DecodeUtil
                            .getResultBean(result);
                    // A null decode result, like an unparseable reply, is reported as
                    // handlerNOFill.
                    if (resultBean != null && !resultBean.equals("")) {
                        // Status values other than the three cases below send no message at all.
                        switch (resultBean.getStatus()) {
                            // The list from getViewBeanList replaces the bean's list. A non-empty
                            // result is cached under url and reported as handlerListCodeSucceed.
                            // An empty or null result reports handlerListCodeFailed when the reply
                            // is marked idle (getIsIdle() == 1), and handlerNOFill otherwise.
                            case JsonParam.statu_ok:
                            	
                            	//状态码 0 
                                // 初始化
                                final List<ViewBean> list = getViewBeanList(
                                        handler, resultBean, adtype, context);
                                
                                //判断有效广告内容列表是否为空
                                if (list != null && list.size() != 0) {

                                    //广告列表不为空处理
                                    resultBean.setList(list);

                                    //存入缓存
                                    imageCache.put(url,
                                            new SoftReference<ResultBean>(
                                                    resultBean));

                                    //返回广告信息
                                    handler.obtainMessage(
                                            Constant.handlerListCodeSucceed,
                                            resultBean).sendToTarget();
                                } else {

                                    //列表为空处理
                                    if (resultBean.getIsIdle() == 1) {
                                    	
                                        //无广告资源可供展示,提交无广告错误码
                                        handler.obtainMessage(
                                                Constant.handlerListCodeFailed)
                                                .sendToTarget();
                                    } else {
                                    	
                                    	//返回有效数据但列表为空,提交列表解析失败错误码
                                        handler.obtainMessage(
                                                Constant.handlerNOFill)
                                                .sendToTarget();
                                    }
                                }
                                break;

                            // Both session cases pass the decoded bean along with the code so the
                            // handler can read the server's reply.
                            case JsonParam.statu_timeOUt:
                            	
                            	//状态码为1，提交对应错误码
                                handler.obtainMessage(
                                        Constant.sessionInvalid,
                                        resultBean).sendToTarget();
                                break;

                            case JsonParam.statu_other:
                            	
                            	//状态码为2，提交对应错误码
                                handler.obtainMessage(
                                        Constant.sessionOtherError, resultBean)
                                        .sendToTarget();
                                break;
                        }
                    } else {
                    	
                    	//解析返回数据为空或者原始字符串非法,提交列表解析失败错误码
                        handler.obtainMessage(Constant.handlerNOFill)
                                .sendToTarget();
                    }
                }
            }
        });
        
       
    }

    /**
     * 
     * @param result
     *            广告结果
     * @param url
     *            广告刷新后重新存入缓存
     */
    public void updateCache(ResultBean result, String url) {
        // Replaces any cached list for url, so the next getList or getBean for that ad type uses
        // this result. url must match the list endpoint that getList uses as the key.
        imageCache.put(url, new SoftReference<ResultBean>(result));
    }

    /**
     * 广告统计相关提交
     * 
     * @param handler
     *            获取到服务器返回数据后的处理句柄
     * @param url
     *            统计提交地址
     * @param sessionId
     *            请求广告列表所用的sessionid
     * @param viewBean
     *            广告对象
     * @param countSdkCode
     *            统计广告操作类型
     * @param label
     *            点击广告的标注
     * @param countPlmKey
     *            用户上传统计的数据项
     * @param retCode
     *            广告展示错误码
     * @param errorText
     *            请求广告错误信息
     * @param RequestTime
     *            广告请求时间
     * @param adType
     *            模块位置
     * @param runTime
     *            运行时间
     */
    public void sendCount(final NordetixHandler handler, final String url,
            final String sessionId, final ViewBean viewBean,
            final String countSdkCode, final String label,
            final String countPlmKey, final int retCode,
            final String errorText, final long RequestTime, final int adType,
            final long runTime) {

        if (threePool == null) {
            threePool = ThreadPoolUtil.getInstance();
        }
        // Fire-and-forget: the server reply is only logged, never parsed or passed to the handler,
        // and a failed post is not retried.
        threePool.submit(new Runnable() {

            @Override
            public void run() {
                // Uses the sessionId parameter, which shadows the field, so statistics can carry a
                // session other than the manager's current one.
                final JSONObject json = JsonUtil.countJson(sessionId, viewBean,
                        countSdkCode, label, countPlmKey, retCode, errorText,
                        RequestTime, adType, runTime);
                if (handler.getIsLogger()) {
                    Logger.d(Constant.RcAdTag, "自主广告 开始发送统计信息地址为："
                            + url + " 参数为：" + json.toString(), null);
                }
                final String result = NordetixHttpUtil
                        .post(url, json, handler);

                if (handler.getIsLogger()) {
                    Logger.d(Constant.RcAdTag, "自主广告 统计返回结果 " + result,
                            null);
                }

            }
        });

    }

    /**
     * 加载网络资源
     * 
     * @param imageUrl
     *            资源地址
     * @param handler
     *            资源获取后的回调函数句柄
     * @param handlerCode
     *            资源获取后回调函数所需要的 标记
     */
    public void loadDrawable(final Context context, final String imageUrl, final NordetixHandler handler,
            final int handlerCode) {

        if (threePool == null) {
            threePool = ThreadPoolUtil.getInstance();
        }
        
        //动态加载图片资源
        threePool.submit(new Runnable() {
            // Kept as fields of the task so the retry loop can change them between attempts.
            Bitmap bitmap = null;
            String url = imageUrl;

            @Override
            public void run() {
            	//如果获取失败，这尝试三次
                for (int i = 0; i < Constant.loadImageFailedTime; i++) {
                    // A null bitmap counts as a failed attempt.
                    bitmap = NordetixHttpUtil.loadImageFromUrl(context, url, handler);
                    if (bitmap != null) {
                        break;
                    } else {// 失败，改用备用域名重试
                        long time = 1000 + 1000 * i;
                        // Each retry after a failure uses imageUrl with the alternate host text
                        // replaced by the primary one. If imageUrl lacks that text, the same URL
                        // is retried. Waits grow as 1000 ms, 2000 ms and so on, as in getList.
                        url = imageUrl.replace("adserver-alt.example",
                                "adserver.example");
                        SystemClock.sleep(time);
                    }
                }
                // Success replies with the caller's handlerCode and the bitmap. When every attempt
                // fails, the reply is handlerIamgeFailed with no object.
                if (bitmap != null) {
                    handler.obtainMessage(handlerCode, bitmap).sendToTarget();
                } else {
                	//图片资源三次尝试获取都失败，提交图片加载失败错误码
                    handler.obtainMessage(Constant.handlerIamgeFailed).sendToTarget();
                }
            }

        });
    }

    /**
     * 排重处理广告
     */
    private Boolean deDupe(final ViewBean viewBean, int type, Context context) {
        // 判断是否已经安装
        if (viewBean != null) {
            // Returns false for a null bean, for an ad whose package matches an installed
            // non-system app, and for one the local database reports as already clicked. Otherwise
            // it returns true. An ad whose link yields no package name skips both checks and is
            // accepted.
            final String beanName = Utils.getPackageFormList(viewBean
                    .getLink_url());
            if (beanName != null) {
                final Date date = Utils.getTime();
                final AdViewDB adviewDB = new AdViewDB(context);
                // Scans the installed packages and skips those flagged as system apps.
                final List<PackageInfo> packages = context.getPackageManager()
                        .getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                    final PackageInfo packageInfo = packages.get(i);
                    // 只检查非系统应用
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        final String appPackageName = packageInfo.packageName;
                        // Matches when the ad's package name ends with the installed name, so
                        // beanName a.b.c matches installed a.b.c and also b.c. The match is
                        // recorded in the database before the ad is rejected.
                        if (beanName.endsWith(appPackageName)) {
                            adviewDB.isInsertAppPack(beanName, appPackageName,
                                    type, date, viewBean);
                            System.out.println("程序已经安装包名为--->" + beanName);
                            return false;
                        }
                    }

                }

                // 判断是否已经点击；
                boolean isOk = adviewDB.queryIsHave(beanName, type, date,
                        viewBean);
                // A true result from queryIsHave lets the ad pass. It gets the same type and date
                // that are used when recording installs.
                if (isOk) {
                    Logger.d(Constant.RcAdTag, "自主广告 广告Adinfo_id： "
                            + viewBean.getAdinfo_id() + " 通过排重，未被点击过!", null);
                    return true;
                } else {
                    Logger.d(Constant.RcAdTag, "自主广告 广告Adinfo_id： "
                            + viewBean.getAdinfo_id() + " 被点击过!", null);
                    return false;
                }

            } else {
                return true;

            }

        } else {
            return false;
        }
    }

    /**
     * 获取广告结果列表
     */
    public List<ViewBean> getViewBeanList(final NordetixHandler handler,
            ResultBean resultBean, final int type, final Context context) {
        // Starts empty so that a null resultBean yields an empty list instead of null.
        List<ViewBean> list = new ArrayList<ViewBean>();
        if (resultBean != null) {
            // For a non-idle reply, the server's ads are copied into a new list. For an idle
            // reply, the bean's own list is returned as is and may be null. No deDupe filtering
            // happens here; getBean applies it when ads are taken.
            if (resultBean.getIsIdle() == 0) {
                if (resultBean.getList() != null) {
                	if (handler.getIsLogger()) {
                        Logger.d(Constant.RcAdTag, "自主广告 获得广告list后 开始进行是否点击过广告排重处理 ", null);
                    }
                    if (resultBean.getList().size() != 0) {

                        for (int i = 0; i < resultBean.getList().size(); i++) {
                            list.add(resultBean.getList().get(i));
                        }
                    }

                }
            } else {
            	if (handler.getIsLogger()) {
                            Logger.d(Constant.RcAdTag, "自主广告 获得垫底广告list ", null);
                        }
                list = resultBean.getList();

            }

        }
        return list;

    }

    /**
     * 从缓存中取出一个通过排重的广告
     */
    public ViewBean getBean(int type, Context context) {
        // Uses the same type-to-URL mapping as getList to find the cached list. An unknown type, a
        // collected reference or an empty list yields null.
        String url = null;
        switch (type) {
            case Constant.typeBanner:
                url = "http://ads.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsBanner.do";
                break;
            case Constant.typePopup:
                url = "http://ads.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsPopup.do";
                break;
            case Constant.typeIcon:
                url = "http://ads.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsIcon.do";
                break;
            case Constant.typeFull:
                url = "http://ads.adserver.example/AdlayoutBossWeb/advertising/getAdvertsingsFull.do";
                break;

        }
        SoftReference<ResultBean> softReference = imageCache.get(url);
        ViewBean viewBean = null;
        if (softReference != null) {

            // 获取软引用中对应的缓存数据列表
            ResultBean resultBeanCache = softReference.get();
            if (resultBeanCache != null && resultBeanCache.getList() != null
                    && resultBeanCache.getList().size() != 0) {
                // Takes and removes the head ad, then stores the shorter list back, so each ad
                // from a fetched list is handed out at most once.
                viewBean = resultBeanCache.getList().get(0);
                resultBeanCache.getList().remove(0);
                imageCache.put(url, new SoftReference<ResultBean>(
                        resultBeanCache));
                if (viewBean != null) {
                    if (!deDupe(viewBean, type, context)) {
                        // A rejected ad is dropped and the next one is tried recursively. For
                        // example, with cached [A, B, C] and A rejected, this returns B and leaves
                        // [C]. Recursion ends with null once the list runs out, so its depth is
                        // bounded by the list size.
                        viewBean = getBean(type, context);
                    }
                }
            }

        }

        return viewBean;
    }

    /**
     * 声明一个文件加载的回调接口
     */
    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable);
    }

}
