/*
 * Gives XiaoLiangGuanLi the title "库存管理", type "2", save type "kucun" and an empty getTypeTmp
 * value.
 */
package com.example.breadQ;

public class KuCunGuanLi extends XiaoLiangGuanLi {

	@Override
	protected String getTypeTmp(){
		return "";
	}

	@Override
	protected String $getTitle() {
		return "库存管理";
	}

	@Override
	protected String getType() {
		return "2";
	}

	@Override
	protected String getSaveType() {
		return "kucun";
	}
}
