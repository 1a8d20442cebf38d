/*
 * Backend replacement (see Backend): the operations of find work and recommendations.
 * Tables: job_positions (the jobs, with their city and area), job_cities (cities and their areas),
 * job_companies, job_collects (stfid, jobid), job_reports, job_resumes (the HR side's resumes:
 * addMain/addSub01/addSub02, state = HR handling type) and job_nominations (jobid, stfid = the
 * candidate, nominator, rcid = the resume, flag "head&&code#time@code#time..."; an own application
 * has nominator = candidate).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.mi.entity.Model;
import com.quametec.constant.Const;
import com.quametec.tools.URL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Jobs {
	/** The fields of a job as the screens read them (FindWork_Item). */
	static final String[] JOB = { "id", "compid", "rcid", "name", "stype", "pay", "jobexp", "edu", "sex", "age",
			"tjpay", "allow", "note", "workloc", "week", "person", "rzcomp", "zpcomp", "zpxy", "intime", "rtime",
			"img" };

	static void register(final Backend b) {
		// The cities of the picker: [{city}].
		b.on(Const.LOAD_CITY, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray out = new JSONArray();
				for (Object o : b.table("job_cities")) {
					JSONObject c = new JSONObject();
					c.put("city", ((JSONObject) o).getString("city"));
					out.add(c);
				}
				return out;
			}
		});
		// The areas of a city as the app splits them: "[全部地区, A, B]" without quotes.
		b.on(Const.CTY_MBQ, new Backend.Op() {
			public Object call(Map<String, String> f) {
				StringBuilder s = new StringBuilder("[全部地区");
				JSONObject c = b.find("job_cities", "city", f.get("city"));
				if (c != null)
					for (Object a : c.getJSONArray("areas"))
						s.append(", ").append(a);
				return s.append("]").toString();
			}
		});
		// Search by city and keyword (unbound users' older screen).
		b.on(Const.LOAD_JOBINFO, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return jobs(search(b, f.get("loc"), f.get("search")));
			}
		});
		// Bound users: the same search, the positions of their own company first.
		b.on(Const.LOAD_JOBINFOVER, new Backend.Op() {
			public Object call(Map<String, String> f) {
				List<JSONObject> found = search(b, f.get("loc"), f.get("search"));
				final String own = f.get("compid");
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject x, JSONObject y) {
						return (eq(own, y.getString("compid")) ? 1 : 0) - (eq(own, x.getString("compid")) ? 1 : 0);
					}
				});
				return jobs(found);
			}
		});
		// Search with area, pay and order filters (Fragment_FindWork02).
		b.on(Const.LOAD_JOBINFOUN, new Backend.Op() {
			public Object call(Map<String, String> f) {
				List<JSONObject> found = new ArrayList<JSONObject>();
				String area = f.get("area"), payb = f.get("payb"), paye = f.get("paye");
				String type = payType(payb, paye);
				for (JSONObject j : search(b, f.get("loc"), f.get("search"))) {
					if (area != null && !"ALL".equals(area) && !area.equals(j.getString("area")))
						continue;
					if (type != null && !type.equals(j.getString("stype")))
						continue;
					if (payb != null && !payb.startsWith("ALL")) {
						double low = Double.parseDouble(j.getString("pay").split("@")[0]);
						if (low < Double.parseDouble(payb) || low > Double.parseDouble(paye))
							continue;
					}
					found.add(j);
				}
				final String order = f.get("order");
				if ("2".equals(order) || "3".equals(order))
					Collections.sort(found, new Comparator<JSONObject>() {
						public int compare(JSONObject x, JSONObject y) {
							return Double.compare(sortKey(y, order), sortKey(x, order));
						}
					});
				return jobs(found);
			}
		});
		// The other positions of a recruiting company.
		b.on(Const.LOAD_COMPJOB, new Backend.Op() {
			public Object call(Map<String, String> f) {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject j : search(b, "ALL", "ALL"))
					if (j.getString("zpcomp").equals(f.get("comp")) && !j.getString("id").equals(f.get("id")))
						found.add(j);
				return jobs(found);
			}
		});
		b.on(URL.My_url.COMP_INFO, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject c = b.find("job_companies", "name", f.get("compName"));
				JSONObject r = new JSONObject();
				r.put("name", f.get("compName"));
				r.put("position", c == null ? "" : c.getString("position"));
				r.put("desc", c == null ? "" : c.getString("desc"));
				return r;
			}
		});

		// Collections.
		b.on(Const.UNBIND_JOBTAG, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return Backend.result(collect(b, f.get("stfid"), f.get("jobid")) != null ? "1" : "0");
			}
		});
		b.on(Const.LOAD_JOBTAG, new Backend.Op() {
			public Object call(Map<String, String> f) {
				if (b.find("job_positions", "id", f.get("id")) == null || f.get("stfid") == null)
					return Backend.result("0");
				if (collect(b, f.get("stfid"), f.get("id")) != null)
					return Backend.result("已收藏");
				JSONObject c = new JSONObject();
				c.put("id", nextId(b, "job_collects"));
				c.put("stfid", f.get("stfid"));
				c.put("jobid", f.get("id"));
				c.put("tag", f.get("tag"));
				b.table("job_collects").add(c);
				return Backend.result("1");
			}
		});
		// typ "OUT": id is the job's; typ "IN": id is the collection row's.
		b.on(Const.DEL_JOBCOLLC, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject c = "OUT".equals(f.get("typ")) ? collect(b, f.get("stfid"), f.get("id"))
						: b.find("job_collects", "id", f.get("id"));
				if (c == null || !c.getString("stfid").equals(f.get("stfid")))
					return Backend.result("0");
				b.table("job_collects").remove(c);
				return Backend.result("1");
			}
		});
		b.on(Const.LOAD_JOBCOLLC, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray out = new JSONArray();
				for (Object o : b.table("job_collects")) {
					JSONObject c = (JSONObject) o;
					JSONObject j = b.find("job_positions", "id", c.getString("jobid"));
					if (!c.getString("stfid").equals(f.get("stfid")) || j == null)
						continue;
					JSONObject r = job(j);
					r.put("style", r.remove("stype"));
					r.put("id", c.getString("id"));
					r.put("jobid", j.getString("id"));
					out.add(r);
				}
				return out;
			}
		});
		// The collections page asks (clearRed typ "4", see Me.CLEAR_RED) whether there is anything to show.
		Me.CLEAR_RED.put("4", new Backend.Op() {
			public Object call(Map<String, String> f) {
				return Backend.result(b.find("job_collects", "stfid", f.get("stfid")) != null ? "1" : "0");
			}
		});
		b.on(Const.JOB_FEEDBACK, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String note = f.get("note");
				if (note == null || note.trim().isEmpty() || f.get("comp") == null || f.get("stfid") == null)
					return Backend.result("0");
				JSONObject r = new JSONObject();
				r.put("id", nextId(b, "job_reports"));
				r.put("stfid", f.get("stfid"));
				r.put("comp", f.get("comp"));
				r.put("note", note);
				r.put("time", now());
				b.table("job_reports").add(r);
				return Backend.result("1");
			}
		});

		// The HR side's resumes. addMain: the new resume's id, "-1" when that phone already has a
		// resume for the post, "0" when the post or the name is missing.
		b.on(URL.My_url.RESUME_HOST_TABLE, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject post = null;
				for (JSONObject j : search(b, "ALL", "ALL"))
					if (j.getString("rcid").equals(f.get("r_post")) && j.getString("compid").equals(f.get("compid")))
						post = j;
				String name = f.get("r_name");
				if (post == null || name == null || name.isEmpty())
					return Backend.result("0");
				for (Object o : b.table("job_resumes")) {
					JSONObject r = (JSONObject) o;
					if (r.getString("post").equals(f.get("r_post")) && eq(r.getString("phone"), f.get("r_phone")))
						return Backend.result("-1");
				}
				JSONObject r = new JSONObject();
				r.put("id", nextId(b, "job_resumes"));
				r.put("compid", f.get("compid"));
				r.put("post", f.get("r_post"));
				for (String k : new String[] { "name", "sex", "birth", "phone", "pic", "wyear", "hy", "ctype",
						"wplace", "hometown", "address", "hobby", "recomend", "source", "iden" })
					r.put(k, f.get("r_" + k));
				r.put("state", "1");
				r.put("work", new JSONArray());
				r.put("edu", new JSONArray());
				b.table("job_resumes").add(r);
				return Backend.result(r.getString("id"));
			}
		});
		b.on(URL.My_url.RESUME_WORK_EXP, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return Backend.result(addSub(b, f, "work"));
			}
		});
		b.on(URL.My_url.RESUME_EDU_EXP, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return Backend.result(addSub(b, f, "edu"));
			}
		});
		// The HR side handles a resume (type "3" interview accepted, "4" entry accepted, "6" refused).
		b.on(URL.My_url.RESUME_CHANGE_STATE, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject r = b.find("job_resumes", "id", f.get("pkvl"));
				if (r == null || !r.getString("compid").equals(f.get("compid")) || f.get("type") == null)
					return Backend.result("0");
				r.put("state", f.get("type"));
				return Backend.result("1");
			}
		});
		// The recommendation behind a resume moves to the given state.
		b.on(Const.UPDATE_RCIDHRM, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject n = b.find("job_nominations", "rcid", f.get("rsmid"));
				if (n == null || f.get("type") == null)
					return Backend.result("0");
				step(n, f.get("type"), f.get("time"));
				return Backend.result("1");
			}
		});

		// Own application: stored as a recommendation of oneself, its resume already sent (state 1).
		b.on(Const.SAVE_JOBSELF, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String stfid = f.get("stfid"), jobid = f.get("postid");
				if (b.find("job_positions", "id", jobid) == null || b.find("users", "stfid", stfid) == null
						|| b.find("job_resumes", "id", f.get("hrmrcid")) == null)
					return Backend.result("投递失败");
				for (JSONObject n : nominations(b))
					if (n.getString("stfid").equals(stfid) && n.getString("nominator").equals(stfid)
							&& n.getString("jobid").equals(jobid))
						return Backend.result("您已申请过该职位");
				nominate(b, jobid, stfid, stfid, f.get("hrmrcid"), "1");
				return Backend.result("1");
			}
		});
		// One's own applications.
		b.on(Const.LOAD_SELFJOB, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray out = new JSONArray();
				for (JSONObject n : nominations(b))
					if (n.getString("stfid").equals(f.get("stfid")) && n.getString("nominator").equals(f.get("stfid")))
						out.add(nomi(b, n));
				return out;
			}
		});
		// typ "1": the recommendations one made; "2": those made to one (own applications
		// included, refused ones left out); none: both.
		b.on(Const.VIEW_JOBHY, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid"), typ = f.get("typ");
				JSONArray out = new JSONArray();
				for (JSONObject n : nominations(b)) {
					boolean made = n.getString("nominator").equals(me) && !n.getString("stfid").equals(me);
					boolean got = n.getString("stfid").equals(me) && !"-1".equals(state(n));
					if ("1".equals(typ) ? made : "2".equals(typ) ? got : made || got)
						out.add(nomi(b, n));
				}
				return out;
			}
		});
		// The friends one can recommend for a post: [{empid, name, img}].
		b.on(Const.LOAD_JOBHY, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray out = new JSONArray();
				for (JSONObject u : friends(b, f.get("stfid"))) {
					JSONObject r = new JSONObject();
					r.put("empid", u.getString("stfid"));
					r.put("name", u.getString("userName"));
					r.put("img", u.getString("userImg") == null ? "" : u.getString("userImg"));
					out.add(r);
				}
				return out;
			}
		});
		// Recommend the friends in ap ("a#b") for the post; each waits for the friend's answer.
		b.on(Const.SAVE_JOBHY, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid"), jobid = f.get("postid"), ap = f.get("ap");
				if (b.find("job_positions", "id", jobid) == null || ap == null || ap.isEmpty())
					return Backend.result("0");
				List<String> ok = new ArrayList<String>();
				for (JSONObject u : friends(b, me))
					ok.add(u.getString("stfid"));
				int added = 0;
				for (String who : ap.split("#")) {
					if (!ok.contains(who))
						continue;
					boolean open = false;
					for (JSONObject n : nominations(b))
						if (n.getString("stfid").equals(who) && n.getString("jobid").equals(jobid)
								&& !"-1".equals(state(n)) && !"100".equals(state(n)))
							open = true;
					if (!open) {
						nominate(b, jobid, who, me, "", "0");
						added++;
					}
				}
				return Backend.result(added > 0 ? "1" : "0");
			}
		});
		// The candidate sent a resume for a recommendation (state 0 -> 1).
		b.on(Const.UPDATE_RCID, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject n = waiting(b, f.get("stfid"), f.get("jobid"));
				if (n == null || b.find("job_resumes", "id", f.get("rcid")) == null)
					return Backend.result("0");
				n.put("rcid", f.get("rcid"));
				step(n, "1", now());
				return Backend.result("1");
			}
		});
		// The candidate turned a recommendation down (state 0 -> -1).
		b.on(Const.DENY_JOB, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject n = waiting(b, f.get("stfid"), f.get("jobid"));
				if (n == null)
					return Backend.result("0");
				step(n, "-1", now());
				return Backend.result("1");
			}
		});
		// Settled bonus (state 7): 60% of tjpay to the recommender, 40% to the candidate.
		b.on(Const.JIANGJIN_JOB, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String me = f.get("stfid");
				double sum = 0;
				for (JSONObject n : nominations(b)) {
					JSONObject j = b.find("job_positions", "id", n.getString("jobid"));
					if (!"7".equals(state(n)) || j == null)
						continue;
					double pay = Double.parseDouble(j.getString("tjpay"));
					if (n.getString("nominator").equals(me))
						sum += 0.6 * pay;
					if (n.getString("stfid").equals(me))
						sum += 0.4 * pay;
				}
				return Backend.result(String.valueOf(Math.round(sum)));
			}
		});
	}

	/** Positions in the city (or all, "ALL") whose name, company or tags hold the keyword. */
	static List<JSONObject> search(Backend b, String loc, String keyword) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : b.table("job_positions")) {
			JSONObject j = (JSONObject) o;
			if (loc != null && !"ALL".equals(loc) && !loc.equals(j.getString("city")))
				continue;
			if (keyword != null && !"ALL".equals(keyword) && !(j.getString("name").contains(keyword)
					|| j.getString("rzcomp").contains(keyword) || j.getString("allow").contains(keyword)))
				continue;
			found.add(j);
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return y.getString("rtime").compareTo(x.getString("rtime"));
			}
		});
		return found;
	}

	/** The pay type a range picked in Model.PAY belongs to ("ALLY" etc. name it), null for any. */
	static String payType(String payb, String paye) {
		if ("ALLY".equals(payb))
			return "月薪";
		if ("ALLR".equals(payb))
			return "日薪";
		if ("ALLS".equals(payb))
			return "时薪";
		if (payb == null || payb.startsWith("ALL"))
			return null;
		for (int t = 1; t < Model.PAY.length; t++)
			for (String label : Model.PAY[t]) {
				String n = label.replace("以上", "").replace("以下", "").replaceAll("/.*", "");
				String[] r = label.contains("以下") ? new String[] { "0", n }
						: label.contains("以上") ? new String[] { n, "1000000" } : n.split("-");
				if (r.length == 2 && r[0].equals(payb) && r[1].equals(paye))
					return Model.PAY_TYPE[t];
			}
		return null;
	}

	static double sortKey(JSONObject j, String order) {
		if ("2".equals(order))
			return Double.parseDouble(j.getString("tjpay"));
		String[] pay = j.getString("pay").split("@");
		return Double.parseDouble(pay[pay.length - 1]);
	}

	static JSONObject job(JSONObject row) {
		JSONObject r = new JSONObject(true);
		for (String k : JOB)
			r.put(k, row.getString(k));
		return r;
	}

	static JSONArray jobs(List<JSONObject> rows) {
		JSONArray out = new JSONArray();
		for (JSONObject j : rows)
			out.add(job(j));
		return out;
	}

	static JSONObject collect(Backend b, String stfid, String jobid) {
		for (Object o : b.table("job_collects")) {
			JSONObject c = (JSONObject) o;
			if (c.getString("stfid").equals(stfid) && c.getString("jobid").equals(jobid))
				return c;
		}
		return null;
	}

	static String addSub(Backend b, Map<String, String> f, String key) {
		JSONObject r = b.find("job_resumes", "id", f.get("rsmid"));
		if (r == null || !r.getString("compid").equals(f.get("compid")))
			return "0";
		JSONArray list;
		try {
			list = f.get("list") == null ? new JSONArray() : JSON.parseArray(f.get("list"));
		} catch (RuntimeException e) {
			return "0";
		}
		r.put(key, list == null ? new JSONArray() : list);
		return "1";
	}

	static List<JSONObject> nominations(Backend b) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : b.table("job_nominations"))
			out.add((JSONObject) o);
		return out;
	}

	/** The last state code of a flag "head&&code#time@code#time". */
	static String state(JSONObject n) {
		String[] steps = n.getString("flag").split("&&")[1].split("@");
		return steps[steps.length - 1].split("#")[0];
	}

	static void step(JSONObject n, String code, String time) {
		n.put("flag", n.getString("flag") + "@" + code + "#" + time);
	}

	static JSONObject waiting(Backend b, String stfid, String jobid) {
		for (JSONObject n : nominations(b))
			if (n.getString("stfid").equals(stfid) && n.getString("jobid").equals(jobid) && "0".equals(state(n)))
				return n;
		return null;
	}

	static void nominate(Backend b, String jobid, String who, String by, String rcid, String code) {
		JSONObject n = new JSONObject();
		String id = nextId(b, "job_nominations");
		n.put("id", id);
		n.put("jobid", jobid);
		n.put("stfid", who);
		n.put("nominator", by);
		n.put("rcid", rcid);
		n.put("flag", id + "&&" + code + "#" + now());
		b.table("job_nominations").add(n);
	}

	/** A recommendation as the screens read it (Nominate_Item). */
	static JSONObject nomi(Backend b, JSONObject n) {
		JSONObject j = b.find("job_positions", "id", n.getString("jobid"));
		JSONObject r = job(j);
		r.put("style", r.remove("stype"));
		r.put("jbid", j.getString("rcid"));
		r.put("rcid", n.getString("rcid"));
		r.put("userName", name(b, n.getString("stfid")) + "@" + name(b, n.getString("nominator")));
		r.put("flag", n.getString("flag"));
		return r;
	}

	static String name(Backend b, String stfid) {
		JSONObject u = b.find("users", "stfid", stfid);
		return u == null ? stfid : u.getString("userName");
	}

	/** The users one can recommend: one's friends (accepted rows of Contacts' ct_friends, either way). */
	static List<JSONObject> friends(Backend b, String stfid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : b.table("ct_friends")) {
			JSONObject r = (JSONObject) o;
			String other = stfid == null || !"1".equals(r.getString("flag")) ? null
					: stfid.equals(r.getString("stfid")) ? r.getString("empid")
							: stfid.equals(r.getString("empid")) ? r.getString("stfid") : null;
			JSONObject u = b.find("users", "stfid", other);
			if (u != null && !out.contains(u))
				out.add(u);
		}
		return out;
	}

	static String nextId(Backend b, String table) {
		int max = 1500;
		for (Object o : b.table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(((JSONObject) o).getString("id")));
			} catch (NumberFormatException e) {
				// not one of ours
			}
		}
		return String.valueOf(max + 1);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
