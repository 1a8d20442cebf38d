/*
 * Robolectric tests for the Me tab and the screens reached from it: settings, password and phone
 * change, notification switches, feedback, the update check, the purse and top-up, logout, about,
 * private letters, received messages and the profile. Each test first stores a seeded user's login
 * in Pref through loggedIn, then builds activities, clicks views and types into fields. It then
 * checks toasts, started intents, list rows and records in the backend. Some tests also call post
 * first, so that the backend holds data as if another user had sent it. Results that arrive
 * asynchronously are polled through TestServers.waitFor checks, whose done method is the
 * condition.
 */
package com.example.breadQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.ApproveActivity;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.FeeBackActivity;
import com.example.mi.ui.MessageActivity;
import com.example.mi.ui.MessageNotificationActivity;
import com.example.mi.ui.MyPositionOfActivity;
import com.example.mi.ui.MyPrivateLetterActivity;
import com.example.mi.ui.MyPurseActivity;
import com.example.mi.ui.MyPurseRechargeActivity;
import com.example.mi.ui.MyPurseTiXianActivity;
import com.example.mi.ui.MyUpdatePhoneActivity;
import com.example.mi.ui.MyUpdatePhoneCodeActivity;
import com.example.mi.ui.SettingActivity;
import com.example.mi.ui.UserUpdatePassword;
import com.example.mi.ui.MyAcceptMsgActivity;
import com.example.mi.ui.TalkAcceptMsgItemActivity;
import com.quametec.constant.Const;
import com.quametec.tools.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import backend.Backend;

