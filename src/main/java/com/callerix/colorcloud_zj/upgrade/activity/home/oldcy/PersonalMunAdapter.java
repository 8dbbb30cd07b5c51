/*
 * Shows the user's reviews in an AdapterView, one row per element of the list given to the
 * constructor, with the row's name, review text and creation time. getView reuses rows: a new row
 * is inflated once and its three TextViews are stored in its tag, and a recycled row reads them
 * back from that tag.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.bean.ReviewMineResultBean;

import java.util.List;

/**
 * 我的点评：书名、点评内容、时间
 */
public class PersonalMunAdapter extends BaseAdapter {
	/**
	 * This keeps the caller's list itself, not a copy, so changes to it show once the adapter is
	 * notified; a null list makes getCount throw.
	 */
	private List<ReviewMineResultBean.ReviewMineResult> list;
	private LayoutInflater mInflater;

	public PersonalMunAdapter(Context context, List<ReviewMineResultBean.ReviewMineResult> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an item's id changes when earlier items are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder holder;
		if (convertView == null) {
			// The layout is inflated without a parent, so the layout_* attributes on the row
			// layout's root are not applied.
			convertView = mInflater.inflate(R.layout.item_personal_data, null);
			holder = new ListHolder();
			holder.book_title = (TextView) convertView.findViewById(R.id.book_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// The holder is stored in the tag so a recycled row skips the three findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		ReviewMineResultBean.ReviewMineResult review = list.get(position);
		holder.book_title.setText(review.getName());
		holder.tv_content.setText(review.getReview());
		holder.tv_time.setText(review.getCreate_time());
		return convertView;
	}

	private class ListHolder {
		TextView book_title, tv_content, tv_time;
	}
}
