/*
 * Backend replacement (see Backend): the operations of attendance and approvals.
 * State: "att_companies" (HR companies: compid, compName, the attendance point latitude/longitude
 * and its range in metres), "att_staff" (HR staff: empid, compid, name, phone and pwd of the
 * binding, appid = the app login bound to it, approver = empid of the approver of its
 * applications, annual = days of annual leave left, info = the personnel record), the leave and
 * overtime types "att_vctTypes" / "att_ovtTypes" (typeId, compid, typeName), the applications
 * "att_vct" / "att_ovt" / "att_out" (pkvl, empid, compid, vtype or otype, sdate, edate, days or
 * hours, reason, note, adate, approver, status "0" waiting / "1" passed / "2" refused, process =
 * the approvers' notes), the check-ins "att_times" (id, empid, kind in/out, date, time, longitude,
 * latitude, position), the payslips "att_pay" (perid, empid, label, lines {name, val}) and the
 * appeals "att_appeals". The app's side of a binding is the user's row in "users" (hrmEmpid,
 * hrmComp, hrmCompName, hrmCheck).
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

class Attendance {
	static final String STAFF = "att_staff", TIMES = "att_times";
	static final String WAITING = "0", PASSED = "1", REFUSED = "2";

	/** The paths of each kind, the app's own constants: list, waiting, decided, detail, process, pass, refuse. */
	static String[] paths(String kind) {
		if ("vct".equals(kind))
			return new String[] { URL.My_url.VACATION_LIST, URL.My_url.APPROVER_XIUJIA, URL.My_url.APPROVER_XIUJIA_HOISTRY,
					URL.My_url.APPROVER_XIUJIA_ITEM, URL.My_url.APPROVER_XIUJIA_NOTE, URL.My_url.APPROVER_XIUJIA_PASS,
					URL.My_url.APPROVER_XIUJIA_NOPASS };
		if ("ovt".equals(kind))
			return new String[] { URL.My_url.OVERTIME_LIST, URL.My_url.APPROVER_JIABAN, URL.My_url.APPROVER_JIABAN_HOISTRY,
					URL.My_url.APPROVER_JIABAN_ITEM, URL.My_url.APPROVER_JIABAN_NOTE, URL.My_url.APPROVER_JIABAN_PASS,
					URL.My_url.APPROVER_JIABAN_NOPASS };
		return new String[] { URL.My_url.GO_OUT_LIST, URL.My_url.APPROVER_WAICHU, URL.My_url.APPROVER_WAICHU_HOISTRY,
				URL.My_url.APPROVER_WAICHU_ITEM, URL.My_url.APPROVER_WAICHU_NOTE, URL.My_url.APPROVER_WAICHU_PASS,
				URL.My_url.APPROVER_WAICHU_NOPASS };
	}

	static void register(final Backend b) {
		bind(b);
		attendance(b);
		for (String kind : new String[] { "vct", "ovt", "out" })
			applications(b, kind);
		approvals(b);

		// The real-name verification (ApproveActivity): users' "auth" becomes "0", waiting (Me reads
		// it back through STATE_MBQ_AUTH); not again while one waits or after it was verified. The
		// ID photo is kept under a URL naming the user.
		b.on(Const.NAME_MBQ_AUTH, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = b.find("users", "stfid", f.get("stfid"));
				String iden = f.get("iden");
				if (u == null || empty(f.get("name")) || iden == null
						|| !iden.matches("[0-9]{15}|[0-9]{17}[0-9Xx]") || empty(f.get("imgfile"))
						|| "0".equals(u.getString("auth")) || "1".equals(u.getString("auth")))
					return Backend.result("0");
				u.put("auth", "0");
				u.put("authName", f.get("name"));
				u.put("authIden", iden);
				u.put("authImg", b.keep(Resume.photoRoot(b) + "auth/" + u.getString("stfid") + "/" + f.get("imgfile"), f.get("imgfile")));
				return Backend.result("1");
			}
		});
		// An appeal against a recommended job: one open appeal per user and job.
		b.on(Const.MBQ_SS, new Backend.Op() {
			public Object call(Map<String, String> f) {
				String stfid = f.get("stfid"), job = f.get("job");
				if (b.find("users", "stfid", stfid) == null || empty(job) || empty(f.get("note")))
					return Backend.result("0");
				for (Object o : b.table("att_appeals")) {
					JSONObject a = (JSONObject) o;
					if (stfid.equals(a.getString("stfid")) && job.equals(a.getString("job")))
						return Backend.result("0");
				}
				JSONObject a = new JSONObject();
				a.put("id", nextId(b, "id", "att_appeals"));
				a.put("compCode", f.get("compCode"));
				a.put("stfid", stfid);
				a.put("job", job);
				a.put("note", f.get("note"));
				a.put("time", now("yyyy-MM-dd HH:mm"));
				b.table("att_appeals").add(a);
				return Backend.result("1");
			}
		});
	}

	/** Binding an app account to an HR staff record, and the binding's password. */
	static void bind(final Backend b) {
		// The HR side: the staff member of that company with that phone and password; "2" when it
		// is bound to another app account already.
		b.on(Const.HRM_BIND, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject s = staffByPhone(b, f.get("compCode"), f.get("phone"));
				if (s == null || !s.getString("pwd").equals(f.get("pwd")) || empty(f.get("appid")))
					return Backend.result("0");
				if (!empty(s.getString("appid")) && !s.getString("appid").equals(f.get("appid")))
					return Backend.result("2");
				s.put("appid", f.get("appid"));
				JSONObject r = Backend.result("1");
				r.put("compName", company(b, s).getString("compName"));
				r.put("compid", s.getString("compid"));
				r.put("stfid", s.getString("empid"));
				return r;
			}
		});
		// The app side: the user's row takes the binding the HR side granted to its login.
		b.on(Const.BIND_STFINFO, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = b.find("users", "stfid", f.get("stfid"));
				JSONObject s = b.find(STAFF, "empid", f.get("empid"));
				if (u == null || s == null || !u.getString("loginName").equals(s.getString("appid"))
						|| !s.getString("compid").equals(f.get("compid")))
					return Backend.result("0");
				u.put("hrmEmpid", s.getString("empid"));
				u.put("hrmComp", s.getString("compid"));
				u.put("hrmCompName", company(b, s).getString("compName"));
				u.put("hrmCheck", "1");
				return Backend.result("1");
			}
		});
		b.on(Const.UNBIND_STFINFO, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = b.find("users", "stfid", f.get("stfid"));
				if (u == null || !"1".equals(u.getString("hrmCheck")))
					return Backend.result("0");
				u.put("hrmEmpid", "");
				u.put("hrmComp", "");
				u.put("hrmCompName", "");
				u.put("hrmCheck", "0");
				return Backend.result("1");
			}
		});
		b.on(Const.HRM_UNBIND, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject s = b.find(STAFF, "empid", f.get("stfid"));
				if (s == null || empty(s.getString("appid")))
					return Backend.result("0");
				s.put("appid", "");
				return Backend.result("1");
			}
		});
		// The bill id of a password reset is the staff member's empid; "0": no such phone there.
		b.on(Const.CHONGZHI_BANGDING_MIMA_YANZHENG, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject s = staffByPhone(b, f.get("compCode"), f.get("phone"));
				return Backend.result(s == null ? "0" : s.getString("empid"));
			}
		});
		b.on(Const.HRM_BIND_RESET, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject s = b.find(STAFF, "empid", f.get("billid"));
				if (s == null || empty(f.get("pwd")))
					return Backend.result("0");
				s.put("pwd", f.get("pwd"));
				return Backend.result("1");
			}
		});
	}

	/** Check-in, the calendar, the personnel record and the payslips. */
	static void attendance(final Backend b) {
		// result 1 recorded, 2 already done today, 0 refused (no such staff, no position, or
		// farther from the company's attendance point than its range).
		for (final String kind : new String[] { "in", "out" }) {
			b.on("in".equals(kind) ? URL.My_url.TO_WORK : URL.My_url.NO_WORK, new Backend.Op() {
				public Object call(Map<String, String> f) {
					JSONObject r = new JSONObject();
					JSONObject s = b.find(STAFF, "empid", f.get("stfid"));
					JSONObject c = s == null ? null : company(b, s);
					double lat = num(f.get("latitude")), lng = num(f.get("longitude"));
					if (s == null || empty(f.get("position")) || "null".equals(f.get("position"))
							|| distance(lat, lng, num(c.getString("latitude")),
									num(c.getString("longitude"))) > num(c.getString("range"))) {
						r.put("result", 0);
						return r;
					}
					String today = now("yyyy-MM-dd");
					for (Object o : b.table(TIMES)) {
						JSONObject t = (JSONObject) o;
						if (t.getString("empid").equals(s.getString("empid")) && kind.equals(t.getString("kind"))
								&& today.equals(t.getString("date"))) {
							r.put("result", 2);
							return r;
						}
					}
					JSONObject t = new JSONObject();
					t.put("id", nextId(b, "id", TIMES));
					t.put("empid", s.getString("empid"));
					t.put("kind", kind);
					t.put("date", today);
					t.put("time", now("HH:mm"));
					t.put("longitude", f.get("longitude"));
					t.put("latitude", f.get("latitude"));
					t.put("position", f.get("position"));
					b.table(TIMES).add(t);
					r.put("result", 1);
					return r;
				}
			});
		}
		// The month's entries: check-ins and check-outs, and each day of passed applications.
		b.on(URL.My_url.VIEW_CALENDAR, new Backend.Op() {
			public Object call(Map<String, String> f) throws Exception {
				String empid = f.get("stfid"), month = f.get("date");
				JSONArray aa = new JSONArray();
				if (empid == null || month == null) {
					JSONObject r = new JSONObject();
					r.put("aa", aa);
					return r;
				}
				for (Object o : b.table(TIMES)) {
					JSONObject t = (JSONObject) o;
					if (empid.equals(t.getString("empid")) && t.getString("date").startsWith(month + "-"))
						aa.add(day(t.getString("date"), ("in".equals(t.getString("kind")) ? "签到 " : "签退 ")
								+ t.getString("time") + " " + t.getString("position")));
				}
				for (String kind : new String[] { "vct", "ovt", "out" }) {
					for (Object o : b.table("att_" + kind)) {
						JSONObject a = (JSONObject) o;
						if (!empid.equals(a.getString("empid")) || !PASSED.equals(a.getString("status")))
							continue;
						String what = "vct".equals(kind) ? "请假 " + typeName(b, kind, a)
								: "ovt".equals(kind) ? "加班 " + typeName(b, kind, a) : "外出";
						SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						Calendar c = Calendar.getInstance();
						c.setTime(d.parse(a.getString("sdate").substring(0, 10)));
						Date end = d.parse(a.getString("edate").substring(0, 10));
						for (; !c.getTime().after(end); c.add(Calendar.DAY_OF_MONTH, 1)) {
							String day = d.format(c.getTime());
							if (day.startsWith(month + "-"))
								aa.add(day(day, what));
						}
					}
				}
				JSONObject r = new JSONObject();
				r.put("aa", aa);
				return r;
			}
		});
		b.on(URL.My_url.MY_DATA, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject s = b.find(STAFF, "empid", f.get("stfid"));
				// Profile [breadQ] posts the app's own stfid: its user's HR record (see Me).
				JSONObject u = s == null ? b.find("users", "stfid", f.get("stfid")) : null;
				if (u != null)
					s = b.find(STAFF, "empid", u.getString("hrmEmpid"));
				return s == null ? new JSONObject() : s.getJSONObject("info");
			}
		});
		// {perid: label}, newest first.
		b.on(URL.My_url.SalarySheetDate, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject r = new JSONObject(true);
				JSONArray pay = b.table("att_pay");
				for (int i = pay.size() - 1; i >= 0; i--) {
					JSONObject p = pay.getJSONObject(i);
					if (p.getString("empid").equals(f.get("stfid")))
						r.put(p.getString("perid"), p.getString("label"));
				}
				return r;
			}
		});
		// The payslip's lines and, last, the net pay they add up to.
		b.on(URL.My_url.SalarySheetQuery, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray out = new JSONArray();
				JSONObject p = b.find("att_pay", "perid", f.get("perid"));
				if (p == null || !p.getString("empid").equals(f.get("stfid")))
					return out;
				BigDecimal net = BigDecimal.ZERO;
				for (Object o : p.getJSONArray("lines")) {
					JSONObject l = (JSONObject) o;
					out.add(line(l.getString("name"), l.getString("val")));
					net = net.add(new BigDecimal(l.getString("val")));
				}
				out.add(line("实发工资", net.toPlainString()));
				return out;
			}
		});
	}

	/** Applying for leave (vct), overtime (ovt) or going out (out), and one's own list. */
	static void applications(final Backend b, final String kind) {
		final String table = "att_" + kind;
		if (!"out".equals(kind)) {
			// {typeId: typeName} of the company.
			b.on("vct".equals(kind) ? URL.My_url.VACATION_TYPE : URL.My_url.OVERTIME_TYPE, new Backend.Op() {
				public Object call(Map<String, String> f) {
					JSONObject r = new JSONObject(true);
					for (Object o : b.table("att_" + kind + "Types")) {
						JSONObject t = (JSONObject) o;
						if (t.getString("compid").equals(f.get("compid")))
							r.put(t.getString("typeId"), t.getString("typeName"));
					}
					return r;
				}
			});
		}
		// Stored waiting for the applicant's approver. Refused: no such staff or type, an end before
		// the start, no positive amount, no note, more annual leave than is left, or a period that
		// overlaps one of the applicant's own of this kind that is not refused.
		b.on("vct".equals(kind) ? URL.My_url.VACATION_APPLY
				: "ovt".equals(kind) ? URL.My_url.OVERTIME_APPLY : URL.My_url.GO_OUT_APPLY, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject s = b.find(STAFF, "empid", f.get("stfid"));
				String sdate = f.get("sdate"), edate = f.get("edate");
				String amount = f.get("ovt".equals(kind) ? "hours" : "days");
				String typeField = "vct".equals(kind) ? "vtype" : "otype";
				JSONObject type = "out".equals(kind) ? null : type(b, kind, f.get(typeField));
				if (s == null || !s.getString("compid").equals(f.get("compid")) || !date(sdate) || !date(edate)
						|| sdate.compareTo(edate) > 0 || num(amount) <= 0 || empty(f.get("note"))
						|| (!"out".equals(kind) && (type == null || !type.getString("compid").equals(s.getString("compid")))))
					return Backend.result("0");
				if (type != null && "年假".equals(type.getString("typeName")) && num(amount) > num(s.getString("annual")))
					return Backend.result("0");
				for (Object o : b.table(table)) {
					JSONObject a = (JSONObject) o;
					if (a.getString("empid").equals(s.getString("empid")) && !REFUSED.equals(a.getString("status"))
							&& sdate.compareTo(a.getString("edate")) < 0 && a.getString("sdate").compareTo(edate) < 0)
						return Backend.result("0");
				}
				JSONObject a = new JSONObject();
				a.put("pkvl", nextPkvl(b));
				a.put("empid", s.getString("empid"));
				a.put("compid", s.getString("compid"));
				if (type != null)
					a.put(typeField, type.getString("typeId"));
				a.put("sdate", sdate);
				a.put("edate", edate);
				a.put("ovt".equals(kind) ? "hours" : "days", amount);
				a.put("reason", f.get("reason") != null ? f.get("reason") : f.get("note"));
				a.put("note", f.get("note"));
				a.put("adate", now("yyyy-MM-dd HH:mm"));
				a.put("approver", s.getString("approver"));
				a.put("status", WAITING);
				a.put("process", new JSONArray());
				b.table(table).add(a);
				return Backend.result("1");
			}
		});
		// One's own applications, newest first: [{time, type, days, state}] (no type for going out).
		b.on(paths(kind)[0], new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONArray out = new JSONArray();
				JSONArray t = b.table(table);
				for (int i = t.size() - 1; i >= 0; i--) {
					JSONObject a = t.getJSONObject(i);
					if (!a.getString("empid").equals(f.get("stfid")))
						continue;
					JSONObject r = new JSONObject();
					r.put("time", a.getString("sdate").substring(0, 10));
					if (!"out".equals(kind))
						r.put("type", typeName(b, kind, a));
					r.put("days", amount(kind, a));
					String st = a.getString("status");
					r.put("state", WAITING.equals(st) ? "待审批" : PASSED.equals(st) ? "已审批" : "不通过");
					out.add(r);
				}
				return out;
			}
		});
		if ("vct".equals(kind)) {
			b.on("HRM_HandleAttVct/getAnnual", new Backend.Op() {
				public Object call(Map<String, String> f) {
					JSONObject s = b.find(STAFF, "empid", f.get("stfid"));
					JSONObject r = new JSONObject();
					r.put("annual", s == null ? "0" : s.getString("annual"));
					return r;
				}
			});
		}
	}

	/** The approver's side: counts, waiting and decided lists, detail, process, decisions. */
	static void approvals(final Backend b) {
		// {out, ovt, vct}: the applications waiting for this approver.
		b.on(URL.My_url.APPROVER_COUNT, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject r = new JSONObject();
				for (String kind : new String[] { "out", "ovt", "vct" }) {
					int n = 0;
					for (Object o : b.table("att_" + kind)) {
						JSONObject a = (JSONObject) o;
						if (WAITING.equals(a.getString("status")) && a.getString("approver").equals(f.get("approver")))
							n++;
					}
					r.put(kind, String.valueOf(n));
				}
				return r;
			}
		});
		for (final String kind : new String[] { "vct", "ovt", "out" }) {
			final String table = "att_" + kind;
			// Waiting ones (oldest first), decided ones (newest decision first).
			for (final boolean decided : new boolean[] { false, true }) {
				b.on(paths(kind)[decided ? 2 : 1], new Backend.Op() {
					public Object call(Map<String, String> f) {
						JSONArray out = new JSONArray();
						JSONArray t = b.table(table);
						for (int i = 0; i < t.size(); i++) {
							JSONObject a = t.getJSONObject(i);
							boolean waiting = WAITING.equals(a.getString("status"));
							if (decided == waiting || !a.getString("approver").equals(f.get("approver")))
								continue;
							JSONObject r = new JSONObject();
							r.put("pkvl", a.getString("pkvl"));
							r.put("name", staffName(b, a.getString("empid")));
							r.put("type", "out".equals(kind) ? "外出" : typeName(b, kind, a));
							r.put("ovt".equals(kind) && decided ? "hours" : "days", amount(kind, a));
							r.put("time", a.getString("sdate").substring(0, 10));
							r.put("state", waiting ? "待审批" : PASSED.equals(a.getString("status")) ? "通过" : "不通过");
							if ("out".equals(kind) && !decided)
								r.remove("type");
							if (decided)
								out.add(0, r);
							else
								out.add(r);
						}
						return out;
					}
				});
			}
			b.on(paths(kind)[3], new Backend.Op() {
				public Object call(Map<String, String> f) {
					JSONObject a = b.find(table, "pkvl", f.get("pkvl"));
					JSONObject r = new JSONObject();
					if (a == null)
						return r;
					r.put("name", staffName(b, a.getString("empid")));
					if ("vct".equals(kind)) {
						r.put("vtype", typeName(b, kind, a));
						r.put("annual", b.find(STAFF, "empid", a.getString("empid")).getString("annual"));
					}
					if ("ovt".equals(kind))
						r.put("otype", typeName(b, kind, a));
					r.put("sdate", a.getString("sdate"));
					r.put("edate", a.getString("edate"));
					r.put("ovt".equals(kind) ? "hours" : "days", amount(kind, a));
					if (!"vct".equals(kind))
						r.put("reason", a.getString("reason"));
					r.put("note", a.getString("note"));
					r.put("adate", a.getString("adate"));
					return r;
				}
			});
			// The process: the application, then each approver's decision with its note.
			b.on(paths(kind)[4], new Backend.Op() {
				public Object call(Map<String, String> f) {
					JSONArray out = new JSONArray();
					JSONObject a = b.find(table, "pkvl", f.get("pkvl"));
					if (a == null)
						return out;
					JSONObject r = new JSONObject();
					r.put("name", staffName(b, a.getString("empid")));
					r.put("atime", a.getString("adate"));
					r.put("res", "提交申请");
					r.put("opinion", "");
					r.put("rng", "0");
					out.add(r);
					out.addAll(a.getJSONArray("process"));
					return out;
				}
			});
			// Only the application's own approver decides, once, with a note. Passing annual leave
			// takes its days from what is left.
			for (final boolean pass : new boolean[] { true, false }) {
				b.on(paths(kind)[pass ? 5 : 6], new Backend.Op() {
					public Object call(Map<String, String> f) {
						JSONObject a = b.find(table, "pkvl", f.get("pkvl"));
						if (a == null || !WAITING.equals(a.getString("status"))
								|| !a.getString("approver").equals(f.get("approver")) || empty(f.get("opinion")))
							return Backend.result("0");
						JSONObject s = b.find(STAFF, "empid", a.getString("empid"));
						if (pass && "vct".equals(kind) && "年假".equals(typeName(b, kind, a))) {
							BigDecimal left = new BigDecimal(s.getString("annual")).subtract(new BigDecimal(a.getString("days")));
							if (left.signum() < 0)
								return Backend.result("0");
							s.put("annual", left.stripTrailingZeros().toPlainString());
						}
						a.put("status", pass ? PASSED : REFUSED);
						JSONObject p = new JSONObject();
						p.put("name", staffName(b, f.get("approver")));
						p.put("atime", now("yyyy-MM-dd HH:mm"));
						p.put("res", pass ? "通过" : "不通过");
						p.put("opinion", f.get("opinion"));
						p.put("rng", String.valueOf(a.getJSONArray("process").size() + 1));
						a.getJSONArray("process").add(p);
						return Backend.result("1");
					}
				});
			}
		}
	}

	static JSONObject staffByPhone(Backend b, String compid, String phone) {
		for (Object o : b.table(STAFF)) {
			JSONObject s = (JSONObject) o;
			if (s.getString("compid").equals(compid) && s.getString("phone").equals(phone))
				return s;
		}
		return null;
	}

	static JSONObject company(Backend b, JSONObject staff) {
		return b.find("att_companies", "compid", staff.getString("compid"));
	}

	static String staffName(Backend b, String empid) {
		JSONObject s = b.find(STAFF, "empid", empid);
		return s == null ? "" : s.getString("name");
	}

	static JSONObject type(Backend b, String kind, String typeId) {
		return b.find("att_" + kind + "Types", "typeId", typeId);
	}

	static String typeName(Backend b, String kind, JSONObject a) {
		JSONObject t = type(b, kind, a.getString("vct".equals(kind) ? "vtype" : "otype"));
		return t == null ? "" : t.getString("typeName");
	}

	static String amount(String kind, JSONObject a) {
		return a.getString("ovt".equals(kind) ? "hours" : "days");
	}

	static JSONObject day(String date, String type) {
		JSONObject d = new JSONObject();
		d.put("date", date);
		d.put("type", type);
		return d;
	}

	static JSONObject line(String name, String val) {
		JSONObject l = new JSONObject();
		l.put("name", name);
		l.put("val", val);
		return l;
	}

	/** One more than the largest id of the table (1361 for an empty one). */
	static String nextId(Backend b, String field, String... tables) {
		long max = 1360;
		for (String table : tables)
			for (Object o : b.table(table))
				try {
					max = Math.max(max, Long.parseLong(((JSONObject) o).getString(field)));
				} catch (NumberFormatException e) {
					// ids of other shapes don't count
				}
		return String.valueOf(max + 1);
	}

	/** Application ids are unique over the three kinds. */
	static String nextPkvl(Backend b) {
		return nextId(b, "pkvl", "att_vct", "att_ovt", "att_out");
	}

	static boolean date(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			f.setLenient(false);
			f.parse(s);
			return s.length() == 16;
		} catch (Exception e) {
			return false;
		}
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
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

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}
}
