/*
 * Changes the user's password. ViewClick handles the back and confirm views. On confirm it copies
 * the three fields into strings, validates them, builds the request into the `params` field and
 * posts it when the network is available. getdata parses the reply; code "1" saves the new
 * password, passed through SPUtil.encryptPassword, to preferences and closes the screen.
 * getParams_2 must run before getChangePass, because the request reads the `params` field it
 * fills.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.MsgCode;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ChangePassActivity extends BaseActivity {

	private EditText et_confirm_password;
	private EditText et_set_password;
	private EditText et_initial_password;
	private String confirmPass;
	private String setPass;
	private String initialPass;
	/**
	 * Written by getParams_2 and sent by getChangePass; it is null until the first confirm that
	 * passes verify.
	 */
	RequestParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepass);
		findView();
	}

	private void findView() {
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		et_set_password = (EditText) findViewById(R.id.et_set_password);
		et_initial_password = (EditText) findViewById(R.id.et_initial_password);
	}

	/**
	 * Takes a snapshot of the fields, so validation, the request and the saved password all use
	 * the text as it was at click time.
	 */
	private void getString() {
		initialPass = et_initial_password.getText().toString();
		setPass = et_set_password.getText().toString();
		confirmPass = et_confirm_password.getText().toString();
	}

	public void ViewClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ChangePassActivity.this.finish();
			break;

		case R.id.tv_confirm_change:
			getString();
			// Each check shows its own toast when it fails, so there is no extra message here.
			if (verify()) {
				getParams_2();
				// The params are built before the connectivity check; when offline they stay
				// unsent until the next confirm rebuilds them.
				if (netWorkUtil.isNetworkAvailable()) {
					getChangePass();
				} else {
					UIs.ShowNetWorkErr(this);
				}
			}
			break;
		}
	}

	/**
	 * 获取修改密码的信息
	 */
	private void getChangePass() {
		// The dialog is closed on both callback paths, by onFailure directly or at the end of
		// getdata.
		dialog_loading.show();
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.mdpass_url,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						getdata(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dialogDismiss();
						UIs.showToast_bottom(ChangePassActivity.this, "网络连接失败");
					}
				});
	}

	protected void getdata(String result) {
		// A null, empty or non-JSON reply (as judged by utility.isJson) gets the same toast as a
		// failed connection.
		if (result != null && !TextUtils.isEmpty(result)
				&& utility.isJson(result)) {
			Gson gson = new Gson();
			MsgCode bean = gson.fromJson(result, MsgCode.class);
			// Only code "1" counts as success, but the server's message is toasted in both cases.
			if (bean.getCode().equals("1")) {
				UIs.showToast(this, bean.getMessage(), 0);
				SharedPreferences.Editor edit = sp.edit();
				// Saves setPass as read at click time, under the "password" key, after
				// SPUtil.encryptPassword.
				edit.putString("password", SPUtil.encryptPassword(setPass));
				edit.commit();
				finish();
			} else {
				UIs.showToast(this, bean.getMessage(), 0);
			}
		} else {
			UIs.showToast_bottom(this, "网络连接失败");
		}
		// Runs on every branch, so no reply leaves the loading dialog open.
		dialogDismiss();
	}

	private boolean verifyInitialPass(String initialPass) {
		boolean result = false;
		if (TextUtils.isEmpty(initialPass)) {
			UIs.showToast(this, R.string.initial_password_error, 0);
		} else {
			result = true;
		}
		return result;
	}

	private boolean verifySetPass(String setPass) {
		boolean result = false;
		if (TextUtils.isEmpty(setPass)) {
			UIs.showToast(this, R.string.set_password_error, 0);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 验证确认用户密码是否为空
	 * 
	 * @param ConfirmPass
	 * @return
	 */
	private boolean verifyConfirmPass(String ConfirmPass) {
		boolean result = false;
		if (TextUtils.isEmpty(ConfirmPass)) {
			UIs.showToast(this, R.string.password_error, 0);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 验证两次密码是否一致
	 * 
	 * @param password
	 * @param str_newPassword
	 * @return
	 */
	private boolean verifyPassword(String password, String str_newPassword) {
		boolean result = false;
		if (!password.equals(str_newPassword)) {
			UIs.showToast(this, R.string.password_error, 0);
		} else {
			result = true;
		}
		return result;
	}

	private boolean verify() {
		// The && chain stops at the first failure, so only one toast shows. For example, an empty
		// old password with mismatched new passwords reports only initial_password_error. An empty
		// confirm field and a mismatch share the password_error text.
		return verifyInitialPass(initialPass) && verifySetPass(setPass)
				&& verifyConfirmPass(confirmPass)
				&& verifyPassword(setPass, confirmPass);

	}

	private void getParams_2() {
		params = new RequestParams();
		// The reader id comes from the "username" preference and falls back to "no" when that key
		// is absent.
		params.addBodyParameter("rdid", sp.getString("username", "no"));
		params.addBodyParameter("oldPass", initialPass);
		params.addBodyParameter("newPass", setPass);

	}
}
