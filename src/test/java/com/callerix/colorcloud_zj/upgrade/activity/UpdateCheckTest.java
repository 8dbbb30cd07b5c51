/*
 * Checks the update prompt that appears after login. With the library data as shipped, the prompt
 * offers version 9.9, and accepting it starts a download that ends in an error toast with no file
 * kept. With the version field rewritten to 1.0, no prompt appears. The second test points the
 * server at a temporary copy of stubs/library.json through the colorcloud.library system property;
 * it sets the property before AppHost.fresh runs and clears it in finally.
 */
package com.callerix.colorcloud_zj.upgrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	@Test
	public void newerVersionOffersDownloadAndRejectsAForeignFile() throws Exception {
		AppHost.fresh();
		final MainActivity main = AppHost.home("13800000001", "123456");
		assertTrue(AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 9.9：\n1. 优化借阅体验\n2. 修复已知问题", shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the click, so the progress dialog exists
		// when getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在下载", shadowOf(progress).getTitle().toString());
		// The download is not cut short: max and progress both reach 16 KiB. Yet it ends with the
		// download_err toast, the dialog closed and no cc_up.apk on external storage.
		assertTrue(AppHost.until(() -> main.getString(R.string.download_err).equals(AppHost.toast())));
		assertFalse(progress.isShowing());
		assertEquals(16 * 1024, progress.getMax());
		assertEquals(16 * 1024, progress.getProgress());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "cc_up.apk").exists());
	}

	@Test
	public void upToDateAppShowsNothing() throws Exception {
		Path data = Files.createTempFile("library", ".json");
		// Only the exact text "latestVersion": "9.9" is replaced; if the JSON spacing differs, the
		// copy keeps 9.9 and a prompt would appear.
		Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/library.json")), StandardCharsets.UTF_8)
				.replace("\"latestVersion\": \"9.9\"", "\"latestVersion\": \"1.0\"").getBytes(StandardCharsets.UTF_8));
		System.setProperty("colorcloud.library", data.toString());
		try {
			AppHost.fresh();
			Robolectric.buildActivity(MainActivity.class, AppHost.login("13800000001", "123456")).setup();
			// Here until is expected to give up and return false, because no alert dialog ever
			// shows.
			assertFalse(AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		} finally {
			// Cleared in finally so a failing assertion cannot leave later tests reading the
			// temporary file, which is deleted next.
			System.clearProperty("colorcloud.library");
			Files.delete(data);
		}
	}
}
