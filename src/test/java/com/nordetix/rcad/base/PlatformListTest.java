/*
 * Tests how RequestSdklistTask turns a platform-list answer into the queue of SdkBean to request.
 * Each test starts from a fresh RefreshedSessionManager configured with two platforms, adlayout as
 * code 0 and host, and admob as code 1. decode stands a fixed answer in for the network, runs
 * getServerData and takes the queue out of the task's result. Its listener records only onStop
 * calls, which lets the daily-cap test tell skipping an entry from stopping. The tests cover
 * default runtimes, error codes and the per-day show cap kept in shared preferences.
 */
package com.nordetix.rcad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.nordetix.rcad.bean.ConfiguredSdkListWrapper;
import com.nordetix.rcad.bean.ConfiguredSdkListWrapper.ConfiguredSdk;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.bean.SdkBean;
import com.nordetix.rcad.config.GlobalConfiguration;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.util.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Queue;

/** How a platform list answered by the server becomes the queue of platforms to request. */
@RunWith(RobolectricTestRunner.class)
public class PlatformListTest {
	private RefreshedSessionManager manager;
	/**
	 * Records listener callbacks; only onStop adds to it.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		// Clearing the static instance makes getInstance build a new manager, so no configuration
		// carries over between tests.
		RefreshedSessionManager.instance = null;
		manager = RefreshedSessionManager.getInstance(RuntimeEnvironment.getApplication());
		List<ConfiguredSdk> sdks = new ArrayList<ConfiguredSdk>();
		for (String name : new String[] { "adlayout", "admob" }) {
			ConfiguredSdk sdk = new ConfiguredSdk();
			// Codes follow list order, so adlayout is 0 and admob is 1. Host code 0 then makes
			// adlayout the host.
			sdk.setSdkCode(sdks.size());
			sdk.setSdkString(name);
			sdks.add(sdk);
		}
		ConfiguredSdkListWrapper configured = new ConfiguredSdkListWrapper();
		configured.setHostSdkCode(0);
		configured.setSdklist(sdks);
		manager.setConfiguredSdkListWrapper(configured);
	}

	@After
	public void tearDown() {
		// An answer's defaultRuntime changes this global, so it is set back to 60 for later tests.
		GlobalConfiguration.AdConfig.defBannerPlayTime = 60;
		RefreshedSessionManager.instance = null;
	}

	@SuppressWarnings("unchecked")
	private Queue<SdkBean> decode(AdType adType, final String answer) {
		RefreshedSessionManager.ObtainSdklistConfiguration config = new RefreshedSessionManager.ObtainSdklistConfiguration();
		config.adType = adType;
		// This request returns the fixed answer for any uri and content, so getServerData runs
		// without a network.
		config.request = new HttpRequest() {
			@Override
			protected InputStream getStreamFromNetwork(String uri) {
				return null;
			}

			@Override
			public String postRequest(String uri, String content) {
				return answer;
			}
		};
		config.sessionListener = new RefreshedSessionManager.SessionListener() {
			public void onFailToCreateSession(ErrorCode errorCode) {
			}

			public void onSessionCreated() {
			}

			public void onObtainSdklist() {
			}

			public void onFailToObtainSdklist(ErrorCode errorCode) {
			}

			public void onStop() {
				events.add("stop");
			}
		};
		RefreshedSessionManager.RequestSdklistTask task = manager.new RequestSdklistTask(config, null);
		// getServerData must return true. retData then holds a SessionInfomation whose data2 is
		// the queue.
		assertTrue(task.getServerData());
		return (Queue<SdkBean>) ((RefreshedSessionManager.SessionInfomation) task.retData).data2;
	}

	/**
	 * Every entry names admob as the platform to skip to. extra is spliced in before the closing
	 * brace to add fields such as num.
	 */
	private static String entry(String platform, int runtime, String extra) {
		return "{\"id\":1,\"name\":\"t\",\"plm_id\":\"" + platform + "\",\"skip_plm_id\":\"admob\",\"runtime\":" + runtime
				+ extra + "}";
	}

	@Test
	public void runtimesFallBackToDefaults() {
		// Runtime 0 takes defaultRuntime 45, while 20 is kept. The plm_id and skip_plm_id strings
		// become the configured codes 0 and 1. The default of 45 is also written into
		// defBannerPlayTime.
		Queue<SdkBean> banner = decode(AdType.BANNER, "{\"status\":0,\"defaultRuntime\":45,\"list\":["
				+ entry("adlayout", 0, "") + "," + entry("admob", 20, "") + "]}");
		SdkBean first = banner.poll();
		assertEquals(45, first.getShowTime());
		assertEquals(0, first.getSdkCode());
		assertEquals(1, first.getSkipSdk());
		assertEquals(20, banner.poll().getShowTime());
		assertEquals(45, GlobalConfiguration.AdConfig.defBannerPlayTime);

		Queue<SdkBean> icon = decode(AdType.ICON, "{\"status\":0,\"list\":[" + entry("adlayout", 20, "") + "]}");
		// For ICON the runtime of 20 is replaced by Integer.MAX_VALUE - 100, which is
		// 2,147,483,547.
		assertEquals(Integer.MAX_VALUE - 100, icon.poll().getShowTime());
	}

	@Test
	public void errorsAreReported() {
		// An unknown platform name and text that is not JSON both give SERVER_RESP_ERROR, while
		// status 1 gives SERVER_SESSION_EXPIRES.
		String[][] cases = { { "{\"status\":0,\"list\":[" + entry("unknown", 10, "") + "]}", "SERVER_RESP_ERROR" },
				{ "{\"status\":1}", "SERVER_SESSION_EXPIRES" }, { "not json", "SERVER_RESP_ERROR" } };
		for (String[] c : cases) {
			try {
				decode(AdType.BANNER, c[0]);
				fail(c[0]);
			} catch (NordetixException e) {
				assertEquals(c[0], ErrorCode.valueOf(c[1]), e.getErrorCode());
			}
		}
	}

	@Test
	public void dailyCapSkipsEntryOrStops() {
		// Marks adlayout as shown twice today in its own preferences file. The entry's num is
		// checked against this count.
		RuntimeEnvironment.getApplication().getSharedPreferences("adlayout", Context.MODE_PRIVATE).edit()
				.putString("showDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).putInt("showTimes", 2).commit();
		// For POPUP, the entry whose cap of 2 is reached is dropped, the next platform is kept,
		// and no stop is sent.
		Queue<SdkBean> popup = decode(AdType.POPUP, "{\"status\":0,\"list\":[" + entry("adlayout", 0, ",\"num\":2") + ","
				+ entry("admob", 0, "") + "]}");
		assertEquals(1, popup.size());
		assertEquals("admob", popup.peek().getSdkString());
		assertEquals(Arrays.asList(), events);

		// For FULLSCREEN a cap of 3 is not yet reached, but a reached cap of 2 calls onStop
		// instead of skipping the entry.
		decode(AdType.FULLSCREEN, "{\"status\":0,\"list\":[" + entry("adlayout", 0, ",\"num\":3") + "]}");
		assertEquals(Arrays.asList(), events);
		decode(AdType.FULLSCREEN, "{\"status\":0,\"list\":[" + entry("adlayout", 0, ",\"num\":2") + "]}");
		assertEquals(Arrays.asList("stop"), events);
	}
}
