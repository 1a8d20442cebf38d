package com.example.mi.entity;

/**
 * One entry of the phone's address book: the contact's name and phone number.
 */
public class PhoneName {
	public String name;
	public String phone;

	public PhoneName(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}
}
