/*
 * Initializes process-wide state when the application starts: the map SDK, the crash handler,
 * cached display metrics and a storage root directory. The static getters then expose this state
 * to the rest of the app. They read fields that are set in onCreate, so before it runs they return
 * null or throw a NullPointerException.
 */
package com.callerix.colorcloud_zj;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.callerix.colorcloud_zj.upgrade.tools.CrashHandler;

import java.io.File;

public class MyApplication extends Application {
	private static MyApplication instance;
	private static Context context;
	private static DisplayMetrics metrics;
	public static File rootFile;
	public static final String DIRNAME = "TYSC";
	public String lib_key = "lib";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SDKInitializer.initialize(this);
		context = getApplicationContext();
		CrashHandler.getInstance().init(getApplicationContext());
		metrics = getResources().getDisplayMetrics();
		// The root goes under external storage only when that storage is mounted and its directory
		// exists. Otherwise it falls back to the app's private files directory, so rootFile is
		// always set once onCreate finishes.
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		boolean dirFile = Environment.getExternalStorageDirectory().exists();
		if (sdCardExist && dirFile) {
			File sdRoot = Environment.getExternalStorageDirectory();
			rootFile = new File(sdRoot, DIRNAME);
			if (!rootFile.exists())
				rootFile.mkdirs();
		}else{
			// instance was assigned at the start of onCreate, so this returns the running
			// application rather than a new one.
			File sdRoot = MyApplication.getInstance().getFilesDir();
			rootFile = new File(sdRoot, DIRNAME);
			if (!rootFile.exists())
				rootFile.mkdirs();
		}
	}

	public static MyApplication getInstance() {
		if(instance==null){
			instance = new MyApplication();
		}
		return instance;
	}

	public static Context getAppContext() {
		return context;
	}

	public static int getWidth() {
		return metrics.widthPixels;
	}

	public static int getHeight() {
		return metrics.heightPixels;
	}
	public static String getLogoDir(){
		File file = new File(rootFile, "cc_logo");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
}
