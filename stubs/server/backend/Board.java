/*
 * Backend replacement (see Backend): the operations of the community board.
 * State: "bbs_posts" (a topic: id, compCode, stfid of its author, bt, note, time, imga..imgc, jd, wd,
 * fx, dz and praisedBy, the stfids that praised it) and "bbs_backs" (a comment or a reply: id,
 * postid, stfid, text, time, dz, and for a reply agid, the comment it answers, and ag, its quote);
 * "bbs_reports" (a report of a topic: postid, stfid, opinion, time).
 * Author name, sex, picture and place come from the user's row in "users" when a list is asked for.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Board {
	static final String POSTS = "bbs_posts", BACKS = "bbs_backs";

	static void register(final Backend b) {
		// Fragment_Talk_Hot, TopicActivity: most praised first, then most commented, then newest.
		b.on(Const.VIEW_HOST, new Backend.Op() {
			public Object call(Map<String, String> f) {
				List<JSONObject> rows = posts(b, f.get("compCode"));
				Collections.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject x, JSONObject y) {
						int c = y.getIntValue("dz") - x.getIntValue("dz");
						if (c == 0)
							c = comments(b, y).size() - comments(b, x).size();
						return c != 0 ? c : y.getIntValue("id") - x.getIntValue("id");
					}
				});
				return list(b, rows, false);
			}
		});
		// Fragment_Talk_New: newest first.
		b.on(Const.VIEW_NEW, new Backend.Op() {
			public Object call(Map<String, String> f) {
				List<JSONObject> rows = posts(b, f.get("compCode"));
				Collections.reverse(rows);
				return list(b, rows, false);
			}
		});
		// Fragment_Talk_locate: every topic with its position; the app sorts them by distance.
		b.on(Const.VIEW_POST, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return list(b, posts(b, f.get("compCode")), true);
			}
		});
		// TalkPostActivity (multipart): title, context, imgfile1..3 (a file part's file name or ""),
		// jd, wd, suffix. A picture is kept as a URL of the replacement naming the topic and file.
		b.on(Const.POST_INFO, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String title = f.get("title"), text = f.get("context");
				if (user(b, f.get("stfid")) == null || empty(title) || empty(text))
					return Backend.result("0");
				JSONObject p = new JSONObject();
				p.put("id", nextId(b.table(POSTS), 1901));
				p.put("compCode", f.get("compCode"));
				p.put("stfid", f.get("stfid"));
				p.put("bt", title);
				p.put("note", text);
				p.put("time", now());
				String[] slot = { "imga", "imgb", "imgc" };
				for (int i = 0; i < 3; i++) {
					String file = f.get("imgfile" + (i + 1));
					p.put(slot[i], empty(file) ? "" : b.keep(b.root() + "MBQ_HandlePost/img/" + p.getString("id") + "/" + file, file));
				}
				p.put("jd", number(f.get("jd")));
				p.put("wd", number(f.get("wd")));
				p.put("fx", "0");
				p.put("dz", "0");
				p.put("praisedBy", new JSONArray());
				b.table(POSTS).add(p);
				return Backend.result("1");
			}
		});
		// A report of a topic (TalkNewToicpReportActivity): the topic's id and the reporter's opinion.
		b.on(Const.REPORT_POST, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject p = post(b, f.get("compCode"), f.get("id"));
				if (p == null || user(b, f.get("stfid")) == null || empty(f.get("opinion")))
					return Backend.result("0");
				JSONObject r = new JSONObject();
				r.put("postid", p.getString("id"));
				r.put("stfid", f.get("stfid"));
				r.put("opinion", f.get("opinion"));
				r.put("time", now());
				b.table("bbs_reports").add(r);
				return Backend.result("1");
			}
		});
				// A topic's praise: once per user.
		b.on(Const.DZ_POST, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject p = post(b, f.get("compCode"), f.get("id"));
				String stfid = f.get("stfid");
				if (p == null || user(b, stfid) == null || p.getJSONArray("praisedBy").contains(stfid))
					return Backend.result("0");
				p.getJSONArray("praisedBy").add(stfid);
				p.put("dz", String.valueOf(p.getIntValue("dz") + 1));
				return Backend.result("1");
			}
		});
		// TalkAcceptMsgItemActivity's header.
		b.on(Const.LOAD_SIGDING, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject p = post(b, f.get("compCode"), f.get("id"));
				JSONObject r = new JSONObject();
				if (p == null)
					return r;
				JSONObject u = user(b, p.getString("stfid"));
				for (String k : new String[] { "id", "bt", "note", "time", "imga", "imgb", "imgc" })
					r.put(k, p.getString(k));
				author(b, r, u, true);
				return r;
			}
		});
		b.on(Const.DEL_POST, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject p = post(b, f.get("compCode"), f.get("posid"));
				if (p == null)
					return Backend.result("0");
				b.table(BACKS).removeAll(comments(b, p));
				b.table(POSTS).remove(p);
				return Backend.result("1");
			}
		});
		// A topic's comments and replies, oldest first.
		b.on(Const.LOAD_BACKPOST, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray out = new JSONArray();
				JSONObject p = post(b, f.get("compCode"), f.get("id"));
				if (p == null)
					return out;
				for (JSONObject c : comments(b, p)) {
					JSONObject r = new JSONObject();
					r.put("id", c.getString("id"));
					r.put("stfid", c.getString("stfid"));
					r.put("text", c.getString("text"));
					r.put("time", c.getString("time"));
					r.put("dz", c.getString("dz"));
					r.put("ag", c.getString("ag"));
					author(b, r, user(b, c.getString("stfid")), false);
					out.add(r);
				}
				return out;
			}
		});
		b.on(Const.SAVE_BACKPOST, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject p = post(b, f.get("compCode"), f.get("id"));
				if (p == null || user(b, f.get("stfid")) == null || empty(f.get("text")))
					return Backend.result("0");
				b.table(BACKS).add(back(b, p, f.get("stfid"), f.get("text"), "", null));
				return Backend.result("1");
			}
		});
		// A reply to a comment: it quotes the comment (agnote) and reaches the comment's author.
		b.on(Const.SAVE_AGPOST, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject p = post(b, f.get("compCode"), f.get("postid"));
				JSONObject c = b.find(BACKS, "id", f.get("agid"));
				if (p == null || c == null || !p.getString("id").equals(c.getString("postid"))
						|| user(b, f.get("stfid")) == null || empty(f.get("note")))
					return Backend.result("0");
				b.table(BACKS).add(back(b, p, f.get("stfid"), f.get("note"), f.get("agnote"), c.getString("id")));
				return Backend.result("1");
			}
		});
		// Praise of a comment ("0") or a reply ("1"); the app sends no user, so each one counts.
		b.on(Const.LOAD_DZDING, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject c = back(b, f.get("id"), f.get("typ"));
				if (c == null)
					return Backend.result("0");
				c.put("dz", String.valueOf(c.getIntValue("dz") + 1));
				return Backend.result("1");
			}
		});
		// TalkAcceptMsgItemActivity sends no typ: then either kind is found by its id.
		b.on(Const.DEL_BACKPOST, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject c = back(b, f.get("id"), f.get("typ"));
				if (c == null)
					return Backend.result("0");
				b.table(BACKS).remove(c);
				return Backend.result("1");
			}
		});
		// MyAcceptMsgActivity: what others wrote to the user, newest first. A comment on one of the
		// user's topics has bt = the topic's title and ag ""; a reply to one of the user's comments
		// has bt = the quoted comment and ag = the topic's title. id is the topic's.
		b.on(Const.LOAD_POSTDING, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid");
				JSONArray out = new JSONArray();
				for (int i = b.table(BACKS).size() - 1; i >= 0; i--) {
					JSONObject c = b.table(BACKS).getJSONObject(i);
					JSONObject p = post(b, f.get("compCode"), c.getString("postid"));
					if (p == null || me == null || me.equals(c.getString("stfid")))
						continue;
					JSONObject quoted = empty(c.getString("agid")) ? null : b.find(BACKS, "id", c.getString("agid"));
					boolean reply = quoted != null && me.equals(quoted.getString("stfid"));
					if (!reply && !(empty(c.getString("agid")) && me.equals(p.getString("stfid"))))
						continue;
					JSONObject r = new JSONObject();
					r.put("id", p.getString("id"));
					r.put("time", c.getString("time"));
					r.put("note", c.getString("text"));
					r.put("bt", reply ? c.getString("ag") : p.getString("bt"));
					r.put("ag", reply ? p.getString("bt") : "");
					author(b, r, user(b, c.getString("stfid")), false);
					out.add(r);
				}
				return out;
			}
		});
	}

	/** The company's topics in the order they were posted. */
	static List<JSONObject> posts(Backend b, String comp) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : b.table(POSTS))
			if (((JSONObject) o).getString("compCode").equals(comp))
				rows.add((JSONObject) o);
		return rows;
	}

	static JSONObject post(Backend b, String comp, String id) {
		JSONObject p = b.find(POSTS, "id", id);
		return p != null && p.getString("compCode").equals(comp) ? p : null;
	}

	/** A topic's comments and replies in the order they were written. */
	static List<JSONObject> comments(Backend b, JSONObject p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : b.table(BACKS))
			if (((JSONObject) o).getString("postid").equals(p.getString("id")))
				rows.add((JSONObject) o);
		return rows;
	}

	/** A comment (typ "0") or reply (typ "1") by id; any kind when typ is not sent. */
	static JSONObject back(Backend b, String id, String typ) {
		JSONObject c = b.find(BACKS, "id", id);
		if (c == null || typ == null)
			return c;
		return typ.equals(empty(c.getString("agid")) ? "0" : "1") ? c : null;
	}

	static JSONObject back(Backend b, JSONObject p, String stfid, String text, String ag, String agid) {
		JSONObject c = new JSONObject();
		c.put("id", nextId(b.table(BACKS), 1951));
		c.put("postid", p.getString("id"));
		c.put("stfid", stfid);
		c.put("text", text);
		c.put("time", now());
		c.put("dz", "0");
		c.put("ag", ag == null ? "" : ag);
		c.put("agid", agid == null ? "" : agid);
		return c;
	}

	static JSONArray list(Backend b, List<JSONObject> rows, boolean near) {
		JSONArray out = new JSONArray();
		for (JSONObject p : rows) {
			JSONObject r = new JSONObject();
			for (String k : new String[] { "id", "stfid", "time", "bt", "note", "fx", "dz", "imga", "imgb", "imgc" })
				r.put(k, p.getString(k));
			r.put("pl", String.valueOf(comments(b, p).size()));
			if (near) {
				r.put("jd", p.getString("jd"));
				r.put("wd", p.getString("wd"));
			}
			author(b, r, user(b, p.getString("stfid")), true);
			out.add(r);
		}
		return out;
	}

	/**
	 * The writer's name, sex, picture and place. A user without a picture gets the default picture
	 * (Picasso refuses "").
	 */
	static void author(Backend b, JSONObject r, JSONObject u, boolean sex) {
		String img = u == null ? null : u.getString("userImg");
		r.put("name", u == null ? "" : u.getString("userName"));
		r.put("img", empty(img) ? Resume.defaultImg(b, u == null ? null : u.getString("sex")) : img);
		r.put("prov", u == null || u.getString("prov") == null ? "" : u.getString("prov"));
		if (sex)
			r.put("sex", u == null || u.getString("sex") == null ? "" : u.getString("sex"));
	}

	static JSONObject user(Backend b, String stfid) {
		return b.find("users", "stfid", stfid);
	}

	static String nextId(JSONArray t, int first) {
		int max = first - 1;
		for (Object o : t)
			max = Math.max(max, ((JSONObject) o).getIntValue("id"));
		return String.valueOf(max + 1);
	}

	/** A decimal position as text; "0" when none was sent. */
	static String number(String s) {
		try {
			return String.valueOf(Double.parseDouble(s));
		} catch (Exception e) {
			return "0";
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
