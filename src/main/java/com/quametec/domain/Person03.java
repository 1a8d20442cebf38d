/*
 * Same bill id and name fields as Person01; My_personAdapter03 displays only the name.
 */
package com.quametec.domain;

/**
 * 
 * 单据：单据号与显示的名称
 * 
 */
public class Person03 {

	private String billid;

	private String name;

	public String getBillid() {
		return billid;
	}

	public void setBillid(String billid) {
		this.billid = billid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
