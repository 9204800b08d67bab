/*
 * Serializable settings for one SDK inside a task: task id and name, the SDK code and string, a
 * skip target given as a code and a string, a show time and the SDK's keys. Numeric fields start
 * at -1 to mean unset, while the strings and the key array start null.
 */
package com.nordetix.rcad.bean;

import java.io.Serializable;
import java.util.Arrays;

public class SdkBean implements Serializable{

	private static final long serialVersionUID = 1626089126003465085L;
	private int taskId = -1;
	private String taskName;
	private int sdkCode = -1;
	private int skipSdk = -1;
	private String sdkString;
	private String skipSdkString;
	private int showTime = -1;
	private String[] sdkKeys;
	public int getSdkCode() {
		return sdkCode;
	}
	public void setSdkCode(int sdkCode) {
		this.sdkCode = sdkCode;
	}
	/**
	 * Returns the stored array itself, so changes a caller makes show up in this bean.
	 */
	public String[] getSdkKeys() {
		return sdkKeys;
	}
	public void setSdkKeys(String[] sdkKeys) {
		this.sdkKeys = sdkKeys;
	}
	public int getSkipSdk() {
		return skipSdk;
	}
	public void setSkipSdk(int skipSdk) {
		this.skipSdk = skipSdk;
	}
	public int getShowTime() {
		return showTime;
	}
	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getSdkString() {
		return sdkString;
	}
	public void setSdkString(String sdkString) {
		this.sdkString = sdkString;
	}
	public String getSkipSdkString() {
		return skipSdkString;
	}
	public void setSkipSdkString(String skipSdkString) {
		this.skipSdkString = skipSdkString;
	}
	/**
	 * Keys print element by element through Arrays.toString, which gives "null" for an unset
	 * array.
	 */
	@Override
	public String toString() {
		return "SdkBean [taskId=" + taskId + ", taskName=" + taskName
				+ ", sdkCode=" + sdkCode + ", skipSdk=" + skipSdk
				+ ", sdkString=" + sdkString + ", skipSdkString="
				+ skipSdkString + ", showTime=" + showTime + ", sdkKeys="
				+ Arrays.toString(sdkKeys) + "]";
	}
	
	
	
}
