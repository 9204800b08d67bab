/*
 * Turns a server reply string into a ResultBean by reading its numeric status and, for the success
 * code, run time, idle flag and a list of ViewBean records, or for the other-error code, a
 * message. A missing status, or one matching none of the three handled codes, leaves the bean at
 * its defaults. A JSONException is printed, and the bean is returned as filled so far.
 */
package com.nordetix.rcad.view.util;

import com.nordetix.rcad.view.bean.ResultBean;
import com.nordetix.rcad.view.bean.ViewBean;
import com.nordetix.rcad.view.constants.JsonParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecodeUtil {
	// Parses the server response string into a ResultBean
	public static ResultBean getResultBean(String result) {
		// Created before parsing so that even a reply that fails to parse still yields a bean
		// rather than null.
		ResultBean resultBean = new ResultBean();
		List<ViewBean> list = new ArrayList<ViewBean>();
		try {
			JSONObject resultJSON = new JSONObject(result);
			// The -1 is never stored; the status is only set inside a matching case.
			int statu = -1;
			if (resultJSON.has(JsonParam.status)) {
				statu = resultJSON.getInt(JsonParam.status);
				switch (statu) {
				case JsonParam.statu_ok: {
					resultBean.setStatus(JsonParam.statu_ok);
					if (resultJSON.has(JsonParam.runTime)) {
						resultBean.setRunTime(resultJSON.getInt(JsonParam.runTime));
					}
					if (resultJSON.has(JsonParam.isIdle)) {
						resultBean.setIsIdle(resultJSON.getInt(JsonParam.isIdle));
					}
					// Each array element becomes one ViewBean, and only the keys present in that
					// element are copied, so absent keys stay at the bean's defaults.
					if (resultJSON.has(JsonParam.list)&& resultJSON.getString(JsonParam.list) != null) {
						JSONArray array = resultJSON.getJSONArray(JsonParam.list);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							ViewBean viewBean = new ViewBean();
							if(jsonObject.has(JsonParam.adinfo_id)){
								viewBean.setAdinfo_id(jsonObject.getString(JsonParam.adinfo_id));
							}
							if(jsonObject.has(JsonParam.ad_id)){
								viewBean.setAd_id(jsonObject.getString(JsonParam.ad_id));
							}
							if(jsonObject.has(JsonParam.adType)){
								viewBean.setAdType(jsonObject.getInt(JsonParam.adType));
							}
							if(jsonObject.has(JsonParam.link_url)){
								viewBean.setLink_url(jsonObject.getString(JsonParam.link_url));
							}
							if(jsonObject.has(JsonParam.text)){
								viewBean.setText(jsonObject.getString(JsonParam.text));
							}
							if(jsonObject.has(JsonParam.appname)){
								viewBean.setApp_name(jsonObject.getString(JsonParam.appname));
							}
							if(jsonObject.has(JsonParam.is_pay)){
								viewBean.setIs_pay(jsonObject.getInt(JsonParam.is_pay));
							}
							if(jsonObject.has(JsonParam.icon_url)){
								viewBean.setIcon_url(jsonObject.getString(JsonParam.icon_url));
							}
							if(jsonObject.has(JsonParam.icon_url1)){
								viewBean.setIcon_url1(jsonObject.getString(JsonParam.icon_url1));
							}
							if(jsonObject.has(JsonParam.icon_url2)){
								viewBean.setIcon_url2(jsonObject.getString(JsonParam.icon_url2));
							}
							// Beans are appended in array order, so list positions follow the
							// server's order.
							list.add(viewBean);
						}
						// setList runs only after the whole array is decoded, so a reply without
						// the list key leaves the bean's list untouched.
						resultBean.setList(list);
					}
				}
				break;
				// A timeout reply carries no further fields; only its status is recorded.
				case JsonParam.statu_timeOUt: {
					resultBean.setStatus(JsonParam.statu_timeOUt);
				}
				break;
				case JsonParam.statu_other: {
					resultBean.setStatus(JsonParam.statu_other);
					if(resultJSON.has(JsonParam.resultMessage)){
						resultBean.setMessage(resultJSON.getString(JsonParam.resultMessage));
					}
				}
				break;
				}
			}

		} catch (JSONException e) {
			// Decoding stops at the first bad value; for example, if the second element's adType
			// is not an int, status is already set but setList is never reached, so the bean has
			// no list.
			e.printStackTrace();
		}

		return resultBean;
	}
}
