/*
 * Drives the recommendation screens under Robolectric against the backend from TestServers, and
 * checks both what the screens show and what ends up in the backend's job_nominations and
 * job_resumes tables. Each test opens the main screen with home for one of the backend's ids and
 * switches to the recommendation tab with nomiTab. It reads the two lists through made and got,
 * and the shared header row through head, which carries the bonus fields and the switch between
 * the lists. Taps are followed by waitFor, waitToast or settle before any assert, because the
 * screens load and post their answers asynchronously. nomination looks up the stored record so
 * that its flag history can be matched by pattern.
 */
package com.example.breadQ;

import static com.example.breadQ.FindWorkTest.home;
import static com.example.breadQ.FindWorkTest.items;
import static com.example.breadQ.FindWorkTest.open;
import static com.example.breadQ.FindWorkTest.row;
import static com.example.breadQ.FindWorkTest.settle;
import static com.example.breadQ.FindWorkTest.started;
import static com.example.breadQ.FindWorkTest.tab;
import static com.example.breadQ.FindWorkTest.text;
import static com.example.breadQ.FindWorkTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.AppealActivity;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.ChooseFriendActivity;
import com.example.mi.ui.FindworkPosInfoActivity;
import com.example.mi.ui.NominateItemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Recommendations (the 推荐/应聘 tab, recommending a friend, following and answering). */
@RunWith(RobolectricTestRunner.class)
public class NominateTest {
	/**
	 * Set from TestServers.backend() before every test; tests seed it, and nomination reads it
	 * back.
	 */
	private Backend b;

	@Before
	public void setUp() throws Exception {
		b = TestServers.backend();
	}

	/** The recommendation tab of the main screen, as the user taps it. */
	private View nomiTab(BreadQActivity home) throws Exception {
		((RadioButton) home.findViewById(R.id.main_RBtn_02)).performClick();
		// The fragment view is read after the radio tap, so it belongs to the tab just selected.
		View v = tab(1).getView();
		// Lets the tab's list loads run before callers inspect the view.
		settle();
		return v;
	}

	/**
	 * The 我的推荐 list, holding the recommendations this user made.
	 */
	private static ListView made(View v) {
		return (ListView) v.findViewById(R.id.nomi_list_lv);
	}

	/**
	 * The 我的应聘 list, holding recommendations made to this user; only its rows carry accept and
	 * reject buttons.
	 */
	private static ListView got(View v) {
		return (ListView) v.findViewById(R.id.apply_list_lv);
	}

	/** The header both lists share: the two bonus fields and the 我的推荐 / 我的应聘 switch. */
	private static View head(View v) {
		// Only one list is visible at a time, since the switch sets the other one GONE (the first
		// test checks this), so the header comes from whichever list is showing.
		ListView lv = made(v).getVisibility() == View.VISIBLE ? made(v) : got(v);
		// Adapter position 0 is the header, and passing a null convertView asks the adapter for a
		// new view, so the result does not depend on what is laid out on screen.
		return lv.getAdapter().getView(0, null, lv);
	}

	private static int rowOf(ListView lv, String job) {
		// indexOf gives -1 for a missing name; the assertion turns that into a failure that lists
		// the names present, instead of a bad row index later.
		int i = items(lv, "name").indexOf(job);
		assertTrue(job + " not in " + items(lv, "name"), i >= 0);
		return i;
	}

	private static String state(ListView lv, String job) {
		// Reads the state label of the row whose name field matches; fails through rowOf when the
		// job is absent.
		return text(row(lv, rowOf(lv, job)), R.id.nominate_item_state_tv);
	}

	private JSONObject nomination(String stfid, String jobid) {
		// Linear scan over the stored recommendations; the first record that matches both stfid
		// and jobid is returned.
		for (Object o : b.table("job_nominations")) {
			JSONObject n = (JSONObject) o;
			if (n.getString("stfid").equals(stfid) && n.getString("jobid").equals(jobid))
				return n;
		}
		// null means no record matches; the getString(...).equals calls above need every record to
		// hold both fields.
		return null;
	}

