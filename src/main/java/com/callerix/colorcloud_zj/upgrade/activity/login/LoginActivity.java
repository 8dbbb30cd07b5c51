/*
 * Signs a reader in with card number and password, then fetches the library's module setting and
 * opens MainActivity. doLogin reads the fields and uses checkLogin to reject empty ones, and
 * getLoginData posts them to the reader endpoint. getdata saves the response and credentials and
 * hands over to getTwoLogin, which posts the libcode to the module endpoint and stores module and
 * isLogin. tv_login stays unclickable while a request is pending and is re-enabled on each failure
 * path. Separately, a ResizeLayout listener sends messages to InputHandler, which reshapes the
 * layout when the keyboard shrinks it.
 */
package com.callerix.colorcloud_zj.upgrade.activity.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.activity.selectprovince.SelectProvinceActivity;
import com.callerix.colorcloud_zj.upgrade.bean.ModuleBean;
import com.callerix.colorcloud_zj.upgrade.bean.ReaderBean;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.callerix.colorcloud_zj.upgrade.view.ResizeLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	private EditText et_user,et_password;// 用户名与密码的输入编辑框
	private TextView tv_login;// 按钮的登录
	private String username,password;// 用户名与密码信息
	private InputMethodManager imm;// 键盘管理器
	private LinearLayout ll_main, ll_logo, ll_tv;// 主布局、Logo布局与输入区布局
	/**
	 * BIGGER and SMALLER travel in arg1 of a MSG_RESIZE message.
	 */
	private static final int BIGGER = 1;// 放大界面
	private static final int SMALLER = 2;// 缩小界面
	private static final int MSG_RESIZE = 3;// 界面尺寸变化的消息
	private  InputHandler mHandler = new InputHandler();
	ResizeLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		appManager.addActivity(this);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// findViews must run first, because ResizeListener uses layout.
		findViews();
		ResizeListener();
		String sp_username = sp.getString("username", "no");
		String sp_password = SPUtil.getPassword(sp);
		// "no" is the default returned when nothing is stored, so those fields stay blank.
		if (!sp_username.equals("no")) {
			et_user.setText(sp_username);
		}
		if (!sp_password.equals("no")) {
			et_password.setText(sp_password);
		}
	}

	/**
	 * 监听布局尺寸变化（软键盘弹出或收起）
	 */
	private void ResizeListener() {
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int width, int height, int oldWidth, int oldHeight) {
				int change = BIGGER;
				// A shrink of more than 10% counts as SMALLER: old height 1800 and new 1500 is
				// below 1620. Any smaller change, or growth, sends BIGGER.
				if (height < oldHeight * 9 / 10) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
	}

	private void findViews() {
		layout=(ResizeLayout) findViewById(R.id.layout);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_logo = (LinearLayout) findViewById(R.id.ll_logo);
		ll_tv = (LinearLayout) findViewById(R.id.ll_tv);
		et_user =(EditText) findViewById(R.id.et_user);
		et_password =(EditText) findViewById(R.id.et_password);
		tv_login = (TextView) findViewById(R.id.tv_login);
	}

	/**
	 * 登录布局控件的点击事件
	 */
	public void loginClick(View v) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.tv_login:// 点击登录按钮
			doLogin();
			break;
		case R.id.tv_select:// 点击跳转到选择省份界面
			Intent intent = new Intent(LoginActivity.this,SelectProvinceActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * 点击登录方法
	 */
	private void doLogin() {
		username = et_user.getText().toString();// 获取输入的用户名
		password = et_password.getText().toString();// 获取输入的密码
		// 验证用户名与密码是否为空
		if (checkLogin()) {
			if (netWorkUtil.isNetworkAvailable()) {
				tv_login.setClickable(false);// 确定登录按钮只能点击一次
				((TextView)dialog_loading.findViewById(R.id.tv_content)).setText(R.string.login_loading);// 设置加载提示文字
				dialog_loading.show();
				// 获取接口的数据
				getLoginData();
			} else {
				// With no network the button stays usable so the user can retry.
				tv_login.setClickable(true);
				UIs.ShowNetWorkErr(LoginActivity.this);
			}
		}
	}
	/**
	 * 登录接口
	 */
	private void getLoginData() {
		RequestParams params = new RequestParams();
		// 读者证件号与密码
		params.addBodyParameter("rdid", username );
		params.addBodyParameter("password", password);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.reader_url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				getdata(responseInfo.result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dialogDismiss();
				tv_login.setClickable(true);
				UIs.showToast_bottom(LoginActivity.this, "登录失败,请检查网络连接");
				
			}
		});

	}
	/**
	 * 获取接口返回的信息
	 * @param result 接口返回信息的String
	 */
	protected void getdata(String result) {
		// Empty or non-JSON input, or any message other than "success", re-enables the button,
		// closes the dialog and toasts the reason.
		if (result != null && !TextUtils.isEmpty(result) && utility.isJson(result)) {
			Gson gson = new Gson();
			ReaderBean bean = gson.fromJson(result, ReaderBean.class);
			if (bean.getMessage().equals("success")) {
				SPUtil.saveJson(result, sp);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("username", username);
				// The password is stored through SPUtil.encryptPassword, and onCreate reads it
				// back with SPUtil.getPassword.
				edit.putString("password", SPUtil.encryptPassword(password));
				edit.commit();
				// The loading dialog stays up here; getTwoLogin closes it when its request ends.
				getTwoLogin(bean);
			} else {
				tv_login.setClickable(true);
				dialog_loading.dismiss();
				UIs.showToast_bottom(this, bean.getMessage());
			}
		} else {
			tv_login.setClickable(true);
			dialog_loading.dismiss();
			UIs.showToast_bottom(this, "登录失败！");
		}
	}

	/**
	 * Returns true only when both fields are non-empty; otherwise it shows a dialog whose button
	 * focuses the first empty field.
	 */
	private boolean checkLogin() {
		boolean flag = false;
		if (TextUtils.isEmpty(username)) {
			UIs.callDialogMsgPositiveButton(this, R.string.name_not_null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					et_user.requestFocus();
				}
			});
		} else if (TextUtils.isEmpty(password)) {
			UIs.callDialogMsgPositiveButton(this, R.string.name_not_null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					et_password.requestFocus();
				}
			});
		} else {
			flag = true;
		}
		return flag;
	}
	/**
	 * 二次登录接口，获取图书馆的功能模块
	 * @param bean 读者信息
	 */
	private void getTwoLogin(ReaderBean bean) {
		// The loading dialog is dismissed at the start of onSuccess and in onFailure, and every
		// failing branch re-enables tv_login.
		RequestParams params = new RequestParams();
		params.addBodyParameter("libcode", bean.getLibcode());
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.module_url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						dialog_loading.dismiss();
						if (result != null) {
							// 二次签权后得到的模板值
							if (utility.isJson(result)) {
								Gson gson = new Gson();
								ModuleBean bean = gson.fromJson(result,ModuleBean.class);
								// Unlike getdata's check, this comparison ignores case.
								if (bean.getMessage().equalsIgnoreCase("success")) {
									// 得到二次结果后保存在sp中，以便请求数据的方式
									SharedPreferences.Editor edit = sp.edit();
									edit.putString("module", bean.getModule());
									edit.putBoolean("isLogin", true);
									edit.commit();
									// 跳转到MainActivity
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									startActivity(intent);
									// Finishing removes the login screen, so going back from
									// MainActivity does not return to it.
									finish();
								} else {
									tv_login.setClickable(true);
									UIs.showToast(LoginActivity.this,bean.getMessage(), Toast.LENGTH_SHORT);
								}
							} else {
								tv_login.setClickable(true);
								UIs.showToast_bottom(LoginActivity.this, "功能模块选择失败！");
							}
						} else {
							tv_login.setClickable(true);
							UIs.showToast_bottom(LoginActivity.this, "功能模块选择失败！");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						tv_login.setClickable(true);
						UIs.showToast_bottom(LoginActivity.this, "功能模块选择失败！");
					}
				});
	}

	/**
	 * Returns false both for a missing path and when the check throws; a null path, for example,
	 * raises NullPointerException in new File, which is swallowed.
	 */
	public boolean fileIsExists(String strFile) {
		boolean status = false;
		try {
			File f = new File(strFile);
			if (f.exists()) {
				status = true;
			}
		} catch (Exception e) {
			
		}

		return status;
	}

	/**
	 * BIGGER restores weightSum 5, shows the logo and top-aligns the inputs; SMALLER drops to
	 * weightSum 3, hides the logo and centres the inputs. Other message codes are ignored.
	 */
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {// 放大界面
					ll_main.setWeightSum(5);
					ll_logo.setVisibility(View.VISIBLE);
					ll_tv.setGravity(Gravity.TOP);
				} else {// 缩小界面
					ll_main.setWeightSum(3);
					ll_logo.setVisibility(View.GONE);
					ll_tv.setGravity(Gravity.CENTER);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
