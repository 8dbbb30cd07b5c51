/*
 * Drives the scanner screen with synthetic camera preview frames and checks that it finishes with
 * the decoded text only once a frame holds a code. Each case opens the screen with a type extra
 * and reaches its private camera by reflection. It then feeds a blank frame and a frame drawn from
 * a ZXing-encoded matrix, and reads back the result code and the RESULT extra.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	/** A reader's QR code, then a book's ISBN bar code: a blank frame keeps scanning, the frame with the code returns it. */
	@Test
	public void returnsTheCodeInAPreviewFrame() throws Exception {
		// Each row holds the barcode format, the text to encode and the type extra the screen is
		// opened with.
		Object[][] codes = {{BarcodeFormat.QR_CODE, "R0000002%&#3%&#1718000000000", 1}, {BarcodeFormat.EAN_13, "9787020002207", 2}};
		for (Object[] code : codes) {
			CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class,
					new Intent().putExtra("type", (Integer) code[2])).setup().get();
			// The camera field is private, so reflection is the only way to reach the camera whose
			// preview callback the screen registered; a rename in CaptureActivity breaks this
			// lookup.
			Field field = CaptureActivity.class.getDeclaredField("camera");
			field.setAccessible(true);
			Camera camera = (Camera) field.get(screen);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// A frame without a code must leave the screen open, so a failed decode keeps it
			// scanning instead of finishing.
			shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
			assertFalse(screen.isFinishing());
			// The 400x240 matrix is drawn from the frame's top-left corner, so the preview must be
			// at least that size for the whole code to fit; frame() drops anything beyond it.
			BitMatrix matrix = new MultiFormatWriter().encode((String) code[1], (BarcodeFormat) code[0], 400, 240);
			shadowOf(camera).invokePreviewCallback(frame(matrix, size.width, size.height));
			assertTrue(screen.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
			assertEquals(code[1], shadowOf(screen).getResultIntent().getStringExtra("RESULT"));
		}
	}

	/** An NV21 preview frame: the code's modules dark on white in the luminance plane, neutral chroma. */
	private static byte[] frame(BitMatrix code, int w, int h) {
		// An NV21 buffer is a w*h luminance plane followed by w*h/2 chroma bytes, so 640x480 gives
		// 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is neutral chroma; the loop below overwrites only the luminance plane, so the chroma
		// half stays at this value.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels outside the matrix, and every pixel when code is null, stay white (255),
				// which gives the blank frame.
				boolean dark = code != null && x < code.getWidth() && y < code.getHeight() && code.get(x, y);
				nv21[y * w + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}
}
