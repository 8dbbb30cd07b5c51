/*
 * Shows the current reader's borrowed books in a list. onCreate hands the adapter the same `book`
 * list instance and then calls getBook. getBook posts the reader id to the lend endpoint, replaces
 * the list contents with the parsed books, shows the count and refreshes the list. When at least
 * one book came back, getBookImg posts the collected ISBNs and copies each returned cover URL onto
 * the matching book before refreshing again. Both requests write into that one shared list, so the
 * adapter sees every change without being handed a new list.
 */
package com.callerix.colorcloud_zj.upgrade.activity.bookshelf.history;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.BookBean;
import com.callerix.colorcloud_zj.upgrade.bean.BookImg;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BorrowActivity extends BaseActivity{
	private  TextView tv_num;
	private BorrowListAdapter adapter;
	private ListView mListView;
	/**
	 * The adapter holds this exact instance, so it is changed in place and never reassigned.
	 */
	private List<BookBean.Book>book = new ArrayList<BookBean.Book>();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrow);
		tv_num = (TextView) findViewById(R.id.num);
		mListView = (ListView) findViewById(R.id.mlistview);
		adapter = new BorrowListAdapter(this,book);
		mListView.setAdapter(adapter);
		findViewById(R.id.iv_back).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BorrowActivity.this.finish();
					}
				});
		getBook();
	}
    private void getBook() {
		dialog_loading.show();
    	RequestParams params = new RequestParams();
   	 	params.addBodyParameter("reader",reader.getRdid());
   	 	// The request body carries the reader id from the base class and a fixed type value of
   	 	// "2".
   	 	params.addBodyParameter("type","2");
   	 netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.LENDBOOK_URL,
   			 params,
 				new RequestCallBack<String>() {

 					@Override
 					public void onSuccess(ResponseInfo<String> responseInfo) {
 						String resultJSON = responseInfo.result;
 						// Only a body that starts with "{" and ends with "}" is parsed. An empty
 						// string or any other text falls to the network-unavailable toast.
 						if (resultJSON.startsWith("{")
 								&& resultJSON.endsWith("}")) {
 							Gson gson = new Gson();
 							BookBean mBean = gson.fromJson(resultJSON,
 									BookBean.class);
 							// Only the message "success" replaces the list. Any other message is
 							// shown to the user as the toast text.
 							if (mBean.getMessage().equals("success")) {
 								// removeAll on the list itself empties it, so a repeated call
 								// replaces the earlier results instead of appending duplicates.
 								book.removeAll(book);
 								book.addAll(mBean.getBook());
 								// The count is shown as plain text; for example, three books
 								// become "3".
 								tv_num.setText(book.size()+"");
 								adapter.refresh(book);
 								dialog_loading.dismiss();
 								// Covers are requested only for a non-empty list, so an empty ISBN
 								// array is never posted.
 								if(book.size()>0)
 								{
 									//根据book获取img
 									getBookImg();
 								}
 							}else {
 								dialog_loading.dismiss();
 								UIs.showToast(BorrowActivity.this, mBean.getMessage(), 0);
 							}
 						} else {
 							dialog_loading.dismiss();
 							UIs.showToast(BorrowActivity.this, R.string.network_not_available, 0);
 						}
 				}

 					@Override
 					public void onFailure(HttpException error, String msg) {
 						dialog_loading.dismiss();
 						UIs.showToast(BorrowActivity.this, R.string.network_not_available, 0);
 					}
 				});

	}
    /**
	 * 根据isbn 获取书籍的封面
	 */
	private void getBookImg() {
		// Builds a map that Gson serialises as {"isbn":[...]}, keeping the list order. Two books
		// give an array holding their two ISBNs.
		Map<String,List<String>> result = new HashMap<String, List<String>>();
		List<String> temp = new ArrayList<String>();
		for (int i = 0; i < book.size(); i++) {
			temp.add(book.get(i).getIsbn());
		}
		result.put("isbn", temp);
		Gson gson = new Gson();
		String json = gson.toJson(result);
			RequestParams params = new RequestParams();
			// The whole JSON string travels in a single form field named "data".
			params.addBodyParameter("data", json);
			netWorkUtil.getHttp().send(
							HttpRequest.HttpMethod.POST,HttpUrls.GETBOOKIMG_URL,
							params, new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException error,String msg) {
								}
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String resultJSON = responseInfo.result;
									if (resultJSON.startsWith("{")&& resultJSON.endsWith("}")) {
										Gson gson = new Gson();
										BookImg mBean = gson.fromJson(resultJSON,
												BookImg.class);
										if(mBean.getMessage().equals("success"))
										{
											List<BookImg.BookImgs> bookimg = mBean.getBook();
											// For each returned cover, scans the books for the
											// first ISBN that matches ignoring case, so "x"
											// matches "X". The break means that when two books
											// share an ISBN, only the first of them gets the
											// cover.
											for (int i = 0; i < bookimg.size(); i++ ) {
												String isbn = bookimg.get(i).getIsbn();
												String coverimage = bookimg.get(i).getCoverimage();
												for (int j = 0; j < book.size(); j++) {
													if(isbn.equalsIgnoreCase(book.get(j).getIsbn())){
														book.get(j).setCoverimage(coverimage);
														break;
													}
												}
											}
										}
									}
									// Runs after every response that reaches onSuccess, whether or
									// not any cover was matched.
									adapter.refresh(book);

								}

							});
	}
}
