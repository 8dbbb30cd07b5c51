/*
 * Covers passing loaned books from one reader to another. The passer scans the receiver's code,
 * picks books from the list the screen loads and confirms. The test then asks the server's loan
 * endpoints who holds the books, not just what the screen showed. PassBookActivity and
 * PassBook2Activity share the scan, pass and toast helpers, and ReceptionBookTest reuses toast().
 * A scanned code is three fields joined by %&#, and the middle field caps how many books one pass
 * may carry.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.bean.BookBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class PassBookTest {
	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
	}

	/** 张伟 scans 李娜's code, picks both his loans (shown with covers) and passes them; the library then lends them to 李娜. */
	@Test
	public void passesTheSelectedBooksToTheScannedReader() throws Exception {
		PassBookActivity screen = AppHost.openFromHome("13800000001", "123456", R.id.fn_02);
		// Both of the passer's loans must be listed in this order before they are picked and
		// passed.
		ListView list = pass(screen, "R0000002%&#3%&#1718000000000", "红楼梦", "活着");
		// The cover path of the first item ends in its ISBN under /covers/.
		assertTrue(((BookBean.Book) list.getAdapter().getItem(0)).getCoverimage().endsWith("/covers/9787020002207.png"));
		// The receiver's loans, read from the server, must now include both barcodes.
		String held = AppHost.post("/device/loan-work.do", "reader=R0000002&type=1");
		assertTrue(held, held.contains("B0001") && held.contains("B0002"));
	}

	/** Drift books go the same way over loan-work2.do and book-transfer2.do. */
	@Test
	public void passesDriftBooks() throws Exception {
		AppHost.login("13800000001", "123456");
		pass(Robolectric.buildActivity(PassBook2Activity.class).setup().get(), "R0000002%&#3%&#1718000000000", "平凡的世界");
		assertTrue(AppHost.post("/device/loan-work2.do", "reader=R0000002&type=1").contains("D0001"));
		// The passer R0000001 is left with an empty book array, so the drift book moved rather
		// than being copied.
		assertTrue(AppHost.post("/device/loan-work2.do", "reader=R0000001&type=1").contains("\"book\":[]"));
	}

	/** Codes without exactly two separators, no book picked, more books than the code allows: nothing is passed. */
	@Test
	public void refusesBadCodesAndSelections() throws Exception {
		AppHost.login("13800000001", "123456");
		PassBookActivity screen = Robolectric.buildActivity(PassBookActivity.class).setup().get();
		// The confirm button stays hidden until a valid code has loaded a list.
		assertEquals(View.GONE, screen.findViewById(R.id.tv_confirm).getVisibility());
		// The bad codes are: one separator, three separators, none, and two separators with a
		// non-numeric middle field; each must be refused with the same QR-error toast.
		for (String bad : new String[] {"R0000002%&#3", "R0000002%&#3%&#1%&#2", "R0000002", "R0000002%&#x%&#1"}) {
			scan(screen, bad);
			// The code is the assertion message, so a failure names the case.
			assertEquals(bad, "二维码信息错误！", toast());
		}
		// A middle field of 1 allows one book per pass, so picking both rows below must be
		// refused.
		ListView list = scan(screen, "R0000002%&#1%&#1718000000000");
		assertTrue(AppHost.until(() -> list.getAdapter().getCount() == 2));
		screen.findViewById(R.id.tv_confirm).performClick();
		// Confirming with nothing picked asks the user to choose books.
		assertEquals("请选择要传的书籍！", toast());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		screen.findViewById(R.id.tv_confirm).performClick();
		assertEquals("最多只能传1本书", toast());
		// The refused pass sent nothing: the receiver still doesn't hold B0001.
		assertFalse(AppHost.post("/device/loan-work.do", "reader=R0000002&type=1").contains("B0001"));
	}

	/** After a refused pass, a new scan brings back the list and 确定, and the books go. */
	@Test
	public void aNewScanAfterARefusedPassSendsTheBooks() throws Exception {
		AppHost.login("13800000001", "123456");
		for (Class<? extends Activity> type : Arrays.asList(PassBookActivity.class, PassBook2Activity.class)) {
			Activity screen = Robolectric.buildActivity(type).setup().get();
			// R9999999 is not a known reader, so the list loads but the pass is refused with a
			// toast saying the receiving reader doesn't exist.
			ListView list = scan(screen, "R9999999%&#3%&#1718000000000");
			assertTrue(AppHost.until(() -> list.getAdapter().getCount() > 0));
			list.performItemClick(null, 0, 0);
			screen.findViewById(R.id.tv_confirm).performClick();
			assertTrue(AppHost.until(() -> "接收读者不存在".equals(toast())));
			// After the refusal the confirm button is hidden, so passing again needs a fresh scan;
			// pass() does that and expects the button back.
			assertEquals(View.GONE, screen.findViewById(R.id.tv_confirm).getVisibility());
			pass(screen, "R0000002%&#3%&#1718000000000",
					type == PassBookActivity.class ? new String[] {"红楼梦", "活着"} : new String[] {"平凡的世界"});
		}
	}

	/** Taps the scan button and hands the screen what the scanner read; returns the book list. */
	static ListView scan(Activity screen, String code) {
		screen.findViewById(R.id.tv_code).performClick();
		// The screen must start CaptureActivity for a result; its answer is then played back
		// through onActivityResult.
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
		// The list is returned at once while loading may still run, so callers wait on its adapter
		// themselves.
		return (ListView) screen.findViewById(R.id.lv_mybook);
	}

	/** Scans the code, waits for the listed books, picks all of them and confirms until "传书成功" shows. */
	static ListView pass(Activity screen, String code, String... names) throws Exception {
		final ListView list = scan(screen, code);
		// The cast needs a BaseActivity for dialog_loading. Waiting for the dialog to close and
		// the count to equal names.length keeps a list from an earlier scan with another count
		// from passing.
		assertTrue(AppHost.until(() -> !((BaseActivity) screen).dialog_loading.isShowing() && list.getAdapter().getCount() == names.length));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_confirm).getVisibility());
		for (int i = 0; i < names.length; i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_bookname);
			assertEquals(names[i], name.getText().toString());
			// Every listed row is picked, in display order.
			list.performItemClick(null, i, i);
		}
		screen.findViewById(R.id.tv_confirm).performClick();
		// Each poll consumes the latest toast through toast(), so the success text must be the
		// latest toast at some poll; earlier toasts are dropped.
		assertTrue(AppHost.until(() -> "传书成功".equals(toast())));
		return list;
	}

	/** The text of the latest toast; forgets it. */
	static String toast() {
		String text = AppHost.toast();
		// Resetting means the next call sees only a toast raised after this one, so two checks in
		// a row never read the same message.
		ShadowToast.reset();
		return text;
	}
}
