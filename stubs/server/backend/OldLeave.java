/*
 * Backend replacement (see Backend): the operations of the older module's leave and overtime.
 * A bill (table old_bills) is a leave ("vct") or overtime ("ovt") application of one staff member;
 * it waits ("app") for the applicant's approver (users[].oldApprover) until that approver passes
 * or rejects it. Types come from old_vctTypes / old_ovtTypes, payslips from old_pay; the attendance
 * report also reads the HR part's check-ins (Attendance.TIMES) by the user's hrmEmpid.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;
import com.quametec.tools.URL;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class OldLeave {
	static final String BILLS = "old_bills";
	/** Bill ids are numbered on from here (this class's id range). */
	static int nextBill = 2040;

	static void register(final Backend b) {
		for (final String kind : new String[] { "vct", "ovt" }) {
			final String service = "vct".equals(kind) ? "HandleVctAction/" : "HandleOvtAction/";
			final String types = "vct".equals(kind) ? "old_vctTypes" : "old_ovtTypes";

			// The types the type pickers list: {type: [{id (int), name}]}.
			b.on(service + ("vct".equals(kind) ? "viewVctType" : "viewOvtType"), new Backend.Op() {
				public Object call(Map<String, String> f) {
					JSONObject r = new JSONObject();
					r.put("type", b.table(types));
					return r;
				}
			});
			// An application: stored as a bill waiting for the applicant's approver.
			b.on(service + ("vct".equals(kind) ? "vctApp" : "ovtApp"), new Backend.Op() {
				public Object call(Map<String, String> f) {
					JSONObject u = user(b, f.get("compCode"), f.get("stfid"));
					JSONObject t = b.find(types, "id", f.get("type"));
					String s = f.get("sdate"), e = f.get("edate");
					if (u == null || t == null || empty(s) || empty(e) || s.compareTo(e) > 0
							|| !positive(f.get("days")) || empty(f.get("note")))
						return Backend.result("fail");
					JSONObject bill = new JSONObject();
					bill.put("billid", String.valueOf(nextBill++));
					bill.put("kind", kind);
					bill.put("compCode", u.getString("compCode"));
					bill.put("stfid", u.getString("stfid"));
					bill.put("userid", f.get("userid"));
					bill.put("type", t.getString("id"));
					bill.put("sdate", s);
					bill.put("edate", e);
					bill.put("days", f.get("days"));
					bill.put("note", f.get("note"));
					bill.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
					bill.put("state", "app");
					bill.put("revid", u.getString("oldApprover") == null ? "" : u.getString("oldApprover"));
					bill.put("desc", "");
					b.table(BILLS).add(bill);
					return Backend.result("succeed");
				}
			});
			// One's own bills by state.
			b.on(service + "viewCount", new Backend.Op() {
				public Object call(Map<String, String> f) {
					JSONObject r = new JSONObject();
					for (String state : new String[] { "app", "pass", "reject" })
						r.put(state, new JSONArray());
					for (JSONObject bill : bills(b, kind, f.get("compCode")))
						if (bill.getString("stfid").equals(f.get("stfid")))
							r.getJSONArray(bill.getString("state")).add(0, item(b, bill));
					return r;
				}
			});
			// A bill's detail: {detail: [one record]}; for leave also the record's own fields at the
			// top (the first screens read the object itself).
			b.on(service + ("vct".equals(kind) ? "getVctDetails" : "getOvtDetails"), new Backend.Op() {
				public Object call(Map<String, String> f) {
					JSONObject r = new JSONObject();
					JSONArray detail = new JSONArray();
					for (JSONObject bill : bills(b, kind, f.get("compCode")))
						if (bill.getString("billid").equals(f.get("billid"))) {
							JSONObject d = new JSONObject();
							d.put("name", name(b, bill.getString("stfid")));
							d.put("type", b.find(types, "id", bill.getString("type")).getString("name"));
							for (String k : new String[] { "date", "sdate", "edate", "days", "note", "desc", "revid" })
								d.put(k, bill.getString(k));
							d.put("funid", kind);
							d.put("billcode", ("vct".equals(kind) ? "QJ" : "JB") + bill.getString("billid"));
							detail.add(d);
							if ("vct".equals(kind))
								for (String k : new String[] { "type", "sdate", "edate", "days" })
									r.put(k, d.getString(k));
						}
					r.put("detail", detail);
					return r;
				}
			});
			// The approver passes (approve) or rejects (invalid, a note required) a waiting bill.
			for (final String func : new String[] { "approve", "invalid" })
				b.on(service + func, new Backend.Op() {
					public Object call(Map<String, String> f) {
						JSONObject bill = null;
						for (JSONObject x : bills(b, kind, f.get("compCode")))
							if (x.getString("billid").equals(f.get("billid")))
								bill = x;
						if (bill == null || !"app".equals(bill.getString("state"))
								|| !bill.getString("revid").equals(f.get("stfid"))
								|| ("invalid".equals(func) && empty(f.get("note"))))
							return Backend.result("fail");
						bill.put("state", "approve".equals(func) ? "pass" : "reject");
						bill.put("desc", f.get("note") == null ? "" : f.get("note"));
						return Backend.result("succeed");
					}
				});
		}

		// The bills waiting for this approver: with typ "1" leave / "2" overtime a list, without
		// typ both lists {vct, ovt}.
		b.on("ViewCount/view", new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray vct = waiting(b, "vct", f), ovt = waiting(b, "ovt", f);
				if ("1".equals(f.get("typ")))
					return vct;
				if ("2".equals(f.get("typ")))
					return ovt;
				JSONObject r = new JSONObject();
				r.put("vct", vct);
				r.put("ovt", ovt);
				return r;
			}
		});
		// How many leave and overtime bills wait for this approver.
		b.on(Const.TI_XING_SHU_LIANG, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject r = new JSONObject();
				r.put("xiujia", waiting(b, "vct", f).size());
				r.put("jiaban", waiting(b, "ovt", f).size());
				return r;
			}
		});
		// A month's payslip (date yyyyMM): the staff's pay items, the overtime pay of the overtime
		// passed in that month and the total; {msg} alone when there is none for that month.
		b.on(Const.GONG_ZI_DAN, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String month = f.get("date");
				JSONObject pay = user(b, f.get("compCode"), f.get("stfid")) == null ? null
						: b.find("old_pay", "stfid", f.get("stfid"));
				String now = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
				JSONObject r = new JSONObject(true);
				if (pay == null || month == null || !month.matches("\\d{6}")
						|| month.compareTo(pay.getString("since")) < 0 || month.compareTo(now) > 0) {
					r.put("msg", "本月无工资单");
					return r;
				}
				r.put("月份", month.substring(0, 4) + "年" + month.substring(4) + "月");
				BigDecimal total = BigDecimal.ZERO;
				for (Object o : pay.getJSONArray("items")) {
					JSONObject it = (JSONObject) o;
					r.put(it.getString("name"), it.getString("value"));
					total = total.add(new BigDecimal(it.getString("value")));
				}
				BigDecimal hours = BigDecimal.ZERO;
				String ym = month.substring(0, 4) + "-" + month.substring(4);
				for (JSONObject bill : bills(b, "ovt", f.get("compCode")))
					if (bill.getString("stfid").equals(f.get("stfid")) && "pass".equals(bill.getString("state"))
							&& bill.getString("sdate").startsWith(ym))
						hours = hours.add(new BigDecimal(bill.getString("days")));
				BigDecimal ovtPay = hours.multiply(new BigDecimal(pay.getString("ovtRate")));
				r.put("加班时数", hours.toPlainString());
				r.put("加班费", ovtPay.toPlainString());
				r.put("实发工资", total.add(ovtPay).toPlainString());
				return r;
			}
		});
		// A month's attendance report (date yyyyMM), its days counted as 正常 (in by 09:00 and out
		// from 18:00), 迟到早退 (another day with a check-in or -out), 请假 (covered by passed leave)
		// and 放假 (Saturdays and Sundays); each 0 for an unknown user or month.
		b.on(URL.My_url.KAOQINBAOGAO, new Backend.Op() {
			public Object call(Map<String, String> f) throws Exception {
				JSONObject u = user(b, f.get("compCode"), f.get("stfid"));
				String month = f.get("date");
				int[] n = new int[4];
				SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				SimpleDateFormat ym = new SimpleDateFormat("yyyyMM", Locale.US);
				Calendar c = Calendar.getInstance();
				java.util.List<JSONObject> passed = new java.util.ArrayList<JSONObject>();
				if (u != null)
					for (JSONObject bill : bills(b, "vct", u.getString("compCode")))
						if (bill.getString("stfid").equals(u.getString("stfid")) && "pass".equals(bill.getString("state")))
							passed.add(bill);
				if (u != null && month != null && month.matches("\\d{6}"))
					for (c.setTime(ym.parse(month)); month.equals(ym.format(c.getTime())); c.add(Calendar.DAY_OF_MONTH, 1)) {
						String day = d.format(c.getTime()), in = null, out = null;
						boolean leave = false;
						for (JSONObject bill : passed)
							leave |= bill.getString("sdate").substring(0, 10).compareTo(day) <= 0
									&& bill.getString("edate").substring(0, 10).compareTo(day) >= 0;
						for (Object o : b.table(Attendance.TIMES)) {
							JSONObject t = (JSONObject) o;
							if (t.getString("empid").equals(u.getString("hrmEmpid")) && day.equals(t.getString("date"))) {
								if ("in".equals(t.getString("kind")))
									in = t.getString("time");
								else
									out = t.getString("time");
							}
						}
						int w = c.get(Calendar.DAY_OF_WEEK);
						if (w == Calendar.SATURDAY || w == Calendar.SUNDAY)
							n[3]++;
						else if (leave)
							n[2]++;
						else if (in != null || out != null)
							n[in != null && in.compareTo("09:00") <= 0 && out != null && out.compareTo("18:00") >= 0 ? 0 : 1]++;
					}
				JSONObject r = new JSONObject(true);
				String[] names = { "正常", "迟到早退", "请假", "放假" };
				for (int i = 0; i < names.length; i++)
					r.put(names[i], n[i]);
				return r;
			}
		});
	}

	/** A list row: {billid, name} with the applicant, type and time span. */
	static JSONObject item(Backend b, JSONObject bill) {
		String types = "vct".equals(bill.getString("kind")) ? "old_vctTypes" : "old_ovtTypes";
		JSONObject r = new JSONObject();
		r.put("billid", bill.getString("billid"));
		r.put("name", name(b, bill.getString("stfid")) + " " + b.find(types, "id", bill.getString("type")).getString("name")
				+ " " + bill.getString("sdate") + " 至 " + bill.getString("edate"));
		return r;
	}

	static JSONArray waiting(Backend b, String kind, Map<String, String> f) {
		JSONArray r = new JSONArray();
		for (JSONObject bill : bills(b, kind, f.get("compCode")))
			if ("app".equals(bill.getString("state")) && bill.getString("revid").equals(f.get("stfid")))
				r.add(item(b, bill));
		return r;
	}

	static java.util.List<JSONObject> bills(Backend b, String kind, String comp) {
		java.util.List<JSONObject> r = new java.util.ArrayList<JSONObject>();
		for (Object o : b.table(BILLS)) {
			JSONObject bill = (JSONObject) o;
			if (kind.equals(bill.getString("kind")) && bill.getString("compCode").equals(comp))
				r.add(bill);
		}
		return r;
	}

	static JSONObject user(Backend b, String comp, String stfid) {
		JSONObject u = b.find("users", "stfid", stfid);
		return u != null && u.getString("compCode").equals(comp) ? u : null;
	}

	static String name(Backend b, String stfid) {
		JSONObject u = b.find("users", "stfid", stfid);
		return u == null ? "" : u.getString("userName");
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static boolean positive(String s) {
		try {
			return new BigDecimal(s.trim()).signum() > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
