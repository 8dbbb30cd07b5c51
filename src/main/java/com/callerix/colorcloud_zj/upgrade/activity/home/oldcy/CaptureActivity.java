/*
 * Scans a QR or EAN code from the live camera preview and returns its text. onResume opens the
 * camera and registers this class for preview frames. Preview starts in onResume or
 * surfaceCreated, whichever runs once both the camera and the surface exist. Each frame is decoded
 * as is, then rotated 90 degrees, and the first hit is put under "RESULT" before the camera is
 * released and the screen finishes. The type extra changes only the hint text.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码：相机预览的每一帧用 zxing 解码（二维码、ISBN 条码），第一个结果以 "RESULT" 返回。
 * type 1 传书（扫读者二维码），type 2 查书（扫 ISBN）。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks so that onResume and surfaceCreated can tell whether preview
	 * can start yet.
	 */
	private boolean hasSurface;
	/**
	 * Preview size read in onResume; every frame is decoded as a luminance plane of exactly width
	 * times height bytes.
	 */
	private int width, height;
	/**
	 * One reader serves every frame: hints are set once in onCreate, decodeWithState reuses them,
	 * and reset clears state after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		int type = getIntent().getIntExtra("type", 1);
		((TextView) findViewById(R.id.tv_bar)).setText(R.string.code_capture);
		((TextView) findViewById(R.id.tv_title)).setText(type == 2 ? R.string.code_book_hint : R.string.pass_book_hint);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only QR, EAN-13 (the format ISBN barcodes use) and EAN-8 are tried, and TRY_HARDER
		// trades speed for a better chance of reading each frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		holder = ((SurfaceView) findViewById(R.id.surfaceview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A camera that is busy or missing ends here or as null; either way a toast is shown
			// and no scanning starts.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			UIs.showToast(this, "无法打开相机！", Toast.LENGTH_SHORT);
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// Continuous picture focus is set only when the device lists it, otherwise the default
		// focus mode stays.
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		width = size.width;
		height = size.height;
		// Display orientation changes only what the user sees; frame bytes keep the sensor
		// orientation, which is why a rotated copy is also tried.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			camera.setDisplayOrientation(90);
		}
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// After releaseCamera the field is null, so late frames are ignored; a buffer shorter than
		// the luminance plane cannot be read and is skipped.
		if (camera == null || data == null || data.length < width * height) {
			return;
		}
		Result result = decode(data, width, height);
		if (result == null) {
			// 竖屏时条码在帧里是竖的，旋转后再试一次
			result = decode(rotate(data, width, height), height, width);
		}
		if (result != null) {
			Intent intent = new Intent();
			intent.putExtra("RESULT", result.getText());
			setResult(RESULT_OK, intent);
			releaseCamera();
			finish();
		}
	}

	private Result decode(byte[] data, int w, int h) {
		try {
			// Uses the first w*h bytes as luminance with no crop, so the whole frame is searched.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			// Running in finally, the reset follows both hits and misses, so nothing from one
			// frame carries into the next.
			reader.reset();
		}
	}

	/**
	 * 亮度平面顺时针旋转 90 度
	 */
	private static byte[] rotate(byte[] data, int w, int h) {
		byte[] out = new byte[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Example with w=3, h=2: pixel (x=0,y=0) lands at 0*2+2-1-0 = 1, the end of output
				// row 0, and pixel (2,1) lands at 2*2+2-1-1 = 4, the start of output row 2, so
				// output rows are h long.
				out[x * h + h - 1 - y] = data[y * w + x];
			}
		}
		return out;
	}

	private void releaseCamera() {
		if (camera != null) {
			// Removing the callback first stops further frames; nulling the field makes repeat
			// calls do nothing, so the result path, onPause and onDestroy can each call this.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
