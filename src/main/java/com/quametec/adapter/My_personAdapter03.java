/*
 * Like the other person adapters, it puts each Person03's name into person_name; only the item
 * type differs.
 */
package com.quametec.adapter;

import android.content.Context;

import com.example.breadQ.R;
import com.quametec.domain.Person03;

import java.util.List;

public class My_personAdapter03 extends NameAdapter<Person03> {

	public My_personAdapter03(List<Person03> list, Context context) {
		super(list, context, R.layout.person_name_item, R.id.person_name);
	}

	@Override
	protected String name(Person03 item) {
		return item.getName();
	}
}
