/*
 * Turns a list of StoresBean.Stores into item_store rows showing name, address and phone. Rows are
 * recycled through a ListHolder stored as the view tag, so findViewById runs only for newly
 * inflated rows. Every call sets all three fields, so a recycled row never keeps an earlier
 * store's text.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.bean.StoresBean;

import java.util.List;

/**
 * 书店列表：名称、地址、电话
 */
public class SelectStoreAdapter extends BaseAdapter {
	private List<StoresBean.Stores> list;
	private LayoutInflater mInflater;

	/**
	 * Keeps the caller's list by reference, so the caller refills it and calls notifyDataSetChanged.
	 */
	public SelectStoreAdapter(Context context, List<StoresBean.Stores> list) {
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
		// Ids are just positions and change whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so layout parameters on item_store's root element are
			// not applied.
			convertView = mInflater.inflate(R.layout.item_store, null);
			holder = new ListHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_store_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_store_address);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_store_phone);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		StoresBean.Stores store = list.get(position);
		holder.tv_name.setText(store.getStore_name());
		holder.tv_address.setText(store.getAddress());
		holder.tv_phone.setText(store.getTel());
		return convertView;
	}

	private class ListHolder {
		TextView tv_name, tv_address, tv_phone;
	}
}
