/*
 * Lets the reader pick a library in two steps on one screen. getProvinces POSTs to
 * HttpUrls.lib_url, stores every library in allLibs and collects the distinct province names, in
 * first-seen order, for the province list. Tapping a province makes showLibraries filter allLibs
 * into libs and swap which ListView is visible. Tapping a library saves it through spUtil, returns
 * RESULT_OK and closes the screen. onBackPressed undoes the swap before leaving, and the visible
 * list is the only record of which step the screen is in.
 */
package com.callerix.colorcloud_zj.upgrade.activity.selectprovince;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.ProvincesBean;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择省份，再选择该省的图书馆，选中的图书馆由 SPUtil.saveLibrary 保存
 */
public class SelectProvinceActivity extends BaseActivity {

	private ListView lv_province, lv_library;
	private TextView tv_bar;
	/**
	 * Every library from the last successful response, replaced whole, so showLibraries only has
	 * data once getProvinces has succeeded.
	 */
	private List<ProvincesBean.libs> allLibs = new ArrayList<ProvincesBean.libs>();
	/**
	 * Distinct province names backing the province adapter; a tapped row's position indexes this
	 * list directly.
	 */
	private List<String> provinces = new ArrayList<String>();
	/**
	 * Libraries of the chosen province, in the same order as the names shown, so a tapped position
	 * maps to the matching entry.
	 */
	private List<ProvincesBean.libs> libs = new ArrayList<ProvincesBean.libs>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_province);
		tv_bar = (TextView) findViewById(R.id.tv_bar);
		tv_bar.setText(R.string.select_province);
		lv_province = (ListView) findViewById(R.id.lv_province);
		lv_library = (ListView) findViewById(R.id.lv_library);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showLibraries(provinces.get(position));
			}
		});
		lv_library.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes libs, which showLibraries rebuilt in step with the names
				// adapter, so the saved library is the row the reader tapped.
				spUtil.saveLibrary(libs.get(position));
				setResult(RESULT_OK);
				finish();
			}
		});
		// Without a network no request is sent and the province list stays empty behind the error.
		if (netWorkUtil.isNetworkAvailable()) {
			getProvinces();
		} else {
			UIs.ShowNetWorkErr(this);
		}
	}

	/**
	 * 图书馆列表，按省份分组
	 */
	private void getProvinces() {
		// The dialog is dismissed in both callbacks, so every way out of the request closes it.
		dialog_loading.show();
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.lib_url, new RequestParams(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog_loading.dismiss();
						String result = responseInfo.result;
						// A null or non-JSON body counts as a server error, not as a network
						// failure.
						if (result != null && utility.isJson(result)) {
							ProvincesBean bean = new Gson().fromJson(result, ProvincesBean.class);
							// Only a message of "success", in any case, is read as data; any other
							// message is shown to the reader as it came.
							if ("success".equalsIgnoreCase(bean.getMessage())) {
								allLibs = bean.getLibs();
								for (ProvincesBean.libs lib : allLibs) {
									// contains keeps each province once, in the order it first
									// appears; libraries in A, B, A give provinces A, B.
									if (!provinces.contains(lib.getProvince())) {
										provinces.add(lib.getProvince());
									}
								}
								lv_province.setAdapter(new ArrayAdapter<String>(SelectProvinceActivity.this,
										android.R.layout.simple_list_item_1, provinces));
							} else {
								UIs.showToast(SelectProvinceActivity.this, bean.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							UIs.showToast(SelectProvinceActivity.this, R.string.dialog_connect_server_err, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						UIs.showToast(SelectProvinceActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT);
					}
				});
	}

	private void showLibraries(String province) {
		// A new list each time, so choosing a second province never keeps entries from the first.
		libs = new ArrayList<ProvincesBean.libs>();
		List<String> names = new ArrayList<String>();
		for (ProvincesBean.libs lib : allLibs) {
			// Matching is exact, so names that differ in case or spacing count as separate
			// provinces.
			if (province.equals(lib.getProvince())) {
				libs.add(lib);
				names.add(lib.getName());
			}
		}
		lv_library.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv_province.setVisibility(View.GONE);
		lv_library.setVisibility(View.VISIBLE);
		tv_bar.setText(R.string.select_library);
	}

	/**
	 * 在图书馆列表时返回省份列表
	 */
	@Override
	public void onBackPressed() {
		// A visible library list is the only sign of the second step; going back shows the
		// province list with its old adapter, so nothing is fetched again.
		if (lv_library.getVisibility() == View.VISIBLE) {
			lv_library.setVisibility(View.GONE);
			lv_province.setVisibility(View.VISIBLE);
			tv_bar.setText(R.string.select_province);
		} else {
			super.onBackPressed();
		}
	}
}
