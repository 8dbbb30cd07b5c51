/*
 * Tests the home tab's change-password and logout items. tapHomeItem waits for the home list,
 * inflates the item from the adapter, clicks it and returns its title, so each test first checks
 * that it hit the right entry. openChangePass builds the started ChangePassActivity, fills its
 * three fields and presses confirm. The checks read shared preferences: SPUtil.getPassword gives
 * back the password, while the raw "password" entry holds some other value.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.activity.login.NewLoginActivity;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePassTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		main = AppHost.home("13800000001", "123456");
	}

	/** Taps the home tab's list item at the position; returns the item's title. */
	private String tapHomeItem(int position) throws Exception {
		// The list exists only after the home fragment inflates its view, so the lookup is polled.
		assertTrue(AppHost.until(() -> main.findViewById(R.id.lv_sy) != null));
		ListView list = (ListView) main.findViewById(R.id.lv_sy);
		// Passing null as convertView inflates a new row, so the click works even if the ListView
		// has not laid out its children.
		View item = list.getAdapter().getView(position, null, list);
		list.performItemClick(item, position, position);
		return ((TextView) item.findViewById(R.id.tv_sy_item)).getText().toString();
	}

	private ChangePassActivity openChangePass(String old, String set, String confirm) throws Exception {
		// Item 4 must be the change-password entry; a reordered menu fails here instead of opening
		// the wrong screen.
		assertEquals("修改密码", tapHomeItem(4));
		Intent next = shadowOf(main).getNextStartedActivity();
		ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class, next).setup().get();
		((EditText) change.findViewById(R.id.et_initial_password)).setText(old);
		((EditText) change.findViewById(R.id.et_set_password)).setText(set);
		((EditText) change.findViewById(R.id.et_confirm_password)).setText(confirm);
		change.findViewById(R.id.tv_confirm_change).performClick();
		return change;
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() throws Exception {
		final ChangePassActivity change = openChangePass("123456", "abc789", "abc789");
		// A successful change finishes the screen, and the toast is read only after that.
		assertTrue(AppHost.until(() -> change.isFinishing()));
		assertEquals("密码修改成功", AppHost.toast());
		// SPUtil.getPassword returns the new password, while the raw "password" preference does
		// not hold it verbatim.
		assertEquals("abc789", SPUtil.getPassword(change.sp));
		assertNotEquals("abc789", change.sp.getString("password", null));
		// Logging in with the new password leads to MainActivity, so the server accepted the
		// change.
		assertEquals(MainActivity.class.getName(), AppHost.login("13800000001", "abc789").getComponent().getClassName());
	}

	@Test
	public void changePasswordRefusals() throws Exception {
		final ChangePassActivity change = openChangePass("654321", "abc789", "abc789");
		// A refused change leaves the screen open; the test waits for the loading dialog to close
		// before reading the toast.
		assertTrue(AppHost.until(() -> !change.dialog_loading.isShowing()));
		assertEquals("原密码错误", AppHost.toast());
		assertFalse(change.isFinishing());
		// After the refusal, the stored password is still the old one.
		assertEquals("123456", SPUtil.getPassword(change.sp));

		((EditText) change.findViewById(R.id.et_initial_password)).setText("123456");
		((EditText) change.findViewById(R.id.et_confirm_password)).setText("abc780");
		change.findViewById(R.id.tv_confirm_change).performClick();
		assertEquals(change.getString(R.string.password_error), AppHost.toast());
		assertFalse(change.dialog_loading.isShowing());
	}

	@Test
	public void logOut() throws Exception {
		// Item 5 is logout, which starts the login screen and finishes the main one.
		assertEquals("退出登录", tapHomeItem(5));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The defaults passed (true and null) make the checks fail if logout removed the keys
		// instead of writing false and "no".
		assertFalse(main.sp.getBoolean("isLogin", true));
		assertEquals("no", main.sp.getString("loginReader", null));
	}
}
