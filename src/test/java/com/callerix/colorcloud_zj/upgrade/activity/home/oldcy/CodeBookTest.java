/*
 * Exercises the book-lookup screen opened from the home entry fn_04. A store must be chosen from a
 * popup before a scan can start. The scan goes through CaptureActivity with type 2, and the
 * returned ISBN is looked up in that store. pickStore and scan are the steps both tests share, and
 * each test starts from AppHost.fresh().
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodeBookTest {
	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
	}

	/** Taps the store button and chooses the store at the position in the popup; returns the popup's list. */
	private static ListView pickStore(Activity book, int position) throws Exception {
		book.findViewById(R.id.iv_select_store).performClick();
		// The popup is awaited rather than read at once, and the latest popup recorded by the
		// application shadow is the one used.
		assertTrue(AppHost.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView stores = (ListView) popup.getContentView().findViewById(R.id.lv_store);
		// With a null view, performItemClick still calls the list's item click listener with this
		// position and id, which is how the screen learns the choice.
		stores.performItemClick(null, position, position);
		return stores;
	}

	/** Scans the ISBN as the scanner (type 2) returns it, and waits for the answer. */
	private static void scan(Activity book, String isbn) throws Exception {
		book.findViewById(R.id.tv_code).performClick();
		// Taking the next started-for-result intent consumes it, so each scan sees only the launch
		// its own tap made.
		Intent capture = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		assertEquals(2, capture.getIntExtra("type", 0));
		// Toasts are cleared first so the wait below can't be met by the prompt left over from
		// picking a store.
		ShadowToast.reset();
		// The intent reaches onActivityResult as if the scanner had returned it, with the ISBN in
		// the RESULT extra.
		shadowOf(book).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("RESULT", isbn));
		// Either outcome ends the wait: a toast for a refused lookup or an adapter on the book
		// list for a found one; the caller's asserts tell which.
		assertTrue(AppHost.until(() -> ShadowToast.getLatestToast() != null || ((ListView) book.findViewById(R.id.lv_book)).getAdapter() != null));
	}

	@Test
	public void pickAStoreAndScanAnIsbnShowsItsHoldings() throws Exception {
		Activity book = AppHost.openFromHome("13800000001", "123456", R.id.fn_04);
		ListView stores = pickStore(book, 1);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < stores.getAdapter().getCount(); i++) {
			names.append(((TextView) stores.getAdapter().getView(i, null, stores).findViewById(R.id.tv_store_name)).getText()).append(' ');
		}
		assertEquals("城东书店 湖滨书店 文晖书店 ", names.toString());
		// Choosing a store prompts the user to tap the scan button.
		assertEquals("请点击开始扫描按钮扫码！", AppHost.toast());
		// The choice is kept in preferences read through SPUtil, not only on screen; position 1
		// maps to S02.
		assertEquals("S02", new SPUtil(book).getStores().getStore_code());

		scan(book, "9787506365437");
		ListView list = (ListView) book.findViewById(R.id.lv_book);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(1, list.getAdapter().getCount());
		// Expected row texts in the order of the ids below: ISBN, title, author, press,
		// publication date, then the values in tv_count and tv_maxnum.
		String[] shown = {"9787506365437", "活着", "余华", "作家出版社", "2012-08", "4", "4"};
		int[] ids = {R.id.tv_isbn, R.id.tv_bookname, R.id.tv_author, R.id.tv_press, R.id.tv_Pubdate, R.id.tv_count, R.id.tv_maxnum};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) row.findViewById(ids[i])).getText().toString());
		}
		// bg_view is hidden once a result row is listed; after a refused lookup it stays visible,
		// as the next test checks.
		assertEquals(View.GONE, book.findViewById(R.id.bg_view).getVisibility());
	}

	@Test
	public void scanningNeedsAStoreThatHoldsTheBook() throws Exception {
		Activity book = AppHost.openFromHome("13800000001", "123456", R.id.fn_04);
		book.findViewById(R.id.tv_code).performClick();
		// Tapping scan with no store chosen only raises an alert asking for a store, and no
		// activity is started.
		assertEquals("请选择书店！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(book).getNextStartedActivity());

		pickStore(book, 1);
		scan(book, "9787536692930"); // 三体 is held by S01 only
		// The lookup is refused with a toast saying this store doesn't have the book.
		assertEquals("该书店暂无此书", AppHost.toast());
		assertEquals(View.VISIBLE, book.findViewById(R.id.bg_view).getVisibility());
	}
}
