/*
 * Backend replacement (see Backend): the operations of the older module's field work.
 * The field staff (fw_staff: stfid, dept, leader) sit in departments (fw_depts); names come from
 * users. A task (fw_tasks) goes to its receivers as one reply row each (fw_replies, state "0" waits
 * for the receiver, "1" answered and waits for the publisher, "2" closed; sending back sets "0"
 * again). Notices (fw_notices) list their receivers. Sales and stock figures (fw_figures, typ 1/2)
 * and display and competitor entries (fw_shows, typ 1/2) are one entry per person, kind and day;
 * the daily report is that day's entries. Visits (fw_visits) carry their place; reviews
 * (fw_reviews, typ 1 daily report, 2 visits) one note per person, kind and day.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class FieldWork {
	/** Ids of created rows: "21" followed by this counter (this class's id range). */
	static int seq = 50;

	static void register(final Backend b) {
		// RenWuGuanLi, YeWu: tasks waiting for stfid's answer, answers waiting for stfid to close.
		b.on(Const.REN_WU_SHU_LIANG, new Backend.Op() {
			public Object call(Map<String, String> f) {
				int renwu = 0, fankui = 0;
				if (me(b, f) != null)
					for (Object o : b.table("fw_replies")) {
						JSONObject r = (JSONObject) o;
						if ("0".equals(r.getString("state")) && r.getString("to").equals(f.get("stfid")))
							renwu++;
						if ("1".equals(r.getString("state")) && task(b, r).getString("from").equals(f.get("stfid")))
							fankui++;
					}
				JSONObject r = new JSONObject();
				r.put("renwu", renwu);
				r.put("fankui", fankui);
				return r;
			}
		});
		// FaBuRenWu, FaBuTongZhi: the receiver kinds [{name, code}]; the last one is "chosen people".
		b.on(Const.JIE_SHOU_REN_LEI_BIE, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray a = new JSONArray();
				for (Object o : b.table("fw_recvTypes"))
					a.add(pick((JSONObject) o, "name", "code"));
				return a;
			}
		});
		// XuanZeJieShouRen: the other staff, one array per department (none empty).
		b.on(Const.JIE_SHOU_REN, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray groups = new JSONArray();
				if (me(b, f) != null)
					for (Object d : b.table("fw_depts")) {
						JSONArray g = people(b, f.get("stfid"), ((JSONObject) d).getString("code"));
						if (!g.isEmpty())
							groups.add(g);
					}
				return groups;
			}
		});
		// XuanZheJieShouRen1: the same people in one list.
		b.on(Const.JIE_SHOU_REN1, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return me(b, f) == null ? new JSONArray() : people(b, f.get("stfid"), null);
			}
		});
		// FaBuRenWu: title, context, typ (receiver kind), toid ("id;id" for chosen people).
		b.on(Const.FA_BU_REN_WU, new Backend.Op() {
			public Object call(Map<String, String> f) {
				List<String> to = receivers(b, f, f.get("toid"));
				if (to == null || empty(f.get("title")) || empty(f.get("context")))
					return Backend.result("0");
				JSONObject t = new JSONObject();
				t.put("id", id());
				t.put("from", f.get("stfid"));
				t.put("title", f.get("title"));
				t.put("content", f.get("context"));
				t.put("time", now("yyyy-MM-dd HH:mm:ss"));
				b.table("fw_tasks").add(t);
				for (String s : to) {
					JSONObject r = new JSONObject();
					r.put("id", id());
					r.put("task", t.getString("id"));
					r.put("to", s);
					r.put("state", "0");
					r.put("memo", "");
					b.table("fw_replies").add(r);
				}
				return Backend.result("1");
			}
		});
		// ChaKanRenWu1: the tasks waiting for stfid's answer; id is the reply row FAN_KUI takes.
		b.on(Const.CHA_KAN_REN_WU, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray a = new JSONArray();
				for (Object o : b.table("fw_replies")) {
					JSONObject r = (JSONObject) o, t = task(b, r);
					if ("0".equals(r.getString("state")) && r.getString("to").equals(f.get("stfid")) && me(b, f) != null)
						a.add(0, entry(r.getString("id"), t.getString("title"), t.getString("content"),
								t.getString("time"), name(b, t.getString("from")), r.getString("memo"), ""));
				}
				return a;
			}
		});
		// ChaKanFanKui1: the answers to stfid's tasks waiting to be closed or sent back.
		b.on(Const.CHA_KAN_FAN_KUI, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray a = new JSONArray();
				for (Object o : b.table("fw_replies")) {
					JSONObject r = (JSONObject) o, t = task(b, r);
					if ("1".equals(r.getString("state")) && t.getString("from").equals(f.get("stfid")) && me(b, f) != null)
						a.add(0, entry(r.getString("id"), t.getString("title"), r.getString("context"),
								r.getString("time"), name(b, r.getString("to")), "1".equals(r.getString("flag")) ? "接受" : "拒绝",
								r.getString("url")));
				}
				return a;
			}
		});
		// RenWuXiangQing (typ 1: the receiver accepts, flag 1, or rejects, flag 2, with a reason) and
		// FanKuiXiangQing (typ 2: the publisher closes, flag 1, or sends back, flag 2, with a reason).
		b.on(Const.FAN_KUI, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject r = b.find("fw_replies", "id", f.get("id"));
				String flag = f.get("flag"), note = f.get("context");
				if (r == null || me(b, f) == null || !("1".equals(flag) || "2".equals(flag))
						|| "2".equals(flag) && empty(note))
					return Backend.result("0");
				String stfid = f.get("stfid");
				if ("1".equals(f.get("typ")) && "0".equals(r.getString("state")) && r.getString("to").equals(stfid)) {
					r.put("state", "1");
					r.put("flag", flag);
					r.put("context", note == null ? "" : note);
					r.put("url", photo(b, Const.FAN_KUI, r.getString("id"), f.get("imgfile")));
					r.put("time", now("yyyy-MM-dd HH:mm:ss"));
				} else if ("2".equals(f.get("typ")) && "1".equals(r.getString("state"))
						&& task(b, r).getString("from").equals(stfid)) {
					r.put("state", "1".equals(flag) ? "2" : "0");
					r.put("memo", "1".equals(flag) ? "结案" : "退回：" + note);
				} else
					return Backend.result("0");
				return Backend.result("1");
			}
		});

		// FaBuTongZhi: title, context, typ (receiver kind), fromid (the chosen people "id;id").
		b.on(Const.FA_BU_TONG_ZHI, new Backend.Op() {
			public Object call(Map<String, String> f) {
				List<String> to = receivers(b, f, f.get("fromid"));
				if (to == null || empty(f.get("title")) || empty(f.get("context")))
					return Backend.result("0");
				JSONObject n = new JSONObject();
				n.put("id", id());
				n.put("from", f.get("stfid"));
				n.put("theme", f.get("title"));
				n.put("content", f.get("context"));
				n.put("time", now("yyyy-MM-dd HH:mm:ss"));
				n.put("to", to);
				b.table("fw_notices").add(n);
				return Backend.result("1");
			}
		});
		// ShangJiTongZhi(2), YeWu: the notices to stfid of this week (flag 1), month (2) or all (3).
		b.on(Const.SHANG_JI_TONG_ZHI, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String since = "1".equals(f.get("flag")) ? LocalDate.now().with(DayOfWeek.MONDAY).toString()
						: "2".equals(f.get("flag")) ? now("yyyy-MM") : "3".equals(f.get("flag")) ? "" : null;
				JSONArray a = new JSONArray();
				String stfid = f.get("stfid");
				for (Object o : b.table("fw_notices")) {
					JSONObject n = (JSONObject) o;
					if (since != null && me(b, f) != null && n.getJSONArray("to").contains(stfid)
							&& n.getString("time").compareTo(since) >= 0) {
						JSONObject e = pick(n, "id", "theme", "content", "time");
						e.put("fromname", name(b, n.getString("from")));
						e.put("toname", name(b, stfid));
						e.put("recvid", stfid);
						a.add(0, e);
					}
				}
				return a;
			}
		});

		// RiBaoGuanLi: the entries after "my daily report" [{code, name}].
		b.on(Const.RI_BAO_GUAN_LI, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray a = new JSONArray();
				if (me(b, f) != null)
					for (Object o : b.table("fw_menu"))
						a.add(pick((JSONObject) o, "code", "name"));
				return a;
			}
		});
		// XiaoLiangGuanLi (typ 1 sales), KuCunGuanLi (typ 2 stock): the products with today's figures.
		b.on(Const.XIAO_LIANG_GUAN_LI, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray a = new JSONArray();
				if (me(b, f) == null || !kind(f))
					return a;
				JSONObject day = day(b, "fw_figures", f.get("stfid"), f.get("typ"), now("yyyy-MM-dd"));
				for (Object o : b.table("fw_products")) {
					JSONObject p = (JSONObject) o;
					JSONObject e = pick(p, "id", "name", "type");
					e.put("fee", day == null ? null : day.getJSONObject("figures").getString(p.getString("id")));
					e.put("url", day == null ? "" : day.getString("url"));
					e.put("memo", day == null ? "" : day.getString("memo"));
					a.add(e);
				}
				return a;
			}
		});
		// Today's figures: context "id,fee;id,fee;", memo and a photo; they replace today's earlier ones.
		b.on(Const.TI_JIAO_XIAO_LIANG, new Backend.Op() {
			public Object call(Map<String, String> f) {
				if (me(b, f) == null || !kind(f) || empty(f.get("context")))
					return Backend.result("0");
				JSONObject figures = new JSONObject();
				for (String pair : f.get("context").split(";")) {
					String[] v = pair.split(",");
					if (pair.isEmpty())
						continue;
					if (v.length != 2 || b.find("fw_products", "id", v[0]) == null || !v[1].matches("\\d+(\\.\\d+)?"))
						return Backend.result("0");
					figures.put(v[0], v[1]);
				}
				JSONObject e = today(b, "fw_figures", f);
				e.put("figures", figures);
				e.put("memo", f.get("memo") == null ? "" : f.get("memo"));
				e.put("url", photo(b, Const.TI_JIAO_XIAO_LIANG, e.getString("id"), f.get("imgfile")));
				return Backend.result("1");
			}
		});
		// ChenLieGuanLi (typ 1 display), JingPinGuanLi (typ 2 competitor): the day's entry, [] if none.
		b.on(Const.CHA_KAN_CHEN_JIN, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray a = new JSONArray();
				JSONObject e = me(b, f) == null ? null : day(b, "fw_shows", f.get("stfid"), f.get("typ"), date(f.get("time")));
				if (e != null)
					a.add(pick(e, "text", "img0", "img1"));
				return a;
			}
		});
		// Today's entry: context and up to two photos (imgfilea, imgfileb); text or a photo needed.
		b.on(Const.TI_JIAO_CHEN_LIE, new Backend.Op() {
			public Object call(Map<String, String> f) {
				if (me(b, f) == null || !kind(f)
						|| empty(f.get("context")) && empty(f.get("imgfilea")) && empty(f.get("imgfileb")))
					return Backend.result("0");
				JSONObject e = today(b, "fw_shows", f);
				e.put("text", f.get("context") == null ? "" : f.get("context"));
				e.put("img0", photo(b, Const.TI_JIAO_CHEN_LIE, e.getString("id") + "a", f.get("imgfilea")));
				e.put("img1", photo(b, Const.TI_JIAO_CHEN_LIE, e.getString("id") + "b", f.get("imgfileb")));
				return Backend.result("1");
			}
		});
		// WoDeRiBao, RiBaoShengHe: the day's entries of stfid as groups {name, product, img, desc}.
		b.on(Const.WO_DE_RI_BAO, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray a = new JSONArray();
				String stfid = f.get("stfid"), d = date(f.get("time"));
				String[][] kinds = { { "fw_figures", "1", "销量" }, { "fw_figures", "2", "库存" },
						{ "fw_shows", "1", "陈列" }, { "fw_shows", "2", "竞品" } };
				for (String[] k : kinds) {
					JSONObject e = me(b, f) == null ? null : day(b, k[0], stfid, k[1], d);
					if (e == null)
						continue;
					JSONObject g = new JSONObject();
					JSONArray product = new JSONArray(), img = new JSONArray();
					if (k[0].equals("fw_figures")) {
						for (Object o : b.table("fw_products")) {
							JSONObject p = (JSONObject) o;
							String val = e.getJSONObject("figures").getString(p.getString("id"));
							if (val != null) {
								JSONObject pv = new JSONObject();
								pv.put("code", p.getString("name"));
								pv.put("val", val);
								product.add(pv);
							}
						}
						if (!e.getString("url").isEmpty())
							img.add(e.getString("url"));
					} else
						for (String s : new String[] { e.getString("img0"), e.getString("img1") })
							if (!s.isEmpty())
								img.add(s);
					g.put("name", k[2]);
					g.put("product", product);
					g.put("img", img);
					g.put("desc", e.getString(k[0].equals("fw_figures") ? "memo" : "text"));
					a.add(g);
				}
				return a;
			}
		});
		// WoDeRiBao: the reviewer's opinion on stfid's report of that day, {} while not reviewed.
		b.on(Const.RI_BAO_YI_JIAN, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject r = review(b, "1", f.get("stfid"), date(f.get("time")));
				JSONObject o = new JSONObject();
				if (r != null && me(b, f) != null)
					o.put("opinion", r.getString("note"));
				return o;
			}
		});
		// RiBaoShengHe (typ 1) and ZouFangShengHe (typ 2): stfid reviews toid's day with a note.
		b.on(Const.SHEN_HE_RI_BAO, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String typ = f.get("typ"), d = date(f.get("time")), toid = f.get("toid");
				if (me(b, f) == null || staff(b, toid) == null || toid.equals(f.get("stfid")) || d == null
						|| empty(f.get("note")) || !("1".equals(typ) || "2".equals(typ)))
					return Backend.result("0");
				JSONObject r = review(b, typ, toid, d);
				if (r == null) {
					r = new JSONObject();
					r.put("typ", typ);
					r.put("toid", toid);
					r.put("date", d);
					b.table("fw_reviews").add(r);
				}
				r.put("by", f.get("stfid"));
				r.put("note", f.get("note"));
				return Backend.result("1");
			}
		});

		// FaBuZouFang: a visit with its reason (desc), place and an optional photo.
		b.on(Const.FA_BU_ZOU_FANG, new Backend.Op() {
			public Object call(Map<String, String> f) {
				if (me(b, f) == null || empty(f.get("desc")) || empty(f.get("location"))
						|| num(f.get("latitude")) == 0 || num(f.get("longitude")) == 0)
					return Backend.result("0");
				JSONObject v = new JSONObject();
				v.put("id", id());
				v.put("stfid", f.get("stfid"));
				v.put("exp", f.get("desc"));
				v.put("local", f.get("location"));
				v.put("latitude", f.get("latitude"));
				v.put("longitude", f.get("longitude"));
				v.put("error", f.get("error"));
				v.put("url", photo(b, Const.FA_BU_ZOU_FANG, v.getString("id"), f.get("imgfile")));
				v.put("time", now("yyyy-MM-dd HH:mm"));
				b.table("fw_visits").add(v);
				return Backend.result("1");
			}
		});
		// ZouFangGuanLi, ZouFangShengHe: stfid's visits of the day ("yyyy-M-d"), in time order.
		b.on(Const.CHA_KAN_ZOU_FANG, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray a = new JSONArray();
				String d = date(f.get("time"));
				for (Object o : b.table("fw_visits")) {
					JSONObject v = (JSONObject) o;
					if (me(b, f) != null && v.getString("stfid").equals(f.get("stfid")) && v.getString("time").startsWith(d + " ")) {
						JSONObject e = pick(v, "time", "exp", "local", "latitude", "longitude", "url");
						e.put("name", name(b, v.getString("stfid")));
						a.add(e);
					}
				}
				return a;
			}
		});
	}

	/** The caller's field-staff row when stfid is one of them in the posted company, else null. */
	static JSONObject me(Backend b, Map<String, String> f) {
		JSONObject u = b.find("users", "stfid", f.get("stfid"));
		return u == null || !u.getString("compCode").equals(f.get("compCode")) ? null : staff(b, f.get("stfid"));
	}

	static JSONObject staff(Backend b, String stfid) {
		return b.find("fw_staff", "stfid", stfid);
	}

	static String name(Backend b, String stfid) {
		JSONObject u = b.find("users", "stfid", stfid);
		return u == null ? "" : u.getString("userName");
	}

	static JSONObject task(Backend b, JSONObject reply) {
		return b.find("fw_tasks", "id", reply.getString("task"));
	}

	/** The field staff other than stfid, of one department (all when dept is null), as picker rows. */
	static JSONArray people(Backend b, String stfid, String dept) {
		JSONArray a = new JSONArray();
		for (Object o : b.table("fw_staff")) {
			JSONObject s = (JSONObject) o;
			if (s.getString("stfid").equals(stfid) || dept != null && !dept.equals(s.getString("dept")))
				continue;
			JSONObject c = new JSONObject();
			c.put("id", s.getString("stfid"));
			c.put("name", name(b, s.getString("stfid")));
			c.put("code", s.getString("stfid"));
			c.put("pid", s.getString("dept"));
			c.put("typ", b.find("fw_depts", "code", s.getString("dept")).getString("name"));
			a.add(c);
		}
		return a;
	}

	/**
	 * The receivers a kind names for the sender: "1" its staff (those it leads), "2" its department,
	 * "3" the chosen people (ids "id;id"). Null when the sender or a chosen id is unknown or nobody
	 * is left.
	 */
	static List<String> receivers(Backend b, Map<String, String> f, String ids) {
		JSONObject me = me(b, f);
		String typ = f.get("typ");
		List<String> to = new ArrayList<String>();
		if (me == null)
			return null;
		if ("3".equals(typ)) {
			for (String id : (ids == null ? "" : ids).split(";"))
				if (!id.isEmpty() && !to.contains(id)) {
					if (staff(b, id) == null)
						return null;
					to.add(id);
				}
		} else
			for (Object o : b.table("fw_staff")) {
				JSONObject s = (JSONObject) o;
				if (!s.getString("stfid").equals(me.getString("stfid"))
						&& ("1".equals(typ) && me.getString("stfid").equals(s.getString("leader"))
								|| "2".equals(typ) && me.getString("dept").equals(s.getString("dept"))))
					to.add(s.getString("stfid"));
			}
		return to.isEmpty() ? null : to;
	}

	/** The entry of a table for stfid, kind and day, or null. */
	static JSONObject day(Backend b, String table, String stfid, String typ, String day) {
		for (Object o : b.table(table)) {
			JSONObject e = (JSONObject) o;
			if (e.getString("stfid").equals(stfid) && e.getString("typ").equals(typ) && e.getString("date").equals(day))
				return e;
		}
		return null;
	}

	/** Today's entry of the caller for the posted kind, made when there is none yet. */
	static JSONObject today(Backend b, String table, Map<String, String> f) {
		String d = now("yyyy-MM-dd");
		JSONObject e = day(b, table, f.get("stfid"), f.get("typ"), d);
		if (e == null) {
			e = new JSONObject();
			e.put("id", id());
			e.put("stfid", f.get("stfid"));
			e.put("typ", f.get("typ"));
			e.put("date", d);
			b.table(table).add(e);
		}
		return e;
	}

	static JSONObject review(Backend b, String typ, String toid, String day) {
		for (Object o : b.table("fw_reviews")) {
			JSONObject r = (JSONObject) o;
			if (r.getString("typ").equals(typ) && r.getString("toid").equals(toid) && r.getString("date").equals(day))
				return r;
		}
		return null;
	}

	/** A photo field: "" none, an earlier URL sent back, or an uploaded file (its name) under path. */
	static String photo(Backend b, String path, String id, String file) {
		if (empty(file))
			return "";
		return file.startsWith("http") ? file : b.keep(b.root() + path + "/img/" + id + "/" + file, file);
	}

	static boolean kind(Map<String, String> f) {
		return "1".equals(f.get("typ")) || "2".equals(f.get("typ"));
	}

	static JSONObject entry(String id, String title, String content, String time, String fromname, String memo,
			String url) {
		JSONObject e = new JSONObject();
		e.put("id", id);
		e.put("title", title);
		e.put("content", content);
		e.put("time", time);
		e.put("fromname", fromname);
		e.put("memo", memo == null ? "" : memo);
		e.put("url", url == null ? "" : url);
		return e;
	}

	static JSONObject pick(JSONObject row, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.put(k, row.getString(k));
		return o;
	}

	/** A day "yyyy-M-d" or "yyyy-MM-dd" as "yyyy-MM-dd", or null. */
	static String date(String s) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
			in.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(s == null ? "" : s));
		} catch (ParseException e) {
			return null;
		}
	}

	static String now(String fmt) {
		return new SimpleDateFormat(fmt, Locale.US).format(new Date());
	}

	static String id() {
		return "21" + seq++;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
