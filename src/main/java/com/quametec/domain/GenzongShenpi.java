/*
 * Plain holder of an int bill id and a list string, read and written through getters and setters.
 */
package com.quametec.domain;

/**
 * 
 * 审批
 * 
 */
public class GenzongShenpi {

	private int billid;

	private String list;

	public int getBillid() {
		return billid;
	}

	public void setBillid(int billid) {
		this.billid = billid;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

}
