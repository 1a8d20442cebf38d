/*
 * Shows each Person01's name in the person_name view of a person_name_item row, with the rows
 * built by NameAdapter.
 */
package com.quametec.adapter;

import android.content.Context;

import com.example.breadQ.R;
import com.quametec.domain.Person01;

import java.util.List;

public class My_personAdapter01 extends NameAdapter<Person01> {

	public My_personAdapter01(List<Person01> list, Context context) {
		super(list, context, R.layout.person_name_item, R.id.person_name);
	}

	@Override
	protected String name(Person01 item) {
		return item.getName();
	}
}
