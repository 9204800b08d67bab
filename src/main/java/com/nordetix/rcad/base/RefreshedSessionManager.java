/*
 * Runs a singleton that turns a bundled asset config into per-platform keys, obtains a server
 * session and then fetches, per ad type, the queue of ad platforms to show. createSession first
 * parses the asset on the thread pool (InitTask), then, back on SessionHandler, picks one of three
 * paths: fetch a session, fetch only the platform list, or report the list already held. Network
 * work runs as SessionTask subclasses submitted to ThreadPoolHelper; their SessionCallback or
 * SdklistCallback either resubmits the same task or posts a numbered message, and handleMessage
 * updates shared state and calls the caller's SessionListener. The session result, the parsed
 * config wrapper and the per-AdType queues are shared across these threads, and the host SdkEnum
 * entry's keys are overwritten with the session ID. destroy sets the handler's exit flag so later
 * callbacks and queued messages are dropped.
 */
package com.nordetix.rcad.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nordetix.rcad.bean.ConfiguredSdkListWrapper;
import com.nordetix.rcad.bean.ConfiguredSdkListWrapper.ConfiguredSdk;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.bean.SdkBean;
import com.nordetix.rcad.bean.SessionMode;
import com.nordetix.rcad.bean.SessionResult;
import com.nordetix.rcad.bean.SessionResult.SessionStatus;
import com.nordetix.rcad.config.GlobalConfiguration;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.DBAdapter;
import com.nordetix.rcad.util.HttpRequest;
import com.nordetix.rcad.util.HttpUtil;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.util.SpAdapter;
import com.nordetix.rcad.util.ThreadPoolHelper;
import com.nordetix.rcad.util.URLConnectionRequest;
import com.nordetix.rcad.view.util.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RefreshedSessionManager {

	static final String TAG = GlobalConfiguration.LogConfig.DEFAULT_TAG;

	/**
	 * Created lazily under the class lock by getInstance.
	 */
	static RefreshedSessionManager instance = null;

	/**
	 * The context is used only when the instance is first built; later calls return the existing
	 * instance and ignore the argument, so setContext is the way to replace it.
	 */
	public static synchronized RefreshedSessionManager getInstance(
			Context context) {
		if (instance == null) {
			instance = new RefreshedSessionManager(context);
		}
		return instance;
	}

	/**
	 * If this is the first call, the instance is built with a null context, and InitTask's asset
	 * read then throws until setContext supplies one.
	 */
	public static synchronized RefreshedSessionManager getInstance() {
		return getInstance(null);
	}

	private Context context;
	private SessionHandler handler;
	private SessionResult sessionResult;
	private ConfiguredSdkListWrapper configedSdkListWrapper;

	/**
	 * Platform queues keyed by ad type, appended to by addSharedSdks on the handler's thread and
	 * handed out live by getSharedSdks; only destroy clears the map.
	 */
	private final Map<AdType, Queue<SdkBean>> sharedSdks = new HashMap<AdType, Queue<SdkBean>>();

	private RefreshedSessionManager(Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The handler is created first so that every task submitted below has a target to post to.
	 * With no parsed wrapper yet, parsing moves to the pool and the decision continues in
	 * MSG_ON_INIT_LOACL_KEYS; otherwise doAfterIniting decides at once on the calling thread.
	 */
	public void createSession(SessionConfiguration config) {
		if (config.debug) {
			Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
					+ "尝试创建会话.", null);
		}
		createHandlerIfNecessary();
		if (configedSdkListWrapper == null) {
			if (config.debug) {
				Logger.d(
						TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "未解析配置文件或者默认平台，开始解析配置文件，获取默认平台.",
						null);
			}
			ThreadPoolHelper pool = ThreadPoolHelper.getInstance();
			pool.submit(new InitTask(config, handler));
		} else {
			doAfterIniting(config);
		}

	}

	/**
	 * session存在，且有效
	 */
	private void checkAndSetSession(SessionConfiguration config) {
		// Gives the host platform the session ID as its single key only when it has no keys or an
		// empty first key; keys already set are kept. Any exception is logged and swallowed so the
		// caller carries on.
		try {
			if (config.debug) {
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "session状态:" + sessionResult, null);
			}
			if (config.debug) {
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "session状态:" + Arrays.toString(SdkEnum.getHostSdk().getKeys()),
						null);
			}
			SdkEnum host = SdkEnum.getHostSdk();
			String[] keys = host.getKeys();
			if (keys == null || TextUtils.isEmpty(keys[0])) {
				host.setKeys(new String[] { sessionResult.getSessionID() });
			}
		} catch (Exception e) {
			Logger.e(TAG, "Check Session Error!", e);
		}
	}

	/**
	 * Chooses one of three paths from the current state: no usable session, a session but no queue
	 * for config.adType, or both present.
	 */
	private void doAfterIniting(SessionConfiguration config) {
		// A null result or any status other than NORMAL goes to the server for a session;
		// SessionCallback then chains the platform-list request when needToObtainSdklist is set.
		if (sessionResult == null
				|| sessionResult.getSessionStatus() != SessionResult.SessionStatus.NORMAL) {// session失效或者未创建

			if (config.debug) {
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "session为空或者失效，从服务器获取session.", null);
			}
			doCreateSession(config);
		} else if (sharedSdks == null
				|| sharedSdks.get(config.adType) == null
				|| sharedSdks.get(config.adType).size() == 0) {// 没有获取到平台列表
			// The session is valid but the queue for this ad type is missing or empty, so only the
			// list is requested, using the current session ID.
			if (config.debug) {
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "session正常.没有获取到平台列表，从服务器获取平台列表.", null);
			}
			checkAndSetSession(config);
			doObtainSdk(config);
		} else {
			// Both are present, so the listener is told synchronously and no request is made.
			if (config.debug) {
				Logger.d(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "session正常，并且已经获取到平台列表，获取平台列表成功："
								+ sharedSdks.get(config.adType), null);
			}
			checkAndSetSession(config);
			config.sessionListener.onObtainSdklist();
		}
	}

	/**
	 * Needs a non-null sessionResult, since its ID goes into the request body. Any exception while
	 * building or submitting the task is only logged, so the listener then gets no callback. debug
	 * is not copied onto the request, so its debug logging stays off.
	 */
	private void doObtainSdk(SessionConfiguration config) {
		try {
			// Defaults give retryCount 0, which allows one attempt in total.
			ObtainSdklistConfiguration request = getDefaultObtainSdklistConfiguration();

			request.adType = config.adType;
			request.label = config.label;
			request.url = "http://ads.example/AdlayoutBossWeb/platform/getPlatformTag.do";
			request.session = sessionResult.getSessionID();
			request.sessionListener = config.sessionListener;
			HttpTask task = new RequestSdklistTask(request, new SdklistCallback(
					handler));
			ThreadPoolHelper pool = ThreadPoolHelper.getInstance();
			pool.submit(task);
		} catch (Exception e) {
			Logger.e(TAG, "Create Session Error!", null);
		}
	}

	/**
	 * Overwrites config.url before submitting. EstablishSessionTask's constructor points the
	 * callback's previousTask back at the task, which the callback needs to read the config and to
	 * resubmit.
	 */
	private void doCreateSession(SessionConfiguration config) {
		ThreadPoolHelper pool = ThreadPoolHelper.getInstance();
		config.url = "http://ads.example/AdlayoutBossWeb/user/createUserSession.do";
		EstablishSessionTask establishSessionTask = new EstablishSessionTask(
				config, new SessionCallback(handler));
		pool.submit(establishSessionTask);
	}

	/**
	 * Zeroes the created and expire times on the current result before createSession re-checks its
	 * status, so the path taken depends on getSessionStatus for those zeroed times.
	 */
	public void reCreateSession(SessionConfiguration config) {
		if (sessionResult != null) {
			sessionResult.setExpireTime(0);
			sessionResult.setCreatedTime(0);
		}
		createSession(config);
	}

	public SessionResult getSessionResult() {
		return sessionResult;
	}

	private void setSessionResult(SessionResult sessionResult) {
		this.sessionResult = sessionResult;
	}

	/**
	 * Returns the live queue, not a copy, and null until a list for that type has been added;
	 * removing entries from it changes what every later caller sees.
	 */
	public Queue<SdkBean> getSharedSdks(AdType adType) {
		return sharedSdks.get(adType);
	}

	/**
	 * Appends instead of replacing, and keeps duplicates: a queue holding [a] followed by a fetch
	 * returning [a, b] becomes [a, a, b].
	 */
	private void addSharedSdks(AdType adType, Queue<SdkBean> sdks) {
		Queue<SdkBean> sharedSdk = sharedSdks.get(adType);
		if (sharedSdk == null) {
			sharedSdk = new LinkedBlockingQueue<SdkBean>();
		}
		sharedSdks.put(adType, sharedSdk);
		sharedSdk.addAll(sdks);
	}

	/**
	 * Synchronized so InitTask on a pool thread and the handler read and write the same reference
	 * under one lock.
	 */
	public synchronized ConfiguredSdkListWrapper getConfiguredSdkListWrapper() {
		return configedSdkListWrapper;
	}

	public synchronized void setConfiguredSdkListWrapper(
			ConfiguredSdkListWrapper configedSdkListWrapper) {
		this.configedSdkListWrapper = configedSdkListWrapper;
	}

	/**
	 * Clears the shared state, stops the handler, shuts down the shared pool and resets SdkEnum.
	 * The singleton itself stays set, so a later createSession builds a new handler and re-parses
	 * the asset, because the wrapper has been dropped.
	 */
	public void destroy() {
		try {
			// The wrapper is cleared and dropped only when it holds a list.
			if (configedSdkListWrapper != null
					&& configedSdkListWrapper.getSdklist() != null) {
				configedSdkListWrapper.getSdklist().clear();
				configedSdkListWrapper = null;
			}
			sessionResult = null;
			if (sharedSdks != null) {
				sharedSdks.clear();
			}
			if (handler != null) {
				// exit is set before queued messages are removed, so callbacks still running on
				// pool threads see the flag and stop posting.
				handler.exit = true;
				// With MSG_CODE_BASE 200, i from 0 to 6 removes codes 200 through 206.
				for (int i = 0; i < 7; i++) {
					handler.removeMessages(MSG_CODE_BASE + i);
				}
				handler = null;
			}
			ThreadPoolHelper.getInstance().shutdown();
			SdkEnum.destroy();
			Logger.d(TAG, " Destroy SessionManager ", null);
		} catch (Exception e) {
			Logger.e(TAG, " Destroy SessionManager Error ", e);
		}
	}

	/**
	 * Skips the asset parsing and the session check, so a session must already exist; doObtainSdk
	 * reads sessionResult directly.
	 */
	public void requestSharedSdks(SessionConfiguration config) {
		createHandlerIfNecessary();
		doObtainSdk(config);
	}

	/**
	 * Synchronized so that concurrent callers cannot build two handlers. A Handler built without a
	 * Looper argument binds to the calling thread's Looper; if construction throws, the exception
	 * is dropped and handler stays null.
	 */
	private synchronized void createHandlerIfNecessary() {
		if (handler == null) {
			try {
				handler = new SessionHandler(this);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs on the pool and reports through the handler captured at submit time; the exit check
	 * guards against destroy having run in the meantime.
	 */
	class InitTask implements Runnable {
		private final SessionConfiguration config;
		private SessionHandler handler;

		InitTask(SessionConfiguration config, SessionHandler handler) {
			this.config = config;
			this.handler = handler;
		}

		@Override
		public void run() {
			SessionInfomation info = new SessionInfomation();
			info.config = config;
			try {
				// The asset is parsed and the keys are matched only when no wrapper is set; a
				// wrapper stored by an earlier task is reused as is.
				ConfiguredSdkListWrapper configuredSdkListWrapper = getConfiguredSdkListWrapper();
				if (configuredSdkListWrapper == null) {
					configuredSdkListWrapper = decodeLocalSdks();
					initKeys(configuredSdkListWrapper);
				}
				if (handler != null && !handler.exit) {
					info.data = configuredSdkListWrapper;
					Message msg = handler.obtainMessage(MSG_ON_INIT_LOACL_KEYS,
							info);
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				if (handler != null && !handler.exit) {
					info.data = new NordetixException(e);
					Message msg = handler
							.obtainMessage(MSG_ON_FAIL_TO_LOACL_KEYS, info);
					handler.sendMessage(msg);
				}
			}
		}

		/**
		 * Reads the asset default_sdk.txt, an object holding sdk_list, host_sdk, app_id, sdk_key
		 * and sdk_version. IO failures and JSON errors are both rethrown as NordetixException.
		 */
		ConfiguredSdkListWrapper decodeLocalSdks() {
			String data = null;
			try {
				data = HttpUtil.read(context.getAssets().open(
						"default_sdk.txt"));
			} catch (IOException e1) {
				throw new NordetixException(
						"Can't read data from default_sdk.txt,please check config:"
								+ e1);
			}
			try {
				JSONObject jsonObject = new JSONObject(data);
				JSONArray jsonArray = jsonObject.getJSONArray("sdk_list");
				int sdkLength = jsonArray.length();
				List<ConfiguredSdk> list = new ArrayList<ConfiguredSdk>();
				for (int i = 0; i < sdkLength; i++) {
					ConfiguredSdk sdkBean = new ConfiguredSdk();
					JSONObject o = jsonArray.getJSONObject(i);
					sdkBean.setSdkCode(o.getInt("sdk_code"));
					sdkBean.setSdkString(o.getString("sdk_name"));
					// Each entry names its own key fields: with sdk_key_names ["appId", "slot"],
					// keys becomes [value of appId, value of slot] in that order, and a missing
					// named field throws JSONException.
					JSONArray keyNames = o.getJSONArray("sdk_key_names");
					int keyLength = keyNames.length();
					String[] keys = new String[keyLength];
					for (int index = 0; index < keyLength; index++) {
						String keyName = keyNames.getString(index);
						keys[index] = o.getString(keyName);
					}
					sdkBean.setSdkKeys(keys);
					list.add(sdkBean);
				}

				// host_sdk must equal the sdk_code of at least one entry; several matches still
				// pass.
				int hostSdk = jsonObject.getInt("host_sdk");
				boolean findHostSdk = false;
				for (ConfiguredSdk bean : list) {
					if (hostSdk == bean.getSdkCode()) {
						findHostSdk = true;
					}
				}
				// 设置app id 和sdk version
				int appId = jsonObject.getInt("app_id");
				String sdkKey = jsonObject.getString("sdk_key");
				String sdkVersion = jsonObject.getString("sdk_version");
				// These globals are written before the host check, so they change even when the
				// method then throws.
				GlobalConfiguration.AdConfig.appId = appId;
				GlobalConfiguration.AdConfig.sdkKey = sdkKey;
				GlobalConfiguration.AdConfig.sdkVersion = sdkVersion;

				if (findHostSdk) {
					ConfiguredSdkListWrapper sdkList = new ConfiguredSdkListWrapper();
					sdkList.setHostSdkCode(hostSdk);
					sdkList.setSdklist(list);
					return sdkList;
				} else {
					throw new NordetixException(
							"[RcAd]Can't find host sdk,please check config file!");
				}

			} catch (JSONException e) {
				throw new NordetixException("Error data,please check config:"
						+ e);
			}
		}

		/**
		 * Matches each SdkEnum constant's name against sdk_name, ignoring case, and copies the
		 * code and keys onto matching constants; constants without an entry keep what they had.
		 * The constant whose name matches the host entry's sdk_name is flagged as host.
		 */
		private void initKeys(ConfiguredSdkListWrapper localSdks) {
			// 将本地配置的数据与枚举中的进行匹配
			List<ConfiguredSdk> configedList = localSdks.getSdklist();
			String hostSdkString = localSdks.getHostSdk().getSdkString();

			SdkEnum[] ses = SdkEnum.values();
			for (SdkEnum e : ses) {
				for (ConfiguredSdk bean : configedList) {
					if (e.name().equalsIgnoreCase(bean.getSdkString())) {
						e.setSdkCode(bean.getSdkCode());
						e.setKeys(bean.getSdkKeys());
						e.setConfigured(true);
					}
					if (e.name().equalsIgnoreCase(hostSdkString)) {
						e.setHostSdk(true);
					}
				}
			}

			// Throws when no constant name matched the host's sdk_name, and also when the
			// configured list is empty, since the loop then flags nothing.
			SdkEnum hostSdk = SdkEnum.getHostSdk();
			if (hostSdk == null) {
				throw new NordetixException(
						"[RcAd]Host sdk is not init,your SdkEnum's name must be in accordance with config file! ");
			}
		}
	}

	/**
	 * Obtains the session either from the local database or by posting device details to the
	 * server, and leaves the result in retData.
	 */
	class EstablishSessionTask extends SessionTask {

		/**
		 * This constructor sets neither config nor the callback's previousTask.
		 */
		public EstablishSessionTask(String url, SessionCallback listener) {
			super(url, listener);
		}

		public EstablishSessionTask(SessionConfiguration config,
				SessionCallback listener) {
			super(config.url, listener);
			this.config = config;
			setSessionCallback(listener);
		}

		@Override
		protected void setSessionCallback(HttpListener callback) {
			this.listener = callback;
			if (callback != null) {
				((SessionCallback) callback).previousTask = this;
			}
		}

		@Override
		protected boolean getLocalData() throws NordetixException {

			if (config.getCacheBeforeStarting) {
				DBAdapter adapter = DBAdapter.getInstance(context);
				retData = adapter.getLastSession();
				if (config.debug) {
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "获取session：从本地获取session：" + retData, null);
				}
				if (retData != null) {
					GlobalConfiguration.NordetixAdConfig.refreshTimeLimit = SpAdapter
							.getRefreshTime(context);
					return true;
				}
			} else {
				DBAdapter adapter = DBAdapter.getInstance(context);
				adapter.cleanupSession();
			}

			return false;
		}

		@Override
		protected boolean getServerData() throws NordetixException {
			JSONObject data = collectSessionMode();
			HttpRequest request = config.request;
			String retString = null;
			try {
				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取session：从服务器获取session，请求数据:"
									+ data.toString(), null);
				}
				retString = request.postRequest(url, data.toString());
				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取session：从服务器获取session,返回数据：" + retString,
							null);
				}
			} catch (ConnectException e) {
				throw new NordetixException(
						ErrorCode.SERVER_CONNECT_ERROR,
						"Create Session Error due to Connect Exception!", e);
			} catch (IOException e) {
				throw new NordetixException(
						ErrorCode.SERVER_NETWORK_ERROR,
						"Create Session Error due to network!",
						e);
			}
			try {
				// On success retData holds the decoded result, which decodeAndSaveSession has
				// already written to the database.
				retData = decodeAndSaveSession(retString);
				return true;
			} catch (NordetixException e) {
				throw e;
			}
		}

		@SuppressWarnings("unused")
		private String getSession() {
			SessionResult data = (SessionResult) retData;
			return data.getSessionID();
		}

		/**
		 * Builds the request body from SessionMode's device fields. A JSONException stops filling
		 * and the partly built object is still returned.
		 */
		private JSONObject collectSessionMode() {
			SessionMode sessionMode = new SessionMode(context);
			JSONObject ret = new JSONObject();

			try {
				ret.put("clientMac", sessionMode.getClientMac());
				ret.put("sdkKey", sessionMode.getSdkKey());
				ret.put("appID", sessionMode.getAppId());
				ret.put("clientVersion", sessionMode.getSdkVersion());
				ret.put("packageName", sessionMode.getAppName());
				ret.put("osName", sessionMode.getOsType());
				ret.put("osVersion", sessionMode.getOsVersion());
				ret.put("mobileBrand", sessionMode.getMobileBrand());// 手机的品牌
				ret.put("mobileModel", sessionMode.getMobileModel());
				ret.put("screenSize", sessionMode.getScreenSize());
				ret.put("deviceID", sessionMode.getDeviceId());
				ret.put("language", sessionMode.getLanguage());
				ret.put("timeZone", sessionMode.getTimezone());
				ret.put("timeZoneID", sessionMode.getTimeZoneID());
				// Sends the first five characters: "46000123" sends "46000", while anything
				// shorter, such as "460", sends "00000".
				String carrierID = sessionMode.getCarrierID();
				if (carrierID.length() >= 5) {
					ret.put("carrierID", carrierID.substring(0, 5));
				} else {
					ret.put("carrierID", "00000");
				}
				ret.put("latitude", sessionMode.getLatitude());
				ret.put("longitude", sessionMode.getLongitude());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * Accepts only a status equal to HttpTask.Status.SUCCESS; a wrong status, a missing
		 * required field or unparsable text becomes SERVER_RESP_ERROR. The NordetixException
		 * thrown for a bad status is not caught by the JSONException handler and passes straight
		 * out.
		 */
		private SessionResult decodeAndSaveSession(String session) {
			try {
				JSONObject json = new JSONObject(session);
				int status = json.getInt("status");
				if (status != HttpTask.Status.SUCCESS) {
					throw new NordetixException(ErrorCode.SERVER_RESP_ERROR,
							"Decode Session Error due to Error Response:"
									+ session);
				}
				// A response without a "message" field throws JSONException here and is rejected.
				json.getString("message");
				String sessionId = json.getString("sessionId");
				int sessionExpire = json.getInt("sessionExpire");
				// refreshTimeLimit is optional; when present it is saved to preferences, where a
				// later cached start reads it back in getLocalData.
				if (json.has("refreshTimeLimit")) {
					int r = json.getInt("refreshTimeLimit");
					SpAdapter.saveRefreshTime(context, r);
				}

				SessionResult sessionResult = new SessionResult();
				sessionResult.setSessionID(sessionId);
				sessionResult.setExpireTime(sessionExpire);
				// The created time comes from this device's clock at decode time, not from the
				// server.
				sessionResult.setCreatedTime(System.currentTimeMillis());
				DBAdapter adapter = DBAdapter.getInstance(context);
				adapter.saveSession(sessionResult);
				return sessionResult;
			} catch (JSONException e) {
				throw new NordetixException(ErrorCode.SERVER_RESP_ERROR,
						"Decode Session Error due to Error Response:"
								+ session,
						e);
			}
		}
	}

	class RequestSdklistTask extends SessionTask {

		public RequestSdklistTask(String url, String session, AdType adType,
				HttpListener listener) {
			super(url, listener);
		}

		public RequestSdklistTask(String url, HttpListener listener) {
			super(url, listener);
		}

		/**
		 * The constructor used by both callers; it sets config and points the callback's
		 * previousTask at this task.
		 */
		public RequestSdklistTask(ObtainSdklistConfiguration config,
				SdklistCallback listener) {
			super(config.url, listener);
			this.config = config;
			setSessionCallback(listener);
		}

		@Override
		protected void setSessionCallback(HttpListener callback) {
			this.listener = callback;
			if (listener != null) {
				((SdklistCallback) listener).previousTask = this;
			}
		}

		@Override
		protected boolean getLocalData() throws NordetixException {
			if (config.debug) {

				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "获取平台列表：本地获取：" + retData, null);
			}
			return false;
		}

		@Override
		protected boolean getServerData() {
			HttpRequest request = config.request;
			String retString = null;
			try {
				JSONObject requestBody = getRequestBody();
				if (config.debug) {
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "获取平台列表：服务器获取,请求体：" + requestBody, null);
				}
				System.out.println("url--->" + url);
				retString = request.postRequest(url, requestBody.toString());
				if (config.debug) {
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "获取平台列表：服务器获取，响应数据：" + retString, null);
				}
			} catch (ConnectException e) {
				throw new NordetixException(
						ErrorCode.SERVER_CONNECT_ERROR,
						"Obtain Sdklist Error due to Connect Exception!", e);
			} catch (IOException e) {
				throw new NordetixException(
						ErrorCode.SERVER_NETWORK_ERROR,
						"Obtain Sdklist Error due to network!",
						e);
			}
			try {
				retData = decodeSdklist(config.adType, retString);
				DBAdapter adapter = DBAdapter.getInstance(context);
				adapter.saveSdklist(config.adType, retString);
				return true;
			} catch (NordetixException e) {
				throw e;
			}
		}

		@SuppressWarnings("unused")
		private String getFakeData() {
			return "{'status':0,'defaultPlatformId':'chartboost','list':[{'name':'adlayout','runtime':10,'id':29,'plm_id':'chartboost','skip_plm_id':'adlayout'}]}";
		}

		/**
		 * The body carries the session ID, the ad type's code and the label as adpos_key; a
		 * JSONException returns the object as filled so far.
		 */
		private JSONObject getRequestBody() {
			JSONObject ret = new JSONObject();
			try {
				ObtainSdklistConfiguration c = (ObtainSdklistConfiguration) config;
				ret.put("sessionId", c.session);
				ret.put("adType",
						c.adType.getCode());
				System.out.println("这个位置是--》" + c.label);
				ret.put("adpos_key", c.label);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * Merges the server list with the local configuration: entries whose plm_id matches an
		 * sdk_name, ignoring case, take that entry's code and keys, and a matching skip_plm_id
		 * sets the skip code. Requires the wrapper from InitTask to be set.
		 */
		private SessionInfomation decodeSdklist(AdType adType, String data) {
			SessionInfomation info = decodeServerSdklist(adType, data);
			Queue<SdkBean> serverSdklist = (Queue<SdkBean>) info.data2;

			ConfiguredSdkListWrapper configuredSdkListWrapper = getConfiguredSdkListWrapper();
			List<ConfiguredSdk> localSdklist = configuredSdkListWrapper
					.getSdklist();

			int localSize = localSdklist.size();
			for (SdkBean s : serverSdklist) {
				for (int j = 0; j < localSize; j++) {
					ConfiguredSdk configuredBean = localSdklist.get(j);
					if (s.getSdkString().equalsIgnoreCase(
							configuredBean.getSdkString())) {
						s.setSdkCode(configuredBean.getSdkCode());
						s.setSdkKeys(configuredBean.getSdkKeys());
					}
					if (s.getSkipSdkString().equalsIgnoreCase(
							configuredBean.getSdkString())) {
						s.setSkipSdk(configuredBean.getSdkCode());
					}

				}
			}
			// Checked only after every entry is merged; a single entry whose code is still -1
			// rejects the whole list as SERVER_RESP_ERROR.
			for (SdkBean s : serverSdklist) {
				if (s.getSdkCode() == -1) {
					throw new NordetixException(ErrorCode.SERVER_RESP_ERROR,
							"Server response error due to sdklist contains error !");
				}
			}
			return info;
		}

		/**
		 * A SUCCESS status yields a queue of SdkBean in server order, SESSION_EXPIRES throws
		 * SERVER_SESSION_EXPIRES, and every other outcome ends in the SERVER_RESP_ERROR throw at
		 * the bottom.
		 */
		private SessionInfomation decodeServerSdklist(AdType adType, String data) {
			SessionInfomation info = new SessionInfomation();
			try {
				JSONObject obj = new JSONObject(data);
				int status = obj.getInt("status");
				if (status == HttpTask.Status.SUCCESS) {

					Queue<SdkBean> beanList = new LinkedBlockingQueue<SdkBean>();
					// 解析default runtime
					int defaultRuntime = 0;
					// Only a positive defaultRuntime changes anything, and only for BANNER. It is
					// set before the loop, so banner entries below with runtime 0 or less already
					// fall back to the new value.
					if (obj.has("defaultRuntime")) {
						defaultRuntime = obj.getInt("defaultRuntime");
						if (defaultRuntime > 0) {
							switch (adType) {
							case BANNER:
								GlobalConfiguration.AdConfig.defBannerPlayTime = defaultRuntime;
								break;

							default:
								break;
							}
						}
					}

					JSONArray sdklist = obj.getJSONArray("list");
					for (int i = 0; i < sdklist.length(); i++) {

						boolean isAdd = true;

						JSONObject sdk = sdklist.getJSONObject(i);
						int taskId = sdk.getInt("id");
						String taskName = sdk.getString("name");
						String sdkString = sdk.getString("plm_id");
						String skipSdkString = sdk.getString("skip_plm_id");

						// num1 sets the skip platform's maximum and defaults to 5 when absent.
						int maxSkipTime = 5;
						if (sdk.has("num1")) {
							maxSkipTime = sdk.getInt("num1");
						}

						int showTime = sdk.getInt("runtime");
						// 解析num
						int showPlmTimes = 5;
						if (sdk.has("num")) {
							showPlmTimes = sdk.getInt("num");
						}

						switch (adType) {
						case BANNER:
							if (showTime <= 0) {
								showTime = GlobalConfiguration.AdConfig.defBannerPlayTime;
							}
							break;
						case POPUP:
						case FULLSCREEN:
							if (showTime <= 0) {
								showTime = GlobalConfiguration.AdConfig.defPopupPlayTime;
							}

							// 平台存储每日展示次数
							if (sdkString != null) {

								SharedPreferences share = context
										.getSharedPreferences(sdkString,
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = share.edit();
								Logger.d(TAG,
										adType + "这个广告平台展现次数为设定 "
												+ showPlmTimes, null);
								editor.putInt("showMaxTimes", showPlmTimes);
								editor.commit();

								String date = share.getString("showDate", "");
								int times = share.getInt("showTimes", 0);// 已经展示的次数
								SimpleDateFormat simpleDate = new SimpleDateFormat(
										"yyyy-MM-dd");
								String nowDate = simpleDate.format(Utils
										.getTime());

								if (nowDate.equals(date)) {

									// times > showPlmTimes - 1 is times >= showPlmTimes: with a
									// limit of 5, an entry shown 5 times today is dropped, while
									// one shown 4 times is kept.
									if (times > showPlmTimes - 1) {// 判断是否超过每日展示次数

										// For the last entry in the list, onStop is called
										// directly here instead of dropping it, and since isAdd
										// stays true that entry is still added.
										if (i + 1 == sdklist.length()) {
											config.sessionListener.onStop();
										} else {
											isAdd = false;
										}
									}
								}
							}

							// The skip platform's preferences file gets showMaxTimes from num1;
							// its date and count are not checked here.
							if (skipSdkString != null) {
								SharedPreferences share = context
										.getSharedPreferences(skipSdkString,
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = share.edit();
								editor.putInt("showMaxTimes", maxSkipTime);
								editor.commit();
							}
							break;
						case ICON:
							if (showTime <= 0) {
								showTime = GlobalConfiguration.AdConfig.defIconPlayTime;
							}
							break;
						default:
							break;
						}
						// For these three types the show time is replaced whatever was parsed,
						// including the fallback defaults set above.
						if (adType == AdType.POPUP
								|| adType == AdType.FULLSCREEN
								|| adType == AdType.ICON) {
							showTime = Integer.MAX_VALUE - 100;
						}

						SdkBean bean = new SdkBean();
						bean.setTaskId(taskId);
						bean.setTaskName(taskName);
						bean.setSdkString(sdkString);
						bean.setSkipSdkString(skipSdkString);
						bean.setShowTime(showTime);
						if (isAdd) {
							beanList.add(bean);
						}

					}
					if (config.debug)
						Log.d(TAG, "decodeServerSdklist return " + beanList);
					// The queue goes into data2; data is left null.
					info.data2 = beanList;
					return info;
				} else if (HttpTask.Status.SESSION_EXPIRES == status) {
					// SdklistCallback reports this code without retrying, and the handler answers
					// it by building a fresh session.
					Logger.d(TAG,
							"decodeServerSdklist error:SERVER_SESSION_EXPIRES",
							null);
					throw new NordetixException(
							ErrorCode.SERVER_SESSION_EXPIRES,
							"Obatain Sdk error,return data:" + data);

				} else if (HttpTask.Status.CLOSED == status) {// 广告位不现实
					// After the onStop post, execution leaves the if chain and reaches the
					// SERVER_RESP_ERROR throw, so the caller also gets the failure path.
					System.out.println("此广告位不现实");
					// onStop runs on the handler's thread, ahead of the failure reported below.
					final SessionListener stopListener = config.sessionListener;
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopListener.onStop();
						}
					});
				}
			} catch (JSONException e) {
			}
			// Reached for CLOSED, for any status not handled above, and after a JSONException,
			// which is swallowed above.
			throw new NordetixException(ErrorCode.SERVER_RESP_ERROR,
					"Obatain Sdk error,return data:" + data);
		}
	}

	/**
	 * Message payload whose fields change meaning by message: for init, data is the wrapper or the
	 * exception; for a created session, data is the SessionResult and data2 the next task; for a
	 * platform list, data is the SessionInfomation from decodeSdklist, whose data2 is the queue.
	 */
	public static class SessionInfomation {
		BaseSessionConfiguration config;
		Object data;
		Object data2;
	}

	/**
	 * Holds the manager only weakly, and exit is volatile because pool threads read it while
	 * destroy writes it.
	 */
	static class SessionHandler extends Handler {
		WeakReference<RefreshedSessionManager> managerRef;
		volatile boolean exit = false;

		SessionHandler(RefreshedSessionManager manager) {
			managerRef = new WeakReference<RefreshedSessionManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {

			RefreshedSessionManager sessionManager = managerRef.get();
			if (sessionManager == null) {
				return;// manager已经回收
			}
			if (exit) {
				return;// manager已经destroy
			}
			SessionInfomation info;

			switch (msg.what) {
			// The wrapper is stored before doAfterIniting runs on this thread, so the session and
			// list requests that follow can read it.
			case MSG_ON_INIT_LOACL_KEYS:
				info = (SessionInfomation) msg.obj;
				ConfiguredSdkListWrapper configuredSdkListWrapper = (ConfiguredSdkListWrapper) info.data;
				SessionConfiguration c = (SessionConfiguration) info.config;
				sessionManager
						.setConfiguredSdkListWrapper(configuredSdkListWrapper);
				if (c.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "解析配置文件或者默认平台成功，开始获取session或者平台列表.", null);
				}
				sessionManager.doAfterIniting(c);
				break;
			case MSG_ON_FAIL_TO_LOACL_KEYS:
				info = (SessionInfomation) msg.obj;
				BaseSessionConfiguration config = info.config;
				Exception e = (Exception) info.data;
				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "解析配置文件或者默认平台失败.", e);
				}
				config.sessionListener
						.onFailToCreateSession(ErrorCode.CONFIG_ERROR);
				break;
			// info.data carries the ErrorCode chosen by SessionCallback; exceptions thrown inside
			// this case are only logged.
			case MSG_ON_CREATE_SESSION_FAILED:
				try {
					Logger.e(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "session创建失败.", null);
					info = (SessionInfomation) msg.obj;
					config = info.config;
					ConfiguredSdkListWrapper localSdks = sessionManager
							.getConfiguredSdkListWrapper();
					localSdks.getHostSdk();
					config.sessionListener.onFailToCreateSession((ErrorCode) info.data);
				} catch (Exception ex) {
					Logger.e(TAG, "Error Occur When Session Create Fail!", ex);
				}
				break;
			// Stores the result and writes the session ID as the host key both in the wrapper and
			// in SdkEnum, then submits the next task: the platform-list request, or the same
			// session task again when the cached session was expired.
			case MSG_ON_SESSION_CREATED:
				try {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "session创建成功.", null);
					info = (SessionInfomation) msg.obj;
					SessionResult sessionResult = (SessionResult) info.data;
					sessionManager.setSessionResult(sessionResult);
					ConfiguredSdkListWrapper w = sessionManager
							.getConfiguredSdkListWrapper();
					w.setHostSdkKeys(new String[] { sessionResult
							.getSessionID() });
					SdkEnum host = SdkEnum.getHostSdk();
					host.setKeys(new String[] { sessionResult.getSessionID() });
					SessionTask nextTask = (SessionTask) info.data2;
					if (nextTask != null) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "session创建成功，尝试获取平台列表.", null);

						nextTask.execute();
					}
				} catch (Exception ex) {
					Logger.e(TAG, "Error Occur When Session Created!", ex);
				}
				break;
			// info.data is itself a SessionInfomation and is unwrapped at the second cast. A null
			// or empty queue is reported as SERVER_NO_AD; otherwise the queue is appended to the
			// shared map before the listener is told.
			case MSG_ON_OBTAIN_SDKLIST:

				info = (SessionInfomation) msg.obj;
				config = info.config;
				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "当前获取平台任务结束.", null);
				}
				if (info == null || config == null
						|| config.sessionListener == null) {
					break;
				}
				info = (SessionInfomation) info.data;
				Queue<SdkBean> sdkList = (Queue<SdkBean>) info.data2;
				if (sdkList == null || sdkList.size() == 0) {
					config.sessionListener
							.onFailToObtainSdklist(ErrorCode.SERVER_NO_AD);
				} else {
					sessionManager.addSharedSdks(config.adType, sdkList);
					config.sessionListener.onObtainSdklist();
				}
				break;
			case MSG_ON_FAILE_TO_OBTAIN_SDKLIST:
				info = (SessionInfomation) msg.obj;
				ErrorCode errorCode = (ErrorCode) info.data;
				config = info.config;
				// An expired session is rebuilt from a fresh default config carrying over ad type,
				// label, debug and listener. The cache is switched off so EstablishSessionTask
				// deletes the stored session and asks the server, and retry counters start again
				// from zero.
				if (errorCode == ErrorCode.SERVER_SESSION_EXPIRES) {
					if (config.debug) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "当前获取平台任务失败，session失效，重新获取session和平台列表", null);
					}
					SessionConfiguration defConfig = sessionManager
							.getDefaultSessionConfiguration();
					defConfig.adType = config.adType;
					defConfig.label = config.label;
					defConfig.debug = config.debug;
					defConfig.getCacheBeforeStarting = false;
					defConfig.sessionListener = config.sessionListener;

					sessionManager.reCreateSession(defConfig);

				} else {
					if (config.debug) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "当前获取平台任务失败，任务结束", null);
					}
					config.sessionListener.onFailToObtainSdklist(errorCode);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Most callbacks reach the caller through handleMessage on the handler's thread; the
	 * daily-limit onStop call in decodeServerSdklist is made directly from the parsing code.
	 */
	public interface SessionListener {
		void onFailToCreateSession(ErrorCode errorCode);

		void onSessionCreated();

		void onObtainSdklist();

		void onFailToObtainSdklist(ErrorCode errorCode);

		void onStop();
	}

	/**
	 * destroy removes MSG_CODE_BASE + 0 through + 6, which covers codes 200 to 206.
	 */
	static final int MSG_CODE_BASE = 200;
	static final int MSG_ON_INIT_LOACL_KEYS = 201;
	static final int MSG_ON_FAIL_TO_LOACL_KEYS = 202;

	static final int MSG_ON_CREATE_SESSION_FAILED = 203;// 用于CreateSession
	static final int MSG_ON_SESSION_CREATED = 204;

	static final int MSG_ON_OBTAIN_SDKLIST = 205;
	static final int MSG_ON_FAILE_TO_OBTAIN_SDKLIST = 206;
	static final int MSG_ON_SERVER_ERROR = 207;

	/**
	 * retryCount 0 allows one attempt; a stored session is tried first, and a platform list is
	 * requested once the session is NORMAL.
	 */
	public SessionConfiguration getDefaultSessionConfiguration() {
		SessionConfiguration defConfig = new SessionConfiguration();
		defConfig.retryCount = 0;
		defConfig.retryDelay = 500;
		defConfig.requestedCount = 0;
		defConfig.needToObtainSdklist = true;
		defConfig.getCacheBeforeStarting = true;
		return defConfig;
	}

	/**
	 * The cache flag is off, but RequestSdklistTask.getLocalData returns false either way; debug
	 * keeps its default of false.
	 */
	private ObtainSdklistConfiguration getDefaultObtainSdklistConfiguration() {
		ObtainSdklistConfiguration defConfig = new ObtainSdklistConfiguration();
		defConfig.retryCount = 0;
		defConfig.retryDelay = 500;
		defConfig.requestedCount = 0;
		defConfig.getCacheBeforeStarting = false;
		return defConfig;
	}

	/**
	 * needToObtainSdklist tells SessionCallback whether to chain a platform-list request after a
	 * NORMAL session.
	 */
	static class SessionConfiguration extends BaseSessionConfiguration {
		boolean needToObtainSdklist = true;

		@Override
		public String toString() {
			return "SessionConfiguration [needToObtainSdklist="
					+ needToObtainSdklist + ", adType=" + adType
					+ ", sessionListener=" + sessionListener + ", url=" + url
					+ ", retryCount=" + retryCount + ", retryDelay="
					+ retryDelay + ", requestedCount=" + requestedCount
					+ ", getCacheBeforeStarting=" + getCacheBeforeStarting
					+ "]";
		}
	}

	/**
	 * session holds the ID sent as sessionId in the list request body.
	 */
	static class ObtainSdklistConfiguration extends BaseSessionConfiguration {
		String session;
		boolean getCacheAfterFailing = true;

		@Override
		public String toString() {
			return "ObtainSdklistConfiguration [session=" + session
					+ ", getCacheAfterFailing=" + getCacheAfterFailing
					+ ", adType=" + adType + ", sessionListener="
					+ sessionListener + ", url=" + url + ", retryCount="
					+ retryCount + ", retryDelay=" + retryDelay
					+ ", requestedCount=" + requestedCount
					+ ", getCacheBeforeStarting=" + getCacheBeforeStarting
					+ "]";
		}

	}

	/**
	 * Retry rule used by both callbacks: requestedCount is incremented on each failure and another
	 * attempt runs while it stays below retryCount + 1. With retryCount 2, the first and second
	 * failures resubmit and the third reports. Each instance builds its own URLConnectionRequest.
	 */
	static class BaseSessionConfiguration {
		boolean debug = false;
		AdType adType;
		SessionListener sessionListener;
		String url;
		String label;
		int retryCount = 0;
		int retryDelay = 0;
		int requestedCount = 0;
		boolean getCacheBeforeStarting = true;
		HttpRequest request = new URLConnectionRequest();
	}

	/**
	 * Inner class, so subclasses reach the manager's context and handler state. Subclasses
	 * override setSessionCallback to wire the callback back to themselves; the base version does
	 * nothing.
	 */
	class SessionTask extends HttpTask {

		protected BaseSessionConfiguration config;

		public SessionTask(String url, HttpListener listener) {
			super(url, listener);
		}

		protected void setSessionCallback(HttpListener callback) {
		}

		protected void setConfig(BaseSessionConfiguration config) {
			this.config = config;
		}

		/**
		 * Resubmits this same object, so a retry reuses its config, including the requestedCount
		 * already counted.
		 */
		void execute() {
			ThreadPoolHelper pool = ThreadPoolHelper.getInstance();
			pool.submit(this);
		}
	}

	/**
	 * previousTask is the task that produced the result and is set by EstablishSessionTask;
	 * nextTask is what the handler runs after a session is stored.
	 */
	class SessionCallback implements HttpTask.HttpListener {

		SessionTask previousTask;
		SessionTask nextTask;
		private SessionHandler handler;

		public SessionCallback(SessionHandler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceiveData(Object data) {
			if (handler == null || handler.exit) {
				return;
			}
			try {
				SessionConfiguration config = (SessionConfiguration) previousTask.config;
				SessionResult sessionResult = (SessionResult) data;
				SessionStatus status = sessionResult.getSessionStatus();
				if (SessionStatus.NORMAL == status) {
					if (config.needToObtainSdklist) {
						if (config.debug) {
							Logger.d(TAG,
									GlobalConfiguration.LogConfig.DEFAULT_PREFIX
											+ "获取session正常，获取平台列表", null);
						}
						// The list request inherits ad type, listener, debug and label from the
						// session config, together with the new session ID.
						ObtainSdklistConfiguration request = getDefaultObtainSdklistConfiguration();
						request.adType = config.adType;
						request.url = "http://ads.example/AdlayoutBossWeb/platform/getPlatformTag.do";
						request.session = sessionResult.getSessionID();
						request.sessionListener = config.sessionListener;
						request.debug = config.debug;
						request.label = config.label;
						nextTask = new RequestSdklistTask(request,
								new SdklistCallback(handler));
					} else {
						nextTask = null;
					}
				} else if (SessionStatus.PENDING_EXPIRED == status
						|| SessionStatus.EXPIRED == status) {
					if (config.debug) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "获取session正常，session失效或者即将失效，重新从服务器获取session", null);
					}
					config.needToObtainSdklist = true;
					config.getCacheBeforeStarting = false;
					nextTask = previousTask;
					nextTask.setConfig(config);
					nextTask.setSessionCallback(this);
				}
				// An EMPTY status posts no message.
				if (SessionStatus.EMPTY != status) {
					SessionInfomation info = new SessionInfomation();
					info.config = config;
					info.data = sessionResult;
					info.data2 = nextTask;
					Message msg = handler.obtainMessage(MSG_ON_SESSION_CREATED,
							info);
					handler.sendMessage(msg);
				}
			} catch (NordetixException e) {
				// A NordetixException raised while reading the result is sent down the failure
				// path with its error code.
				Logger.e(TAG, "onReceive,but decode Session Error!", e);
				onFailToReceiveData(e.getErrorCode());
			}
		}

		@Override
		public void onFailToReceiveData( ErrorCode errorCode) {
			if (handler == null || handler.exit) {
				return;
			}
			BaseSessionConfiguration config = previousTask.config;
			SessionInfomation info = new SessionInfomation();
			if (errorCode != null) {
				info.config = config;
				info.data = errorCode;
				switch (errorCode) {
				case SERVER_CONNECT_ERROR: {
					if (config.debug) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "获取session失败，无法连接到服务器.", null);
					}
					Message msg = handler.obtainMessage(MSG_ON_CREATE_SESSION_FAILED, info);
					handler.sendMessage(msg);
					return;
				}
				case SERVER_RESP_ERROR: {
					if (config.debug) {
						Logger.d(TAG, "Server response error data!", null);
					}
					if (config.debug) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "获取session失败，服务器返回错误数据.", null);
					}
					Message msg = handler.obtainMessage(MSG_ON_CREATE_SESSION_FAILED, info);
					handler.sendMessage(msg);
					return;
				}
				default:
					break;
				}
			}
			config.requestedCount++;
			if (config.requestedCount < config.retryCount + 1) {

				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取session失败，重新尝试."
									+ "已经请求的次数："
									+ config.requestedCount, null);
				}
				nextTask = previousTask;
				nextTask.setConfig(config);
				nextTask.setSessionCallback(this);
				nextTask.execute();
			} else {
				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取session失败，失败次数过多."
									+ "已经请求的次数："
									+ config.requestedCount, null);
				}
				nextTask = null;
				info.config = config;
				info.data = ErrorCode.SERVER_NETWORK_ERROR;
				Message msg = handler.obtainMessage(MSG_ON_CREATE_SESSION_FAILED, info);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Handles platform-list results: an empty list counts as a failed attempt, and the response,
	 * connect and session-expired errors are reported without a retry.
	 */
	class SdklistCallback implements HttpTask.HttpListener {
		SessionTask previousTask;
		SessionTask nextTask;
		private SessionHandler handler;

		public SdklistCallback(SessionHandler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceiveData(Object data) {

			BaseSessionConfiguration config = previousTask.config;
			if (handler == null || handler.exit) {
				return;
			}
			SessionInfomation original = (SessionInfomation) data;
			Queue<SdkBean> sdkList = (Queue<SdkBean>) original.data2;
			// After the last retry the empty result is still posted as MSG_ON_OBTAIN_SDKLIST,
			// which the handler turns into SERVER_NO_AD.
			if (sdkList == null || sdkList.size() == 0) {
				config.requestedCount++;
				if (config.requestedCount < config.retryCount + 1) {

					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取平台列表成功，但是列表为空，重新获取.", null);
					nextTask = previousTask;
					nextTask.setConfig(config);
					nextTask.setSessionCallback(this);
					nextTask.execute();
				} else {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取平台列表成功，但是列表为空，并且重试次数过多.", null);
					SessionInfomation info = new SessionInfomation();
					info.config = config;
					info.data = data;
					Message obtainMessage = handler.obtainMessage(
							MSG_ON_OBTAIN_SDKLIST, info);
					handler.sendMessage(obtainMessage);
				}

			} else {
				Logger.d(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表成功，列表不为空.", null);
				SessionInfomation info = new SessionInfomation();
				info.config = config;
				info.data = data;
				Message msg = handler.obtainMessage(MSG_ON_OBTAIN_SDKLIST, info);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onFailToReceiveData(ErrorCode errorCode) {
			if (handler == null || handler.exit) {
				return;
			}
			SessionInfomation info = new SessionInfomation();
			info.config = previousTask.config;
			switch (errorCode) {
			case SERVER_RESP_ERROR: {
				Logger.e(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表失败，服务器返回错误数据.", null);
				info.data = errorCode;
				Message msg = handler.obtainMessage(
						MSG_ON_FAILE_TO_OBTAIN_SDKLIST, info);
				handler.sendMessage(msg);
				return;
			}
			case SERVER_SESSION_EXPIRES: {
				Logger.e(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表失败，session失效，重新获取session和平台列表.", null);
				info.data = errorCode;
				Message msg = handler.obtainMessage(
						MSG_ON_FAILE_TO_OBTAIN_SDKLIST, info);
				handler.sendMessage(msg);
				return;
			}
			case SERVER_CONNECT_ERROR: {
				Logger.e(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表失败，无法连接到服务器.", null);
				info.data = errorCode;
				Message msg = handler.obtainMessage(
						MSG_ON_FAILE_TO_OBTAIN_SDKLIST, info);
				handler.sendMessage(msg);
				return;
			}
			default:
				break;
			}
			BaseSessionConfiguration config = previousTask.config;
			config.requestedCount++;
			if (config.requestedCount < config.retryCount + 1) {

				Logger.e(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表失败，重新尝试，已经请求的次数："
								+ config.requestedCount, null);
				nextTask = previousTask;
				nextTask.setConfig(config);
				nextTask.setSessionCallback(this);
				nextTask.execute();
			} else {
				Logger.e(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表失败，失败次数过多.已经请求的次数："
								+ config.requestedCount, null);
				info.data = errorCode;
				Message msg = handler.obtainMessage(
						MSG_ON_FAILE_TO_OBTAIN_SDKLIST, info);
				handler.sendMessage(msg);
			}
		}
	}
}
