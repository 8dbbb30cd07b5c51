/*
 * Runs registration from the login screen against the server AppHost.fresh() returns. fill opens
 * RegisterUserActivity from tv_register and types every field, and pick answers the sex, career
 * and education dialogs. The verification code the server recorded as sent is read back from it
 * and typed in. After a successful register, the login screen held in loginScreen comes back to
 * the front, must show the new phone and password, and logs in with them. The refusal test fixes
 * one field at a time, so each check is reached in turn.
 */
package com.callerix.colorcloud_zj.upgrade.activity.login;

import static com.callerix.colorcloud_zj.upgrade.activity.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.stub.LibraryServer;
import com.callerix.colorcloud_zj.upgrade.activity.MainActivity;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Built before each test so fill can start the register screen from it and the test can later
	 * bring it back to the front.
	 */
	private ActivityController<NewLoginActivity> loginScreen;
	/**
	 * Used to read the code sent to a phone, which the app never shows.
	 */
	private LibraryServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.fresh();
		loginScreen = Robolectric.buildActivity(NewLoginActivity.class).setup();
	}

	/** Opens the register screen from the login screen and fills it in. */
	private RegisterUserActivity fill(String idCard, String phone, String password, String confirm) {
		NewLoginActivity login = loginScreen.get();
		login.findViewById(R.id.tv_register).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		RegisterUserActivity reg = Robolectric.buildActivity(RegisterUserActivity.class, open).setup().get();
		type(reg, R.id.et_register_name, "赵雷");
		type(reg, R.id.et_idcard, idCard);
		type(reg, R.id.et_add, "东城区建国路1号");
		type(reg, R.id.et_phone, phone);
		type(reg, R.id.et_password, password);
		type(reg, R.id.et_confirm_password, confirm);
		return reg;
	}

	private static void pick(RegisterUserActivity reg, int id, int item) {
		reg.findViewById(id).performClick();
		// Clicks the item at that index in the dialog the tap raised; for sex, index 1 is saved as
		// F, as the final check shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void registerThenLogInWithTheNewAccount() throws Exception {
		// An 18-character ID with an X check character, which RulesTest also accepts.
		final RegisterUserActivity reg = fill("11010519491231002X", "13900000009", "abc123", "abc123");
		pick(reg, R.id.txt_sex, 1);
		pick(reg, R.id.txt_career, 1);
		pick(reg, R.id.txt_education, 3);

		TextView getCode = (TextView) reg.findViewById(R.id.txt_verification_code);
		getCode.performClick();
		// The wait ends when the server has recorded the code, before the app has its answer.
		assertTrue(AppHost.until(() -> server.sentCode("13900000009") != null));
		Thread.sleep(300); // the answer reaches the app just after the server sends the SMS
		// Running the main looper delivers the answer, which starts the countdown shown on the
		// button.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("60s重新获取", getCode.getText().toString());
		assertFalse(getCode.isEnabled());
		// Moving the looper clock past 60 seconds runs the whole countdown, after which the button
		// reads "get code" again and is enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isEnabled());
		type(reg, R.id.et_verification_code, server.sentCode("13900000009"));

		reg.findViewById(R.id.tv_register_).performClick();
		assertTrue(AppHost.until(() -> reg.isFinishing()));
		assertEquals("注册成功", AppHost.toast());

		// back on the login screen: phone and password filled in
		final NewLoginActivity login = loginScreen.pause().stop().restart().start().resume().get();
		assertEquals("13900000009", ((EditText) login.findViewById(R.id.et_user)).getText().toString());
		assertEquals("abc123", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		// As on login, the stored password is not the typed text.
		assertNotEquals("abc123", login.sp.getString("password", null));
		login.findViewById(R.id.tv_login).performClick();
		assertTrue(AppHost.until(() -> login.isFinishing()));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		String saved = SPUtil.getJson(login.sp);
		// The name typed at registration and the sex chosen in the dialog come back in the profile
		// saved at login.
		assertTrue(saved, saved.contains("\"name\":\"赵雷\"") && saved.contains("\"sex\":\"F\""));
	}

	@Test
	public void registerRefusals() throws Exception {
		// A final 1 instead of X makes the check character wrong, so the ID validator's
		// invalid-number message is shown.
		final RegisterUserActivity reg = fill("110105194912310021", "13900000009", "abc123", "abc123");
		reg.findViewById(R.id.tv_register_).performClick();
		assertEquals("身份证无效，不是合法的身份证号码。", AppHost.toast());

		type(reg, R.id.et_idcard, "11010519491231002X");
		// A confirm that differs gives password_error, and no loading dialog opens.
		type(reg, R.id.et_confirm_password, "abc124");
		reg.findViewById(R.id.tv_register_).performClick();
		assertEquals(reg.getString(R.string.password_error), AppHost.toast());
		assertFalse(reg.dialog_loading.isShowing());

		type(reg, R.id.et_confirm_password, "abc123");
		// A blank address gives add_error.
		type(reg, R.id.et_add, "");
		reg.findViewById(R.id.tv_register_).performClick();
		assertEquals(reg.getString(R.string.add_error), AppHost.toast());

		// a code that was never sent, then a phone that is already registered and gets none
		type(reg, R.id.et_add, "东城区建国路1号");
		type(reg, R.id.et_verification_code, "123456");
		reg.findViewById(R.id.tv_register_).performClick();
		// 123456 was never sent to this phone, so it is refused with code_error.
		assertEquals(reg.getString(R.string.code_error), AppHost.toast());
		// For a phone that is already registered, the server sends no code and a toast says so, so
		// registering still fails with code_error.
		type(reg, R.id.et_phone, "13800000001");
		reg.findViewById(R.id.txt_verification_code).performClick();
		assertTrue(AppHost.until(() -> "该手机号已注册".equals(AppHost.toast())));
		reg.findViewById(R.id.tv_register_).performClick();
		assertEquals(reg.getString(R.string.code_error), AppHost.toast());
		assertFalse(reg.dialog_loading.isShowing());
		// None of the refusals closes the screen.
		assertFalse(reg.isFinishing());
	}
}
