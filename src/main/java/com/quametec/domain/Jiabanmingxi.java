/*
 * A bean whose fields, including the two dates and the day count, are all Strings stored as given,
 * with nothing parsed or checked.
 */
package com.quametec.domain;

/**
 * 
 * 加班/休假明细
 * 
 */
public class Jiabanmingxi {

	private String name;

	private String type;

	private String sdate;

	private String edate;

	/**
	 * Kept as text, so any arithmetic needs a parse first, which can fail on blank or non-numeric
	 * input.
	 */
	private String days;

	private String note;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
