/*
 * Serializable session record holding an ID, a lifetime in seconds and a creation time in
 * milliseconds; getSessionStatus works out its state from the current clock.
 */
package com.nordetix.rcad.bean;

import java.io.Serializable;

public class SessionResult implements Serializable{

	private static final long serialVersionUID = 8945673752620051994L;
	private String sessionID;
	private long expireTime;	//in second
	private long createdTime;	//in millisecond
	
	/**
	 * getSessionStatus returns only EXPIRED, PENDING_EXPIRED or NORMAL; it never returns EMPTY.
	 */
	public enum SessionStatus{EXPIRED,NORMAL,PENDING_EXPIRED,EMPTY}
	public String getSessionID() {
		return sessionID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	public long getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	
	/**
	 * Includes the live status, so the output changes as the clock moves on.
	 */
	@Override
	public String toString() {
		return "SessionResult [sessionID=" + sessionID + ", expireTime="
				+ expireTime + ", createdTime=" + createdTime
				+ ", SessionStatus=" + getSessionStatus() + "]";
	}
	/**
	 * Both times are cut to whole seconds before comparing. Example: created at 1000 s with a 7200
	 * s lifetime gives a deadline of 8200. At 9000 the result is EXPIRED. At 5000 the deadline
	 * falls within the next 3600 s, so PENDING_EXPIRED. At 4000 it is NORMAL.
	 */
	public SessionStatus getSessionStatus(){
		long expiredTime = getExpireTime(); 
		long sessionCreateTime = getCreatedTime() / 1000;
		long currentTime = System.currentTimeMillis() / 1000;
		SessionStatus sessionStatus;
		if(sessionCreateTime + expiredTime < currentTime){
			sessionStatus = SessionStatus.EXPIRED;
		}else if(sessionCreateTime + expiredTime < currentTime + 3600){
			sessionStatus = SessionStatus.PENDING_EXPIRED;
		}else{
			sessionStatus = SessionStatus.NORMAL;
		}
		return sessionStatus;
	}


}
