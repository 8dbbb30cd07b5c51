/*
 * Serves as the base for the app's activities. onCreate registers the activity with the app
 * manager, builds shared helpers and a loading dialog, then restores the logged-in reader from the
 * "config" preferences, sending the user to login when that data is unusable. It also runs the
 * in-app upgrade chain: setVersion posts the current version, a non-empty server message opens
 * showDialog, its button calls downFile, and the downloaded package reaches update only after
 * hasSameSignature accepts it.
 */
package com.callerix.colorcloud_zj.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.MyApplication;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.activity.login.NewLoginActivity;
import com.callerix.colorcloud_zj.upgrade.bean.JsonMessage;
import com.callerix.colorcloud_zj.upgrade.bean.ReaderBean;
import com.callerix.colorcloud_zj.upgrade.bean.Version;
import com.callerix.colorcloud_zj.upgrade.tools.AppManager;
import com.callerix.colorcloud_zj.upgrade.tools.BitmapHelp;
import com.callerix.colorcloud_zj.upgrade.tools.NetWorkUtil;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.callerix.colorcloud_zj.upgrade.tools.Utility;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class BaseActivity extends FragmentActivity {
	/**
	 * Set by getReader from the stored login JSON; it stays null while no login is recorded.
	 */
	public ReaderBean reader;
	public SharedPreferences sp;
	public NetWorkUtil netWorkUtil;
	public AppManager appManager;
	public BitmapUtils bitmapUtils;
	public MyApplication app;
	public Utility utility;
	public Dialog dialog_loading;
	public SPUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 应用上下文丢失时从启动入口重新进入
		Context context = getApplicationContext();
		if (context == null) {
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		appManager = AppManager.getAppManager();
		appManager.addActivity(this);
		app = (MyApplication) getApplication();
		sp = getSharedPreferences("config", MODE_PRIVATE);
		netWorkUtil = NetWorkUtil.getInstance(BaseActivity.this);
		bitmapUtils = BitmapHelp.getBitmapUtils(BaseActivity.this);
		utility = new Utility();
		spUtil = new SPUtil(this);
		// Shared loading dialog that the back key can cancel but a touch outside it cannot;
		// setVersion and subclasses show it, and dialogDismiss hides it.
		dialog_loading = new Dialog(this, R.style.mydialog);
		dialog_loading.setContentView(R.layout.dialog_loading);
		dialog_loading.setCancelable(true);
		dialog_loading.setCanceledOnTouchOutside(false);
		if (dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}

		dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog_loading.dismiss();
			}
		});
		dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog_loading.dismiss();
			}
		});
		// getReader runs here and again in onStart, so on first launch the stored reader is parsed
		// twice, and it is refreshed each time the activity becomes visible again.
		getReader();
	}
	
	/**
	 * Parses the stored login JSON into reader only when the isLogin flag is set, then maps the
	 * sex code for display: "M" becomes 男 and any other value, including null, becomes 女. A
	 * non-JSON string, a message other than "success" (compared ignoring case) or a missing rdid
	 * sends the user through exit.
	 */
	private void getReader() {
		boolean ishaveLogin = sp.getBoolean("isLogin", false);
		if (ishaveLogin) {
			String json = SPUtil.getJson(sp);
			if (utility.isJson(json)) {
				Gson gson = new Gson();
				reader = gson.fromJson(json, ReaderBean.class);
				if (reader.getMessage().equalsIgnoreCase("success") && reader.getRdid()!=null) {
					if ("M".equals(reader.getSex()))
						reader.setSex("男");
					else
						reader.setSex("女");
				} else {
					exit();
				}
			} else {
				exit();
			}
		}
	}
	
	/**
	 * Clears the stored preferences through SPUtil, then writes isLogin false and bookStoreCode
	 * "no" with a synchronous commit, so the flag is already off when the login screen starts.
	 * finish then removes this activity from the back stack.
	 */
	private void exit(){
		spUtil = new SPUtil(BaseActivity.this);
		spUtil.clearSP();
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isLogin", false);
		edit.putString("bookStoreCode", "no");
		edit.commit();
		Intent intent = new Intent(BaseActivity.this,NewLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		getReader();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void dialogDismiss() {
		if (dialog_loading != null && dialog_loading.isShowing())
			dialog_loading.dismiss();
	}
	/**
	 * 隐藏键盘在屏幕空白地方
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When a view has focus, a touch that reaches the activity only closes the keyboard, and
		// the return value reports whether the keyboard was hidden. The default handler sees the
		// event only when nothing is focused.
		boolean result = false;
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			result = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
	
	/**
	 * type 1 marks a check the user asked for: it shows the loading text, dismisses it on reply,
	 * and reports an up-to-date version or a server failure. Any other type stays silent unless
	 * the server returns an upgrade message. Device "2" and the installed version are sent as JSON
	 * in the "data" body field.
	 */
	public void setVersion(final int type){
		if (type == 1) {
			((TextView) dialog_loading.findViewById(R.id.tv_content)).setText("检测中,请稍后....");
			dialog_loading.show();
		}
		Version mVersion = new Version();
		mVersion.setDevice("2");
		mVersion.setVersion(Utility.getVersion());
		
		Gson gson = new Gson();
		String json = gson.toJson(mVersion);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", json);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.VERSION_CHECK_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (type == 1) {
					dialog_loading.dismiss();
				}
				if (result != null && utility.isJson(result)) {
					Gson gson = new Gson();
					JsonMessage bean = gson.fromJson(result, JsonMessage.class);
					// A non-empty message opens the update dialog with that text; an empty message
					// counts as no update.
					if (!TextUtils.isEmpty(bean.getMessage())) {
						showDialog(bean.getMessage(),type);
					}else{
						if (type == 1) {
							UIs.callDialogMsgPositiveButton(BaseActivity.this, R.string.version_is_lastest, null);
						}
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (type == 1) {
					dialog_loading.dismiss();
					UIs.showToast(BaseActivity.this, R.string.dialog_connect_server_err, Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * Built on the UI thread and skipped while the activity is finishing, because a dialog cannot
	 * be attached to a closing window. The dialog cannot be cancelled and offers only the upgrade
	 * button.
	 */
	void showDialog(final String message, final int type) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle("更新");
					builder.setMessage(message);
					builder.setCancelable(false);
					builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downFile(type);
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});
	}
	void downFile(int type) {
		final ProgressDialog progressDialog = new ProgressDialog(BaseActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage("请稍候...");
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		File sdRoot = Environment.getExternalStorageDirectory();
		// Downloads to cc_up.apk at the external storage root, the same path that update later
		// hands to the installer.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, HttpUrls.UPDATE_URL, 
				sdRoot.getAbsolutePath() + "/cc_up.apk", 
				null, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				progressDialog.cancel();
				File apk = responseInfo.result;
				// When the callback carries no file, the known target path is checked instead.
				if (apk == null) {
					apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cc_up.apk");
				}
				if (hasSameSignature(apk)) {
					update();
				} else {
					apk.delete();
					UIs.showToast(BaseActivity.this, R.string.download_err, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.cancel();
				UIs.showToast(BaseActivity.this, R.string.download_err, Toast.LENGTH_SHORT);
			}
			@Override
			public void onLoading(long count, long current, boolean isUploading) {
				super.onLoading(count, current, isUploading);
				// Progress is tracked in raw byte counts. For a 5,000,000-byte package the max
				// becomes 5,000,000 on the first callback, and each later call only moves the bar
				// to the current count.
				if (progressDialog.getMax() != count) {
					progressDialog.setMax((int) count);
				}
				progressDialog.setProgress((int) current);
			}
		});
	}
	
	/**
	 * Accepts the archive only when it parses, carries at least one signature, has this app's
	 * package name, and its signature set equals the installed app's. Comparing them as sets
	 * ignores order. A missing installed package yields false.
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the downloaded package to the platform installer through a file Uri.
	 */
	void update(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File sdRoot = Environment.getExternalStorageDirectory();
		intent.setDataAndType(Uri.fromFile(new File(sdRoot.getAbsolutePath() + "/cc_up.apk")), "application/vnd.android.package-archive");
		startActivity(intent);
    }
}
