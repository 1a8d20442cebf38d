/*
 * Lets the user pick friends to recommend for the post whose id arrives as the "workId" intent
 * extra. On creation it posts the stored company code, staff id and that post id to the load
 * endpoint, parses the reply into Friend_Item rows and gives them to a new MyAdapter. Tapping a
 * row toggles its checkbox and adds or removes its empid in the static mIsSeleId list, while the
 * adapter's static isSelected map keeps each position's checked flag. The confirm button joins the
 * selected empids with "#" and posts them to the save endpoint, and cancel clears every flag and
 * the id list.
 */
package com.example.mi.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.SendBroadcast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择要推荐的好友
 */
public class ChooseFriendActivity extends Base implements View.OnClickListener{
	private Button mCancel, mSure;
	/**
	 * Post id read from the intent in onCreate and sent as "postid" by both the load and the save
	 * request; it is null when the extra is absent.
	 */
	String workId;
	private ListView mFriendLV;
    
	/**
	 * Rows that fastjson fills from the load reply by matching JSON keys to these public field
	 * names; the shown code reads only name and empid.
	 */
	public static class Friend_Item{
		public String empid;
		public String name;
		public String img;
	}
	
	/**
	 * Stays null until the load request succeeds, which is why myCancel checks it before touching
	 * the adapter's map.
	 */
	private List<Friend_Item> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initDate runs, because the load request sends it.
		workId=getIntent().getStringExtra("workId");
		initView();
		initDate();
	}
	private void initView(){
		mFriendLV=(ListView)findViewById(R.id.friend_lsit_lv);
		mSure=(Button)findViewById(R.id.sure_bt);
		mCancel=(Button)findViewById(R.id.cancel_bt);
		mSure.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel_bt:
			myCancel();
			break;
		case R.id.sure_bt:
			putFriend();
			break;
		default:
			break;
		}
	}
	private void putFriend(){
		// Nothing is posted when no row is checked; the user only sees the prompt.
		if(null==mIsSeleId||mIsSeleId.isEmpty()){
			toast("请选择要推荐的好友");
			return;
		}
		// Joins the ids in click order, e.g. selections "a", "b", "c" give "a#b#c", and a single
		// selection is sent as it is with no separator.
		String msg=mIsSeleId.get(0);
		for(int i=1,len=mIsSeleId.size();i<len;i++){
			msg+="#"+mIsSeleId.get(i);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// The base URL, company code and staff id all come from stored preferences under "ROOT",
		// "COMP" and "STFID".
		String ROOT = Pref.getString(this, "ROOT", null);
		String url = ROOT + Const.SAVE_JOBHY;
		RequestParams params = new RequestParams();
		String compCode=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", compCode);
		params.put("stfid", stfid);
		// "ap" carries the joined empids and "postid" the post they are recommended for.
		params.put("ap", msg);
		params.put("postid", workId);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// 拿到后台返回的-已被解析过的-数据
				content = Parser.parse(content);
				Response response=JSON.parseObject(content,Response.class);
				// Only a result of "1" counts as success; any other result gets no message and the
				// screen stays open. Putting the literal first means a null result is not
				// dereferenced.
				if("1".equals(response.result)){
					toast("推荐好友成功");
					SendBroadcast.sendBroadNomi(ChooseFriendActivity.this);
					// Closing the screen runs onDestroy, which empties the shared selection.
					finish();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
	}
	/**
	 * 取消
	 */
	private void myCancel(){
		// Resets every checked flag in the adapter's map. dataChanged then redraws the rows and
		// empties the selected ids. Before the list has arrived there is nothing to reset.
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			if (MyAdapter.getIsSelected().get(i)) {
				MyAdapter.getIsSelected().put(i, false);
			}
		}
		dataChanged();
	}
	private void initDate(){
		AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = Pref.getString(this, "ROOT", null);
		String url = ROOT + Const.LOAD_JOBHY;
		RequestParams params = new RequestParams();
		String compCode=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", compCode);
		params.put("stfid", stfid);
		params.put("postid", workId);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// 拿到后台返回的-已被解析过的-数据
				content = Parser.parse(content);
				// Replaces the list field, and paint builds a fresh adapter whose constructor
				// resets every position to unchecked.
				list=JSON.parseArray(content, Friend_Item.class);
				paint(list);
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}
	private void paint(List<Friend_Item> list){
		adapter=new MyAdapter(this,list);
		mFriendLV.setAdapter(adapter);
	}
	private MyAdapter adapter;
	/**
	 * 刷新
	 */
	private void dataChanged() {
		// Redraws each visible row from the map and empties the id list so both agree that nothing
		// is chosen. Only myCancel calls this, after confirming list was loaded, which also means
		// paint has set the adapter.
		adapter.notifyDataSetChanged();
		mIsSeleId.clear();
	}

	/**
	 * Static, so one list is shared by every instance of this screen. It holds empids in click
	 * order and is emptied in onDestroy and dataChanged.
	 */
	static ArrayList<String> mIsSeleId = new ArrayList<String>();
	
	static class MyAdapter extends BaseAdapter {
		/**
		 * Static and replaced by each new adapter, keyed by row position from 0 to size minus one.
		 */
		public static HashMap<Integer, Boolean> isSelected;
		Context mContext;
		List<Friend_Item> data;
		MyAdapter(Context context, List<Friend_Item> list) {
			this.mContext = context;
			this.data = list;
			isSelected = new HashMap<Integer, Boolean>();
			// 初始化数据
			initDate();
		}

		public static HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		// 初始化 设置所有item为未选择
		private void initDate() {
			// Puts false for every position so getView's unboxing of get(position) always finds a
			// value.
			for (int i = 0; i < data.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Friend_Item getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position,View convertView,ViewGroup parent){
			Friend_Item titem=getItem(position);
			ViewHolder holder=null;
			// Copied into finals so the row's click listener can use them.
			final String name=titem.name;
			final String empid=titem.empid;
			// Rows are recycled: a reused view keeps its ViewHolder in the tag, and the listener
			// below is set again on every bind so it always refers to the current position and
			// empid.
			if(null==convertView){
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.choose_friend_item, null);
				holder=new ViewHolder();
				holder.tv=(TextView)convertView.findViewById(R.id.item_tv);
				holder.cb=(CheckBox)convertView.findViewById(R.id.item_cb);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.tv.setText(name);
			// The checkbox is set from the map, not left from the recycled row, so a reused view
			// shows the right state.
			holder.cb.setChecked(getIsSelected().get(position));
			// Toggles by reading the row's visible checkbox, then adds or removes this row's
			// empid and records the row's state in the map, which redrawn rows are set from.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb=(CheckBox)v.findViewById(R.id.item_cb);
					if(cb.isChecked()){
						mIsSeleId.remove(empid);
						cb.setChecked(false);
					}else{
						mIsSeleId.add(empid);
						cb.setChecked(true);
					}
					// E.g. tapping unchecked row 2 adds its empid, checks the box and stores true
					// for key 2.
					getIsSelected().put(position, cb.isChecked());
				}
			});
			return convertView;		
		}
	}
	private static class ViewHolder{
		TextView tv;
		CheckBox cb;
	}
	@Override
	protected void onDestroy() {
		// The list is static, so clearing it here keeps a later opening of this screen from
		// starting with old picks.
		mIsSeleId.clear();
		super.onDestroy();
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected String $getTitle() {
		return "请选择要推荐的好友";
	}
	@Override
	protected int $getLayout() {
		return R.layout.choose_friend_activity;
	}
}
