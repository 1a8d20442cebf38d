/*
 * Gives ChenLieGuanLi the title "竞品管理", type code "2" and save type "jinpin".
 */
package com.example.breadQ;

public class JingPinGuanLi extends ChenLieGuanLi{

	@Override
	protected String $getTitle() {
		return "竞品管理";
	}

	@Override
	protected String getType() {
		return "2";
	}

	@Override
	protected String getSaveType() {
		return "jinpin";
	}

}