/** Me and settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	/**
	 * Fetched anew in setUp; tests read seeded records through find, table, db and root, and one
	 * test changes db and restores it.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestServers.backend();
	}

	/** Saves the login of a seeded user as Login does. */
	private void loggedIn(String stfid) {
		// Takes the seeded user whose stfid matches; an unknown stfid gives null here and the
		// first getString throws.
		JSONObject u = backend.find("users", "stfid", stfid);
		android.content.Context c = RuntimeEnvironment.getApplication();
		// The company code is fixed to BREAD, the same compCode that post sends, so screens and
		// posted data refer to one company.
		Pref.putString(c, Pref.COMP, "BREAD");
		// USERNAME holds loginName, the phone number, as the phone-change and old-settings tests
		// confirm by comparing it with a number.
		Pref.putString(c, Pref.USERNAME, u.getString("loginName"));
		Pref.putString(c, Pref.USERID, u.getString("userName"));
		Pref.putString(c, Pref.PWD, u.getString("password"));
		Pref.putString(c, Pref.STFID, stfid);
		Pref.putString(c, Pref.HRMEMPID, u.getString("hrmEmpid"));
		Pref.putString(c, Pref.HRMCOMP, u.getString("hrmComp"));
		Pref.putString(c, Pref.HRMCHECK, u.getString("hrmCheck"));
	}

	/**
	 * The id must name an EditText in the activity; otherwise the cast fails or findViewById gives
	 * null.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Only the latest toast counts, so a toast with the same text shown earlier in the test
	 * satisfies this at once; the purse test resets toasts for that reason.
	 */
	private static void waitToast(final String text) throws InterruptedException {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static Intent waitStarted(final Activity a) throws InterruptedException {
		// One-element array, because the anonymous check can only write to a final local.
		final Intent[] next = new Intent[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// getNextStartedActivity removes the intent it returns, so it is kept from inside
				// the check; a second call would not see it.
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** Builds the screen a click of the view started, checking its class. */
	private static <T extends Activity> T open(Activity from, View click, Class<T> screen)
			throws InterruptedException {
		// Click, wait for the started intent, check its target class, then build that screen with
		// the same intent so its extras reach the new activity.
		click.performClick();
		Intent i = waitStarted(from);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// setup runs the activity through create, start and resume, so its views and any start-up
		// requests exist when the caller gets it.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private static void waitListed(final ListView lv, final int n) throws InterruptedException {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// Waits for an exact count, not a minimum: a list that grows past n never
				// satisfies the check.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		});
	}

	/** The row view of a list position, as the list's adapter draws it. */
	private static View row(ListView lv, int pos) {
		// A null convertView makes the adapter inflate a fresh row from its current data, not the
		// row currently on screen.
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** A row of the list as it is laid out on the screen. */
	private static View child(ListView lv, int pos) {
		// Runs pending main-looper work first, so a list filled by a posted callback has its data
		// before layout.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A list that has never been laid out has no children, so it is measured and laid out at a
		// fixed 480 by 800 once; pos then indexes the visible children from the top, position 0
		// included.
		if (lv.getChildCount() == 0) {
			lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			lv.layout(0, 0, 480, 800);
		}
		return lv.getChildAt(pos);
	}

	/** What another user's app posts to the replacement. */
	private void post(String path, String... form) throws Exception {
		// form holds name and value pairs; an odd length reads past the end at form[i + 1].
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		// The path is appended to backend.root(), so Const paths are used as suffixes of that
		// root.
		HttpURLConnection c = (HttpURLConnection) new java.net.URL(backend.root() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// getResponseCode sends the request and reads the status; anything other than 200 fails
		// the test before the response body is closed.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	private static void waitShown(final View v) throws InterruptedException {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return v.getVisibility() == View.VISIBLE;
			}
		});
	}

	private static int shownRes(ImageView iv) {
		// The resource id the shown drawable was created from, so switch images can be compared
		// with R.drawable constants.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Set by meTab; null in tests that never open the Me tab.
	 */
	private BreadQActivity home;

	/** The main screen on its Me tab; returns the tab's view. */
	private View meTab() throws InterruptedException {
		// A new main screen; clicking main_RBtn_05 and idling the looper lets the tab switch take
		// effect.
		home = Robolectric.buildActivity(BreadQActivity.class).setup().get();
		home.findViewById(R.id.main_RBtn_05).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Pager position 4, the fifth page, read through the static mViewPager that BreadQActivity
		// holds.
		Fragment me = ((FragmentPagerAdapter) BreadQActivity.mViewPager.getAdapter()).getItem(4);
		return me.getView();
	}

	private SettingActivity settings() throws InterruptedException {
		View me = meTab();
		// me_ll9 is the entry that opens SettingActivity, as the entry table in the first test
		// pairs it.
		return open(home, me.findViewById(R.id.me_ll9), SettingActivity.class);
	}

	@Test
	public void meTabShowsTheUserAndOpensItsEntries() throws Exception {
		// Waits for the user's name to be filled in, then checks the percentage text, for example
		// 75%, and the hidden views.
		loggedIn("1201");
		final View me = meTab();
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return "陈静".equals(text(me.findViewById(R.id.me_txt_01)));
			}
		});
		assertTrue(text(me.findViewById(R.id.me_txt_04)).matches("\\d+%"));
		assertEquals(View.GONE, me.findViewById(R.id.me_txt_02).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.me_ImgV).getVisibility());
		assertEquals(R.drawable.woman, shownRes((ImageView) me.findViewById(R.id.me_Img)));

		// entries and screens are paired by index; each click must start exactly that screen, and
		// waitStarted removes each intent so the next click is checked on its own.
		int[] entries = { R.id.me_ll1, R.id.me_ll2, R.id.me_ll6, R.id.me_ll9, R.id.me_LinearLayout, R.id.me_ll11 };
		Class<?>[] screens = { MyPurseActivity.class, MyPrivateLetterActivity.class, MyPositionOfActivity.class,
				SettingActivity.class, MessageActivity.class, ApproveActivity.class };
		for (int i = 0; i < entries.length; i++) {
			me.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), waitStarted(home).getComponent().getClassName());
		}
	}

	@Test
	public void changePassword_theNewOneLogsIn() throws Exception {
		// Seeded passwords follow the stfid plus 20 pattern seen in these tests: 1201 has 120120,
		// 1202 has 120220, 1203 has 120320.
		loggedIn("1201");
		SettingActivity set = settings();
		UserUpdatePassword up = open(set, set.findViewById(R.id.more_set_up_ll3), UserUpdatePassword.class);
		type(up, R.id.password01, "120120");
		type(up, R.id.password02, "pw1201");
		type(up, R.id.password03, "pw1201");
		up.findViewById(R.id.password_bottom).performClick();
		waitToast("修改成功！");
		assertTrue(up.isFinishing());
		// At once again: the new password is the current one.
		final UserUpdatePassword again = open(set, set.findViewById(R.id.more_set_up_ll3), UserUpdatePassword.class);
		type(again, R.id.password01, "pw1201");
		type(again, R.id.password02, "pw1201b");
		type(again, R.id.password03, "pw1201b");
		again.findViewById(R.id.password_bottom).performClick();
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return again.isFinishing();
			}
		});

		// The old password must now be refused with the expected toast, and the second new one
		// must log in and store STFID 1201.
		assertFalse(login("13800001201", "pw1201"));
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
		assertTrue(login("13800001201", "pw1201b"));
		assertEquals("1201", Pref.getString(RuntimeEnvironment.getApplication(), Pref.STFID, null));
	}

	@Test
	public void changePasswordRefusesAWrongCurrentPasswordAMismatchAndEmptyFields() throws Exception {
		loggedIn("1202");
		// Built directly, without the settings screen; each refusal toast is asserted right after
		// the click, so these checks run before any request.
		UserUpdatePassword up = Robolectric.buildActivity(UserUpdatePassword.class).setup().get();
		type(up, R.id.password01, "wrong");
		type(up, R.id.password02, "n1");
		type(up, R.id.password03, "n1");
		up.findViewById(R.id.password_bottom).performClick();
		assertEquals("当前密码错误！", ShadowToast.getTextOfLatestToast());
		// Correct current password but a mismatched repeat; then an empty repeat field; the stored
		// password stays 120220 throughout.
		type(up, R.id.password01, "120220");
		type(up, R.id.password03, "n2");
		up.findViewById(R.id.password_bottom).performClick();
		assertEquals("请输入相同的密码！", ShadowToast.getTextOfLatestToast());
		type(up, R.id.password03, "");
		up.findViewById(R.id.password_bottom).performClick();
		assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
		assertEquals("120220", backend.find("users", "stfid", "1202").getString("password"));
	}

	/** Logs in on the login screen; true when the main screen opens. */
	private static boolean login(String name, String pwd) throws InterruptedException {
		// Delegates to AccountTest.login, which drives the login screen.
		return AccountTest.login(name, pwd);
	}

	@Test
	public void changeTheBoundPhoneWithTheSentCode() throws Exception {
		loggedIn("1203");
		SettingActivity set = settings();
		MyUpdatePhoneActivity ph = open(set, set.findViewById(R.id.more_set_up_ll6), MyUpdatePhoneActivity.class);
		assertTrue(text(ph.findViewById(R.id.update_phone)).contains("13800001203"));
		type(ph, R.id.update_phone_86, "13900001203");
		MyUpdatePhoneCodeActivity code = open(ph, ph.findViewById(R.id.update_phone_number03),
				MyUpdatePhoneCodeActivity.class);
		// The backend's sms object is keyed by phone number and holds the code it sent; the check
		// holds once an entry for the new number exists.
		final JSONObject[] sms = new JSONObject[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return (sms[0] = backend.db.getJSONObject("sms")) != null && sms[0].get("13900001203") != null;
			}
		});
		String sent = sms[0].getString("13900001203");
		// Picks a code that surely differs from the sent one: if sent is 1000 it types 1001,
		// otherwise 1000.
		type(code, R.id.update_code_tx01, sent.equals("1000") ? "1001" : "1000");
		code.findViewById(R.id.update_code_save).performClick();
		assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());

		type(code, R.id.update_code_tx01, sent);
		code.findViewById(R.id.update_code_save).performClick();
		waitToast("更换成功！");
		// After success the code screen starts the main screen, the stored USERNAME and the
		// backend's loginName become the new number, and login works with the unchanged password.
		assertEquals(BreadQActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13900001203", Pref.getString(code, Pref.USERNAME, null));
		assertEquals("13900001203", backend.find("users", "stfid", "1203").getString("loginName"));
		assertTrue(login("13900001203", "120320"));
	}

	@Test
	public void changePhoneRefusesABadTheSameOrARegisteredNumber() throws Exception {
		loggedIn("1202");
		MyUpdatePhoneActivity ph = Robolectric.buildActivity(MyUpdatePhoneActivity.class).setup().get();
		// A 10-digit number and the current number are refused at once; 13800000001 belongs to
		// another user and is refused only after the request, hence waitToast.
		type(ph, R.id.update_phone_86, "1380000120");
		ph.findViewById(R.id.update_phone_number03).performClick();
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		type(ph, R.id.update_phone_86, "13800001202");
		ph.findViewById(R.id.update_phone_number03).performClick();
		assertEquals("要更换的手机号与原号码相同！", ShadowToast.getTextOfLatestToast());
		type(ph, R.id.update_phone_86, "13800000001");
		ph.findViewById(R.id.update_phone_number03).performClick();
		waitToast("此手机号已注册！");
		assertNull(shadowOf(ph).getNextStartedActivity());
	}

	@Test
	public void notificationSettingsAreShownAgainOnReopening() throws Exception {
		loggedIn("1202");
		SettingActivity set = settings();
		MessageNotificationActivity n = open(set, set.findViewById(R.id.more_set_up_ll4),
				MessageNotificationActivity.class);
		// Every check builds a new screen, so the switch images shown come from stored settings,
		// not from the previous screen's state.
		n.findViewById(R.id.notification_img02).performClick();
		n = Robolectric.buildActivity(MessageNotificationActivity.class).setup().get();
		assertEquals(R.drawable.notification_no01, shownRes((ImageView) n.findViewById(R.id.notification_img01)));
		assertEquals(R.drawable.notification_offo01, shownRes((ImageView) n.findViewById(R.id.notification_img02)));
		assertEquals(R.drawable.notification_no01, shownRes((ImageView) n.findViewById(R.id.notification_img03)));

		n.findViewById(R.id.notification_img01).performClick();
		n = Robolectric.buildActivity(MessageNotificationActivity.class).setup().get();
		// After tapping the first switch, the first and third images both show notification_offo01
		// on reopening; the third follows the first.
		assertEquals(R.drawable.notification_offo01, shownRes((ImageView) n.findViewById(R.id.notification_img01)));
		assertEquals(R.drawable.notification_offo01, shownRes((ImageView) n.findViewById(R.id.notification_img03)));
		// A tap on the switch shown off turns it on.
		n.findViewById(R.id.notification_img01).performClick();
		n = Robolectric.buildActivity(MessageNotificationActivity.class).setup().get();
		assertEquals(R.drawable.notification_no01, shownRes((ImageView) n.findViewById(R.id.notification_img01)));
		assertEquals(R.drawable.notification_offo01, shownRes((ImageView) n.findViewById(R.id.notification_img02)));
		// off and on again on the same screen: voice shows as it was set, and its tap switches it
		n.findViewById(R.id.notification_img01).performClick();
		n.findViewById(R.id.notification_img01).performClick();
		assertEquals(R.drawable.notification_offo01, shownRes((ImageView) n.findViewById(R.id.notification_img02)));
		n.findViewById(R.id.notification_img02).performClick();
		assertEquals(R.drawable.notification_no01, shownRes((ImageView) n.findViewById(R.id.notification_img02)));
	}

	@Test
	public void sendFeedback_theReplacementKeepsIt() throws Exception {
		loggedIn("1202");
		SettingActivity set = settings();
		FeeBackActivity fb = open(set, set.findViewById(R.id.more_set_up_ll7), FeeBackActivity.class);
		// An empty opinion is refused at once, with no request.
		fb.findViewById(R.id.user_feeback_button).performClick();
		assertEquals("请输入反馈意见！", ShadowToast.getTextOfLatestToast());
		type(fb, R.id.user_feeback_tx, "希望增加夜间模式");
		// The counter shows typed characters over 200; the typed text has 8 characters, giving
		// 8/200.
		assertEquals("8/200", text(fb.findViewById(R.id.user_feeback_text)));
		fb.findViewById(R.id.user_feeback_button).performClick();
		waitToast("提交成功！");
		assertTrue(fb.isFinishing());
		boolean kept = false;
		// Any row of me_feedback with this stfid and this opinion makes kept true; |= keeps an
		// earlier match.
		for (Object o : backend.table("me_feedback"))
			kept |= "1202".equals(((JSONObject) o).getString("stfid"))
					&& "希望增加夜间模式".equals(((JSONObject) o).getString("opinion"));
		assertTrue(kept);
	}

	@Test
	public void checkForAnUpdate_noneNewer() throws Exception {
		loggedIn("1202");
		final SettingActivity set = settings();
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// The settings screen checks the version on start; the label must show the
				// up-to-date text before the tap.
				return text(set.findViewById(R.id.more_set_up_item2_vser)).equals("V1.0.0(已是最新版本)");
			}
		});
		set.findViewById(R.id.more_set_up_ll2).performClick();
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Waits for the latest dialog that has the vser_note view, the one the tap opens.
				return d != null && d.findViewById(R.id.vser_note) != null;
			}
		});
		assertEquals("没有新版本", text(ShadowDialog.getLatestDialog().findViewById(R.id.vser_note)));
	}

	@Test
	public void aNewerVersionOffersTheUpdate() throws Exception {
		loggedIn("1202");
		// release.ver is raised to 1.0.3 for this test and put back in finally, even when an
		// assertion fails.
		JSONObject release = backend.db.getJSONObject("release");
		String ver = release.getString("ver");
		release.put("ver", "1.0.3");
		try {
			// The main screen checks on its own (UpdateApp), the settings screen on a tap.
			BreadQActivity main = Robolectric.buildActivity(BreadQActivity.class).setup().get();
			final SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
			TestServers.waitFor(new TestServers.Check() {
				public boolean done() {
					return text(set.findViewById(R.id.more_set_up_item2_vser)).equals("有新版本");
				}
			});
			set.findViewById(R.id.more_set_up_ll2).performClick();
			Dialog d = waitUpdateDialog(set);
			assertEquals("1.0.3", text(d.findViewById(R.id.version_tv)));
			// The dialog's ok button is answered with the expected toast; then the main screen's
			// own dialog is checked for the same version.
			d.findViewById(R.id.ok).performClick();
			assertEquals("下载地址无效", ShadowToast.getTextOfLatestToast());
			assertEquals("1.0.3", text(waitUpdateDialog(main).findViewById(R.id.version_tv)));
		} finally {
			release.put("ver", ver);
		}
	}

	/** The update dialog a screen shows (other screens may show dialogs too). */
	private static Dialog waitUpdateDialog(final Activity owner) throws InterruptedException {
		final Dialog[] found = new Dialog[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// Scans every shown dialog and keeps the last one whose base context is owner and
				// which has version_tv, so the two screens' dialogs are told apart.
				for (Dialog d : ShadowDialog.getShownDialogs())
					if (((android.content.ContextWrapper) d.getContext()).getBaseContext() == owner
							&& d.findViewById(R.id.version_tv) != null)
						found[0] = d;
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void purse_topUpFromTheBalance() throws Exception {
		loggedIn("1201");
		View me = meTab();
		final MyPurseActivity purse = open(home, me.findViewById(R.id.me_ll1), MyPurseActivity.class);
		ListView list = (ListView) purse.findViewById(R.id.my_purse_list);
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// The balance text is 0.0 until the answer arrives, so the test waits for it to
				// change before parsing it.
				return !"0.0".equals(text(purse.findViewById(R.id.my_purse_note)));
			}
		});
		float balance = Float.valueOf(text(purse.findViewById(R.id.my_purse_note)));
		assertEquals("180.0", text(purse.findViewById(R.id.my_purse_income)));
		// At least three records; the spending screen lists two fewer, for example 1 row when
		// there are 3 records.
		int records = list.getAdapter().getCount();
		assertTrue(records >= 3);

		MyPurseTiXianActivity spent = open(purse, purse.findViewById(R.id.tixian), MyPurseTiXianActivity.class);
		ListView cash = (ListView) spent.findViewById(R.id.listView);
		waitListed(cash, records - 2);
		MyPurseRechargeActivity top = open(spent, spent.findViewById(R.id.my_purse_recharge),
				MyPurseRechargeActivity.class);
		assertEquals("13800001201", text(top.findViewById(R.id.my_purse_phone)));
		top.findViewById(R.id.my_purse_ll).performClick();
		// Item 0 of the amount list, shown as 10元.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("10元", text(top.findViewById(R.id.my_purse_number)));
		type(top, R.id.my_purse_phone, "13912341234");
		// Until the balance has arrived the screen takes it as 0 and refuses.
		final MyPurseRechargeActivity t = top;
		// Each poll resets toasts and clicks again; it stops as soon as a click does not give the
		// insufficient-balance refusal, including when no toast has appeared yet.
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				ShadowToast.reset();
				t.findViewById(R.id.recharge).performClick();
				return !"您的余额不足!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		waitToast("充值成功！");
		assertEquals("success", shadowOf(top).getResultIntent().getStringExtra("result"));

		// A new spending screen must list one more row than before, with the new top-up first,
		// showing the typed phone and 10.0.
		spent = Robolectric.buildActivity(MyPurseTiXianActivity.class).setup().get();
		cash = (ListView) spent.findViewById(R.id.listView);
		waitListed(cash, records - 1);
		View r = row(cash, 0);
		assertEquals("13912341234", text(r.findViewById(R.id.content)));
		assertEquals("10.0", text(r.findViewById(R.id.money)));
		final MyPurseActivity again = Robolectric.buildActivity(MyPurseActivity.class).setup().get();
		waitListed((ListView) again.findViewById(R.id.my_purse_list), records + 1);
		// Compares with String.valueOf of the float: a balance of 200.0 must now read 190.0.
		assertEquals(String.valueOf(balance - 10), text(again.findViewById(R.id.my_purse_note)));
	}

	@Test
	public void topUpRefusesABadPhoneNoAmountAndMoreThanTheBalance() throws Exception {
		loggedIn("1201");
		MyPurseRechargeActivity top = Robolectric.buildActivity(MyPurseRechargeActivity.class).setup().get();
		// Each refusal appears right after its click: a 10-digit number starting with 2, then a
		// missing amount, then item 7, which is more than the balance.
		type(top, R.id.my_purse_phone, "2391234123");
		top.findViewById(R.id.recharge).performClick();
		assertEquals("请输入正确手机号！", ShadowToast.getTextOfLatestToast());
		type(top, R.id.my_purse_phone, "13912341234");
		top.findViewById(R.id.recharge).performClick();
		assertEquals("请选择要充值的金额！", ShadowToast.getTextOfLatestToast());
		top.findViewById(R.id.my_purse_ll).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		top.findViewById(R.id.recharge).performClick();
		assertEquals("您的余额不足!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutClearsTheLoginAndOpensTheLoginScreen() throws Exception {
		loggedIn("1202");
		SettingActivity set = settings();
		set.findViewById(R.id.more_set_up_ll9).performClick();
		// The latest dialog is the confirmation opened by more_set_up_ll9; its sure button logs
		// out.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定切换账号吗？", text(d.findViewById(R.id.dialog_content)));
		d.findViewById(R.id.del_per_dia_sure).performClick();
		assertEquals(Login.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		// STFID and USERID are read back as null, and both the settings screen and the main screen
		// must be finishing.
		assertNull(Pref.getString(set, Pref.STFID, null));
		assertNull(Pref.getString(set, Pref.USERID, null));
		assertTrue(set.isFinishing() && home.isFinishing());
		// The login screen now stays.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// A new login screen starts no other activity once the login is cleared.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aboutAndTheOlderSettingsScreen() throws Exception {
		loggedIn("1202");
		SettingActivity set = settings();
		About about = open(set, set.findViewById(R.id.more_set_up_ll1), About.class);
		assertEquals("APP下载二维码", about.getActionBar().getTitle());
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_note).getVisibility());

		Setting old = Robolectric.buildActivity(Setting.class).setup().get();
		// The older Setting screen shows the backend root, the company and the stored login name.
		assertEquals(backend.root(), text(old.findViewById(R.id.root)));
		assertEquals("BREAD", text(old.findViewById(R.id.comp)));
		assertEquals("13800001202", text(old.findViewById(R.id.uname)));
	}

	@Test
	public void privateLettersListWhatOthersSent_andAreDeleted() throws Exception {
		// User 1202 writes to 1201 (stfid is the sender, empid the receiver), so 1201's Me tab
		// must show the new-message view.
		post(Const.SAVE_MESSAGE, "compCode", "BREAD", "stfid", "1202", "empid", "1201", "note", "周末一起打球吗？",
				"isleft", "0");
		loggedIn("1201");
		View me = meTab();
		waitShown(me.findViewById(R.id.me_item2_txt_new));
		MyPrivateLetterActivity pl = open(home, me.findViewById(R.id.me_ll2), MyPrivateLetterActivity.class);
		ListView lv = (ListView) pl.findViewById(R.id.private_letter_list);
		waitListed(lv, 1);
		View r = row(lv, 0);
		assertEquals("刘洋", text(r.findViewById(R.id.talk_content_item_name_tv)));
		assertEquals("周末一起打球吗？", text(r.findViewById(R.id.talk_content_item_text_tv)));
		waitShown(r.findViewById(R.id.talk_content_item_new_img));
		// The chat screen marks them read when it is left: then no dot.
		post(Const.MESSAGE_ISREAD, "compCode", "BREAD", "stfid", "1201", "empid", "1202");
		final View again = row(lv, 0);
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return again.findViewById(R.id.talk_content_item_new_img).getVisibility() == View.GONE;
			}
		});

		// A long click needs a laid-out child, hence child rather than row; confirming the dialog
		// deletes the letter and empties the list.
		child(lv, 0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		waitToast("删除成功！");
		assertEquals(0, lv.getAdapter().getCount());
		pl = Robolectric.buildActivity(MyPrivateLetterActivity.class).setup().get();
		// A new screen shows private_letter_list_LL once it finds no letters.
		waitShown(pl.findViewById(R.id.private_letter_list_LL));
	}

	@Test
	public void receivedMessagesListWhatOthersWroteOnMyTopic() throws Exception {
		// User 1201 creates a topic; its id is then found in bbs_posts by the bt field holding the
		// title, and 1202 replies to it.
		post(Const.POST_INFO, "compCode", "BREAD", "stfid", "1201", "title", "周末徒步", "context", "有人一起去佘山吗",
				"imgfile1", "", "imgfile2", "", "imgfile3", "", "jd", "31.1", "wd", "121.2", "suffix", "jpg");
		String id = null;
		for (Object o : backend.table("bbs_posts"))
			if ("周末徒步".equals(((JSONObject) o).getString("bt")))
				id = ((JSONObject) o).getString("id");
		post(Const.SAVE_BACKPOST, "compCode", "BREAD", "stfid", "1202", "id", id, "empid", "1202", "text", "算我一个");
		loggedIn("1201");
		MyAcceptMsgActivity m = Robolectric.buildActivity(MyAcceptMsgActivity.class).setup().get();
		ListView lv = (ListView) m.findViewById(R.id.my_msg_lv);
		waitListed(lv, 1);
		View r = row(lv, 0);
		assertEquals("刘洋", text(r.findViewById(R.id.talk_content_item_name_tv)));
		assertEquals("算我一个", text(r.findViewById(R.id.talk_content_text_tv)));
		assertEquals("周末徒步", text(r.findViewById(R.id.talk_title_text_tv)));
		// A click on the row starts TalkAcceptMsgItemActivity with a json extra whose id is the
		// topic's id.
		lv.performItemClick(r, 0, 0);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(TalkAcceptMsgItemActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id, com.alibaba.fastjson.JSON.parseObject(i.getStringExtra("json")).getString("id"));
	}

	@Test
	public void profileListsTheStaffRecord() throws Exception {
		loggedIn("1002");
		Profile p = Robolectric.buildActivity(Profile.class).setup().get();
		ListView lv = (ListView) p.findViewById(R.id.lv);
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// Waits for any rows at all, not for an exact count as waitListed does.
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		java.util.Map<String, String> shown = new java.util.HashMap<String, String>();
		// Maps each row's tv1 text to its tv2 text; a repeated key keeps the value from the later
		// row.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = row(lv, i);
			shown.put(text(r.findViewById(R.id.tv1)), text(r.findViewById(R.id.tv2)));
		}
		assertEquals("李娜", shown.get("name"));
		assertEquals("QMT0102", shown.get("stano"));
	}
}
