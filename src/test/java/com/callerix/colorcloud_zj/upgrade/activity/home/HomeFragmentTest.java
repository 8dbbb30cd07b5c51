/*
 * Tests the home tab and the screens reached from it. home builds MainActivity from the Intent
 * that AppHost.login returns, keeping its controller so a test can cycle the lifecycle, and waits
 * until the card number and the fragment's phone field are filled. item clicks a home list row and
 * builds whatever screen the click started. The tests cover loan counts and the borrowing-rules
 * popup, picking and uploading an avatar, personal data, the reader's reviews, feedback, and
 * clearing the image caches.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.stub.LibraryServer;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.data.FeedbackActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.data.PersonalDataActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.oldcy.PersonalMunActivity;
import com.callerix.colorcloud_zj.upgrade.activity.home.oldcy.SelectClipPicActivity;
import com.callerix.colorcloud_zj.upgrade.tools.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The home tab and the screens its avatar and list open, as a logged-in reader uses them. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	/**
	 * The server returned by AppHost.fresh; only its base() address is used, to build a cover URL.
	 */
	private LibraryServer server;
	/**
	 * Kept so a test can drive pause, stop, restart and resume on the main screen after login.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private HomeFragment home;

	@Before
	public void setUp() throws Exception {
		server = AppHost.fresh();
	}

	/** Logs in and waits until the home tab shows the reader's card and has the personal data. */
	private void home(String phone, String password) throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class, AppHost.login(phone, password)).setup();
		main = controller.get();
		home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("0");
		assertTrue(AppHost.until(() -> text(R.id.tv_card_no).length() > 0 && home.phone != null));
	}

	private String text(int... ids) {
		return text(main, ids);
	}

	/**
	 * Joins the texts of the given views with single spaces; for example, a name view and a code
	 * view give "name code".
	 */
	private static String text(Activity screen, int... ids) {
		String s = "";
		for (int id : ids) {
			// While the leading texts are empty, s stays empty, so the next text gets no separator
			// before it.
			s += (s.isEmpty() ? "" : " ") + ((TextView) screen.findViewById(id)).getText();
		}
		return s;
	}

	/** Taps the home list item at position and returns the screen it opens. */
	private <T extends Activity> T item(int position, Class<T> screen) {
		ListView list = (ListView) main.findViewById(R.id.lv_sy);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// A null class means the item starts no screen, as with clearing the cache, so nothing is
		// built.
		return screen == null ? null : Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static int height(ImageView v) {
		// -1 marks a drawable that is not a bitmap, so it never matches a real height.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight() : -1;
	}

	@Test
	public void homeTabShowsLoansCardAndBorrowingRules() throws Exception {
		home("13800000001", "123456");
		// tv_maylendcount shows 7, tv_debit_amount shows 3, and the card number is masked down to
		// its last four digits.
		assertEquals("7", text(R.id.tv_maylendcount));
		assertEquals("3", text(R.id.tv_debit_amount));
		assertEquals("****0001", text(R.id.tv_card_no));

		// The popup repeats the two counts, 7 and 3, in its second and third fields.
		View rules = rules("10 7 3 30 20 5 ");
		// 年借阅量为 0 的读者不显示该行
		assertEquals(View.GONE, rules.findViewById(R.id.ll_ppw5).getVisibility());
		assertEquals(View.VISIBLE, rules.findViewById(R.id.ll_ppw6).getVisibility());

		// 李娜传来一本书；回到首页即显示新的数量
		assertTrue(AppHost.post("/device/book-transfer.do", "to=R0000001&barcode=B0003").contains("success"));
		// The full pause-to-resume cycle brings the screen back as if the reader had left and
		// returned; the new counts are polled only after it.
		controller.pause().stop().restart().start().resume();
		assertTrue(AppHost.until(() -> "6 4".equals(text(R.id.tv_maylendcount, R.id.tv_debit_amount))));
		// After the transfer, the popup shows one more loan and one fewer allowed.
		rules("10 6 4 30 20 5 ");
	}

	/** Taps the loan count; checks the borrowing rules popup shows these numbers and returns its view. */
	private View rules(String numbers) {
		main.findViewById(R.id.ll_debit_amount).performClick();
		// The popup is found through the application shadow, which records the latest PopupWindow
		// shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View rules = popup.getContentView();
		String shown = "";
		// tv_ppw5 is not read, and each value is followed by a space, so the expected string ends
		// with one.
		for (int id : new int[] {R.id.tv_ppw1, R.id.tv_ppw2, R.id.tv_ppw3, R.id.tv_ppw4, R.id.tv_ppw6, R.id.tv_ppw7}) {
			shown += ((TextView) rules.findViewById(id)).getText() + " ";
		}
		assertEquals(numbers, shown);
		// Dismissed before returning; callers only read row visibility from the returned view.
		popup.dismiss();
		return rules;
	}

	/** Taps the avatar, picks the given picture (null: cancel) on SelectClipPicActivity and hands its answer to the home tab. */
	private void pickAvatar(File picture) {
		main.findViewById(R.id.iv_avatar).performClick();
		// The avatar click must start an activity for a result; that Intent is also the one
		// matched when the result is handed back.
		Intent select = shadowOf(main).getNextStartedActivityForResult().intent;
		SelectClipPicActivity clip = Robolectric.buildActivity(SelectClipPicActivity.class, select).setup().get();
		if (picture == null) {
			clip.findViewById(R.id.btn_cancel).performClick();
		} else {
			clip.findViewById(R.id.btn_pick_photo).performClick();
			Intent gallery = shadowOf(clip).getNextStartedActivityForResult().intent;
			// No gallery runs: a result carrying the picture's file Uri is delivered straight to
			// the clip screen.
			shadowOf(clip).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		}
		assertTrue(clip.isFinishing());
		// Robolectric does not pass results between activities, so the clip screen's result code
		// and Intent are handed to the main activity by hand.
		shadowOf(main).receiveResult(select, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
	}

	@Test
	public void avatarIsCroppedUploadedAndShownAgain() throws Exception {
		home("13800000001", "123456");
		ImageView avatar = (ImageView) main.findViewById(R.id.iv_avatar);
		int before = height(avatar);
		pickAvatar(null);
		// Cancelling must show neither the upload progress dialog nor a toast, and the avatar
		// keeps its height.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNull(AppHost.toast());
		assertEquals(before, height(avatar));

		File picture = new File(main.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A 640x400 PNG that is not square, so a 300x300 result shows the cropping took place.
		Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		pickAvatar(picture);
		// 裁成 300x300 的头像上传后，首页从服务器重新取到它
		assertTrue(AppHost.until(() -> "上传成功".equals(AppHost.toast()) && height(avatar) == 300));
		// The width is also 300, so the avatar shown is square.
		assertEquals(300, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void personalDataShowsTheReader() throws Exception {
		home("13800000001", "123456");
		// Item 0 opens personal data; its five fields are joined with spaces.
		PersonalDataActivity data = item(0, PersonalDataActivity.class);
		assertEquals("张伟 R0000001 男 13800000001 东城区解放路12号", text(data, R.id.tv_reader_name, R.id.tv_reader_code,
				R.id.tv_reader_sex, R.id.tv_reader_phone, R.id.tv_reader_address));
	}

	@Test
	public void myReviewsListsTheReadersReviews() throws Exception {
		home("13800000001", "123456");
		PersonalMunActivity mine = item(1, PersonalMunActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.mlistview);
		// The adapter is set only once the reviews arrive.
		assertTrue(AppHost.until(() -> list.getAdapter() != null));
		assertEquals("2", ((TextView) mine.findViewById(R.id.num)).getText().toString());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("活着", ((TextView) first.findViewById(R.id.book_title)).getText().toString());
		assertEquals("读完久久不能平静。", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());

		// 新注册、还没有点评的读者
		AppHost.post("/device/register.do", "mobile=13900000009&password=999999&rdName=Zhao");
		// Logging in again builds a new MainActivity for the new reader and replaces main and
		// home.
		home("13900000009", "999999");
		PersonalMunActivity none = item(1, PersonalMunActivity.class);
		assertTrue(AppHost.until(() -> "0".equals(((TextView) none.findViewById(R.id.num)).getText().toString())));
	}

	@Test
	public void feedbackIsSentOnlyWithText() throws Exception {
		home("13800000001", "123456");
		FeedbackActivity feedback = item(2, FeedbackActivity.class);
		// Empty feedback is stopped on the device with an alert: the loading dialog never shows
		// and the screen stays open.
		feedback.findViewById(R.id.tv_submit).performClick();
		assertEquals("反馈内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(feedback.dialog_loading.isShowing());
		assertFalse(feedback.isFinishing());

		((TextView) feedback.findViewById(R.id.et_feedback)).setText("希望增加夜间开放时间");
		((TextView) feedback.findViewById(R.id.et_feedback_link)).setText("13800000001");
		feedback.findViewById(R.id.tv_submit).performClick();
		// Only a successful submit finishes the screen.
		assertTrue(AppHost.until(() -> feedback.isFinishing()));
		assertEquals("反馈提交成功", AppHost.toast());
	}

	@Test
	public void clearCacheEmptiesImageCaches() throws Exception {
		home("13800000001", "123456");
		BitmapUtils images = BitmapHelp.getBitmapUtils(main);
		String cover = server.base() + "/covers/9787020002207.png";
		ImageView shown = new ImageView(main);
		images.display(shown, cover);
		// 80 is the cover's height once the real image has loaded.
		assertTrue(AppHost.until(() -> height(shown) == 80));
		// 共用 BitmapUtils 的磁盘缓存目录
		java.lang.reflect.Field disk = BitmapUtils.class.getDeclaredField("diskDir");
		disk.setAccessible(true);
		File dir = (File) disk.get(images);
		assertTrue(dir.list().length > 0);

		// Item 3 clears the caches and starts no screen, so null is passed.
		item(3, null);
		assertEquals("缓存清除完毕!", AppHost.toast());
		assertEquals(0, dir.list().length);
		ImageView again = new ImageView(main);
		images.display(again, cover);
		// Checked at once, without polling: right after the clearing, a new display does not yield
		// the 80-high cover, so neither the memory cache nor the disk cache served it.
		assertTrue(height(again) != 80);
	}
}
