// Stand-in for the Baidu map SDK's SDKInitializer: the stand-in map needs no setup.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/** Does nothing: the stand-in map has no native engine or key check to start. */
	public static void initialize(Context context) {
	}
}
