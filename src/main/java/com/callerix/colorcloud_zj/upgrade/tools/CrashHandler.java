/*
 * Installs itself as the process-wide uncaught exception handler, writes each crash to a
 * timestamped log file, then hands the crash to the handler that was installed before, or kills
 * the process if there was none. init must run before crashes are caught; getInstance alone
 * installs nothing. mContext is only used to find a folder when MyApplication.rootFile is unset.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import android.content.Context;

import com.callerix.colorcloud_zj.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理：把异常堆栈写入 MyApplication.rootFile 下的 crash-时间.log，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	/**
	 * Handler found at init; it stays null if none existed, and then uncaughtException ends the
	 * process itself.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复初始化时不能把自己当作原来的处理器，否则会无限递归
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written first, because the handler called next may end the process.
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 保存异常信息到文件，返回文件；写入失败时返回 null
	 */
	File saveCrashInfo(Thread thread, Throwable ex) {
		File dir = MyApplication.rootFile;
		// Falls back to a DIRNAME folder under internal files when rootFile is unset; without
		// either, nothing is written and null is returned.
		if (dir == null && mContext != null) {
			dir = new File(mContext.getFilesDir(), MyApplication.DIRNAME);
		}
		if (dir == null) {
			return null;
		}
		Date now = new Date();
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now);
		File file = new File(dir, "crash-" + time + ".log");
		PrintWriter pw = null;
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// FileWriter replaces any file of the same name, and any failure here is caught below
			// and gives null, so a failed write never stops the crash from being passed on.
			pw = new PrintWriter(new FileWriter(file));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			pw.println("version: " + Utility.getVersion());
			pw.println("thread: " + (thread == null ? "" : thread.getName()));
			ex.printStackTrace(pw);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing flushes the buffered text; without it the log could stay empty.
			if (pw != null) {
				pw.close();
			}
		}
	}
}
