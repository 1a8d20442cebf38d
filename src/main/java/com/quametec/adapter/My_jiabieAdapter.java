/*
 * Shows each Jiabie's name in a leibie_item row, the same layout My_jiabanleibieAdapter uses,
 * through NameAdapter.
 */
package com.quametec.adapter;

import android.content.Context;

import com.example.breadQ.R;
import com.quametec.domain.Jiabie;

import java.util.List;

public class My_jiabieAdapter extends NameAdapter<Jiabie> {

	public My_jiabieAdapter(List<Jiabie> list, Context context) {
		super(list, context, R.layout.leibie_item, R.id.leibie_name);
	}

	@Override
	protected String name(Jiabie item) {
		return item.getName();
	}
}
