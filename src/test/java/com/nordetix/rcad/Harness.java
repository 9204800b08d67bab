package com.nordetix.rcad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.nordetix.rcad.base.RefreshedSessionManager;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.example.ExampleActivity;
import com.nordetix.rcad.statics.StaticsManager;
import com.nordetix.rcad.util.DBAdapter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AdServer;
import stubs.Network;

/**
 * The device around the tests: the stand-in ad server over a copy of stubs/data reached through
 * the proxy settings, the manifest's permissions granted, and the library's process-wide state
 * cleared as a new process would have it.
 */
public class Harness {
	public final AdServer server;
	private final File data;
	/**
	 * Static so that the static host() can record each host; stop() clears it between tests.
	 */
	private static final List<ActivityController<ExampleActivity>> hosts = new ArrayList<ActivityController<ExampleActivity>>();

	public Harness() throws Exception {
		// The tests share one JVM, so these singletons are cleared to start each test as a fresh
		// process would.
		for (Class<?> c : new Class<?>[] { RefreshedSessionManager.class, DBAdapter.class, StaticsManager.class }) {
			setStatic(c, "instance", null);
		}
		com.nordetix.rcad.view.manager.NordetixAdManager.destory();
		SdkEnum.destroy();
		// Third-party fill is off unless a test turns it on.
		Network.setFill(false);
		// Edits made by platforms() and ads() go to a temporary copy, so stubs/data stays as it is
		// and no edit reaches another test.
		data = Files.createTempDirectory("addata").toFile();
		for (File f : new File("stubs/data").listFiles()) {
			copy(f, new File(data, f.getName()));
		}
		server = new AdServer(data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Port 0 lets the server pick a free port; the proxy properties route the library's HTTP
		// through it.
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
	}

	/** Finishes the hosts still running, as the app would, and stops the server. */
	public void stop() {
		for (ActivityController<ExampleActivity> host : hosts) {
			// A host already destroyed is skipped. Finishing the others makes their onDestroy call
			// RcAd.exit().
			if (!host.get().isDestroyed()) {
				finish(host);
			}
		}
		hosts.clear();
		// Also covers hosts that were destroyed without finishing, whose onDestroy skipped exit.
		RcAd.exit();
		server.stop();
	}

	/** Replaces the platform list the server answers for an adType code. */
	public void platforms(int adTypeCode, String list) throws Exception {
		// The key is the code as text, e.g. "1", and list must be a JSON array text such as
		// "[{...}]".
		edit("platforms.json", String.valueOf(adTypeCode), new JSONObject("{\"list\":" + list + "}"));
	}

	/** Replaces the own ads the server answers for a slot (Banner, Popup, Icon, Full). */
	public void ads(String slot, String json) throws Exception {
		edit("ads.json", slot, new JSONObject(json));
	}

	private void edit(String file, String key, JSONObject value) throws Exception {
		File f = new File(data, file);
		// Reads and rewrites the whole file, so the other keys keep their values.
		JSONObject all = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		Files.write(f.toPath(), all.put(key, value).toString().getBytes("UTF-8"));
	}

	/** Starts the example host with one RcAd of the type, its window focused. */
	public static ActivityController<ExampleActivity> host(AdType type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
				.putExtra(ExampleActivity.EXTRA_AD_TYPE, type.name());
		ActivityController<ExampleActivity> host = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
		hosts.add(host);
		return host.windowFocusChanged(true);
	}

	public static RcAd rcAd(ActivityController<ExampleActivity> host) {
		return host.get().getRcAd();
	}

	/** Ends the host as an app finishes. */
	public static void finish(ActivityController<ExampleActivity> host) {
		host.get().finish();
		// finish comes first so that isFinishing() is true in onDestroy.
		host.pause().stop().destroy();
	}

	/** Runs the main looper until the condition holds, failing after 15 s. */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		// The timeout is 15 s of wall time, and each round runs the looper for about 20 ms.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			idle(20);
		}
	}

	/** Runs the main looper for a while, its clock keeping pace with the real one. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			// The looper clock moves 10 ms for every 10 ms of real sleep, so delayed posts and
			// background threads stay in step. The do-while runs at least one round, even for 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Requests the server received whose path and body contain all the parts. */
	public List<String> log(String... parts) {
		List<String> found = new ArrayList<String>();
		for (String line : server.log()) {
			boolean all = true;
			for (String p : parts) {
				// A line must contain every part; with no parts, every line matches.
				all &= line.contains(p);
			}
			if (all) {
				found.add(line);
			}
		}
		return found;
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A latest dialog that is already dismissed reads as no dialog.
		return d != null && d.isShowing() ? d : null;
	}

	/** A private field's value, looked up through the superclasses. */
	public static Object get(Object target, String field) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f.get(target);
			} catch (ReflectiveOperationException e) {
				// look in the superclass
			}
		}
		// Thrown when no class in the chain declares the field. A subclass field hides a
		// superclass field of the same name.
		throw new IllegalArgumentException(field);
	}

	private static void setStatic(Class<?> c, String field, Object value) throws Exception {
		// getDeclaredField finds only fields declared in c itself, not inherited ones.
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) {
				copy(f, new File(to, f.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}
}
