/*
 * Same rows as My_personAdapter01, person_name_item with the name in person_name, but over
 * Person02 items.
 */
package com.quametec.adapter;

import android.content.Context;

import com.example.breadQ.R;
import com.quametec.domain.Person02;

import java.util.List;

public class My_personAdapter02 extends NameAdapter<Person02> {

	public My_personAdapter02(List<Person02> list, Context context) {
		super(list, context, R.layout.person_name_item, R.id.person_name);
	}

	@Override
	protected String name(Person02 item) {
		return item.getName();
	}
}
