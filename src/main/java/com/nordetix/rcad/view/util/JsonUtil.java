/*
 * Builds the flat JSON objects used as request bodies: one pairing a session with an id string,
 * and two statistics records sharing the session, sdk code, label, platform key, return code,
 * error text, request time, ad type and run time keys. Each builder prints any JSONException and
 * returns the object with whatever keys were put before it.
 */
package com.nordetix.rcad.view.util;

import com.nordetix.rcad.view.bean.ViewBean;
import com.nordetix.rcad.view.constants.Constant;

import org.json.JSONException;
import org.json.JSONObject;

// Builds the JSON request bodies sent to the server
public class JsonUtil {
	/**
	 * The ids go in as one string value, not as a JSON array.
	 */
	public static JSONObject sendJson(String session, String adinfo_ids) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(Constant.sentSession, session);
			jsonObject.put(Constant.sentAdinfo_ids, adinfo_ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	// Statistics for own ads
	public static JSONObject countJson(String sessionId, ViewBean viewBean,String countSdkCode, String label, String countPlmKey,
			int retCode, String errorText, long RequestTime, int adType, long runTime) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(Constant.sentSession, sessionId);
			// viewBean must be non-null; the ad id, adinfo id and ad type are all read from it.
			jsonObject.put(Constant.countAdId, viewBean.getAd_id());
			jsonObject.put(Constant.countAdinfoId, viewBean.getAdinfo_id());
			jsonObject.put(Constant.countSdkCode, countSdkCode);
			jsonObject.put(Constant.countLabel, label);
			jsonObject.put(Constant.countPlmKey, countPlmKey);
			jsonObject.put(Constant.countRetCode, retCode);
			jsonObject.put(Constant.countErrorText, errorText);
			// Request time is written here as a long number, whereas countThirdJson writes it as a
			// string.
			jsonObject.put(Constant.countRequestTime, RequestTime);
			// The written ad type comes from viewBean, so the adType argument does not change the
			// output.
			jsonObject.put(Constant.countAdType, viewBean.getAdType());
			jsonObject.put(Constant.countRuntime, runTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	// Statistics for third party platforms
	public static JSONObject countThirdJson(String sessionId, int plamId,String sdkCode, String label, String plmKey, int retCode,String errorText, String questTime, int adType, long runTime) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(Constant.sentSession, sessionId);
			// The platform id takes the place of the two ad ids used in countJson.
			jsonObject.put(Constant.countPlmId, plamId);
			jsonObject.put(Constant.countSdkCode, sdkCode);
			jsonObject.put(Constant.countLabel, label);
			jsonObject.put(Constant.countPlmKey, plmKey);
			jsonObject.put(Constant.countRetCode, retCode);
			jsonObject.put(Constant.countErrorText, errorText);
			jsonObject.put(Constant.countRequestTime, questTime);
			jsonObject.put(Constant.countAdType, adType);
			jsonObject.put(Constant.countRuntime, runTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
