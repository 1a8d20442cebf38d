/*
 * A bean of two Strings, id and name, whose setters store whatever they are given.
 */
package com.quametec.domain;

/**
 * 
 * 一项资料：名称（key）与值
 * 
 */
public class Mydata {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
