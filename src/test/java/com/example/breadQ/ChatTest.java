/*
 * Drives the chat screens under Robolectric against the chat server and backend from TestServers.
 * The tests check that messages show on both sides and are stored, that they are pushed when the
 * partner is offline, and that they are later marked read and can be deleted. Each test logs a
 * user in, opens a chat with openChat, sends text, then polls the screens and the backend's
 * ct_messages table. The users share one process, so the saved login is switched before each side
 * acts, and leave waits for a connection to end before that user opens a chat again.
 */
package com.example.breadQ;

import static com.example.breadQ.ContactsTest.login;
import static com.example.breadQ.ContactsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.ChatAction;
import com.example.mi.ui.ChatActivity;
import com.quametec.tools.Pref;
import com.welroza.main.ManageClientConServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import backend.Backend;
import backend.ChatServer;

/** One-to-one chat through the chat replacement, stored by the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * A fresh instance per test from TestServers; scans of its tables lock on it.
	 */
	private Backend backend;
	private ChatServer chat;

	@Before
	public void setUp() throws Exception {
		backend = TestServers.backend();
		chat = TestServers.chat();
	}

	/**
	 * The logged-in user opens the chat with another, as a friend's page does; waits till it is
	 * connected and shows the history.
	 */
	private <T extends Activity> T openChat(Class<T> screen, final String me, String other, String name)
			throws Exception {
		// The partner's id and display name travel as extras; the image extra is put explicitly as
		// null.
		Intent i = new Intent().putExtra("empid", other).putExtra("name", name).putExtra("empidimg", (String) null);
		// Remembered so the wait below needs a new connection; a connection left from an earlier
		// screen would otherwise pass the check at once.
		final Object before = connection(me);
		final T a = Robolectric.buildActivity(screen, i).setup().get();
		// Ready only once the user has a new connection, the chat server counts the user online
		// and the history list has its adapter.
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return connection(me) != null && connection(me) != before && chat.online(me)
						&& list(a).getAdapter() != null;
			}
		});
		return a;
	}

	/**
	 * Leaves the chat and waits till its connection ended: the users share this process, so a
	 * screen still open would take the "logout" answer for its own.
	 */
	private static void leave(Activity a, String me) throws Exception {
		// Taken before finish so the wait can watch this very thread end.
		final Thread c = (Thread) connection(me);
		a.finish();
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return !c.isAlive();
			}
		});
		// Runs main-thread work posted while the screen was closing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks the user up by numeric id; if the first lookup throws ClassCastException, the second
	 * kind of connection is tried instead.
	 */
	private static Object connection(String stfid) {
		try {
			return ManageClientConServer.getClientConServerThread(Integer.parseInt(stfid));
		} catch (ClassCastException e) {
			return ManageClientConServer.getClientConServerIOSThread(Integer.parseInt(stfid));
		}
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.private_letter_content_list);
	}

	/**
	 * Fills the input box and presses the send button, as a user would.
	 */
	private static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.private_letter_edti)).setText(text);
		a.findViewById(R.id.button1).performClick();
	}

	/** Waits until the chat shows text as its last bubble, on the partner's side (left) or one's own. */
	private static void waitShown(final Activity a, final String text, final boolean left) throws Exception {
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// getView with a null convertView builds a fresh bubble for the last item, so its
				// text can be read.
				ListAdapter ad = list(a).getAdapter();
				int last = ad.getCount() - 1;
				// View type 1 is the partner's bubble on the left and 0 is one's own; an empty
				// list gives last = -1 and never matches.
				return last >= 0 && text.equals(((TextView) ad.getView(last, null, list(a))
						.findViewById(R.id.tv_chatcontent)).getText().toString())
						&& ad.getItemViewType(last) == (left ? 1 : 0);
			}
		});
	}

	private JSONObject stored(final String from, final String to, final String text) throws Exception {
		// A one-element array carries the match out of the anonymous Check.
		final JSONObject[] m = new JSONObject[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				// Holds the backend's lock while iterating its table, so the scan does not
				// interleave with other code that holds the same lock.
				synchronized (backend) {
					for (Object o : backend.table("ct_messages")) {
						JSONObject r = (JSONObject) o;
						// If several rows match, the last one in table order is kept.
						if (from.equals(r.getString("stfid")) && to.equals(r.getString("empid"))
								&& text.equals(r.getString("text")))
							m[0] = r;
					}
				}
				return m[0] != null;
			}
		});
		// This is the table's own row object, so later changes the backend makes to it show
		// through the returned reference.
		return m[0];
	}

	@Test
	public void messagesReachTheOtherUserWhileBothAreConnected() throws Exception {
		login(backend, "1801");
		ChatActivity zhou = openChat(ChatActivity.class, "1801", "1802", "刘洋");
		assertEquals("刘洋", zhou.getActionBar().getTitle());
		// Text that is only spaces is refused with a toast before anything is sent.
		send(zhou, "  ");
		assertEquals("请填写要发送的消息", ShadowToast.getTextOfLatestToast());
		// The saved login is switched to 1802 before the second screen opens.
		login(backend, "1802");
		ChatActivity liu = openChat(ChatActivity.class, "1802", "1801", "周杰");

		send(liu, "晚上一起吃饭吗");
		// false: on the sender's own screen the bubble is on the right.
		waitShown(liu, "晚上一起吃饭吗", false);
		waitShown(zhou, "晚上一起吃饭吗", true);
		stored("1802", "1801", "晚上一起吃饭吗");

		// The saved login is switched back to 1801 before zhou's screen sends.
		login(backend, "1801");
		send(zhou, "好的，七点见");
		waitShown(zhou, "好的，七点见", false);
		waitShown(liu, "好的，七点见", true);
		stored("1801", "1802", "好的，七点见");
		zhou.finish();
		liu.finish();
	}

	@Test
	public void offlineMessageIsPushedThenReadAndDeleted() throws Exception {
		login(backend, "1803");
		ChatActivity chen = openChat(ChatActivity.class, "1803", "1804", "黄磊");
		send(chen, "明天的会议改到十点");
		waitShown(chen, "明天的会议改到十点", false);
		// 黄磊 is not connected: the chat server hands the message back and the app pushes it.
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				synchronized (backend) {
					return backend.find("ct_pushes", "channel_id", "chan-1804") != null;
				}
			}
		});
		JSONObject push = backend.find("ct_pushes", "channel_id", "chan-1804");
		// The push body is a JSON string: its title is the sender's name and its description the
		// message text.
		JSONObject msg = JSONObject.parseObject(push.getString("msg"));
		assertEquals("陈静", msg.getString("title"));
		assertEquals("明天的会议改到十点", msg.getString("description"));
		final JSONObject m = stored("1803", "1804", "明天的会议改到十点");
		// Unread until the receiver has opened the chat.
		assertEquals("0", m.getString("read"));
		// 1803's connection must end before 1804 connects in the same process.
		leave(chen, "1803");

		// 黄磊 opens the chat later: the message is in the history, and is read once he leaves.
		login(backend, "1804");
		ChatActivity huang = openChat(ChatActivity.class, "1804", "1803", "陈静");
		waitShown(huang, "明天的会议改到十点", true);
		leave(huang, "1804");
		// The read flag changes only after 黄磊 leaves the chat; m is the live row, so polling it is
		// enough.
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				synchronized (backend) {
					return "1".equals(m.getString("read"));
				}
			}
		});

		// He deletes it: gone from his history, still in 陈静's.
		huang = openChat(ChatActivity.class, "1804", "1803", "陈静");
		ListView lv = list(huang);
		int last = lv.getAdapter().getCount() - 1;
		// A long press on the last bubble opens the item menu.
		lv.getAdapter().getView(last, null, lv).findViewById(R.id.tv_chatcontent).performLongClick();
		// Cleared so that waitToast can only pass on a toast that comes after the delete.
		ShadowToast.reset();
		// Item 1 of the menu is the delete entry, as the toast expected next shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitToast("删除成功！");
		// One row fewer: the old last index now equals the new count.
		assertEquals(last, lv.getAdapter().getCount());
		// Deleting marks the row with the deleter's id instead of removing it, so 陈静 still sees it
		// below.
		assertTrue(m.getJSONArray("deletedBy").contains("1804"));
		leave(huang, "1804");
		login(backend, "1803");
		chen = openChat(ChatActivity.class, "1803", "1804", "黄磊");
		waitShown(chen, "明天的会议改到十点", false);
		chen.finish();
	}

	@Test
	public void jsonLinesClientChatsWithTheObjectClient() throws Exception {
		login(backend, "1806");
		// wu uses the ChatAction screen and zheng uses ChatActivity, so one conversation crosses
		// both clients.
		ChatAction wu = openChat(ChatAction.class, "1806", "1807", "郑爽");
		login(backend, "1807");
		ChatActivity zheng = openChat(ChatActivity.class, "1807", "1806", "吴刚");

		send(zheng, "周末去爬山");
		waitShown(wu, "周末去爬山", true);
		login(backend, "1806");
		send(wu, "好呀，几点出发？");
		waitShown(wu, "好呀，几点出发？", false);
		waitShown(zheng, "好呀，几点出发？", true);
		stored("1806", "1807", "好呀，几点出发？");
		zheng.finish();
		wu.finish();
	}

	@Test
	public void withoutTheChatServerTheMessageIsNotSent() throws Exception {
		// Port 0 makes the system choose a free port; closing the socket right after leaves
		// nothing listening there.
		ServerSocket closed = new ServerSocket(0);
		Pref.putInt(RuntimeEnvironment.getApplication(), "SERVER_PORT", closed.getLocalPort());
		closed.close();
		login(backend, "1808");
		// Built directly rather than through openChat, because no connection will ever appear.
		ChatActivity an = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("empid", "1801").putExtra("name", "周杰")).setup().get();
		send(an, "在吗");
		assertEquals("服务器未启动", ShadowToast.getTextOfLatestToast());
		// The input box is emptied even though the message never left.
		assertEquals("", ((EditText) an.findViewById(R.id.private_letter_edti)).getText().toString());
		an.finish();
	}
}
