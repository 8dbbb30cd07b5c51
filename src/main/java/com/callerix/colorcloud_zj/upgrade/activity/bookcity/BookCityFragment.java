/*
 * Shows the book-city web page inside its tab. The fragment enables JavaScript and loads
 * HttpUrls.BookCity_Url, and a loading panel stays visible until the WebViewClient hides it when a
 * page finishes.
 */
package com.callerix.colorcloud_zj.upgrade.activity.bookcity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseFragment;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;

/**
 * 书城：网页
 */
public class BookCityFragment extends BaseFragment {
	private WebView webview;
	private View ll_wv_loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_bookcity, null);
		((TextView) view.findViewById(R.id.tv_bar)).setText(R.string.maintab_bookcity);
		ll_wv_loading = view.findViewById(R.id.ll_wv_loading);
		webview = (WebView) view.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开，加载完成后隐藏加载提示
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs after every page, but once the panel is GONE nothing shows it again,
				// so later navigations run without it.
				ll_wv_loading.setVisibility(View.GONE);
			}
		});
		webview.loadUrl(HttpUrls.BookCity_Url);
		return view;
	}
}
