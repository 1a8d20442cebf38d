/*
 * Drives the app's field-work screens under Robolectric against a backend reached over HTTP, and
 * checks both what each screen shows and what the backend holds afterwards. Each test seeds data
 * by posting forms with call, or with task and answer, which wrap it. It then logs a staff id in,
 * builds screens with open, and moves between them. To move, it captures the Intent a click
 * started with next and hands the child's result back with back. Rows are matched by substrings of
 * their flattened visible text, and background loading is absorbed by waitFor and idle before each
 * check.
 */
package com.example.breadQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.quametec.constant.Const;
import com.quametec.db.DBHelper;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import backend.Backend;

/**
 * The older module's field work (tasks, notices, daily reports, figures, visits, drafts)
 * against the backend replacement, from the business menu (YeWu) of the older module's main screen
 * or from the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldWorkTest {

	/**
	 * Seeds a waiting task for 1001, then checks that the main screen has three tabs and that the
	 * first tab's badge turns visible. It also checks that the business menu has eleven entries
	 * and that each named entry starts the expected screen. Only the started Intents are
	 * inspected; no target screen is built.
	 */
	@Test
	public void businessMenuOpensItsEntriesAndBadgesAWaitingTask() throws Exception {
		// The task exists before the main screen is built, so the first count that screen fetches
		// already includes it.
		task("1002", "3", "1001", unique("月底盘点"));
		login("1001");
		final MainActivity main = open(MainActivity.class, null);
		assertEquals(3, main.getActionBar().getTabCount());
		final View badge = main.getActionBar().getTabAt(0).getCustomView().findViewById(R.id.icon);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		View yewu = main.getSupportFragmentManager().getFragments().get(0).getView();
		// The fragment's root may be the menu itself or a container whose first child is the menu;
		// both layouts are accepted.
		AdapterView<?> menu = (AdapterView<?>) (yewu instanceof AdapterView ? yewu : ((ViewGroup) yewu).getChildAt(0));
		// The fixed count of 11 makes any added or removed entry fail here, even when every click
		// below still resolves.
		assertEquals(11, menu.getAdapter().getCount());
		// click returns the Intent the row started, so the component's class name identifies the
		// target screen without launching it.
		assertEquals(RenWuGuanLi.class.getName(), click(main, menu, "任务管理").getComponent().getClassName());
		assertEquals(ZouFangGuanLi.class.getName(), click(main, menu, "走访管理").getComponent().getClassName());
		// names and screens are parallel: entry i of one must match entry i of the other, or the
		// loop asserts the wrong pairing.
		String[] names = { "休假查看", "加班查看", "工资单", "考勤报告", "个人信息", "设置" };
		Class<?>[] screens = { XiuJiaChaKan.class, JiaBanChaKan.class, SalarySheet.class, Pie.class, Profile.class,
				Setting.class };
		for (int i = 0; i < names.length; i++)
			assertEquals(screens[i].getName(), click(main, menu, names[i]).getComponent().getClassName());
	}

	// ---- tasks ----

	@Test
	public void publishTaskToChosenReceiver() throws Exception {
		// 1002 fills in a task and sends it to one person chosen in the picker. The backend must
		// then list the task for 1001 only.
		login("1002");
		RenWuGuanLi menu = open(RenWuGuanLi.class, null);
		shadowOf(menu).clickMenuItem(R.id.item1);
		FaBuRenWu form = open(FaBuRenWu.class, next(menu));
		final Spinner to = (Spinner) form.findViewById(R.id.to);
		// The spinner's adapter is filled after loading, so reading item 2 earlier would fail on a
		// null adapter.
		waitFor(() -> to.getAdapter() != null);
		assertEquals("指定人员", to.getAdapter().getItem(2));
		String title = unique("盘点库存");
		type(form, R.id.title, title);
		type(form, R.id.content, "周五前报数");
		// Choosing position 2 is what starts the picker; next(form) then captures that Intent.
		to.setSelection(2);
		Intent toPicker = next(form);
		XuanZeJieShouRen picker = open(XuanZeJieShouRen.class, toPicker);
		AdapterView<?> people = (AdapterView<?>) picker.findViewById(R.id.exp_lv);
		// Waiting for the group row proves the picker's list has loaded before a person's box is
		// ticked.
		assertTrue(find(people, "销售二部") >= 0);
		row(people, "张伟").findViewById(R.id.box).performClick();
		shadowOf(picker).clickMenuItem(R.id.item1);
		// The picker's result reaches the form under the Intent that started it, and the form then
		// writes the chosen name followed by a semicolon into to_detail.
		back(form, toPicker, picker);
		assertEquals("张伟;", text(form, R.id.to_detail));
		form.findViewById(R.id.ok).performClick();
		alert("提交成功！");
		// Checked against the backend directly: the chosen receiver lists the task and 1003 does
		// not, so it went to that person only.
		assertTrue(tasks("1001").contains(title));
		assertFalse(tasks("1003").contains(title));
	}

	/**
	 * A receiver sees the task count on the menu badge, opens the task, accepts it with a comment
	 * and a photo, and sees it leave the list. The sender's feedback then carries the comment, the
	 * accept result and the photo's file name.
	 */
	@Test
	public void taskCountsAndAcceptWithPhoto() throws Exception {
		String title = unique("门店巡检");
		task("1002", "3", "1001", title);
		login("1001");
		RenWuGuanLi menu = open(RenWuGuanLi.class, null);
		final AdapterView<?> items = (AdapterView<?>) menu.findViewById(R.id.lv);
		// Row 0's badge is read from a freshly built row view; null means hidden or not loaded
		// yet, so waiting on non-null waits for the count.
		waitFor(() -> badge(items, 0) != null);
		ChaKanRenWu1 list = open(ChaKanRenWu1.class, click(menu, items, "查看任务"));
		AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.lv);
		find(lv, title, "李娜");
		// The badge must equal the number of rows the list shows, so the two counts come from the
		// same data.
		assertEquals(String.valueOf(lv.getAdapter().getCount()), badge(items, 0));

		Intent toDetail = click(list, lv, title);
		RenWuXiangQing detail = open(RenWuXiangQing.class, toDetail);
		assertEquals(title, text(detail, R.id.title));
		assertEquals("发送者：   李娜", text(detail, R.id.from));
		// The returned file name is checked at the end against the url the backend stored with the
		// feedback.
		String photo = photo(detail, R.id.img);
		type(detail, R.id.comment, "已安排人手");
		detail.findViewById(R.id.btn1).performClick();
		ok("提交成功！");
		// The detail's result goes back to the list, which reloads; waiting for the title to
		// vanish proves the accepted task is no longer pending.
		back(list, toDetail, detail);
		waitFor(() -> position(lv, title) < 0);
		// The list passes RESULT_OK on to whatever started it, so that caller can recount.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		JSONObject answer = feedback("1002", title, "张伟");
		assertEquals("已安排人手", answer.getString("content"));
		assertEquals("接受", answer.getString("memo"));
		assertTrue(answer.getString("url").endsWith("/" + photo));
	}

	/**
	 * Two staff answer one task, one with flag "1" and one with flag "2". The publisher sends the
	 * "2" answer back with a reason, and that task reappears for its answerer with the reason in
	 * its memo. The other feedback is then closed and leaves the publisher's list.
	 */
	@Test
	public void feedbackClosedOrSentBack() throws Exception {
		String title = unique("促销陈列");
		// Sent with typ "1" and an empty toid; both 1001 and 1003 can still find and answer it
		// afterwards.
		task("1002", "1", "", title);
		answer("1001", title, "1", "已完成");
		answer("1003", title, "2", "货未到");
		login("1002");
		RenWuGuanLi menu = open(RenWuGuanLi.class, null);
		final AdapterView<?> items = (AdapterView<?>) menu.findViewById(R.id.lv);
		waitFor(() -> badge(items, 1) != null);
		ChaKanFanKui1 list = open(ChaKanFanKui1.class, click(menu, items, "查看反馈"));
		AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.lv);
		find(lv, title, "王强");
		// The feedback badge on row 1 must equal the feedback list's row count.
		assertEquals(String.valueOf(lv.getAdapter().getCount()), badge(items, 1));

		FanKuiXiangQing back = open(FanKuiXiangQing.class, click(list, lv, title, "王强"));
		assertEquals("货未到", text(back, R.id.content));
		assertEquals("结果：拒绝", text(back, R.id.memo));
		assertEquals("退回", text(back, R.id.btn2));
		// Sending back with no reason is refused by toast, and nothing is posted.
		back.findViewById(R.id.btn2).performClick();
		assertEquals("必须填写退回理由", ShadowToast.getTextOfLatestToast());
		type(back, R.id.comment, "周三到货后再做");
		back.findViewById(R.id.btn2).performClick();
		toast("成功");
		// A successful send-back finishes the detail screen; the backend then shows the task to
		// 1003 again with the reason after the 退回： prefix.
		assertTrue(back.isFinishing());
		JSONObject again = item(call(Const.CHA_KAN_REN_WU, "stfid", "1003"), "title", title);
		assertEquals("退回：周三到货后再做", again.getString("memo"));

		FanKuiXiangQing close = open(FanKuiXiangQing.class, click(list, lv, title, "张伟"));
		// Clearing the toast record makes toast("成功") wait for a new toast instead of matching the
		// one from the send-back.
		ShadowToast.reset();
		close.findViewById(R.id.btn1).performClick();
		toast("成功");
		// Closing removes the feedback from the publisher's list entirely.
		assertNull(item(call(Const.CHA_KAN_FAN_KUI, "stfid", "1002"), "title", title));
	}

	/**
	 * A reply is saved locally as a draft and counted on the reminders tab. It is then opened from
	 * the drafts screen and sent, which empties the draft table and reaches the sender's feedback.
	 * Finally the reminders badge clears after Up.
	 */
	@Test
	public void replyDraftSentLater() throws Exception {
		String title = unique("补货");
		task("1002", "3", "1001", title);
		login("1001");
		MainActivity main = open(MainActivity.class, null);
		// Opened with no Intent, the task list loads its own rows for the logged-in user.
		ChaKanRenWu1 list = open(ChaKanRenWu1.class, null);
		RenWuXiangQing detail = open(RenWuXiangQing.class, click(list, (AdapterView<?>) list.findViewById(R.id.lv), title));
		// Saving a draft with no text and no photo is refused.
		detail.findViewById(R.id.btn3).performClick();
		assertEquals("请输入文字或者拍照", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.comment, "明早处理");
		detail.findViewById(R.id.btn3).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		// the reminders tab recounts when shown again: 待传信息 holds the draft
		AdapterView<?> reminders = reminders(main);
		// The count must be exactly "1", so the draft table has to hold only this draft.
		waitFor(() -> "1".equals(badge(reminders, 4)));

		Intent toDrafts = click(main, reminders, "待传信息");
		DaiTiJiao drafts = open(DaiTiJiao.class, toDrafts);
		AdapterView<?> lv = (AdapterView<?>) drafts.findViewById(R.id.lv);
		Intent toDraft = click(drafts, lv, title);
		RenWuXiangQingLocal draft = open(RenWuXiangQingLocal.class, toDraft);
		// A draft's detail labels btn3 as delete, unlike a live task's save button.
		assertEquals("删除", text(draft, R.id.btn3));
		assertEquals("明早处理", text(draft, R.id.comment));
		draft.findViewById(R.id.btn1).performClick();
		ok("提交成功！");
		// DBHelper.query lists the stored drafts; zero rows means sending the draft also removed
		// it.
		assertEquals(0, new DBHelper(draft).query().size());
		assertEquals("明早处理", feedback("1002", title, "张伟").getString("content"));
		// the drafts screen's Up hands the change back: 提醒 recounts
		back(drafts, toDraft, draft);
		// Up must be enabled on the drafts screen; clicking home finishes it with a result that
		// the main screen receives.
		assertTrue((drafts.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(drafts).clickMenuItem(android.R.id.home);
		back(main, toDrafts, drafts);
		// The badge hides again once the recount finds no drafts.
		waitFor(() -> badge(reminders, 4) == null);
	}

	/**
	 * Two detail screens open on the same task; the first refuses it, after a required reason, and
	 * the second's late accept fails. Then a user who leads nobody meets the publish form's checks
	 * in order: title, receiver, body. The final publish of that user's form fails.
	 */
	@Test
	public void answerRulesAndPublishRules() throws Exception {
		String title = unique("月底盘点");
		task("1002", "3", "1001", title);
		login("1001");
		// Builds the Intent the task list would send, with the task's JSON taken straight from the
		// backend, so the list screen is skipped.
		Intent toTask = new Intent().putExtra("json", item(call(Const.CHA_KAN_REN_WU, "stfid", "1001"), "title", title)
				.toJSONString());
		RenWuXiangQing first = open(RenWuXiangQing.class, toTask), second = open(RenWuXiangQing.class, toTask);
		first.findViewById(R.id.btn2).performClick();
		assertEquals("必须填写拒绝理由", ShadowToast.getTextOfLatestToast());
		type(first, R.id.comment, "本周休假");
		first.findViewById(R.id.btn2).performClick();
		alert("提交成功！");
		assertEquals("拒绝", feedback("1002", title, "张伟").getString("memo"));
		second.findViewById(R.id.btn1).performClick();
		// The second screen still shows the task as open, and the backend rejects a second answer,
		// reported as 失败.
		toast("失败");

		// 1001 leads nobody: "my staff" is refused by the replacement.
		FaBuRenWu form = open(FaBuRenWu.class, null);
		final Spinner to = (Spinner) form.findViewById(R.id.to);
		waitFor(() -> to.getAdapter() != null);
		form.findViewById(R.id.ok).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(form, R.id.title, "本周安排");
		to.setSelection(2);
		Intent toPicker = next(form);
		XuanZeJieShouRen picker = open(XuanZeJieShouRen.class, toPicker);
		waitFor(() -> ((AdapterView<?>) picker.findViewById(R.id.exp_lv)).getAdapter() != null);
		// Confirming the picker with no box ticked leaves the receiver list empty, which triggers
		// the receiver-id message below.
		shadowOf(picker).clickMenuItem(R.id.item1);
		back(form, toPicker, picker);
		// The body is still empty here, yet the receiver error shows, so receivers are checked
		// before the body.
		form.findViewById(R.id.ok).performClick();
		assertEquals("接收人id有误", ShadowToast.getTextOfLatestToast());
		to.setSelection(0);
		// idle lets the spinner's selection handler run before the next click reads the choice.
		idle();
		form.findViewById(R.id.ok).performClick();
		assertEquals("请输入正文", ShadowToast.getTextOfLatestToast());
		type(form, R.id.content, "正常上班");
		form.findViewById(R.id.ok).performClick();
		toast("发布失败");
	}

	// ---- notices ----

	@Test
	public void noticePublishedAndReadByPeriod() throws Exception {
		// 1002 publishes a notice, and 1001 then sees it counted in this week's row and listed
		// there. After reading that list, this week's badge hides and the more-notices badge drops
		// by the same number. A detail shows sender, receiver and text, and a notice sent in the
		// afternoon shows its full publish time.
		login("1002");
		ShangJiTongZhi menu = open(ShangJiTongZhi.class, null);
		shadowOf(menu).clickMenuItem(R.id.item1);
		FaBuTongZhi form = open(FaBuTongZhi.class, next(menu));
		final Spinner to = (Spinner) form.findViewById(R.id.to);
		waitFor(() -> to.getAdapter() != null);
		// Position 1 of the receiver spinner starts no picker, so the form is filled and sent
		// straight away.
		to.setSelection(1);
		idle();
		String theme = unique("周会");
		type(form, R.id.title, theme);
		type(form, R.id.content, "周一九点开周会");
		form.findViewById(R.id.ok).performClick();
		alert("提交成功！");

		login("1001");
		ShangJiTongZhi notices = open(ShangJiTongZhi.class, null);
		final AdapterView<?> rows = (AdapterView<?>) notices.findViewById(R.id.lv);
		waitFor(() -> badge(rows, 0) != null && badge(rows, 2) != null);
		int week = Integer.parseInt(badge(rows, 0)), more = Integer.parseInt(badge(rows, 2));
		// The more-notices count must exceed this week's, and the drop traced below shows it
		// includes this week's unread notices.
		assertTrue(more > week);
		Intent toWeek = click(notices, rows, "本周通知");
		ShangJiTongZhi2 list = open(ShangJiTongZhi2.class, toWeek);
		AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.lv);
		find(lv, theme);
		assertEquals(week, lv.getAdapter().getCount());
		back(notices, toWeek, list);
		// If week was 2 and more was 5, row 0 hides and row 2 shows "3": opening the week list
		// marked its notices read.
		waitFor(() -> badge(rows, 0) == null && String.valueOf(more - week).equals(badge(rows, 2)));

		ShangJiTongZhiXiangQing one = open(ShangJiTongZhiXiangQing.class, click(list, lv, theme));
		assertEquals("周一九点开周会", text(one, R.id.content));
		assertEquals("发送者：   李娜", text(one, R.id.from));
		assertEquals("接收者：   张伟", text(one, R.id.to));
		// one sent in the afternoon reads in 24 hours, in the list and its detail
		ShangJiTongZhi2 older = open(ShangJiTongZhi2.class, click(notices, rows, "更多通知"));
		// Title and time text are matched together, so the wanted notice is found even if another
		// carries the same title.
		one = open(ShangJiTongZhiXiangQing.class,
				click(older, (AdapterView<?>) older.findViewById(R.id.lv), "五一值班安排", "2024-04-26 16:30"));
		assertEquals("发布时间：2024-04-26 16:30", text(one, R.id.date));
	}

	// ---- daily reports and figures ----

	@Test
	public void ownDailyReportFromMenu() throws Exception {
		// Seeds a sales entry and a display entry for 1003 straight through the backend. Each
		// sales context pair is an item id and a quantity, ended by a semicolon.
		call(Const.TI_JIAO_XIAO_LIANG, "stfid", "1003", "typ", "1", "context", "2111,12;2113,5;", "memo", "周末客流大",
				"imgfile", "", "suffix", "");
		call(Const.TI_JIAO_CHEN_LIE, "stfid", "1003", "typ", "1", "context", "端架陈列完成", "imgfilea", "", "imgfileb", "",
				"imgfilec", "", "imgfiled", "", "suffix", "");
		login("1003");
		RiBaoGuanLi menu = open(RiBaoGuanLi.class, null);
		AdapterView<?> items = (AdapterView<?>) menu.findViewById(R.id.lv);
		find(items, "竞品管理");
		// The daily-report menu must hold exactly five entries.
		assertEquals(5, items.getAdapter().getCount());
		WoDeRiBao report = open(WoDeRiBao.class, click(menu, items, "我的日报"));
		AdapterView<?> lv = (AdapterView<?>) report.findViewById(R.id.lv);
		int sales = find(lv, "销量");
		// Positions count from the 销量 header row: the two posted items sit at +1 and +2 in the
		// order posted, and the sales memo at +4.
		assertEquals("    全麦吐司 数量：12  ", texts(lv.getAdapter().getView(sales + 1, null, lv)));
		assertEquals("    法棍 数量：5  ", texts(lv.getAdapter().getView(sales + 2, null, lv)));
		assertEquals(sales + 4, find(lv, "说明：    周末客流大"));
		// The display entry's text is listed after the sales header.
		assertTrue(find(lv, "说明：    端架陈列完成") > sales);
		// The review line loads after the list and reads 未审核 until a reviewer answers.
		waitFor(() -> "审核意见：未审核".equals(text(report, R.id.tv1)));
	}

	/**
	 * A reviewer must pick a person before reviewing. The review dialog stays open on empty text,
	 * and the reviewed person later sees the opinion in their own report.
	 */
	@Test
	public void reviewerReadsAndReviewsADailyReport() throws Exception {
		call(Const.TI_JIAO_XIAO_LIANG, "stfid", "1001", "typ", "2", "context", "2112,40;", "memo", "早班补货",
				"imgfile", "", "suffix", "");
		login("1002");
		RiBaoShengHe review = open(RiBaoShengHe.class, null);
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(review).clickMenuItem(R.id.item1);
		// The latest dialog is the same object as before, so item1 opened no review dialog while
		// nobody was chosen.
		assertSame(before, ShadowDialog.getLatestDialog());
		String who = pick(review, "张伟");
		// pick returns the id taken from the picker's result JSON, which must be 1001 for the
		// chosen name.
		assertEquals("1001", who);
		AdapterView<?> lv = (AdapterView<?>) review.findViewById(R.id.lv);
		find(lv, "说明：    早班补货");
		shadowOf(review).clickMenuItem(R.id.item1);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.ok).performClick();
		// OK with an empty opinion leaves the dialog showing and posts nothing.
		assertTrue(dlg.isShowing());
		((EditText) dlg.findViewById(R.id.et)).setText("数据完整");
		dlg.findViewById(R.id.ok).performClick();
		alert("审核成功！");

		login("1001");
		WoDeRiBao mine = open(WoDeRiBao.class, null);
		waitFor(() -> "审核意见：数据完整".equals(text(mine, R.id.tv1)));
	}

	/**
	 * Sales are typed per item, and the submit is refused while a row is empty. Once all rows are
	 * filled, they are sent with a memo and a photo. Reopening the screen shows the posted numbers
	 * and memo, and the backend's item keeps the photo's name in its url.
	 */
	@Test
	public void salesFiguresPostedWithMemoAndPhoto() throws Exception {
		login("1001");
		RiBaoGuanLi menu = open(RiBaoGuanLi.class, null);
		XiaoLiangGuanLi sales = open(XiaoLiangGuanLi.class, click(menu, (AdapterView<?>) menu.findViewById(R.id.lv), "销量管理"));
		AdapterView<?> lv = (AdapterView<?>) sales.findViewById(R.id.lv);
		type(row(lv, "全麦吐司"), R.id.num, "20");
		type(row(lv, "牛角面包"), R.id.num, "15");
		sales.findViewById(R.id.btn1).performClick();
		// With two of the three rows filled, the submit is refused by toast.
		assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
		type(row(lv, "法棍"), R.id.num, "8");
		type(sales, R.id.memo, "雨天客少");
		String photo = photo(sales, R.id.img);
		sales.findViewById(R.id.btn1).performClick();
		alert("提交成功！");

		// A new screen with no Intent reloads the posted figures from the backend, so the typed
		// values must round-trip.
		XiaoLiangGuanLi again = open(XiaoLiangGuanLi.class, null);
		AdapterView<?> rows = (AdapterView<?>) again.findViewById(R.id.lv);
		assertEquals("15", text(row(rows, "牛角面包"), R.id.num));
		assertEquals("雨天客少", text(again, R.id.memo));
		assertTrue(item(call(Const.XIAO_LIANG_GUAN_LI, "stfid", "1001", "typ", "1"), "id", "2113").getString("url")
				.endsWith("/" + photo));
	}

	/**
	 * Stock counts go through btn2 into a local draft, which the drafts screen reopens with the
	 * same numbers and memo. Sending from the draft empties the draft table and stores the numbers
	 * with the memo on the backend.
	 */
	@Test
	public void stockDraftListedOpenedAndSent() throws Exception {
		login("1001");
		KuCunGuanLi stock = open(KuCunGuanLi.class, null);
		AdapterView<?> lv = (AdapterView<?>) stock.findViewById(R.id.lv);
		type(row(lv, "全麦吐司"), R.id.num, "5");
		// btn2 checks the rows the same way as a submit: one filled row of three is refused.
		stock.findViewById(R.id.btn2).performClick();
		assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
		type(row(lv, "牛角面包"), R.id.num, "6");
		type(row(lv, "法棍"), R.id.num, "7");
		type(stock, R.id.memo, "仓库盘点");
		stock.findViewById(R.id.btn2).performClick();
		alert("提交成功！");

		DaiTiJiao drafts = open(DaiTiJiao.class, null);
		AdapterView<?> list = (AdapterView<?>) drafts.findViewById(R.id.lv);
		KuCunGuanLiLocal draft = open(KuCunGuanLiLocal.class, click(drafts, list, "库存管理"));
		AdapterView<?> rows = (AdapterView<?>) draft.findViewById(R.id.lv);
		assertEquals("7", text(row(rows, "法棍"), R.id.num));
		assertEquals("仓库盘点", text(draft, R.id.memo));
		draft.findViewById(R.id.btn1).performClick();
		alert("提交成功！");
		assertEquals(0, new DBHelper(draft).query().size());
		// The typ "2" query returns stock items; the entry found by id must carry 6 as its fee,
		// the value typed for 牛角面包.
		JSONObject sent = item(call(Const.XIAO_LIANG_GUAN_LI, "stfid", "1001", "typ", "2"), "id", "2112");
		assertEquals("6", sent.getString("fee"));
		assertEquals("仓库盘点", sent.getString("memo"));
	}

	/**
	 * A display entry is posted with text and two photos and reloads on reopening. A draft of it
	 * is then deleted from the drafts screen. A second draft, with new text and a replaced first
	 * photo, opens with its own content and sends it, leaving the second photo as it was.
	 */
	@Test
	public void displayEntryPostedWithTwoPhotos() throws Exception {
		login("1003");
		RiBaoGuanLi menu = open(RiBaoGuanLi.class, null);
		ChenLieGuanLi show = open(ChenLieGuanLi.class, click(menu, (AdapterView<?>) menu.findViewById(R.id.lv), "陈列管理"));
		// loaded waits for the loading dialog to close, so typing is not overwritten by the loaded
		// entry.
		loaded();
		type(show, R.id.desc, "新品上架端头");
		String a = photo(show, R.id.iv0), b = photo(show, R.id.iv1);
		show.findViewById(R.id.btn1).performClick();
		toast("成功");
		assertTrue(show.isFinishing());
		ChenLieGuanLi again = open(ChenLieGuanLi.class, null);
		waitFor(() -> "新品上架端头".equals(text(again, R.id.desc)));
		// Today's first display entry for 1003 must name both photos in img0 and img1.
		JSONObject e = call(Const.CHA_KAN_CHEN_JIN, "stfid", "1003", "typ", "1", "time", today()).getJSONObject(0);
		assertTrue(e.getString("img0").endsWith("/" + a) && e.getString("img1").endsWith("/" + b));

		// A draft of the day's entry is deleted from 待传信息 with a word; a later one opens with its
		// own text and photos, not the server's entry, and sends them.
		type(again, R.id.desc, "端头换季陈列");
		again.findViewById(R.id.btn2).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		DaiTiJiao drafts = open(DaiTiJiao.class, null);
		AdapterView<?> list = (AdapterView<?>) drafts.findViewById(R.id.lv);
		Intent toDraft = click(drafts, list, "陈列管理");
		ChenLieGuanLiLocal gone = open(ChenLieGuanLiLocal.class, toDraft);
		gone.findViewById(R.id.btn2).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(gone.isFinishing());
		back(drafts, toDraft, gone);
		waitFor(() -> list.getAdapter().getCount() == 0);
		// Only iv0 gets a new photo; iv1 keeps b, which the final assertion checks in img1.
		String c = photo(again, R.id.iv0);
		again.findViewById(R.id.btn2).performClick();
		drafts = open(DaiTiJiao.class, null);
		ChenLieGuanLiLocal draft = open(ChenLieGuanLiLocal.class, click(drafts, (AdapterView<?>) drafts.findViewById(R.id.lv), "陈列管理"));
		// Without waiting for loading, the draft's text could be replaced while loading, and the
		// assertion on desc would read the wrong value.
		loaded();
		assertEquals("端头换季陈列", text(draft, R.id.desc));
		draft.findViewById(R.id.btn1).performClick();
		toast("成功");
		e = call(Const.CHA_KAN_CHEN_JIN, "stfid", "1003", "typ", "1", "time", today()).getJSONObject(0);
		assertEquals("端头换季陈列", e.getString("text"));
		assertTrue(e.getString("img0").endsWith("/" + c) && e.getString("img1").endsWith("/" + b));
		assertEquals(0, new DBHelper(draft).query().size());
	}

	/**
	 * A competitor draft is refused while empty, saved once it has text, then deleted from the
	 * drafts screen, which then lists nothing.
	 */
	@Test
	public void competitorDraftDeletedAndEmptyDraftRefused() throws Exception {
		login("1001");
		JingPinGuanLi rival = open(JingPinGuanLi.class, null);
		loaded();
		rival.findViewById(R.id.btn2).performClick();
		assertEquals("请输入文字或者拍照", ShadowToast.getTextOfLatestToast());
		type(rival, R.id.desc, "对手买一送一");
		rival.findViewById(R.id.btn2).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		DaiTiJiao drafts = open(DaiTiJiao.class, null);
		AdapterView<?> list = (AdapterView<?>) drafts.findViewById(R.id.lv);
		Intent toDraft = click(drafts, list, "竞品管理");
		JingPinGuanLiLocal draft = open(JingPinGuanLiLocal.class, toDraft);
		assertEquals("对手买一送一", text(draft, R.id.desc));
		draft.findViewById(R.id.btn2).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		back(drafts, toDraft, draft);
		// The drafts list reloads on the returned result and ends with no rows.
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	// ---- visits ----

	@Test
	public void visitPublishedListedMappedAndOpened() throws Exception {
		// A visit is published at a set location with a photo and then appears in the list by its
		// address. The map must carry as many markers as the list has rows. The detail shows the
		// reason and the visitor, with the photo's name in its url.
		login("1003");
		// place writes the position and address that the location client reads, before the visit
		// screens are built.
		place("31.2397", "121.4998", "上海市浦东新区陆家嘴环路1000号");
		ZouFangGuanLi visits = open(ZouFangGuanLi.class, null);
		shadowOf(visits).clickMenuItem(R.id.item2);
		Intent toForm = next(visits);
		FaBuZouFang form = open(FaBuZouFang.class, toForm);
		String reason = unique("新店巡店");
		type(form, R.id.title, reason);
		String photo = photo(form, R.id.img);
		form.findViewById(R.id.btn1).performClick();
		ok("提交成功！");
		back(visits, toForm, form);
		AdapterView<?> lv = (AdapterView<?>) visits.findViewById(R.id.lv);
		find(lv, "上海市浦东新区陆家嘴环路1000号");

		shadowOf(visits).clickMenuItem(R.id.item1);
		MapView map = (MapView) visits.findViewById(R.id.map);
		assertEquals(View.VISIBLE, map.getVisibility());
		// If several marker overlays exist, the size of the last one found is the one compared.
		int markers = 0;
		for (Overlay o : map.getOverlays())
			if (o instanceof ZouFangGuanLi.PntsOverlay)
				markers = ((ZouFangGuanLi.PntsOverlay) o).size();
		assertEquals(lv.getAdapter().getCount(), markers);

		ZouFangXiangQing one = open(ZouFangXiangQing.class, click(visits, lv, "上海市浦东新区陆家嘴环路1000号"));
		assertEquals("走访原因：" + reason, text(one, R.id.title));
		assertEquals("走访人：   王强", text(one, R.id.name));
		assertTrue(JSON.parseObject(one.getIntent().getStringExtra("json")).getString("url").endsWith("/" + photo));
	}

	@Test
	public void visitRulesAndDraftSentLater() throws Exception {
		login("1001");
		// A zero position with an empty address makes sending fail with a location error while the
		// draft save still works. The draft then sends once a real location is set.
		place("0", "0", "");
		FaBuZouFang form = open(FaBuZouFang.class, null);
		form.findViewById(R.id.btn1).performClick();
		assertEquals("请输入走访事由", ShadowToast.getTextOfLatestToast());
		String reason = unique("拜访经销商");
		type(form, R.id.title, reason);
		// idle lets the location result arrive before the click, so the error comes from the empty
		// position and not from a pending lookup.
		idle();
		form.findViewById(R.id.btn1).performClick();
		assertEquals("无法获取当前位置", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.btn2).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		place("30.2741", "120.1551", "杭州市西湖区文三路50号");
		DaiTiJiao drafts = open(DaiTiJiao.class, null);
		FaBuZouFangLocal draft = open(FaBuZouFangLocal.class, click(drafts, (AdapterView<?>) drafts.findViewById(R.id.lv), "走访"));
		assertEquals(reason, text(draft, R.id.title));
		idle();
		draft.findViewById(R.id.btn1).performClick();
		ok("提交成功！");
		// The sent draft leaves the table, and the backend's visit for today carries the address
		// set just before sending.
		assertEquals(0, new DBHelper(draft).query().size());
		JSONObject v = item(call(Const.CHA_KAN_ZOU_FANG, "stfid", "1001", "time", today()), "exp", reason);
		assertEquals("杭州市西湖区文三路50号", v.getString("local"));
	}

	/**
	 * A visit is posted for 1001 directly. 1002 picks 1001 and sees the visit's address, reviews
	 * it through item2's dialog, and the opinion is stored in the fw_reviews table.
	 */
	@Test
	public void reviewerReviewsAStaffMembersVisits() throws Exception {
		String reason = unique("回访老客户");
		call(Const.FA_BU_ZOU_FANG, "stfid", "1001", "desc", reason, "longitude", "121.47", "latitude", "31.23",
				"location", "上海市黄浦区南京东路1号", "error", "30", "imgfile", "", "suffix", "");
		login("1002");
		ZouFangShengHe review = open(ZouFangShengHe.class, null);
		// The who button must show on this screen, because pick clicks it.
		assertEquals(View.VISIBLE, review.findViewById(R.id.who).getVisibility());
		pick(review, "张伟");
		AdapterView<?> lv = (AdapterView<?>) review.findViewById(R.id.lv);
		find(lv, "上海市黄浦区南京东路1号");
		shadowOf(review).clickMenuItem(R.id.item2);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.et)).setText("路线合理");
		dlg.findViewById(R.id.ok).performClick();
		toast("审批完成");
		assertTrue(TestServers.backend().table("fw_reviews").toJSONString().contains("路线合理"));
	}

	// ---- helpers ----

	private static int n;

	/**
	 * Appends nanoTime modulo 100000 and a run counter; e.g. nanoTime 123454213 with n at 7 gives
	 * "补货-542137". The counter keeps titles from one run apart even when nanoTime repeats.
	 */
	private static String unique(String s) {
		return s + "-" + System.nanoTime() % 100000 + (n++);
	}

	/** Saves the user's prefs as Login does. */
	private static void login(String stfid) throws Exception {
		TestServers.login(stfid);
	}

	/** The place the location stand-in reports. */
	private static void place(String lat, String lng, String addr) {
		// commit writes synchronously, so screens built right after read the new place.
		RuntimeEnvironment.getApplication().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
				.putString("latitude", lat).putString("longitude", lng).putString("addr", addr).commit();
	}

	/** Posts a form to the replacement as the app does; the JSON of the answer. */
	private static JSONArray call(String path, String... kv) throws Exception {
		// Every body starts with compCode=BREAD; values are URL-encoded as UTF-8 but keys are not,
		// so call(p, "stfid", "1001") posts compCode=BREAD&stfid=1001. kv must have even length,
		// or kv[i + 1] runs past the end.
		StringBuilder body = new StringBuilder("compCode=BREAD");
		for (int i = 0; i < kv.length; i += 2)
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(TestServers.backend().root() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		// The \A delimiter makes the scanner return the whole response as one token; an empty
		// response makes next() throw NoSuchElementException.
		String json = Parser.parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		// A single object is wrapped into an array, so callers can index the result the same way
		// either way.
		return JSON.parseArray(json.startsWith("[") ? json : "[" + json + "]");
	}

	private static void task(String from, String typ, String toid, String title) throws Exception {
		// The publish call must answer with result "1" in its first element.
		assertEquals("1", call(Const.FA_BU_REN_WU, "stfid", from, "title", title, "context", "请按时完成", "typ", typ,
				"toid", toid).getJSONObject(0).getString("result"));
	}

	private static void answer(String stfid, String title, String flag, String comment) throws Exception {
		// The task's id comes from the answerer's own task list; a missing title makes item return
		// null and this line throw.
		String id = item(call(Const.CHA_KAN_REN_WU, "stfid", stfid), "title", title).getString("id");
		call(Const.FAN_KUI, "stfid", stfid, "id", id, "context", comment, "typ", "1", "flag", flag, "imgfile", "",
				"suffix", "");
	}

	private static String tasks(String stfid) throws Exception {
		return call(Const.CHA_KAN_REN_WU, "stfid", stfid).toJSONString();
	}

	/**
	 * Matches both title and sender name in the given user's feedback list; returns null when none
	 * matches.
	 */
	private static JSONObject feedback(String stfid, String title, String from) throws Exception {
		for (Object o : call(Const.CHA_KAN_FAN_KUI, "stfid", stfid))
			if (title.equals(((JSONObject) o).getString("title")) && from.equals(((JSONObject) o).getString("fromname")))
				return (JSONObject) o;
		return null;
	}

	/**
	 * Returns the first element whose key equals value as a string, or null; a missing key gives
	 * null and is skipped.
	 */
	private static JSONObject item(JSONArray a, String key, String value) {
		for (Object o : a)
			if (value.equals(((JSONObject) o).getString(key)))
				return (JSONObject) o;
		return null;
	}

	private static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup takes the activity through create, start, resume and visible, so its views exist
		// when the method returns.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The next activity the screen started. */
	private static Intent next(Activity a) throws Exception {
		// A one-slot array lets the lambda store the Intent it polls for.
		final Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Hands the child's result back to the screen that started it. */
	private static void back(Activity parent, Intent sent, Activity child) {
		// The parent receives the child's current result code and data under the Intent it sent,
		// just as if the child had finished.
		shadowOf(parent).receiveResult(sent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Takes a photo with the camera the view opens: the file's name. */
	private static String photo(Activity a, int view) throws Exception {
		a.findViewById(view).performClick();
		Intent camera = next(a);
		// A RESULT_OK with no data relies on the screen reading the photo from the output Uri it
		// set in the camera Intent.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return ((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
	}

	/** Picks one person with the who button (single choice); the chosen id. */
	private static String pick(Activity a, String name) throws Exception {
		a.findViewById(R.id.who).performClick();
		Intent toPicker = next(a);
		// The picker must be started in single-choice mode.
		assertTrue(toPicker.getBooleanExtra("single", false));
		XuanZeJieShouRen picker = open(XuanZeJieShouRen.class, toPicker);
		row((AdapterView<?>) picker.findViewById(R.id.exp_lv), name).findViewById(R.id.box).performClick();
		shadowOf(picker).clickMenuItem(R.id.item1);
		back(a, toPicker, picker);
		assertEquals(name, text(a, R.id.who));
		// The id is read from the first element of the JSON array the picker returned.
		return JSON.parseArray(shadowOf(picker).getResultIntent().getStringExtra("json")).getJSONObject(0).getString("id");
	}

	/** Clicks the list row holding the text; the activity it started. */
	private static Intent click(Activity a, AdapterView<?> lv, String... text) throws Exception {
		View row = row(lv, text);
		int pos = lv.getPositionForView(row);
		// The item click uses the row's real position and id, so the screen's listener sees the
		// same values as a user tap.
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		return next(a);
	}

	/** The row on screen holding all the texts. */
	private static View row(AdapterView<?> lv, String... text) throws Exception {
		final int pos = find(lv, text);
		// A row below the laid-out children is scrolled to with setSelection, then the wait lasts
		// until layout creates its child view.
		if (pos - lv.getFirstVisiblePosition() >= lv.getChildCount())
			lv.setSelection(pos);
		waitFor(() -> lv.getChildAt(pos - lv.getFirstVisiblePosition()) != null);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	/** Waits for the row holding all the texts: its position. */
	private static int find(AdapterView<?> lv, String... text) throws Exception {
		final int[] pos = { -1 };
		waitFor(() -> (pos[0] = position(lv, text)) >= 0);
		return pos[0];
	}

	private static int position(AdapterView<?> lv, String... text) {
		Adapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each position gets a freshly built view, so rows off screen are matched as well as
			// visible ones.
			String all = texts(a.getView(i, null, (ViewGroup) lv));
			boolean has = true;
			for (String t : text)
				has &= all.contains(t);
			if (has)
				return i;
		}
		return -1;
	}

	/**
	 * A TextView gives its text; a group joins its visible children depth-first with no separator,
	 * so hidden children never match.
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE)
					s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** Shows the older main screen's first tab, then its reminders tab: the reminders' menu. */
	private static AdapterView<?> reminders(MainActivity main) throws Exception {
		// Selecting tab 0 first makes selecting tab 2 a real change, so that tab is shown again
		// and recounts.
		main.getActionBar().selectTab(main.getActionBar().getTabAt(0));
		main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
		idle();
		View v = main.getSupportFragmentManager().getFragments().get(2).getView();
		return (AdapterView<?>) (v instanceof AdapterView ? v : ((ViewGroup) v).getChildAt(0));
	}

	/** The unread badge of a menu row, null when hidden. */
	private static String badge(AdapterView<?> lv, int pos) {
		// A null adapter gives null, so waiting checks can run before the list has loaded.
		if (lv.getAdapter() == null)
			return null;
		TextView b = (TextView) lv.getAdapter().getView(pos, null, (ViewGroup) lv).findViewById(R.id.unread);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : null;
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void type(View row, int id, String s) {
		((EditText) row.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the latest alert is showing with exactly this message, then returns it so the
	 * caller can press a button.
	 */
	private static AlertDialog alert(final String message) throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Confirms the alert with the message. */
	private static void ok(String message) throws Exception {
		alert(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle lets the work started by the confirm run before the caller asserts.
		idle();
	}

	private static void toast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void idle() throws Exception {
		// Twenty rounds, each advancing the main looper by 10 ms and sleeping 5 ms, give about 200
		// ms of looper time and 100 ms of wall time. This lets background threads post their
		// results.
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			Thread.sleep(5);
		}
	}

	/** Waits until the screen's loading dialog is gone. */
	private static void loaded() throws Exception {
		// A screen that never showed a dialog makes getLatestDialog return null, and this check
		// would then throw.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void waitFor(TestServers.Check c) throws Exception {
		// All waiting in this class goes through TestServers.waitFor with the given check.
		TestServers.waitFor(c);
	}
}
