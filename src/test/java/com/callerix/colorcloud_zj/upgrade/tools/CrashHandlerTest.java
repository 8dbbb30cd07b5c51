/*
 * Checks the crash handler MyApplication installs at startup. App first puts a recording handler
 * in place, as the platform's would be. The test can then see that a crash is written to a crash-
 * file under MyApplication.rootFile and then handed to that earlier handler.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.callerix.colorcloud_zj.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = CrashHandlerTest.App.class)
public class CrashHandlerTest {
	/**
	 * Static because App records into it during startup, before the test runs; it is never
	 * cleared, so the size check holds only while one test uses it.
	 */
	static final List<Throwable> handedOn = new ArrayList<Throwable>();

	/** The app as it starts, with the platform's handler (recording here) in place before MyApplication.onCreate. */
	public static class App extends MyApplication {
		@Override
		public void onCreate() {
			// Set before super.onCreate so MyApplication finds this as the existing default
			// handler to hand crashes on to.
			Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
			super.onCreate();
		}
	}

	@Test
	public void uncaughtExceptionIsLoggedUnderRootFileAndHandedOn() throws Exception {
		Throwable crash = new IllegalStateException("测试崩溃");
		// The handler is called directly, on the main looper's thread, instead of throwing, so the
		// test thread keeps running.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
		assertEquals(1, handedOn.size());
		// The same instance must arrive, not a wrapper.
		assertTrue(handedOn.get(0) == crash);
		String log = "";
		for (File f : MyApplication.rootFile.listFiles()) {
			// Every file starting with crash- is read and the texts are joined, so the check
			// passes whichever file holds this crash.
			if (f.getName().startsWith("crash-")) {
				log += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			}
		}
		// The frame text is a prefix of this test method's frame, where the exception was created,
		// so the check also proves the stack trace is written.
		assertTrue(log, log.contains("java.lang.IllegalStateException: 测试崩溃")
				&& log.contains("at " + CrashHandlerTest.class.getName() + ".uncaughtException"));
	}
}
