/*
 * Lists the book stores of the reader's library in a main tab. onAttach keeps the host
 * MainActivity, whose loading dialog and reader the request uses. onCreateView binds
 * SelectStoreAdapter to storeList, and onStart posts the reader's libcode to lib_store_url each
 * time the fragment starts, so coming back to the tab reloads the list. A "success" reply in any
 * letter case replaces the list contents; other replies show the server message or a network
 * toast.
 */
package com.callerix.colorcloud_zj.upgrade.activity.nearby;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseFragment;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.oldcy.SelectStoreAdapter;
import com.callerix.colorcloud_zj.upgrade.bean.StoresBean;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近：读者所在图书馆的书店列表
 */
public class NearbyFragment extends BaseFragment {
	private MainActivity parentCtx;
	private SelectStoreAdapter adapter;
	/**
	 * The same instance given to the adapter; it is only cleared and refilled, never reassigned.
	 */
	private List<StoresBean.Stores> storeList = new ArrayList<StoresBean.Stores>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to MainActivity; any other host throws ClassCastException
		// when attaching.
		parentCtx = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_nearby, null);
		((TextView) view.findViewById(R.id.tv_bar)).setText(R.string.maintab_nearby);
		ListView lv_store = (ListView) view.findViewById(R.id.lv_store);
		adapter = new SelectStoreAdapter(ctx, storeList);
		lv_store.setAdapter(adapter);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (netWorkUtil.isNetworkAvailable()) {
			getbookStore();
		} else {
			UIs.ShowNetWorkErr(ctx);
		}
	}

	//获取书店信息
	private void getbookStore() {
		parentCtx.dialog_loading.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("libcode", parentCtx.reader.getLibcode());
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.lib_store_url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				// Dismissed before parsing, so the dialog closes on every reply path.
				parentCtx.dialogDismiss();
				if (json != null && utility.isJson(json)) {
					StoresBean stores = new Gson().fromJson(json, StoresBean.class);
					if (stores.getMessage().equalsIgnoreCase("success")) {
						// A success with no stores array still clears the list, so the screen
						// shows no stores instead of the previous results.
						storeList.clear();
						if (stores.getStores() != null) {
							storeList.addAll(stores.getStores());
						}
						adapter.notifyDataSetChanged();
					} else {
						UIs.showToast(ctx, stores.getMessage(), Toast.LENGTH_SHORT);
					}
				} else {
					UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				parentCtx.dialogDismiss();
				UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
			}
		});
	}
}
