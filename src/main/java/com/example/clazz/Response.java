/*
 * Plain holder for the result field read from parsed JSON replies.
 */
package com.example.clazz;

public class Response {
	public String result;
}
