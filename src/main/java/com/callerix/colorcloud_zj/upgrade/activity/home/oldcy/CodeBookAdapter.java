/*
 * Turns the book entries from one lookup into list rows. Each row shows an entry's title,
 * publication date, publisher, author and two counts, along with the scanned ISBN. Rows are
 * recycled through a ListHolder kept in the view's tag, so findViewById runs only when a new row
 * is inflated.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.bean.BibliosBean;

import java.util.List;

public class CodeBookAdapter extends BaseAdapter {
    private Context ctx;
    private List<BibliosBean.Biblios> list;
    private LayoutInflater mInflater;
    /**
     * The same scanned code is shown on every row, whichever entry that row belongs to.
     */
    private String isbn;

    public CodeBookAdapter(Context ctx, List<BibliosBean.Biblios> list, String isbn) {
        this.ctx = ctx;
        this.list = list;
        this.isbn = isbn;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must not be null, because its size is read directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are only meaningful within the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder listHolder = null;
        if (convertView == null) {
            // A row is inflated only when there is no recycled view to reuse; the ListHolder is
            // stored in its tag for later reuse.
            convertView = mInflater.inflate(R.layout.item_code_book, null);
            listHolder = new ListHolder();
            listHolder.tv_isbn = (TextView) convertView.findViewById(R.id.tv_isbn);
            listHolder.tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
            listHolder.tv_Pubdate = (TextView) convertView.findViewById(R.id.tv_Pubdate);
            listHolder.tv_press = (TextView) convertView.findViewById(R.id.tv_press);
            listHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            listHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            listHolder.tv_maxnum = (TextView) convertView.findViewById(R.id.tv_maxnum);
            convertView.setTag(listHolder);
        } else {
            listHolder = (ListHolder) convertView.getTag();
        }

        listHolder.tv_isbn.setText(isbn);
        // Each field is set exactly as the entry returns it, with no formatting.
        listHolder.tv_bookname.setText(list.get(position).getTitle());
        listHolder.tv_Pubdate.setText(list.get(position).getPubdate());
        listHolder.tv_press.setText(list.get(position).getPublisher());
        listHolder.tv_author.setText(list.get(position).getAuthor());
        listHolder.tv_count.setText(list.get(position).getLibCount());
        listHolder.tv_maxnum.setText(list.get(position).getAllowCount());
        return convertView;
    }

    /**
     * Caches the seven TextViews of one row so a recycled row can be refilled without looking them
     * up again.
     */
    private class ListHolder {
        TextView tv_isbn;
        TextView tv_bookname;
        TextView tv_Pubdate;
        TextView tv_press;
        TextView tv_author;
        TextView tv_count;
        TextView tv_maxnum;
    }
}
