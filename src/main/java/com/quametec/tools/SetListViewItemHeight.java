package com.quametec.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list that sits inside a scrolling parent to the full height of its rows, so that all
 * of them show.
 */
public class SetListViewItemHeight {

	/**
	 * Sets listView's height to the sum of its rows (headers and dividers included) and returns
	 * layout params of that height, full width, for the LinearLayout child that holds the list
	 * (e.g. the pager whose page it is).
	 */
	public static LinearLayout.LayoutParams setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
		if (adapter != null) {
			int width = listView.getWidth();
			if (width <= 0) {
				width = listView.getResources().getDisplayMetrics().widthPixels;
			}
			int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, listView);
				if (item.getLayoutParams() == null) {
					item.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				item.measure(widthSpec, heightSpec);
				totalHeight += item.getMeasuredHeight();
			}
			if (adapter.getCount() > 1) {
				totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params != null) {
			params.height = totalHeight;
			listView.setLayoutParams(params);
		}
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
	}
}
