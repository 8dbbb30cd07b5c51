/*
 * Adapter that draws each borrowed book as a row with its name, lend date, return date and cover.
 * It keeps a reference to the caller's list rather than a copy, so refresh only swaps that
 * reference and notifies the ListView. getView reuses rows through a ListHolder stored in the view
 * tag. Missing dates become empty text and long dates are cut to ten characters. The cover URL
 * goes to xUtils BitmapUtils, with a book drawable as the placeholder.
 */
package com.callerix.colorcloud_zj.upgrade.activity.bookshelf.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.bean.BookBean;
import com.callerix.colorcloud_zj.upgrade.tools.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class BorrowListAdapter extends BaseAdapter {
	private  BitmapUtils bitmapUtils;
	private Context ctx;
	private List<BookBean.Book> list = null;
	private LayoutInflater mInflater;

	public BorrowListAdapter(Context context, List<BookBean.Book> book) {
		this.ctx = context;
		this.list = book;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// BitmapUtils instance from BitmapHelp, used to load the covers asynchronously into the
		// row image views.
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	public void refresh(List<BookBean.Book> book) {
		// BorrowActivity passes in the same list it already shared, so in practice this call only
		// triggers the redraw.
		this.list = book;
		notifyDataSetChanged();
	}

	/**
	 * 获取列表项的总数量
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * 根据position，返回 对应id为list的中的数据对象
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow the rows' current order and not the books.
		return position;
	}

	/**
	 * 获取具体position位置的列表项的视图View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder holder;
		// Inflates and looks up views only when there is no recycled row. Otherwise the holder
		// stored in the tag gives the views directly.
		if (convertView == null) {
			//单独设计一个布局文件，这样，就能将列表项的每一个View组件take hold住，添加setTag、getTag方法，
			//得到具体的控件，设置对应列表项的具体数据
			//可加快数据的加载速度，不需要重新加载页面
			convertView = mInflater.inflate(R.layout.item_borrow, null);
			holder = new ListHolder();
			holder.tv_bookName = (TextView) convertView.findViewById(R.id.tv_bookName);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_retrivedate = (TextView) convertView.findViewById(R.id.tv_retrivedate);
			holder.iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			convertView.setTag(holder);//完成holder与convertView的绑定
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		// Hidden on every row, including recycled ones, so the type icon never shows in this list.
		holder.iv_type.setVisibility(View.GONE);
		holder.tv_bookName.setText(list.get(position).getName());
		String retrivedate = list.get(position).getRetrivedate();
		// The literal text "null" from the server counts as missing, so the row shows an empty
		// date instead of the word.
		if (TextUtils.isEmpty(retrivedate) || retrivedate.equals("null")
				|| retrivedate == null) {
			retrivedate = "";
		}
		
		String lenddate = list.get(position).getLenddate();
		if (TextUtils.isEmpty(lenddate) || lenddate.equals("null")
				|| lenddate == null) {
			lenddate = "";
		}
		//截断时间字符串
		if (lenddate.length()>10) {
			lenddate = lenddate.substring(0, 10);
		}
		if (retrivedate.length()>10) {
			retrivedate = retrivedate.substring(0, 10);
		}
		holder.tv_time.setText("借阅时间："+ lenddate);
		holder.tv_retrivedate.setText("还书时间："+retrivedate);
		//显示书籍图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.book);
		bitmapUtils.configDefaultLoadingImage(R.drawable.book);
		bitmapUtils.display(holder.iv_book, list.get(position).getCoverimage());
		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	private class ListHolder {
		TextView tv_bookName;
		public TextView tv_retrivedate;
		TextView tv_time;
		public ImageView iv_type;
		ImageView iv_book;
	}

}
