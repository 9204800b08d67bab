/*
 * Per-request record that wraps one Ad with scheduling data: task id and name, play time, request
 * and show timestamps, timings of the last SDK tried, a skip target, a remaining count, a fill
 * flag and a NORMAL/JUMP state. Construction stamps the request time. showAd, destroyAd and
 * stopRefeshing forward to the Ad only when it is non-null, so a wrapper without an ad quietly
 * does nothing.
 */
package com.nordetix.rcad.bean;

public class AdWrapper {
	private Ad ad;
	private int taskId;
	private String taskName;
	/**
	 * Numeric fields start at -1 to mean "not set yet"; callers must check for -1 before using
	 * them as times or codes.
	 */
	private int playTime = -1;
	private long requestTimeAt = -1;
	private long reqConsumedTime = -1;
	private long lastSdkConsumedTime = -1;
	private int lastSdk = -1;
	public int getRemainedAd() {
		return remainedAd;
	}

	public void setRemainedAd(int remainedAd) {
		this.remainedAd = remainedAd;
	}

	private int remainedAd = -1;
	
	private long showTimeAt = -1;
	
	
	
	private int skipSdk;

	/**
	 * NORMAL is the default; JUMP only appears when a caller sets it through setAdState.
	 */
	public enum AdState{NORMAL,JUMP}
	private AdState adState = AdState.NORMAL;
	private boolean isFilled;
	
	public AdWrapper(Ad ad){
		this.ad = ad;
		// Milliseconds since the epoch at construction; setFirstRequestTimeAt can overwrite it.
		this.requestTimeAt = System.currentTimeMillis();
	}
	
	public void showAd(){
		if(ad != null){
			ad.showAd();
		}
	}
	
	public void destroyAd(){
		if(ad != null){
			ad.destroyAd();
		}
	}
	
	public void stopRefeshing(){
		if(ad != null){
			ad.stopRefreshing();
		}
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
	public int getPlayTime() {
		return playTime;
	}
	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
	public long getFirstRequestTimeAt() {
		return requestTimeAt;
	}

	public void setFirstRequestTimeAt(long requestTime) {
		this.requestTimeAt = requestTime;
	}
	public long getReqConsumedTime() {
		return reqConsumedTime;
	}
	public void setReqConsumedTime(long consumeTime) {
		this.reqConsumedTime = consumeTime;
	}
	public int getSkipSdk() {
		return skipSdk;
	}
	public void setSkipSdk(int skipSdk) {
		this.skipSdk = skipSdk;
	}
	public Ad getAd() {
		return ad;
	}
	public void setAd(Ad ad) {
		this.ad = ad;
	}
	public AdState getAdState() {
		return adState;
	}
	public void setAdState(AdState adState) {
		this.adState = adState;
	}
	/**
	 * Absolute time of the first result is the request start plus the consumed duration, e.g.
	 * 10000 + 250 = 10250. While reqConsumedTime is still -1 this returns requestTimeAt - 1, so
	 * check it first.
	 */
	public long getTimeFirstResult(){
		return reqConsumedTime + requestTimeAt; 
	}

	public long getShowTimeAt() {
		return showTimeAt;
	}

	public void setShowTimeAt(long showTimeAt) {
		this.showTimeAt = showTimeAt;
	}

	public long getLastSdkConsumedTime() {
		return lastSdkConsumedTime;
	}

	public int getLastSdk() {
		return lastSdk;
	}

	public void setLastSdk(int lastSdk) {
		this.lastSdk = lastSdk;
	}

	public void setLastSdkConsumedTime(long lastSdkConsumedTime) {
		this.lastSdkConsumedTime = lastSdkConsumedTime;
	}

	/**
	 * Leaves out remainedAd, showTimeAt, isFilled and the last-SDK fields.
	 */
	@Override
	public String toString() {
		return "AdWrapper [ad=" + ad + ", taskId=" + taskId + ", taskName="
				+ taskName + ", playTime=" + playTime + ", requestTime="
				+ requestTimeAt + ", consumeTime=" + reqConsumedTime
				+ ", skipSdk=" + skipSdk + ", adState=" + adState + "]";
	}

	public boolean isFilled() {
		return isFilled;
	}
	public void setFilled(boolean isFilled) {
		this.isFilled = isFilled;
	}
}
