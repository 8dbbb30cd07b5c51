/*
 * Binds a list of books to grid cells that show the cover, name and author. The list is shared
 * with the caller by reference and replaced through refresh. Each cell's cover box is sized from
 * the width value MyApplication.getWidth returns before the cover is loaded asynchronously through
 * BitmapUtils.
 */
package com.callerix.colorcloud_zj.upgrade.activity.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.colorcloud_zj.MyApplication;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.bean.BookBean;
import com.callerix.colorcloud_zj.upgrade.tools.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context ctx;
    private List<BookBean.Book> list = new ArrayList<BookBean.Book>();
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;

    public GridAdapter(Context context, List<BookBean.Book> book) {
        this.ctx = context;
        // Keeps the caller's list object rather than a copy, so changes made to it show after
        // notifyDataSetChanged.
        this.list = book;
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
    }

    public void refresh(List<BookBean.Book> book) {
        this.list = book;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder;
        // A new cell is inflated only when no recycled view is given; otherwise the holder in its
        // tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_s_book, null);
            holder = new GridHolder();
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_bookname);
            holder.tv_author = (TextView) convertView
                    .findViewById(R.id.tv_author);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_book);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.rl_view = (RelativeLayout) convertView
                    .findViewById(R.id.rl_view);
            holder.rl_iv = (RelativeLayout) convertView.findViewById(R.id.rl_iv);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        // The background is cleared on every bind, recycled cells included.
        convertView.setBackgroundColor(Color.TRANSPARENT);
        // The cover box is a third of the width value wide and four thirds of that tall, in
        // integer math: a width of 1080 gives 360 by 480, and 1000 gives 333 by 444.
        holder.rl_iv.setLayoutParams(new LinearLayout.LayoutParams(MyApplication.getWidth() / 3, MyApplication.getWidth() / 3 * 4 / 3));
        holder.tv_name.setText(list.get(position).getName());
        holder.tv_author.setText(list.get(position).getAuthor());
        // The type badge is hidden for every book.
        holder.iv_type.setVisibility(View.GONE);
        // 设置加载图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.book);
        bitmapUtils.configDefaultLoadingImage(R.drawable.book);
        bitmapUtils.display(holder.iv, list.get(position).getCoverimage());
        return convertView;
    }

    private class GridHolder {
        TextView tv_name, tv_author;
        ImageView iv, iv_type;
        RelativeLayout rl_view, rl_iv;
    }

}
