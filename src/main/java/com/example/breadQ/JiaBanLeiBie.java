/*
 * Gives the overtime-type list screen inherited from JiaBie its title and the viewOvtType endpoint
 * under the stored ROOT.
 */
package com.example.breadQ;

import com.quametec.tools.Pref;

public class JiaBanLeiBie extends JiaBie {
	@Override
	protected String $getTitle() {
		return "加班类别";
	}

	@Override
	protected String $getUrl() {
		String root = Pref.getString(this, "ROOT", null);
		return root + "HandleOvtAction/viewOvtType";
	}
}
