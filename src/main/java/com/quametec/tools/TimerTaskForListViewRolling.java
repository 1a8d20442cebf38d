package com.quametec.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.breadQ.R;

import java.util.List;
import java.util.TimerTask;

/**
 * Rolls a list of lines (the bonus ticker) upwards without end: it gives listView an adapter that
 * repeats the lines, and each run of the task (from a Timer) moves the list up a little on the
 * main thread. The task ends itself once the screen is finishing.
 */
public class TimerTaskForListViewRolling extends TimerTask {

	private static final int STEP_PX = 2;

	private final ListView listView;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public TimerTaskForListViewRolling(ListView listView, Context context, final List<String> lines) {
		this.listView = listView;
		this.context = context;
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return lines.isEmpty() ? 0 : Integer.MAX_VALUE;
			}

			@Override
			public Object getItem(int position) {
				return lines.get(position % lines.size());
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.rolling_item, parent, false);
				}
				((TextView) convertView.findViewById(R.id.rolling_item_tv))
						.setText((String) getItem(position));
				return convertView;
			}
		});
	}

	@Override
	public void run() {
		if (context == null
				|| (context instanceof Activity && ((Activity) context).isFinishing())) {
			cancel();
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listView.getChildCount() > 0) {
					listView.smoothScrollBy(STEP_PX, 100);
				}
			}
		});
	}
}
