/*
 * Builds ad event reports (requests, impressions, clicks and failure jumps) as JSON and posts them
 * in the background to fixed statistics endpoints. getInstance creates one shared instance and, on
 * every call, re-reads the session ID from RefreshedSessionManager. Reports therefore carry the
 * session from the most recent successful refresh. Callers fill a StaticsBean, or a StaticsBeanExt
 * for jumps, and pass it to a count method. That method reads the bean's fields directly, adds the
 * configured SDK key and hands the JSON text to postData. Nothing is returned, and send failures
 * are only printed.
 */
package com.nordetix.rcad.statics;

import android.content.Context;

import com.nordetix.rcad.base.RefreshedSessionManager;
import com.nordetix.rcad.bean.SessionResult;
import com.nordetix.rcad.config.GlobalConfiguration;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.HttpRequest;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.util.ThreadPoolHelper;
import com.nordetix.rcad.util.URLConnectionRequest;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticsManager {
	
	private final static String TAG = "StaticsManager";
	/**
	 * Sent as sessionId in every report. It stays "default" until init succeeds, and a later
	 * refresh that throws leaves the previous value in place.
	 */
	private String session = "default";
	private static StaticsManager instance;
	
	private void init(Context ctx)
	{
		// Any exception here, including a NullPointerException from a null session result, is
		// logged and leaves session unchanged.
		try{
	        SessionResult sessionResult = RefreshedSessionManager.getInstance(ctx).getSessionResult();
	        session  = sessionResult.getSessionID();
		}catch(Exception e){
			Logger.e(TAG, "Session is null!", null);
		}
	}
	
	private StaticsManager(Context ctx)
	{
		
	}
	
	public static StaticsManager getInstance(Context ctx)
	{
		if(instance==null)
		{
			instance = new StaticsManager(ctx);
		}
		// init runs on every call, not only the first, so each getInstance call refreshes the
		// session ID.
		instance.init(ctx);
		return instance;
	}
	/**
	 * Returns at once, because the POST runs on the shared ThreadPoolHelper pool. An IOException
	 * from postRequest is printed and never reaches the caller.
	 */
	private void postData(final String url,final String data)
	{
		ThreadPoolHelper pool = ThreadPoolHelper.getInstance();
		pool.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					HttpRequest.RequestConfig reqConfig = new HttpRequest.RequestConfig();    
					reqConfig.RETRY_COUNT = 2; 
					URLConnectionRequest  request = new URLConnectionRequest(reqConfig);
					request.postRequest(url, data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Holds one ad event. The count methods read its package-private fields directly, not through
	 * the getters. runtime defaults to 0, so it is sent unless a caller sets it negative. adType
	 * must be set, because every count method calls getCode() on it and only JSONException is
	 * caught.
	 */
	public static class StaticsBean
	{
		int taskId;
		String label;
		String plmKey;
		int retCode;
		String errorText;
		
		long requestTime;
		AdType adType;
		public int getTaskId() {
			return taskId;
		}
		public void setTaskId(int taskId) {
			this.taskId = taskId;
		}
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getPlmKey() {
			return plmKey;
		}
		public void setPlmKey(String plmKey) {
			this.plmKey = plmKey;
		}
		public int getRetCode() {
			return retCode;
		}
		public void setRetCode(int retCode) {
			this.retCode = retCode;
		}
		public String getErrorText() {
			return errorText;
		}
		public void setErrorText(String errorText) {
			this.errorText = errorText;
		}
		public long getRequestTime() {
			return requestTime;
		}
		public void setRequestTime(long requestTime) {
			this.requestTime = requestTime;
		}
		public AdType getAdType() {
			return adType;
		}
		public void setAdType(AdType adType) {
			this.adType = adType;
		}
		
		long runtime;

		public long getRuntime() {
			return runtime;
		}
		public void setRuntime(long runtime) {
			this.runtime = runtime;
		}
		
		
		
		
	}
	/**
	 * Adds the SDKs on either side of a failure jump; countJump reads previousSdk and
	 * previousSdkRuntime.
	 */
	public static class StaticsBeanExt extends StaticsBean
	{
		String previousSdk;
		String nextSdk;
		
		public String getPreviousSdk() {
			return previousSdk;
		}
		public void setPreviousSdk(String previousSdk) {
			this.previousSdk = previousSdk;
		}
		public String getNextSdk() {
			return nextSdk;
		}
		public void setNextSdk(String nextSdk) {
			this.nextSdk = nextSdk;
		}
		
		long previousSdkRuntime;
		long nextSdkRuntime;

		public long getPreviousSdkRuntime() {
			return previousSdkRuntime;
		}
		public void setPreviousSdkRuntime(long previousSdkRuntime) {
			this.previousSdkRuntime = previousSdkRuntime;
		}
		public long getNextSdkRuntime() {
			return nextSdkRuntime;
		}
		public void setNextSdkRuntime(long nextSdkRuntime) {
			this.nextSdkRuntime = nextSdkRuntime;
		}
		
		
		
		
	}
	/**
	 * errorText is sent only when it is non-null, and runtime only when it is 0 or more; for
	 * example, runtime -1 omits the key. A null adType throws NullPointerException out of this
	 * method before anything is posted.
	 */
	public  void countRequest(StaticsBean statics)
	{
		String url = "http://ads.adstats.example/AdlayoutBossWeb/log/PlatformRequest.do";
		
		JSONObject jsonObject = new JSONObject();
		try {
			
			jsonObject.put("sessionId", session);
			jsonObject.put("plmId", statics.taskId);
			jsonObject.put("sdkCode", GlobalConfiguration.AdConfig.sdkKey);
			jsonObject.put("label", statics.label);
			jsonObject.put("plmKey", statics.plmKey);
			jsonObject.put("retCode", statics.retCode);
			if(statics.errorText!=null)jsonObject.put("errorText", statics.errorText);
			jsonObject.put("requestTime", statics.requestTime);
			jsonObject.put("adType", statics.adType.getCode());
			if(statics.runtime>=0)
				jsonObject.put("runtime", statics.runtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		postData(url, jsonObject.toString());
	}
	
	/**
	 * Builds the same payload as countRequest; only the endpoint differs.
	 */
	public  void countImpression(StaticsBean statics)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			
			jsonObject.put("sessionId", session);
			jsonObject.put("plmId", statics.taskId);
			jsonObject.put("sdkCode", GlobalConfiguration.AdConfig.sdkKey);
			jsonObject.put("label", statics.label);
			jsonObject.put("plmKey", statics.plmKey);
			jsonObject.put("retCode", statics.retCode);
			if(statics.errorText!=null)jsonObject.put("errorText", statics.errorText);
			jsonObject.put("requestTime", statics.requestTime);
			jsonObject.put("adType", statics.adType.getCode());
			if(statics.runtime>=0)
				jsonObject.put("runtime", statics.runtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String plmKey = statics.getPlmKey();
			String url = null;
			// This is a case-insensitive match against the host SdkEnum constant's name. A plmKey
			// equal to that name in any letter case goes to ShowHost, and any other value,
			// including null, goes to ShowPolymerize.
			if(SdkEnum.getHostSdk().name().equalsIgnoreCase(plmKey))
			{
				url = "http://ads.adstats.example/AdlayoutBossWeb/log/ShowHost.do";
				postData(url, jsonObject.toString());
			}
			else
			{
				url = "http://ads.adstats.example/AdlayoutBossWeb/log/ShowPolymerize.do";
				postData(url, jsonObject.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Unlike the other reports, retCode is always sent as 0 and errorText is never sent. The
	 * endpoint is chosen by the same host-SDK test as countImpression.
	 */
	public  void countClick(StaticsBean statics)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			
			jsonObject.put("sessionId", session);
			jsonObject.put("plmId", statics.taskId);
			jsonObject.put("sdkCode", GlobalConfiguration.AdConfig.sdkKey);
			jsonObject.put("label", statics.label);
			jsonObject.put("plmKey", statics.plmKey);
			jsonObject.put("retCode", 0);
			jsonObject.put("requestTime", statics.requestTime);
			jsonObject.put("adType", statics.adType.getCode());
			if(statics.runtime>=0)
				jsonObject.put("runtime", statics.runtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String plmKey = statics.getPlmKey();
			String url = null;
			if(SdkEnum.getHostSdk().name().equalsIgnoreCase(plmKey))
			{
				url = "http://ads.adstats.example/AdlayoutBossWeb/log/ClickHost.do";
				postData(url, jsonObject.toString());
			}
			else
			{
				url = "http://ads.adstats.example/AdlayoutBossWeb/log/ClickPolymerize.do";
				postData(url, jsonObject.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The JSON keys are remapped here. plmKey carries previousSdk and skip_plm_id carries the
	 * bean's plmKey. runtime carries previousSdkRuntime and runtime2 carries the bean's runtime,
	 * and each runtime key is sent only when its value is 0 or more. The payload is logged before
	 * it is posted.
	 */
	public  void countJump(StaticsBeanExt statics)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sessionId", session);
			jsonObject.put("plmId", statics.taskId);
			jsonObject.put("sdkCode", GlobalConfiguration.AdConfig.sdkKey);
			jsonObject.put("label", statics.label);
			jsonObject.put("plmKey", statics.previousSdk);
			jsonObject.put("skip_plm_id", statics.plmKey);
			jsonObject.put("retCode", statics.retCode);
			if(statics.errorText!=null)jsonObject.put("errorText", statics.errorText);
			jsonObject.put("requestTime", statics.requestTime);
			jsonObject.put("adType", statics.adType.getCode());
			if(statics.runtime>=0)
				jsonObject.put("runtime2", statics.runtime);
			if(statics.previousSdkRuntime>=0)
				jsonObject.put("runtime", statics.previousSdkRuntime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, "失败跳转统计 "+jsonObject, null);
		String url = "http://ads.adstats.example/AdlayoutBossWeb/log/FailJumpPolymerize.do";
		postData(url, jsonObject.toString());
		
	}
	
}
