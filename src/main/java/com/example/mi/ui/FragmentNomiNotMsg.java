/*
 * Shows a list that ignores touches and hands fixed sample bonus lines to
 * TimerTaskForListViewRolling. A Timer runs that task every 100 ms, starting in onCreateView and
 * cancelled in onDestroyView.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.breadQ.R;
import com.quametec.tools.TimerTaskForListViewRolling;

import java.util.ArrayList;
import java.util.Timer;

public class FragmentNomiNotMsg extends Fragment {

	private ListView bonusLV;

	/**
	 * Created in initBonus and cancelled in onDestroyView, so the task does not keep running
	 * against a destroyed view.
	 */
	private Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_nomi_not_msg, null);
		// initView must run first, because initBonus passes bonusLV to the timer task.
		initView(view);
		initBonus();
		return view;
	}

	@Override
	public void onDestroyView() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroyView();
	}

	private void initView(View view) {
		bonusLV = (ListView) view.findViewById(R.id.bonusListView);
		// 屏蔽列表的触摸操作，只允许自动滚动
		bonusLV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch event, so the list never handles touches
				// itself.
				return true;
			}
		});
	}

	private void initBonus() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("xxx1获得推荐金10000块");
		list.add("xxx2获得推荐金20000块");
		list.add("xxx3获得推荐金30000块");
		list.add("xxx4获得推荐金40000块");
		list.add("xxx5获得推荐金50000块");
		list.add("xxx6获得推荐金60000块");
		list.add("xxx7获得推荐金70000块");
		list.add("xxx8获得推荐金80000块");
		// The task runs on the Timer's background thread, first after 100 ms and then every 100
		// ms.
		timer = new Timer();
		timer.schedule(new TimerTaskForListViewRolling(bonusLV, getActivity(), list), 100, 100);  
	}
}
