/*
 * Takes a photo with a camera app or picks one from the gallery, turns it into a square avatar
 * JPEG and returns its path. onClick launches the chosen app. onActivityResult picks the source
 * URI, and for camera shots it reads the EXIF rotation from camera.jpg. clip then decodes at
 * reduced size, crops the centre square, rotates and scales it with one matrix and writes
 * avatar.jpg. Any failure shows a toast and leaves the screen open.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.callerix.colorcloud_zj.MyApplication;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选择头像：拍照或从相册选取，裁成正方形并缩放后保存到 MyApplication.getLogoDir()，
 * 以 "photo_path" 返回其路径
 */
public class SelectClipPicActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes passed to startPicker and matched again in onActivityResult to tell the two
	 * sources apart.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	private static final int MAX_SIDE = 800;// 解码时的最大边长
	private static final int AVATAR_SIZE = 300;// 头像边长

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	/**
	 * 拍照的原图
	 */
	private File getCameraFile() {
		return new File(MyApplication.getLogoDir(), "camera.jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri;
			try {
				// 清单中声明了 FileProvider（xml/file_paths）时以 content:// 交给相机
				uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", getCameraFile());
			} catch (RuntimeException e) {
				uri = Uri.fromFile(getCameraFile());
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// The write grant lets the camera app write the photo into the content URI it was
			// handed.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startPicker(intent, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startPicker(intent, PICK_PHOTO);
			break;
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private void startPicker(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (android.content.ActivityNotFoundException e) {
			UIs.showToast(this, "没有可用的应用！", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick returns silently and leaves this chooser open.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = null;
		int degree = 0;
		if (requestCode == TAKE_PHOTO) {
			File file = getCameraFile();
			uri = Uri.fromFile(file);
			// Only camera photos get EXIF rotation; gallery picks always use 0 degrees.
			degree = readDegree(file);
		} else if (requestCode == PICK_PHOTO && data != null) {
			uri = data.getData();
		}
		String path = uri == null ? null : clip(uri, degree);
		if (path == null) {
			UIs.showToast(this, "图片读取失败！", Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("photo_path", path);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 相机照片的 EXIF 方向
	 */
	private int readDegree(File file) {
		try {
			// A missing tag or unreadable file gives 0, as do orientations other than the three
			// plain rotations.
			int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
		}
		return 0;
	}

	/**
	 * 解码（缩小采样）、取中间的正方形、缩放到头像大小并保存为 JPEG，返回保存路径
	 */
	private String clip(Uri uri, int degree) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Example: a 3000x2000 image gives 3000 > 800, then 1500 > 800, then 750, so sample is
			// 4 and the bitmap decodes at about 750x500.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return null;
			}
			// Continuing the example: side is 500, the crop starts at x=(750-500)/2=125, y=0, and
			// the scale is 300/500=0.6, giving 300x300. Rotating a square keeps it square at every
			// degree.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			matrix.postScale((float) AVATAR_SIZE / side, (float) AVATAR_SIZE / side);
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side, matrix, true);
			// A fixed file name, so each run overwrites the previous avatar, just as each camera
			// shot reuses camera.jpg.
			File file = new File(MyApplication.getLogoDir(), "avatar.jpg");
			FileOutputStream out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
