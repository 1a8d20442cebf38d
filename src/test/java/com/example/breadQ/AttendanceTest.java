/*
 * Drives the app's Work tab end to end under Robolectric, against a backend whose tables the tests
 * read and seed directly. It covers binding a login to the HR record and unbinding it, resetting
 * that binding's password, the grid of work screens, check-in and check-out, the attendance
 * calendar, and leave, overtime and going-out applications. It also covers the personnel record,
 * payslips and an appeal on a recommended job. Each test first logs in a seeded staff id, which
 * writes the prefs the screens read. It then starts screens, clicks their views and polls until
 * the backend's asynchronous answers show.
 */
package com.example.breadQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.*;
import com.quametec.adapter.CalendarGridViewAdapter;
import com.quametec.tools.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import backend.Backend;

/** The Work tab: binding to the HR system, check-in, calendar, applications, records. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	// ---- helpers shared with ApprovalTest ----

	/** Saves the user's prefs as Login does, from the replacement's row of that user. */
	static Backend login(String stfid) throws Exception {
		// Returns the Backend so a test can seed rows into its tables and check what a screen
		// wrote back.
		return TestServers.login(stfid);
	}

	/** The replacement's whole state. */
	static JSONObject db(Backend b) throws Exception {
		// The whole state is one JSONObject, so tests reach both tables and side entries, such as
		// the sent SMS codes, through it.
		return b.db;
	}

	/**
	 * Runs the activity through its lifecycle up to resumed and returns the instance, so its views
	 * can be clicked at once.
	 */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Without an explicit intent, the class is started with a plain intent that carries no extras.
	 */
	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/**
	 * Only the latest toast's text is compared, so a toast with the same text left over from an
	 * earlier step passes at once.
	 */
	static void waitToast(final String text) throws Exception {
		TestServers.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent next(final Activity a) throws Exception {
		// The one-element array lets the lambda store the intent it found, since a lambda may not
		// assign a local variable.
		final Intent[] i = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the shadow's queue, so each
		// call yields the next launch and never sees the same one again.
		TestServers.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
		// Fails if the launched screen is of another class, then builds that screen from the very
		// intent so its extras reach it.
		Intent i = next(from);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	/** The tab fragment of the main screen at that page. */
	static Fragment tab(int page) {
		// Reads the static pager of the last main screen started, so a BreadQActivity must have
		// been started first; page 2 is the Work tab as these tests use it.
		return ((FragmentPagerAdapter) BreadQActivity.mViewPager.getAdapter()).getItem(page);
	}

	@SuppressWarnings("unchecked")
	static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
		// Returns the first attached fragment of that class; with none attached it throws an
		// AssertionError naming the class, which fails the test.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return (F) f;
		throw new AssertionError("no " + cls.getSimpleName());
	}

	static String text(View root, int id) {
		// The id must name a TextView or one of its subclasses under root, otherwise the cast or
		// the lookup fails.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Writes the whole text straight into the field instead of typing it key by key.
	 */
	static void type(View root, int id, String s) {
		((TextView) root.findViewById(id)).setText(s);
	}

	/** Waits until the list shows an item whose field has that value; returns its position. */
	static int waitItem(final AdapterView<?> list, final String field, final String value) throws Exception {
		// Holds the position found inside the lambda and stays -1 until a match appears.
		final int[] pos = { -1 };
		// Re-reads the adapter on every poll, since a screen may swap in a new adapter when its
		// data arrives.
		TestServers.waitFor(() -> (pos[0] = find(list.getAdapter(), field, value)) >= 0);
		return pos[0];
	}

	static int find(Adapter a, String field, String value) {
		// A null adapter counts as having no items, so waitItem keeps waiting instead of failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			try {
				Object item = a.getItem(i);
				// Reads a public field by reflection and compares its String.valueOf form, so a
				// numeric field matches its decimal text and a null field matches only "null".
				if (item != null && value.equals(String.valueOf(item.getClass().getField(field).get(item))))
					return i;
			} catch (ReflectiveOperationException e) {
				// header rows and other shapes
			}
		}
		// -1 means no item has that field with that value.
		return -1;
	}

	static Object item(AdapterView<?> list, int pos) {
		// The position is the adapter's own, counting any header row the adapter includes.
		return list.getAdapter().getItem(pos);
	}

	static String field(Object item, String name) throws Exception {
		// A missing field throws and fails the test rather than yielding null.
		return String.valueOf(item.getClass().getField(name).get(item));
	}

	/** Waits until the latest alert dialog shows that message. */
	static void waitAlert(final String message) throws Exception {
		// The null check covers steps where no alert has shown yet; the message goes through
		// String.valueOf so a CharSequence compares by its text.
		TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	static Dialog waitDialog(final Dialog before) throws Exception {
		// Waits for a showing dialog other than before; passing null accepts any showing dialog,
		// including one that is already open.
		TestServers.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	// ---- jobs ----

	@Test
	public void bindToHrThenUnbind() throws Exception {
		// User 1301 starts unbound, so the Work tab shows the bind entry instead of the work grid.
		Backend b = login("1301");
		BreadQActivity home = start(BreadQActivity.class);
		Fragment workLogin = tab(2);
		assertTrue(workLogin instanceof FragmentWorkLogin);
		workLogin.getView().findViewById(R.id.work_button02).performClick();
		// The bind button launches the binding form from the main screen.
		WorkLoginActivity bind = follow(home, WorkLoginActivity.class);
		type(bind.getWindow().getDecorView(), R.id.work_number, "QMT");
		type(bind.getWindow().getDecorView(), R.id.work_name, "13800001301");
		type(bind.getWindow().getDecorView(), R.id.work_pass, "hr1301");
		bind.findViewById(R.id.work_bangding).performClick();
		// Binding ends by launching the main screen again; that intent is kept and started below
		// so the Work tab comes up bound.
		Intent main = next(bind);
		Context c = RuntimeEnvironment.getApplication();
		// The prefs and two backend rows all change: the user row gets hrmCheck 1, and staff row
		// E1301 records the phone number as its appid.
		assertEquals("1", Pref.getString(c, "HRMCHECK", null));
		assertEquals("E1301", Pref.getString(c, "HRMEMPID", null));
		assertEquals("1", b.find("users", "stfid", "1301").getString("hrmCheck"));
		assertEquals("13800001301", b.find("att_staff", "empid", "E1301").getString("appid"));

		// the main screen now opens on the Work tab, titled with the company; unbind from its bar
		start(BreadQActivity.class, main);
		// The relaunch opens on page 2, the Work tab.
		assertEquals(2, BreadQActivity.mViewPager.getCurrentItem());
		View work = tab(2).getView();
		assertEquals("上海启明科技有限公司", text(work, R.id.title_id));
		work.findViewById(R.id.work_LL_bar).performClick();
		// The bar's menu dialog offers unbinding first; the confirm dialog that follows holds the
		// yes button.
		ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog01).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.work_delete_yes).performClick();
		waitToast("解绑成功");
		// Unbinding reverses all three writes: the pref and the user row go back to 0, and the
		// staff row's appid is emptied.
		assertEquals("0", Pref.getString(c, "HRMCHECK", null));
		assertEquals("0", b.find("users", "stfid", "1301").getString("hrmCheck"));
		assertEquals("", b.find("att_staff", "empid", "E1301").getString("appid"));
	}

	@Test
	public void bindRules() throws Exception {
		// Three refusals come in order: empty fields are rejected locally, a wrong HR password is
		// refused by the backend, and an HR record already bound to another account is refused.
		Backend b = login("1301");
		WorkLoginActivity bind = start(WorkLoginActivity.class);
		View v = bind.getWindow().getDecorView();
		bind.findViewById(R.id.work_bangding).performClick();
		// Read without waiting, because the empty-form check runs on the click itself, before any
		// request.
		assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
		type(v, R.id.work_number, "QMT");
		type(v, R.id.work_name, "13800001301");
		type(v, R.id.work_pass, "wrong");
		bind.findViewById(R.id.work_bangding).performClick();
		waitToast("未绑定成功，请与管理员联系");
		// 李娜's HR record is bound to her own app account already
		type(v, R.id.work_name, "13800000002");
		// Uses record E1002's stored HR password, so its existing binding is the only reason left
		// for refusal.
		type(v, R.id.work_pass, b.find("att_staff", "empid", "E1002").getString("pwd"));
		bind.findViewById(R.id.work_bangding).performClick();
		waitToast("该手机号已绑定，请解除绑定后再进行操作");
		// After three refusals the pref still reads unbound.
		assertEquals("0", Pref.getString(bind, "HRMCHECK", null));
	}

	@Test
	public void resetBindPassword() throws Exception {
		Backend b = login("1301");
		WorkLoginActivity bind = start(WorkLoginActivity.class);
		// The forgotten-password link on the bind form opens the reset screen.
		bind.findViewById(R.id.find_pwd).performClick();
		ResetBindPwdActivity reset = follow(bind, ResetBindPwdActivity.class);
		View v = reset.getWindow().getDecorView();
		type(v, R.id.code0, "QMT");
		// all filled in before a code was asked for
		type(v, R.id.phone_num, "13800001302");
		// Submitting a code before any was requested is refused as a wrong code.
		type(v, R.id.code, "1234");
		type(v, R.id.password, "new1302");
		type(v, R.id.password2, "new1302");
		reset.findViewById(R.id.sure).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		// A phone with no HR record gets an error dialog, not a toast, when a code is asked for.
		type(v, R.id.phone_num, "13800009999");
		reset.findViewById(R.id.get_code).performClick();
		assertEquals("该号码未注册工作台!", text(waitDialog(null).getWindow().getDecorView(), R.id.reg_err_msg));
		type(v, R.id.phone_num, "13800001302");
		reset.findViewById(R.id.get_code).performClick();
		waitToast("发送成功,请等待");
		// The backend keeps the last code it sent to each phone under its sms entry, so the test
		// can read it back.
		String code = db(b).getJSONObject("sms").getString("13800001302");
		// Picks a code that surely differs from the one sent: 1111 when the sent code is 0000, and
		// 0000 otherwise.
		type(v, R.id.code, "0000".equals(code) ? "1111" : "0000");
		type(v, R.id.password, "new1302");
		type(v, R.id.password2, "new1302");
		reset.findViewById(R.id.sure).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		type(v, R.id.code, code);
		reset.findViewById(R.id.sure).performClick();
		waitToast("重置成功");
		// The new password lands in staff row E1302, the HR record behind that phone.
		assertEquals("new1302", b.find("att_staff", "empid", "E1302").getString("pwd"));

		// a bound user resets it from the Work tab's bar
		login("1003");
		start(BreadQActivity.class);
		tab(2).getView().findViewById(R.id.work_LL_bar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog02).performClick();
		// The bar lives on the main screen, so the launch is read from BreadQActivity.instance.
		ResetBindPwdActivity01 reset01 = follow(BreadQActivity.instance, ResetBindPwdActivity01.class);
		View w = reset01.getWindow().getDecorView();
		type(w, R.id.ResetBindPwd_ET_NewPwd, "abc");
		reset01.findViewById(R.id.ResetBindPwd_Btn).performClick();
		// The length rule rejects the 3 characters typed here.
		assertEquals("请输入6-18位新密码", ShadowToast.getTextOfLatestToast());
		type(w, R.id.ResetBindPwd_ET_NewPwd, "hr1003new");
		type(w, R.id.ResetBindPwd_ET_RePwd, "hr1003xxx");
		reset01.findViewById(R.id.ResetBindPwd_Btn).performClick();
		// A valid length with a different confirmation is refused next.
		assertEquals("新密码与确认密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		type(w, R.id.ResetBindPwd_ET_RePwd, "hr1003new");
		reset01.findViewById(R.id.ResetBindPwd_Btn).performClick();
		waitToast("重置成功");
		assertEquals("hr1003new", b.find("att_staff", "empid", "E1003").getString("pwd"));
	}

	@Test
	public void workGridOpensItsScreensWithTheApprovalBadge() throws Exception {
		login("1002");
		BreadQActivity home = start(BreadQActivity.class);
		View work = tab(2).getView();
		final GridView grid = (GridView) work.findViewById(R.id.work_GV);
		// 李娜's staff have applications waiting: the approval cell shows its badge
		TestServers.waitFor(() -> grid.getChildCount() > 2
				&& grid.getChildAt(2).findViewById(R.id.work_item_not_Img).getVisibility() == View.VISIBLE);
		// Lists the screens in grid order, so index i maps to the screen its cell must launch; the
		// grid must therefore lay out at least nine children.
		Class<?>[] screens = { com.example.breadQ.Checkin.class, CalendarActivity2.class, DanJuApproveActivity.class,
				XiuJiaShenQingActivity.class, JiaBanShenQingActivity.class, WaiChuShenQingActivity.class,
				ShangJiTongZhi.class, WorkPersonInfoActivity.class, com.example.mi.ui.SalarySheet.class };
		for (int i = 0; i < screens.length; i++) {
			// Position and id are both i, and only the launched component's class is checked.
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
	}

	@Test
	public void checkInAndOutAtTheSetPosition() throws Exception {
		Backend b = login("1003");
		// The check-in screen reads the device position from the location prefs; commit writes
		// synchronously, so the screen sees the values when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
				.putString("latitude", "31.2310").putString("longitude", "121.4740")
				.putString("addr", "上海市黄浦区人民大道201号").commit();
		com.example.breadQ.Checkin ck = start(com.example.breadQ.Checkin.class);
		// The address shown comes from those prefs, so waiting for it ensures the position is
		// loaded before check-in is pressed.
		TestServers.waitFor(() -> "上海市黄浦区人民大道201号".equals(text(ck.getWindow().getDecorView(), R.id.addr)));
		assertEquals("签到成功", checkin(ck, R.id.on));
		// The newest check-in is the last row appended to att_times.
		JSONObject t = (JSONObject) b.table("att_times").get(b.table("att_times").size() - 1);
		assertEquals("E1003", t.getString("empid"));
		assertEquals("in", t.getString("kind"));
		assertEquals("上海市黄浦区人民大道201号", t.getString("position"));
		// The stored latitude is expected as 31.231, without the trailing zero of the pref's
		// 31.2310.
		assertEquals("31.231", t.getString("latitude"));
		// The record's date is today's, in the same yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), t.getString("date"));
		// a second check-in that day
		ck.findViewById(R.id.on).performClick();
		// A repeat check-in on the same day ends in an alert, not in the result dialog that
		// checkin reads.
		ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_Dialog_sure).performClick();
		waitAlert("您已经签过了");
		assertEquals("签退成功", checkin(ck, R.id.off));

		// far from the company's attendance point the check-in is refused
		login("1002");
		// Moves the saved position before starting a fresh screen, because the screen reads the
		// prefs only when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
				.putString("latitude", "39.9087").putString("longitude", "116.3975").putString("addr", "北京市东城区")
				.commit();
		com.example.breadQ.Checkin far = start(com.example.breadQ.Checkin.class);
		TestServers.waitFor(() -> "北京市东城区".equals(text(far.getWindow().getDecorView(), R.id.addr)));
		assertEquals("签到失败", checkin(far, R.id.on));
	}

	/** Presses check-in or -out, confirms, and returns the text of the result dialog. */
	static String checkin(Activity ck, int button) throws Exception {
		// Each press opens a confirm dialog, and its sure button sends the request.
		ck.findViewById(button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.sign_in_Dialog_sure).performClick();
		final TextView[] ok = new TextView[1];
		// The result dialog follows the confirm dialog, so the poll waits until the latest dialog
		// both has the result text view and is showing.
		TestServers.waitFor(() -> (ok[0] = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_dialog_ok_Txt)) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		String s = ok[0].getText().toString();
		// Dismissed so the next press starts with no result dialog open.
		ShadowDialog.getLatestDialog().dismiss();
		return s;
	}

	@Test
	public void calendarMarksTheDaysOfTheMonthShown() throws Exception {
		Backend b = login("1003");
		// Builds day 3 of the previous month, for example the third of May when run in June, so
		// the record lies in a month reached only through the prev button.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 3);
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
		JSONObject t = new JSONObject();
		t.put("id", "1399");
		t.put("empid", "E1003");
		t.put("kind", "in");
		t.put("date", day);
		t.put("time", "08:30");
		t.put("position", "上海市黄浦区人民大道200号");
		// Seeds the record straight into the backend table before the calendar loads.
		b.table("att_times").add(t);

		CalendarActivity2 cal = start(CalendarActivity2.class);
		cal.findViewById(R.id.calendar_prev).performClick();
		final GridView grid = (GridView) cal.findViewById(R.id.calendar_grid);
		// The adapter's list holds the dates that have records in the month shown; waiting for day
		// confirms the previous month was fetched.
		TestServers.waitFor(() -> ((CalendarGridViewAdapter) grid.getAdapter()).list.contains(day));
		CalendarGridViewAdapter a = (CalendarGridViewAdapter) grid.getAdapter();
		int pos = -1, other = -1;
		// Scans the cells: pos is the seeded day, and other is the first cell of the same month
		// with no record; day.substring(0, 8) keeps the year-month prefix, such as 2024-05-.
		for (int i = 0; i < a.getCount(); i++) {
			String d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((Date) a.getItem(i));
			if (d.equals(day))
				pos = i;
			else if (other < 0 && d.startsWith(day.substring(0, 8)) && !a.list.contains(d))
				other = i;
		}
		// A day with a record gets a green background, and an unmarked day of the same month must
		// not.
		assertEquals(Color.GREEN, ((ColorDrawable) a.getView(pos, null, grid).getBackground()).getColor());
		assertTrue(Color.GREEN != ((ColorDrawable) a.getView(other, null, grid).getBackground()).getColor());
		// Tapping the cell fills the detail line with the date, a line break, then the check-in
		// time and position.
		grid.performItemClick(null, pos, pos);
		assertEquals(day + "\n签到 08:30 上海市黄浦区人民大道200号", text(cal.getWindow().getDecorView(), R.id.calendar_detail));
	}

	/** Fills an application form (type by its name; null: the form has none) and submits it. */
	static void apply(Activity a, String start, String end, String typeName, String amount, String note) throws Exception {
		// Dates and times come as yyyy-MM-dd HH:mm: characters 0 to 9 are the date and those from
		// 11 on are the time, so 2030-03-04 09:00 gives 2030-03-04 and 09:00; a null start or end
		// leaves those rows as they were.
		if (start != null) {
			pick(a, R.id.LL_sdate, start.substring(0, 10));
			pick(a, R.id.LL_stime, start.substring(11));
		}
		if (end != null) {
			pick(a, R.id.LL_edate, end.substring(0, 10));
			pick(a, R.id.LL_etime, end.substring(11));
		}
		if (typeName != null) {
			// Remembers the current alert so the wait sees the new type list and not a stale one.
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			a.findViewById(R.id.LL_type).performClick();
			TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			CharSequence[] items = shadowOf(d).getItems();
			// Clicks every item whose label equals typeName; an unknown name clicks none and
			// leaves the type unset.
			for (int i = 0; i < items.length; i++)
				if (typeName.equals(items[i].toString()))
					shadowOf(d).clickOnItem(i);
		}
		// Period and note are always written, including an empty amount.
		type(a.getWindow().getDecorView(), R.id.period, amount);
		type(a.getWindow().getDecorView(), R.id.note, note);
		a.findViewById(R.id.Btn_ok).performClick();
	}

	/** Sets a date ("yyyy-MM-dd") or a time ("HH:mm") in the picker its row opens. */
	static void pick(Activity a, int row, String value) {
		// Opening the row leaves its picker as the latest dialog.
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof DatePickerDialog) {
			// DatePicker months are zero-based, so 2030-04-10 is set as 2030, 3, 10.
			String[] p = value.split("-");
			((DatePickerDialog) d).updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
			((DatePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			String[] p = value.split(":");
			((TimePickerDialog) d).updateTime(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
			((TimePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the dialog's button answers through a message
	}

	static ListView myList(FragmentActivity a, Class<? extends Fragment> cls) {
		// Switches the application screen to its list tab, then finds that tab's fragment among
		// the attached ones.
		a.findViewById(R.id.two_tab_1).performClick();
		return (ListView) fragment(a, cls).getView().findViewById(R.id.shenqingliebiao_LV);
	}

	@Test
	public void applyForLeaveThenSeeItInTheList() throws Exception {
		login("1003");
		final XiuJiaShenQingActivity a = start(XiuJiaShenQingActivity.class);
		// Leave applications take a category, and the amount here counts days.
		apply(a, "2030-03-04 09:00", "2030-03-05 18:00", "事假", "2", "回老家办事");
		waitAlert("申请成功");
		assertFalse(a.isFinishing()); // the result stays readable till it is confirmed
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());

		FragmentActivity again = start(XiuJiaShenQingActivity.class);
		ListView list = myList(again, Fragment_XiuJiaLieBiao.class);
		// List rows expose public fields: time holds the start date, days the amount and state the
		// approval state.
		Object row = item(list, waitItem(list, "time", "2030-03-04"));
		assertEquals("事假", field(row, "type"));
		assertEquals("2", field(row, "days"));
		assertEquals("待审批", field(row, "state"));
		// The remaining annual leave shown must equal the staff row's annual value.
		String left = TestServers.backend().find("att_staff", "empid", "E1003").getString("annual");
		TestServers.waitFor(() -> left.equals(text(again.getWindow().getDecorView(), R.id.shenqingliebiao_hour)));
	}

	@Test
	public void leaveFormRules() throws Exception {
		Backend b = login("1003");
		XiuJiaShenQingActivity a = start(XiuJiaShenQingActivity.class);
		// An empty form is refused first for its missing start date.
		a.findViewById(R.id.Btn_ok).performClick();
		assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
		// An end before the start is refused, and these dates stay set for the next applications.
		apply(a, "2030-04-10 09:00", "2030-04-09 18:00", null, "1", "x");
		assertEquals("开始时间不能比结束时间晚", ShadowToast.getTextOfLatestToast());
		// the time picker opens on the time chosen before, so confirming it keeps 09:00
		a.findViewById(R.id.LL_stime).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("09:00", text(a.getWindow().getDecorView(), R.id.stime));
		// Only the end moves; with no category chosen, the form stops at the category check.
		apply(a, null, "2030-04-11 18:00", null, "2", "x");
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
		// annual leave shows what is left and is checked against it
		String left = b.find("att_staff", "empid", "E1003").getString("annual");
		apply(a, null, null, "年假", "99", "旅行");
		// Choosing annual leave shows the remaining-days row, and 99 days exceeds what is left.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ShenQing_Year_LL).getVisibility());
		assertEquals(left, text(a.getWindow().getDecorView(), R.id.ShenQing_Year));
		assertEquals("您申请的年假天数大于剩余年假天数", ShadowToast.getTextOfLatestToast());
		// the replacement refuses a period that overlaps one already applied for
		JSONObject old = new JSONObject();
		old.put("pkvl", "1398");
		old.put("empid", "E1003");
		old.put("sdate", "2030-04-11 09:00");
		old.put("edate", "2030-04-11 12:00");
		old.put("status", "1");
		// A pending leave from 09:00 to 12:00 on 2030-04-11 falls inside the form's current period
		// of 2030-04-10 09:00 to 2030-04-11 18:00.
		b.table("att_vct").add(old);
		apply(a, null, null, "事假", "2", "家中有事");
		waitAlert("申请失败");
		// Removed again so the seeded row does not stay in the table.
		b.table("att_vct").remove(old);
	}

	@Test
	public void applyForOvertimeThenSeeItInTheList() throws Exception {
		login("1003");
		JiaBanShenQingActivity a = start(JiaBanShenQingActivity.class);
		apply(a, "2030-03-09 09:00", "2030-03-09 12:00", "周末加班", "3", "准备发布");
		// Overtime answers with a toast instead of an alert, and the form stays open with its note
		// cleared.
		waitToast("申请成功");
		assertEquals("", text(a.getWindow().getDecorView(), R.id.note));
		ListView list = myList(a, Fragment_JiaBanLieBiao.class);
		Object row = item(list, waitItem(list, "time", "2030-03-09"));
		assertEquals("周末加班", field(row, "type"));
		assertEquals("3", field(row, "days"));
		assertEquals("待审批", field(row, "state"));
	}

	@Test
	public void applyForGoingOutThenSeeItInTheList() throws Exception {
		login("1003");
		WaiChuShenQingActivity a = start(WaiChuShenQingActivity.class);
		// Going-out has no category, and an empty hour count is refused.
		apply(a, "2030-03-12 14:00", "2030-03-12 17:00", null, "", "拜访客户");
		assertEquals("请填写小时数", ShadowToast.getTextOfLatestToast());
		// Only the amount changes; the times set by the first call remain.
		apply(a, null, null, null, "0.5", "拜访客户");
		waitToast("申请成功");
		ListView list = myList(a, Fragment_WaiChuLieBiao.class);
		Object row = item(list, waitItem(list, "time", "2030-03-12"));
		// The amount 0.5 is kept exactly as written.
		assertEquals("0.5", field(row, "days"));
		assertEquals("待审批", field(row, "state"));
	}

	@Test
	public void personnelRecord() throws Exception {
		login("1003");
		final WorkPersonInfoActivity a = start(WorkPersonInfoActivity.class);
		// Waits on the name because the record loads asynchronously.
		TestServers.waitFor(() -> "王强".equals(text(a.getWindow().getDecorView(), R.id.work_person_info_Name)));
		View v = a.getWindow().getDecorView();
		assertEquals("QMT0103", text(v, R.id.work_person_info_EmpNumber));
		assertEquals("研发部", text(v, R.id.work_person_info_Department));
		assertEquals("软件工程师", text(v, R.id.work_person_info_Post));
	}

	@Test
	public void payslipMonthsAndLines() throws Exception {
		login("1003");
		com.example.mi.ui.SalarySheet months = start(com.example.mi.ui.SalarySheet.class);
		final ListView lv = (ListView) months.findViewById(R.id.contact_addhy_LV);
		// User 1003 has two payslip months.
		TestServers.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("2024年05月", text(first, R.id.salarysheet_item_TV));
		first.performClick();
		Intent i = next(months);
		// The month row passes the payslip id and month label on to the detail screen.
		assertEquals("1372", i.getStringExtra("perid"));
		assertEquals("2024年05月", i.getStringExtra("date"));
		SalarySheetInfoActivity slip = start(SalarySheetInfoActivity.class, i);
		final ListView lines = (ListView) slip.findViewById(R.id.contact_addhy_LV);
		TestServers.waitFor(() -> lines.getAdapter() != null);
		// the header holds the net pay the lines add up to
		assertEquals("7628", text(lines.getAdapter().getView(0, null, lines), R.id.salarysheet_info_head_Txt));
		// Row 0 is the header, so the first line item sits at position 1, with public fields name
		// and val.
		assertEquals("基本工资", field(item(lines, 1), "name"));
		assertEquals("8000", field(item(lines, 1), "val"));
	}

	@Test
	public void appealAgainstARecommendedJob() throws Exception {
		Backend b = login("1003");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), NominateItemActivity.class);
		JSONObject job = new JSONObject();
		// The job a row of the recommendation screen would carry, sent as a JSON string under the
		// extra json.
		String[][] fields = { { "id", "1391" }, { "flag", "1391&&0#2024-05-21 09:00" }, { "userName", "王强@王强" },
				{ "name", "Java开发工程师" }, { "rzcomp", "上海启明科技有限公司" }, { "style", "月薪" }, { "pay", "8000@12000" },
				{ "tjpay", "1000.00" }, { "week", "12" }, { "rtime", "2024-05-21" }, { "compid", "QMT" },
				{ "note", "岗位职责：*1.#按要求完成工作" }, { "zpcomp", "上海启明科技有限公司" }, { "jobexp", "3-5年" },
				{ "edu", "本科" }, { "sex", "不限" }, { "age", "18@35" }, { "allow", "五险一金@双休" }, { "person", "5" },
				{ "workloc", "上海市徐汇区" } };
		for (String[] f : fields)
			job.put(f[0], f[1]);
		in.putExtra("json", job.toJSONString());
		NominateItemActivity nomi = start(NominateItemActivity.class, in);
		// This row opens the appeal form.
		nomi.findViewById(R.id.nomin_work_LL01).performClick();
		AppealActivity a = follow(nomi, AppealActivity.class);
		a.findViewById(R.id.user_feeback_button).performClick();
		assertEquals("请输入申诉意见！", ShadowToast.getTextOfLatestToast());
		type(a.getWindow().getDecorView(), R.id.user_feeback_tx, "推荐信息与实际岗位不符");
		a.findViewById(R.id.user_feeback_button).performClick();
		waitToast("提交成功！");
		// The appeal is stored under job 1391, together with the user and the text.
		JSONObject row = b.find("att_appeals", "job", "1391");
		assertNotNull(row);
		assertEquals("1003", row.getString("stfid"));
		assertEquals("推荐信息与实际岗位不符", row.getString("note"));
		// one open appeal per job
		AppealActivity again = start(AppealActivity.class, in);
		type(again.getWindow().getDecorView(), R.id.user_feeback_tx, "再次申诉");
		again.findViewById(R.id.user_feeback_button).performClick();
		waitToast("提交失败！");
	}
}
