/*
 * Shows the reader's books as list rows with name, lend date, author, a checkbox and a cover
 * image. It holds the activity's list and Book objects by reference, so the checkbox writes the
 * same selection flag the activity reads on confirm. setLendBooks swaps in a new list and redraws.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.bean.BookBean;
import com.callerix.colorcloud_zj.upgrade.tools.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class PassBookAdapter extends BaseAdapter {
	/**
	 * 声明变量，包括图书List、上下文、LayoutInflater
	 */

	private List<BookBean.Book> list = new ArrayList<BookBean.Book>();
	private Activity ctx;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	/**
	 * 声明构造函数，传入图书列表
	 */
	public PassBookAdapter(Activity c, List<BookBean.Book> mList) {
		ctx = c;
		// Stores the caller's list itself rather than a copy, so changes to its Book objects
		// appear on the next redraw.
		list = mList;
		mInflater = LayoutInflater.from(ctx);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		IvHolder holder;
		// Rows are recycled: a new row is inflated and its views are injected into a holder once,
		// and reused rows fetch that holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_passbook, null);
			holder = new IvHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (IvHolder) convertView.getTag();
		}
		BookBean.Book lendBooks = list.get(position);
		holder.tv_bookname.setText(lendBooks.getName());
		String lenddate = lendBooks.getLenddate();
		// Only the first ten characters of the lend date are shown; shorter or null values pass
		// through unchanged.
		if (lenddate != null && lenddate.length() > 10) {
			lenddate = lenddate.substring(0, 10);
		}
		holder.tv_borrow_time.setText(lenddate);
		String author = lendBooks.getAuthor();
		if (author == null) {
			author = "";
		}
		holder.tv_author.setText(author);
		holder.chk_item.setChecked(list.get(position).isIsselect());
		// The listener is set again on every bind so a recycled row toggles the book at its
		// current position; the checkbox redraws itself, so no notify is needed.
		holder.chk_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isselect=list.get(position).isIsselect();
				list.get(position).setIsselect(!isselect);
			}
		});
		
		// The same book drawable is shown while the cover loads and when loading fails.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.book);
		bitmapUtils.configDefaultLoadingImage(R.drawable.book);
		bitmapUtils.display(holder.iv_icon, list.get(position).getCoverimage());
		return convertView;
	}

	/**
	 * 更新图书数据并刷新列表
	 * 
	 */
	public void setLendBooks(List<BookBean.Book> mList) {
		// Replaces the list reference, prints each name to standard output, and redraws.
		list = mList;
		for(int i=0;i<list.size();i++){
			System.out.println(list.get(i).getName());
		}
		notifyDataSetChanged();
	}

	class IvHolder {
		@ViewInject(R.id.tv_bookname)
		private TextView tv_bookname;
		@ViewInject(R.id.tv_borrow_time)
		private TextView tv_borrow_time;
		@ViewInject(R.id.iv_icon)
		private ImageView iv_icon;
		@ViewInject(R.id.tv_author)
		private TextView tv_author;
		@ViewInject(R.id.chk_item)
		private CheckBox chk_item;
		
		
	}

}
