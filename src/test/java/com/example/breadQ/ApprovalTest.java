/*
 * Drives the approver's side of attendance applications under Robolectric. Each test logs in with
 * the statically imported AttendanceTest helpers, creates applications for staff E1003 by posting
 * straight to the backend, and then opens the waiting lists, detail screens and history screens.
 * It checks both what those screens show and what the backend's tables hold afterwards. Most
 * screen data arrives asynchronously, so checks that depend on a reply are wrapped in
 * TestServers.waitFor. The last two tests cover a user with nothing to approve and the real-name
 * verification form with its ID photos.
 */
package com.example.breadQ;

import static com.example.breadQ.AttendanceTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.*;
import com.quametec.tools.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import backend.Backend;

/** 李娜 (E1002) approves the applications of her staff, 王强 (E1003) among them. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

	/** 王强 applies through the replacement's own operation; returns the new application's id. */
	static String applyAs1003(Backend b, String kind, String... fields) throws Exception {
		// Picks the apply path by kind: vct is vacation, ovt is overtime and any other kind is
		// going out. The same kind also names the backend table att_<kind> read below.
		String path = "vct".equals(kind) ? URL.My_url.VACATION_APPLY
				: "ovt".equals(kind) ? URL.My_url.OVERTIME_APPLY : URL.My_url.GO_OUT_APPLY;
		StringBuilder body = new StringBuilder("compid=QMT&stfid=E1003");
		// fields alternate name and value, so the loop steps by two. Only the values are
		// URL-encoded; a name is appended as given. An odd count throws
		// ArrayIndexOutOfBoundsException at fields[i + 1].
		for (int i = 0; i < fields.length; i += 2)
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		// Posts directly, without going through the app's screens, so the application already
		// exists when the approver's lists load.
		HttpURLConnection c = (HttpURLConnection) new java.net.URL(b.root() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// The \A delimiter makes the whole body one token. The test requires a result of "1"
		// somewhere in it.
		assertTrue(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"result\":\"1\""));
		// Takes the last row of the kind's table as the new application. Its pkvl is the id used
		// both to find the list item and to look the row up in the backend.
		return b.table("att_" + kind).getJSONObject(b.table("att_" + kind).size() - 1).getString("pkvl");
	}

	/**
	 * Counts rows of this kind that are still pending (status "0") with E1002 as approver. This is
	 * the number the approval screen's counters are compared with.
	 */
	static int waiting(Backend b, String kind) {
		int n = 0;
		for (Object o : b.table("att_" + kind))
			if ("0".equals(((JSONObject) o).getString("status")) && "E1002".equals(((JSONObject) o).getString("approver")))
				n++;
		return n;
	}

	/** Opens the item of that application in the list of the fragment; returns the screen started. */
	static <T extends Activity> T open(android.support.v4.app.FragmentActivity a,
			Class<? extends android.support.v4.app.Fragment> list, String pkvl, Class<T> screen) throws Exception {
		// The waiting fragments and the history fragments both use the list id wait_xiujia_list,
		// so one lookup serves every kind.
		ListView lv = (ListView) fragment(a, list).getView().findViewById(R.id.wait_xiujia_list);
		// waitItem gives the position of the row whose pkvl matches. Clicking that row starts the
		// detail screen, which follow then builds and returns.
		int pos = waitItem(lv, "pkvl", pkvl);
		lv.performItemClick(null, pos, pos);
		return follow(a, screen);
	}

	/**
	 * Types the approval note into the detail screen and presses the given pass or reject button.
	 */
	static void decide(Activity detail, String note, int button) {
		type(detail.getWindow().getDecorView(), R.id.wait_xiujia_count_note, note);
		detail.findViewById(button).performClick();
	}

	@Test
	public void approverSeesTheWaitingCounts() throws Exception {
		Backend b = login("1002");
		applyAs1003(b, "vct", "vtype", "1312", "sdate", "2031-01-02 09:00", "edate", "2031-01-02 18:00", "days", "1", "note", "复诊");
		final DanJuApproveActivity a = start(DanJuApproveActivity.class);
		final View v = a.getWindow().getDecorView();
		// The vacation count is waited for first. After it shows, the overtime and going-out
		// counts are read without a wait.
		TestServers.waitFor(() -> String.valueOf(waiting(b, "vct")).equals(text(v, R.id.xiujia_text)));
		assertEquals(String.valueOf(waiting(b, "ovt")), text(v, R.id.jiaban_text));
		assertEquals(String.valueOf(waiting(b, "out")), text(v, R.id.waichu_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.xiujia_img).getVisibility());
		a.findViewById(R.id.approve_02).performClick();
		// Each tile opens its own list screen, and next reads the intent that the tile started.
		assertEquals(WaitApproveXiuJiaActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.approve_01).performClick();
		assertEquals(WaitJiaBanApproveActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.approve_03).performClick();
		assertEquals(WaitWaiChuApproveActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void approveLeaveItLeavesTheWaitingList() throws Exception {
		Backend b = login("1002");
		String pkvl = applyAs1003(b, "vct", "vtype", "1311", "sdate", "2031-01-05 09:00", "edate", "2031-01-06 18:00",
				"days", "2", "note", "搬家");
		final DanJuApproveActivity counts = start(DanJuApproveActivity.class);
		final View cv = counts.getWindow().getDecorView();
		// before is read after the new application was added, and the screen must show it before
		// any decision. The later drop to before - 1 is therefore caused by this approval.
		final int before = waiting(b, "vct");
		TestServers.waitFor(() -> String.valueOf(before).equals(text(cv, R.id.xiujia_text)));
		WaitApproveXiuJiaActivity lists = start(WaitApproveXiuJiaActivity.class);
		WaitXiuJiaApproveCountActivity detail = open(lists, WaitApproverXiuJiaFragment.class, pkvl,
				WaitXiuJiaApproveCountActivity.class);
		View d = detail.getWindow().getDecorView();
		TestServers.waitFor(() -> "王强".equals(text(d, R.id.wait_xiujia_count_name)));
		assertEquals("事假", text(d, R.id.wait_xiujia_count_leibie));
		assertEquals("2天", text(d, R.id.wait_xiujia_count_number));
		assertEquals("搬家", text(d, R.id.wait_xiujia_count_text));
		// The process list of a fresh application already shows its submit step.
		waitItem((ListView) detail.findViewById(R.id.wait_xiujia_count_list), "res", "提交申请");
		decide(detail, "同意", R.id.wait_xiujia_count_yes_pass);
		waitToast("审批成功！");
		assertTrue(detail.isFinishing());
		// The backend's status for this application becomes "1" once it is passed.
		assertEquals("1", b.find("att_vct", "pkvl", pkvl).getString("status"));

		// the open lists and counts refresh: gone from waiting, in the history as passed
		ListView history = (ListView) fragment(lists, WaitApproverXiuJiaFragmentHoistry.class).getView()
				.findViewById(R.id.wait_xiujia_list);
		int pos = waitItem(history, "pkvl", pkvl);
		assertEquals("通过", field(item(history, pos), "state"));
		ListView wait = (ListView) fragment(lists, WaitApproverXiuJiaFragment.class).getView()
				.findViewById(R.id.wait_xiujia_list);
		// The open waiting list refreshes without being reopened. find returns -1 once the row has
		// left the adapter.
		TestServers.waitFor(() -> find(wait.getAdapter(), "pkvl", pkvl) == -1);
		TestServers.waitFor(() -> String.valueOf(before - 1).equals(text(cv, R.id.xiujia_text)));
		history.performItemClick(null, pos, pos);
		WaitApproverXiuJiaHoistryActivity past = follow(lists, WaitApproverXiuJiaHoistryActivity.class);
		TestServers.waitFor(() -> "王强-事假申请审批".equals(text(past.getWindow().getDecorView(), R.id.wait_approver_hoistry_title)));

		// 王强's own list shows the new state
		login("1003");
		ListView mine = myList(start(XiuJiaShenQingActivity.class), Fragment_XiuJiaLieBiao.class);
		assertEquals("已审批", field(item(mine, waitItem(mine, "time", "2031-01-05")), "state"));
	}

	@Test
	public void rejectOvertimeWithANoteAndReadItsProcess() throws Exception {
		Backend b = login("1002");
		String pkvl = applyAs1003(b, "ovt", "otype", "1321", "sdate", "2031-01-07 18:00", "edate", "2031-01-07 21:00",
				"hours", "3", "reason", "修复缺陷", "note", "修复缺陷");
		WaitJiaBanApproveActivity lists = start(WaitJiaBanApproveActivity.class);
		WaitJiaBanApproverCountActivity detail = open(lists, WaitApproverJiaBanFragment.class, pkvl,
				WaitJiaBanApproverCountActivity.class);
		View d = detail.getWindow().getDecorView();
		TestServers.waitFor(() -> "工作日加班".equals(text(d, R.id.wait_jiaban_count_leibie)));
		assertEquals("3小时", text(d, R.id.wait_jiaban_count_time));
		assertEquals("修复缺陷", text(d, R.id.wait_jiaban_count_reason));
		// Rejecting also needs a note. That note comes back below as the opinion of the reject
		// step in the history's process list, together with the approver's name.
		decide(detail, "本周不安排加班", R.id.wait_xiujia_count_no_pass);
		waitToast("审批成功！");

		// The decided overtime now sits in the history fragment, and open follows it to the
		// history screen.
		WaitApproverJiaBanHoistryActivity past = open(lists, WaitApproverJiaBanFragmentHoistry.class, pkvl,
				WaitApproverJiaBanHoistryActivity.class);
		TestServers.waitFor(() -> "王强-工作日加班申请审批".equals(text(past.getWindow().getDecorView(), R.id.wait_approver_hoistry_title)));
		ListView process = (ListView) past.findViewById(R.id.wait_approver_hoistry_list);
		Object note = item(process, waitItem(process, "res", "不通过"));
		assertEquals("李娜", field(note, "name"));
		assertEquals("本周不安排加班", field(note, "opinion"));

		login("1003");
		ListView mine = myList(start(JiaBanShenQingActivity.class), Fragment_JiaBanLieBiao.class);
		assertEquals("不通过", field(item(mine, waitItem(mine, "time", "2031-01-07")), "state"));
	}

	@Test
	public void approveGoingOutAndBrowseItsHistory() throws Exception {
		Backend b = login("1002");
		String pkvl = applyAs1003(b, "out", "sdate", "2031-01-08 13:00", "edate", "2031-01-08 17:00", "days", "0.5",
				"note", "去税务局");
		WaitWaiChuApproveActivity lists = start(WaitWaiChuApproveActivity.class);
		WaitWaichuApproverCountActivity detail = open(lists, WaitApproverWaiChuFragment.class, pkvl,
				WaitWaichuApproverCountActivity.class);
		TestServers.waitFor(() -> "去税务局".equals(text(detail.getWindow().getDecorView(), R.id.wait_waichu_count_text)));
		decide(detail, "同意", R.id.wait_xiujia_count_yes_pass);
		waitToast("审批成功！");

		ListView history = (ListView) fragment(lists, WaitApproverWaiChuFragmentHoistry.class).getView()
				.findViewById(R.id.wait_xiujia_list);
		int pos = waitItem(history, "pkvl", pkvl);
		assertEquals("通过", field(item(history, pos), "state"));
		history.performItemClick(null, pos, pos);
		WaitApproverWaiChuHoistryActivity past = follow(lists, WaitApproverWaiChuHoistryActivity.class);
		TestServers.waitFor(() -> "王强-外出申请审批".equals(text(past.getWindow().getDecorView(), R.id.wait_approver_hoistry_title)));
		ListView process = (ListView) past.findViewById(R.id.wait_approver_hoistry_list);
		// The history's process list holds the submit step and the pass step, and the pass step
		// carries the note typed above.
		waitItem(process, "res", "提交申请");
		assertEquals("同意", field(item(process, waitItem(process, "res", "通过")), "opinion"));
	}

	@Test
	public void decisionRules() throws Exception {
		Backend b = login("1002");
		String pkvl = applyAs1003(b, "vct", "vtype", "1311", "sdate", "2031-01-12 09:00", "edate", "2031-01-12 18:00",
				"days", "1", "note", "办证");
		String annual = applyAs1003(b, "vct", "vtype", "1313", "sdate", "2031-01-13 09:00", "edate", "2031-01-13 18:00",
				"days", "1", "note", "休息");
		WaitApproveXiuJiaActivity lists = start(WaitApproveXiuJiaActivity.class);
		WaitXiuJiaApproveCountActivity first = open(lists, WaitApproverXiuJiaFragment.class, pkvl,
				WaitXiuJiaApproveCountActivity.class);
		// A second detail screen for the same application, opened with the same intent before any
		// decision, is used to decide the application twice.
		WaitXiuJiaApproveCountActivity second = start(WaitXiuJiaApproveCountActivity.class, first.getIntent());
		// a decision needs a note
		first.findViewById(R.id.wait_xiujia_count_yes_pass).performClick();
		assertEquals("请输入审批意见！", ShadowToast.getTextOfLatestToast());
		decide(first, "同意", R.id.wait_xiujia_count_yes_pass);
		waitToast("审批成功！");
		// the same application decided again from a screen opened before: refused
		decide(second, "不同意", R.id.wait_xiujia_count_no_pass);
		// The late rejection is refused. The status stays as the first decision set it, and
		// process still holds a single entry.
		waitToast("审批失败！");
		assertEquals("1", b.find("att_vct", "pkvl", pkvl).getString("status"));
		assertEquals(1, b.find("att_vct", "pkvl", pkvl).getJSONArray("process").size());
		// passing annual leave takes its days from what is left
		JSONObject staff = b.find("att_staff", "empid", "E1003");
		// left is the applicant's annual leave balance before the decision. The detail screen must
		// show it before the test decides. For example, a balance of 5 must read 4 once the
		// one-day annual leave passes.
		int left = staff.getIntValue("annual");
		WaitXiuJiaApproveCountActivity third = open(lists, WaitApproverXiuJiaFragment.class, annual,
				WaitXiuJiaApproveCountActivity.class);
		TestServers.waitFor(() -> String.valueOf(left).equals(text(third.getWindow().getDecorView(), R.id.wait_xiujia_count_time)));
		decide(third, "同意", R.id.wait_xiujia_count_yes_pass);
		// No toast is awaited here; the detail screen finishing marks the reply.
		TestServers.waitFor(() -> third.isFinishing());
		assertEquals(left - 1, staff.getIntValue("annual"));
	}

	@Test
	public void aUserWhoIsNoApproverHasNothingWaiting() throws Exception {
		// E1003 is nobody's approver, so every waiting count and marker below should be empty.
		login("1003");
		start(BreadQActivity.class);
		final GridView grid = (GridView) tab(2).getView().findViewById(R.id.work_GV);
		DanJuApproveActivity counts = start(DanJuApproveActivity.class);
		WaitApproveXiuJiaActivity lists = start(WaitApproveXiuJiaActivity.class);
		final WaitApproverXiuJiaFragment wait = fragment(lists, WaitApproverXiuJiaFragment.class);
		// Reads the fragment's private list field by reflection. The wait also needs the work grid
		// to have more than two children, so the zero counts and hidden markers below are checked
		// after those have loaded.
		final java.lang.reflect.Field answer = WaitApproverXiuJiaFragment.class.getDeclaredField("list");
		answer.setAccessible(true);
		TestServers.waitFor(() -> {
			try {
				return answer.get(wait) != null && grid.getChildCount() > 2;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(0, ((ListView) wait.getView().findViewById(R.id.wait_xiujia_list)).getAdapter().getCount());
		assertEquals(View.GONE, counts.findViewById(R.id.xiujia_img).getVisibility());
		assertEquals(View.GONE, counts.findViewById(R.id.jiaban_img).getVisibility());
		assertEquals(View.GONE, counts.findViewById(R.id.waichu_img).getVisibility());
		// The third cell of the work grid keeps its marker hidden as well.
		assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.work_item_not_Img).getVisibility());
	}

	@Test
	public void realNameVerification() throws Exception {
		Backend b = login("1301");
		ApproveActivity a = start(ApproveActivity.class);
		View v = a.getWindow().getDecorView();
		// The form is checked in order: name, then the format of the ID number, then the front
		// photo file. Each click is refused with its own toast.
		a.findViewById(R.id.approve01_submit).performClick();
		assertEquals("请填写姓名！", ShadowToast.getTextOfLatestToast());
		type(v, R.id.approve01_name, "赵敏");
		// A ten-digit ID number is refused; the eighteen-digit one below passes.
		type(v, R.id.approve01_code, "3101051993");
		a.findViewById(R.id.approve01_submit).performClick();
		assertEquals("请正确填写身份证号码！", ShadowToast.getTextOfLatestToast());
		type(v, R.id.approve01_code, "310105199304180044");
		File dir = new File(Fragment_Me.PATH_IMAGE);
		// Deleting the front photo makes the photo check fail on the next click.
		new File(dir, "IDcardPhoto.jpg").delete();
		a.findViewById(R.id.approve01_submit).performClick();
		assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
		dir.mkdirs();
		// Writes both photo files that the submit step looks for in the image folder.
		for (String name : new String[] { "IDcardPhoto.jpg", "IDcardPhoto_c.jpg" })
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
			}
		a.findViewById(R.id.approve01_submit).performClick();
		waitToast("提交成功！");
		JSONObject u = b.find("users", "stfid", "1301");
		// After submitting, auth is "0", the ID number is stored, the image path ends in the
		// user's stfid folder, and the local front photo has been removed.
		assertEquals("0", u.getString("auth"));
		assertEquals("310105199304180044", u.getString("authIden"));
		assertTrue(u.getString("authImg").endsWith("/auth/" + u.getString("stfid") + "/IDcardPhoto_c.jpg"));
		assertTrue(!new File(dir, "IDcardPhoto.jpg").exists());
		// while it waits, a second one is refused; once refused, the retry button leads to a new one
		ApproveActivity again = resubmit(start(ApproveActivity.class), dir);
		waitToast("提交失败！");
		// auth "2" on the stored user marks the verification as refused. The state screen is
		// opened with type "2" to match.
		u.put("auth", "2");
		android.content.Intent refused = new android.content.Intent(again, ApproveTypeActivity.class).putExtra("type", "2");
		ApproveTypeActivity state = start(ApproveTypeActivity.class, refused);
		// The retry button leads to a fresh ApproveActivity, where resubmitting succeeds and auth
		// goes back to "0".
		state.findViewById(R.id.approve_type_waiting_Btn).performClick();
		resubmit(follow(state, ApproveActivity.class), dir);
		waitToast("提交成功！");
		assertEquals("0", u.getString("auth"));
	}

	/**
	 * Fills in a valid name and ID number, creates an empty front photo file again and submits.
	 * The caller waits for the reply toast.
	 */
	static ApproveActivity resubmit(ApproveActivity a, File dir) throws Exception {
		type(a.getWindow().getDecorView(), R.id.approve01_name, "赵敏");
		type(a.getWindow().getDecorView(), R.id.approve01_code, "310105199304180044");
		new FileOutputStream(new File(dir, "IDcardPhoto.jpg")).close();
		a.findViewById(R.id.approve01_submit).performClick();
		return a;
	}
}
