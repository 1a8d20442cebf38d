/*
 * Backend replacement (see Backend): the operations of résumé and profile.
 * State: the profile in the "users" row (name, sex, birth, regaddress, address "place#street",
 * jobcon, jobyear, jobaddr, wchat, qq, hy, zwlx, imgfile, idenstyle, perflag = labels joined by
 * "#"); work experience in "res_work" {id, stfid, comp, job, stime, etime, note}; education in
 * "res_edu" {id, stfid, school, edu, pro, stime, etime, note}; the pickers' entries in "res_base"
 * {id, typ, comp} (typ 0 company, 1 position, 2 school, 3 major, 4 industry, 5 job type). Dates of
 * experience are "yyyy-M"; an end may be "至今".
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Resume {
	/** The name the app reads as "no name given yet" (only the phone is shown then). */
	static final String NO_NAME = "xC1dsVjawuc=";
	static final String NOW = "至今";
	static final List<String> EDU = Arrays.asList("专科", "本科", "硕士", "博士", "其他");
	static final int MAX_LABELS = 10;

	static void register(final Backend b) {
		// The profile, read by MessageActivity, Fragment_Me and the screens that show a person.
		b.on(Const.VIEW_EMP_INFO, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = b.find("users", "stfid", f.get("stfid"));
				if (u == null)
					return Backend.result("0");
				return profile(b, u);
			}
		});
		// MessageActivity's save: a multipart imgfile part is a new photo (its file name is kept),
		// a text imgfile is the current image. Name, sex and birth stay as they are once the
		// identity is verified (idenstyle "1"); the phone changes only through its own screens.
		b.on(Const.BAO_CUN_EMP_INFO, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = b.find("users", "stfid", f.get("stfid"));
				String name = orEmpty(f.get("name")), sex = orEmpty(f.get("sex")), birth = orEmpty(f.get("birth"));
				if (u == null || name.isEmpty() || !(sex.isEmpty() || "男".equals(sex) || "女".equals(sex))
						|| !(birth.isEmpty() || birthOk(birth)))
					return Backend.result("0");
				if (!verified(u)) {
					u.put("name", name);
					u.put("userName", name);
					u.put("sex", sex);
					u.put("birth", birth);
				}
				for (String k : new String[] { "regaddress", "address", "jobcon", "jobyear", "jobaddr", "hy",
						"zwlx", "wchat" })
					u.put(k, orEmpty(f.get(k)));
				u.put("qq", orEmpty(f.get("QQ")));
				addBase(b, "4", u.getString("hy"));
				addBase(b, "5", u.getString("zwlx"));
				String img = orEmpty(f.get("imgfile"));
				if (!img.isEmpty() && !img.contains("/")) {
					u.put("imgfile", b.keep(photoRoot(b) + img, img));
					u.put("userImg", u.getString("imgfile"));
				} else if (img.contains("://") && !img.endsWith("png")) {
					u.put("imgfile", img);
				}
				return Backend.result("1");
			}
		});
		// Labels: typ "1" reads them (joined by "#"), typ "0" replaces them.
		b.on(Const.GET_FLAG_INFO, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = b.find("users", "stfid", f.get("stfid"));
				if (u == null)
					return Backend.result("0");
				if ("1".equals(f.get("typ")))
					return Backend.result(orEmpty(u.getString("perflag")));
				String flag = orEmpty(f.get("flag"));
				if (!"0".equals(f.get("typ")) || flag.split("#").length > MAX_LABELS)
					return Backend.result("0");
				u.put("perflag", flag);
				return Backend.result("1");
			}
		});
		b.on(Const.GONG_ZUO_JING_YAN, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray out = new JSONArray();
				for (JSONObject r : rows(b, "res_work", f.get("stfid")))
					out.add(pick(r, "id", "comp", "job", "stime", "etime", "note"));
				return out;
			}
		});
		// Adds (typ "0", id "-1") or changes (typ "1") one work experience of the user.
		b.on(Const.BAO_CUN_JING_YAN, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String comp = orEmpty(f.get("comp")), job = orEmpty(f.get("post"));
				if (b.find("users", "stfid", f.get("stfid")) == null || comp.isEmpty() || job.isEmpty()
						|| !periodOk(f.get("stime"), f.get("etime")))
					return Backend.result("0");
				JSONObject r = target(b, "res_work", f);
				if (r == null)
					return Backend.result("0");
				r.put("comp", comp);
				r.put("job", job);
				r.put("stime", f.get("stime"));
				r.put("etime", f.get("etime"));
				r.put("note", orEmpty(f.get("note")));
				addBase(b, "0", comp);
				addBase(b, "1", job);
				return Backend.result("1");
			}
		});
		b.on(Const.JIAO_YUE_JING_YAN, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray out = new JSONArray();
				for (JSONObject r : rows(b, "res_edu", f.get("stfid")))
					out.add(pick(r, "id", "stime", "etime", "school", "edu", "pro", "note"));
				return out;
			}
		});
		b.on(Const.BAO_CUN_JIAO_YU, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String school = orEmpty(f.get("school")), pro = orEmpty(f.get("pro"));
				if (b.find("users", "stfid", f.get("stfid")) == null || school.isEmpty() || pro.isEmpty()
						|| !EDU.contains(f.get("edu")) || !periodOk(f.get("stime"), f.get("etime")))
					return Backend.result("0");
				JSONObject r = target(b, "res_edu", f);
				if (r == null)
					return Backend.result("0");
				r.put("school", school);
				r.put("pro", pro);
				r.put("edu", f.get("edu"));
				r.put("stime", f.get("stime"));
				r.put("etime", f.get("etime"));
				r.put("note", orEmpty(f.get("note")));
				addBase(b, "2", school);
				addBase(b, "3", pro);
				return Backend.result("1");
			}
		});
		// Deletes one of the user's experiences: typ "0" work, "1" education.
		b.on(Const.SHAN_CHU_JIN_LIN, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String table = "0".equals(f.get("typ")) ? "res_work" : "1".equals(f.get("typ")) ? "res_edu" : null;
				if (table != null)
					for (Iterator<Object> it = b.table(table).iterator(); it.hasNext();) {
						JSONObject r = (JSONObject) it.next();
						if (r.getString("id").equals(f.get("id")) && r.getString("stfid").equals(f.get("stfid"))) {
							it.remove();
							return Backend.result("1");
						}
					}
				return Backend.result("0");
			}
		});
		// A picker's entries of one kind whose name holds the text ("" = all), each name once.
		b.on(Const.VIEW_BACK, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray type = new JSONArray();
				List<String> seen = new ArrayList<String>();
				for (Object o : b.table("res_base")) {
					JSONObject r = (JSONObject) o;
					String name = r.getString("comp");
					if (r.getString("typ").equals(f.get("typ")) && name.contains(orEmpty(f.get("text")))
							&& !seen.contains(name)) {
						seen.add(name);
						JSONObject item = new JSONObject();
						item.put("comp", name);
						type.add(item);
					}
				}
				JSONObject res = new JSONObject();
				res.put("type", type);
				return res;
			}
		});
	}

	/** The profile answer: every field some caller reads, "" where nothing is stored. */
	static JSONObject profile(Backend b, JSONObject u) {
		JSONObject p = new JSONObject();
		String stfid = u.getString("stfid");
		String name = orEmpty(u.getString("name"));
		if (name.isEmpty()) {
			String user = orEmpty(u.getString("userName"));
			name = user.isEmpty() || user.equals(u.getString("phone")) ? NO_NAME : user;
		}
		String sex = orEmpty(u.getString("sex"));
		String img = orEmpty(u.getString("imgfile"));
		p.put("imgfile", img.isEmpty() ? defaultImg(b, sex) : img);
		p.put("idenstyle", verified(u) ? "1" : "0");
		p.put("name", name);
		p.put("sex", sex);
		for (String k : new String[] { "birth", "regaddress", "address", "jobcon", "jobyear", "jobaddr", "phone",
				"wchat", "qq", "hy", "zwlx" })
			p.put(k, orEmpty(u.getString(k)));
		String labels = orEmpty(u.getString("perflag"));
		p.put("perflag", labels);
		p.put("pervalue", labels);
		// The company under the name: the HR system's when bound, else the current job's.
		String comp = "1".equals(u.getString("hrmCheck")) ? orEmpty(u.getString("hrmCompName")) : "";
		List<JSONObject> work = rows(b, "res_work", stfid);
		for (JSONObject r : work)
			if (comp.isEmpty() && NOW.equals(r.getString("etime")))
				comp = r.getString("comp");
		p.put("comp", comp);
		// How complete the résumé is, in percent.
		int filled = img.isEmpty() ? 0 : 1, total = 14;
		for (String k : new String[] { "sex", "birth", "regaddress", "address", "jobcon", "jobyear", "jobaddr",
				"hy", "zwlx", "perflag" })
			if (!p.getString(k).isEmpty())
				filled++;
		filled += (NO_NAME.equals(name) ? 0 : 1) + (work.isEmpty() ? 0 : 1)
				+ (rows(b, "res_edu", stfid).isEmpty() ? 0 : 1);
		p.put("perinfo", String.valueOf(filled * 100 / total));
		return p;
	}

	/** The identity is verified: seeded so, or the real-name check (Me's "auth") passed. */
	static boolean verified(JSONObject u) {
		return "1".equals(u.getString("idenstyle")) || "1".equals(u.getString("auth"));
	}

	/** Where the replacement serves uploaded photos (Backend keeps a photo under its URL). */
	static String photoRoot(Backend b) {
		return "http://127.0.0.1:" + b.port() + "/photo/";
	}

	/** The default picture of a person without one (placeholders that Backend serves). */
	static String defaultImg(Backend b, String sex) {
		return photoRoot(b) + ("女".equals(sex) ? "woman.png" : "man.png");
	}

	/** The user's rows of a table, the latest start first. */
	static List<JSONObject> rows(Backend b, String table, String stfid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : b.table(table))
			if (((JSONObject) o).getString("stfid").equals(stfid))
				list.add((JSONObject) o);
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return month(y.getString("stime")) - month(x.getString("stime"));
			}
		});
		return list;
	}

	/** A new row (id "-1", typ "0") or the user's row of that id (typ "1"); null if none. */
	static JSONObject target(Backend b, String table, Map<String, String> f) {
		if ("0".equals(f.get("typ")) && "-1".equals(f.get("id"))) {
			JSONObject r = new JSONObject();
			r.put("id", nextId(b));
			r.put("stfid", f.get("stfid"));
			b.table(table).add(r);
			return r;
		}
		if (!"1".equals(f.get("typ")))
			return null;
		JSONObject r = b.find(table, "id", f.get("id"));
		return r != null && r.getString("stfid").equals(f.get("stfid")) ? r : null;
	}

	/** A typed new name becomes one of the picker's entries. */
	static void addBase(Backend b, String typ, String name) {
		if (name == null || name.isEmpty())
			return;
		for (Object o : b.table("res_base"))
			if (typ.equals(((JSONObject) o).getString("typ")) && name.equals(((JSONObject) o).getString("comp")))
				return;
		JSONObject r = new JSONObject();
		r.put("id", nextId(b));
		r.put("typ", typ);
		r.put("comp", name);
		b.table("res_base").add(r);
	}

	static String nextId(Backend b) {
		int max = 1700;
		for (String t : new String[] { "res_work", "res_edu", "res_base" })
			for (Object o : b.table(t))
				max = Math.max(max, Integer.parseInt(((JSONObject) o).getString("id")));
		return String.valueOf(max + 1);
	}

	/** A start "yyyy-M" not after this month, and an end "至今" or between the start and now. */
	static boolean periodOk(String stime, String etime) {
		int now = month(Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1));
		int start = month(stime), end = NOW.equals(etime) ? now : month(etime);
		return start > 0 && end > 0 && start <= end && end <= now;
	}

	/** Months since year 0 of a "yyyy-M" text, or -1. */
	static int month(String t) {
		try {
			String[] p = t.split("-");
			int m = Integer.parseInt(p[1]);
			return p.length == 2 && m >= 1 && m <= 12 ? Integer.parseInt(p[0]) * 12 + m - 1 : -1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** A real date "yyyy-MM-dd" not after today. */
	static boolean birthOk(String t) {
		try {
			java.time.LocalDate d = java.time.LocalDate.parse(t);
			return !d.isAfter(java.time.LocalDate.now());
		} catch (RuntimeException e) {
			return false;
		}
	}

	static JSONObject pick(JSONObject r, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.put(k, orEmpty(r.getString(k)));
		return o;
	}

	static String orEmpty(String v) {
		return v == null ? "" : v;
	}
}
