/*
 * Drives ExampleActivity under Robolectric once for each of the four ad types. For each one it
 * prints what the placement shows, where an ad click leads, and finally every request the local ad
 * server logged. The server starts first, and the http proxy properties point at its port so that
 * the library's HTTP traffic reaches it. The loop then creates, focuses, waits on, clicks and
 * finishes one host per type. find and describe both walk a view tree depth first: find locates a
 * click target and describe prints a nested summary.
 */
package com.nordetix.rcad.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetix.rcad.RcAd;
import com.nordetix.rcad.constants.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.AdServer;

/**
 * Plays the device: starts the stand-in ad server, grants the manifest's permissions, starts
 * ExampleActivity for each ad type with window focus and prints what the placement shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RcAdExample {

	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(new File("stubs/data"));
		// Port 0 lets the server pick a free port, and the proxy property below must name the port
		// it returns.
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		for (AdType type : new AdType[] { AdType.BANNER, AdType.POPUP, AdType.ICON, AdType.FULLSCREEN }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
					.putExtra(ExampleActivity.EXTRA_AD_TYPE, type.name());
			ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent)
					.setup().windowFocusChanged(true);
			RcAd rcAd = controller.get().getRcAd();
			// Popup and fullscreen ads appear as dialogs instead of children of the RcAd. The wait
			// therefore checks ShadowDialog for those two types, and checks the RcAd's first child
			// for banner and icon.
			boolean dialogAd = type == AdType.POPUP || type == AdType.FULLSCREEN;
			long deadline = System.currentTimeMillis() + 20000;
			// Polls for up to 20 s of wall-clock time and idles the main looper between checks, so
			// work posted to the main thread runs. On timeout the loop simply ends and whatever is
			// on screen is printed.
			while (System.currentTimeMillis() < deadline
					&& (dialogAd ? ShadowDialog.getLatestDialog() == null : rcAd.getChildCount() == 0
							|| rcAd.getChildAt(0).getVisibility() != View.VISIBLE)) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("== " + type + " ==");
			System.out.println("RcAd shows: " + describe(rcAd));
			// The icon placement opens its dialog only when clicked, so the click must come before
			// the latest dialog is read below.
			if (type == AdType.ICON && rcAd.getChildCount() > 0) {
				rcAd.getChildAt(0).performClick();
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			System.out.println("dialog: " + (dialog == null ? "none"
					: dialog.getClass().getSimpleName() + (dialog.isShowing() ? " showing " : " hidden ")
							+ describe(dialog.getWindow().getDecorView())));
			// A fullscreen dialog is clicked on its first Button, and popup and icon dialogs on
			// their first ImageView. A banner is clicked directly as the RcAd's first child, and
			// with no dialog find gets null and returns null.
			Class<? extends View> clicked = type == AdType.FULLSCREEN ? Button.class : ImageView.class;
			View target = type == AdType.BANNER ? rcAd.getChildAt(0)
					: find(dialog == null ? null : dialog.getWindow().getDecorView(), clicked);
			if (target != null) {
				target.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				// getNextStartedActivity gives the intent the click launched, or null when nothing
				// was started.
				Intent opened = shadowOf(controller.get()).getNextStartedActivity();
				System.out.println("an ad click opens: " + (opened == null ? "nothing" : opened.getData()));
			}
			controller.pause().stop();
			// Calling finish before destroy makes isFinishing true in ExampleActivity.onDestroy,
			// so RcAd.exit runs after every type.
			controller.get().finish();
			controller.destroy();
			// Clearing the latest dialog keeps the next type's dialog wait from seeing this type's
			// dialog.
			ShadowDialog.reset();
			Thread.sleep(500);
		}
		System.out.println("== the ad server received ==");
		for (String line : server.log()) {
			System.out.println(line);
		}
		server.stop();
	}

	/** The first view of the class, depth first, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View v, Class<T> cls) {
		// The view itself is checked before its children, so a matching ViewGroup wins over
		// matches inside it. A null view is an instance of no class and ends at return null.
		if (cls.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Builds one line such as LinearLayout[ImageView(image 320x50), Button"Download"]: the simple
	 * class name, then quoted text when non-empty, then the intrinsic drawable size when one is
	 * set, then the children in brackets, recursing depth first.
	 */
	static String describe(View v) {
		StringBuilder sb = new StringBuilder(v.getClass().getSimpleName());
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("\"").append(((TextView) v).getText()).append("\"");
		}
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			sb.append("(image ").append(((ImageView) v).getDrawable().getIntrinsicWidth()).append("x")
					.append(((ImageView) v).getDrawable().getIntrinsicHeight()).append(")");
		}
		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
			sb.append("[");
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(i > 0 ? ", " : "").append(describe(((ViewGroup) v).getChildAt(i)));
			}
			sb.append("]");
		}
		return sb.toString();
	}
}
