/*
 * Gives fragments the same helpers as BaseActivity, built from the host activity in onAttach: the
 * network and bitmap helpers, the "config" preferences, SPUtil and Utility. These fields stay null
 * until the fragment is attached, so subclasses can rely on them only from onAttach onward. The
 * casts require the host to be a FragmentActivity whose application is MyApplication; otherwise
 * onAttach throws ClassCastException.
 */
package com.callerix.colorcloud_zj.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.callerix.colorcloud_zj.MyApplication;
import com.callerix.colorcloud_zj.upgrade.tools.BitmapHelp;
import com.callerix.colorcloud_zj.upgrade.tools.NetWorkUtil;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;
import com.callerix.colorcloud_zj.upgrade.tools.Utility;
import com.lidroid.xutils.BitmapUtils;

public class BaseFragment extends Fragment {
	public Activity ctx;
	public Context context;
	public BitmapUtils bitmapUtils;
	public NetWorkUtil netWorkUtil;
	public MyApplication app;
	public Context appContext;
	public LayoutInflater mInflater;
	public int mHeight;
	public int mWidth;
	public SharedPreferences sp;
	public SPUtil spUtil;
	public FragmentActivity fragmentActivity;
	public Utility utility;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		this.ctx = activity;
		this.fragmentActivity = (FragmentActivity) activity;
		this.appContext = activity.getApplicationContext();
		this.app = (MyApplication) activity.getApplication();
		this.mInflater = activity.getLayoutInflater();
		netWorkUtil = NetWorkUtil.getInstance(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		sp = activity.getSharedPreferences("config", Activity.MODE_PRIVATE);
		spUtil = new SPUtil(activity);
		utility = new Utility();
	}
}
