/*
 * Checks, under Robolectric, the rules the SDK's background work rests on. It covers when a
 * session counts as expiring, how the own-ad list and click history are read back, and how often
 * HTTP posts are retried. It also covers how image downloads end when a server sends no length or
 * nothing at all, where each statistics event is posted and with which fields, and how platform
 * failures are counted. Network cases run a local HttpServer on a port the system picks and stop
 * it in a finally block. The statistics case reads the posts logged by a Harness server.
 */
package com.nordetix.rcad;

import static com.nordetix.rcad.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordetix.rcad.bean.SessionResult;
import com.nordetix.rcad.bean.SessionResult.SessionStatus;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.statics.StaticsManager;
import com.nordetix.rcad.statics.StaticsManager.StaticsBean;
import com.nordetix.rcad.statics.StaticsManager.StaticsBeanExt;
import com.nordetix.rcad.util.HttpRequest;
import com.nordetix.rcad.util.URLConnectionRequest;
import com.nordetix.rcad.view.bean.ResultBean;
import com.nordetix.rcad.view.bean.ViewBean;
import com.nordetix.rcad.view.db.AdViewDB;
import com.nordetix.rcad.view.manager.NordetixHandler;
import com.nordetix.rcad.view.util.DecodeUtil;
import com.nordetix.rcad.view.util.NordetixHttpUtil;
import com.nordetix.rcad.view.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Builds a session created the given number of seconds ago that lasts expireSeconds, so the
	 * status can be probed by the time left.
	 */
	private static SessionStatus status(long createdSecondsAgo, long expireSeconds) {
		SessionResult session = new SessionResult();
		session.setCreatedTime(System.currentTimeMillis() - createdSecondsAgo * 1000);
		session.setExpireTime(expireSeconds);
		return session.getSessionStatus();
	}

	@Test
	public void sessionStatusBoundaries() {
		// The expected values fit a rule on seconds left. With 3602 s left the status is NORMAL
		// and with 3598 s it is PENDING_EXPIRED, so the switch lies near one hour. Created 100 s
		// ago with 102 s to live leaves 2 s, which is still pending, while 98 s leaves -2 s, which
		// is EXPIRED. The 2-second margins keep each result stable while the clock moves between
		// the helper and the check.
		assertEquals(SessionStatus.NORMAL, status(0, 3602));
		assertEquals(SessionStatus.PENDING_EXPIRED, status(0, 3598));
		assertEquals(SessionStatus.PENDING_EXPIRED, status(100, 102));
		assertEquals(SessionStatus.EXPIRED, status(100, 98));
	}

	@Test
	public void ownAdListDecoding() {
		// JSON keys map to getters whose names can differ, such as appname to getApp_name and
		// runtime to getRunTime. The empty second object still yields a bean, with null fields,
		// instead of being dropped.
		ResultBean ok = DecodeUtil.getResultBean("{\"status\":0,\"runtime\":30,\"isIdle\":1,\"list\":[{\"adinfo_id\":\"7\","
				+ "\"ad_id\":\"8\",\"adType\":9,\"appname\":\"A\",\"is_pay\":1,\"link_url\":\"market://details?id=a\","
				+ "\"icon_url\":\"u0\",\"icon_url1\":\"u1\",\"icon_url2\":\"u2\"},{}]}");
		assertEquals(0, ok.getStatus());
		assertEquals(30, ok.getRunTime());
		assertEquals(1, ok.getIsIdle());
		assertEquals(2, ok.getList().size());
		ViewBean bean = ok.getList().get(0);
		assertEquals("7|8|9|A|1|market://details?id=a|u0|u1|u2", bean.getAdinfo_id() + "|" + bean.getAd_id() + "|"
				+ bean.getAdType() + "|" + bean.getApp_name() + "|" + bean.getIs_pay() + "|" + bean.getLink_url() + "|"
				+ bean.getIcon_url() + "|" + bean.getIcon_url1() + "|" + bean.getIcon_url2());
		assertNull(ok.getList().get(1).getAdinfo_id());

		// Status 1 and status 2 answers decode without a list, and status 2 also keeps the
		// server's message text.
		assertEquals(1, DecodeUtil.getResultBean("{\"status\":1}").getStatus());
		ResultBean other = DecodeUtil.getResultBean("{\"status\":2,\"message\":\"bad key\"}");
		assertEquals(2, other.getStatus());
		assertEquals("bad key", other.getMessage());
		// Text that is not JSON does not throw. It yields a bean with the default status 0 and a
		// null list, so status 0 alone does not show that the answer was parsed.
		ResultBean malformed = DecodeUtil.getResultBean("<html>");
		assertEquals(0, malformed.getStatus());
		assertNull(malformed.getList());
	}

	@Test
	public void clickDeduplicationWindow() {
		AdViewDB db = new AdViewDB(RuntimeEnvironment.getApplication());
		// One day in milliseconds, 86,400,000, which still fits in an int.
		int window = 24 * 60 * 60 * 1000;
		String now = Utils.getStringTime(new Date());
		// The three rows are com.a clicked now, com.b clicked one minute before the window opens,
		// and com.c clicked now but with 3 as its fourth value instead of 1.
		db.insert("com.a", "1", "9", 1, now);
		db.insert("com.b", "2", "9", 1, Utils.getStringTime(new Date(System.currentTimeMillis() - window - 60000)));
		db.insert("com.c", "3", "9", 3, now);
		NordetixHandler handler = new NordetixHandler();
		// queryAdinfoIds joins with "|" the adinfo ids of rows inside the window whose fourth
		// value matches the last argument. Only "1" qualifies, because com.b is too old and com.c
		// has 3.
		assertEquals("1", db.queryAdinfoIds(handler, window, 1));

		ViewBean sameApp = new ViewBean();
		sameApp.setAdinfo_id("4");
		sameApp.setAd_id("9");
		// A package already clicked inside the window with the same value gives false. The call
		// still adds adinfo id 4, which is why the next query lists "1|4".
		assertFalse(db.queryIsHave("com.a", 1, new Date(), sameApp));
		assertEquals("1|4", db.queryAdinfoIds(handler, window, 1));
		// It gives true when the package's only row is older than the window, or when the value
		// differs, as 2 does against the stored 1.
		assertTrue(db.queryIsHave("com.b", 1, new Date(), sameApp));
		assertTrue(db.queryIsHave("com.a", 2, new Date(), sameApp));
	}

	@Test
	public void requestsAreRetried() throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = "ok".getBytes("UTF-8");
			// The first two hits get 500 and later hits get 200, so the hit count shows how many
			// attempts the client made.
			ex.sendResponseHeaders(hits.incrementAndGet() <= 2 ? 500 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
		try {
			HttpRequest.RequestConfig config = new HttpRequest.RequestConfig();
			// RETRY_COUNT counts the tries after the first. With 2 retries the client makes 3
			// attempts and reaches the 200. With 1 retry both attempts get 500, and postRequest
			// throws IOException after 2 hits.
			config.RETRY_DELAY = 1;
			config.RETRY_COUNT = 2;
			assertEquals("ok", new URLConnectionRequest(config).postRequest(url, "{}"));
			assertEquals(3, hits.get());

			hits.set(0);
			config.RETRY_COUNT = 1;
			try {
				new URLConnectionRequest(config).postRequest(url, "{}");
				fail("no IOException");
			} catch (IOException e) {
				assertEquals(2, hits.get());
			}
		} finally {
			// Stopping with no delay frees the port even when an assertion above has failed.
			server.stop(0);
		}
	}

	@Test
	public void imageDownloadsWithoutLengthOrAnswer() throws Exception {
		byte[] png = Files.readAllBytes(new File("stubs/data/images/icon.png").toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A response length of 0 makes HttpServer send the body chunked, so no Content-Length
			// header reaches the client.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(png);
			ex.close();
		});
		server.start();
		// Nothing ever accepts or writes on this socket. A client connection is queued by the
		// backlog and its read gets no data.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Context context = RuntimeEnvironment.getApplication();
		NordetixHandler handler = new NordetixHandler();
		try {
			String chunked = "http://127.0.0.1:" + server.getAddress().getPort() + "/chunked.png";
			assertNotNull(NordetixHttpUtil.loadImageFromUrl(context, chunked, handler));
			String stalled = "http://127.0.0.1:" + silent.getLocalPort() + "/stalled.png";
			// The load runs on its own thread so the wait can be bounded. It must return null
			// within 20 seconds, or get throws TimeoutException. It must also leave no file at the
			// path getFile gives for stalled.png.
			FutureTask<Bitmap> load = new FutureTask<Bitmap>(() -> NordetixHttpUtil.loadImageFromUrl(context, stalled, handler));
			new Thread(load).start();
			assertNull(load.get(20, TimeUnit.SECONDS));
			assertFalse(NordetixHttpUtil.getFile(context, "stalled.png").exists());
		} finally {
			server.stop(0);
			silent.close();
		}
	}

	/**
	 * Every event here uses POPUP and task id 5, which the posts show as adType 2 and plmId 5.
	 * retCode 1 and runtime -1 are set so the checks can see which fields a post rewrites or
	 * drops.
	 */
	private static <T extends StaticsBean> T bean(T b, String plmKey) {
		b.setPlmKey(plmKey);
		b.setAdType(AdType.POPUP);
		b.setTaskId(5);
		b.setRetCode(1);
		b.setRuntime(-1);
		return b;
	}

	@Test
	public void statisticsGoToHostOrPolymerize() throws Exception {
		Harness h = new Harness();
		try {
			// Once adlayout is marked as the host SDK, its impressions and clicks go to the Host
			// endpoints, and other platforms' events go to the Polymerize ones.
			SdkEnum.ADLAYOUT.setHostSdk(true);
			StaticsManager statics = StaticsManager.getInstance(RuntimeEnvironment.getApplication());
			statics.countImpression(bean(new StaticsBean(), "adlayout"));
			statics.countClick(bean(new StaticsBean(), "adlayout"));
			statics.countImpression(bean(new StaticsBean(), "admob"));
			StaticsBean click = bean(new StaticsBean(), "inmobi");
			click.setErrorText("x");
			statics.countClick(click);
			StaticsBeanExt jump = bean(new StaticsBeanExt(), "adlayout");
			jump.setPreviousSdk("admob");
			jump.setRuntime(12);
			jump.setPreviousSdkRuntime(34);
			statics.countJump(jump);
			StaticsBean request = bean(new StaticsBean(), "mmedia");
			request.setErrorText("no fill");
			request.setRuntime(0);
			statics.countRequest(request);
			// The posts are read only after the server log holds all six.
			until("six posts", () -> h.server.log().size() == 6);
			assertEquals(1, h.log("/log/ShowHost.do", "\"plmKey\":\"adlayout\"").size());
			assertEquals(1, h.log("/log/ClickHost.do", "\"plmKey\":\"adlayout\"").size());
			String show = h.log("/log/ShowPolymerize.do").get(0);
			// A Polymerize impression carries sessionId "default" and leaves out runtime and
			// errorText, even though runtime was set.
			assertTrue(show, show.contains("\"sessionId\":\"default\"") && show.contains("\"plmKey\":\"admob\"")
					&& show.contains("\"adType\":2") && show.contains("\"plmId\":5") && !show.contains("runtime")
					&& !show.contains("errorText"));
			String clicked = h.log("/log/ClickPolymerize.do").get(0);
			// The click is posted with retCode 0 although the bean held 1, and its error text "x"
			// is dropped.
			assertTrue(clicked, clicked.contains("\"retCode\":0") && !clicked.contains("errorText"));
			String jumped = h.log("/log/FailJumpPolymerize.do").get(0);
			// A jump is reported under the previous platform. plmKey is admob, skip_plm_id is
			// adlayout, runtime is admob's 34 and runtime2 is adlayout's 12.
			assertTrue(jumped, jumped.contains("\"plmKey\":\"admob\"") && jumped.contains("\"skip_plm_id\":\"adlayout\"")
					&& jumped.contains("\"runtime\":34") && jumped.contains("\"runtime2\":12"));
			String requested = h.log("/log/PlatformRequest.do").get(0);
			// Unlike clicks and impressions, request posts keep errorText and send a runtime of 0.
			assertTrue(requested, requested.contains("\"errorText\":\"no fill\"") && requested.contains("\"runtime\":0"));
		} finally {
			h.stop();
		}
	}

	@Test
	public void failureCountsPerAdType() {
		// The counters are global to the enum, so they are cleared first so that no earlier test's
		// counts leak in.
		SdkEnum.destroy();
		SdkEnum.INMOBI.countFailedTimes(AdType.POPUP);
		SdkEnum.INMOBI.countFailedTimes(AdType.FULLSCREEN);
		SdkEnum.INMOBI.countFailedTimes(AdType.ICON);
		SdkEnum.INMOBI.countFailedTimes(AdType.VEDIO);
		// One failure each for POPUP and FULLSCREEN gives 2, so the two types share a counter,
		// while ICON counts alone. A VEDIO failure leaves its count at 0. ADMOB stays 0, so counts
		// are kept per platform.
		assertEquals(2, SdkEnum.INMOBI.getFailedTimes(AdType.FULLSCREEN));
		assertEquals(1, SdkEnum.INMOBI.getFailedTimes(AdType.ICON));
		assertEquals(0, SdkEnum.INMOBI.getFailedTimes(AdType.BANNER));
		assertEquals(0, SdkEnum.INMOBI.getFailedTimes(AdType.VEDIO));
		assertEquals(0, SdkEnum.ADMOB.getFailedTimes(AdType.POPUP));
		// INMOBI's limit is 2, which the shared POPUP and FULLSCREEN count has just reached.
		assertEquals(2, SdkEnum.INMOBI.getMaxFaildCount());
		SdkEnum.destroy();
		assertEquals(0, SdkEnum.INMOBI.getFailedTimes(AdType.POPUP));
	}
}
