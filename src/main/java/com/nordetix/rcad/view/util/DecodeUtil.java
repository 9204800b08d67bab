package com.nordetix.rcad.view.util;

import com.nordetix.rcad.view.bean.ResultBean;
import com.nordetix.rcad.view.bean.ViewBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecodeUtil {
	// Parses the server response string into a ResultBean
	public static ResultBean getResultBean(String result) {
		// A fresh bean is returned even when parsing fails, so callers never get null; a missing
		// or unknown status leaves the bean's default status untouched.
		ResultBean resultBean = new ResultBean();
		List<ViewBean> list = new ArrayList<ViewBean>();
		try {
			JSONObject resultJSON = new JSONObject(result);
			int statu = -1;
			if (resultJSON.has("status")) {
				statu = resultJSON.getInt("status");
				// Only statuses 0, 1 and 2 are copied; any other value falls through and the bean
				// keeps its defaults.
				switch (statu) {
				case 0: {
					resultBean.setStatus(0);
					if (resultJSON.has("runtime")) {
						resultBean.setRunTime(resultJSON.getInt("runtime"));
					}
					if (resultJSON.has("isIdle")) {
						resultBean.setIsIdle(resultJSON.getInt("isIdle"));
					}
					// getString throws JSONException when "list" is not a string or array, which
					// aborts parsing and leaves the fields set so far in place.
					if (resultJSON.has("list")&& resultJSON.getString("list") != null) {
						JSONArray array = resultJSON.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							// A non-object array element throws and stops the loop, so the list is
							// never set on the bean and the items parsed so far are dropped.
							JSONObject jsonObject = array.getJSONObject(i);
							ViewBean viewBean = new ViewBean();
							// Each key is optional; an absent key leaves that ViewBean field at
							// its default.
							if(jsonObject.has("adinfo_id")){
								viewBean.setAdinfo_id(jsonObject.getString("adinfo_id"));
							}
							if(jsonObject.has("ad_id")){
								viewBean.setAd_id(jsonObject.getString("ad_id"));
							}
							if(jsonObject.has("adType")){
								viewBean.setAdType(jsonObject.getInt("adType"));
							}
							if(jsonObject.has("link_url")){
								viewBean.setLink_url(jsonObject.getString("link_url"));
							}
							if(jsonObject.has("text")){
								viewBean.setText(jsonObject.getString("text"));
							}
							if(jsonObject.has("appname")){
								viewBean.setApp_name(jsonObject.getString("appname"));
							}
							if(jsonObject.has("is_pay")){
								viewBean.setIs_pay(jsonObject.getInt("is_pay"));
							}
							if(jsonObject.has("icon_url")){
								viewBean.setIcon_url(jsonObject.getString("icon_url"));
							}
							if(jsonObject.has("icon_url1")){
								viewBean.setIcon_url1(jsonObject.getString("icon_url1"));
							}
							if(jsonObject.has("icon_url2")){
								viewBean.setIcon_url2(jsonObject.getString("icon_url2"));
							}
							list.add(viewBean);
						}
						// The list is set only when "list" is present, so callers may see the
						// bean's default list otherwise.
						resultBean.setList(list);
					}
				}
				break;
				case 1: {
					resultBean.setStatus(1);
				}
				break;
				case 2: {
					resultBean.setStatus(2);
					if(resultJSON.has("message")){
						resultBean.setMessage(resultJSON.getString("message"));
					}
				}
				break;
				}
			}

		} catch (JSONException e) {
			// Parse errors are swallowed; the partly filled bean is still returned.
			e.printStackTrace();
		}

		return resultBean;
	}
}
