/*
 * Follows the receiving side of a pass. A reader opens the reception screen from the home entry
 * fn_01, and the test decodes the QR code it shows with ZXing. A transfer posted straight to the
 * server then makes the screen show its animation and close. The screen is also taken through a
 * pause and resume. After destroy, a second transfer is posted and the test waits a few seconds to
 * let any leftover polling run.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReceptionBookTest {
	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
	}

	/** 李娜 shows her code (rdid, books she can still borrow, time); when 张伟 passes her a book the screen closes and stops polling. */
	@Test
	public void showsMyCodeAndClosesWhenABookArrives() throws Exception {
		MainActivity main = AppHost.home("13800000002", "654321");
		main.findViewById(R.id.fn_01).performClick();
		// The screen is built from the intent the home tap started, so it gets the same extras.
		ActivityController<ReceptionBookActivity> controller = Robolectric.buildActivity(ReceptionBookActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final ReceptionBookActivity screen = controller.get();
		final ImageView code = (ImageView) screen.findViewById(R.id.iv_mycode);
		// The code image appears only after loading, so the wait is on the drawable becoming a
		// bitmap.
		assertTrue(AppHost.until(() -> code.getDrawable() instanceof BitmapDrawable));
		Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// Pixels are copied out as ARGB ints for RGBLuminanceSource; HybridBinarizer turns them
		// into the black-and-white matrix QRCodeReader decodes.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// Expected layout: rdid, separator, 3, separator, then 13 digits, the same shape
		// PassBookTest feeds to the pass screen.
		assertTrue(text, text.matches("R0000002%&#3%&#\\d{13}"));
		// 切到别的应用再回来
		controller.pause().stop().restart().start().resume();
		// The wait makes sure no loading dialog is left open before the transfer is posted.
		assertTrue(AppHost.until(() -> !screen.dialog_loading.isShowing()));

		// The transfer is posted directly to the server, so only the screen's own polling can
		// learn a book arrived.
		assertTrue(AppHost.post("/device/book-transfer.do", "to=R0000002&barcode=B0001").contains("success"));
		assertTrue(AppHost.until(() -> screen.findViewById(R.id.gif_reception).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, code.getVisibility());
		// The screen finishes by itself after showing the animation and hiding the code.
		assertTrue(AppHost.until(() -> screen.isFinishing()));
		assertEquals(screen.getString(R.string.reception_book_ok), PassBookTest.toast());
		controller.destroy();

		// 界面关闭后不再轮询：之后再收到书也不出错
		assertTrue(AppHost.post("/device/book-transfer.do", "to=R0000002&barcode=B0002").contains("success"));
		// About 4.5 seconds of waiting gives any polling still scheduled a chance to fire after
		// destroy; the result of until is ignored because the condition is only the deadline.
		long end = System.currentTimeMillis() + 4500;
		AppHost.until(() -> System.currentTimeMillis() > end);
	}
}
