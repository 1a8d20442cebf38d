/*
 * Shows one discussion post with its comment list and lets the user add a comment, reply to a
 * comment, delete their own comment or open a report screen. Every request is posted with
 * AsyncHttpClient to the "ROOT" preference plus a Const path, and sends the "COMP" preference and
 * the post id read from the "json" intent extra. onCreate starts two independent requests: intList
 * fills the post header and images, and loadTopic fills the list field and a new adapter. After a
 * successful add, reply or delete, loadTopic runs again, so the row positions captured by the
 * adapter index into the same list object that the adapter shows. Two text watchers cap the main
 * comment box and the reply box at maxNumber characters.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.ui.Fragment_Talk_New.TalkNewItem;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.constant.Const;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkAcceptMsgItemActivity extends Base implements View.OnClickListener {
	private ImageView mHead;
	private TextView mName;
	private ImageView mSex;
	private TextView mHometown;
	private ImageView mFx;
	private TextView mTime;
	private TextView mTitle;
	private TextView mText;
	private TextView mAgainst;
	private ImageView mToicpimga;
	private ImageView mToicpimgb;
	private ImageView mToicpimgc;
	private TextView mTextCount;
	private ImageView mDz;
	private ListView mList;
	private EditText mEdit;
	private EditText comEdit;
	private Button mBut;
	/**
	 * Character cap shared by both text watchers, so changing it changes the limit for the main
	 * comment box and for every reply dialog.
	 */
	private int maxNumber=200;	
	/**
	 * Holds the last parsed post-detail response; it is written only inside the intList success
	 * callback.
	 */
	JSONObject jsonObject;
	/**
	 * Comment rows from the latest loadTopic response, null until the first response arrives;
	 * reply and delete read ids and text from it by adapter position at click time.
	 */
	private List<TopicItem> list;
	/**
	 * Replaced by a new adapter on every paint call rather than updated in place.
	 */
	TalkNewTopicItemAdapter topicAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHead=(ImageView) findViewById(R.id.talk_content_new_ticp_head);
		mName=(TextView) findViewById(R.id.talk_content_new_ticp_name);
		mSex=(ImageView) findViewById(R.id.talk_content_new_ticp_sex);
		mHometown=(TextView) findViewById(R.id.talk_content_new_ticp_addcss);
		
		mTime=(TextView) findViewById(R.id.talk_content_new_ticp_time);
		mTitle=(TextView) findViewById(R.id.talk_content_new_ticp_title);
		mText=(TextView) findViewById(R.id.talk_content_new_ticp_text);
		mAgainst=(TextView) findViewById(R.id.talk_content_new_ticp_against);
		mAgainst.setOnClickListener(this);
		
		
		mToicpimga=(ImageView) findViewById(R.id.talk_content_new_ticp_imga);
		mToicpimgb=(ImageView) findViewById(R.id.talk_content_new_ticp_imgb);
		mToicpimgc=(ImageView) findViewById(R.id.talk_content_new_ticp_imgc);
		
		mTextCount=(TextView) findViewById(R.id.talk_content_new_ticp_comment_count);
		mTextCount.setOnClickListener(this);
		mList=(ListView) findViewById(R.id.talk_content_new_ticp_comment_list);
		// Row taps are not acted on here; the delete icon and reply area of each row get their own
		// listeners in the adapter's getView.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
			}
		});

		mEdit=(EditText) findViewById(R.id.talk_content_new_ticp_edit);
		// The watcher is attached before any text is entered, so every edit, pasting included,
		// passes through the length check.
		mEdit.addTextChangedListener(mTextwatcher);
		mBut=(Button) findViewById(R.id.talk_content_new_ticp_report);
		mBut.setOnClickListener(this);
		
		//屏幕长宽
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int screenWidth = dm.widthPixels;  
		//长宽
		ViewGroup.LayoutParams para=mToicpimga.getLayoutParams();
		para.height=screenWidth;
		para.width=screenWidth;
		mToicpimga.setLayoutParams(para);
		mToicpimgb.setLayoutParams(para);
		mToicpimgc.setLayoutParams(para);
		// The two requests run concurrently and their callbacks may arrive in either order; they
		// write to different views.
		loadTopic();
		intList();
	}

	@Override
	public void onClick(View v) {
		// The report button submits a new top-level comment, the count label only shows a toast,
		// and the against label opens the report screen.
		switch (v.getId()) {
		case R.id.talk_content_new_ticp_report:
			commentList();
			break;
		case R.id.talk_content_new_ticp_comment_count:
			Toast.makeText(this, "暂无评论", Toast.LENGTH_SHORT).show();
			break;
		case R.id.talk_content_new_ticp_against:
			Intent intent=new Intent(this,TalkNewToicpReportActivity.class);
			// The post JSON is parsed again from the intent, and only its id is forwarded, under
			// the extra key "json".
			intent.putExtra("json", JSON.parseObject(getIntent().getStringExtra("json"), TalkNewItem.class).id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	TextWatcher mTextwatcher=new TextWatcher() {
		private CharSequence temp;//监听前的文本
	    private int editStart;//光标开始位置
	    private int editEnd;//光标结束位置
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// onTextChanged receives the edited text itself, so temp holds the current content and
			// its length in afterTextChanged is the new length, not the old one.
			temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			editStart = mEdit.getSelectionStart();
            editEnd = mEdit.getSelectionEnd();
            // When the text grows past maxNumber (200) characters, the characters past the limit
            // just before the cursor are removed. Typing at the end of a 200-character text gives 201, and
            // s.delete(200, 201) brings it back to 200.
            if (temp.length() > maxNumber) {
                toast("你的输入的字数已经超过了限制！");
                s.delete(editStart-(temp.length()-maxNumber), editEnd);
                int tempSelection=editStart;
                // setText runs this watcher again; the shortened text is within the limit, so the
                // second pass skips the deletion branch.
                mEdit.setText(s);
                mEdit.setSelection(tempSelection);
            }
		}
	};
	
	/**
	 * 刷新点赞数字
	 */
	private void dzRefrsh(){
		// Posts a like for the post, with typ "OUT", to Const.DZ_POST. On result "1" the number in
		// talk_new_zan_num of vt, a layout inflated here, is parsed and increased by one, for
		// example "7" becomes "8"; any other result shows a failure toast.
		final View vt=View.inflate(this, R.layout.talk_content_new_item, null);
		String json=getIntent().getStringExtra("json");
		final TalkNewItem dzitem=JSON.parseObject(json, TalkNewItem.class);
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.DZ_POST;
		String comp=Pref.getString(this, "COMP", null);
		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		params.put("id", dzitem.id);
		params.put("typ", "OUT");
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				String json=Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if(r.result.equals("1")){
					toast("点赞成功");
					final TextView tv=(TextView) vt.findViewById(R.id.talk_new_zan_num);
					int zanCount=Integer.parseInt(tv.getText().toString())+1;
					tv.setText(String.valueOf(zanCount));
				}else{
					toast("点赞失败");
				}
			}
		});
		
	}
	
	 /**
		 * 根据子项高度设置ListView高度
		 */
	 public static void setListViewHeightBasedOnChildren(ListView mList) { 
	        // 获取ListView对应的Adapter
		 TalkNewTopicItemAdapter listAdapter = (TalkNewTopicItemAdapter) mList.getAdapter(); 
	        if (listAdapter == null) { 
	            return; 
	        } 
	 
	        int tHeight = 0; 
	        int len = listAdapter.getCount();
	        // listAdapter.getCount()返回数据项的数目 
	        for (int i = 0; i < len; i++) { 
	            // listAdapter.getView(i, null, listView)得到每个listView的item，也就是在样式文件中设置的布局
	            View litem = listAdapter.getView(i, null, mList); 
	            // 计算子项View 的宽高 
	            litem.measure(0, 0);
	            // 统计所有子项的总高度 
	            tHeight += litem.getMeasuredHeight(); 
	        } 
	        ViewGroup.LayoutParams params = mList.getLayoutParams();
	        // The height is the sum of the measured item heights plus one divider between each
	        // pair of items. Three 100-pixel items with a 2-pixel divider give 300 + 2*2 = 304.
	        // With no items the result is zero.
	        params.height = tHeight + (mList.getDividerHeight() * Math.max(0, listAdapter.getCount()-1)); 
	        // listView.getDividerHeight()获取子项间分隔符的高度 
	        // params.height设置ListView完全显示需要的高度 
	        mList.setLayoutParams(params); 
	    } 
	
	/**
	 * 加载评论列表----加载topic
	 */
	private void loadTopic(){
		// Fetches the comments of the post from Const.LOAD_BACKPOST. The response goes through
		// Parser.parse, is read by fastjson as an array of TopicItem, stored in list and drawn; a
		// failure shows a network error toast.
		String json=getIntent().getStringExtra("json");
		TalkNewItem newItem=JSON.parseObject(json, TalkNewItem.class);
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.LOAD_BACKPOST;
		RequestParams params = new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("id", newItem.id);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json=Parser.parse(response);
				// list is assigned before paint in the same callback, so the positions used by
				// reply and delete point into the objects the new adapter displays.
				list = JSON.parseArray(json, TopicItem.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("网络出错");
			}
		});
	}

	

	/**
	 * Each call builds a new adapter and then recomputes the list height. The height is fixed from
	 * the children, so it must be recomputed after every data change or rows would be cut off or
	 * leave a gap.
	 */
	protected void paint(List<TopicItem> list) {//绘制评论列表
		 topicAdapter = new TalkNewTopicItemAdapter(this, list);
		mList.setAdapter(topicAdapter);
		/**
		 * 根据item高度设置listview高度
		 */
		setListViewHeightBasedOnChildren(mList);
	}
	
	/***
	 * 对评论的评论
	 * 实例化对象进行操作
	 * @param position item位置
	 */
	private void comComment(final int position){
		// Builds a reply dialog for the comment at position. Its field is stored in comEdit
		// because comTextwatcher reads the selection from comEdit, so the shared watcher always
		// works on the field of the most recently opened dialog.
		final View view2=View.inflate(this, R.layout.talk_content_new_comment_comment, null);
		final EditText comNote=(EditText) view2.findViewById(R.id.talk_content_new_comment_edit);
		comEdit=comNote;
		comNote.addTextChangedListener(comTextwatcher);//限制字数
		Button comBut1=(Button) view2.findViewById(R.id.talk_content_new_comment_no);
		Button comBut2=(Button) view2.findViewById(R.id.talk_content_new_comment_yes);
		final Dialog dialog2=new Dialog(this);
		dialog2.setTitle("评论：");
		dialog2.setContentView(view2);
		dialog2.show();
		comBut1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; no request is sent.
				dialog2.cancel();
			}});
		comBut2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog is dismissed right after the request starts, without waiting for the
				// server's answer.
				CommentText(comNote,position);
				dialog2.dismiss();
			}});
	}
	
	/**
	 * Same capping logic as mTextwatcher, but applied to comEdit. A single instance is added to
	 * every reply field, so its temp field carries the text of whichever field changed last.
	 */
	TextWatcher comTextwatcher=new TextWatcher() {
		private CharSequence temp;//监听前的文本
	    private int editStart;//光标开始位置
	    private int editEnd;//光标结束位置
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			editStart = comEdit.getSelectionStart();
            editEnd = comEdit.getSelectionEnd();
            if (temp.length() > maxNumber) {
                toast("你的输入的字数已经超过了限制！");
                s.delete(editStart-(temp.length()-maxNumber), editEnd);
                int tempSelection=editStart;
                comEdit.setText(s);
                comEdit.setSelection(tempSelection);
            }
		}
	};
		
	
	
	
	/**
	 * 对评论内容进行评论操作
	 * @param comNote 评论信息
	 * @param position item位置
	 */
	private void CommentText(EditText comNote,int position){
		// Sends a reply to the comment at position. It stops with a toast when there is no network
		// or the reply is empty. Otherwise it posts the post id, the replied comment's id as agid
		// and its "name:text" as agnote, for example name "A" and text "hi" give "A:hi", to
		// Const.SAVE_AGPOST.
		String json=getIntent().getStringExtra("json");
		TalkNewItem newItem=JSON.parseObject(json, TalkNewItem.class);
		boolean isOpenNet=new CheckNetworkConnectState().isNetworkConnected(this);
		if(!isOpenNet){
			toast("未连接网络,请检查！");
		}else{
			String root=Pref.getString(this, "ROOT", null);
			String comopin=comNote.getText().toString();
			if(TextUtils.isEmpty(comopin)){
				toast("请输入评论内容！");
			}else{
				String stfid=Pref.getString(this, "STFID", null);
				String comp=Pref.getString(this, "COMP", null);
				AsyncHttpClient client=new AsyncHttpClient();
				String url=root+Const.SAVE_AGPOST;
				RequestParams params = new RequestParams();
				params.put("compCode", comp);
				params.put("stfid", stfid);
				params.put("postid", newItem.id);
				params.put("agid", list.get(position).id);
				params.put("agnote", list.get(position).name+":"+list.get(position).text);
				params.put("note", comopin);
				client.post(url, params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						String json=Parser.parse(response);
						Response r = JSON.parseObject(json, Response.class);
						// Only result "1" counts as success; the field is cleared and the whole
						// list is reloaded, so the reply shows up as a new row.
						if(r.result.equals("1")){
							toast("评论成功！");
							comNote.setText("");
							loadTopic();
						}else{
							toast("评论失败！");
						}
					}
					
					@Override
					public void onFailure(Throwable e) {
						toast("数据接口错误");
					}
				});		
			}
		}
	}
	
	
	/**
	 * Asks for confirmation in the contacts delete dialog layout with its message replaced. Only
	 * the yes button calls deleteNo with the row position captured when the row was drawn.
	 */
	private void deletetopic(final int position){
		View view=View.inflate(this, R.layout.contacts_deletafriends_dialog, null);
		TextView deTx=(TextView) view.findViewById(R.id.delete_friend_tx);
		deTx.setText("确定要删除评论吗？");
		Button deBtu1=(Button) view.findViewById(R.id.delete_friend_no);
		Button deBtu2=(Button) view.findViewById(R.id.delete_friend_yes);
		final Dialog dialog=new Dialog(this,R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		deBtu1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}});
		deBtu2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				deleteNo(position);
				dialog.dismiss();
			}});
	}
	
	/**
	 * Posts the id of the comment at position to Const.DEL_BACKPOST and reloads the list on result
	 * "1". The position is resolved against list when the request is built.
	 */
	private void deleteNo(int position){
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.DEL_BACKPOST;
		RequestParams params = new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("id", list.get(position).id);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json=Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if(r.result.equals("1")){
					toast("删除成功！");
					loadTopic();
				}else{
					toast("删除失败！");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("数据接口错误");
			}
		});
	}
	
	/**
	 * 头像评论列表内容
	 */
	private void intList(){
		// Loads the post detail from Const.LOAD_SIGDING. The outer newItem only supplies the id
		// for the request; the callback builds its own item from the response.
		String json=getIntent().getStringExtra("json");
		final TalkNewItem newItem=JSON.parseObject(json, TalkNewItem.class);
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.LOAD_SIGDING;
		RequestParams params = new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("id", newItem.id);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json=Parser.parse(response);
				TalkNewItem newItem=new TalkNewItem();
				// Each field is read with JSONObject.getString, which throws on a missing key. The
				// catch leaves that field and every later one null, and the views below are still
				// filled with whatever was read.
				try {
					jsonObject = new JSONObject(json);
					newItem.name = jsonObject.getString("name");
		        	newItem.img = jsonObject.getString("img");
		        	newItem.prov = jsonObject.getString("prov");
		        	newItem.note = jsonObject.getString("note");
		        	newItem.time = jsonObject.getString("time");
		        	newItem.id = jsonObject.getString("id");
		        	newItem.sex = jsonObject.getString("sex");
		        	newItem.bt = jsonObject.getString("bt");
		        	newItem.imga = jsonObject.getString("imga");
		        	newItem.imgb = jsonObject.getString("imgb");
		        	newItem.imgc = jsonObject.getString("imgc");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mName.setText(newItem.name);
				mHometown.setText(newItem.prov);
				mTime.setText(newItem.time);
				mTitle.setText(newItem.bt);
				mText.setText(newItem.note);
				ImageUtil.loadNetImg(newItem.img, mHead);
				// The literal is the receiver of equals, so a null sex does not throw; any other
				// value, null included, shows the woman logo.
				if("男".equals(newItem.sex)){
					mSex.setImageResource(R.drawable.man_logo);
				}else{
					mSex.setImageResource(R.drawable.woman_logo);
				}
				// Only the exact empty string hides an image slot; any other value, null included,
				// is passed to ImageUtil.loadNetImg and the slot is made visible. Both branches
				// set visibility, so a slot hidden earlier is shown again when a URL arrives.
				if("".equals(newItem.imga)){
					mToicpimga.setVisibility(View.GONE);
				}else{
					ImageUtil.loadNetImg(newItem.imga, mToicpimga);
					mToicpimga.setVisibility(View.VISIBLE);
				}
				if("".equals(newItem.imgb)){
					mToicpimgb.setVisibility(View.GONE);
				}else{
					ImageUtil.loadNetImg(newItem.imgb, mToicpimgb);
					mToicpimgb.setVisibility(View.VISIBLE);
				}
				if("".equals(newItem.imgc)){
					mToicpimgc.setVisibility(View.GONE);
				}else{
					ImageUtil.loadNetImg(newItem.imgc, mToicpimgc);
					mToicpimgc.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
	}
	
	/**
	 * 提交评论
	 */
	private void commentList(){
		// Submits a new top-level comment. It stops with a toast when there is no network or the
		// box is empty. Otherwise it posts the STFID preference both as "stfid" and as "empid",
		// together with the post id and text, to Const.SAVE_BACKPOST.
		String json=getIntent().getStringExtra("json");
		TalkNewItem newItem=JSON.parseObject(json, TalkNewItem.class);
		boolean isOpenNet=new CheckNetworkConnectState().isNetworkConnected(this);
		if(!isOpenNet){
			toast("未连接网络,请检查！");
		}else{
			String root=Pref.getString(this, "ROOT", null);
			String opinion=mEdit.getText().toString();
			if(TextUtils.isEmpty(opinion)){
				toast("请输入评论内容！");
			}else{
				String stfid=Pref.getString(this, "STFID", null);
				String comp=Pref.getString(this, "COMP", null);
				AsyncHttpClient client=new AsyncHttpClient();
				String url=root+Const.SAVE_BACKPOST;
				RequestParams params = new RequestParams();
				params.put("compCode", comp);
				params.put("stfid", stfid);
				params.put("id", newItem.id);
				params.put("empid", stfid);
				params.put("text", opinion);
				client.post(url, params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						String json=Parser.parse(response);
						Response r = JSON.parseObject(json, Response.class);
						// On result "1" the box is cleared, which runs mTextwatcher with an empty
						// text, and the list is reloaded.
						if(r.result.equals("1")){
							toast("评论成功！");
							mEdit.setText("");
							loadTopic();
						}else{
							toast("评论失败！");
						}
					}
					
					@Override
					public void onFailure(Throwable e) {
						toast("数据接口错误");
					}
				});		
			}
		}
		
	}
	
	@Override
	protected boolean needTitle(){
		return true;
	}
	
	@Override
	protected String $getTitle(){
		return "消息";
	}
	
	@Override
	protected int $getLayout() {
		return R.layout.talk_content_new_ticp;
	}
	
	
	/**
	 * One comment row as fastjson fills it from the loadTopic response. dz is shown as text, stfid
	 * is compared with the STFID preference to decide on the delete icon, and a non-empty ag is
	 * shown as a quoted line.
	 */
	public static class TopicItem {
		public String name;
		public String img;
		public String prov;
		public String text;
		public String time;
		public String id;
		public String dz;
		public String ag;
    	public String stfid;
	}
	
	/**
	 * A non-static inner class, so getView can call deletetopic and comComment and read
	 * preferences through the activity.
	 */
	public class TalkNewTopicItemAdapter extends BaseAdapter{
		Context mContext;
		List<TopicItem> data;
		
		TalkNewTopicItemAdapter( Context context ,List<TopicItem> list){
			mContext=context;
			data=list;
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
			// The row position doubles as the item id, so ids shift whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// The STFID preference is read on every getView call, including the off-screen calls
			// made by setListViewHeightBasedOnChildren.
			String myid=Pref.getString(TalkAcceptMsgItemActivity.this, "STFID", null);
			TopicItem nItem=(TopicItem) getItem(position);
			// Child views are looked up once per inflated row and cached in its tag. A recycled
			// row reuses them, so every view must be set on each call; that is why both branches
			// set visibility.
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.talk_content_new_item_comment, null);
				vh=new ViewHolder();
				vh.vHead=(ImageView) convertView.findViewById(R.id.talk_content_new_comment_head);
				vh.vName=(TextView) convertView.findViewById(R.id.talk_content_new_comment_name);
				vh.vHome=(TextView) convertView.findViewById(R.id.talk_content_new_comment_home);
				vh.vTime=(TextView) convertView.findViewById(R.id.talk_content_new_comment_time);
				vh.vText=(TextView) convertView.findViewById(R.id.talk_content_new_comment_text);
				vh.vDz=(TextView) convertView.findViewById(R.id.talk_content_new_comment_dz);
				vh.vBut=(ImageView) convertView.findViewById(R.id.talk_content_new_delete);
				vh.vImgBut=(LinearLayout) convertView.findViewById(R.id.talk_content_new_comment_pl);
				vh.vComName=(TextView) convertView.findViewById(R.id.talk_content_new_comment_note);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			ImageUtil.loadNetImg(nItem.img, vh.vHead);
			vh.vName.setText(nItem.name);
			vh.vHome.setText(nItem.prov);
			vh.vTime.setText(nItem.time);
			vh.vText.setText(nItem.text);
			vh.vDz.setText(nItem.dz);
			// The delete icon is shown only on rows whose stfid equals the STFID preference, that
			// is, the current user's own comments.
			if(nItem.stfid.equals(myid)){
				vh.vBut.setImageDrawable(getResources().getDrawable(R.drawable.delete_topic));
				vh.vBut.setVisibility(View.VISIBLE);
			}else{
				vh.vBut.setVisibility(View.GONE);
			}
			// Listeners are set again on every call so a recycled row captures the position it now
			// shows, not the one it was first inflated for.
			vh.vBut.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					deletetopic(position);
				}});
			vh.vImgBut.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					comComment(position);
				}});
			// A null or empty ag hides the quoted line; otherwise it shows the text that the reply
			// quoted.
			if(nItem.ag==null||"".equals(nItem.ag)){
				vh.vComName.setVisibility(View.GONE);
			}else{
				vh.vComName.setText(nItem.ag);
				vh.vComName.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
	}
	/**
	 * Cached child views of one comment row, stored as the row's tag by getView.
	 */
	private class ViewHolder{
		ImageView vHead;
		TextView vName;
		TextView vHome;
		TextView vTime;
		TextView vText;
		TextView vDz;
		ImageView vBut;
		LinearLayout vImgBut;
		TextView vComName;
	}
	
}
