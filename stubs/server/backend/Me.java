/* Backend replacement (see Backend): the operations of me and settings. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Me {
	/**
	 * MBQ_HandleNotice/clearRed answers for several screens, told apart by "typ": each part puts
	 * its own under its typ (typ "3", whether there are private letters, is Contacts'). An unknown
	 * typ answers "0".
	 */
	static final Map<String, Backend.Op> CLEAR_RED = new HashMap<String, Backend.Op>();

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** One more than the largest numeric id of the table (1201 for an empty one). */
	static String nextId(Backend b, String table) {
		long max = 1200;
		for (Object o : b.table(table)) {
			try {
				max = Math.max(max, Long.parseLong(((JSONObject) o).getString("id")));
			} catch (NumberFormatException e) {
				// ids of other shapes don't count
			}
		}
		return String.valueOf(max + 1);
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** A money amount as the app shows it back (no ".0" for whole amounts). */
	static String money(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	static void register(final Backend b) {
		// The real-name verification state, users' "auth": "-1" never applied, "0" waiting, "1"
		// verified (as is a profile with idenstyle "1"), "2" refused. (The Me tab's header,
		// VIEW_EMP_INFO, is Resume's.)
		b.on(Const.STATE_MBQ_AUTH, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = b.find("users", "stfid", f.get("stfid"));
				if (u == null)
					return Backend.result("-1");
				if (!empty(u.getString("auth")))
					return Backend.result(u.getString("auth"));
				return Backend.result("1".equals(u.getString("idenstyle")) ? "1" : "-1");
			}
		});
		// The app checks the current password against the saved one; this stores the new one.
		b.on(Const.MI_MA_XIU_GAI, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = b.find("users", "stfid", f.get("stfid"));
				if (u == null || empty(f.get("pwd")))
					return Backend.result("0");
				u.put("password", f.get("pwd"));
				return Backend.result("1");
			}
		});
		// "1" when the new phone is already some user's login name.
		b.on(Const.CHANGE_PHONE, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return Backend.result(b.find("users", "loginName", f.get("phone")) != null ? "1" : "0");
			}
		});
		// The verified new phone becomes the user's phone and login name.
		b.on(Const.SHIFT_PHONE, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = b.find("users", "stfid", f.get("stfid"));
				String phone = f.get("phone");
				if (u == null || empty(phone) || b.find("users", "loginName", phone) != null)
					return Backend.result("0");
				u.put("loginName", phone);
				u.put("phone", phone);
				return Backend.result("1");
			}
		});
		b.on(Const.FEED_BACK, new Backend.Op() {
			public Object call(Map<String, String> f) {
				if (b.find("users", "stfid", f.get("stfid")) == null || empty(f.get("opinion")))
					return Backend.result("0");
				JSONObject row = new JSONObject();
				row.put("id", nextId(b, "me_feedback"));
				row.put("stfid", f.get("stfid"));
				row.put("opinion", f.get("opinion"));
				row.put("time", now());
				b.table("me_feedback").add(row);
				return Backend.result("1");
			}
		});

		// The purse: "me_purse" rows {id, stfid, time, ly (kind), sm (text), lx ("收入" income or
		// "支出" expense), je (amount), phone (top-ups)}; balance and income are their sums.
		b.on(Const.MBQ_QIANBAO, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String stfid = f.get("stfid");
				JSONArray out = new JSONArray();
				for (int i = b.table("me_purse").size() - 1; i >= 0; i--) {
					JSONObject e = b.table("me_purse").getJSONObject(i);
					if (!e.getString("stfid").equals(stfid))
						continue;
					JSONObject r = new JSONObject();
					r.put("yue", money(balance(b, stfid)));
					r.put("sr", money(income(b, stfid)));
					for (String k : new String[] { "time", "ly", "sm", "lx", "je" })
						r.put(k, e.getString(k));
					out.add(r);
				}
				return out;
			}
		});
		b.on(Const.MBQ_YUE, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return Backend.result(money(balance(b, f.get("stfid"))));
			}
		});
		// A phone top-up paid from the balance: a whole amount, not more than the balance.
		b.on(Const.MBQ_CZ, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String stfid = f.get("stfid");
				String phone = f.get("phone");
				int pay;
				try {
					pay = Integer.parseInt(f.get("pay"));
				} catch (Exception e) {
					return Backend.result("0");
				}
				if (b.find("users", "stfid", stfid) == null || phone == null || !phone.matches("1[0-9]{10}")
						|| pay < 1 || pay > balance(b, stfid))
					return Backend.result("0");
				JSONObject e = new JSONObject();
				e.put("id", nextId(b, "me_purse"));
				e.put("stfid", stfid);
				e.put("time", now());
				e.put("ly", "手机充值");
				e.put("sm", "为" + phone + "充值");
				e.put("lx", "支出");
				e.put("je", String.valueOf(pay));
				e.put("phone", phone);
				b.table("me_purse").add(e);
				return Backend.result("1");
			}
		});
		// What left the purse (the top-ups), newest first.
		b.on(Const.MBQ_TIXIAN, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray out = new JSONArray();
				for (int i = b.table("me_purse").size() - 1; i >= 0; i--) {
					JSONObject e = b.table("me_purse").getJSONObject(i);
					if (!e.getString("stfid").equals(f.get("stfid")) || "收入".equals(e.getString("lx")))
						continue;
					JSONObject r = new JSONObject();
					r.put("fs", e.getString("ly"));
					r.put("time", e.getString("time"));
					r.put("pay", e.getString("je"));
					r.put("phone", e.getString("phone"));
					out.add(r);
				}
				return out;
			}
		});

		// Private letters: the chat messages of "ct_messages" (Contacts: id, stfid = sender, empid =
		// receiver, text, time, read "0"/"1", deletedBy = the users who deleted it). The Me tab's dot
		// says there is an unread one to the user.
		b.on(Const.LOAD_ALLRED, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid");
				for (Object o : b.table(LETTERS))
					if (unread((JSONObject) o, me, null))
						return Backend.result("1");
				return Backend.result("0");
			}
		});
		// One row per person the user exchanged letters with: the last letter, newest first.
		b.on(Const.LOAD_MEMES, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid");
				Map<String, JSONObject> last = new HashMap<String, JSONObject>();
				List<String> order = new ArrayList<String>();
				for (Object o : b.table(LETTERS)) {
					JSONObject m = (JSONObject) o;
					if (!visible(m, me))
						continue;
					String other = me.equals(m.getString("stfid")) ? m.getString("empid") : m.getString("stfid");
					order.remove(other);
					order.add(0, other);
					last.put(other, m);
				}
				JSONArray out = new JSONArray();
				for (String other : order) {
					JSONObject u = b.find("users", "stfid", other);
					if (u == null)
						continue;
					JSONObject r = new JSONObject();
					r.put("empid", other);
					r.put("name", empty(u.getString("userName")) ? u.getString("phone") : u.getString("userName"));
					r.put("text", last.get(other).getString("text"));
					r.put("time", last.get(other).getString("time"));
					r.put("empidimg", Resume.profile(b, u).getString("imgfile"));
					r.put("flag", read(b, me, other) ? "1" : "0");
					out.add(r);
				}
				return out;
			}
		});
		// "1" when the user has read all that empid wrote (the chat screen marks them read).
		b.on(Const.LOAD_ISREAD, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return Backend.result(read(b, f.get("stfid"), f.get("empid")) ? "1" : "0");
			}
		});
		// Deletes the whole conversation with empid, for the user only.
		b.on(Const.DEL_MBQ_ALLMES, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid"), other = f.get("empid");
				boolean any = false;
				for (Object o : b.table(LETTERS)) {
					JSONObject m = (JSONObject) o;
					if (visible(m, me) && other != null
							&& (other.equals(m.getString("stfid")) || other.equals(m.getString("empid")))) {
						if (m.getJSONArray("deletedBy") == null)
							m.put("deletedBy", new JSONArray());
						m.getJSONArray("deletedBy").add(me);
						any = true;
					}
				}
				return Backend.result(any ? "1" : "0");
			}
		});

		b.on(Const.CK_MBQ_FIND, new Backend.Op() {
			public Object call(Map<String, String> f) throws Exception {
				Backend.Op op = CLEAR_RED.get(f.get("typ"));
				return op == null ? Backend.result("0") : op.call(f);
			}
		});
	}

	static final String LETTERS = "ct_messages";

	static boolean visible(JSONObject m, String me) {
		return me != null && (me.equals(m.getString("stfid")) || me.equals(m.getString("empid")))
				&& (m.getJSONArray("deletedBy") == null || !m.getJSONArray("deletedBy").contains(me));
	}

	/** A letter to me (from, when given) that I have neither read nor deleted. */
	static boolean unread(JSONObject m, String me, String from) {
		return visible(m, me) && me.equals(m.getString("empid")) && !"1".equals(m.getString("read"))
				&& (from == null || from.equals(m.getString("stfid")));
	}

	static boolean read(Backend b, String me, String from) {
		for (Object o : b.table(LETTERS))
			if (unread((JSONObject) o, me, from))
				return false;
		return true;
	}

	static double balance(Backend b, String stfid) {
		double sum = 0;
		for (Object o : b.table("me_purse")) {
			JSONObject e = (JSONObject) o;
			if (e.getString("stfid").equals(stfid))
				sum += "收入".equals(e.getString("lx")) ? num(e.getString("je")) : -num(e.getString("je"));
		}
		return sum;
	}

	static double income(Backend b, String stfid) {
		double sum = 0;
		for (Object o : b.table("me_purse")) {
			JSONObject e = (JSONObject) o;
			if (e.getString("stfid").equals(stfid) && "收入".equals(e.getString("lx")))
				sum += num(e.getString("je"));
		}
		return sum;
	}
}
