/*
 * Feeds a list of book reviews into a ListView and lets the user toggle a like on each one.
 * getView binds a review's nickname, time, text, like count, avatar and like icon into a recycled
 * row. It also attaches a click handler that posts the review id and reader id as JSON to the like
 * or unlike endpoint, chosen from the review's current zan value. The shared loading dialog is
 * shown before each request and dismissed in both callbacks. A successful toggle flips the row
 * icon and reports the position back to the owning BookDetailActivity through putZAN.
 */
package com.callerix.colorcloud_zj.upgrade.activity.bookinfo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.ReviewBean;
import com.callerix.colorcloud_zj.upgrade.bean.ReviewZan;
import com.callerix.colorcloud_zj.upgrade.tools.BitmapHelp;
import com.callerix.colorcloud_zj.upgrade.tools.NetWorkUtil;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends BaseAdapter {

	/**
	 * Typed as BookDetailActivity rather than a plain Context because the like callback calls its
	 * putZAN method.
	 */
	private BookDetailActivity ctx;
	private List<ReviewBean.Reviews> list = new ArrayList<ReviewBean.Reviews>();
	private BitmapUtils bitmapUtils;
	private NetWorkUtil netWorkUtil;
	private Dialog dialog_loading;
	private LayoutInflater mInflater;
	/**
	 * Reader id sent with every like or unlike request; it comes from the constructor's Codeno
	 * argument.
	 */
	private String rdid;

	public ReviewAdapter(BookDetailActivity context,
			List<ReviewBean.Reviews> reviews, Dialog dialog_loading,
			String Codeno) {
		this.ctx = context;
		// The list is stored by reference, so the caller and the adapter share one list object
		// until refresh replaces it.
		this.list = reviews;
		this.rdid = Codeno;
		this.dialog_loading = dialog_loading;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		netWorkUtil = NetWorkUtil.getInstance(ctx);// 获取网络实例
	}

	/**
	 * Swaps in the given list object as is and redraws every visible row.
	 */
	public void refresh(List<ReviewBean.Reviews> reviews) {
		this.list = reviews;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Row ids are just positions, so they change whenever the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListHolder holder;
		// A row is inflated only when no recycled view is given; the holder kept in the tag spares
		// repeated findViewById lookups on reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_review, null);
			holder = new ListHolder();
			holder.tv_nicheng = (TextView) convertView
					.findViewById(R.id.tv_nicheng);
			holder.tv_bookrack = (TextView) convertView
					.findViewById(R.id.tv_bookrack);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
			holder.ll_zan = (LinearLayout) convertView
					.findViewById(R.id.ll_zan);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}

		// The bookrack label is hidden on every bind, recycled rows included, so its space stays
		// reserved but nothing shows.
		holder.tv_bookrack.setVisibility(View.INVISIBLE);

		final ReviewBean.Reviews reviews = list.get(position);

		holder.tv_nicheng.setText(reviews.getNickname());
		holder.tv_time.setText(reviews.getCreate_time());
		holder.tv_content.setText(reviews.getReview());
		holder.tv_num.setText(String.valueOf(reviews.getZan_count()));
		// 加载头像
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.avatar);
		bitmapUtils.configDefaultLoadingImage(R.drawable.avatar);
		bitmapUtils.display(holder.iv_avatar, HttpUrls.http + list.get(position).getAvatar());
		// 赞
		if (reviews.getZan() == 0) {
			holder.iv_zan.setImageResource(R.drawable.zan_off);
		} else {
			holder.iv_zan.setImageResource(R.drawable.zan_on);
		}

		// Copied into a final local so the asynchronous callback can reach this row's like icon.
		final ListHolder finalHolder = holder;
		holder.ll_zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReviewZan reviewZan = new ReviewZan();
				reviewZan.setId(String.valueOf(reviews.getId()));
				reviewZan.setReader(rdid);
				Gson gson = new Gson();
				String json = gson.toJson(reviewZan);
				String url;
				// The endpoint is picked at click time from the list item's zan: 0 sends to the
				// zan URL, anything else to the unzan URL.
				if (list.get(position).getZan() == 0) {
					url = HttpUrls.REVIEW_ZAN_URL;
				} else {
					url = HttpUrls.REVIEW_UNZAN_URL;
				}
				dialog_loading.show();
				RequestParams params = new RequestParams();
				params.addBodyParameter("data", json);
				netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, url,
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								dialog_loading.dismiss();
								String resultJSON = responseInfo.result;
								// Only a body that starts with '{' and ends with '}' is parsed;
								// any other body is ignored once the dialog closes, leaving the
								// icon and count unchanged.
								if (resultJSON.startsWith("{")
										&& resultJSON.endsWith("}")) {
									Gson gson = new Gson();
									ReviewBean mBean = gson.fromJson(
											resultJSON, ReviewBean.class);
									// The icon is flipped from the item's zan as it stood before
									// the request, and putZAN gets 0 when that zan was 0 and 1
									// otherwise; this adapter itself changes neither the item's
									// zan nor the shown count.
									if (mBean.getMessage().equals("success")) {
										if (list.get(position).getZan() == 0) {
											finalHolder.iv_zan
													.setImageResource(R.drawable.zan_on);
											ctx.putZAN(0, position);
										} else {
											finalHolder.iv_zan
													.setImageResource(R.drawable.zan_off);
											ctx.putZAN(1, position);
										}
									} else {
										// A non-success message from the server is shown to the
										// user as is.
										UIs.showToast(ctx, mBean.getMessage(),
												Toast.LENGTH_SHORT);
									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Any transport failure is reported as network not available,
								// whatever the cause.
								dialog_loading.dismiss();
								UIs.showToast(ctx,
										R.string.network_not_available,
										Toast.LENGTH_SHORT);
							}
						});
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views so each rebind only sets values.
	 */
	private class ListHolder {
		TextView tv_nicheng, tv_bookrack, tv_time, tv_content, tv_num;
		ImageView iv_avatar, iv_zan;
		LinearLayout ll_zan;
	}

}
