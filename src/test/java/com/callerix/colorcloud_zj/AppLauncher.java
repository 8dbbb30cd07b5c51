/*
 * Prints the base address of the server that AppHost.fresh returns. Then it turns the package's
 * launch intent into its activity class, builds and sets up that activity under Robolectric, and
 * prints its class name and the text AppHost.screen reads from it.
 */
package com.callerix.colorcloud_zj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app under Robolectric, its host, against the stand-in server and prints its launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		System.out.println("服务器: " + AppHost.fresh().base());
		Context app = RuntimeEnvironment.getApplication();
		// The launcher activity comes from the manifest's launch intent, and its class is loaded
		// by name through reflection, so the code never names a specific screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("屏幕: " + screen.getClass().getSimpleName() + "\n" + AppHost.screen(screen));
	}
}
