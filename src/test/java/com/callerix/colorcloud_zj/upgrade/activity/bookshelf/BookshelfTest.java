/*
 * Tests the bookshelf tab. Its grid shows the reader's loans, two radio buttons switch between the
 * reader's own books (rb1) and a recommended list (rb2), and a button opens the borrow history.
 * openShelf and shelf are public and static so that BookDetailTest can reuse them. MY_BOOKS is the
 * shelf text for this reader's loans right after AppHost.fresh.
 */
package com.callerix.colorcloud_zj.upgrade.activity.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.activity.bookshelf.history.BorrowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {
	/**
	 * Two loans, each with its cover loaded; shelf adds the " 封面" suffix only once the real cover
	 * bitmap is in place.
	 */
	public static final String MY_BOOKS = "红楼梦 曹雪芹 封面\n活着 余华 封面\n";
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Every test starts on the shelf with its covers already loaded, because openShelf waits
		// for MY_BOOKS.
		main = openShelf();
	}

	/** 张伟 logs in and switches to the bookshelf tab (his library's modules 1,2,3,4: the fourth tab): his loans with covers. */
	public static MainActivity openShelf() throws Exception {
		AppHost.fresh();
		MainActivity main = AppHost.home("13800000001", "123456");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// The shelf text is also the assertion message, so a timeout reports what the grid last
		// showed.
		assertTrue(shelf(main), AppHost.until(() -> shelf(main).equals(MY_BOOKS)));
		return main;
	}

	/** The grid's cells as shown: name, author and "封面" once the cover image (60x80, the placeholder is 24x24) is in. */
	public static String shelf(Activity main) {
		StringBuilder out = new StringBuilder();
		GridView grid = (GridView) main.findViewById(R.id.gv_book);
		// The null check makes shelf return an empty string while the grid is not yet inflated, so
		// callers polling with until keep waiting.
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			Drawable cover = ((ImageView) cell.findViewById(R.id.iv_book)).getDrawable();
			out.append(((TextView) cell.findViewById(R.id.tv_bookname)).getText()).append(' ')
					.append(((TextView) cell.findViewById(R.id.tv_author)).getText())
					.append(cover instanceof BitmapDrawable && ((BitmapDrawable) cover).getBitmap().getWidth() == 60 ? " 封面" : "").append('\n');
		}
		return out.toString();
	}

	@Test
	public void myBooksAndFavourites() throws Exception {
		main.findViewById(R.id.rb2).performClick();
		// For this reader, the recommended list holds two books.
		assertTrue(shelf(main), AppHost.until(() -> shelf(main).equals("三体 刘慈欣 封面\n百年孤独 加西亚·马尔克斯 封面\n")));
		main.findViewById(R.id.rb1).performClick();
		assertTrue(shelf(main), AppHost.until(() -> shelf(main).equals(MY_BOOKS)));
	}

	@Test
	public void borrowHistory() throws Exception {
		main.findViewById(R.id.iv_borrow_history).performClick();
		// The click only records an Intent; the test checks its target class and then builds
		// BorrowActivity from it.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BorrowActivity.class.getName(), next.getComponent().getClassName());
		final BorrowActivity history = Robolectric.buildActivity(BorrowActivity.class, next).setup().get();
		// The expected end of the history screen: the title, a count of 2, then each loan's title
		// with its borrow and return dates.
		String rows = "借阅历史\n2\n百年孤独\n借阅时间：2024-01-05\n还书时间：2024-02-01\n西游记\n借阅时间：2024-02-10\n还书时间：2024-03-02\n";
		// endsWith allows for any text above the list.
		assertTrue(AppHost.screen(history), AppHost.until(() -> AppHost.screen(history).endsWith(rows)));
	}
}
