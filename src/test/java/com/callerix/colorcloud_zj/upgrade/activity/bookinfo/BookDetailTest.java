/*
 * Tests the book detail screen opened from a bookshelf cell: review likes that the server keeps,
 * and the recommend button, whose effect appears in the shelf's rb2 list. open waits until
 * BookshelfTest.shelf shows the expected text, clicks a grid cell and builds the activity the
 * click started. like reads the first review row's icon resource and count. Both tests begin with
 * BookshelfTest.openShelf, which calls AppHost.fresh, so likes and recommendations made by one
 * test do not reach the other.
 */
package com.callerix.colorcloud_zj.upgrade.activity.bookinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.activity.bookshelf.BookshelfTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

	/** Once the grid shows shelf, taps its cell at pos and opens the detail screen that starts. */
	private static BookDetailActivity open(MainActivity main, String shelf, int pos) throws Exception {
		// Waiting for the exact shelf text first ensures the grid has its children and that the
		// tapped position holds the expected book.
		assertTrue(AppHost.until(() -> BookshelfTest.shelf(main).equals(shelf)));
		GridView grid = (GridView) main.findViewById(R.id.gv_book);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		// Robolectric only records started activities, so the click's Intent is taken from the
		// main activity's shadow and built into a real BookDetailActivity.
		return Robolectric.buildActivity(BookDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The first review's like as shown: icon "on"/"off" and the count. */
	private static String like(BookDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.mListview);
		// Returns an empty string until the reviews list has rows, so callers polling for a value
		// keep waiting instead of failing on a missing child.
		if (list.getChildCount() == 0) {
			return "";
		}
		View row = list.getChildAt(0);
		int icon = shadowOf(((ImageView) row.findViewById(R.id.iv_zan)).getDrawable()).getCreatedFromResId();
		// Example: an unliked review with one like gives "off 1"; any other icon reads "? ", so a
		// wrong drawable shows up in the assertion message.
		return (icon == R.drawable.zan_on ? "on " : icon == R.drawable.zan_off ? "off " : "? ") + ((TextView) row.findViewById(R.id.tv_num)).getText();
	}

	private static boolean toast(String text) throws Exception {
		return AppHost.until(() -> text.equals(AppHost.toast()));
	}

	@Test
	public void reviewsLikesAndRecommend() throws Exception {
		MainActivity main = BookshelfTest.openShelf();
		BookDetailActivity detail = open(main, BookshelfTest.MY_BOOKS, 1);
		// Cell 1 of the reader's own books is 活着, whose first review starts out unliked with a
		// count of 1; the current like text is the assertion message.
		assertTrue(like(detail), AppHost.until(() -> like(detail).equals("off 1")));
		assertTrue(AppHost.screen(detail).startsWith("活着\n[按钮] 推荐\n活着\n余华\n张伟\n2024-05-21 22:10:00\n读完久久不能平静。\n1\n"));
		detail.findViewById(R.id.ll_zan).performClick();
		assertTrue(like(detail), AppHost.until(() -> like(detail).equals("on 2")));
		// the server keeps the like: the screen opened again shows it, and a tap there takes it back
		BookDetailActivity again = Robolectric.buildActivity(BookDetailActivity.class, detail.getIntent()).setup().get();
		assertTrue(like(again), AppHost.until(() -> like(again).equals("on 2")));
		again.findViewById(R.id.ll_zan).performClick();
		assertTrue(like(again), AppHost.until(() -> like(again).equals("off 1")));
		// the first screen still shows the like: its tap is refused with the server's message
		detail.findViewById(R.id.ll_zan).performClick();
		assertTrue(toast("您还没有赞过"));
		// The refused tap leaves this screen's icon and count as they were, so it stays out of
		// step with the server.
		assertEquals("on 2", like(detail));

		detail.findViewById(R.id.tv_fav).performClick();
		assertTrue(toast("推荐成功"));
		// rb2 switches the shelf to the recommended list, which now ends with 活着.
		main.findViewById(R.id.rb2).performClick();
		assertTrue(AppHost.until(() -> BookshelfTest.shelf(main).equals("三体 刘慈欣 封面\n百年孤独 加西亚·马尔克斯 封面\n活着 余华 封面\n")));
	}

	@Test
	public void cancelFromFavouritesAndRefusals() throws Exception {
		MainActivity main = BookshelfTest.openShelf();
		// Cell 0 of the reader's own books is 红楼梦.
		BookDetailActivity mine = open(main, BookshelfTest.MY_BOOKS, 0);
		mine.findViewById(R.id.tv_fav).performClick();
		assertTrue(toast("推荐成功"));
		mine.findViewById(R.id.tv_fav).performClick();
		// A second recommendation of the same book is refused with the server's message.
		assertTrue(toast("您已推荐过该书"));

		main.findViewById(R.id.rb2).performClick();
		// The recommended list now holds 红楼梦 third, and opening it from there labels the button as
		// cancel.
		BookDetailActivity fav = open(main, "三体 刘慈欣 封面\n百年孤独 加西亚·马尔克斯 封面\n红楼梦 曹雪芹 封面\n", 0);
		assertEquals("取消推荐", ((TextView) fav.findViewById(R.id.tv_fav)).getText().toString());
		fav.findViewById(R.id.tv_fav).performClick();
		assertTrue(toast("已取消推荐"));
		fav.findViewById(R.id.tv_fav).performClick();
		assertTrue(toast("您还没有推荐该书"));
		// Switching to rb1 and back to rb2 reloads the recommended list, which no longer contains
		// 红楼梦.
		main.findViewById(R.id.rb1).performClick();
		main.findViewById(R.id.rb2).performClick();
		assertTrue(AppHost.until(() -> BookshelfTest.shelf(main).equals("百年孤独 加西亚·马尔克斯 封面\n红楼梦 曹雪芹 封面\n")));
	}
}
