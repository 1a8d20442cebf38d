/* Backend replacement (see Backend): the account operations. */
package backend;

import com.alibaba.fastjson.JSONObject;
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
	}
}
