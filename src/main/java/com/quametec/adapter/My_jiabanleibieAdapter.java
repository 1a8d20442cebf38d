/*
 * Lists JiabanLeibie items in leibie_item rows, with NameAdapter's getView putting each name in
 * leibie_name, over the caller's own list.
 */
package com.quametec.adapter;

import android.content.Context;

import com.example.breadQ.R;
import com.quametec.domain.JiabanLeibie;

import java.util.List;

public class My_jiabanleibieAdapter extends NameAdapter<JiabanLeibie> {

	public My_jiabanleibieAdapter(List<JiabanLeibie> list, Context context) {
		super(list, context, R.layout.leibie_item, R.id.leibie_name);
	}

	@Override
	protected String name(JiabanLeibie item) {
		return item.getName();
	}
}
