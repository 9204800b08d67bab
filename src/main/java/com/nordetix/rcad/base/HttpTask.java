/*
 * Runs a two-step data fetch as a Runnable. run() first calls getLocalData() and calls
 * getServerData() only when that returns false. It then hands the retData field to the listener.
 * Subclasses override the two hooks and store their result in retData; the base hooks set nothing
 * and return false. A NordetixException from either hook skips onReceiveData and reports the
 * exception's error code through onFailToReceiveData instead.
 */
package com.nordetix.rcad.base;

import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.config.GlobalConfiguration.LogConfig;
import com.nordetix.rcad.util.Logger;

/**
 * http请求任务类
 */
public class HttpTask implements Runnable {
    static final String TAG = LogConfig.DEFAULT_TAG;

    protected String url;

    protected HttpListener listener;

    /**
     * Filled by a subclass hook and passed to onReceiveData as is; it stays null when no hook sets
     * it.
     */
    protected Object retData;

    public HttpTask(String url, HttpListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {

        // Taken before the local lookup, so consumedTime covers both the local and the server
        // attempt.
        long begin = System.currentTimeMillis();
        boolean flag = false;
        long consumedTime = 0;
        try {

            flag = getLocalData();

            Logger.d(TAG, LogConfig.DEFAULT_PREFIX + "从本地获取数据，状态:" + flag, null);

            if (!flag) {
                flag = getServerData();
                Logger.d(TAG, LogConfig.DEFAULT_PREFIX + "从服务器获取数据，状态:" + flag, null);
            }
            // onReceiveData is called even when both sources returned false, so listeners can
            // receive null data; only a thrown NordetixException routes to the failure callback.
            consumedTime = System.currentTimeMillis() - begin;
            listener.onReceiveData(retData);

            Logger.i(TAG, LogConfig.DEFAULT_PREFIX + "从服务器获取数据成功，消耗时间:" + consumedTime
                    + ",url:" + this.url, null);

        } catch (NordetixException e) {
            consumedTime = System.currentTimeMillis() - begin;
            Logger.i(TAG, LogConfig.DEFAULT_PREFIX + "从服务器获取数据失败,消耗时间："
                    + consumedTime + ",url:" + this.url, e);

            listener.onFailToReceiveData(e.getErrorCode());
        }
    }

    /**
     * 从本地取数据
     * 
     * @return
     */
    protected boolean getLocalData() throws NordetixException {
        // A subclass returning true here makes run() skip getServerData() entirely.
        return false;

    }

    /**
     * 从服务器拉取数据
     */
    protected boolean getServerData() throws NordetixException {
        return false;

    }

    public static interface HttpListener {

        public abstract void onReceiveData(Object data);

        public abstract void onFailToReceiveData(ErrorCode errorCode);

    }

    public static class Status {
        public static final int SUCCESS = 0;
        public static final int ERROR = 1;

        public static final int SESSION_EXPIRES = 1;
        public static final int PARAMETER_ERROR = 2;
        public static final int CLOSED = 3;
    }

}
