/*
 * Exercises the community board reached from the main screen's sixth button. It covers the three
 * post lists (hot by praise, new by id, nearby by distance), posting a topic with gallery photos
 * and viewing them full size, and praising, commenting and replying. It also covers received
 * messages, reporting, deleting one's own topic, and the refusals for empty input or no network.
 * board() fixes the device location, starts the main screen and waits until all three lists of the
 * board's inner pager are filled, leaving host and talk set for the steps that follow. Assertions
 * read rows back from the list adapters and compare them with the backend's tables.
 */
package com.example.breadQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.Fragment_Big_Image;
import com.example.mi.ui.Fragment_Me;
import com.example.mi.ui.Fragment_Talk_locate;
import com.example.mi.ui.MyAcceptMsgActivity;
import com.example.mi.ui.TalkAcceptMsgItemActivity;
import com.example.mi.ui.TalkNewToicpReportActivity;
import com.example.mi.ui.TalkNewTopicItemActivity;
import com.example.mi.ui.TalkPostActivity;
import com.example.mi.util.XListView;
import com.quametec.tools.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The community board, the main screen's sixth tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	/**
	 * Backend whose tables the tests count and look up.
	 */
	private Backend backend;
	/**
	 * The main screen started by board(); launches from the board are read from it.
	 */
	private FragmentActivity host;
	/**
	 * The board tab's root view, set by board()'s check while it waits and null before that.
	 */
	private View talk;

	@Before
	public void setUp() throws Exception {
		backend = TestServers.backend();
	}

	/** Saves the prefs Login saves for a seeded user. */
	private void login(String stfid) throws Exception {
		TestServers.login(stfid);
	}

	/** Opens the board; returns its three lists (hot, new, nearby) once they are filled. */
	private XListView[] board() throws Exception {
		// The device's last fix: the middle of Shanghai.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Feeds the same fix to both providers, so the screen gets it whichever provider it asks.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location here = new Location(provider);
			here.setLatitude(31.2304);
			here.setLongitude(121.4737);
			shadowOf(lm).simulateLocation(here);
		}
		// Filled by the check as it runs; on success, all three slots hold the lists.
		final XListView[] lists = new XListView[3];
		TestServers.Check filled = new TestServers.Check() {
			public boolean done() {
				// Page 5 is the board tab, whose view is null until the tab is created, a case the
				// check tolerates.
				talk = ((FragmentPagerAdapter) BreadQActivity.mViewPager.getAdapter()).getItem(5).getView();
				ViewPager vp = talk == null ? null : (ViewPager) talk.findViewById(R.id.talk_main_VP);
				// Each of the inner pager's three pages must have a view and a list with at least
				// one data row, header and footer not counted.
				for (int i = 0; i < 3; i++) {
					Fragment f = vp == null ? null : ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
					if (f == null || f.getView() == null)
						return false;
					lists[i] = (XListView) f.getView().findViewById(R.id.xListView);
					if (lists[i].getAdapter() == null || rows(lists[i]).getCount() == 0)
						return false;
				}
				return true;
			}
		};
		// The check above only runs inside waitFor, after the tab button has been clicked.
		host = Robolectric.buildActivity(BreadQActivity.class).setup().get();
		host.findViewById(R.id.main_RBtn_06).performClick();
		TestServers.waitFor(filled);
		return lists;
	}

	private static ListAdapter rows(ListView lv) {
		// XListView wraps its adapter with header and footer rows, and unwrapping leaves positions
		// and counts of data rows only.
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView lv, int i) {
		// Builds a fresh row view without recycling, so each call reflects the item's current
		// data.
		return rows(lv).getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row of a list whose title reads so. */
	private static View row(ListView lv, int titleId, String title) {
		// Each candidate row is built twice, once to read its title and once to return it; if no
		// row matches, an AssertionError fails the test.
		for (int i = 0; i < rows(lv).getCount(); i++)
			if (title.equals(text(row(lv, i), titleId)))
				return row(lv, i);
		throw new AssertionError("no row " + title);
	}

	private static void waitToast(final String text) throws InterruptedException {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static Intent started(final Activity a) throws InterruptedException {
		final Intent[] next = new Intent[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Waits until a list (ListView) shows n rows. */
	private static void waitRows(final ListView lv, final int n) throws InterruptedException {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return lv.getAdapter() != null && rows(lv).getCount() == n;
			}
		});
	}

	private int count(String table, String field, String value) {
		// Counts the rows of a backend table whose field equals value, compared as strings.
		int n = 0;
		for (Object o : backend.table(table))
			if (value.equals(((JSONObject) o).getString(field)))
				n++;
		return n;
	}

	/** Pulls the list down from its top by dy pixels and lets go. */
	private static void pullDown(XListView lv, float dy) {
		// All events share one down time, and their event times step by 1 ms.
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then ten moves each dy/10 further; with dy 600 they pass 70, 130 and so on
		// up to 610, and the up event comes at that end point.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++)
			lv.onTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 10 + dy * i / 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
	}

	/** Photos picked so far; each is wider than the one before. */
	private int picked;

	/** The width of the picture that the replacement serves at the URL. */
	private static int servedWidth(String url) throws Exception {
		// Fetches the file at the URL and decodes it for its width, which tells which picked photo
		// was stored there.
		return BitmapFactory.decodeStream(new java.net.URL(url).openStream()).getWidth();
	}

	/** Posts a topic from the board's post button; photos are picked from the gallery. */
	private TalkPostActivity post(String title, String body, int photos) throws Exception {
		// The board's post button launches the post form from the main screen.
		talk.findViewById(R.id.linec).performClick();
		TalkPostActivity p = open(TalkPostActivity.class, started(host));
		((EditText) p.findViewById(R.id.talk_post_title_et)).setText(title);
		((EditText) p.findViewById(R.id.talk_post_content_et)).setText(body);
		// At most three photo slots exist, and each must be visible before it is used.
		int[] slot = { R.id.talk_post_img1_iv, R.id.talk_post_img2_iv, R.id.talk_post_img3_iv };
		for (int i = 0; i < photos; i++) {
			assertEquals(View.VISIBLE, p.findViewById(slot[i]).getVisibility());
			p.findViewById(slot[i]).performClick();
			// The photo source dialog's second item is the gallery, which must start an
			// ACTION_PICK for a result.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(jpg);
			// Widths grow with each photo picked in this test (40, 80, 120), so every stored
			// picture can be told apart by width.
			int width = 40 + 40 * picked++;
			Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Robolectric's BitmapFactory does not read real pixels, so the hint makes decoding
			// this Uri report the chosen size.
			ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(jpg), width, 30); // the gallery's picture
			// Delivers the gallery's result carrying the file's Uri, as if the user had picked it.
			shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		}
		// The bar button submits the post.
		p.findViewById(R.id.menu_bar_common_btn).performClick();
		return p;
	}

	/** Job 1: hot, new and nearby posts, paged with the list's pull-up. */
	@Test
	public void hotNewAndNearbyPosts() throws Exception {
		login("1003");
		XListView[] lists = board();
		// The expected values come from the backend: the count of posts of company BREAD, their
		// highest id and their highest praise count.
		int total = 0, newest = 0, maxDz = 0;
		for (Object o : backend.table("bbs_posts")) {
			JSONObject p = (JSONObject) o;
			if ("BREAD".equals(p.getString("compCode"))) {
				total++;
				newest = Math.max(newest, p.getIntValue("id"));
				maxDz = Math.max(maxDz, p.getIntValue("dz"));
			}
		}
		// More than ten posts, so a second page exists.
		assertTrue(total > 10);
		// New: newest first, ten at a time.
		assertEquals(10, rows(lists[1]).getCount());
		assertEquals(backend.find("bbs_posts", "id", String.valueOf(newest)).getString("bt"),
				text(row(lists[1], 0), R.id.talk_content_new_title));
		// Hot: most praised first; the pull-up (the list's footer) shows the next ten.
		assertEquals(String.valueOf(maxDz), text(row(lists[0], 0), R.id.talk_new_zan_num));
		for (int i = 1; i < 10; i++)
			assertTrue(Integer.parseInt(text(row(lists[0], i - 1), R.id.talk_new_zan_num)) >= Integer
					.parseInt(text(row(lists[0], i), R.id.talk_new_zan_num)));
		HeaderViewListAdapter hot = (HeaderViewListAdapter) lists[0].getAdapter();
		// The wrapped adapter's last position is the footer, and clicking it loads the next page.
		hot.getView(hot.getCount() - 1, null, lists[0]).performClick();
		// After one page-up the hot list holds 20 rows, or every post if there are fewer.
		waitRows(lists[0], Math.min(20, total));
		// Nearby: nearest to the device first.
		ListAdapter near = rows(lists[2]);
		assertEquals("食堂新菜单", text(row(lists[2], 0), R.id.talk_nearby_title_tv));
		double last = -1;
		for (int i = 0; i < near.getCount(); i++) {
			Fragment_Talk_locate.Nearby_Item it = (Fragment_Talk_locate.Nearby_Item) near.getItem(i);
			// The device position is in microdegrees, and each post's jd and wd are converted the
			// same way (31.2304 becomes 31230400); distances must not decrease down the list.
			double d = DistanceUtil.getDistance(new GeoPoint(31230400, 121473700),
					new GeoPoint((int) (Double.parseDouble(it.jd) * 1e6), (int) (Double.parseDouble(it.wd) * 1e6)));
			assertTrue(d >= last);
			last = d;
		}
	}

	/** Job 2: a topic with two photos; it shows first in the new posts, its photos full size. */
	@Test
	public void postTopicWithPhotos() throws Exception {
		login("1001");
		// Saving photos needs mounted external storage and an existing image folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Fragment_Me.PATH_IMAGE).mkdirs(); // the main screen's Me tab makes it
		XListView[] lists = board();
		final TalkPostActivity p = post("羽毛球约起", "周四晚上八点，体育馆二号场。", 2);
		waitToast("发帖成功！");
		// A successful post closes the form.
		assertTrue(p.isFinishing());
		JSONObject saved = backend.find("bbs_posts", "bt", "羽毛球约起");
		assertEquals("1001", saved.getString("stfid"));
		assertEquals("周四晚上八点，体育馆二号场。", saved.getString("note"));
		// Stored photo paths end with a fixed name per slot, and the unused third slot stays
		// empty.
		assertTrue(saved.getString("imga").endsWith("/tempimg1_c.jpg"));
		assertTrue(saved.getString("imgb").endsWith("/tempimg2_c.jpg"));
		assertEquals("", saved.getString("imgc"));
		// The location stand-in's default position.
		assertEquals("31.230416", saved.getString("jd"));
		assertEquals("121.473701", saved.getString("wd"));

		// Pull down the new posts: the topic comes first, with the poster's name and two photos.
		pullDown(lists[1], 600);
		final XListView news = lists[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return "羽毛球约起".equals(text(row(news, 0), R.id.talk_content_new_title));
			}
		});
		View first = row(news, 0);
		assertEquals("张伟", text(first, R.id.talk_content_new_name));
		assertEquals("上海", text(first, R.id.talk_content_new_address));
		assertEquals(View.VISIBLE, first.findViewById(R.id.talk_content_new_imgb).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.talk_content_new_imgc).getVisibility());

		// A photo tapped: the full-size pager with both photos; a tap on it closes it.
		first.findViewById(R.id.talk_content_new_imgb).performClick();
		// Tapping the second photo launches the full-size viewer.
		Intent full = started(host);
		// The url extra joins the photo URLs with # and ends with ## and the photo count, here 2.
		assertEquals(saved.getString("imga") + "#" + saved.getString("imgb") + "##2", full.getStringExtra("url"));
		ViewFullImg big = open(ViewFullImg.class, full);
		ViewPager vp = (ViewPager) big.findViewById(R.id.iv);
		assertEquals(2, vp.getAdapter().getCount());
		// The pager opens on index 1, the photo that was tapped.
		assertEquals(1, vp.getCurrentItem());
		Fragment page = ((FragmentPagerAdapter) vp.getAdapter()).getItem(1);
		assertTrue(page instanceof Fragment_Big_Image);
		((Fragment_Big_Image) page).view.performClick();
		assertTrue(big.isFinishing());

		// A later topic's photo of the same file name is its own; the first topic keeps its pictures.
		int first1 = servedWidth(saved.getString("imga")), first2 = servedWidth(saved.getString("imgb"));
		assertTrue(first1 < first2);
		// The third pick is 120 wide but is saved under the same slot file name as the first
		// topic's first photo.
		final TalkPostActivity p2 = post("周六湖滨骑行", "早上七点，湖滨集合。", 1);
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return p2.isFinishing();
			}
		});
		JSONObject later = backend.find("bbs_posts", "bt", "周六湖滨骑行");
		assertTrue(later.getString("imga").endsWith("/tempimg1_c.jpg"));
		assertTrue(servedWidth(later.getString("imga")) > first2);
		// The earlier topic's URLs still serve their original widths.
		assertEquals(first1, servedWidth(saved.getString("imga")));
		assertEquals(first2, servedWidth(saved.getString("imgb")));
	}

	/** An empty title or body gets the code's message and nothing is posted. */
	@Test
	public void emptyPostIsRefused() throws Exception {
		login("1002");
		board();
		// The size before both attempts shows that neither adds a row.
		int before = backend.table("bbs_posts").size();
		TalkPostActivity p = post("", "只有内容", 0);
		// An empty title is refused on the click itself, so the toast is read without waiting.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.talk_post_title_et)).setText("只有标题");
		((EditText) p.findViewById(R.id.talk_post_content_et)).setText("   ");
		// A body made only of spaces counts as empty.
		p.findViewById(R.id.menu_bar_common_btn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		assertEquals(before, backend.table("bbs_posts").size());
	}

	/**
	 * Job 3: open a topic from the new posts, praise it once, comment, reply to a comment and
	 * praise it, delete one's own comment, report the topic.
	 */
	@Test
	public void openTopicCommentReplyPraiseReport() throws Exception {
		login("1003");
		XListView[] lists = board();
		// The row view is kept so its praise count can be read again after the click.
		View r = row(lists[1], R.id.talk_content_new_title, "中秋活动投票");
		String dz = text(r, R.id.talk_new_zan_num);
		r.findViewById(R.id.zan).performClick();
		waitToast("点赞成功");
		// The count rises by one both on screen and in backend row 1911.
		assertEquals(String.valueOf(Integer.parseInt(dz) + 1), text(r, R.id.talk_new_zan_num));
		assertEquals(String.valueOf(Integer.parseInt(dz) + 1), backend.find("bbs_posts", "id", "1911").getString("dz"));
		// A second praise by the same user is refused.
		r.findViewById(R.id.zan).performClick();
		waitToast("您已经赞过了");

		r.performClick();
		TalkNewTopicItemActivity t = open(TalkNewTopicItemActivity.class, started(host));
		assertEquals("中秋活动投票", text(t.getWindow().getDecorView(), R.id.talk_content_new_ticp_title));
		final ListView comments = (ListView) t.findViewById(R.id.talk_content_new_ticp_comment_list);
		// The comment list must show every backend comment of post 1911.
		int n = count("bbs_backs", "postid", "1911");
		waitRows(comments, n);
		// Comment.
		((EditText) t.findViewById(R.id.talk_content_new_ticp_edit)).setText("方案二更好");
		// This button sends the typed comment.
		t.findViewById(R.id.talk_content_new_ticp_report).performClick();
		waitToast("评论成功！");
		waitRows(comments, n + 1);
		// The new comment is appended at position n and has a delete button, since it is the
		// user's own.
		View mine = row(comments, n);
		assertEquals("方案二更好", text(mine, R.id.talk_content_new_comment_text));
		assertEquals("王强", text(mine, R.id.talk_content_new_comment_name));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.talk_content_new_delete).getVisibility());
		// Reply to it: the reply quotes it.
		mine.findViewById(R.id.talk_content_new_comment_pl).performClick();
		// The reply dialog opens from the comment's reply button.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.talk_content_new_comment_edit)).setText("附议");
		d.findViewById(R.id.talk_content_new_comment_yes).performClick();
		waitToast("评论成功！");
		waitRows(comments, n + 2);
		View reply = row(comments, n + 1);
		assertEquals("附议", text(reply, R.id.talk_content_new_comment_text));
		// The reply's quote line joins the quoted comment's author name and text with a full-width
		// colon.
		assertEquals("王强：方案二更好", text(reply, R.id.talk_content_new_comment_note));
		// Praise the reply.
		reply.findViewById(R.id.talk_content_new_comment_dz_but).performClick();
		waitToast("点赞成功");
		// A reply's praise count starts at 0, so one praise shows 1.
		assertEquals("1", text(reply, R.id.talk_content_new_comment_dz));
		assertEquals("1", backend.find("bbs_backs", "text", "附议").getString("dz"));
		// Delete one's own comment.
		mine.findViewById(R.id.talk_content_new_delete).performClick();
		// Deleting asks for confirmation first.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_friend_yes).performClick();
		waitToast("删除成功！");
		waitRows(comments, n + 1);
		// Only the comment goes, the reply stays, and n + 1 rows remain.
		assertNull(backend.find("bbs_backs", "text", "方案二更好"));
		// Someone else's topic: report it.
		assertEquals("举报", text(t.getWindow().getDecorView(), R.id.talk_content_new_ticp_against));
		// The topic belongs to another user, so this button opens the report form.
		t.findViewById(R.id.talk_content_new_ticp_against).performClick();
		TalkNewToicpReportActivity rep = open(TalkNewToicpReportActivity.class, started(t));
		rep.findViewById(R.id.friend_report_b).performClick();
		waitToast("请输入举报内容！");
		((EditText) rep.findViewById(R.id.friend_report_e)).setText("广告");
		// The counter shows the typed length over the 100 limit: 2 for the two characters typed.
		assertEquals("2/100", text(rep.getWindow().getDecorView(), R.id.friend_report_t));
		rep.findViewById(R.id.friend_report_b).performClick();
		waitToast("提交成功！");
		assertTrue(rep.isFinishing());
		// The report records the post id and the reporting user.
		JSONObject report = backend.find("bbs_reports", "opinion", "广告");
		assertEquals("1911", report.getString("postid"));
		assertEquals("1003", report.getString("stfid"));
	}

	private MyAcceptMsgActivity messages() throws Exception {
		board();
		// The board's messages button opens the received messages.
		talk.findViewById(R.id.line).performClick();
		MyAcceptMsgActivity msgs = open(MyAcceptMsgActivity.class, started(host));
		final ListView lv = (ListView) msgs.findViewById(R.id.my_msg_lv);
		// Waits only for an adapter, since callers read the rows right after.
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return lv.getAdapter() != null;
			}
		});
		return msgs;
	}

	/** Job 3: a comment on one's topic and a reply to one's comment show in one's messages. */
	@Test
	public void receivedCommentsAndReplies() throws Exception {
		// 1003 comments on 1002's topic.
		login("1003");
		XListView[] lists = board();
		row(lists[1], R.id.talk_content_new_title, "中秋活动投票").performClick();
		TalkNewTopicItemActivity t = open(TalkNewTopicItemActivity.class, started(host));
		((EditText) t.findViewById(R.id.talk_content_new_ticp_edit)).setText("好吃不贵");
		t.findViewById(R.id.talk_content_new_ticp_report).performClick();
		waitToast("评论成功！");

		// 1002, the topic's author, sees it in the messages opened from the board.
		login("1002");
		MyAcceptMsgActivity msgs = messages();
		ListView lv = (ListView) msgs.findViewById(R.id.my_msg_lv);
		View m = row(lv, 0);
		assertEquals("王强", text(m, R.id.talk_content_item_name_tv));
		assertEquals("好吃不贵", text(m, R.id.talk_content_text_tv));
		assertEquals("中秋活动投票", text(m, R.id.talk_title_text_tv));
		// A comment on one's own topic quotes no earlier comment, so the quote line is hidden.
		assertEquals(View.GONE, m.findViewById(R.id.talk_comment_text_ll).getVisibility());
		// Opens it and replies to the comment.
		lv.performItemClick(m, 0, 0);
		TalkAcceptMsgItemActivity item = open(TalkAcceptMsgItemActivity.class, started(msgs));
		final View top = item.getWindow().getDecorView();
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return "中秋活动投票".equals(text(top, R.id.talk_content_new_ticp_title));
			}
		});
		assertEquals("李娜", text(top, R.id.talk_content_new_ticp_name));
		ListView comments = (ListView) item.findViewById(R.id.talk_content_new_ticp_comment_list);
		int n = count("bbs_backs", "postid", "1911");
		waitRows(comments, n);
		// The comment is found by its text, since other comments may come before it.
		View c = row(comments, R.id.talk_content_new_comment_text, "好吃不贵");
		c.findViewById(R.id.talk_content_new_comment_pl).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.talk_content_new_comment_edit)).setText("明天一起去");
		d.findViewById(R.id.talk_content_new_comment_yes).performClick();
		waitToast("评论成功！");
		waitRows(comments, n + 1);

		// 1003 receives the reply, with the comment it answers and the topic's title.
		login("1003");
		m = row((ListView) messages().findViewById(R.id.my_msg_lv), 0);
		assertEquals("李娜", text(m, R.id.talk_content_item_name_tv));
		assertEquals("明天一起去", text(m, R.id.talk_content_text_tv));
		assertEquals("中秋活动投票", text(m, R.id.talk_title_text_tv));
		// A reply shows the comment it answers in the quote line.
		assertEquals(View.VISIBLE, m.findViewById(R.id.talk_comment_text_ll).getVisibility());
		assertEquals("好吃不贵", text(m, R.id.talk_comment_text_tv));
	}

	/** A nearby post opens in the topic screen with its comments; a comment is saved. */
	@Test
	public void nearbyPostDetail() throws Exception {
		login("1002");
		XListView[] lists = board();
		// Post 1902 in the nearby list opens the same topic screen that the new list uses.
		row(lists[2], R.id.talk_nearby_title_tv, "食堂新菜单").performClick();
		TalkNewTopicItemActivity t = open(TalkNewTopicItemActivity.class, started(host));
		View v = t.getWindow().getDecorView();
		assertEquals("食堂新菜单", text(v, R.id.talk_content_new_ticp_title));
		assertEquals("李娜", text(v, R.id.talk_content_new_ticp_name));
		ListView comments = (ListView) t.findViewById(R.id.talk_content_new_ticp_comment_list);
		int n = count("bbs_backs", "postid", "1902");
		waitRows(comments, n);
		((EditText) t.findViewById(R.id.talk_content_new_ticp_edit)).setText("同意");
		t.findViewById(R.id.talk_content_new_ticp_report).performClick();
		waitToast("评论成功！");
		// The comment is stored under post 1902 and commenter 1002.
		JSONObject c = backend.find("bbs_backs", "text", "同意");
		assertEquals("1902", c.getString("postid"));
		assertEquals("1002", c.getString("stfid"));
		waitRows(comments, n + 1);
	}

	/**
	 * One's own topic is deleted with its comments; a screen still showing it then gets the
	 * refusal; an empty comment and a lost network get the code's messages.
	 */
	@Test
	public void deleteOwnTopicAndCommentRules() throws Exception {
		login("1001");
		XListView[] lists = board();
		post("临时通知", "下午三点开会。", 0);
		waitToast("发帖成功！");
		final String id = backend.find("bbs_posts", "bt", "临时通知").getString("id");
		pullDown(lists[1], 600);
		final XListView news = lists[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return "临时通知".equals(text(row(news, 0), R.id.talk_content_new_title));
			}
		});
		row(news, 0).performClick();
		Intent open = started(host);
		// Two topic screens built from one intent act as two screens open on the same topic.
		TalkNewTopicItemActivity t = open(TalkNewTopicItemActivity.class, open);
		TalkNewTopicItemActivity other = open(TalkNewTopicItemActivity.class, open);
		((EditText) other.findViewById(R.id.talk_content_new_ticp_edit)).setText("收到");
		other.findViewById(R.id.talk_content_new_ticp_report).performClick();
		waitToast("评论成功！");
		// The comment sent from the second screen is the topic's only one.
		assertEquals(1, count("bbs_backs", "postid", id));

		// On one's own topic, the button deletes the topic instead of reporting it.
		assertEquals("删除话题", text(t.getWindow().getDecorView(), R.id.talk_content_new_ticp_against));
		t.findViewById(R.id.talk_content_new_ticp_against).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_friend_yes).performClick();
		waitToast("删除成功");
		assertTrue(t.isFinishing());
		assertNull(backend.find("bbs_posts", "id", id));
		// Deleting the topic removes its comments as well.
		assertEquals(0, count("bbs_backs", "postid", id));

		((EditText) other.findViewById(R.id.talk_content_new_ticp_edit)).setText("还在吗");
		other.findViewById(R.id.talk_content_new_ticp_report).performClick();
		// The second screen still shows the deleted topic, and the backend refuses a comment on
		// it.
		waitToast("评论失败！");
		((EditText) other.findViewById(R.id.talk_content_new_ticp_edit)).setText("");
		other.findViewById(R.id.talk_content_new_ticp_report).performClick();
		// An empty comment is refused on the click itself.
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) other.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app's connectivity check fails before any request is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		other.findViewById(R.id.talk_content_new_ticp_report).performClick();
		assertEquals("未连接网络,请检查！", ShadowToast.getTextOfLatestToast());
	}
}
