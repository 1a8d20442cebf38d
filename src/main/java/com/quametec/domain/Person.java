/*
 * Serializable holder of a bill id string and a list string with getters and setters, so instances
 * can go through Java serialization.
 */
package com.quametec.domain;

import java.io.Serializable;

/**
 * 
 * 审批
 * 
 */
public class Person implements Serializable {

	private String billid;

	private String list;

	public String getBillid() {
		return billid;
	}

	public void setBillid(String billid) {
		this.billid = billid;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

}
