/*
 * Adapts a list of HomeBean items to item_sy rows that each show the item's image resource and
 * title. getView recycles rows through a ListHolder stored as the view tag, so findViewById runs
 * only when a row is first inflated, and every call rebinds both fields.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.bean.HomeBean;

import java.util.List;

/**
 * 首页列表：图标与标题
 */
public class SyListAdapter extends BaseAdapter {
	private List<HomeBean> list;
	private LayoutInflater mInflater;

	public SyListAdapter(Context context, List<HomeBean> list) {
		// The list is kept by reference, so changes the caller makes show only after
		// notifyDataSetChanged.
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
		// Row ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sy, null);
			holder = new ListHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_sy_item = (TextView) convertView.findViewById(R.id.tv_sy_item);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		holder.iv_icon.setImageResource(list.get(position).getImgID());
		holder.tv_sy_item.setText(list.get(position).getTitleName());
		return convertView;
	}

	private class ListHolder {
		ImageView iv_icon;
		TextView tv_sy_item;
	}
}
