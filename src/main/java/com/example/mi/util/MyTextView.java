/*
 * TextView that carries two public int fields, set by the second constructor and 0 otherwise;
 * nothing in this class reads them.
 */
package com.example.mi.util;

import android.content.Context;
import android.widget.TextView;

public class MyTextView extends TextView {
	public int position_one = 0;
	public int position_two = 0;

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, int position_one, int position_two) {
		super(context);
		this.position_one = position_one;
		this.position_two = position_two;
	}
}
