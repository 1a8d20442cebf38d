/*
 * Runs the contacts screens under Robolectric against the backend from TestServers. It covers the
 * friends tab with its letter index, finding classmates, colleagues and people from one's
 * hometown, friend requests that are accepted, refused or ended, import from the address book, SMS
 * and share invitations, search by phone and reporting a friend. Tests switch the saved login with
 * login, open screens with open, and wait for toasts, started intents and list rows. They then
 * check rows in the backend's ct_friends, ct_invites, ct_invited and ct_reports tables. login and
 * waitToast are static so that ChatTest imports and reuses them.
 */
package com.example.breadQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.breadQ.ViewFullImg;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.ClassmateInfoActivity;
import com.example.mi.ui.ContactsAddFriendActivity;
import com.example.mi.ui.ContactsAddHYActivity;
import com.example.mi.ui.ContactsFindClassmateActivity;
import com.example.mi.ui.ContactsFindColleagueActivity;
import com.example.mi.ui.ContactsFindHometownActivity;
import com.example.mi.ui.ContactsFindHometownPersonActivity;
import com.example.mi.ui.ContactsFriendValidateActivity;
import com.example.mi.ui.ContactsFriendsActivity;
import com.example.mi.ui.ContactsFriendsItemActivity;
import com.example.mi.ui.ContactsFriendsReportActivity;
import com.example.mi.ui.FriendInfoActivity;
import com.example.mi.ui.YaoQingHaoYouActivity;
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

