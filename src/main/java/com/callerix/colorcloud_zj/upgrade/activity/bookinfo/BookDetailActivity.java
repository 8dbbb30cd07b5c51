/*
 * Shows one book from the "book" extra with its review list, and for two entry points offers a
 * recommend or unrecommend button. onCreate fills the header, wires the button to putFavorites and
 * fetches reviews into a list that ReviewAdapter shares. Both requests post a single JSON "data"
 * body built by bookParams. putZAN edits an entry of that same list in place after a like changes,
 * so its position must match the rows the adapter shows.
 */
package com.callerix.colorcloud_zj.upgrade.activity.bookinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.BookBean;
import com.callerix.colorcloud_zj.upgrade.bean.JsonMessage;
import com.callerix.colorcloud_zj.upgrade.bean.ReviewBean;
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

/**
 * 图书详情：图书信息、点评列表，我的图书(partype 0)可推荐，推荐记录(partype 100)可取消推荐
 */
public class BookDetailActivity extends BaseActivity {

	private BookBean.Book book;
	/**
	 * Holds -1 when the extra is missing. Only 0 and 100 show the button, and the value also picks
	 * the URL, the request fields and the success text.
	 */
	private int partype;
	/**
	 * Created once and never reassigned: the adapter holds this same instance, so network results
	 * and putZAN change what it displays.
	 */
	private List<ReviewBean.Reviews> reviews = new ArrayList<ReviewBean.Reviews>();
	private ReviewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		// Every later step reads book, so callers must put a BookBean.Book under "book".
		book = (BookBean.Book) getIntent().getSerializableExtra("book");
		partype = getIntent().getIntExtra("partype", -1);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_bar)).setText(book.getName());
		((TextView) findViewById(R.id.tv_bookname)).setText(book.getName());
		((TextView) findViewById(R.id.tv_author)).setText(book.getAuthor());
		bitmapUtils.display((ImageView) findViewById(R.id.iv_book), book.getCoverimage());

		// 推荐 / 取消推荐，来源之外的情况不显示
		TextView tv_fav = (TextView) findViewById(R.id.tv_fav);
		// Example: partype 0 shows "推荐" and posts to FAVORITES_SAVE_URL, partype 100 shows "取消推荐"
		// and posts to FAVORITES_DELETE_URL, and -1 or any other value hides the button.
		if (partype == 0 || partype == 100) {
			tv_fav.setVisibility(View.VISIBLE);
			tv_fav.setText(partype == 0 ? "推荐" : "取消推荐");
			tv_fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (netWorkUtil.isNetworkAvailable()) {
						putFavorites(partype == 0 ? HttpUrls.FAVORITES_SAVE_URL : HttpUrls.FAVORITES_DELETE_URL);
					} else {
						UIs.showToast(BookDetailActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT);
					}
				}
			});
		} else {
			tv_fav.setVisibility(View.GONE);
		}

		// The adapter is given the loading dialog and the reader id along with the shared list.
		adapter = new ReviewAdapter(this, reviews, dialog_loading, reader.getRdid());
		((ListView) findViewById(R.id.mListview)).setAdapter(adapter);
		if (netWorkUtil.isNetworkAvailable()) {
			getReviews();
		} else {
			UIs.showToast(this, R.string.network_not_available, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 请求参数 data = {"reader":读者证号,"isbn":isbn}，其余字段按需追加
	 */
	private RequestParams bookParams(boolean withInfo) {
		// Gson turns the map into one JSON object. For example, withInfo false gives only reader
		// and isbn, and true adds name, author and coverimage; a HashMap leaves the key order
		// unfixed.
		Map<String, String> data = new HashMap<String, String>();
		data.put("reader", reader.getRdid());
		data.put("isbn", book.getIsbn());
		if (withInfo) {
			data.put("name", book.getName());
			data.put("author", book.getAuthor());
			data.put("coverimage", book.getCoverimage());
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", new Gson().toJson(data));
		return params;
	}

	/**
	 * 点评列表
	 */
	private void getReviews() {
		dialog_loading.show();
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.REVIEW_LIST_URL, bookParams(false),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog_loading.dismiss();
						String resultJSON = responseInfo.result;
						if (resultJSON != null && utility.isJson(resultJSON)) {
							ReviewBean mBean = new Gson().fromJson(resultJSON, ReviewBean.class);
							// Any message other than "success" is shown as the toast text exactly
							// as the server sent it.
							if ("success".equals(mBean.getMessage())) {
								// 适配器持有同一个列表，putZAN 直接修改其中的数据
								reviews.clear();
								reviews.addAll(mBean.getReviews());
								adapter.refresh(reviews);
							} else {
								UIs.showToast(BookDetailActivity.this, mBean.getMessage(), Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						UIs.showToast(BookDetailActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 推荐或取消推荐，显示服务器的结果
	 */
	private void putFavorites(String url) {
		dialog_loading.show();
		// Only a recommendation (partype 0) adds name, author and cover to the body; a removal
		// sends just reader and isbn.
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, url, bookParams(partype == 0),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog_loading.dismiss();
						String resultJSON = responseInfo.result;
						if (resultJSON != null && utility.isJson(resultJSON)) {
							JsonMessage mBean = new Gson().fromJson(resultJSON, JsonMessage.class);
							if ("success".equals(mBean.getMessage())) {
								UIs.showToast(BookDetailActivity.this, partype == 0 ? "推荐成功" : "已取消推荐", Toast.LENGTH_SHORT);
							} else {
								UIs.showToast(BookDetailActivity.this, mBean.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							// Here a reply that is null or not JSON gets its own server-error
							// toast, separate from the network-failure toast below.
							UIs.showToast(BookDetailActivity.this, R.string.dialog_connect_server_err, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						UIs.showToast(BookDetailActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * ReviewAdapter 点赞成功后回调：type 0 刚点赞(+1)，1 刚取消(-1)
	 */
	public void putZAN(int type, int position) {
		// Example: type 0 on a review with zan_count 4 sets zan to 1 and the count to 5, and type
		// 1 sets zan to 0 and the count to 3. position indexes reviews directly, so it must be the
		// row position of the list the adapter currently shows.
		ReviewBean.Reviews review = reviews.get(position);
		review.setZan(type == 0 ? 1 : 0);
		review.setZan_count(review.getZan_count() + (type == 0 ? 1 : -1));
		adapter.refresh(reviews);
	}
}
