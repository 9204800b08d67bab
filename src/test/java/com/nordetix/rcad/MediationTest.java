/*
 * Checks how banner and popup placements move between ad platforms, using platform lists written
 * into the server data before each host starts. Hosts come from Harness. shown reads the received
 * ad from the RcAd's private adController by reflection to tell which platform delivered it, and
 * ownBanner detects the library's own banner view. stubs.Network decides whether third-party
 * requests fill; the Harness turns fill off, and the tests that need filled ads turn it on.
 */
package com.nordetix.rcad;

import static com.nordetix.rcad.Harness.finish;
import static com.nordetix.rcad.Harness.host;
import static com.nordetix.rcad.Harness.rcAd;
import static com.nordetix.rcad.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordetix.rcad.bean.AdWrapper;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.example.ExampleActivity;
import com.nordetix.rcad.view.NordetixBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Network;

/** Mediation between platforms: fallback, third-party fill, rotation and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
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
	 * Every entry gets id 7, with name and plm_id both set to the platform key, so entries differ
	 * only by platform, fallback key and runtime.
	 */
	private static String entry(String platform, String skip, int runtime) {
		return "{\"id\":7,\"name\":\"" + platform + "\",\"plm_id\":\"" + platform + "\",\"skip_plm_id\":\"" + skip
				+ "\",\"runtime\":" + runtime + "}";
	}

	/** The platform of the ad the placement received, or null. */
	private static SdkEnum shown(RcAd ad) {
		// Yields null until the controller exists and has received an ad, so shown works as an
		// until condition.
		Object controller = Harness.get(ad, "adController");
		AdWrapper received = controller == null ? null : (AdWrapper) Harness.get(controller, "receivedAd");
		return received == null ? null : SdkEnum.getSdkEnum(received.getAd().getSdkCode());
	}

	private static boolean ownBanner(RcAd ad) {
		return ad.getChildCount() == 1 && ad.getChildAt(0) instanceof NordetixBannerView
				&& ad.getChildAt(0).getVisibility() == 0;
	}

	@Test
	public void noFillFallsBackToSkipPlatform() throws Exception {
		h.platforms(1, "[" + entry("admob", "adlayout", 60) + "]");
		RcAd ad = rcAd(host(AdType.BANNER));
		until("own banner", () -> ownBanner(ad));
		// With fill off the listed platform fails. The library must post FailJumpPolymerize naming
		// both keys, log one PlatformRequest with retCode 1, count one failure on SdkEnum, and
		// show the own banner named by skip_plm_id.
		until("jump post", () -> h.log("FailJumpPolymerize", "\"plmKey\":\"admob\"", "\"skip_plm_id\":\"adlayout\"").size() == 1);
		assertEquals(1, h.log("PlatformRequest", "\"plmKey\":\"admob\"", "\"retCode\":1").size());
		assertEquals(1, SdkEnum.ADMOB.getFailedTimes(AdType.BANNER));
	}

	@Test
	public void failedJumpMovesPastPlatformsThatCannotServe() throws Exception {
		// The first entry falls back to a key that cannot serve, and the second cannot serve
		// either. The placement must reach the own-ad entry using a single platform list request.
		h.platforms(1, "[" + entry("admob", "inmobi", 60) + "," + entry("chartboost", "chartboost", 60) + ","
				+ entry("adlayout", "adlayout", 60) + "]");
		RcAd ad = rcAd(host(AdType.BANNER));
		until("own banner", () -> ownBanner(ad));
		until("jump post", () -> h.log("FailJumpPolymerize", "\"plmKey\":\"admob\"", "\"skip_plm_id\":\"inmobi\"").size() == 1);
		assertEquals(1, h.log("getPlatformTag").size());
	}

	@Test
	public void filledThirdPartyAdsReachThePlacement() throws Exception {
		// With fill on, each listed banner platform must add its expected view class as the RcAd's
		// last child. The last key in the table is expected to appear as the library's own banner
		// view.
		Network.setFill(true);
		String[][] banners = { { "admob", "com.google.ads.AdView" }, { "inmobi", "com.inmobi.androidsdk.IMAdView" },
				{ "mmedia", "com.millennialmedia.android.MMAdView" }, { "imobile", "jp.co.imobile.android.AdView" },
				{ "adlantis", "jp.adlantis.android.AdlantisView" }, { "mobfox", "com.adsdk.sdk.banner.AdView" },
				{ "nexage", NordetixBannerView.class.getName() } };
		for (String[] banner : banners) {
			h.platforms(1, "[" + entry(banner[0], "adlayout", 60) + "]");
			ActivityController<ExampleActivity> host = host(AdType.BANNER);
			RcAd ad = rcAd(host);
			until(banner[0] + " banner", () -> ad.getChildCount() > 0
					&& ad.getChildAt(ad.getChildCount() - 1).getClass().getName().equals(banner[1]) && shown(ad) != null);
			finish(host);
		}
		for (String popup : new String[] { "admob", "inmobi", "mmedia", "flurry", "chartboost", "mopub" }) {
			h.platforms(2, "[" + entry(popup, "adlayout", 0) + "]");
			ActivityController<ExampleActivity> host = host(AdType.POPUP);
			until(popup + " interstitial", () -> shown(rcAd(host)) == SdkEnum.getSdkEnum(popup));
			finish(host);
		}
		// Across both loops, the first platform key must have exactly one ShowPolymerize post.
		assertEquals(1, h.log("ShowPolymerize", "\"plmKey\":\"admob\"").size());
	}

	@Test
	public void rotationKeepsSamePlatformAndRefetchesList() throws Exception {
		// Two own-ad entries, then one that cannot fill, all with runtime 1. The second own-ad
		// turn keeps the ad already shown, so only one PlatformRequest and one banner ad list are
		// logged for it.
		h.platforms(1, "[" + entry("adlayout", "adlayout", 1) + "," + entry("adlayout", "adlayout", 1) + ","
				+ entry("admob", "adlayout", 1) + "]");
		RcAd ad = rcAd(host(AdType.BANNER));
		until("own banner", () -> ownBanner(ad));
		until("request counted for the kept ad", () -> h.log("PlatformRequest", "\"plmKey\":\"adlayout\"").size() == 1);
		assertEquals(1, h.log("getAdvertsingsBanner").size());
		until("next platform requested", () -> h.log("PlatformRequest", "\"plmKey\":\"admob\"", "\"retCode\":1").size() == 1);
		assertEquals(1, h.log("getPlatformTag").size());
		// Once the last entry has been tried, the placement must fetch the platform list a second
		// time.
		until("emptied list fetched again", () -> h.log("getPlatformTag").size() == 2);
	}

	@Test
	public void backKeyClosesChartboostOnly() throws Exception {
		RcAd banner = rcAd(host(AdType.BANNER));
		until("own banner", () -> ownBanner(banner));
		// The own banner and own popup both leave the back key to the host by returning false.
		assertFalse(banner.onBackClick());

		ActivityController<ExampleActivity> ownPopup = host(AdType.POPUP);
		until("own popup", () -> shown(rcAd(ownPopup)) == SdkEnum.ADLAYOUT);
		assertFalse(rcAd(ownPopup).onBackClick());
		finish(ownPopup);

		Network.setFill(true);
		h.platforms(2, "[" + entry("chartboost", "adlayout", 0) + "]");
		ActivityController<ExampleActivity> chartboost = host(AdType.POPUP);
		until("chartboost interstitial", () -> shown(rcAd(chartboost)) == SdkEnum.CHARTBOOST);
		// With that platform's interstitial shown, the first back press must be consumed. The
		// second press, with the interstitial gone, must not be.
		assertTrue(rcAd(chartboost).onBackClick());
		assertFalse(rcAd(chartboost).onBackClick());
	}
}
