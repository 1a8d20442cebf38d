/* Backend replacement (see Backend): the account operations. */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;
import com.quametec.tools.URL;

import java.util.Map;

class Account {
	static void register(final Backend b) {
		// Login posts compCode, loginName, password; it reads result, stfid, userName, userImg and
		// the HR binding (hrmEmpid, hrmComp, hrmCompName, hrmCheck).
		b.on(URL.My_url.D, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject r = new JSONObject();
				JSONObject u = b.find("users", "loginName", f.get("loginName"));
				if (u == null || !u.getString("password").equals(f.get("password"))
						|| !u.getString("compCode").equals(f.get("compCode"))) {
					r.put("result", "fail");
					return r;
				}
				r.put("result", "succeed");
				for (String k : new String[] { "stfid", "userName", "userImg", "hrmEmpid", "hrmComp",
						"hrmCompName", "hrmCheck" })
					r.put(k, u.getString(k));
				return r;
			}
		});
		// "1" when the phone is already a login name.
		b.on(Const.VIEW_PHONE, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return Backend.result(b.find("users", "loginName", f.get("phone")) != null ? "1" : "0");
			}
		});
		// The SMS gateway: the app makes the code; the last one sent to a phone is kept in "sms".
		b.on(Const.SMS_USER, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject sms = b.db.getJSONObject("sms");
				if (sms == null)
					b.db.put("sms", sms = new JSONObject());
				sms.put(f.get("phone"), f.get("number"));
				return Backend.result("1");
			}
		});
		b.on(Const.REIGSTER, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject r = new JSONObject();
				String phone = f.get("phone");
				if (phone == null || phone.isEmpty() || b.find("users", "loginName", phone) != null) {
					r.put("result", "fail");
					return r;
				}
				JSONObject u = new JSONObject();
				u.put("loginName", phone);
				u.put("phone", phone);
				u.put("password", f.get("password"));
				u.put("compCode", f.get("compCode"));
				u.put("stfid", String.valueOf(1000 + b.table("users").size() + 1));
				u.put("userName", phone);
				u.put("userImg", "");
				u.put("hrmCheck", "0");
				b.table("users").add(u);
				r.put("result", "succeed");
				r.put("stfid", u.getString("stfid"));
				r.put("userName", u.getString("userName"));
				return r;
			}
		});
		b.on(Const.FORGET_PWD, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = b.find("users", "loginName", f.get("phone"));
				if (u == null)
					return Backend.result("0");
				u.put("password", f.get("pwd"));
				return Backend.result("1");
			}
		});
		// The push channel of a user; the answer is not read.
		b.on(Const.UPD_PUSHID, new Backend.Op() {
			public Object call(Map<String, String> f) {
				JSONObject u = b.find("users", "stfid", f.get("stfid"));
				if (u == null)
					return Backend.result("0");
				u.put("tuser", f.get("tuser"));
				u.put("tchan", f.get("tchan"));
				return Backend.result("1");
			}
		});
		// The newest release the update server holds.
		b.on(Const.MBQ_VER, new Backend.Op() {
			public Object call(Map<String, String> f) {
				return b.db.getJSONObject("release");
			}
		});
	}
}
