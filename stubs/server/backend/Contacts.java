/*
 * Backend replacement (see Backend): the operations of contacts and chat messages.
 * Tables: ct_friends (friend requests {keyid, stfid = who asked, empid = who is asked, flag "0"
 * waiting / "1" accepted, seen, hidden}; an accepted row is the friendship), ct_messages ({id,
 * stfid = sender, empid = receiver, text, time, read, deletedBy: ids that deleted it}), ct_reports,
 * ct_invites (the invitation SMS "sent", readable), ct_invited ({stfid, phone}), ct_pushes (the
 * push service stand-in's messages).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Contacts {
	static void register(final Backend b) {
		final Contacts c = new Contacts(b);

		// typ "1": my friends; typ "0": the requests sent to me, waiting or accepted.
		b.on(Const.STFS_CHECK, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid");
				JSONArray out = new JSONArray();
				for (Object o : b.table("ct_friends")) {
					JSONObject r = (JSONObject) o;
					String other;
					if ("1".equals(f.get("typ"))) {
						if (!"1".equals(r.getString("flag")))
							continue;
						other = me.equals(r.getString("stfid")) ? r.getString("empid")
								: me.equals(r.getString("empid")) ? r.getString("stfid") : null;
					} else {
						if (!me.equals(r.getString("empid")) || "1".equals(r.getString("hidden")))
							continue;
						other = r.getString("stfid");
					}
					JSONObject u = c.user(other);
					if (u == null)
						continue;
					JSONObject row = c.person(u, "name", "sex", "img", "valid");
					row.put("id", other);
					row.put("company", c.company(u));
					row.put("typ", f.get("typ"));
					row.put("flag", r.getString("flag"));
					row.put("keyid", r.getString("keyid"));
					out.add(row);
				}
				return out;
			}
		});
		// The gates of the find screens (clearRed, see Me.CLEAR_RED): typ "0" a home town filled in,
		// "1" work experience, "2" education, "3" letters (chat messages); typ "5": the validation
		// screen was opened, the requests to me are seen.
		for (final String typ : new String[] { "0", "1", "2", "3", "5" }) {
			Me.CLEAR_RED.put(typ, new Backend.Op() {
				public Object call(Map<String, String> f) {
					String me = f.get("stfid");
					JSONObject u = c.user(me);
					if (u == null)
						return Backend.result("0");
					boolean yes = true;
					if (typ.equals("0")) {
						yes = c.home(u) != null;
					} else if (typ.equals("1")) {
						yes = !c.rows(Resume_WORK, me).isEmpty();
					} else if (typ.equals("2")) {
						yes = !c.rows(Resume_EDU, me).isEmpty();
					} else if (typ.equals("3")) {
						yes = false;
						for (Object o : b.table("ct_messages"))
							yes |= c.visible((JSONObject) o, me);
					} else {
						for (Object o : b.table("ct_friends"))
							if (me.equals(((JSONObject) o).getString("empid")))
								((JSONObject) o).put("seen", "1");
					}
					return Backend.result(yes ? "1" : "0");
				}
			});
		}
		// A friend request from stfid to empid; it waits for empid's answer.
		b.on(Const.ADD_HY, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid"), to = f.get("empid");
				if (c.user(me) == null || c.user(to) == null || me.equals(to) || c.friends(me, to)
						|| c.waiting(me, to) != null)
					return Backend.result("0");
				JSONObject r = new JSONObject();
				r.put("keyid", c.nextId("ct_friends", "keyid"));
				r.put("stfid", me);
				r.put("empid", to);
				r.put("flag", "0");
				r.put("seen", "0");
				r.put("time", now());
				b.table("ct_friends").add(r);
				return Backend.result("1");
			}
		});
		// The asked user's answer: typ "0" accepts a waiting request, typ "1" deletes it (refuses;
		// an accepted one only leaves the list).
		b.on(Const.DEL_CHECK, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject r = b.find("ct_friends", "keyid", f.get("keyid"));
				if (r == null)
					return Backend.result("0");
				if ("0".equals(f.get("typ"))) {
					if (!"0".equals(r.getString("flag")))
						return Backend.result("0");
					r.put("flag", "1");
				} else if ("1".equals(r.getString("flag"))) {
					r.put("hidden", "1");
				} else {
					b.table("ct_friends").remove(r);
				}
				return Backend.result("1");
			}
		});
		// Ends a friendship.
		b.on(Const.DISADLE_USER, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject r = c.friendship(f.get("stfid"), f.get("empid"));
				if (r == null)
					return Backend.result("0");
				b.table("ct_friends").remove(r);
				return Backend.result("1");
			}
		});
		b.on(Const.REPORT_USER, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String opinion = f.get("opinion");
				if (c.user(f.get("stfid")) == null || c.user(f.get("empid")) == null || opinion == null
						|| opinion.trim().isEmpty())
					return Backend.result("0");
				JSONObject r = new JSONObject();
				r.put("id", c.nextId("ct_reports", "id"));
				r.put("stfid", f.get("stfid"));
				r.put("empid", f.get("empid"));
				r.put("opinion", opinion);
				r.put("time", now());
				b.table("ct_reports").add(r);
				return Backend.result("1");
			}
		});
		// A user by phone number: flag "0" can be asked, "1" already a friend, "2" not a user.
		b.on(Const.SEARCH_MBQ, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid"), phone = f.get("phone");
				JSONArray out = new JSONArray();
				JSONObject u = c.byPhone(phone);
				if (u != null && me.equals(u.getString("stfid")))
					return out;
				JSONObject row = new JSONObject();
				row.put("phone", phone);
				if (u == null) {
					row.put("flag", "2");
				} else {
					row.putAll(c.person(u, "name", "img"));
					row.put("stfid", u.getString("stfid"));
					row.put("flag", c.friends(me, u.getString("stfid")) ? "1" : "0");
				}
				out.add(row);
				return out;
			}
		});
		// The SMS gateway for invitations: the text "sent" to a phone is kept in ct_invites.
		b.on(Const.VICE_USER, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String phone = f.get("phone");
				if (phone == null || !phone.matches("\\d{11}") || f.get("note") == null)
					return Backend.result("0");
				JSONObject r = new JSONObject();
				r.put("id", c.nextId("ct_invites", "id"));
				r.put("phone", phone);
				r.put("note", f.get("note"));
				r.put("time", now());
				b.table("ct_invites").add(r);
				return Backend.result("1");
			}
		});
		// Marks a number as invited by stfid.
		b.on(Const.UPD_USER, new Backend.Op() {
			public Object call(Map<String, String> f) {
				if (c.user(f.get("stfid")) == null || f.get("phone") == null)
					return Backend.result("0");
				if (!c.invited(f.get("stfid"), f.get("phone"))) {
					JSONObject r = new JSONObject();
					r.put("stfid", f.get("stfid"));
					r.put("phone", f.get("phone"));
					b.table("ct_invited").add(r);
				}
				return Backend.result("1");
			}
		});
		// The address book ("#"-joined numbers and names) against the users: flag "0" a user not yet
		// a friend, "2" not a user (company = the number), "3" a number I invited. Friends and I
		// are left out.
		b.on(Const.VIEW_CONTACTS, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid");
				String[] phones = String.valueOf(f.get("phone")).split("#");
				String[] names = String.valueOf(f.get("name")).split("#");
				JSONArray out = new JSONArray();
				for (int i = 0; i < phones.length; i++) {
					if (phones[i].isEmpty())
						continue;
					JSONObject u = c.byPhone(phones[i]);
					JSONObject row = new JSONObject();
					row.put("name", i < names.length && !names[i].isEmpty() ? names[i] : phones[i]);
					if (u != null) {
						String id = u.getString("stfid");
						if (id.equals(me) || c.friends(me, id))
							continue;
						row.put("id", id);
						row.put("company", c.company(u));
						row.put("flag", "0");
						row.putAll(c.person(u, "img"));
					} else {
						row.put("id", "");
						row.put("company", phones[i]);
						row.put("flag", c.invited(me, phones[i]) ? "3" : "2");
					}
					out.add(row);
				}
				return out;
			}
		});
		// Classmates: users with a school of my education; name is "name-school".
		b.on(Const.SEARCH_TX, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid");
				Set<String> mine = c.values(Resume_EDU, me, "school");
				JSONArray out = new JSONArray();
				for (JSONObject u : c.others(me)) {
					String id = u.getString("stfid");
					for (String school : c.values(Resume_EDU, id, "school")) {
						if (mine.contains(school)) {
							out.add(c.found(me, u, c.name(u) + "-" + school));
							break;
						}
					}
				}
				return out;
			}
		});
		// Colleagues: users with a company of my work experience.
		b.on(Const.SEARCH_TS, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid");
				Set<String> mine = c.values(Resume_WORK, me, "comp");
				JSONArray out = new JSONArray();
				for (JSONObject u : c.others(me)) {
					Set<String> theirs = c.values(Resume_WORK, u.getString("stfid"), "comp");
					theirs.retainAll(mine);
					if (!theirs.isEmpty())
						out.add(c.found(me, u, c.name(u)));
				}
				return out;
			}
		});
		// People from my home town (the same province in regaddress); name is "name-home town".
		b.on(Const.SEARCH_LX, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid");
				JSONObject u0 = c.user(me);
				String home = u0 == null ? null : c.home(u0);
				JSONArray out = new JSONArray();
				if (home == null)
					return out;
				for (JSONObject u : c.others(me)) {
					String theirs = c.home(u);
					if (theirs != null && theirs.split("-")[0].equals(home.split("-")[0])) {
						JSONObject row = c.found(me, u, c.name(u) + "-" + theirs.replace("-", ""));
						row.put("home", theirs.replace("-", ""));
						out.add(row);
					}
				}
				return out;
			}
		});
		// A classmate's page (stfid = the person): profile and education.
		b.on(Const.SEARCH_TXSIG, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return c.page(f.get("stfid"), Resume_EDU, "study", "school", "edu", "stime", "etime");
			}
		});
		// A colleague's page: profile and work experience (post shown as job).
		b.on(Const.SEARCH_TSIG, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return c.page(f.get("stfid"), Resume_WORK, "work", "comp", "job", "stime", "etime");
			}
		});

		// Chat messages, stored by the sender's screen.
		b.on(Const.SAVE_MESSAGE, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid"), other = f.get("empid"), text = f.get("note");
				if (c.user(me) == null || c.user(other) == null || text == null || text.trim().isEmpty())
					return Backend.result("0");
				boolean mine = !"1".equals(f.get("isleft"));
				JSONObject m = new JSONObject();
				m.put("id", c.nextId("ct_messages", "id"));
				m.put("stfid", mine ? me : other);
				m.put("empid", mine ? other : me);
				m.put("text", text);
				m.put("time", now());
				m.put("read", "0");
				m.put("deletedBy", new JSONArray());
				b.table("ct_messages").add(m);
				return Backend.result("1");
			}
		});
		// The conversation of stfid with empid, oldest first; isleft "1" = empid's message.
		b.on(Const.LOAD_MESSAGE, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid"), other = f.get("empid");
				JSONArray out = new JSONArray();
				for (JSONObject m : c.conversation(me, other)) {
					JSONObject row = new JSONObject();
					for (String k : new String[] { "id", "stfid", "empid", "text", "time" })
						row.put(k, m.getString(k));
					row.put("type", "textStart");
					row.put("isleft", other.equals(m.getString("stfid")) ? "1" : "0");
					out.add(row);
				}
				return out;
			}
		});
		// Leaving the chat: empid's messages to stfid are read.
		b.on(Const.MESSAGE_ISREAD, new Backend.Op() {
			public Object call(Map<String, String> f) {
				for (JSONObject m : c.conversation(f.get("stfid"), f.get("empid")))
					if (f.get("stfid").equals(m.getString("empid")))
						m.put("read", "1");
				return Backend.result("1");
			}
		});
		// Deletes one message of the conversation for stfid only.
		b.on(Const.DEL_MBQ_SIGMES, new Backend.Op() {
			public Object call(Map<String, String> f) {
				for (JSONObject m : c.conversation(f.get("stfid"), f.get("empid"))) {
					if (m.getString("id").equals(f.get("msid"))) {
						if (m.getJSONArray("deletedBy") == null)
							m.put("deletedBy", new JSONArray());
						m.getJSONArray("deletedBy").add(f.get("stfid"));
						return Backend.result("1");
					}
				}
				return Backend.result("0");
			}
		});
		// The push channel of a user ("" = none), set by UPD_PUSHID.
		b.on(Const.SEARCH_PUSHID, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = c.user(f.get("stfid"));
				String chan = u == null ? null : u.getString("tchan");
				return Backend.result(chan == null ? "" : chan);
			}
		});
		// Stand-in for the push service's REST interface (BaiduPushUtil posts to Pref "PUSH_ROOT" +
		// "push/single_device"; a run saves this replacement's root there): the notification is kept.
		b.on("push/single_device", new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject r = new JSONObject();
				r.put("channel_id", f.get("channel_id"));
				r.put("msg_type", f.get("msg_type"));
				r.put("msg", f.get("msg"));
				b.table("ct_pushes").add(r);
				return Backend.result("1");
			}
		});
	}

	/** The Resume part's tables of work experience and education (rows by stfid). */
	static final String Resume_WORK = "res_work", Resume_EDU = "res_edu";

	private final Backend b;

	private Contacts(Backend b) {
		this.b = b;
	}

	JSONObject user(String stfid) {
		return b.find("users", "stfid", stfid);
	}

	JSONObject byPhone(String phone) {
		JSONObject u = b.find("users", "phone", phone);
		return u != null ? u : b.find("users", "loginName", phone);
	}

	List<JSONObject> others(String me) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : b.table("users"))
			if (!((JSONObject) o).getString("stfid").equals(me))
				out.add((JSONObject) o);
		return out;
	}

	String name(JSONObject u) {
		String n = u.getString("userName");
		return n == null || n.isEmpty() ? u.getString("phone") : n;
	}

	/** The company: the HR system's when bound, else the current job's. */
	String company(JSONObject u) {
		if ("1".equals(u.getString("hrmCheck")) && u.getString("hrmCompName") != null)
			return u.getString("hrmCompName");
		for (JSONObject r : rows(Resume_WORK, u.getString("stfid")))
			if ("至今".equals(r.getString("etime")))
				return r.getString("comp");
		return "";
	}

	/** The home town ("省-市-区"), or null when none is filled in. */
	String home(JSONObject u) {
		String h = u.getString("regaddress");
		return h == null || h.isEmpty() || h.equals("请选择") ? null : h;
	}

	/** The fields of a person the lists show; img the default picture when there is none. */
	JSONObject person(JSONObject u, String... keys) {
		JSONObject p = new JSONObject();
		for (String k : keys) {
			if (k.equals("name"))
				p.put(k, name(u));
			else if (k.equals("sex"))
				p.put(k, u.getString("sex") == null ? "" : u.getString("sex"));
			else if (k.equals("img"))
				p.put(k, u.getString("userImg") == null || u.getString("userImg").isEmpty()
						? Resume.defaultImg(b, u.getString("sex")) : u.getString("userImg"));
			else if (k.equals("valid"))
				p.put(k, Resume.verified(u) ? "1" : "0");
		}
		return p;
	}

	/** A row of the classmate, colleague and home town lists. */
	JSONObject found(String me, JSONObject u, String name) {
		JSONObject row = person(u, "img", "sex", "valid");
		row.put("empid", u.getString("stfid"));
		row.put("name", name);
		row.put("flag", friends(me, u.getString("stfid")) ? "1" : "0");
		return row;
	}

	/** One person's page: profile fields and the experience rows under listKey. */
	JSONArray page(String stfid, String table, String listKey, String... fields) {
		JSONArray out = new JSONArray();
		JSONObject u = user(stfid);
		if (u == null)
			return out;
		JSONObject p = person(u, "img", "name", "sex");
		for (String k : new String[] { "birth", "address", "regaddress" })
			p.put(k, u.getString(k) == null ? "" : u.getString(k));
		p.put("perflag", u.getString("perflag") == null ? "" : u.getString("perflag"));
		JSONArray list = new JSONArray();
		for (JSONObject r : rows(table, stfid)) {
			JSONObject e = new JSONObject();
			for (String k : fields)
				e.put(k, r.getString(k));
			list.add(e);
		}
		p.put(listKey, list);
		out.add(p);
		return out;
	}

	List<JSONObject> rows(String table, String stfid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : b.table(table))
			if (stfid != null && stfid.equals(((JSONObject) o).getString("stfid")))
				out.add((JSONObject) o);
		return out;
	}

	Set<String> values(String table, String stfid, String field) {
		Set<String> out = new LinkedHashSet<String>();
		for (JSONObject r : rows(table, stfid))
			if (r.getString(field) != null && !r.getString(field).isEmpty())
				out.add(r.getString(field));
		return out;
	}

	/** The accepted request between two users, either way round, or null. */
	JSONObject friendship(String one, String other) {
		for (Object o : b.table("ct_friends")) {
			JSONObject r = (JSONObject) o;
			if ("1".equals(r.getString("flag"))
					&& (one.equals(r.getString("stfid")) && other.equals(r.getString("empid"))
							|| other.equals(r.getString("stfid")) && one.equals(r.getString("empid"))))
				return r;
		}
		return null;
	}

	boolean friends(String one, String other) {
		return one != null && other != null && friendship(one, other) != null;
	}

	/** A request from one user to another still waiting, or null. */
	JSONObject waiting(String from, String to) {
		for (Object o : b.table("ct_friends")) {
			JSONObject r = (JSONObject) o;
			if ("0".equals(r.getString("flag")) && from.equals(r.getString("stfid"))
					&& to.equals(r.getString("empid")))
				return r;
		}
		return null;
	}

	boolean invited(String stfid, String phone) {
		for (JSONObject r : rows("ct_invited", stfid))
			if (phone.equals(r.getString("phone")))
				return true;
		return false;
	}

	boolean visible(JSONObject m, String me) {
		return (me.equals(m.getString("stfid")) || me.equals(m.getString("empid")))
				&& (m.getJSONArray("deletedBy") == null || !m.getJSONArray("deletedBy").contains(me));
	}

	/** The messages between me and other that I have not deleted, oldest first. */
	List<JSONObject> conversation(String me, String other) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (me == null || other == null)
			return out;
		for (Object o : b.table("ct_messages")) {
			JSONObject m = (JSONObject) o;
			if (visible(m, me) && (other.equals(m.getString("stfid")) || other.equals(m.getString("empid"))))
				out.add(m);
		}
		return out;
	}

	/** A new id in this part's range: 180001 and up. */
	String nextId(String table, String field) {
		long max = 180000;
		for (Object o : b.table(table)) {
			try {
				max = Math.max(max, Long.parseLong(((JSONObject) o).getString(field)));
			} catch (NumberFormatException e) {
				// not one of ours
			}
		}
		return String.valueOf(max + 1);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
