/*
 * Android Handler that receives the ad manager's result messages and carries the flag the manager
 * checks before writing debug logs.
 */
package com.nordetix.rcad.view.manager;

import android.os.Handler;

/**
 * 网络访问处理句柄
 */
public class NordetixHandler extends Handler {

    protected boolean isLogger;

	/**
	 * @return 获取是否需要logger打印日志
	 */
    public boolean getIsLogger() {
        return isLogger;
    }

	/**
	 * @param isLogger 控制logger打印日志的开关
	 */
    public void setLogger(boolean isLogger) {
        this.isLogger = isLogger;
    }
}
