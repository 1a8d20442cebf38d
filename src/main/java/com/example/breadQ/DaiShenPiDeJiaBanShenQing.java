/*
 * Subclass of DaiShenPiDeXiuJiaShenQing that changes only two type codes: string "2" and int 2.
 */
package com.example.breadQ;

// 待审批的加班申请 
public class DaiShenPiDeJiaBanShenQing extends DaiShenPiDeXiuJiaShenQing {

	@Override
	protected String getType() {
		return "2";
	}

	@Override
	protected int getTypeForNextPage() {
		return 2;
	}
}
