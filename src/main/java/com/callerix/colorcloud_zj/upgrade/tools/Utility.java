/*
 * Two helpers: isJson parses text with Gson and accepts only an object or an array, turning any
 * parse error into false; getVersion reads the installed version name through the application
 * context.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import android.content.Context;

import com.callerix.colorcloud_zj.MyApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 工具：JSON 校验与版本名
 */
public class Utility {

	/**
	 * 是否为 JSON 对象或数组
	 */
	public boolean isJson(String json) {
		if (json == null) {
			return false;
		}
		try {
			JsonElement element = JsonParser.parseString(json);
			// A bare string or number parses without error but is still rejected here.
			return element.isJsonObject() || element.isJsonArray();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 当前应用的版本名，获取失败时为 ""
	 */
	public static String getVersion() {
		try {
			Context context = MyApplication.getAppContext();
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
