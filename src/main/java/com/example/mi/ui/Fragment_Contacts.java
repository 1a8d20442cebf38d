package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * The "发现" tab. Six rows open contact screens, and a red dot on the validation row marks pending
 * entries.
 */
public class Fragment_Contacts extends Fragment implements View.OnClickListener {
	
	private ImageView mImgRed;
	private TextView titleView;
	private LinearLayout hintBar;
	String red = "0";  // 1:有红点; 0:无红点
	Boolean redLoadPending = true;
	List<ContactsFriendValidateActivity.Friend_Info_Item>list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		View contactsView = inflater.inflate(R.layout.contacts, null);
		titleView=(TextView)contactsView.findViewById(R.id.title_id);
		titleView.setText("发现");
		hintBar=(LinearLayout)contactsView.findViewById(R.id.line);
		hintBar.setVisibility(View.GONE);
		initView(contactsView);
		return contactsView;
	}
	
	
	private void initView(View v) {
		
		v.findViewById(R.id.contects_LL_01).setOnClickListener(this);// 添加好友id
		v.findViewById(R.id.contects_LL_02).setOnClickListener(this);// 好友验证id
		v.findViewById(R.id.contects_LL_03).setOnClickListener(this);// 我的好友id
		v.findViewById(R.id.contects_LL_04).setOnClickListener(this);// 找老乡id
		v.findViewById(R.id.contects_LL_05).setOnClickListener(this);// 找同学id
		v.findViewById(R.id.contects_LL_06).setOnClickListener(this);// 找同事id
		mImgRed = (ImageView) v.findViewById(R.id.contects_Img_red);// 好友验证红点id
		
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //判断Fragment是否可见，并且内容尚未加载
        if (isVisibleToUser && redLoadPending) {
        	loadred();
        }
    }

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.contects_LL_01:// 添加好友
			intent.setClass(getActivity(), ContactsAddHYActivity.class);
			this.startActivity(intent);
			break;

		case R.id.contects_LL_02:// 好友验证
			intent.setClass(getActivity(), ContactsFriendValidateActivity.class);
			// Opening the validation screen hides the dot. It is not shown again here because the
			// check never reruns.
			mImgRed.setVisibility(View.GONE);
			this.startActivity(intent);
			break;

		case R.id.contects_LL_03:// 我的好友
			this.startActivity(new Intent(getActivity(), ContactsFriendsActivity.class));
			break;
		
		case R.id.contects_LL_04:// 找老乡
			this.startActivity(new Intent(getActivity(), ContactsFindHometownActivity.class));
			// Only the 找老乡 screen gets the custom transition. It must follow startActivity to
			// apply.
			getActivity().overridePendingTransition(R.anim.animations_in, R.anim.animations_out);
			break;
		
		case R.id.contects_LL_05:// 找同学
			this.startActivity(new Intent(getActivity(), ContactsFindClassmateActivity.class));
			break;

		case R.id.contects_LL_06:// 找同事
			this.startActivity(new Intent(getActivity(), ContactsFindColleagueActivity.class));
			break;
		default:
			break;
		}

	}
	private void loadred() {
		
		// Cleared before the request is sent, so the red-dot check runs at most once per fragment
		// instance, even if the request fails.
		redLoadPending = false;
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		// The endpoint and the compCode and stfid parameters come from stored preferences.
		String ROOT = Pref.getString(getActivity(), "ROOT", null);
		String url = ROOT + Const.STFS_CHECK;

		RequestParams params = new RequestParams();
		String COMP = Pref.getString(getActivity(), "COMP", null);
		String STFID = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", COMP);
		params.put("stfid", STFID);
		params.put("typ", "0");

		asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable e, String response) {

			}

			@Override
			public void onSuccess(String response) {

				String json = Parser.parse(response);
				list = JSON.parseArray(json, ContactsFriendValidateActivity.Friend_Info_Item.class);
				// Any entry whose flag is "0" shows the red dot. The loop stops at the first
				// match, and an empty list leaves the dot hidden.
				for (int i = 0; list != null && i < list.size(); i++) {
					if (list.get(i).flag.equals("0")) {
						red = "1";
						mImgRed.setVisibility(View.VISIBLE);
						break;
					}
				}

			}
		});
		

		
	}
}
