// Stand-in for xUtils' BitmapUtils: loads images (URL or file path) into ImageViews, with memory and disk caches.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private final File diskDir;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8 / 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getByteCount() / 1024);
		}
	};
	private int loadingRes, failedRes;

	public BitmapUtils(Context context) {
		this(context, null);
	}

	public BitmapUtils(Context context, String diskCachePath) {
		diskDir = diskCachePath != null ? new File(diskCachePath) : new File(context.getCacheDir(), "xBitmapCache");
	}

	public void configDefaultLoadingImage(int resId) {
		loadingRes = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		failedRes = resId;
	}

	/** Shows url (http(s) or a local path) in view; the loading image meanwhile, the failed image on error. */
	public void display(final ImageView view, final String url) {
		final int failed = failedRes;
		pending.remove(view);
		Bitmap cached = url == null ? null : memory.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (url == null || url.length() == 0) {
			if (failed != 0) view.setImageResource(failed);
			return;
		}
		if (loadingRes != 0) view.setImageResource(loadingRes);
		pending.put(view, url);
		HttpUtils.POOL.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = load(url);
				main.post(new Runnable() {
					public void run() {
						if (bmp != null) memory.put(url, bmp);
						if (!url.equals(pending.get(view))) return; // the view shows another url by now
						pending.remove(view);
						if (bmp != null) view.setImageBitmap(bmp);
						else if (failed != 0) view.setImageResource(failed);
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		try {
			// Any url other than http(s) is read here as a file path, so an "assets/" uri fails in
			// this stub, while xUtils reads such a uri from the app's assets.
			if (!url.startsWith("http://") && !url.startsWith("https://")) return decode(new File(url));
			File f = new File(diskDir, md5(url));
			if (!f.isFile()) {
				diskDir.mkdirs();
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(15000);
				c.setReadTimeout(30000);
				try {
					if (c.getResponseCode() / 100 != 2) return null;
					File tmp = new File(diskDir, f.getName() + ".tmp");
					InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
					} finally {
						out.close();
						in.close();
					}
					if (!tmp.renameTo(f)) return null;
				} finally {
					c.disconnect();
				}
			}
			Bitmap b = decode(f);
			if (b == null) f.delete();
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/** Decodes a file, scaled down by powers of two to at most 1024 px a side. */
	private static Bitmap decode(File f) {
		if (!f.isFile()) return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int sample = 1;
		while (Math.max(o.outWidth, o.outHeight) / sample > 1024) sample *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(f.getPath(), o);
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	public void clearMemoryCache() {
		memory.evictAll();
	}

	public void clearDiskCache() {
		File[] files = diskDir.listFiles();
		if (files != null) for (File f : files) f.delete();
	}

	public void clearCache() {
		clearMemoryCache();
		clearDiskCache();
	}
}
