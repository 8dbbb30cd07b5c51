/*
 * Displays the activity_shop_location layout and does nothing else.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.app.Activity;
import android.os.Bundle;

import com.callerix.colorcloud_zj.R;

/**
 * 商户定位界面
 */
public class ShopLocationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_location);
	}

}
