/*
 * Test helpers that drive the real screens under Robolectric against a LibraryServer on a local
 * port. fresh must run first in each test, since post and the app's requests rely on the server it
 * keeps. login, home and openFromHome build screens the way a reader reaches them, and until runs
 * the main looper so queued callbacks fire. toast and screen read back what the reader would see.
 */
package com.callerix.colorcloud_zj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.colorcloud_zj.stub.LibraryServer;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.activity.login.NewLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: the stand-in server on 127.0.0.1, HttpUrls pointed at it, the main looper run. */
public final class AppHost {
	/**
	 * Static, so the server and the app's addresses are set up once for the whole test process.
	 */
	private static LibraryServer server;

	private AppHost() {
	}

	/** Starts the server once (HttpUrls reads its settings once), or sets its library back to the data file. */
	public static LibraryServer fresh() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = LibraryServer.start(0);
			server.pointAppHere();
		} else {
			server.reset();
		}
		return server;
	}

	/** Runs the main looper while the app's requests come back, until the condition holds (10 s at most). */
	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		// Each pass runs the looper, then checks the condition; the 20 ms sleep gives network
		// threads time to post results. A timeout returns false rather than failing, so the caller
		// decides.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Logs in on the launcher screen as a reader does; returns the intent of the screen it opens, or null. */
	public static Intent login(String account, String password) throws Exception {
		final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		// If the screen never finishes, the wait ends after 10 s and there may be no started
		// activity, so null is returned.
		until(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in and opens the main screen that the login leads to. */
	public static MainActivity home(String account, String password) throws Exception {
		return Robolectric.buildActivity(MainActivity.class, login(account, password)).setup().get();
	}

	/** Logs in and taps a function of the home tab; returns the screen it opens. */
	public static <T extends Activity> T openFromHome(String account, String password, int fn) throws Exception {
		MainActivity main = home(account, password);
		main.findViewById(fn).performClick();
		return next(main);
	}

	/** Starts the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The class is loaded by name from the intent's component, so the last started intent must
		// be explicit; without one this call fails.
		return (T) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	/** The text of the latest toast (the app's toasts carry their own view), or null. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// The app's toasts use their own view, so the text is read from its message TextView
		// instead of the toast's plain text.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
	}

	/** A plain form POST to the stand-in library server; returns its answer. */
	public static String post(String path, String form) throws Exception {
		// Uses server.base(), so fresh must have run first.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			// Collects every byte until the end of the stream, then decodes the whole body as
			// UTF-8 so multi-byte characters are never split.
			for (int n; (n = in.read()) >= 0;) {
				body.write(n);
			}
		}
		return body.toString("UTF-8");
	}

	/** What the screen shows: each visible text, hint or field of the view tree, one a line. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		print(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void print(View v, StringBuilder out) {
		// A hidden view hides its whole subtree, so its children are skipped as well.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Input fields are marked first, then clickable texts, so an EditText is never marked
			// as a button.
			String kind = v instanceof EditText ? "[输入] " : v.isClickable() ? "[按钮] " : "";
			// An empty field shows its hint in parentheses: an empty input with hint X prints [输入]
			// (X).
			String text = t.getText().length() > 0 || t.getHint() == null ? t.getText().toString() : "(" + t.getHint() + ")";
			// Empty plain texts are skipped, but inputs and buttons always print, even when blank.
			if (kind.length() > 0 || text.length() > 0) {
				out.append(kind).append(text).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
