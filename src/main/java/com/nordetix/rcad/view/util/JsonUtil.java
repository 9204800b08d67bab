package com.nordetix.rcad.view.util;

import com.nordetix.rcad.view.bean.ViewBean;

import org.json.JSONException;
import org.json.JSONObject;

// Builds the JSON request bodies sent to the server
public class JsonUtil {
	/**
	 * adinfo_ids is sent as one string, not as a JSON array.
	 */
	public static JSONObject sendJson(String session, String adinfo_ids) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sessionId", session);
			jsonObject.put("adinfo_ids", adinfo_ids);
		} catch (JSONException e) {
			// put only throws for a null key or a non-finite number, neither possible here, so the
			// object is always complete.
			e.printStackTrace();
		}
		return jsonObject;
	}

	// Statistics for own ads
	public static JSONObject countJson(String sessionId, ViewBean viewBean,String countSdkCode, String label, String countPlmKey,
			int retCode, String errorText, long RequestTime, int adType, long runTime) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sessionId", sessionId);
			// viewBean must be non-null; its ad ids and adType go into the body, and the adType
			// parameter is not used.
			jsonObject.put("adId", viewBean.getAd_id());
			jsonObject.put("adinfoId", viewBean.getAdinfo_id());
			jsonObject.put("sdkCode", countSdkCode);
			jsonObject.put("label", label);
			jsonObject.put("plmKey", countPlmKey);
			jsonObject.put("retCode", retCode);
			jsonObject.put("errorText", errorText);
			jsonObject.put("requestTime", RequestTime);
			jsonObject.put("adType", viewBean.getAdType());
			// "Runtime" is capitalised here while the other keys are camelCase; the server reads
			// the key exactly as written.
			jsonObject.put("Runtime", runTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	// Statistics for third party platforms
	public static JSONObject countThirdJson(String sessionId, int plamId,String sdkCode, String label, String plmKey, int retCode,String errorText, String questTime, int adType, long runTime) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sessionId", sessionId);
			jsonObject.put("plmId", plamId);
			jsonObject.put("sdkCode", sdkCode);
			jsonObject.put("label", label);
			jsonObject.put("plmKey", plmKey);
			jsonObject.put("retCode", retCode);
			jsonObject.put("errorText", errorText);
			// Unlike countJson, requestTime here is a string, not a long.
			jsonObject.put("requestTime", questTime);
			jsonObject.put("adType", adType);
			jsonObject.put("Runtime", runTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
