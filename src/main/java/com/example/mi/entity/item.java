package com.example.mi.entity;

/**
 * One cell of the work grid: its title, its picture (a drawable id) and the flag that picks the
 * cell layout.
 */
public class item {
	private String title;
	private int id;
	private int flag;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
