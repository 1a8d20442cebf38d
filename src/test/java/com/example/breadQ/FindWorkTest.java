/*
 * Drives the job-finding screens under Robolectric against a test backend. Each test logs a user
 * in, builds the main activity, then presses views, types text and hands back activity results as
 * a user would. It checks the rows shown, the toasts and the rows the screens write to the
 * backend. The helpers share one pattern: poll the adapters' item fields with TestServers.waitFor
 * until the server's answers have arrived, and only then draw rows to compare their texts. Each
 * started activity is caught from the shadow's next started intent and built by hand from that
 * intent, in the order the app would open it.
 */
package com.example.breadQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.FindWorkCityActivity;
import com.example.mi.ui.FindworkPosInfoActivity;
import com.example.mi.ui.FindworkPosInfoTreaty;
import com.example.mi.ui.FragmentCollectPosi;
import com.example.mi.ui.MyAllPosiListActivity;
import com.example.mi.ui.MyApplyForPostActivity;
import com.example.mi.ui.MyApplyPosiInfoActivity;
import com.example.mi.ui.MyCollectionPositionInfoActivity;
import com.example.mi.ui.MyPositionOfActivity;
import com.example.mi.ui.MyRecommenfPostActivity;
import com.example.mi.ui.NominateItemActivity;
import com.example.mi.ui.ReportCompActivity;
import com.quametec.tools.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Find work (search, position, apply, collect, report, one's lists). */
@RunWith(RobolectricTestRunner.class)
public class FindWorkTest {
	/**
	 * A fresh backend for each test, made in setUp; tests add rows to its tables and read back
	 * what the screens stored.
	 */
	private Backend b;

	@Before
	public void setUp() throws Exception {
		b = TestServers.backend();
		// Clears the stored search history so each test's history checks start from nothing;
		// searchByKeywordKeepsHistory expects exactly the two searches it makes.
		RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().clear().commit();
	}

	// ---- helpers: the logged-in user as Login saves it, the main screen, lists, waits ----

	static void login(Backend b, String stfid) throws Exception {
		// The Backend argument is not used; the login goes through TestServers with the given
		// staff id alone.
		TestServers.login(stfid);
	}

	static BreadQActivity home(Backend b, String stfid) throws Exception {
		login(b, stfid);
		// setup() takes the activity through create, start and resume, so its pager and fragments
		// exist by the time tab() is called.
		return Robolectric.buildActivity(BreadQActivity.class).setup().get();
	}

	static Fragment tab(int i) {
		// Goes through the static mViewPager, so it reads the most recently built home activity;
		// tests call home() before it.
		return ((FragmentPagerAdapter) BreadQActivity.mViewPager.getAdapter()).getItem(i);
	}

	/** The list's own rows (headers and footers left out). */
	static ListAdapter rowsOf(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// A list with headers or footers wraps its adapter in a HeaderViewListAdapter; unwrapping
		// it makes index 0 the first real row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(ListView lv, int i) {
		// Builds a fresh row view without a recycled one; it is not attached to the list, so
		// presses that need a parent use shown() instead.
		return rowsOf(lv).getView(i, null, lv);
	}

	static List<String> texts(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		// A list whose adapter is not set yet gives an empty list rather than failing.
		ListAdapter a = lv.getAdapter() == null ? null : rowsOf(lv);
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(((TextView) row(lv, i).findViewById(id)).getText().toString());
		return out;
	}

	static String text(View root, int id) {
		// The id must name a TextView in the tree; a missing id makes findViewById return null and
		// the call fail.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searching from the window's decor view finds ids anywhere in the activity's layout.
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Sets the whole text at once with no key events.
	 */
	static void type(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	/** A public field of each row's item (cheap to poll; drawing the rows is not). */
	static List<String> items(ListView lv, String field) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter() == null ? null : rowsOf(lv);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			try {
				Object item = a.getItem(i);
				// Reads the named public field of each item by reflection; String.valueOf turns a
				// null field into "null".
				out.add(String.valueOf(item.getClass().getField(field).get(item)));
			} catch (ReflectiveOperationException e) {
				// A missing or inaccessible field fails the test instead of giving a partial list.
				throw new AssertionError(e);
			}
		}
		return out;
	}

	/** Waits until the rows' items hold these values of field, then checks the rows show them. */
	static void waitRows(ListView lv, String field, int id, String... expected) throws Exception {
		try {
			TestServers.waitFor(() -> items(lv, field).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			// If the wait gives up with an AssertionError, this repeats the comparison so the
			// failure shows the expected and actual values rather than a bare timeout.
			assertEquals(Arrays.asList(expected), items(lv, field));
		}
		// Items can be right before the views are; drawing each row checks the text it really
		// shows, in the same order.
		assertEquals(Arrays.asList(expected), texts(lv, id));
	}

	static void waitRows(ListView lv, String... names) throws Exception {
		// Job lists compare each item's name field with the post text of each row.
		waitRows(lv, "name", NAME, names);
	}

	/** The row as the list shows it (attached), for presses that need a parent. */
	static View shown(ListView lv, int i) {
		// Only attached children are searched; getPositionForView counts headers, so the header
		// count is added. Example: with one header, row 1 sits at position 2.
		for (int c = 0; c < lv.getChildCount(); c++)
			if (lv.getPositionForView(lv.getChildAt(c)) == i + lv.getHeaderViewsCount())
				return lv.getChildAt(c);
		// Rows scrolled away or not yet laid out are not children, so they fail here.
		throw new AssertionError("row " + i + " not shown");
	}

	static void waitToast(final String text) throws Exception {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// Only the latest toast is compared; earlier toasts are not looked at.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static Intent started(final Activity a) throws Exception {
		// The one-element array lets the anonymous check hand the intent out;
		// getNextStartedActivity removes the intent it returns, so that one is kept rather than
		// fetched again.
		final Intent[] next = new Intent[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** Lets the pending answers arrive and 1 s of the screens' delays pass. */
	static void settle() throws Exception {
		// Runs at least 20 rounds and at least 400 ms of real time. Each round moves the main
		// looper's clock 50 ms, so 20 rounds pass 1 s of posted delays, and the 10 ms sleeps give
		// background threads time to post their answers.
		long end = System.currentTimeMillis() + 400;
		for (int i = 0; i < 20 || System.currentTimeMillis() < end; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// Building from a caught intent hands the new activity the extras its caller put in.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static ListView jobList(Fragment f) {
		// The first tab and the collected-positions page both hold their list under the id
		// xListView.
		return (ListView) f.getView().findViewById(R.id.xListView);
	}

	/**
	 * Id of the post name text in a job row, used by the short waitRows.
	 */
	static final int NAME = R.id.findwork_item_post;
	/**
	 * The twelve Shanghai positions, newest first; the first page shows 10 and loading more adds
	 * the last two.
	 */
	private static final String[] SHANGHAI = { "Java开发工程师", "测试工程师", "行政前台", "仓库管理员", "叉车司机", "分拣员",
			"快递派送员", "装卸工", "客服专员", "销售代表", "理货员", "展会礼仪" };

	/** Opens a position from the first tab's list as the user taps it. */
	static FindworkPosInfoActivity openPosition(BreadQActivity home, String name) throws Exception {
		// Waits for the name among the items, then clicks the row at that index and catches the
		// intent the click starts.
		ListView lv = jobList(tab(0));
		try {
			TestServers.waitFor(() -> items(lv, "name").contains(name));
		} catch (AssertionError e) {
			// Rethrows with the names that are there, so a missing position is easy to spot.
			throw new AssertionError(name + " not in " + items(lv, "name"));
		}
		row(lv, items(lv, "name").indexOf(name)).performClick();
		Intent i = started(home);
		// Checks that the tap leads to the detail page before building it.
		assertEquals(FindworkPosInfoActivity.class.getName(), i.getComponent().getClassName());
		FindworkPosInfoActivity a = open(FindworkPosInfoActivity.class, i);
		// Lets the detail page's requests answer before the caller presses anything on it.
		settle();
		return a;
	}

	// ---- jobs ----

	@Test
	public void searchByKeywordKeepsHistory() throws Exception {
		home(b, "1501");
		View v = tab(0).getView();
		ListView lv = jobList(tab(0));
		// located in 上海市: its newest 10 positions
		waitRows(lv, Arrays.copyOf(SHANGHAI, 10));
		// The located city 上海市 is shown as 上海….
		assertEquals("上海…", text(v, R.id.findwork_Txt_Addr));

		// Tapping the position area opens the search panel; a search closes it again.
		v.findViewById(R.id.findwork_LL_Pos).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.findwork_LL_Sea).getVisibility());
		type(v, R.id.findwork_auto, "司机");
		v.findViewById(R.id.findwork_LL_Sea_Mess).performClick();
		// Keyword 司机 matches only 叉车司机 among the Shanghai positions.
		waitRows(lv, "叉车司机");
		assertEquals(View.GONE, v.findViewById(R.id.findwork_LL_Sea).getVisibility());

		// no match: the empty view instead of the list
		v.findViewById(R.id.findwork_LL_Pos).performClick();
		type(v, R.id.findwork_auto, "潜水员");
		v.findViewById(R.id.findwork_LL_Sea_Mess).performClick();
		TestServers.waitFor(() -> v.findViewById(R.id.findwork_validate_LL).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lv.getVisibility());

		// the history, newest first, is offered again and searches when tapped
		ListView history = (ListView) v.findViewById(R.id.findwork_LV_Sea);
		// The history list stays visible after the no-match search.
		assertEquals(View.VISIBLE, history.getVisibility());
		v.findViewById(R.id.findwork_LL_Pos).performClick();
		// Newest first: 潜水员 was searched after 司机.
		assertEquals(Arrays.asList("潜水员", "司机"), texts(history, R.id.auto_content));
		// performItemClick takes the row view, position and id; row 1 is 司机.
		history.performItemClick(row(history, 1), 1, 1);
		TestServers.waitFor(() -> lv.getVisibility() == View.VISIBLE);
		waitRows(lv, "叉车司机");
		// Tapping an old entry moves it to the front; the history is stored as one string with a
		// comma after each entry.
		assertEquals("司机,潜水员,", RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE)
				.getString("search_history", null));
		// a blank search shows everything again and is not kept
		v.findViewById(R.id.findwork_LL_Sea_Mess).performClick();
		// Every position returns, as at the start.
		waitRows(lv, Arrays.copyOf(SHANGHAI, 10));
		// Deleting hides the history list and stores an empty string rather than removing the key.
		v.findViewById(R.id.findwork_Txt_Sea_Del).performClick();
		assertEquals(View.GONE, history.getVisibility());
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE)
				.getString("search_history", null));
	}

	@Test
	public void areaPayTypeAndOrderFilters() throws Exception {
		home(b, "1501");
		View v = tab(0).getView();
		ListView lv = jobList(tab(0));
		waitRows(lv, Arrays.copyOf(SHANGHAI, 10));
		ListView areas = (ListView) v.findViewById(R.id.findwork02_Shoplist_onelist);
		// Shanghai's area list holds six rows once loaded; row 0 is 全部地区.
		TestServers.waitFor(() -> rowsOf(areas).getCount() == 6);

		v.findViewById(R.id.findwork02_Shoplist_title_textbtn1).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.findwork02_Shoplist_mainlist1).getVisibility());
		// A null view is enough for the screen's item listener; position 1 is the first district
		// after 全部地区.
		areas.performItemClick(null, 1, 1); // 黄浦区
		waitRows(lv, "销售代表", "理货员");
		// The title button shows the chosen area with a leading space.
		assertEquals(" 黄浦区", text(v, R.id.findwork02_Shoplist_title_textbtn1));

		// pay: type 日薪, then "全部日薪" and a daily range
		ListView types = (ListView) v.findViewById(R.id.findwork02_Shoplist_onelist1);
		// Type position 2 is 日薪; its ranges then fill the second list, position 0 being 全部日薪.
		v.findViewById(R.id.findwork02_Shoplist_title_textbtn2).performClick();
		types.performItemClick(null, 2, 2);
		ListView ranges = (ListView) v.findViewById(R.id.findwork02_Shoplist_twolist1);
		ranges.performItemClick(null, 0, 0);
		waitRows(lv, "理货员");
		// Clearing the area keeps the pay filter, so the daily-pay positions of the whole city
		// show.
		areas.performItemClick(null, 0, 0); // 全部地区
		waitRows(lv, "分拣员", "理货员");
		ranges.performItemClick(null, 4, 4); // 150-200/日
		waitRows(lv, "理货员");
		// No daily-pay position falls in this range, so the empty view appears.
		ranges.performItemClick(null, 2, 2); // 50-100/日
		TestServers.waitFor(() -> v.findViewById(R.id.findwork_validate_LL).getVisibility() == View.VISIBLE);

		// order by bonus, then by pay, over all pay types
		types.performItemClick(null, 0, 0);
		// Both filters are back to all, so the order below applies to every position.
		ranges.performItemClick(null, 0, 0);
		// both answers land before the order is picked, or a late one would replace the ordered list
		settle();
		ListView orders = (ListView) v.findViewById(R.id.findwork02_Shoplist_threelist);
		// Order position 2 sorts by bonus: Java开发工程师 comes first with a bonus of 1000, 销售代表
		// second.
		orders.performItemClick(null, 2, 2);
		TestServers.waitFor(() -> items(lv, "name").size() == 10 && items(lv, "name").get(1).equals("销售代表"));
		assertEquals("Java开发工程师", text(row(lv, 0), NAME));
		assertEquals("1000", text(row(lv, 0), R.id.findwork_item_rewardsal));
		// Order position 3 sorts by pay, which puts 销售代表 at 5000-15000 first.
		orders.performItemClick(null, 3, 3);
		TestServers.waitFor(() -> items(lv, "name").get(0).equals("销售代表"));
		assertEquals(Arrays.asList("销售代表", "Java开发工程师", "快递派送员"), items(lv, "name").subList(0, 3));
		assertEquals("5000-15000", text(row(lv, 0), R.id.findwork_item_sal));
	}

	@Test
	public void pickCityByLetterThenPageThrough() throws Exception {
		// Dropping the cached city list makes the city page fetch and cache it, as checked below.
		Pref.putString(RuntimeEnvironment.getApplication(), "CITY_JSON", null);
		BreadQActivity home = home(b, "1501");
		View v = tab(0).getView();
		ListView lv = jobList(tab(0));
		waitRows(lv, Arrays.copyOf(SHANGHAI, 10));

		// pull up: the next rows; pull down: the same count again
		((HeaderViewListAdapter) lv.getAdapter()).getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		// The last adapter row clicked above is the list's footer; it loads the next page, the
		// remaining two positions.
		waitRows(lv, SHANGHAI);
		// The drag moves 440 px down, far enough that the header enters its loading state.
		pullDown(lv);
		// Position 0 of the wrapping adapter is the pull-to-refresh header.
		View header = lv.getAdapter().getView(0, null, lv);
		assertEquals("正在加载...", text(header, R.id.xlistview_header_hint_textview));
		settle();
		// Once the answer lands the header returns to its idle hint and the list again holds all
		// twelve.
		assertEquals("下拉刷新", text(header, R.id.xlistview_header_hint_textview));
		assertEquals(Arrays.asList(SHANGHAI), texts(lv, NAME));

		v.findViewById(R.id.findwork_LL_Addr).performClick();
		Intent pick = started(home);
		FindWorkCityActivity city = open(FindWorkCityActivity.class, pick);
		ListView cities = (ListView) city.findViewById(R.id.findwork_city_list);
		waitRows(cities, "city", R.id.findwork_city_item, "北京市", "成都市", "广州市", "杭州市", "上海市", "深圳市", "武汉市",
				"西安市");
		// A letter head shows only on the first city of its letter: 深圳市 shares S with 上海市, so its
		// head is hidden.
		assertEquals(Arrays.asList("B", "C", "G", "H", "S", "", "W", "X"), letters(cities));
		// The fetched city list is now cached in preferences.
		assertNotNull(Pref.getString(city, "CITY_JSON", null));
		View bar = city.findViewById(R.id.myView_ll);
		// The point is the middle of slot 22 of 27 equal slots down the bar, which the next check
		// shows is W.
		touch(bar, bar.getHeight() * 22.5f / 27); // "W"
		assertEquals("W", text(city, R.id.tvLetter));
		// The overlay letter shows while the bar is touched and is hidden after the screen's
		// delay, which settle() lets pass.
		assertEquals(View.VISIBLE, city.findViewById(R.id.tvLetter).getVisibility());
		settle();
		assertEquals(7, cities.getSelectedItemPosition()); // header + 武汉市
		assertEquals(View.GONE, city.findViewById(R.id.tvLetter).getVisibility());
		cities.performItemClick(null, 2, 2); // header + 成都市
		// Picking a city puts it in extra str1 and finishes; the result is handed to home by hand
		// because the pages are built apart.
		assertTrue(city.isFinishing());
		assertEquals("成都市", shadowOf(city).getResultIntent().getStringExtra("str1"));
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		// Nothing is listed for 成都市, so the empty view shows.
		TestServers.waitFor(() -> v.findViewById(R.id.findwork_validate_LL).getVisibility() == View.VISIBLE);
		// The new city is shortened the same way as 上海….
		assertEquals("成都…", text(v, R.id.findwork_Txt_Addr));

		// a hot city from the grid, cached city list this time
		v.findViewById(R.id.findwork_LL_Addr).performClick();
		// This time the city list comes from the cache, so all 8 rows are there without waiting.
		pick = started(home);
		city = open(FindWorkCityActivity.class, pick);
		assertEquals(8, rowsOf(cities = (ListView) city.findViewById(R.id.findwork_city_list)).getCount());
		android.widget.GridView hot = (android.widget.GridView) city.findViewById(R.id.findwork_city_GV);
		hot.performItemClick(null, 0, 0); // 北京市
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		// 北京市 has two positions and an area list of four rows.
		waitRows(lv, "餐厅服务员", "厨师");
		ListView areas = (ListView) v.findViewById(R.id.findwork02_Shoplist_onelist);
		TestServers.waitFor(() -> rowsOf(areas).getCount() == 4);
		// Index 2 is 海淀区, which holds only 厨师.
		areas.performItemClick(null, 2, 2); // 海淀区
		waitRows(lv, "厨师");
	}

	/**
	 * For each row, the visible letter head, or an empty string when the head is hidden.
	 */
	private static List<String> letters(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rowsOf(lv).getCount(); i++) {
			TextView t = (TextView) row(lv, i).findViewById(R.id.findwork_city_AZ);
			out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "");
		}
		return out;
	}

	/**
	 * Down and up at one point 10 ms apart, 5 px from the left edge.
	 */
	private static void touch(View v, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
	}

	/**
	 * Down at y 10, moves every 50 px down to 450, then up there.
	 */
	private static void pullDown(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 50; y <= 450; y += 50)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 450, 0));
	}

	@Test
	public void boundUserSeesOwnCompanyFirst() throws Exception {
		BreadQActivity home = home(b, "1502");
		// This user opens on the third tab, so the first tab is picked with its radio button.
		assertEquals(2, BreadQActivity.mViewPager.getCurrentItem());
		((android.widget.RadioButton) home.findViewById(R.id.main_RBtn_01)).performClick();
		View v = tab(0).getView();
		ListView lv = jobList(tab(0));
		// Positions of the user's own company come first, then the rest; the next page brings the
		// count to 12.
		waitRows(lv, "Java开发工程师", "测试工程师", "行政前台", "客服专员", "销售代表", "展会礼仪", "仓库管理员", "叉车司机",
				"分拣员", "快递派送员");
		((HeaderViewListAdapter) lv.getAdapter()).getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		TestServers.waitFor(() -> items(lv, "name").size() == 12);
		v.findViewById(R.id.findwork_LL_Pos).performClick();
		type(v, R.id.findwork_auto, "工程师");
		v.findViewById(R.id.findwork_LL_Sea_Mess).performClick();
		waitRows(lv, "Java开发工程师", "测试工程师");
		// The history holds only this search, since setUp cleared it.
		assertEquals(Arrays.asList("工程师"), texts((ListView) v.findViewById(R.id.findwork_LV_Sea), R.id.auto_content));
	}

	@Test
	public void openPositionAndItsCompany() throws Exception {
		BreadQActivity home = home(b, "1504");
		FindworkPosInfoActivity pos = openPosition(home, "Java开发工程师");
		assertEquals("Java开发工程师", text(pos, R.id.title_id));
		assertEquals("8000-12000", text(pos, R.id.findwork_pos_info_Txtpay));
		// Requirement parts are joined with two spaces.
		assertEquals("3-5年  本科  性别不限  18-35岁", text(pos, R.id.findwork_pos_info_TxtYQ));
		// The description keeps its CRLF line breaks.
		assertEquals("岗位职责：\r\n1. 按要求完成工作\r\n2. 服从安排", text(pos, R.id.findwork_pos_info_TxtJobInfo));
		android.view.ViewGroup tags = (android.view.ViewGroup) pos.findViewById(R.id.posi_lable_ll);
		// The first row of the tag layout holds three tag views.
		assertEquals(3, ((android.view.ViewGroup) tags.getChildAt(0)).getChildCount());

		// The second radio button switches to the company tab, which lists the company's other
		// positions.
		pos.findViewById(R.id.findwork_pos_info_RBtn02).performClick();
		ListView others = (ListView) pos.findViewById(R.id.fragment_findwork_comp_info_LV);
		waitRows(others, "测试工程师", "行政前台");
		assertEquals("启明科技专注企业管理软件，员工三百余人。", text(pos, R.id.findwork_comp_info_Head_TxtCompInfo));
		assertEquals("上海启明科技有限公司", text(pos, R.id.findwork_comp_info_Head_TxtComp));

		pos.findViewById(R.id.findwork_pos_info_RBtn01).performClick();
		pos.findViewById(R.id.findwork_pos_info_TxtTreaty).performClick();
		Intent terms = started(pos);
		assertEquals(FindworkPosInfoTreaty.class.getName(), terms.getComponent().getClassName());
		// The terms page sets this title on its action bar.
		assertEquals("用户保障协议", open(FindworkPosInfoTreaty.class, terms).getActionBar().getTitle());

		// another position of the company opens in its place
		row(others, 1).performClick();
		// The new page receives the position's title and workId, and the current page finishes.
		Intent next = started(pos);
		assertEquals("行政前台", next.getStringExtra("title"));
		assertEquals("1503", next.getStringExtra("workId"));
		assertTrue(pos.isFinishing());
	}

	@Test
	public void applyOnceThenRefused() throws Exception {
		// history whose text holds words that contain the renamed keys
		b.table("res_work").add(JSONObject.parseObject("{\"id\": \"1591\", \"stfid\": \"1504\", \"comp\": \"苏州华东物流\","
				+ " \"job\": \"叉车司机\", \"stime\": \"2018-3\", \"etime\": \"2021-6\", \"note\": \"负责notebook入库\"}"));
		// The notes hold English words; the stored resume must keep them unchanged under r_desc.
		b.table("res_edu").add(JSONObject.parseObject("{\"id\": \"1592\", \"stfid\": \"1504\", \"school\": \"苏州职业大学\","
				+ " \"edu\": \"大专\", \"pro\": \"物流管理\", \"stime\": \"2014-9\", \"etime\": \"2017-6\", \"note\": \"选修product设计\"}"));
		BreadQActivity home = home(b, "1504");
		FindworkPosInfoActivity pos = openPosition(home, "叉车司机");
		// LL02 is the apply button; a successful apply closes the page.
		pos.findViewById(R.id.findwork_pos_info_LL02).performClick();
		waitToast("简历投递成功");
		assertTrue(pos.isFinishing());
		JSONObject app = null;
		// Finds this user's nomination for job 1505 among all stored nominations.
		for (Object o : b.table("job_nominations")) {
			JSONObject n = (JSONObject) o;
			if (n.getString("stfid").equals("1504") && n.getString("jobid").equals("1505"))
				app = n;
		}
		assertNotNull(app);
		// Applying for oneself stores the applicant as nominator.
		assertEquals("1504", app.getString("nominator"));
		// The flag is digits, then &&1#, then a time made of digits, dashes, colons and spaces.
		assertTrue(app.getString("flag").matches("\\d+&&1#[-0-9: ]+"));
		// The nomination points through rcid to the resume built for it.
		JSONObject resume = b.find("job_resumes", "id", app.getString("rcid"));
		assertEquals("周明", resume.getString("name"));
		// post is P followed by the job id.
		assertEquals("P1505", resume.getString("post"));
		assertEquals("负责notebook入库", resume.getJSONArray("work").getJSONObject(0).getString("r_desc"));
		assertEquals("选修product设计", resume.getJSONArray("edu").getJSONObject(0).getString("r_desc"));

		// A second apply to the same job is refused and the page stays open.
		pos = openPosition(home, "叉车司机");
		pos.findViewById(R.id.findwork_pos_info_LL02).performClick();
		waitToast("请勿重复投递");
		assertTrue(!pos.isFinishing());

		// a profile without a birthday, a user bound to a company
		pos = openPosition(home(b, "1503"), "叉车司机");
		// Both refusals below are checked without waiting, so the toast is already there when the
		// button's click returns.
		pos.findViewById(R.id.findwork_pos_info_LL02).performClick();
		assertEquals("您的信息不完整，请完善个人资料的基本信息", ShadowToast.getTextOfLatestToast());
		home = home(b, "1502");
		((android.widget.RadioButton) home.findViewById(R.id.main_RBtn_01)).performClick();
		pos = openPosition(home, "叉车司机");
		pos.findViewById(R.id.findwork_pos_info_LL02).performClick();
		assertEquals("已绑定工作台，不能投递简历", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectListAndUncollect() throws Exception {
		BreadQActivity home = home(b, "1504");
		View v = tab(0).getView();
		TestServers.waitFor(() -> items(jobList(tab(0)), "name").size() == 10);
		// nothing collected yet: the link back instead of a list
		v.findViewById(R.id.findwork_LL_Mess).performClick();
		Intent mine = started(home);
		MyPositionOfActivity list = open(MyPositionOfActivity.class, mine);
		TestServers.waitFor(() -> list.findViewById(R.id.friend_validate_LL).getVisibility() == View.VISIBLE);

		FindworkPosInfoActivity pos = openPosition(home, "客服专员");
		pos.findViewById(R.id.findwork_pos_info_Img).performClick();
		waitToast("收藏成功");
		assertNotNull(collected("1504", "1509"));
		// a second page of the same position knows it is collected and uncollects
		FindworkPosInfoActivity again = openPosition(home, "客服专员");
		again.findViewById(R.id.findwork_pos_info_Img).performClick();
		waitToast("已取消收藏");
		assertNull(collected("1504", "1509"));
		// the first page still takes it for collected: the server refuses, then it collects again
		pos.findViewById(R.id.findwork_pos_info_Img).performClick();
		waitToast("取消收藏失败");
		pos.findViewById(R.id.findwork_pos_info_Img).performClick();
		waitToast("收藏成功");
		// The second page still takes it as not collected; the server already has it, so the
		// answer is 已收藏.
		again.findViewById(R.id.findwork_pos_info_Img).performClick();
		waitToast("已收藏");

		// A second collected position for the list below.
		openPosition(home, "销售代表").findViewById(R.id.findwork_pos_info_Img).performClick();
		waitToast("收藏成功");
		// A new list page from the same intent loads both collected positions.
		MyPositionOfActivity list2 = open(MyPositionOfActivity.class, mine);
		ListView lv = (ListView) list2.findViewById(R.id.xListView);
		waitRows(lv, "客服专员", "销售代表");
		// Monthly pay shows its unit in the row.
		assertEquals("元/月", text(row(lv, 0), R.id.findwork_item_sal_type));
		// long press, consumed (the row's tap doesn't follow), confirm: gone from the list and the server
		assertTrue(shown(lv, 1).performLongClick());
		// Confirms the removal in the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		waitToast("已取消收藏");
		assertEquals(Arrays.asList("客服专员"), texts(lv, NAME));
		assertNull(collected("1504", "1510"));

		// the collected position's page: apply from it, then uncollect, which closes it
		row(lv, 0).performClick();
		// The row's intent opens the collected position's own page.
		Intent item = started(list2);
		MyCollectionPositionInfoActivity info = open(MyCollectionPositionInfoActivity.class, item);
		assertEquals("客服专员", text(info, R.id.findwork_pos_info_TxtName));
		info.findViewById(R.id.findwork_pos_info_LL03).performClick();
		assertEquals("1509", started(info).getStringExtra("workId")); // recommend it: the job, not the row
		// Lets the recommend request settle before applying.
		settle();
		info.findViewById(R.id.findwork_pos_info_LL02).performClick();
		waitToast("简历投递成功");
		// A fresh page from the same intent, used to uncollect.
		info = open(MyCollectionPositionInfoActivity.class, item);
		settle();
		info.findViewById(R.id.findwork_pos_info_Img).performClick();
		waitToast("已取消收藏");
		// Uncollecting sets result code REQ_CODE_CANCEL_COLLECT and finishes the page.
		assertEquals(FragmentCollectPosi.REQ_CODE_CANCEL_COLLECT, shadowOf(info).getResultCode());
		assertTrue(info.isFinishing());
		assertNull(collected("1504", "1509"));
	}

	/**
	 * Scans job_collects for the user and job; null means not collected.
	 */
	private JSONObject collected(String stfid, String jobid) {
		for (Object o : b.table("job_collects")) {
			JSONObject c = (JSONObject) o;
			if (c.getString("stfid").equals(stfid) && c.getString("jobid").equals(jobid))
				return c;
		}
		return null;
	}

	@Test
	public void reportCompany() throws Exception {
		FindworkPosInfoActivity pos = openPosition(home(b, "1504"), "分拣员");
		pos.findViewById(R.id.findwork_pos_info_TxtReport).performClick();
		Intent i = started(pos);
		ReportCompActivity report = open(ReportCompActivity.class, i);
		assertEquals("上海华东物流有限公司", text(report, R.id.feedback_TxtComp));
		// An empty note is refused with a failure toast and the page stays open.
		report.findViewById(R.id.user_feeback_button).performClick();
		waitToast("提交失败！");
		type(report.getWindow().getDecorView(), R.id.user_feeback_tx, "招聘信息与实际不符");
		report.findViewById(R.id.user_feeback_button).performClick();
		waitToast("提交成功！");
		assertTrue(report.isFinishing());
		// The stored report holds the company name and the reporting user.
		JSONObject r = b.find("job_reports", "note", "招聘信息与实际不符");
		assertEquals("上海华东物流有限公司", r.getString("comp"));
		assertEquals("1504", r.getString("stfid"));
	}

	@Test
	public void listsOfApplicationsAndRecommendations() throws Exception {
		// Only a login is needed: the list page is built straight from an empty intent.
		login(b, "1501");
		MyAllPosiListActivity all = open(MyAllPosiListActivity.class, new Intent());
		ListView lv = (ListView) all.findViewById(R.id.findwork_pos_LV);
		// At least four rows; other entries may be listed too, so order is not checked.
		TestServers.waitFor(() -> items(lv, "name").size() >= 4);
		List<String> names = items(lv, "name");
		assertTrue(names.containsAll(Arrays.asList("Java开发工程师", "测试工程师", "行政前台", "仓库管理员")));
		// The row index comes from the items, so the drawn row matches the item.
		int i = names.indexOf("仓库管理员");
		assertEquals("仓库管理员", text(row(lv, i), R.id.nominate_item_pos_tv));
		assertEquals("吴婷", text(row(lv, i), R.id.nominate_item_name_tv));
		assertEquals("(推荐人: 陈阳)", text(row(lv, i), R.id.nominate_item_nomi_tv));
		assertEquals("具体流程未知", text(row(lv, i), R.id.nominate_item_state_tv));
		row(lv, i).performClick();
		Intent item = started(all);
		// The tap starts NominateItemActivity, while the info page checked below is built from the
		// same intent.
		assertEquals(NominateItemActivity.class.getName(), item.getComponent().getClassName());

		MyApplyPosiInfoActivity info = open(MyApplyPosiInfoActivity.class, item);
		assertEquals("仓库管理员", text(info, R.id.posi_name_tv));
		assertEquals("全职", text(info, R.id.posi_type_tv));
		assertEquals("4500-6000", text(info, R.id.posi_pay_tv));
		assertEquals("600", text(info, R.id.posi_bonus_tv));
		// Each list page sets its own action bar title.
		assertEquals("我申请的职位", open(MyApplyForPostActivity.class, new Intent()).getActionBar().getTitle());
		assertEquals("我推荐的职位", open(MyRecommenfPostActivity.class, new Intent()).getActionBar().getTitle());
	}
}
