/*
 * Checks both login screens against the test server. A successful login finishes the screen and
 * starts MainActivity. It also stores the reader profile as JSON, plus a password that differs
 * from the typed one, in the screen's sp preferences. MainActivity then builds its tabs from the
 * modules of the reader's library. A refusal must leave the screen open and the loading dialog
 * closed. The old LoginActivity also leads to SelectProvinceActivity, whose library choice is
 * saved through SPUtil.
 */
package com.callerix.colorcloud_zj.upgrade.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.activity.selectprovince.SelectProvinceActivity;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
	}

	/**
	 * RegisterTest uses this through a static import to fill its form.
	 */
	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void loginOpensTheTabsOfTheReadersLibrary() throws Exception {
		final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		type(login, R.id.et_user, "13800000003");
		type(login, R.id.et_password, "111111");
		login.findViewById(R.id.tv_login).performClick();
		// The loading dialog is already up when the click returns, before any answer arrives.
		assertTrue(login.dialog_loading.isShowing());
		assertTrue(AppHost.until(() -> login.isFinishing()));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The profile is kept as JSON text, so the rdid is matched as a JSON pair.
		assertTrue(SPUtil.getJson(login.sp).contains("\"rdid\":\"R0000003\""));
		// The saved password must not be the plain text that was typed.
		assertNotEquals("111111", login.sp.getString("password", null));
		// MainActivity is built from the intent the login started, so it reads the same extras.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("R0000003", main.reader.getRdid());
		// LIB02 has modules 1,4: home and bookshelf
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("首页", tabTitle(tabs, "0"));
		assertEquals("书架", tabTitle(tabs, "1"));
		// With only two modules there is no tab tagged 2, so getSpecByTag gives null.
		assertEquals(null, shadowOf(tabs).getSpecByTag("2"));
	}

	/** A stored profile that the server gave without a sex still opens the main screen. */
	@Test
	public void aReaderWithoutSexStillOpens() throws Exception {
		Intent next = AppHost.login("13800000001", "123456");
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		// Removing "sex":"M" together with a following comma keeps the JSON valid when the field
		// isn't last.
		SPUtil.saveJson(SPUtil.getJson(sp).replaceAll("\"sex\":\"M\",?", ""), sp);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("R0000001", main.reader.getRdid());
		// A missing sex must not make MainActivity finish.
		assertFalse(main.isFinishing());
	}

	private static String tabTitle(TabHost tabs, String tag) {
		// A tab's title is read from the tv_title view inside the indicator of the spec with that
		// tag.
		View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
		return ((TextView) indicator.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void loginRefusals() throws Exception {
		final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		type(login, R.id.et_user, "13800000001");
		type(login, R.id.et_password, "000000");
		login.findViewById(R.id.tv_login).performClick();
		// A refused login never finishes, so the wait is on the loading dialog closing instead.
		assertTrue(AppHost.until(() -> !login.dialog_loading.isShowing()));
		// A wrong password gives a toast saying so, the screen stays open and isLogin stays false.
		assertEquals("密码错误", AppHost.toast());
		assertFalse(login.isFinishing());
		assertFalse(login.sp.getBoolean("isLogin", false));

		// An empty user name is refused before any request: an alert with name_not_null appears
		// and the loading dialog never opens.
		type(login, R.id.et_user, "");
		login.findViewById(R.id.tv_login).performClick();
		assertEquals(login.getString(R.string.name_not_null),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.dialog_loading.isShowing());
	}

	@Test
	public void oldLoginAndLibraryChoice() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_user, "13800000002");
		type(login, R.id.et_password, "654321");
		login.findViewById(R.id.tv_login).performClick();
		assertTrue(AppHost.until(() -> login.isFinishing()));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The old login screen sets isLogin to true on success.
		assertTrue(login.sp.getBoolean("isLogin", false));

		login.findViewById(R.id.tv_select).performClick();
		Intent select = shadowOf(login).getNextStartedActivity();
		final SelectProvinceActivity choose = Robolectric.buildActivity(SelectProvinceActivity.class, select).setup().get();
		final ListView provinces = (ListView) choose.findViewById(R.id.lv_province);
		// Provinces load after setup, so the adapter appears only once they have.
		assertTrue(AppHost.until(() -> provinces.getAdapter() != null));
		provinces.performItemClick(null, 0, 0);
		ListView libraries = (ListView) choose.findViewById(R.id.lv_library);
		// The first province has two libraries, and the one at position 1 has code LIB02.
		assertEquals(2, libraries.getAdapter().getCount());
		assertEquals("西湖区图书馆", libraries.getAdapter().getItem(1));
		libraries.performItemClick(null, 1, 1);
		// Choosing a library finishes the chooser at once, and the saved code is read back through
		// the login screen's context, so both share the preferences.
		assertTrue(choose.isFinishing());
		assertEquals("LIB02", new SPUtil(login).getLibs().getLibcode());
	}
}
