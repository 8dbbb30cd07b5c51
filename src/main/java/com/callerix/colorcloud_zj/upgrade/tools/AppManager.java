/*
 * Keeps one static stack of activities behind a lazily created instance. addActivity first drops
 * every entry that is already finishing, then appends the given activity unless it is present.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面管理：保存打开的 Activity
 */
public class AppManager {
	/**
	 * Static and created on the first add, so it lives as long as the class is loaded.
	 */
	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加 Activity 到堆栈，已结束的 Activity 同时移出，同一个 Activity 只保存一次
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// Walking from the top down keeps the indexes still to visit valid after each remove.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).isFinishing()) {
				activityStack.remove(i);
			}
		}
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}
}
