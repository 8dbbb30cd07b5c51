/*
 * Hands out one lazily created BitmapUtils that shows the book drawable while an image loads and
 * when it fails.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import android.content.Context;

import com.callerix.colorcloud_zj.R;
import com.lidroid.xutils.BitmapUtils;

/**
 * 全局共用一个 BitmapUtils，内存与磁盘缓存因此只有一份
 */
public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			// Built from the application context so the shared instance holds on to no activity.
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
			bitmapUtils.configDefaultLoadingImage(R.drawable.book);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.book);
		}
		return bitmapUtils;
	}
}
