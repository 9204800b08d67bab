/*
 * Holds one decoded ad-list response: status, refresh time, idle flag, message and the ViewBean
 * entries. Each is reached through a plain getter and setter with no checks.
 */
package com.nordetix.rcad.view.bean;

import java.util.List;

/**
 * 广告列表结果, 由DecodeUtil填充
 */
public class ResultBean {

	/** 返回状态 0 正常, 1 session失效, 2 其它错误 **/
	private int status;

	/** 广告刷新时间(秒) **/
	private int runTime;

	/** 1 表示垫底广告 **/
	private int isIdle;

	private String message;

	/**
	 * Stays null until setList is called, so readers must handle a null list as well as an empty
	 * one.
	 */
	private List<ViewBean> list;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRunTime() {
		return runTime;
	}

	public void setRunTime(int runTime) {
		this.runTime = runTime;
	}

	public int getIsIdle() {
		return isIdle;
	}

	public void setIsIdle(int isIdle) {
		this.isIdle = isIdle;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<ViewBean> getList() {
		return list;
	}

	public void setList(List<ViewBean> list) {
		this.list = list;
	}
}
