/*
 * Shows the reader's books in a grid and switches between two sources with a pair of radio
 * buttons: rb1 loads the reader's own books, rb2 loads favorites. Both loaders first clear the
 * shared book list and redraw. Then, when the network is available, they post the reader id from
 * the hosting MainActivity and replace the list with the server's result. The own-books path makes
 * a second request for cover images by ISBN before redrawing, so MainActivity's loading dialog
 * stays open across both calls. Tapping a cell opens BookDetailActivity with the book and a
 * partype marking its tab, and onStart reloads the selected tab.
 */
package com.callerix.colorcloud_zj.upgrade.activity.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseFragment;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.activity.bookinfo.BookDetailActivity;
import com.callerix.colorcloud_zj.upgrade.activity.bookshelf.history.BorrowActivity;
import com.callerix.colorcloud_zj.upgrade.bean.BookBean;
import com.callerix.colorcloud_zj.upgrade.bean.BookImg;
import com.callerix.colorcloud_zj.upgrade.bean.ReviewMine;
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

public class BookshelfFragment extends BaseFragment {

	private Activity ctx;
	private RadioGroup rg;
	private GridView gv_book;
	private GridAdapter adapter;
	/**
	 * Shared with the grid adapter by reference; the loaders clear it in place and later reassign
	 * it to the server's list, handing the new list to the adapter through refresh.
	 */
	private List<BookBean.Book> book = new ArrayList<BookBean.Book>();
	private RadioButton rb1, rb2;
	private MainActivity parentCtx;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.ctx = activity;
		// Requires the host to be MainActivity, since its reader and loading dialog are used by
		// every request; the cast throws otherwise.
		parentCtx = (MainActivity) getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_bookshelf, null);
		// 通用标题栏设置
		((TextView) view.findViewById(R.id.tv_bar))
				.setText(R.string.maintab_bookshelf);
		ImageView iv_borrow_history = (ImageView) view
				.findViewById(R.id.iv_borrow_history);
		iv_borrow_history.setVisibility(View.VISIBLE);
		iv_borrow_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, BorrowActivity.class);
				ctx.startActivity(intent);
			}
		});

		rg = (RadioGroup) view.findViewById(R.id.rg_book);
		gv_book = (GridView) view.findViewById(R.id.gv_book);
		rb1 = (RadioButton) view.findViewById(R.id.rb1);
		rb2 = (RadioButton) view.findViewById(R.id.rb2);
		adapter = new GridAdapter(ctx, book);
		gv_book.setAdapter(adapter);
		gv_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ctx, BookDetailActivity.class);
				// partype is 0 for a book tapped on the rb1 tab and 100 on the rb2 tab; if neither
				// is checked, no partype extra is added.
				if (rb1.isChecked()) {
					// 跳书详情界面
					intent.putExtra("partype", 0);
				} else if (rb2.isChecked()) {
					intent.putExtra("partype", 100);
				}
				// The book is read from the adapter at the tapped position and passed as a
				// Serializable under the key book.
				BookBean.Book mBook = (BookBean.Book) adapter.getItem(position);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("book", mBook);
				intent.putExtras(mBundle);
				ctx.startActivity(intent);
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only rb1 or rb2 trigger a reload; any other checked id is ignored.
				switch (checkedId) {
				case R.id.rb1:
					getMybook();
					break;
				case R.id.rb2:
					getFavoritesbook();
					break;
				}
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the fragment starts, so coming back from the detail or borrow screen
		// reloads the current tab; whenever rb1 is not checked, favorites are loaded.
		if (rb1.isChecked()) {
			getMybook();
		} else {
			getFavoritesbook();
		}
	}

	/**
	 * 获取我的图书
	 */
	public void getMybook() {
		// Clears the list in place so the grid empties at once, even if the network check fails
		// and no request is sent.
		book.removeAll(book);
		adapter.refresh(book);
		if (netWorkUtil.isNetworkAvailable()) {
			getMybookJson(HttpUrls.MYBOOK_URL);
		}
	}

	/**
	 * 获取收藏的图书
	 */
	private void getFavoritesbook() {
		book.removeAll(book);
		adapter.refresh(book);
		if (netWorkUtil.isNetworkAvailable()) {
			getJson(HttpUrls.FAVORITES_URL);
		}
	}

	/**
	 * Wraps the reader id in a ReviewMine object and posts it as a JSON string in the data field;
	 * used here for the favorites URL.
	 */
	protected void getJson(String mybookUrl) {
		// 使用Gson生成json数据
		ReviewMine mReviewMine = new ReviewMine();
		mReviewMine.setReader(parentCtx.reader.getRdid());
		final Gson gson = new Gson();
		String json = gson.toJson(mReviewMine);
		// xutils上传
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", json);
		parentCtx.dialog_loading.show();
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, mybookUrl,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						parentCtx.dialog_loading.dismiss();
						String resultJSON = responseInfo.result;
						// A null or non-JSON body keeps the cleared list on screen; a success
						// message replaces the field with the server's list, and any other message
						// is toasted over the unchanged list.
						if (resultJSON != null && utility.isJson(resultJSON)) {
							BookBean mBean = gson.fromJson(resultJSON,
									BookBean.class);
							if (mBean.getMessage().equals("success")) {
								book = mBean.getBook();
								adapter.refresh(book);
							} else {
								adapter.refresh(book);
								UIs.showToast(ctx, mBean.getMessage(),
										Toast.LENGTH_SHORT);
							}
						} else
							adapter.refresh(book);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						parentCtx.dialog_loading.dismiss();
						adapter.refresh(book);
					}
				});
	}

	/**
	 * 获取我的图书
	 */
	protected void getMybookJson(String url) {
		// Unlike getJson, this sends reader and type as plain form fields, not as a JSON data
		// field.
		RequestParams params = new RequestParams();
		params.addBodyParameter("reader", parentCtx.reader.getRdid());
		params.addBodyParameter("type", "1");
		parentCtx.dialog_loading.show();
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resultJSON = responseInfo.result;
						if (resultJSON != null && utility.isJson(resultJSON)) {
							Gson gson = new Gson();
							BookBean mBean = gson.fromJson(resultJSON,
									BookBean.class);
							// On success the dialog is not dismissed here; getBookImg closes it
							// when the cover request ends, and only then is the grid redrawn.
							if (mBean.getMessage().equals("success")) {
								book = mBean.getBook();
								getBookImg();
							} else {
								parentCtx.dialog_loading.dismiss();
								adapter.refresh(book);
								UIs.showToast_bottom(ctx, mBean.getMessage());
							}
						} else {
							parentCtx.dialog_loading.dismiss();
							adapter.refresh(book);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						parentCtx.dialog_loading.dismiss();
						adapter.refresh(book);
					}
				});
	}

	/**
	 * 根据isbn获取封面图片
	 */
	private void getBookImg() {
		// Collects ISBNs in book order and posts them as {"isbn":[...]} in the data field; with no
		// books the request still goes out with an empty array.
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		List<String> isbnList = new ArrayList<String>();
		for (int i = 0; i < book.size(); i++) {
			isbnList.add(book.get(i).getIsbn());
		}
		result.put("isbn", isbnList);
		// 使用Gson生成json数据
		String json = new Gson().toJson(result);
		// xutils上传
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", json);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
				HttpUrls.GETBOOKIMG_URL, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						parentCtx.dialog_loading.dismiss();
						String resultJSON = responseInfo.result;
						// Covers are merged only from a braced body whose message is success; in
						// every other case the books keep the covers they came with.
						if (resultJSON.startsWith("{")
								&& resultJSON.endsWith("}")) {
							Gson gson = new Gson();
							BookImg mBean = gson.fromJson(resultJSON,
									BookImg.class);
							if (mBean.getMessage().equals("success")) {
								List<BookImg.BookImgs> bookimg = mBean
										.getBook();
								for (int i = 0; i < bookimg.size(); i++) {
									String isbn = bookimg.get(i).getIsbn();
									String coverimage = bookimg.get(i)
											.getCoverimage();
									// Each returned ISBN is matched case-insensitively to the
									// first book with that ISBN only: with books A, B, A and a
									// cover returned for A, only the first A gets it.
									for (int j = 0; j < book.size(); j++) {
										if (isbn.equalsIgnoreCase(book.get(j)
												.getIsbn())) {
											book.get(j)
													.setCoverimage(coverimage);
											break;
										}
									}
								}
							}
						}
						// The grid is redrawn after every successful response, whether or not
						// covers were merged.
						adapter.refresh(book);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						parentCtx.dialog_loading.dismiss();
						adapter.refresh(book);
					}
				});
	}

}