/** Contacts (friends, finding people, friend requests, report, invitations). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestServers.backend();
	}

	/** Saves a seeded user's login as Login does. */
	static void login(Backend backend, String stfid) throws Exception {
		TestServers.login(stfid);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() takes the screen through create, start and resume before it is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Clicks, then waits for the toast that follows. */
	static void clickFor(View v, String toast) throws InterruptedException {
		// Clearing first keeps an earlier toast with the same text from passing the wait at once.
		ShadowToast.reset();
		v.performClick();
		waitToast(toast);
	}

	static void waitToast(final String text) throws InterruptedException {
		// If the wait gives up with an AssertionError, assertEquals fails first and reports the
		// expected text beside the latest toast; the original error is rethrown only when the two
		// happen to match.
		try {
			TestServers.waitFor(new TestServers.Check() {
				public boolean done() {
					return text.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
			throw e;
		}
	}

	static Intent started(final Activity a) throws InterruptedException {
		final Intent[] next = new Intent[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// Assigns and tests in one step; getNextStartedActivity removes the intent it
				// returns, so the one that ends the wait is kept in next[0].
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for the list's rows (laid out) and gives the row whose view textId shows text. */
	static View row(final ListView lv, final int textId, final String text) throws InterruptedException {
		final View[] found = new View[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// Without an adapter the screen's data has not arrived yet.
				if (lv.getAdapter() == null)
					return false;
				// Robolectric does not lay out list children by itself; populateItems creates them
				// so getChildAt can search them.
				shadowOf(lv).populateItems();
				for (int i = 0; i < lv.getChildCount(); i++) {
					View v = lv.getChildAt(i);
					// Children without the text view, such as a footer row, are skipped.
					if (v.findViewById(textId) != null && text.equals(text(v, textId))) {
						found[0] = v;
						// Tags the row with its adapter position, the first visible position plus
						// the child index, for clickRow; child 2 with position 0 at the top gets
						// 2.
						v.setTag(R.id.lvShow, lv.getFirstVisiblePosition() + i);
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	static void clickRow(ListView lv, View row) {
		// Reads the tag that row set, so only views found by row can be clicked; the position also
		// serves as the item id.
		int pos = (Integer) row.getTag(R.id.lvShow);
		lv.performItemClick(row, pos, pos);
	}

	static void waitVisible(final View v) throws InterruptedException {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return v.getVisibility() == View.VISIBLE;
			}
		});
	}

	private JSONObject request(String from, String to) {
		// Requests are directed from stfid, the asker, to empid; the first matching row is
		// returned, or null if there is none.
		for (Object o : backend.table("ct_friends")) {
			JSONObject r = (JSONObject) o;
			if (from.equals(r.getString("stfid")) && to.equals(r.getString("empid")))
				return r;
		}
		return null;
	}

	private boolean friends(String a, String b) {
		// A friendship may be stored in either direction; flag "1" means accepted, and the tests
		// below read "0" as still pending.
		JSONObject r = request(a, b) != null ? request(a, b) : request(b, a);
		return r != null && "1".equals(r.getString("flag"));
	}

	@Test
	public void contactsTabFriendsByLetterAndUnfriend() throws Exception {
		login(backend, "1801");
		BreadQActivity home = open(BreadQActivity.class, new Intent());
		((RadioButton) ((RadioGroup) home.findViewById(R.id.main_RG)).getChildAt(3)).performClick();
		Fragment tab = ((FragmentPagerAdapter) BreadQActivity.mViewPager.getAdapter()).getItem(3);
		// 吴刚's request waits for 1801: the red dot shows on the validation row.
		waitVisible(tab.getView().findViewById(R.id.contects_Img_red));
		// This row of the tab starts the friends list, as the assertion below checks.
		tab.getView().findViewById(R.id.contects_LL_03).performClick();
		Intent toList = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactsFriendsActivity.class.getName(), toList.getComponent().getClassName());

		ContactsFriendsActivity list = open(ContactsFriendsActivity.class, toList);
		ListView lv = (ListView) list.findViewById(R.id.lvShow);
		View first = row(lv, R.id.friends_text_name, "安然");
		// 安然 is at position 0, the first name under A.
		assertEquals(0, first.getTag(R.id.lvShow));
		assertEquals("A", text(first, R.id.feiends_AZ));
		assertEquals("L", text(row(lv, R.id.friends_text_name, "刘洋"), R.id.feiends_AZ));
		// The last adapter item is a footer that shows the count, so count is the number of
		// friends; with 5 items it reads "4 位联系人".
		int count = lv.getAdapter().getCount() - 1;
		assertEquals(count + " 位联系人", text(lv.getAdapter().getView(count, null, lv), R.id.textperson));
		// Touching "L" on the side bar shows the letter.
		View bar = list.findViewById(R.id.myView);
		// Treats the side bar as 27 equal bands; 11.5/27 of its height is the middle of band index
		// 11, which the assertion expects to be L.
		float y = bar.getHeight() * 11.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		TextView letter = (TextView) list.findViewById(R.id.tvLetter);
		assertEquals("L", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());

		// Open 安然 and end the friendship.
		clickRow(lv, first);
		// The row opens the item screen for a result, so the list can drop the friend when the
		// result comes back.
		Intent toItem = shadowOf(list).getNextStartedActivityForResult().intent;
		ContactsFriendsItemActivity item = open(ContactsFriendsItemActivity.class, toItem);
		final TextView name = (TextView) item.findViewById(R.id.friend_item_name);
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return "安然".equals(name.getText().toString());
			}
		});
		item.findViewById(R.id.friend_item_but2).performClick();
		// The first dialog offers the choice; the second asks for confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog01).performClick();
		clickFor(ShadowDialog.getLatestDialog().findViewById(R.id.delete_friend_yes), "解除成功！");
		assertTrue(item.isFinishing());
		// 安然 is user 1808, and no row between the two users is flagged "1" any more.
		assertFalse(friends("1801", "1808"));
		// Robolectric does not deliver results by itself: the item's result intent is handed to
		// the list, and both the count and the footer then drop by one.
		shadowOf(list).receiveResult(toItem, Activity.RESULT_OK, shadowOf(item).getResultIntent());
		assertEquals(count - 1, lv.getAdapter().getCount() - 1);
		assertEquals((count - 1) + " 位联系人", text(lv.getAdapter().getView(count - 1, null, lv), R.id.textperson));
	}

	@Test
	public void classmateRequestAcceptedByTheOther() throws Exception {
		login(backend, "1801");
		ContactsFindClassmateActivity find = open(ContactsFindClassmateActivity.class, new Intent());
		ListView lv = (ListView) find.findViewById(R.id.friend_validate_lv);
		View chen = row(lv, R.id.friend_validate_name, "陈静");
		// For classmates, the second text field shows the school.
		assertEquals("复旦大学", text(chen, R.id.friend_validate_company));
		// 刘洋 is already a friend, so that row's button reads 已添加.
		assertEquals("已添加", text(row(lv, R.id.friend_validate_name, "刘洋"), R.id.friend_item_add_btn));
		clickRow(lv, chen);
		ClassmateInfoActivity info = open(ClassmateInfoActivity.class, started(find));
		final TextView home = (TextView) info.findViewById(R.id.friend_info_home_tv);
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return "浙江省宁波市鄞州区".equals(home.getText().toString());
			}
		});
		// 陈静 has no photo: her avatar opens the viewer on the default picture, served by the replacement
		info.findViewById(R.id.friend_info_head_iv).performClick();
		Intent avatar = started(info);
		// With no photo of her own, the viewer is given the default picture for women.
		assertTrue(avatar.getStringExtra("url").endsWith("/photo/woman.png"));
		ViewPager pager = (ViewPager) open(ViewFullImg.class, avatar).findViewById(R.id.iv);
		// The first page of the pager holds the full-size image view.
		final ImageView big = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// Waits until the downloaded bitmap is set; the test expects the served default
				// picture to be 64 pixels wide.
				return big.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 64;
			}
		});
		clickFor(info.findViewById(R.id.friend_info_accept_btn), "已发送请求,等待验证！");
		// The button hides once the request is sent, and the new row stays at flag "0", pending.
		assertEquals(View.GONE, info.findViewById(R.id.friend_info_accept_btn).getVisibility());
		assertEquals("0", request("1801", "1803").getString("flag"));

		// 陈静 sees the request, opens it and accepts.
		login(backend, "1803");
		ContactsFriendValidateActivity validate = open(ContactsFriendValidateActivity.class, new Intent());
		ListView requests = (ListView) validate.findViewById(R.id.friend_validate_lv);
		View zhou = row(requests, R.id.friend_validate_name, "周杰");
		assertEquals("接受", text(zhou, R.id.friend_item_add_btn));
		// Tapping the row itself, not its button, opens the asker's page for a result.
		zhou.performClick();
		Intent toInfo = shadowOf(validate).getNextStartedActivityForResult().intent;
		FriendInfoActivity asker = open(FriendInfoActivity.class, toInfo);
		clickFor(asker.findViewById(R.id.friend_info_accept_btn), "添加成功！");
		// The result is delivered by hand; after it, the row's button reads 已添加.
		shadowOf(validate).receiveResult(toInfo, Activity.RESULT_OK, shadowOf(asker).getResultIntent());
		assertEquals("已添加", text(row(requests, R.id.friend_validate_name, "周杰"), R.id.friend_item_add_btn));
		assertTrue(friends("1801", "1803"));

		// Both lists hold the other.
		row((ListView) open(ContactsFriendsActivity.class, new Intent()).findViewById(R.id.lvShow),
				R.id.friends_text_name, "周杰");
		// The first list above was read as 1803; as 1801 the list must hold 陈静.
		login(backend, "1801");
		row((ListView) open(ContactsFriendsActivity.class, new Intent()).findViewById(R.id.lvShow),
				R.id.friends_text_name, "陈静");
	}

	@Test
	public void colleagueAndHometownRequestsAndARefusal() throws Exception {
		login(backend, "1801");
		ContactsFindColleagueActivity colleagues = open(ContactsFindColleagueActivity.class, new Intent());
		View huang = row((ListView) colleagues.findViewById(R.id.friend_validate_lv), R.id.friend_validate_name, "黄磊");
		// On the colleagues list the row's own button sends the request, without opening a
		// profile.
		clickFor(huang.findViewById(R.id.friend_item_add_btn), "已发送请求,等待验证！");
		assertEquals("0", request("1801", "1804").getString("flag"));

		ContactsFindHometownActivity towns = open(ContactsFindHometownActivity.class, new Intent());
		ListView lv = (ListView) towns.findViewById(R.id.friend_validate_lv);
		View zheng = row(lv, R.id.friend_validate_name, "郑爽");
		// For hometown matches, the second text field shows the hometown.
		assertEquals("浙江省温州市鹿城区", text(zheng, R.id.friend_validate_company));
		clickRow(lv, zheng);
		ContactsFindHometownPersonActivity person = open(ContactsFindHometownPersonActivity.class, started(towns));
		final TextView name = (TextView) person.findViewById(R.id.friend_info_name_tv);
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return "郑爽".equals(name.getText().toString());
			}
		});
		clickFor(person.findViewById(R.id.friend_info_accept_btn), "已发送请求,等待验证！");
		// The person screen closes itself once the request is sent.
		assertTrue(person.isFinishing());

		// 郑爽 deletes the request: refused.
		login(backend, "1807");
		ContactsFriendValidateActivity validate = open(ContactsFriendValidateActivity.class, new Intent());
		row((ListView) validate.findViewById(R.id.friend_validate_lv), R.id.friend_validate_name, "周杰")
				.performLongClick();
		clickFor(ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure), "删除成功！");
		// With its only request gone, the screen shows the empty-list layout.
		assertEquals(View.VISIBLE, validate.findViewById(R.id.contacts_friend_validate_LL).getVisibility());
		// Refusing removes the request row outright instead of changing its flag.
		assertEquals(null, request("1801", "1807"));
	}

	/** The phone's address book: two numbers of users and one of someone else. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Registered by the test under the contacts authority; returning true lets creation
		 * succeed.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores uri, selection and order and always returns the same three rows, filling the
		 * projection's first two columns, so a projection of any other width makes addRow throw.
		 * The numbers come in three forms: with spaces, with a +86 prefix, and plain.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "孙丽", "138 0000 1805" });
			c.addRow(new Object[] { "刘洋", "+86 13800001802" });
			c.addRow(new Object[] { "王阿姨", "13912341899" });
			return c;
		}

		/**
		 * The other operations store nothing and report nothing changed.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void addFromAddressBookInviteAndSearchByPhone() throws Exception {
		login(backend, "1801");
		// Creating the provider under ContactsContract.AUTHORITY routes the screen's contact
		// queries to AddressBook.
		Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
		// Without this grant the screen could not read the address book.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		ContactsAddHYActivity add = open(ContactsAddHYActivity.class, new Intent());
		ListView lv = (ListView) add.findViewById(R.id.contact_addhy_LV);
		View sun = row(lv, R.id.contacts_addhy_item_Txt01, "孙丽");
		View wang = row(lv, R.id.contacts_addhy_item_Txt01, "王阿姨");
		assertEquals(2, lv.getAdapter().getCount()); // 刘洋 is a friend already
		// Numbers that belong to users are labelled as users of the app.
		assertEquals("面包圈用户", text(sun, R.id.contacts_addhy_item_Txt02));
		clickFor(sun.findViewById(R.id.contacts_addhy_item_Btn), "添加成功！");
		// Adding from the address book leaves a pending request to 1805.
		assertEquals("0", request("1801", "1805").getString("flag"));
		assertEquals("13912341899", text(wang, R.id.contacts_addhy_item_Txt03));
		clickFor(wang.findViewById(R.id.contacts_addhy_item_Btn), "已发送邀请！");
		// The invitation row's note begins with the inviter's name and invitation code.
		JSONObject sms = backend.find("ct_invites", "phone", "13912341899");
		assertTrue(sms.getString("note").startsWith("周杰(邀请码：13800001801)邀请您使用面包圈APP"));
		// The ct_invited row is polled for, under the backend's lock, instead of being read at
		// once.
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				synchronized (backend) {
					return backend.find("ct_invited", "phone", "13912341899") != null;
				}
			}
		});
		// A second visit to the screen shows 王阿姨 as already invited.
		ListView again = (ListView) open(ContactsAddHYActivity.class, new Intent()).findViewById(R.id.contact_addhy_LV);
		assertEquals("已邀请", text(row(again, R.id.contacts_addhy_item_Txt01, "王阿姨"), R.id.contacts_addhy_item_Btn));

		add.findViewById(R.id.contacts_addhy_invite).performClick();
		YaoQingHaoYouActivity invite = open(YaoQingHaoYouActivity.class, started(add));
		invite.findViewById(R.id.yao_qing_ll_4).performClick();
		assertEquals(ContactsAddHYActivity.class.getName(), started(invite).getComponent().getClassName());
		// Each of the other three ways starts an intent that wraps, under EXTRA_INTENT, an
		// ACTION_SEND carrying the invitation text.
		for (int way : new int[] { R.id.yao_qing_ll_1, R.id.yao_qing_ll_2, R.id.yao_qing_ll_3 }) {
			invite.findViewById(way).performClick();
			Intent send = started(invite).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("周杰(邀请码：13800001801)邀请您使用面包圈APP"));
		}
		add.findViewById(R.id.contacts_addhy_search).performClick();
		ContactsAddFriendActivity search = open(ContactsAddFriendActivity.class, started(add));
		ListView found = (ListView) search.findViewById(R.id.add_friend_list);
		((EditText) search.findViewById(R.id.add_friend_note)).setText("13800001806");
		search.findViewById(R.id.add_friend_sure_btn).performClick();
		View wu = row(found, R.id.add_friend_item_phone, "13800001806");
		// A number that belongs to a user offers 添加 (add); one that does not offers 邀请 (invite),
		// and inviting writes a ct_invites row.
		assertEquals("添加", text(wu, R.id.add_friend_item_but));
		clickFor(wu.findViewById(R.id.add_friend_item_but), "添加成功！");
		assertEquals("0", request("1801", "1806").getString("flag"));
		((EditText) search.findViewById(R.id.add_friend_note)).setText("13912340000");
		search.findViewById(R.id.add_friend_sure_btn).performClick();
		View other = row(found, R.id.add_friend_item_phone, "13912340000");
		assertEquals("邀请", text(other, R.id.add_friend_item_but));
		clickFor(other.findViewById(R.id.add_friend_item_but), "邀请成功！");
		assertNotNull(backend.find("ct_invites", "phone", "13912340000"));
	}

	@Test
	public void reportAFriend() throws Exception {
		login(backend, "1801");
		// The item screen takes the friend as a JSON string together with its list position.
		Intent i = new Intent().putExtra("json", "{\"id\":\"1802\",\"name\":\"刘洋\",\"sex\":\"女\",\"valid\":\"0\"}")
				.putExtra("pos", 0);
		ContactsFriendsItemActivity item = open(ContactsFriendsItemActivity.class, i);
		item.findViewById(R.id.friend_item_but2).performClick();
		// The second option of the dialog opens the report screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog02).performClick();
		ContactsFriendsReportActivity report = open(ContactsFriendsReportActivity.class, started(item));
		report.findViewById(R.id.friend_report_b).performClick();
		assertEquals("请输入举报内容！", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.friend_report_e)).setText("冒充招聘方");
		// The counter shows the length typed over 100: 冒充招聘方 has 5 characters, so it reads 5/100.
		assertEquals("5/100", text(report.getWindow().getDecorView(), R.id.friend_report_t));
		clickFor(report.findViewById(R.id.friend_report_b), "提交成功！");
		assertTrue(report.isFinishing());
		// The report is stored with the reporter as stfid and the reported friend as empid.
		JSONObject r = backend.find("ct_reports", "opinion", "冒充招聘方");
		assertEquals("1801", r.getString("stfid"));
		assertEquals("1802", r.getString("empid"));
	}

	@Test
	public void findScreensAskForTheProfileAndRequestsAreNotRepeated() throws Exception {
		// 孙丽 filled in nothing: each find screen asks for it.
		login(backend, "1805");
		Activity a = open(ContactsFindClassmateActivity.class, new Intent());
		// Each find screen shows its empty layout with a prompt for the missing profile part.
		waitVisible(a.findViewById(R.id.contacts_friend_validate_LL));
		assertEquals("您还没有填写教育经历喔!", text(a.getWindow().getDecorView(), R.id.friend_validate_Txt01));
		a = open(ContactsFindColleagueActivity.class, new Intent());
		waitVisible(a.findViewById(R.id.contacts_friend_validate_LL));
		assertEquals("您还没有填写工作经历喔!", text(a.getWindow().getDecorView(), R.id.friend_validate_Txt01));
		a = open(ContactsFindHometownActivity.class, new Intent());
		waitVisible(a.findViewById(R.id.contacts_friend_validate_LL));
		assertEquals("您还没有填写家乡喔!", text(a.getWindow().getDecorView(), R.id.friend_validate_Txt01));
		// 吴刚's school has nobody else; nobody asked 安然.
		login(backend, "1806");
		final Activity c = open(ContactsFindClassmateActivity.class, new Intent());
		// Polls the text itself, since the empty layout may show before the final message is set.
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return "您暂时没有同学，添加您的好友吧！".equals(text(c.getWindow().getDecorView(), R.id.friend_validate_Txt01));
			}
		});
		// Nobody has sent 安然 (1808) a request, so the validation screen is empty.
		login(backend, "1808");
		a = open(ContactsFriendValidateActivity.class, new Intent());
		waitVisible(a.findViewById(R.id.contacts_friend_validate_LL));
		assertEquals("您还没有好友验证信息喔!", text(a.getWindow().getDecorView(), R.id.friend_validate_Txt01));

		// Search by phone: the code's checks, then a request that can't be sent twice.
		login(backend, "1806");
		ContactsAddFriendActivity search = open(ContactsAddFriendActivity.class, new Intent());
		EditText phone = (EditText) search.findViewById(R.id.add_friend_note);
		// Ten digits, one short, so the number is rejected before any search.
		phone.setText("1380000180");
		search.findViewById(R.id.add_friend_sure_btn).performClick();
		assertEquals("请输入正确手机号！", ShadowToast.getTextOfLatestToast());
		// Searching for one's own number is refused.
		phone.setText("13800001806");
		search.findViewById(R.id.add_friend_sure_btn).performClick();
		assertEquals("无法搜索与登录名相同的手机号码", ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) search.findViewById(R.id.add_friend_list);
		phone.setText("13800001805");
		search.findViewById(R.id.add_friend_sure_btn).performClick();
		clickFor(row(lv, R.id.add_friend_item_phone, "13800001805").findViewById(R.id.add_friend_item_but), "添加成功！");
		// Clearing the adapter makes row wait for the new search's list instead of matching the
		// row still shown.
		lv.setAdapter(null);
		search.findViewById(R.id.add_friend_sure_btn).performClick();
		// The same request a second time fails, so no duplicate is sent.
		clickFor(row(lv, R.id.add_friend_item_phone, "13800001805").findViewById(R.id.add_friend_item_but), "添加失败！");
	}
}
