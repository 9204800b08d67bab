/*
 * Runs each RcAd job end to end under Robolectric against the local ad server. The Harness sets
 * that server up before every test and stops it after. Each test starts ExampleActivity hosts
 * through Harness and waits with until for a view or a logged request. It then asserts on drawable
 * sizes, texts, started intents, shared preferences or request counts. Tests that need other
 * server answers first rewrite the copied data files through h.platforms or h.ads, before the host
 * starts.
 */
package com.nordetix.rcad;

import static com.nordetix.rcad.Harness.dialog;
import static com.nordetix.rcad.Harness.finish;
import static com.nordetix.rcad.Harness.host;
import static com.nordetix.rcad.Harness.idle;
import static com.nordetix.rcad.Harness.rcAd;
import static com.nordetix.rcad.Harness.until;
import static com.nordetix.rcad.example.RcAdExample.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetix.rcad.bean.SessionResult;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.example.ExampleActivity;
import com.nordetix.rcad.util.DBAdapter;
import com.nordetix.rcad.view.AdDialog;
import com.nordetix.rcad.view.FullAdDialog;
import com.nordetix.rcad.view.NordetixBannerView;
import com.nordetix.rcad.view.NordetixIconView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** One test a job of RcAd, the host being ExampleActivity. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	private Harness h;

	@Before
	public void setUp() throws Exception {
		h = new Harness();
	}

	@After
	public void tearDown() {
		h.stop();
	}

	/**
	 * Returns null while the RcAd has no child, while its first child is another view type, or
	 * while the image has no drawable yet. That makes it usable as an until condition.
	 */
	private static ImageView bannerImage(RcAd ad) {
		if (ad.getChildCount() == 0 || !(ad.getChildAt(0) instanceof NordetixBannerView)) {
			return null;
		}
		ImageView image = find(ad.getChildAt(0), ImageView.class);
		return image != null && image.getDrawable() != null ? image : null;
	}

	@Test
	public void bannerShowsOwnAdAndReportsIt() throws Exception {
		RcAd ad = rcAd(host(AdType.BANNER));
		until("banner", () -> bannerImage(ad) != null);
		assertEquals(320, bannerImage(ad).getDrawable().getIntrinsicWidth());
		// The own ad must be posted to /log/ShowHost.do twice, once with retCode 2 and once with
		// retCode 0. The wait label calls these the request and impression posts, and the == 1
		// checks also prove neither was repeated.
		until("request and impression posts", () -> h.log("/log/ShowHost.do", "\"retCode\":2", "\"adinfoId\":\"101\"").size() == 1
				&& h.log("/log/ShowHost.do", "\"retCode\":0", "\"adinfoId\":\"101\"").size() == 1);
	}

	@Test
	public void layoutAttributesChooseThePlacement() throws Exception {
		// The placements XML is walked by hand, and each RcAd start tag is turned into an
		// attribute set. This exercises the constructor that reads layout attributes without a
		// layout inflater.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XmlResourceParser parser = activity.getResources().getXml(
				activity.getResources().getIdentifier("placements", "xml", activity.getPackageName()));
		List<RcAd> ads = new ArrayList<RcAd>();
		for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG && parser.getName().equals("RcAd")) {
				ads.add(new RcAd(activity, Xml.asAttributeSet(parser)));
			}
		}
		// Each of four placements must send one platform list request carrying its own adType and
		// its own label text.
		until("platform lists", () -> h.log("getPlatformTag", "\"adType\":2", "pop").size() == 1
				&& h.log("getPlatformTag", "\"adType\":3", "ico").size() == 1
				&& h.log("getPlatformTag", "\"adType\":4", "full").size() == 1
				&& h.log("getPlatformTag", "\"adType\":1", "Default_label").size() == 1);
		// The fifth RcAd must never build an adController, and the total of four getPlatformTag
		// requests confirms it sent nothing.
		assertNull(Harness.get(ads.get(4), "adController"));
		assertEquals(4, h.log("getPlatformTag").size());
		for (RcAd ad : ads) {
			ad.destroyAd();
		}
	}

	@Test
	public void popupShowsDialogAndKeepsDailyCount() throws Exception {
		// One own-ad entry with num 1. After the first popup the second host fetches the platform
		// list, but must not request popup ads again that day.
		h.platforms(2, "[{\"id\":21,\"name\":\"p\",\"plm_id\":\"adlayout\",\"skip_plm_id\":\"adlayout\",\"runtime\":0,\"num\":1}]");
		ActivityController<ExampleActivity> first = host(AdType.POPUP);
		until("popup dialog", () -> dialog() instanceof AdDialog);
		ImageView image = find(dialog().getWindow().getDecorView(), ImageView.class);
		assertEquals(240, image.getDrawable().getIntrinsicWidth());
		// The daily count is kept in the shared preferences file named like the entry's plm_id, as
		// showTimes plus showDate set to today. It therefore outlives the finished host.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("adlayout", Context.MODE_PRIVATE);
		assertEquals(1, prefs.getInt("showTimes", 0));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getString("showDate", ""));
		finish(first);

		host(AdType.POPUP);
		until("second platform list", () -> h.log("getPlatformTag", "\"adType\":2").size() == 2);
		// A second of idling gives the second host time to send the popup ad request it must not
		// make; only then is the single request asserted.
		idle(1000);
		assertEquals(1, h.log("getAdvertsingsPopup").size());
	}

	@Test
	public void fullscreenShowsDialogUntilDestroyed() throws Exception {
		RcAd ad = rcAd(host(AdType.FULLSCREEN));
		until("fullscreen dialog", () -> dialog() instanceof FullAdDialog);
		Dialog full = dialog();
		// The button label must match the fixed text that Utils.getDownLoadName returns.
		assertEquals("Fullscreen App", find(full.getWindow().getDecorView(), TextView.class).getText().toString());
		assertEquals("Download", find(full.getWindow().getDecorView(), Button.class).getText().toString());
		until("impression post", () -> h.log("/log/ShowHost.do", "\"retCode\":0", "\"adinfoId\":\"401\"").size() == 1);
		// destroyAd must dismiss the dialog itself, since the assertion runs right after it
		// without idling the looper.
		ad.destroyAd();
		assertFalse(full.isShowing());
	}

	@Test
	public void iconOpensDialogAndItsLink() throws Exception {
		ActivityController<ExampleActivity> host = host(AdType.ICON);
		RcAd ad = rcAd(host);
		// A visibility of 0 is View.VISIBLE, so the icon must be both attached and shown.
		until("icon", () -> ad.getChildCount() == 1 && ad.getChildAt(0) instanceof NordetixIconView
				&& ad.getChildAt(0).getVisibility() == 0);
		assertEquals(48, find(ad.getChildAt(0), ImageView.class).getDrawable().getIntrinsicWidth());
		// The icon click opens the AdDialog at once, so dialog() is read without idling. Clicking
		// the dialog's image then starts the ad's market link and posts the click.
		ad.getChildAt(0).performClick();
		assertTrue(dialog() instanceof AdDialog);
		find(dialog().getWindow().getDecorView(), ImageView.class).performClick();
		Intent opened = shadowOf(host.get()).getNextStartedActivity();
		assertEquals("market://details?id=com.example.icon", opened.getDataString());
		until("click post", () -> h.log("/log/ClickHost.do", "\"adinfoId\":\"301\"").size() == 1);
	}

	@Test
	public void clickedAdIsNotShownAgainInsideTheWindow() throws Exception {
		String ad = "{\"adinfo_id\":\"%s\",\"ad_id\":\"1\",\"adType\":2,\"link_url\":\"market://details?id=%s\","
				+ "\"icon_url\":\"http://ads.adserver.example/images/banner.png\"}";
		// Three own ads with runtime 1: 101 and 103 link to com.a, and 102 links to com.b.
		h.ads("Banner", "{\"runtime\":1,\"isIdle\":0,\"list\":[" + String.format(ad, "101", "com.a") + ","
				+ String.format(ad, "103", "com.a") + "," + String.format(ad, "102", "com.b") + "]}");
		ActivityController<ExampleActivity> host = host(AdType.BANNER);
		RcAd rcAd = rcAd(host);
		until("banner", () -> bannerImage(rcAd) != null);
		// After 101 is clicked, the next list request must carry 101, and 103 must get no
		// impression because it shares com.a. The ad for com.b must still be shown.
		rcAd.getChildAt(0).performClick();
		assertEquals("market://details?id=com.a", shadowOf(host.get()).getNextStartedActivity().getDataString());
		until("click post", () -> h.log("/log/ClickHost.do", "\"adinfoId\":\"101\"").size() == 1);
		until("next list request", () -> h.log("getAdvertsingsBanner", "101").size() == 1);
		assertEquals(0, h.log("/log/ShowHost.do", "\"retCode\":0", "\"adinfoId\":\"103\"").size());
		until("impression of the other app's ad", () -> h.log("/log/ShowHost.do", "\"retCode\":0", "\"adinfoId\":\"102\"").size() >= 1);
	}

	@Test
	public void sessionIsReusedReplacedAndRecreated() throws Exception {
		// A session the server never issued, saved with a day of life and created now, so the
		// library uses it. Its getPlatformTag must be followed by exactly one createUserSession,
		// and then a list request on session-1.
		SessionResult unknown = new SessionResult();
		unknown.setSessionID("never-issued");
		unknown.setExpireTime(24 * 60 * 60);
		unknown.setCreatedTime(System.currentTimeMillis());
		DBAdapter.getInstance(RuntimeEnvironment.getApplication()).saveSession(unknown);
		ActivityController<ExampleActivity> host = host(AdType.BANNER);
		until("banner after a new session", () -> bannerImage(rcAd(host)) != null);
		assertEquals(1, h.log("getPlatformTag", "never-issued").size());
		assertEquals(1, h.log("createUserSession").size());
		assertEquals(1, h.log("getPlatformTag", "session-1", "\"adpos_key\":\"example\"").size());
		finish(host);

		// The second host must reuse the stored session-1: no further createUserSession, and a
		// second getPlatformTag carrying it.
		ActivityController<ExampleActivity> again = host(AdType.BANNER);
		until("banner on the stored session", () -> bannerImage(rcAd(again)) != null);
		assertEquals(1, h.log("createUserSession").size());
		assertEquals(2, h.log("getPlatformTag", "session-1").size());
		finish(again);

		// Created 120 s ago with an expire time of 60, against 24*60*60 for a day above, so this
		// stored session is past due. The third host must therefore get session-2.
		SessionResult expired = new SessionResult();
		expired.setSessionID("session-1");
		expired.setExpireTime(60);
		expired.setCreatedTime(System.currentTimeMillis() - 120 * 1000);
		DBAdapter.getInstance(RuntimeEnvironment.getApplication()).saveSession(expired);
		ActivityController<ExampleActivity> last = host(AdType.BANNER);
		until("banner on a replaced session", () -> bannerImage(rcAd(last)) != null);
		assertEquals(1, h.log("getPlatformTag", "session-2").size());
	}

	@Test
	public void destroyDetachAndExitRelease() throws Exception {
		// With runtime 2, a placement still working after destroyAd would send new requests within
		// the 3 s of idling below; the equal counts prove none came.
		h.platforms(1, "[{\"id\":11,\"name\":\"b\",\"plm_id\":\"adlayout\",\"skip_plm_id\":\"adlayout\",\"runtime\":2}]");
		ActivityController<ExampleActivity> host = host(AdType.BANNER);
		// Two ShowHost posts, the request and impression of the one own ad, mark the banner as
		// fully reported before it is released.
		until("banner and its posts", () -> bannerImage(rcAd(host)) != null && h.log("ShowHost.do").size() == 2);
		rcAd(host).destroyAd();
		int requests = h.server.log().size();
		idle(3000);
		assertEquals(requests, h.server.log().size());

		ActivityController<ExampleActivity> second = host(AdType.BANNER);
		until("second banner and its posts", () -> bannerImage(rcAd(second)) != null && h.log("ShowHost.do").size() == 4);
		// finish ends the host through Activity.finish, so ExampleActivity calls RcAd.exit, and
		// the server must log no further requests afterwards.
		finish(second);
		requests = h.server.log().size();
		idle(3000);
		assertEquals(requests, h.server.log().size());

		ActivityController<ExampleActivity> third = host(AdType.BANNER);
		// After exit, a fresh host must still be able to build its state again and show a banner.
		until("banner after exit", () -> bannerImage(rcAd(third)) != null);
	}
}
