/*
 * Runs the login, registration, password recovery, user agreement and main screen flows under
 * Robolectric against the backend that setUp fetches from TestServers before each test. Screens
 * are built with Robolectric.buildActivity, driven by typing into fields and clicking, and checked
 * through the latest toast, the latest dialog's text or the next started activity. Replies from
 * the backend arrive asynchronously, so the helpers poll with TestServers.waitFor until a
 * condition holds. The SMS code is read back from the backend's stored data rather than guessed.
 */
package com.example.breadQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.FindPasswordActivity;
import com.example.mi.ui.RegiesterActivity01;
import com.example.mi.ui.UserAgreementActivity;
import com.quametec.tools.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Start and account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Gives the tests the backend's stored data, such as the db object that holds the code sent to
	 * each phone number.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestServers.backend();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Polls until the latest toast has exactly this text. It is used where the toast follows a
	 * network reply, where an assert made straight after the click could still see an older toast.
	 */
	private static void waitToast(final String text) throws InterruptedException {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Polls until the activity has started another screen and returns that intent.
	 * getNextStartedActivity removes the intent it returns, so the check stores it in the array
	 * for the caller.
	 */
	private static Intent waitStarted(final Activity a) throws InterruptedException {
		final Intent[] next = new Intent[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/**
	 * Waits until the backend holds a code for this phone under db.sms and returns it, so the test
	 * types the code that was actually sent.
	 */
	private String sentCode(final String phone) throws InterruptedException {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return backend.db.getJSONObject("sms") != null
						&& backend.db.getJSONObject("sms").getString(phone) != null;
			}
		});
		return backend.db.getJSONObject("sms").getString(phone);
	}

	/**
	 * Reads the error line of the most recent dialog, where the register screen reports phone
	 * number problems.
	 */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.reg_err_msg)).getText().toString();
	}

	/** Logs in on the login screen; true when the main screen opens. */
	static boolean login(String name, String pwd) throws InterruptedException {
		// Clears the saved staff id so that a login from an earlier call does not carry over into
		// this one.
		Pref.putString(RuntimeEnvironment.getApplication(), Pref.STFID, null);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Drains the intents Login started while it was set up, so the wait below only sees the
		// one the click causes.
		while (shadowOf(login).getNextStartedActivity() != null)
			; // screens started before
		type(login, R.id.name, name);
		type(login, R.id.pwd, pwd);
		// Resetting the toasts lets the wait tell a new refusal toast apart from an old one.
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		final Login l = login;
		final Intent[] next = new Intent[1];
		// Either outcome ends the wait: a started screen when the login succeeds, or a toast when
		// it is refused.
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return (next[0] = shadowOf(l).getNextStartedActivity()) != null
						|| ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// Only a start of BreadQActivity counts as success. Any other screen, or only a toast,
		// gives false.
		return next[0] != null && BreadQActivity.class.getName().equals(next[0].getComponent().getClassName());
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyFields_andKeepsASavedLogin() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.name, "13800000002");
		// Only the name is filled in, so the screen refuses the click before sending anything. The
		// toast can therefore be asserted without waiting.
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());

		assertFalse(login("13800000002", "wrong"));
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());

		assertTrue(login("13800000002", "654321"));
		// A successful login leaves HRMCHECK and the employee id of this account in the
		// preferences.
		assertEquals("1", Pref.getString(login, Pref.HRMCHECK, null));
		assertEquals("E1002", Pref.getString(login, Pref.HRMEMPID, null));
		// The next start goes straight to the main screen, on the tab HRMCHECK "1" selects.
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		// With a saved login, setting up Login starts the main screen at once and finishes itself,
		// without any click.
		Intent main = shadowOf(again).getNextStartedActivity();
		assertEquals(BreadQActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(again.isFinishing());
		Robolectric.buildActivity(BreadQActivity.class, main).setup();
		assertEquals(2, BreadQActivity.mViewPager.getCurrentItem());
	}

	@Test
	public void registerWithTheSentCode_thenLogIn() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.register).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		RegiesterActivity01 reg = Robolectric.buildActivity(RegiesterActivity01.class, toRegister).setup().get();

		// A five-digit number fails the phone check on the screen, so the dialog text is there at
		// once.
		type(reg, R.id.phone_num, "12345");
		reg.findViewById(R.id.get_code).performClick();
		assertEquals("请输入正确手机号！", dialogText());

		type(reg, R.id.phone_num, "13800000002");
		reg.findViewById(R.id.get_code).performClick();
		// An already registered number is refused only after a server reply, so this dialog text
		// has to be waited for.
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return "该手机号已注册！".equals(dialogText());
			}
		});

		type(reg, R.id.phone_num, "13911110001");
		reg.findViewById(R.id.get_code).performClick();
		String code = sentCode("13911110001");
		// Types a code that differs from the sent one in every case. If the sent code is 1000 the
		// test types 1001, otherwise it types 1000.
		type(reg, R.id.code, code.equals("1000") ? "1001" : "1000");
		type(reg, R.id.password, "abc123");
		reg.findViewById(R.id.regiester).performClick();
		// The code mismatch is caught on the screen, so the toast is asserted without a wait.
		assertEquals("验证码不正确，请重新输入！", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.code, code);
		reg.findViewById(R.id.regiester).performClick();
		// Registering with the right code opens the main screen. The new account must then also
		// work on the login screen.
		Intent main = waitStarted(reg);
		assertEquals(BreadQActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());

		assertTrue(login("13911110001", "abc123"));
	}

	@Test
	public void recoverPasswordWithTheSentCode() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.find_pwd).performClick();
		FindPasswordActivity find = Robolectric
				.buildActivity(FindPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(find, R.id.FindPassword_name, "13800000004");
		find.findViewById(R.id.FindPassword_get).performClick();
		String code = sentCode("13800000004");
		type(find, R.id.FindPassword_code, code);
		type(find, R.id.FindPassword_newpassword, "new444");
		// The repeat differs from the new password by one character. The screen refuses that
		// first, and then it refuses the wrong code "0".
		type(find, R.id.FindPassword_repassword, "new445");
		find.findViewById(R.id.FindWord_submit).performClick();
		assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(find, R.id.FindPassword_repassword, "new444");
		type(find, R.id.FindPassword_code, "0");
		find.findViewById(R.id.FindWord_submit).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

		type(find, R.id.FindPassword_code, code);
		find.findViewById(R.id.FindWord_submit).performClick();
		// The successful change comes back from the server, so its toast is waited for. After it,
		// the old password fails and the new one works.
		waitToast("修改成功");
		assertTrue(find.isFinishing());

		assertFalse(login("13800000004", "444444"));
		assertTrue(login("13800000004", "new444"));
	}

	@Test
	public void readTheUserAgreementFromRegistration() throws Exception {
		// Built without an intent, the register screen still opens the agreement screen from its
		// protocol link.
		RegiesterActivity01 reg = Robolectric.buildActivity(RegiesterActivity01.class).setup().get();
		reg.findViewById(R.id.protocol).performClick();
		Intent i = shadowOf(reg).getNextStartedActivity();
		assertEquals(UserAgreementActivity.class.getName(), i.getComponent().getClassName());
		UserAgreementActivity a = Robolectric.buildActivity(UserAgreementActivity.class, i).setup().get();
		assertEquals("面包圈用户注册协议", a.getActionBar().getTitle());
		assertNotNull(a.findViewById(R.id.user_agreement_TxtPhone));
	}

	@Test
	public void mainScreenTabsFollowThePager_andBackTwiceLeaves() throws Exception {
		// Logs in first so that the main screen built next has a signed-in user.
		assertTrue(login("13800000001", "123456"));
		BreadQActivity home = Robolectric.buildActivity(BreadQActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_RG);
		// mViewPager is static, so the test reaches the pager of the screen it just built through
		// the class. Idling the main looper delivers the page change to the tab group.
		BreadQActivity.mViewPager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.main_RBtn_04, tabs.getCheckedRadioButtonId());
		// The link also works the other way: checking the second tab moves the pager to index 1.
		home.findViewById(R.id.main_RBtn_02).performClick();
		assertEquals(1, BreadQActivity.mViewPager.getCurrentItem());

		// The first back press only shows a toast and keeps the screen open. A second press
		// finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(home.isFinishing());
		assertEquals("您再点一次将退出面包圈", ShadowToast.getTextOfLatestToast());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
