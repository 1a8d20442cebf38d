/*
 * Shows one recommendation record as job details plus a vertical timeline of its progress steps.
 * onCreateView runs initData first, which sizes the rows from the screen height and parses the
 * "json" argument into mItem. It then runs initView, which fills the detail text views and appends
 * step rows to mStepLL. Reached steps come from the flag string, and greyed rows for steps not yet
 * reached follow, up to code 7, with rows alternating between left and right layouts. getPosiState
 * turns a step code into its label.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.tools.Pref;
import com.loopj.android.http.RequestParams;

public class FragmentNomiInfo extends Fragment {

	/**
	 * Full row height for timeline steps, set in initData to one eighth of the screen height.
	 */
	private int HEIGHT_NORMAL;
	/**
	 * Height for the current row and the first pending row: half of HEIGHT_NORMAL plus 28 px; e.g.
	 * a 1920 px screen gives 240 and 148.
	 */
	private int HEIGHT_HALF;

	private TextView mCompName, mPosiName, mPaySty, mPay, mTime, mBonus,
			mTJTime, mUserName, mNomiName;
	private LinearLayout mStepLL;
	public RequestParams params = new RequestParams();
	Fragment_Nominate.Nominate_Item mItem = new Fragment_Nominate.Nominate_Item();
	/**
	 * Current user's USERID from Pref, possibly null; name[1].equals(null) is false, so then the
	 * recommender shows whenever the two name parts differ.
	 */
	String mName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.nomi_info_fragment, container,
				false);
		// initData must run first, because initView reads mItem and the row heights it sets.
		initData();
		initView(view);
		return view;
	}

	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int AllHeight = dm.heightPixels;
		HEIGHT_NORMAL = AllHeight / 8;
		HEIGHT_HALF = HEIGHT_NORMAL / 2 + 28;
		// getArguments() must carry a "json" string; a fragment created without arguments throws
		// here.
		String json = getArguments().getString("json");
		mItem = JSON.parseObject(json, Fragment_Nominate.Nominate_Item.class);
		mName = Pref.getString(getActivity(), "USERID", null);
	}

	private void initView(View view) {
		mUserName = (TextView) view.findViewById(R.id.nomi_info_name_tv);
		mNomiName = (TextView) view.findViewById(R.id.nomi_info_nomi_tv);
		mCompName = (TextView) view.findViewById(R.id.nomi_info_comp_tv);
		mPosiName = (TextView) view.findViewById(R.id.nomi_info_pos_tv);
		mPaySty = (TextView) view.findViewById(R.id.nomi_info_payflag_tv);
		mPay = (TextView) view.findViewById(R.id.nomi_info_pay_tv);
		mTime = (TextView) view.findViewById(R.id.nomi_info_time_tv);
		mBonus = (TextView) view.findViewById(R.id.nomi_info_bonus_tv);
		mTJTime = (TextView) view.findViewById(R.id.nomi_info_tjtime_tv);
		mStepLL = (LinearLayout) view.findViewById(R.id.stetp_ll);

		// userName is "name@recommender"; e.g. "A@B" shows A with (推荐人: B) unless B equals A or
		// the current user, and a name without "@" shows only name[0].
		String[] name = mItem.userName.split("@");
		if (name != null && name.length >= 2 && !name[0].equals(name[1])
				&& !name[1].equals(mName)) {
			mNomiName.setVisibility(View.VISIBLE);
			mUserName.setText(name[0]);
			mNomiName.setText("(推荐人: " + name[1] + ")");
		} else {
			mNomiName.setVisibility(View.GONE);
			mUserName.setText(name[0]);
		}
		mCompName.setText(mItem.rzcomp);
		mPosiName.setText(mItem.name);
		mTJTime.setText(mItem.week + "周");
		// Maps the pay style to a unit suffix; any other or null style falls back to per month.
		if ("月薪".equals(mItem.style)) {
			mPaySty.setText("元/月");
		} else if ("日薪".equals(mItem.style)) {
			mPaySty.setText("元/日");
		} else if ("时薪".equals(mItem.style)) {
			mPaySty.setText("元/小时");
		} else if ("年薪".equals(mItem.style)) {
			mPaySty.setText("元/年");
		} else {
			mPaySty.setText("元/月");
		}
		// Pay ranges keep "@" between their bounds; e.g. "5000@8000" is shown as "5000-8000".
		mPay.setText(mItem.pay.replace("@", "-"));
		mTime.setText(mItem.rtime);
		// Drops every ".00", e.g. "300.00" becomes "300".
		mBonus.setText(mItem.tjpay.replace(".00", ""));

		// The second "&&" segment of flag lists reached steps as "code#time" joined by "@"; e.g.
		// "x&&0#t0@1#t1@3#t3" gives three steps and position 3, the code of the last one. A flag
		// with no second segment or a non-numeric code throws.
		String[] state = mItem.flag.split("&&")[1].split("@");
		int position = Integer
				.valueOf(state[state.length - 1].split("#")[0]);

		View stepView = null;
		if (state != null && state.length > 0) {
			int i = 0;
			// Every step except the last becomes a full-height row; even indexes use the left
			// layout and odd indexes the right.
			for (; i < state.length - 1; i++) {
				if (i % 2 == 0) {
					stepView = LayoutInflater.from(getActivity()).inflate(
							R.layout.left_step_position_flag, null);
				} else {
					stepView = LayoutInflater.from(getActivity()).inflate(
							R.layout.right_step_position_flag, null);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, HEIGHT_NORMAL);
				stepView.setLayoutParams(params);
				// Each step needs both a code and a time; a step without "#" throws on msg[1].
				String[] msg = state[i].split("#");
				TextView text = (TextView) stepView.findViewById(R.id.text);
				TextView time = (TextView) stepView.findViewById(R.id.time);
				text.setText(getPosiState(msg[0]));
				time.setText(msg[1]);
				mStepLL.addView(stepView);
			}
			// 设置最后一个流程步骤的状态
			if (i % 2 == 0) {
				stepView = LayoutInflater.from(getActivity()).inflate(
						R.layout.left_start_posi_state, null);
			} else {
				stepView = LayoutInflater.from(getActivity()).inflate(
						R.layout.right_end_posi_state, null);
			}
			// i now indexes the last reached step, so its side continues the alternation, using
			// the start layout on the left or the end layout on the right.
			String[] msg = state[i].split("#");
			TextView text = (TextView) stepView.findViewById(R.id.text);
			TextView time = (TextView) stepView.findViewById(R.id.time);
			// Codes -1 and 7 or above (including 100 and 999) end the flow: the progress image is
			// hidden and no pending rows are added below; otherwise this row gets HEIGHT_HALF.
			if(position == -1 || position >= 7){
				LinearLayout img_ll = (LinearLayout) stepView.findViewById(R.id.progress_img_ll);
				img_ll.setVisibility(View.GONE);
			}else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, HEIGHT_HALF);
				stepView.setLayoutParams(params);
			}
			text.setText(getPosiState(msg[0]));
			time.setText(msg[1]);
			mStepLL.addView(stepView);
		}
		// 设置接下来不会走到的流程步骤
		if(position >= 0 && position < 7){
			int index,j;
			// j runs from position to 6 and labels rows with j+1, so position 3 adds steps 4 to 7;
			// index counts the pending rows from 1.
			for (index = 1,j = position; j < 7; j++ ,index++) {
				// Parity continues from the last reached row at state.length - 1; with three steps
				// that row is left (2), so the first pending row is right (3).
				if ((state.length - 1 + index) % 2 == 0) {
					stepView = LayoutInflater.from(getActivity()).inflate(
							R.layout.left_no_step_posi_flag, null);
				} else {
					stepView = LayoutInflater.from(getActivity()).inflate(
							R.layout.right_no_step_posi_flag, null);
				}
				// Only the first pending row is half height; later ones use HEIGHT_NORMAL.
				if(index == 1){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, HEIGHT_HALF);
					stepView.setLayoutParams(params);
				}else{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, HEIGHT_NORMAL);
					stepView.setLayoutParams(params);
				}
				TextView text = (TextView) stepView.findViewById(R.id.text);
				text.setText(getPosiState(String.valueOf(j+1)));
				mStepLL.addView(stepView);
			}
		}
	}

	/**
	 * Matches exact strings, so padded, unlisted or null codes give 状态未知 instead of throwing.
	 */
	public static String getPosiState(String flag) {
		String name = flag;
		if ("-1".equals(flag)) {
			name = "对方拒绝推荐";
		} else if ("0".equals(flag)) {
			name = "收到推荐";
		} else if ("1".equals(flag)) {
			name = "已投递简历";
		} else if ("2".equals(flag)) {
			name = "收到面试邀请";
		} else if ("3".equals(flag)) {
			name = "面试中";
		} else if ("4".equals(flag)) {
			name = "收到入职邀请";
		} else if ("5".equals(flag)) {
			name = "入职办理中";
		} else if ("6".equals(flag)) {
			name = "确认入职";
		} else if ("7".equals(flag)) {
			name = "已结算推荐金";
		} else if ("100".equals(flag)) {
			name = "应聘不成功";
		} else if ("999".equals(flag)) {
			name = "申诉处理";
		} else {
			name = "状态未知";
		}
		return name;
	}
}
