/*
 * A bean of an int id, unlike JiabanLeibie's String id, and the name that My_jiabieAdapter shows.
 */
package com.quametec.domain;

/**
 * 
 * 假别（请假类型）
 * 
 */
public class Jiabie {

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
