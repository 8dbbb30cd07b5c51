/*
 * Builds the bottom tab bar from a comma-separated module string saved earlier, then starts a
 * silent version check. initTabs passes that string to DataUtils, which returns MainTab entries.
 * Each entry supplies an icon, a title and a fragment class, and each one becomes a tab whose
 * fragment is shown in the realtabcontent container.
 */
package com.callerix.colorcloud_zj.upgrade.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.bean.MainTab;
import com.callerix.colorcloud_zj.upgrade.tools.DataUtils;

import java.util.List;

/**
 * 主界面：底部 Tab 按图书馆的功能模块生成
 */
public class MainActivity extends BaseActivity {
	private FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initTabs();
		// 静默检查新版本
		setVersion(0);
	}

	private void initTabs() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call, because it binds the host to this activity's
		// fragment manager and to the container that swaps fragments.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		// 登录时保存的模块，如 "1,2,3,4"
		List<MainTab> tabs = new DataUtils().getMainTab(sp.getString("module", "1,2,3,4"));
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < tabs.size(); i++) {
			MainTab tab = tabs.get(i);
			// A new indicator is inflated for every tab because one view can have only one parent.
			View indicator = inflater.inflate(R.layout.tab_indicator, null);
			((ImageView) indicator.findViewById(R.id.iv_img)).setImageResource(tab.getImgID());
			((TextView) indicator.findViewById(R.id.tv_title)).setText(tab.getTitleName());
			// 同一模块可能出现两次，tag 用序号保证唯一
			mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(indicator),
					tab.getFragment(), null);
		}
	}
}
