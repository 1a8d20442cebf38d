/*
 * Searches for a person by an 11-digit phone number and lists the matches, each row offering a
 * button that depends on its flag: add the person as a friend, show that they are already added,
 * or send them an invitation to use the app. A click on the confirm button checks the number,
 * LoadFriend checks the network and posts the search, and paint builds a fresh FriendAdapter over
 * the reply. A row's button calls AddFriend or viceuser, which post their own requests and report
 * the outcome with a toast. A text watcher shows the clear icon only while the input is not empty.
 */
package com.example.mi.ui;

import android.graphics.Color;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactsAddFriendActivity extends Activity implements
		View.OnClickListener {
	private EditText mName;
	private ImageView deimg;
	private Button mBtu;
	private ListView mList;
	/**
	 * Latest search result; each new search replaces it.
	 */
	private List<FriendItem> list;
	/**
	 * Rebuilt in paint for every search, so the list always shows only the latest result.
	 */
	private FriendAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends_list);
		intView();
	}

	private void intView() {
		findViewById(R.id.add_friend_back).setOnClickListener(this);
		mName = (EditText) findViewById(R.id.add_friend_note);
		// Keeps the clear icon in step with the input; clearing the text through deimg fires the
		// watcher too.
		mName.addTextChangedListener(watcher);
		mList = (ListView) findViewById(R.id.add_friend_list);
		mBtu = (Button) findViewById(R.id.add_friend_sure_btn);
		deimg = (ImageView) findViewById(R.id.delete_add_friend_phone);
		deimg.setOnClickListener(this);
		mName.setOnClickListener(this);
		mBtu.setOnClickListener(this);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		mList.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_friend_back:
			finish();
			break;
		case R.id.delete_add_friend_phone:
			mName.setText("");
			deimg.setVisibility(View.GONE);
			break;
		case R.id.add_friend_sure_btn:
			String number = mName.getText().toString();
			String uname = Pref.getString(this, "USERNAM", null);
			// Accepts exactly 11 characters, for example "12345678901"; any other length only
			// shows a toast.
			if (number.length() == 11) {
				// A number equal to the stored login name "USERNAM" is rejected, so users cannot
				// search for themselves.
				if (number.equals(uname)) {
					Toast.makeText(this, "无法搜索与登录名相同的手机号码", Toast.LENGTH_SHORT).show();
				} else {
					LoadFriend();
				}
			} else {
				Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Does nothing but show a toast when there is no network; otherwise posts the number together
	 * with the company code and the user id.
	 */
	private void LoadFriend() {
		CheckNetworkConnectState cc = new CheckNetworkConnectState();
		if (!cc.isNetworkConnected(this)) {
			Toast.makeText(this, "未连接网络,请检查！", Toast.LENGTH_SHORT).show();
		} else {
			String number = mName.getText().toString();
			if (number.length() == 11 && TextUtils.isEmpty(number)) {
				Toast.makeText(this, "请输入好友手机号！", Toast.LENGTH_SHORT).show();
			} else {
				AsyncHttpClient client = new AsyncHttpClient();
				String root = Pref.getString(this, "ROOT", null);
				String url = root + Const.SEARCH_MBQ;
				RequestParams params = new RequestParams();
				String comp = Pref.getString(this, "COMP", null);
				String stfid = Pref.getString(this, "STFID", null);
				params.put("compCode", comp);
				params.put("stfid", stfid);
				params.put("phone", number);
				// The wait dialog stays up until either callback dismisses it; a failed search
				// closes it without any message.
				final ProgressDialog dlg = ProgressDialog.show(this, "",
						"请稍等");
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String t) {
						dlg.dismiss();
						String json = Parser.parse(t);
						// The reply is mapped straight to FriendItem records and shown at once.
						list = JSON.parseArray(json, FriendItem.class);
						paint(list);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						dlg.dismiss();
					}

				});
			}
		}
	}

	private void paint(List<FriendItem> list) {
		adapter = new FriendAdapter(this, list);
		mList.setAdapter(adapter);

	}

	/**
	 * Adapter over the search result; rows are recycled through ViewHolder, so each flag branch
	 * resets the text, background, clickability, color and listener it uses.
	 */
	public class FriendAdapter extends BaseAdapter {
		Context mContext;
		List<FriendItem> data;

		public FriendAdapter(Context context, List<FriendItem> list) {
			mContext = context;
			data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FriendItem fitem = (FriendItem) getItem(position);
			final ViewHolder vh;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.add_friend_list_item, null);
				vh = new ViewHolder();
				vh.fHead = (ImageView) convertView
						.findViewById(R.id.add_friend_item_Img);
				vh.fPhone = (TextView) convertView
						.findViewById(R.id.add_friend_item_phone);
				vh.fBut = (Button) convertView
						.findViewById(R.id.add_friend_item_but);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Picasso.with(mContext).load(fitem.img).resize(200, 200)
					.centerCrop().into(vh.fHead);

			// Flag "0" means the person can be added. Clicking sends the request and at once greys
			// out the button without waiting for the reply.
			if (fitem.flag.equals("0")) {
				vh.fPhone.setText(fitem.phone);
				vh.fBut.setText("添加");
				vh.fBut.setBackgroundResource(R.drawable.friend_validate_btn_bkg);
				vh.fBut.setClickable(true);
				vh.fBut.setTextColor(Color.WHITE);
				vh.fBut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddFriend(fitem.stfid);
						// The flag is set to "1" before the reply arrives, so when this row is
						// drawn again it shows the already-added state.
						fitem.flag = "1";
						vh.fBut.setText("待验证");
						vh.fBut.setBackgroundColor(Color.TRANSPARENT);
						vh.fBut.setClickable(false);
						vh.fBut.setTextColor(0xff717171);
					}
				});
			}else if(fitem.flag.equals("1")){
				vh.fPhone.setText(fitem.phone);
				vh.fBut.setText("已添加");
				vh.fBut.setBackgroundColor(Color.TRANSPARENT);
				vh.fBut.setClickable(false);
				vh.fBut.setTextColor(0xff717171);
			}
			// Flag "2" means the number has no account. Clicking sends an invitation, but the flag
			// is left as it is, so a redrawn row offers the invite button again.
			if (fitem.flag.equals("2")) {
				vh.fPhone.setText(fitem.phone);
				vh.fBut.setText("邀请");
				vh.fBut.setBackgroundResource(R.drawable.btn_workstu_ck);
				vh.fBut.setClickable(true);
				vh.fBut.setTextColor(Color.WHITE);
				vh.fBut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viceuser(fitem.phone);
						vh.fBut.setText("已发送");
						vh.fBut.setBackgroundColor(Color.TRANSPARENT);
						vh.fBut.setClickable(false);
						vh.fBut.setTextColor(0xff717171);
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Caches the three row views so getView does not look them up again each time a row is reused.
	 */
	private static class ViewHolder {
		ImageView fHead;
		TextView fPhone;
		Button fBut;
	}

	/**
	 * Posts the user's company code and id together with the chosen person's stfid to the same
	 * add-friend endpoint the colleague screen uses, then shows a toast for success or failure.
	 */
	private void AddFriend(String id) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.ADD_HY;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", id);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String t) {
				String json = Parser.parse(t);
				Response r = JSON.parseObject(json, Response.class);
				if (r.result.equals("1")) {
					Toast.makeText(ContactsAddFriendActivity.this, "添加成功！", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ContactsAddFriendActivity.this, "添加失败！", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(ContactsAddFriendActivity.this, "未获取APP数据", Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	/**
	 * Sends an invitation text to vphone; only a result of "1" shows a toast, and any other result
	 * is silent.
	 */
	private void viceuser(String vphone) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.VICE_USER;
		RequestParams params = new RequestParams();
		String phone = Pref.getString(this, "USERNAM", null);
		String username = Pref.getString(this, "USERID", null);
		// The sender's USERID is named in the text, and their phone number from "USERNAM" is given
		// as the invitation code.
		String note = username + "(邀请码：" + phone + ")邀请您使用面包圈APP。找好工作，推荐赚钱，管理人脉，快来体验。 http://download.example/app 下载。";
		params.put("phone", vphone);
		params.put("note", note);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String t) {
				String json = Parser.parse(t);
				Response r = JSON.parseObject(json, Response.class);
				if (r.result.equals("1")) {
					Toast.makeText(ContactsAddFriendActivity.this, "邀请成功！", Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(ContactsAddFriendActivity.this, "未获取APP数据", Toast.LENGTH_SHORT)
						.show();
			}

		});

	}

	public static class FriendItem {
		public String img;
		public String phone;
		public String flag;
		public String name;
		public String stfid;
	}

	/**
	 * Only onTextChanged acts: an empty input hides the clear icon, and any other input sets its
	 * image and shows it.
	 */
	TextWatcher watcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 0) {
				deimg.setVisibility(View.GONE);
			} else {
				deimg.setImageDrawable(getResources().getDrawable(
						R.drawable.delete_topic));
				deimg.setVisibility(View.VISIBLE);
			}
		}

		public void afterTextChanged(Editable s) {
		}
	};
}