	@Test
	public void tabListsBothSidesWithBonuses() throws Exception {
		View v = nomiTab(home(b, "1501"));
		assertEquals("推荐/应聘", text(v, R.id.title_id));
		assertTrue(text(v, R.id.honus_tv).startsWith("  手机尾号2583用户获得推荐金 50 元"));
		// 我的推荐: the one this user made, settled
		TestServers.waitFor(() -> items(made(v), "name").equals(Arrays.asList("仓库管理员")));
		// The one row of the made list shows the friend's name, the settled state, the bonus and
		// the job's pay range.
		View r = row(made(v), 0);
		assertEquals("吴婷", text(r, R.id.nominate_item_name_tv));
		assertEquals("已结算推荐金", text(r, R.id.nominate_item_state_tv));
		assertEquals("600", text(r, R.id.nominate_item_bonus_tv));
		assertEquals("4500-6000", text(r, R.id.nominate_item_pay_tv));
		// settled: 60% of 600; pending: 60% of 600 + 40% of 1000, 800 and 500
		TestServers.waitFor(() -> "360".equals(text(head(v), R.id.nomied_bonus_tv)));
		// 1280 is 360 + 400 + 320 + 200, where the last three are the 40% shares of 1000, 800 and
		// 500, and 360 is 0.6 × 600, the value waited for just above.
		assertEquals("1280", text(head(v), R.id.noming_bonus_tv));

		// 我的应聘: those made to this user, with the answers their states allow
		head(v).findViewById(R.id.findwork_pos_info_RBtn02).performClick();
		ListView lv = got(v);
		// Switching to 我的应聘 shows the got list and hides the made one.
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, made(v).getVisibility());
		assertEquals(Arrays.asList("Java开发工程师", "测试工程师", "行政前台"), items(lv, "name"));
		assertEquals("收到推荐", state(lv, "Java开发工程师"));
		assertEquals("收到面试邀请", state(lv, "测试工程师"));
		assertEquals("收到入职邀请", state(lv, "行政前台"));
		r = row(lv, 0);
		assertEquals("推荐人: 林峰", text(r, R.id.nominate_item_nomi_tv));
		// The answer buttons show on this row, which is in the 收到推荐 state.
		assertEquals(View.VISIBLE, r.findViewById(R.id.nominate_item_btnll_ll).getVisibility());
		// RBtn01 switches back and makes the made list visible again.
		head(v).findViewById(R.id.findwork_pos_info_RBtn01).performClick();
		assertEquals(View.VISIBLE, made(v).getVisibility());
	}

	@Test
	public void recommendFriendShowsForBoth() throws Exception {
		BreadQActivity home = home(b, "1502");
		((RadioButton) home.findViewById(R.id.main_RBtn_01)).performClick();
		FindworkPosInfoActivity pos = FindWorkTest.openPosition(home, "销售代表");
		// Tapping LL03 starts the friend picker, with the position's id in the workId extra,
		// checked below.
		pos.findViewById(R.id.findwork_pos_info_LL03).performClick();
		Intent i = started(pos);
		assertEquals("1510", i.getStringExtra("workId"));
		ChooseFriendActivity choose = open(ChooseFriendActivity.class, i);
		ListView friends = (ListView) choose.findViewById(R.id.friend_lsit_lv);
		// Polls until the asynchronously loaded list holds a known name, so the exact comparison
		// that follows sees the whole list.
		TestServers.waitFor(() -> items(friends, "name").contains("郑洁"));
		// only accepted friends: not the one whose request waits
		assertEquals(Arrays.asList("郑洁", "吴婷"), items(friends, "name"));
		// With nothing ticked, 确认 only toasts.
		choose.findViewById(R.id.sure_bt).performClick();
		assertEquals("请选择要推荐的好友", ShadowToast.getTextOfLatestToast());
		// A friend is ticked by clicking the row, not the checkbox.
		row(friends, items(friends, "name").indexOf("郑洁")).performClick();
		choose.findViewById(R.id.sure_bt).performClick();
		waitToast("推荐好友成功");
		assertTrue(choose.isFinishing());
		JSONObject n = nomination("1505", "1510");
		assertEquals("1502", n.getString("nominator"));
		// A new record's flag is digits, "&&", then one step "0#" plus a timestamp; later steps
		// are appended as "@state#time", as the acceptance test shows.
		assertTrue(n.getString("flag").matches("\\d+&&0#[-0-9: ]+"));
		// the same friend again for the same position: refused, the screen stays
		choose = open(ChooseFriendActivity.class, i);
		ListView again = (ListView) choose.findViewById(R.id.friend_lsit_lv);
		TestServers.waitFor(() -> items(again, "name").contains("郑洁"));
		row(again, items(again, "name").indexOf("郑洁")).performClick();
		choose.findViewById(R.id.sure_bt).performClick();
		// Lets the refused request finish before checking that the picker did not close; no toast
		// text is asserted for this case.
		settle();
		assertFalse(choose.isFinishing());

		// the friend sees it among those made to her, the recommender among his own
		View v = nomiTab(home(b, "1505"));
		head(v).findViewById(R.id.findwork_pos_info_RBtn02).performClick();
		ListView lv = got(v);
		// The friend finds 销售代表 in her got list, with the recommender's name on the row.
		View r = row(lv, rowOf(lv, "销售代表"));
		assertEquals("收到推荐", text(r, R.id.nominate_item_state_tv));
		assertEquals("推荐人: 林峰", text(r, R.id.nominate_item_nomi_tv));
		v = nomiTab(home(b, "1502"));
		// Back as the recommender, the same recommendation shows in his made list under the
		// friend's name.
		ListView mine = made(v);
		r = row(mine, rowOf(mine, "销售代表"));
		assertEquals("郑洁", text(r, R.id.nominate_item_name_tv));
		assertEquals("收到推荐", text(r, R.id.nominate_item_state_tv));
	}

	@Test
	public void friendPickerKeepsEachTick() throws Exception {
		// Logs in without opening the main screen, since the picker is built directly from an
		// intent.
		FindWorkTest.login(b, "1502");
		// Only create() has run, so the next cancel tap lands before start, resume and any friend
		// list.
		ActivityController<ChooseFriendActivity> c = Robolectric.buildActivity(ChooseFriendActivity.class,
				new Intent().putExtra("workId", "1515")).create();
		ChooseFriendActivity choose = c.get();
		// cancel before the list has arrived, and once it is there
		choose.findViewById(R.id.cancel_bt).performClick();
		// The rest of the lifecycle is driven by hand, so the test chooses when the picker pauses
		// and when it is destroyed.
		c.start().postCreate(null).resume().visible();
		ListView friends = (ListView) choose.findViewById(R.id.friend_lsit_lv);
		TestServers.waitFor(() -> items(friends, "name").contains("吴婷"));
		// Cancel again once the rows exist; the test goes on using this same screen afterwards.
		choose.findViewById(R.id.cancel_bt).performClick();
		int w = items(friends, "name").indexOf("吴婷");
		// a ticked row drawn again (scrolled away and back) stays ticked, and a second tap unticks it
		row(friends, w).performClick();
		// Asking row() again serves as the redraw; the tick has to come from selection state held
		// outside the view that was clicked.
		View again = row(friends, w);
		assertTrue(((CheckBox) again.findViewById(R.id.item_cb)).isChecked());
		// A second tap on the same friend clears the tick, so 确认 then finds nothing chosen.
		again.performClick();
		choose.findViewById(R.id.sure_bt).performClick();
		assertEquals("请选择要推荐的好友", ShadowToast.getTextOfLatestToast());
		// the tick outlasts leaving the screen and coming back
		row(friends, w).performClick();
		// A pause and resume keeps the tick, so 确认 right after it succeeds.
		c.pause().resume();
		choose.findViewById(R.id.sure_bt).performClick();
		waitToast("推荐好友成功");
		// The stored recommendation for 1503 at job 1515 names 1502 as the recommender.
		assertEquals("1502", nomination("1503", "1515").getString("nominator"));
		c.destroy(); // as the system does after finish; it empties the shared selection
	}

	@Test
	public void openRecommendationFollowsItsSteps() throws Exception {
		View v = nomiTab(home(b, "1501"));
		head(v).findViewById(R.id.findwork_pos_info_RBtn02).performClick();
		ListView lv = got(v);
		row(lv, rowOf(lv, "行政前台")).performClick();
		// The row tap starts NominateItemActivity from the tab's host activity; that intent opens
		// the detail screen and, later, supplies the json extra to compare.
		Intent i = started(tab(1).getActivity());
		assertEquals(NominateItemActivity.class.getName(), i.getComponent().getClassName());
		NominateItemActivity item = open(NominateItemActivity.class, i);
		assertEquals("陈阳", text(item, R.id.nomi_info_name_tv));
		assertEquals("(推荐人: 林峰)", text(item, R.id.nomi_info_nomi_tv));
		assertEquals("上海启明科技有限公司", text(item, R.id.nomi_info_comp_tv));
		ListView steps = (ListView) item.findViewById(R.id.step_list);
		// All eight steps are listed in order; the first five, up to 收到入职邀请 (the row's current
		// state), are marked done.
		assertEquals(Arrays.asList("收到推荐", "已投递简历", "收到面试邀请", "面试中", "收到入职邀请", "入职办理中", "确认入职",
				"已结算推荐金"), items(steps, "state"));
		assertEquals(Arrays.asList("true", "true", "true", "true", "true", "false", "false", "false"),
				items(steps, "isDone"));
		// Index 4 is the 收到入职邀请 step, the last one done.
		assertEquals("2024-05-20 11:00", items(steps, "time").get(4));

		// RBtn02 switches to the company view, whose text arrives asynchronously.
		item.findViewById(R.id.nomin_work_RBtn02).performClick();
		TestServers.waitFor(() -> text(item, R.id.findwork_comp_info_TxtJobInfo).equals("启明科技专注企业管理软件，员工三百余人。"));
		assertEquals("4000-5000", text(item, R.id.findwork_pos_info_Txtpay));
		// LL01 opens AppealActivity carrying the same json extra that the detail screen received.
		item.findViewById(R.id.nomin_work_LL01).performClick();
		Intent appeal = started(item);
		assertEquals(AppealActivity.class.getName(), appeal.getComponent().getClassName());
		assertEquals(i.getStringExtra("json"), appeal.getStringExtra("json"));
	}

	@Test
	public void acceptAndTurnDownChangeBothSides() throws Exception {
		// history whose text holds words that contain the renamed keys
		b.table("res_work").add(JSONObject.parseObject("{\"id\": \"1593\", \"stfid\": \"1505\", \"comp\": \"上海顺达快递\","
				+ " \"job\": \"分拣员\", \"stime\": \"2019-3\", \"etime\": \"2022-6\", \"note\": \"负责notebook分拣\"}"));
		b.table("res_edu").add(JSONObject.parseObject("{\"id\": \"1594\", \"stfid\": \"1505\", \"school\": \"上海职业学院\","
				+ " \"edu\": \"大专\", \"pro\": \"物流管理\", \"stime\": \"2015-9\", \"etime\": \"2018-6\", \"note\": \"选修product设计\"}"));
		View v = nomiTab(home(b, "1505"));
		head(v).findViewById(R.id.findwork_pos_info_RBtn02).performClick();
		ListView lv = got(v);
		// state 0 accepted: the resume goes to the company, the recommendation to state 1
		row(lv, rowOf(lv, "分拣员")).findViewById(R.id.nominate_item_accept_bt).performClick();
		waitToast("操作成功");
		// The row's label updates in place, without reloading the tab.
		assertEquals("已投递简历", state(lv, "分拣员"));
		JSONObject n = nomination("1505", "1506");
		// Accepting appended "@1#" and a timestamp after the earlier step-0 entry.
		assertTrue(n.getString("flag").matches("1535&&0#2024-05-21 09:00@1#[-0-9: ]+"));
		// rcid links the recommendation to the resume record created for it.
		JSONObject resume = b.find("job_resumes", "id", n.getString("rcid"));
		assertEquals("P1506", resume.getString("post"));
		// The notes come through unchanged as r_desc in the resume's work and edu entries.
		assertEquals("负责notebook分拣", resume.getJSONArray("work").getJSONObject(0).getString("r_desc"));
		assertEquals("选修product设计", resume.getJSONArray("edu").getJSONObject(0).getString("r_desc"));
		// state 2 (interview) accepted, state 4 (entry) turned down
		row(lv, rowOf(lv, "装卸工")).findViewById(R.id.nominate_item_accept_bt).performClick();
		// Waits on the label rather than a toast; the label changes once the answer arrives.
		TestServers.waitFor(() -> state(lv, "装卸工").equals("面试中"));
		// Accepting the interview invitation appended step 3 after the existing step 2.
		assertTrue(nomination("1505", "1508").getString("flag").matches(".*@2#2024-05-21 14:00@3#[-0-9: ]+"));
		// The linked resume record moves to state 3 as well.
		assertEquals("3", b.find("job_resumes", "id", "1537").getString("state"));
		row(lv, rowOf(lv, "理货员")).findViewById(R.id.nominate_item_reject_bt).performClick();
		TestServers.waitFor(() -> state(lv, "理货员").equals("应聘不成功"));
		// Turning down the entry invitation sets the resume to state 6, and the row shows 应聘不成功.
		assertEquals("6", b.find("job_resumes", "id", "1538").getString("state"));
		// state 0 turned down: gone from the list
		row(lv, rowOf(lv, "快递派送员")).findViewById(R.id.nominate_item_reject_bt).performClick();
		waitToast("拒绝成功");
		// Turning down at state 0 removes the row instead of relabelling it.
		assertFalse(items(lv, "name").contains("快递派送员"));

		// the company refuses the handling; a resume for that post was already sent
		row(lv, rowOf(lv, "餐厅服务员")).findViewById(R.id.nominate_item_accept_bt).performClick();
		waitToast("操作失败");
		// After the company's refusal the label stays at the earlier state.
		assertEquals("收到面试邀请", state(lv, "餐厅服务员"));
		row(lv, rowOf(lv, "厨师")).findViewById(R.id.nominate_item_accept_bt).performClick();
		// A second resume for a post that already has one is stopped with its own toast.
		waitToast("请勿重复投递");

		// the recommender sees every new state
		ListView mine = made(nomiTab(home(b, "1502")));
		// Parallel lists compared index by index; the recommendation turned down at state 0 still
		// appears on this side, as 对方拒绝推荐.
		List<String> jobs = Arrays.asList("分拣员", "快递派送员", "装卸工", "理货员");
		List<String> states = Arrays.asList("已投递简历", "对方拒绝推荐", "面试中", "应聘不成功");
		for (int k = 0; k < jobs.size(); k++)
			assertEquals(states.get(k), state(mine, jobs.get(k)));
		// and a reload of the candidate's list reads them back
		ListView reloaded = got(nomiTab(home(b, "1505")));
		// The removed row stays gone after a fresh load, and the accepted state is read back from
		// the backend.
		assertFalse(items(reloaded, "name").contains("快递派送员"));
		assertEquals("已投递简历", state(reloaded, "分拣员"));

		// a profile without a birthday can't send its resume
		v = nomiTab(home(b, "1503"));
		head(v).findViewById(R.id.findwork_pos_info_RBtn02).performClick();
		// Accepting on a profile with no birthday stops on the device with a toast.
		row(got(v), rowOf(got(v), "展会礼仪")).findViewById(R.id.nominate_item_accept_bt).performClick();
		assertEquals("您的信息不完整，请完善个人资料的基本信息", ShadowToast.getTextOfLatestToast());
		// The flag still ends with the first step, so nothing was appended.
		assertTrue(nomination("1503", "1512").getString("flag").endsWith("&&0#2024-05-21 09:00"));
	}
}
