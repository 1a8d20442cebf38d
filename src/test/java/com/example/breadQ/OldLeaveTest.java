/*
 * Drives the older leave, overtime, payslip and attendance screens under Robolectric against the
 * backend from TestServers. Bills are seeded through the screens' own Http client with apply and
 * decide, and read back from the old_bills table with bill and count. Each test logs in, builds an
 * activity, waits for its asynchronous load, then clicks through it. When a screen hands off to
 * another activity, the test reads the next started intent with shadowOf, builds that activity
 * from it and feeds any result back with receiveResult. Picker dialogs are answered by pickDate,
 * pickTime and pickWheel, and rows are found by their visible texts joined with "|" through texts,
 * rows, click and withText.
 */
package com.example.breadQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend;

/** The older module's leave and overtime screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class OldLeaveTest {

	// ---- jobs ----

	@Test
	public void applyForOvertimeFromTheOvertimeOverview() throws Exception {
		login("2001");
		// setup() runs the whole lifecycle up to a visible, resumed screen before the list is
		// loaded.
		JiaBanChaKan list = Robolectric.buildActivity(JiaBanChaKan.class).setup().get();
		final ExpandableListView elv = (ExpandableListView) list.findViewById(R.id.lvExp);
		// The counts can only be read once the expandable adapter is set.
		waitFor(elv);
		// Child count of group 0 before applying; the new waiting bill must raise it by exactly
		// one.
		final int before = elv.getExpandableListAdapter().getChildrenCount(0);
		shadowOf(list).clickMenuItem(R.id.item1);
		// The menu starts the form for a result; the same intent is used to build the form and, at
		// the end, to return its result.
		ShadowActivity.IntentForResult toForm = shadowOf(list).getNextStartedActivityForResult();
		JiaBanShenQing form = Robolectric.buildActivity(JiaBanShenQing.class, toForm.intent).setup().get();

		// pickType goes through the type list and feeds its result back to the form.
		pickType(form, "周末加班");
		assertEquals("周末加班", text(form, R.id.type));
		form.findViewById(R.id.LL_sdate).performClick();
		// pickDate takes a 1-based month and subtracts one for DatePicker.
		pickDate(2025, 3, 8);
		form.findViewById(R.id.LL_stime).performClick();
		pickTime(9, 0);
		form.findViewById(R.id.LL_edate).performClick();
		pickDate(2025, 3, 8);
		form.findViewById(R.id.LL_etime).performClick();
		pickTime(12, 30);
		((TextView) form.findViewById(R.id.period)).setText("3.5");
		((TextView) form.findViewById(R.id.note)).setText("上线值班-ovt1");
		// The form posts and shows a result dialog once the answer arrives.
		form.findViewById(R.id.Btn_ok).performClick();
		AlertDialog done = resultDialog();
		assertEquals("申请成功", shadowOf(done).getMessage().toString());
		// Dismissing the success dialog finishes the form; idle lets that run first.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(form.isFinishing());

		JSONObject bill = bill("上线值班-ovt1");
		assertEquals("ovt", bill.getString("kind"));
		assertEquals("2001", bill.getString("stfid"));
		assertEquals("2012", bill.getString("type"));
		// The picked date and time are stored together as "yyyy-MM-dd HH:mm".
		assertEquals("2025-03-08 09:00", bill.getString("sdate"));
		assertEquals("2025-03-08 12:30", bill.getString("edate"));
		assertEquals("3.5", bill.getString("days"));
		// A new bill waits in state app.
		assertEquals("app", bill.getString("state"));
		// the overview reloads on the form's result and counts the new waiting bill
		shadowOf(list).receiveResult(toForm.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// Feeding the result back makes the overview reload, so this polls until the count goes
		// up.
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return elv.getExpandableListAdapter().getChildrenCount(0) == before + 1;
			}
		});
	}

	@Test
	public void applyForLeaveOnTheFirstForm() throws Exception {
		login("2001");
		XiuJiaChaKan list = Robolectric.buildActivity(XiuJiaChaKan.class).setup().get();
		// The menu starts the first leave form for a result.
		shadowOf(list).clickMenuItem(R.id.item1);
		Activity ask = Robolectric.buildActivity(Work_ask_for_activity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		// Tapping the type field closes this form and opens the type list with a plain start.
		ask.findViewById(R.id.eded).performClick();
		assertTrue(ask.isFinishing());
		Activity types = Robolectric.buildActivity(Jiabie_activity.class, shadowOf(ask).getNextStartedActivity())
				.setup().get();
		ListView lv = (ListView) types.findViewById(R.id.listview_jiabie);
		waitFor(lv);
		click(lv, "事假");
		// The type list starts a new form rather than returning a result, carrying the chosen type
		// in its id and name extras.
		Intent back = shadowOf(types).getNextStartedActivity();
		// This id appears again below as the bill's type and its revid.
		assertEquals(2002, back.getIntExtra("id", 0));
		// The form rebuilt from that intent fills its type label from the extras.
		ask = Robolectric.buildActivity(Work_ask_for_activity.class, back).setup().get();
		assertEquals("事假", text(ask, R.id.eded));

		// button1 and button2 each open the wheel dialog, for the start and the end.
		ask.findViewById(R.id.button1).performClick();
		pickWheel(2025, 4, 1, 9, 0);
		ask.findViewById(R.id.button2).performClick();
		pickWheel(2025, 4, 2, 18, 0);
		// The wheel values are written into txttime as "yyyy-MM-dd HH:mm".
		assertEquals("2025-04-01 09:00", text(ask, R.id.txttime));
		((TextView) ask.findViewById(R.id.eddays)).setText("16");
		((TextView) ask.findViewById(R.id.comment)).setText("回老家-vct1");
		// Cleared so that an earlier toast cannot satisfy the wait.
		ShadowToast.reset();
		ask.findViewById(R.id.button03).performClick();
		waitToast("亲:提交成功");
		assertTrue(ask.isFinishing());

		JSONObject bill = bill("回老家-vct1");
		assertEquals("vct", bill.getString("kind"));
		assertEquals("2002", bill.getString("type"));
		assertEquals("2025-04-02 18:00", bill.getString("edate"));
		assertEquals("16", bill.getString("days"));
		assertEquals("2002", bill.getString("revid"));
	}

	@Test
	public void billsByStateAndTheirDetail() throws Exception {
		// Each bill carries its own note, so bill() can find it later.
		apply("HandleVctAction/vctApp", "1001", "2001", "2025-05-06 09:00", "2025-05-06 18:00", "8", "体检-s1");
		apply("HandleVctAction/vctApp", "1001", "2003", "2025-05-07 09:00", "2025-05-07 18:00", "8", "感冒-s2");
		apply("HandleVctAction/vctApp", "1001", "2002", "2025-05-08 09:00", "2025-05-08 12:00", "3", "办证-s3");
		apply("HandleOvtAction/ovtApp", "1001", "2013", "2025-05-01 09:00", "2025-05-01 17:00", "8", "假日值守-s4");
		// An empty note approves; the note given with invalid shows up later as the 批注 row.
		decide("HandleVctAction/approve", "1002", bill("感冒-s2"), "");
		decide("HandleVctAction/invalid", "1002", bill("办证-s3"), "月底人手紧");
		decide("HandleOvtAction/approve", "1002", bill("假日值守-s4"), "同意");

		login("1001");
		XiuJiaChaKan vct = Robolectric.buildActivity(XiuJiaChaKan.class).setup().get();
		ExpandableListView elv = (ExpandableListView) vct.findViewById(R.id.lvExp);
		waitFor(elv);
		// Group headers read "title|count": one waiting bill, one passed, one rejected.
		assertEquals("休假记录|1", texts(group(elv, 0)));
		assertEquals("休假通过|1", texts(group(elv, 1)));
		assertEquals("休假驳回|1", texts(group(elv, 2)));
		// The first child of the rejected group is the 办证-s3 bill.
		clickChild(elv, 2, 0);
		Intent toDetail = shadowOf(vct).getNextStartedActivityForResult().intent;
		assertEquals(bill("办证-s3").getString("billid"), toDetail.getStringExtra("billid"));
		Activity detail = Robolectric.buildActivity(XiuJiaMingXi.class, toDetail).setup().get();
		ListView lv = (ListView) detail.findViewById(R.id.lv);
		waitFor(lv);
		// Detail rows read as "label|value".
		List<String> rows = rows(lv);
		assertTrue(rows.toString(), rows.contains("员工姓名|张伟") && rows.contains("休假类型|事假")
				&& rows.contains("开始时间|2025-05-08 09:00") && rows.contains("休假时数|3")
				&& rows.contains("批注|月底人手紧"));

		JiaBanChaKan ovt = Robolectric.buildActivity(JiaBanChaKan.class).setup().get();
		elv = (ExpandableListView) ovt.findViewById(R.id.lvExp);
		waitFor(elv);
		assertEquals("加班通过|1", texts(group(elv, 1)));
		// No overtime was rejected; the header's count view is empty or hidden, so texts returns
		// the title alone.
		assertEquals("加班驳回", texts(group(elv, 2)));
		// The one approved overtime bill, whose detail shows its type by name.
		clickChild(elv, 1, 0);
		detail = Robolectric.buildActivity(JiaBanMingXi.class, shadowOf(ovt).getNextStartedActivityForResult().intent)
				.setup().get();
		lv = (ListView) detail.findViewById(R.id.lv);
		waitFor(lv);
		assertTrue(rows(lv).contains("加班类型|节假日加班"));
	}

	@Test
	public void approverPassesLeaveAndRejectsOvertime() throws Exception {
		apply("HandleVctAction/vctApp", "2001", "2001", "2025-06-02 09:00", "2025-06-03 18:00", "16", "旅行-a1");
		apply("HandleVctAction/vctApp", "2001", "2002", "2025-06-09 09:00", "2025-06-09 12:00", "3", "搬家-a2");
		apply("HandleOvtAction/ovtApp", "2001", "2011", "2025-06-04 18:00", "2025-06-04 21:00", "3", "赶工-a3");
		login("2002");
		final DaiShenPiDeXiuJiaShenQing vct = Robolectric.buildActivity(DaiShenPiDeXiuJiaShenQing.class).setup().get();
		final ListView lv = (ListView) vct.findViewById(R.id.lv);
		waitFor(lv);
		// Waiting rows read "name type start 至 end".
		final String name = "陈晨 年假 2025-06-02 09:00 至 2025-06-03 18:00";
		click(lv, name);
		ShadowActivity.IntentForResult toApprove = shadowOf(vct).getNextStartedActivityForResult();
		// Leave opens Approve with type 1; the overtime path below passes 2.
		assertEquals(1, toApprove.intent.getIntExtra("type", 0));
		Approve approve = Robolectric.buildActivity(Approve.class, toApprove.intent).setup().get();
		ListView detail = (ListView) approve.findViewById(R.id.lv);
		waitFor(detail);
		assertTrue(rows(detail).contains("事由|旅行-a1"));
		ShadowToast.reset();
		// The button is found by its label through withText.
		withText(approve, "同意").performClick();
		waitToast("审批成功");
		assertTrue(approve.isFinishing());
		assertEquals("pass", bill("旅行-a1").getString("state"));
		// Feeding the result back makes the waiting list reload.
		shadowOf(vct).receiveResult(toApprove.intent, shadowOf(approve).getResultCode(), null);
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				List<String> now = rows(lv);
				// The approved row disappears while the other waiting leave stays.
				return !now.contains(name) && now.contains("陈晨 事假 2025-06-09 09:00 至 2025-06-09 12:00");
			}
		});

		DaiShenPiDeJiaBanShenQing ovt = Robolectric.buildActivity(DaiShenPiDeJiaBanShenQing.class).setup().get();
		ListView lv2 = (ListView) ovt.findViewById(R.id.lv);
		waitFor(lv2);
		click(lv2, "陈晨 工作日加班 2025-06-04 18:00 至 2025-06-04 21:00");
		Intent toReject = shadowOf(ovt).getNextStartedActivityForResult().intent;
		assertEquals(2, toReject.getIntExtra("type", 0));
		approve = Robolectric.buildActivity(Approve.class, toReject).setup().get();
		((TextView) approve.findViewById(R.id.approve_note)).setText("本周不安排加班");
		ShadowToast.reset();
		// Rejecting with a note typed in succeeds.
		withText(approve, "驳回").performClick();
		waitToast("审批成功");
		JSONObject b = bill("赶工-a3");
		assertEquals("reject", b.getString("state"));
		// The typed note is stored as the bill's desc.
		assertEquals("本周不安排加班", b.getString("desc"));
	}

	@Test
	public void payslipOfAMonthAndThePie() throws Exception {
		Calendar now = Calendar.getInstance();
		// Today's date keeps the overtime in the month the payslip opens on; Locale.US keeps the
		// digits ASCII.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime());
		apply("HandleOvtAction/ovtApp", "2001", "2011", today + " 18:00", today + " 20:00", "2", "盘点-p1");
		// Approved, so the overtime counts in the payslip.
		decide("HandleOvtAction/approve", "2002", bill("盘点-p1"), "");
		login("2001");
		final SalarySheet pay = Robolectric.buildActivity(SalarySheet.class).setup().get();
		ListView lv = (ListView) pay.findViewById(R.id.lv);
		waitFor(lv);
		List<String> rows = rows(lv);
		assertTrue(rows.toString(), rows.contains("基本工资|6000") && rows.contains("加班时数|2")
				&& rows.contains("加班费|80") && rows.contains("实发工资|6475"));
		// another month through the month button: no overtime there
		pay.findViewById(R.id.month).performClick();
		// Two months back, a month that does not hold this bill.
		now.add(Calendar.MONTH, -2);
		// Calendar months start at 0 and pickDate takes 1-based months, hence the + 1.
		pickDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1);
		// The label joins bare ints, with no zero padding: March shows as "3月".
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(pay, R.id.month));
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// 6395 is 80 less than this month's 6475, the overtime pay asserted above.
				return rows((ListView) pay.findViewById(R.id.lv)).contains("实发工资|6395");
			}
		});
		// a staff member without payslips gets the answer's one message as a toast
		login("2002");
		ShadowToast.reset();
		// Only the toast matters, so the built activity is not kept.
		Robolectric.buildActivity(SalarySheet.class).setup();
		waitToast("本月无工资单");

		// The other payslip screen only has its action bar title checked.
		assertEquals("工资单", Robolectric.buildActivity(Gongzi_danActivity.class).setup().get().getActionBar()
				.getTitle());
	}

	@Test
	public void attendanceReportCountsTheMonthPicked() throws Exception {
		// leave passed on the first Monday and Tuesday of last month
		Calendar last = Calendar.getInstance();
		// Moves to day 1 of last month and steps forward to its first Monday; for example, if the
		// 1st is a Thursday, four steps reach Monday the 5th.
		last.add(Calendar.MONTH, -1);
		last.set(Calendar.DAY_OF_MONTH, 1);
		while (last.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			last.add(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String monday = day.format(last.getTime());
		// The first Monday falls on the 7th or earlier, so the Tuesday after it is always in the
		// same month.
		last.add(Calendar.DAY_OF_MONTH, 1);
		apply("HandleVctAction/vctApp", "1004", "2001", monday + " 09:00", day.format(last.getTime()) + " 18:00", "16",
				"探亲-pie1");
		decide("HandleVctAction/approve", "1002", bill("探亲-pie1"), "");
		login("1004");
		Pie pie = Robolectric.buildActivity(Pie.class).setup().get();
		// The chart is the first child of the chart container.
		final GraphicalView chart = (GraphicalView) ((ViewGroup) pie.findViewById(R.id.chart)).getChildAt(0);
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(pie, R.id.month));
		// the current month's days off come from the replacement on opening
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// The current month's data has arrived once the series value at index 3 is
				// positive.
				return chart.getSeries().getValue(3) > 0;
			}
		});
		assertEquals(4, chart.getRenderer().getSeriesRendererCount());
		pie.findViewById(R.id.month).performClick();
		// Choosing last month reloads the chart for the month holding the leave.
		pickDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, 1);
		assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月", text(pie, R.id.month));
		// The category at index 2 reads "请假 2" for the Monday-to-Tuesday bill.
		waitCategory(chart, 2, "请假 2");
		// One more month back, before the bill, the same category reads "请假 0".
		last.add(Calendar.MONTH, -1);
		pie.findViewById(R.id.month).performClick();
		pickDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, 1);
		waitCategory(chart, 2, "请假 0");
	}

	@Test
	public void leaveFromTheOlderMainScreensTabWaitsForTheApprover() throws Exception {
		login("1002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idle lets the selected tab's fragment attach before its view is read.
		main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
		idle();
		// The fragment at index 1 holds the leave form.
		View tab = main.getSupportFragmentManager().getFragments().get(1).getView();
		// Submitting with no type gives 请选择类别 first.
		clickExpecting(main, tab.findViewById(R.id.Btn_ok), "请选择类别");
		tab.findViewById(R.id.LL_type).performClick();
		// LL_type starts XiuJiaLeiBie for a result on the main activity, not on the fragment.
		ShadowActivity.IntentForResult toTypes = shadowOf(main).getNextStartedActivityForResult();
		Activity types = Robolectric.buildActivity(XiuJiaLeiBie.class, toTypes.intent).setup().get();
		ListView lv = (ListView) types.findViewById(R.id.lv);
		waitFor(lv);
		click(lv, "病假");
		// The result goes to the main activity; after it, the tab's type field shows the pick.
		shadowOf(main).receiveResult(toTypes.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("病假", text(tab, R.id.type));
		tab.findViewById(R.id.LL_sdate).performClick();
		pickDate(2025, 10, 13);
		tab.findViewById(R.id.LL_stime).performClick();
		pickTime(9, 0);
		tab.findViewById(R.id.LL_edate).performClick();
		pickDate(2025, 10, 13);
		tab.findViewById(R.id.LL_etime).performClick();
		pickTime(18, 0);
		((TextView) tab.findViewById(R.id.period)).setText("8");
		((TextView) tab.findViewById(R.id.note)).setText("复诊-m1");
		tab.findViewById(R.id.Btn_ok).performClick();
		assertEquals("申请成功", shadowOf(resultDialog()).getMessage().toString());
		JSONObject bill = bill("复诊-m1");
		assertEquals("2003", bill.getString("type"));
		assertEquals("app", bill.getString("state"));
		String row = "李娜 病假 2025-10-13 09:00 至 2025-10-13 18:00";
		XiuJiaChaKan mine = Robolectric.buildActivity(XiuJiaChaKan.class).setup().get();
		ExpandableListView elv = (ExpandableListView) mine.findViewById(R.id.lvExp);
		waitFor(elv);
		// Only the children of expanded groups are part of the flat adapter that rows() reads.
		elv.expandGroup(0);
		assertTrue(rows(elv).contains(row));

		// the approver's 提醒 lists it; once it is approved the list is empty
		login("1003");
		DaiShenPiDeXiuJiaShenQing waiting = Robolectric.buildActivity(DaiShenPiDeXiuJiaShenQing.class).setup().get();
		final ListView wl = (ListView) waiting.findViewById(R.id.lv);
		waitFor(wl);
		// This bill is the only one waiting for this approver.
		assertEquals(Arrays.asList(row), rows(wl));
		click(wl, row);
		Intent toApprove = shadowOf(waiting).getNextStartedActivityForResult().intent;
		Approve approve = Robolectric.buildActivity(Approve.class, toApprove).setup().get();
		clickExpecting(approve, withText(approve, "同意"), "审批成功");
		// Returning the result makes the waiting list reload until it is empty.
		shadowOf(waiting).receiveResult(toApprove, shadowOf(approve).getResultCode(), null);
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return wl.getAdapter().getCount() == 0;
			}
		});
	}

	@Test
	public void firstOvertimeOverviewAndItsDetailScreens() throws Exception {
		apply("HandleOvtAction/ovtApp", "2001", "2012", "2024-11-16 09:00", "2024-11-16 15:00", "6", "布展-f1");
		apply("HandleOvtAction/ovtApp", "2001", "2011", "2024-11-20 18:00", "2024-11-20 20:00", "2", "培训-f2");
		decide("HandleOvtAction/approve", "2002", bill("布展-f1"), "");
		login("2001");
		final Jiabanchakan_activity list = Robolectric.buildActivity(Jiabanchakan_activity.class).setup().get();
		// The expected counts come from the table, so the headers match whatever bills 2001 has in
		// the backend.
		final int passed = count("2001", "ovt", "pass");
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// The header reads "申请通过[n]".
				return ("申请通过[" + passed + "]").equals(text(list, R.id.tt_02));
			}
		});
		assertEquals("加班记录[" + count("2001", "ovt", "app") + "]", text(list, R.id.tt_01));
		// The approved list's row starts Person_02, with the bill's billid in the id extra.
		click((ListView) list.findViewById(R.id.lv_lv02), "陈晨 周末加班 2024-11-16 09:00 至 2024-11-16 15:00");
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		assertEquals(bill("布展-f1").getString("billid"), toDetail.getStringExtra("id"));
		final Activity p2 = Robolectric.buildActivity(Person_02.class, toDetail).setup().get();
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// te16 shows the type once the detail has loaded.
				return "周末加班".equals(text(p2, R.id.te16));
			}
		});
		assertEquals("2024-11-16 09:00", text(p2, R.id.te17));
		assertEquals("布展-f1", text(p2, R.id.te20));

		// The waiting list's row opens Person_01.
		click((ListView) list.findViewById(R.id.lv_lv01), "陈晨 工作日加班 2024-11-20 18:00 至 2024-11-20 20:00");
		Activity p1 = Robolectric.buildActivity(Person_01.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) p1.findViewById(R.id.listview_person01);
		waitFor(lv);
		// Rows are joined into one string, since the row layout of this screen is not asserted.
		assertTrue(rows(lv).toString().contains("培训-f2"));
	}

	// ---- rules and error paths ----

	@Test
	public void overtimeFormChecksItsFieldsInOrder() throws Exception {
		login("2001");
		JiaBanShenQing form = Robolectric.buildActivity(JiaBanShenQing.class).setup().get();
		// Each empty field is reported in a fixed order, starting with the type.
		submitExpecting(form, "请选择类别");
		pickType(form, "工作日加班");
		submitExpecting(form, "请选择开始日期");
		form.findViewById(R.id.LL_sdate).performClick();
		pickDate(2025, 7, 9);
		submitExpecting(form, "请选择开始时间");
		form.findViewById(R.id.LL_stime).performClick();
		pickTime(18, 0);
		submitExpecting(form, "请选择结束日期");
		form.findViewById(R.id.LL_edate).performClick();
		// An end date before the start is accepted for now; the order is only checked once all
		// four values are set.
		pickDate(2025, 7, 8);
		submitExpecting(form, "请选择结束时间");
		form.findViewById(R.id.LL_etime).performClick();
		pickTime(21, 0);
		submitExpecting(form, "开始时间不能比结束时间晚");
		form.findViewById(R.id.LL_edate).performClick();
		pickDate(2025, 7, 10);
		submitExpecting(form, "请填写小时数");
		((TextView) form.findViewById(R.id.period)).setText("0");
		submitExpecting(form, "请填写事由");
		((TextView) form.findViewById(R.id.note)).setText("跨天-r1");
		// Different days are refused before anything is posted.
		submitExpecting(form, "加班不能跨天");
		// same day now, but the replacement refuses zero hours: the form stays open
		form.findViewById(R.id.LL_edate).performClick();
		pickDate(2025, 7, 9);
		// Same day now, so the form posts, and the backend refuses zero hours.
		form.findViewById(R.id.Btn_ok).performClick();
		AlertDialog refused = resultDialog();
		assertEquals("申请失败", shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The form stays open after the refusal dialog is dismissed.
		assertTrue(!form.isFinishing());
		// No bill was stored.
		assertEquals(null, bill("跨天-r1"));
	}

	@Test
	public void leaveFormChecksItsFieldsAndShowsARefusal() throws Exception {
		login("2001");
		Activity ask = Robolectric.buildActivity(Work_ask_for_activity.class).setup().get();
		// Checked in order: start, end, hours, reason, and the type last.
		clickExpecting(ask, R.id.button03, "亲:请填写开始时间");
		((TextView) ask.findViewById(R.id.txttime)).setText("2025-08-05 09:00");
		clickExpecting(ask, R.id.button03, "亲:请填写结束时间");
		((TextView) ask.findViewById(R.id.txttime1)).setText("2025-08-04 18:00");
		clickExpecting(ask, R.id.button03, "亲:请填写休假时数");
		((TextView) ask.findViewById(R.id.eddays)).setText("8");
		clickExpecting(ask, R.id.button03, "亲:请填写请假事由");
		((TextView) ask.findViewById(R.id.comment)).setText("倒序-r2");
		// The missing type is reported only after all the text fields are filled.
		clickExpecting(ask, R.id.button03, "亲:请选择假别");

		// with a type, but ending before it starts: the replacement refuses it
		ask = Robolectric.buildActivity(Work_ask_for_activity.class,
				new Intent().putExtra("id", 2001).putExtra("name", "年假")).setup().get();
		((TextView) ask.findViewById(R.id.txttime)).setText("2025-08-05 09:00");
		((TextView) ask.findViewById(R.id.txttime1)).setText("2025-08-04 18:00");
		((TextView) ask.findViewById(R.id.eddays)).setText("8");
		((TextView) ask.findViewById(R.id.comment)).setText("倒序-r2");
		ShadowToast.reset();
		ask.findViewById(R.id.button03).performClick();
		// The backend refuses the reversed times; the form stays open and stores no bill.
		waitToast("亲:提交失败");
		assertTrue(!ask.isFinishing());
		assertEquals(null, bill("倒序-r2"));
	}

	@Test
	public void onlyTheApproverDecidesAWaitingBillOnce() throws Exception {
		apply("HandleVctAction/vctApp", "2001", "2003", "2025-09-01 09:00", "2025-09-01 18:00", "8", "牙疼-r3");
		// Approve can be opened directly from just the type and billid extras.
		Intent open = new Intent().putExtra("type", 1).putExtra("billid", bill("牙疼-r3").getString("billid"));
		login("1003");
		Approve other = Robolectric.buildActivity(Approve.class, open).setup().get();
		// 1003 is refused for this bill, which stays in state app.
		clickExpecting(other, withText(other, "同意"), "审批失败");
		assertEquals("app", bill("牙疼-r3").getString("state"));

		login("2002");
		Approve approve = Robolectric.buildActivity(Approve.class, open).setup().get();
		// Rejecting without a note is stopped on the screen itself.
		clickExpecting(approve, withText(approve, "驳回"), "请填写驳回理由");
		clickExpecting(approve, withText(approve, "同意"), "审批成功");
		approve = Robolectric.buildActivity(Approve.class, open).setup().get();
		((TextView) approve.findViewById(R.id.approve_note)).setText("改主意了");
		// A second decision on an already passed bill is refused, and the state stays pass.
		clickExpecting(approve, withText(approve, "驳回"), "审批失败");
		assertEquals("pass", bill("牙疼-r3").getString("state"));
	}

	// ---- helpers ----

	/** Saves the user's prefs as Login does. */
	@Test
	public void remindersTabOfTheOlderMainScreenCountsWaitingLeaveAndOpensIt() throws Exception {
		apply("HandleVctAction/vctApp", "2001", "2003", "2025-07-01 09:00", "2025-07-01 18:00", "8", "体检-t1");
		login("2002");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The badge is the icon inside tab 2's custom view.
		final View badge = main.getActionBar().getTabAt(2).getCustomView().findViewById(R.id.icon);
		main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
		View tixing = main.getSupportFragmentManager().getFragments().get(2).getView();
		// The fragment's view is either the menu list itself or wraps it as its first child.
		final ListView menu = (ListView) (tixing instanceof ListView ? tixing : ((ViewGroup) tixing).getChildAt(0));
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// Idles on every poll so that posted UI updates run before the visibility checks.
				idle();
				return badge.getVisibility() == View.VISIBLE && menu.getChildCount() > 0
						&& menu.getChildAt(0).findViewById(R.id.unread).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(Integer.parseInt(text(menu.getChildAt(0), R.id.unread)) > 0);
		// Clicking the first menu row opens the waiting-leave list.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertEquals(DaiShenPiDeXiuJiaShenQing.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static void login(String stfid) throws Exception {
		TestServers.login(stfid);
	}

	/** Posts an application as the applicant would (the screens' own client). */
	private static void apply(String path, String stfid, String type, String s, String e, String days, String note)
			throws Exception {
		// The applicant's id is sent as both stfid and userid.
		Map<String, String> f = form("stfid", stfid, "userid", stfid, "type", type, "sdate", s, "edate", e, "days", days,
				"note", note);
		// Requires exactly the succeed JSON, so a seed the backend refuses fails the test right
		// away.
		assertEquals("{\"result\":\"succeed\"}", Http.http_post_denglu(TestServers.backend().root() + path, f));
	}

	private static void decide(String path, String approver, JSONObject bill, String note) throws Exception {
		Map<String, String> f = form("stfid", approver, "userid", approver, "billid", bill.getString("billid"), "note",
				note);
		assertEquals("{\"result\":\"succeed\"}", Http.http_post_denglu(TestServers.backend().root() + path, f));
	}

	/**
	 * Adds compCode, then the key/value pairs; a later pair overwrites an earlier key, compCode
	 * included, and an odd count throws ArrayIndexOutOfBoundsException at kv[i + 1].
	 */
	private static Map<String, String> form(String... kv) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("compCode", "BREAD");
		for (int i = 0; i < kv.length; i += 2)
			f.put(kv[i], kv[i + 1]);
		return f;
	}

	private static JSONObject bill(String note) throws Exception {
		// Returns null when no bill has that note, which the refusal tests assert.
		return TestServers.backend().find("old_bills", "note", note);
	}

	private static int count(String stfid, String kind, String state) throws Exception {
		int n = 0;
		for (Object o : TestServers.backend().table("old_bills")) {
			JSONObject b = (JSONObject) o;
			// Comparing from the argument side keeps a bill with a missing field from throwing.
			if (stfid.equals(b.getString("stfid")) && kind.equals(b.getString("kind")) && state.equals(b.getString("state")))
				n++;
		}
		return n;
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as posted result callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickType(ShenQing form, String name) throws Exception {
		form.findViewById(R.id.LL_type).performClick();
		ShadowActivity.IntentForResult toTypes = shadowOf(form).getNextStartedActivityForResult();
		Activity types = Robolectric.buildActivity(JiaBanLeiBie.class, toTypes.intent).setup().get();
		ListView lv = (ListView) types.findViewById(R.id.lv);
		waitFor(lv);
		click(lv, name);
		// Picking a row finishes the type list with a result.
		assertTrue(types.isFinishing());
		// The result is handed back to the form by hand.
		shadowOf(form).receiveResult(toTypes.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
	}

	private static void pickDate(int y, int m, int d) {
		// The latest dialog must be the date picker the last tap opened, or the cast throws.
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// For example, pickDate(2025, 3, 8) sets month index 2, which is March.
		dlg.updateDate(y, m - 1, d);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void pickTime(int h, int min) {
		TimePickerDialog dlg = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateTime(h, min);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The first screens' date-and-time wheels in their dialog. */
	private static void pickWheel(int y, int m, int d, int h, int min) {
		// An AlertDialog holding a DatePicker and a TimePicker; setHour and setMinute need API 23.
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dlg.findViewById(R.id.wheel_date)).updateDate(y, m - 1, d);
		TimePicker t = (TimePicker) dlg.findViewById(R.id.wheel_time);
		t.setHour(h);
		t.setMinute(min);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The result dialog a form shows once the answer came (not its progress dialog). */
	private static AlertDialog resultDialog() throws Exception {
		// A one-element array, so the anonymous Check can hand the dialog back out.
		final AlertDialog[] d = new AlertDialog[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				d[0] = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog extends AlertDialog, so it is excluded by name; the dialog must
				// also be showing and hold a message.
				return d[0] != null && !(d[0] instanceof ProgressDialog) && d[0].isShowing()
						&& shadowOf(d[0]).getMessage() != null;
			}
		});
		return d[0];
	}

	private static void submitExpecting(ShenQing form, String toast) throws Exception {
		clickExpecting(form, R.id.Btn_ok, toast);
	}

	private static void clickExpecting(Activity a, int id, String toast) throws Exception {
		clickExpecting(a, a.findViewById(id), toast);
	}

	private static void clickExpecting(Activity a, View v, String toast) throws Exception {
		// Cleared first, so an earlier toast with the same text cannot satisfy the wait.
		ShadowToast.reset();
		v.performClick();
		waitToast(toast);
	}

	private static void waitToast(final String text) throws Exception {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitFor(final AdapterView<?> lv) throws Exception {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return lv.getAdapter() != null;
			}
		});
	}

	private static void waitCategory(final GraphicalView chart, final int i, final String category) throws Exception {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return category.equals(chart.getSeries().getCategory(i));
			}
		});
	}

		private static void waitFor(final ExpandableListView elv) throws Exception {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// Java picks this overload for ExpandableListView arguments; it waits for the
				// expandable adapter, which groups and clickChild read.
				return elv.getExpandableListAdapter() != null;
			}
		});
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible texts of a view, joined by "|". */
	private static String texts(View v) {
		// Hidden views give "", and a TextView gives its text even when that text is empty.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				// Empty parts are skipped, so a header with "休假记录" and "1" gives "休假记录|1".
				if (t.length() > 0)
					s.append(s.length() > 0 ? "|" : "").append(t);
			}
		return s.toString();
	}

	private static List<String> rows(AdapterView<?> lv) {
		List<String> r = new ArrayList<String>();
		if (lv.getAdapter() != null)
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				r.add(texts(lv.getAdapter().getView(i, null, (ViewGroup) lv)));
		return r;
	}

	private static void click(ListView lv, String row) {
		int pos = rows(lv).indexOf(row);
		// A missing row fails with the list's current rows in the message.
		assertTrue(row + " in " + rows(lv), pos >= 0);
		// Clicks through the adapter with a freshly built view and the row's item id, then idles
		// so that any started activity is recorded.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
		idle();
	}

	private static View group(ExpandableListView elv, int g) {
		return elv.getExpandableListAdapter().getGroupView(g, false, null, elv);
	}

	private static void clickChild(ExpandableListView elv, int g, int c) {
		elv.expandGroup(g);
		// Maps the group and child to a flat position; with only group 2 expanded, its first child
		// sits at flat position 3.
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		elv.performItemClick(elv.getAdapter().getView(flat, null, elv), flat, elv.getAdapter().getItemId(flat));
		idle();
	}

	private static View withText(Activity a, String text) {
		return withText(a.getWindow().getDecorView(), text);
	}

	private static View withText(View v, String text) {
		// Depth-first; buttons are TextViews too, so the first view with that exact text is
		// returned, and null if none has it.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
