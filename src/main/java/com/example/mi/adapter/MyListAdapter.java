/*
 * Binds a list of contact items to rows that show a name, a company or phone text, either a photo
 * or the name's last character, and one action button. getView picks the row style from each
 * item's flag. Pressing the button calls AddHY to post a friend request for a registered user, or
 * viceuser to post an invite for an unregistered number, which on a "1" result then calls
 * UpdUseFlag. Each request builds its URL from the stored ROOT preference plus a Const path.
 * Clicks also write item.flag back into the shared list, so a recycled row redraws in its new
 * state.
 */
package com.example.mi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.ui.ContactsAddHYActivity;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyListAdapter extends BaseAdapter
{

	/**
	 * Context used to inflate rows, load images, show toasts and read preferences.
	 */
	Context mcontext;
	/**
	 * Caches a row's child views in the view tag, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder
	{
		ImageView image;
		TextView tv;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		Button btn;
	}

	/**
	 * Held by reference, not copied, so the flag changes made in getView are visible to whoever
	 * owns the list.
	 */
	List<ContactsAddHYActivity.Item> mItemList;
	/**
	 * 构造方法
	 */
	public MyListAdapter(Context context, List<ContactsAddHYActivity.Item> itemList)
	{
		mcontext=context;
		mItemList=itemList;
	}

	/**
	 * 返回Item数目
	 */
	@Override
	public int getCount()
	{
		return mItemList.size();
	}

	/**
	 * 返回单个Item
	 */
	@Override
	public Object getItem(int position)
	{
		return mItemList.get(position);
	}

	/**
	 * 返回Item的id
	 */
	@Override
	public long getItemId(int position)
	{
		// The row position serves as the id.
		return position;
	}
	/**
	 * Flag for a friend request that has been sent but not yet accepted.
	 */
	private static final String FLAG_PENDING = "pending";
	String checkid;
	Button button;
	String text;
	
	public RequestParams params = new RequestParams();

	/**
	 * 显示Item的视图
	 */
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup)
	{
		final ContactsAddHYActivity.Item item = mItemList.get(position);
		ViewHolder holder;
		// Inflate and look up child views only for a fresh row; a recycled view already carries
		// its ViewHolder in the tag.
		if (view == null) {
			view = LayoutInflater.from(mcontext).inflate(
					R.layout.contacts_addhy_item, null);
			holder = new ViewHolder();
			holder.tv = (TextView) view.findViewById(R.id.contacts_addhy_item_Txt);
			holder.tv.setVisibility(View.GONE);
			holder.tv1 = (TextView) view
					.findViewById(R.id.contacts_addhy_item_Txt01);
			holder.tv2 = (TextView) view
					.findViewById(R.id.contacts_addhy_item_Txt02);
			holder.tv3 = (TextView) view
					.findViewById(R.id.contacts_addhy_item_Txt03);
			holder.image = (ImageView) view
					.findViewById(R.id.contacts_addhy_item_Img);
			holder.btn = (Button) view.findViewById(R.id.contacts_addhy_item_Btn);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tv1.setText(item.name);
		holder.tv3.setText(item.company);
		// Flag "0" shows an add button, FLAG_PENDING a pending add, "2" an invite button, and any
		// other value shows the row as already invited.
		if (item.flag.equals("0") || FLAG_PENDING.equals(item.flag)) {
			holder.btn.setText("添加");
			holder.btn.setBackgroundResource(R.drawable.friend_validate_btn_bkg);
			holder.btn.setClickable(true);
			holder.btn.setTextColor(Color.WHITE);
			// A final copy lets the anonymous listener restyle this row's button after the click.
			final ViewHolder holder1 = holder;
			holder.btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AddHY(position);
					// The flag is set before restyling, so a later getView for this position draws
					// the pending label instead of offering the add button again.
					item.flag = FLAG_PENDING;
					holder1.btn.setText("待验证");
					holder1.btn.setBackgroundColor(Color.TRANSPARENT);
					holder1.btn.setClickable(false);
					holder1.btn.setTextColor(0xff717171);

				}
			});
			// Overrides the add styling just applied: an item flagged pending by an earlier click
			// redraws as the grey, unclickable 待验证 label.
			if (FLAG_PENDING.equals(item.flag)) {
				holder.btn.setText("待验证");
				holder.btn.setBackgroundColor(Color.TRANSPARENT);
				holder.btn.setClickable(false);
				holder.btn.setTextColor(0xff717171);
			}
			holder.tv2.setText("面包圈用户");
			holder.tv.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			// Picasso loads item.img asynchronously, resized to 200 by 200 pixels and
			// center-cropped.
			Picasso.with(mcontext).load(item.img).resize(200, 200)
			.centerCrop().into(holder.image);
		} else if("2".equals(item.flag)){
			holder.btn.setText("邀请");
			holder.btn.setBackgroundResource(R.drawable.btn_workstu_ck);
			holder.btn.setClickable(true);
			holder.btn.setTextColor(Color.WHITE);
			final ViewHolder holder1 = holder;
			holder.btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// For unregistered contacts the company field holds the phone number that the
					// invite is sent to.
					String phone=item.company;
					viceuser(phone);
					holder1.btn.setText("已邀请");
					holder1.btn.setBackgroundColor(Color.TRANSPARENT);
					holder1.btn.setClickable(false);
					holder1.btn.setTextColor(0xff717171);
					// "100" matches neither "0", pending nor "2", so this row falls into the
					// already-invited branch when it is redrawn.
					item.flag="100";
				}
			});
			holder.tv2.setText("非面包圈用户");
			holder.image.setImageResource(R.drawable.abv);
			holder.tv.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
			// Shows the name's last character as an initial, e.g. a three-character name gives the
			// character at index 2.
			String str = item.name.substring(item.name.length() - 1,
					item.name.length());
			holder.tv.setText(str);
		}else{
			holder.btn.setText("已邀请");
			holder.btn.setBackgroundColor(Color.TRANSPARENT);
			holder.btn.setClickable(false);
			holder.btn.setTextColor(0xff717171);
			holder.tv2.setText("非面包圈用户");
			holder.image.setImageResource(R.drawable.abv);
			holder.tv.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
			String str = item.name.substring(item.name.length() - 1,
					item.name.length());
			holder.tv.setText(str);
			
		}
		return view;
	}
	/** 邀请文字：用户名和邀请码（手机号） */
	public static String note(Context mcontext) {
		// The USERNAM value is shown as the invite code and the USERID value as the inviting name.
		final String phone = Pref.getString(mcontext, "USERNAM", null);
		final String usern = Pref.getString(mcontext, "USERID", null);
		return usern+"(邀请码："+phone+")邀请您使用面包圈APP。找好工作，推荐赚钱，管理人脉，快来体验。 http://url.cn/fGTf6Y 下载。";
	}

	/*
	 * 邀请非面包圈用户
	 */
	private void viceuser(String vphone)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(mcontext, "ROOT", null);
		String url = root+Const.VICE_USER;
		RequestParams params = new RequestParams();
		// Copied to a final local so the response handler can pass it on to UpdUseFlag.
		final String vphone1 = vphone;
		final String note = note(mcontext);
		params.put("phone", vphone);
		params.put("note", note);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response)
			{
				// Parser.parse turns the raw reply into the JSON that fastjson maps onto Response;
				// only a result of "1" shows the toast and records the invite, and any other
				// result does nothing.
				String js = Parser.parse(response);
				Response r = JSON.parseObject(js,Response.class);
				if(r.result.equals("1"))
				{
					Toast.makeText(mcontext, "已发送邀请！", Toast.LENGTH_SHORT).show();
					UpdUseFlag(vphone1);
				}					
			}
			@Override
			public void onFailure(Throwable e, String response)
			{
				// A failure only shows a toast; the button was already switched to 已邀请 when it was
				// clicked.
				Toast.makeText(mcontext, "未获取APP数据",Toast.LENGTH_SHORT).show();
			}
		});
	}
	// 更新用户的使用标志
		public void UpdUseFlag(String uphone)
		{
			// Posts the company code, staff id and invited phone to the UPD_USER path; both
			// handlers are empty, so the reply is ignored.
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(mcontext, "ROOT", null);
			String url = root+Const.UPD_USER;
			RequestParams params = new RequestParams();
			final String phone = uphone;
			String comp = Pref.getString(mcontext, "COMP", null);
			String stfid = Pref.getString(mcontext, "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("phone", phone);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response)
				{		
				}
				@Override
				public void onFailure(Throwable e, String response)
				{
				}
			});
		}
		// 发送短信
		private void sendSMS(String phoneNumber, String message) {
			SmsManager smsManager = SmsManager.getDefault();
			// divideMessage splits text that is too long for one SMS, and each part is sent
			// separately with no sent or delivery callbacks.
			ArrayList<String> divideMessages = smsManager.divideMessage(message);
			for (String divideMsg : divideMessages) {
				smsManager.sendTextMessage(phoneNumber, null, divideMsg, null, null);
			}

		}
		// 添加好友
	private void AddHY(int post)
	{
		// The id is read from the list at call time, so the position must still index the item
		// that was clicked.
		String _id = mItemList.get(post).id;
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(mcontext, "ROOT", null);
		String url = root+Const.ADD_HY;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(mcontext, "COMP", null);
		String stfid = Pref.getString(mcontext, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		// The contact's id is sent as empid, together with the caller's company code and staff id
		// from preferences.
		params.put("empid", _id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response)
			{
				String js = Parser.parse(response);
				Response r = JSON.parseObject(js,Response.class);
				// Only "1" counts as success; the row already shows pending whatever the outcome.
				if(r.result.equals("1"))
				{
					Toast.makeText(mcontext, "添加成功！", Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(mcontext, "添加失败！", Toast.LENGTH_SHORT).show();
				}
				
			}
			@Override
			public void onFailure(Throwable e, String response)
			{
				Toast.makeText(mcontext, "未获取APP数据",Toast.LENGTH_SHORT).show();
			}
		});
	}
}
