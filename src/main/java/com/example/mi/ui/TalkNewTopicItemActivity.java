/*
 * Shows one discussion topic with its comments and lets the user comment, reply to a comment, like
 * it, delete it, or delete or report the topic. onCreate parses the topic from the intent's "json"
 * extra, wires the views and sizes the three images square to the screen width. It then fills the
 * header through intList and fetches comments through loadTopic. Every server call posts compCode
 * and an id to the ROOT preference plus a Const path, and the calls that change data treat result
 * "1" as success. New comments and comment deletes reload the list through loadTopic, which
 * replaces the shared list field and rebuilds the adapter in paint, while a like only updates the
 * tapped row's text.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.example.mi.util.ImgView;
import com.quametec.constant.Const;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * Header views and the send button report clicks to onClick below; per-row clicks (delete, reply,
 * like) are bound inside the inner adapter's getView instead.
 */
public class TalkNewTopicItemActivity extends Base implements OnClickListener{
	private ImageView mHead;                  //用户头像
	private TextView mName;                   //用户姓名
	private ImageView mSex;                   //用户性别
	private TextView mHometown;               //用户家乡
	private TextView mTime;                   //发帖时间
	private TextView mTitle;                  //发帖标题
	private TextView mText;                   //发帖内容
	private TextView mAgainst;               //举报或删除话题按钮
	private ImageView mToicpimga;             //发帖图片1
	private ImageView mToicpimgb;             //发帖图片2
	private ImageView mToicpimgc;             //发帖图片3
	/**
	 * Comments from the last successful loadTopic, null until then. Row positions from the adapter
	 * index into this list, so likeComment, CommentText and deleteNo read the row's id and ag from
	 * here rather than from the row view.
	 */
	private List<TopicItem> list;
	private ListView mList;                   //评论列表
	private EditText mEdit;                   //评论内容输入
	private EditText comEdit;                 //回复对话框的输入框，comTextwatcher 用
	private Button mBut;                       //发表评论
	private TextView mTextCount;              //评论数量
	/**
	 * Character cap shared by both TextWatchers; text longer than this is cut back to exactly this
	 * many characters.
	 */
	private int maxNumber =200;
	/**
	 * Replaced by a fresh adapter on every paint, so it always wraps the current list.
	 */
	TalkNewTopicItemAdapter topicAdapter;
	/**
	 * Holds the count last written by a successful like; it is recomputed from the row's text each
	 * time, not accumulated across rows.
	 */
	int likeCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first because the findViewById calls below need the content view to
		// be in place already.
		super.onCreate(savedInstanceState);
		
		mHead = (ImageView) findViewById(R.id.talk_content_new_ticp_head);
		mName = (TextView) findViewById(R.id.talk_content_new_ticp_name);
		mSex = (ImageView) findViewById(R.id.talk_content_new_ticp_sex);
		mHometown = (TextView) findViewById(R.id.talk_content_new_ticp_addcss);
		mTime = (TextView) findViewById(R.id.talk_content_new_ticp_time);
		mTitle = (TextView) findViewById(R.id.talk_content_new_ticp_title);
		mText = (TextView) findViewById(R.id.talk_content_new_ticp_text);
		
		String json = this.getIntent().getStringExtra("json");
		// The same "json" extra is parsed again in onClick, deleteTipc, loadTopic, CommentText,
		// intList and commentList, so each of them reads the same topic fields.
		TalkNewItem rdItem = JSON.parseObject(json, TalkNewItem.class);
		String myid = Pref.getString(this, "STFID", null);
		mAgainst = (TextView)findViewById(R.id.talk_content_new_ticp_against);
		mAgainst.setOnClickListener(this);
		// Compares the topic author's stfid with the saved STFID. onClick repeats this comparison
		// to choose between deleting and reporting, so the label set here matches what a tap will
		// do.
		if(rdItem.stfid.equals(myid)){
			mAgainst.setText("删除话题");
		}else{
			mAgainst.setText("举报");
		}
		
		mToicpimga = (ImageView) findViewById(R.id.talk_content_new_ticp_imga);
		mToicpimga.setOnClickListener(this);
		mToicpimgb = (ImageView) findViewById(R.id.talk_content_new_ticp_imgb);
		mToicpimgb.setOnClickListener(this);
		mToicpimgc = (ImageView) findViewById(R.id.talk_content_new_ticp_imgc);
		mToicpimgc.setOnClickListener(this);
		
		mTextCount = (TextView) findViewById(R.id.talk_content_new_ticp_comment_count); 
		mTextCount.setOnClickListener(this);
		
		mList = (ListView) findViewById(R.id.talk_content_new_ticp_comment_list);
		mList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		mEdit = (EditText) findViewById(R.id.talk_content_new_ticp_edit);
		// Attaches the length limit to the main comment box; the reply dialog's box gets
		// comTextwatcher in comComment.
		mEdit.addTextChangedListener(mTextwatcher);
		mBut = (Button) findViewById(R.id.talk_content_new_ticp_report);
		mBut.setOnClickListener(this);
		//根据屏幕宽度设置图片大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		LayoutParams para;
		// One LayoutParams object, edited to screenWidth × screenWidth, is set on all three
		// images, so they share the same instance and the same square size.
		para = mToicpimga.getLayoutParams();
		para.height = screenWidth;
		para.width = screenWidth;
		mToicpimga.setLayoutParams(para);
		mToicpimgb.setLayoutParams(para);
		mToicpimgc.setLayoutParams(para);
		
		// loadTopic only starts an asynchronous request, so intList fills the header right away
		// and the comments appear when the response arrives.
		loadTopic();
		intList();
	}
	
	public void onClick(View v) {
		// The topic is parsed again on every click rather than kept in a field.
		String json = this.getIntent().getStringExtra("json");
		TalkNewItem rdItem = JSON.parseObject(json, TalkNewItem.class);
		String myid = Pref.getString(this,"STFID", null);
		switch(v.getId()){
		case R.id.talk_content_new_ticp_against:                                      //删除话题或举报
			if(rdItem.stfid.equals(myid)){                                            
				DeleteTopic();
			}else{
				Intent ireport = new Intent(this,TalkNewToicpReportActivity.class);
				// The report screen receives only the topic id, under the key "json".
				ireport.putExtra("json", rdItem.id);
				startActivity(ireport);
			}
		break;
		case R.id.talk_content_new_ticp_imga:                                      //进入图片a
			// ImgView gets the three image URLs and a 1-based index joined by "#"; for example,
			// with images a, b and c, tapping the second picture passes "a#b#c#2".
			new ImgView(this, rdItem.imga+"#"+rdItem.imgb+"#"+rdItem.imgc+"#"+1).viewimg();
		break;
		case R.id.talk_content_new_ticp_imgb:                                     //进入图片b
			new ImgView(this, rdItem.imga+"#"+rdItem.imgb+"#"+rdItem.imgc+"#"+2).viewimg();
		break; 
		case R.id.talk_content_new_ticp_imgc:                                     //进入图片c
			new ImgView(this, rdItem.imga+"#"+rdItem.imgb+"#"+rdItem.imgc+"#"+3).viewimg();
		break;
		case R.id.talk_content_new_ticp_comment_count:                            //提示暂无评论
			// This toast shows whatever the real comment count is.
			Toast.makeText(this, "暂无评论", Toast.LENGTH_SHORT).show();
		break;
		case R.id.talk_content_new_ticp_report:                                   //发表评论
			commentList();
		break;
		}
		
	}
	
	private void DeleteTopic() {
		// The confirmation reuses the delete-friend dialog layout and only swaps its message text.
		View view = View.inflate(this, R.layout.contacts_deletafriends_dialog, null);
		TextView tx = (TextView) view.findViewById(R.id.delete_friend_tx);
		tx.setText("确定要删除话题和所有评论吗？");
		final Button detoipc1 = (Button) view.findViewById(R.id.delete_friend_no);
		final Button detoipc2 = (Button) view.findViewById(R.id.delete_friend_yes);
		final Dialog dgtipc = new Dialog(this, R.style.dialog);
		dgtipc.setContentView(view);
		dgtipc.show();
		detoipc1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dgtipc.cancel();
			}
		});
		detoipc2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// deleteTipc only starts the request, so the dialog closes at once and the result
				// arrives later as a toast.
				deleteTipc();
				dgtipc.dismiss();
			}
		});
	}
	
	private void deleteTipc() {
		String json = this.getIntent().getStringExtra("json");
		TalkNewItem dItem = JSON.parseObject(json, TalkNewItem.class);
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.DEL_POST;
		String comp = Pref.getString(this, "COMP", null);
		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		// The server receives the topic id under the key "posid"; the other calls use "id" or
		// "postid".
		params.put("posid", dItem.id);
		client.post(url, params, new AsyncHttpResponseHandler(){
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				// Only result "1" counts as success; any other value shows the failure toast and
				// keeps this screen open.
				if(r.result.equals("1")){
					toast("删除成功");
					// After a delete this screen is closed and the topic list it was opened from
					// shows again, so the deleted topic cannot be revisited with Back.
					finish();
				} else{
					toast("删除失败");
				}
			}
		});
	}

	/**
	  * 重新测量ListView高度
	  * @param mList
	  */
	 public static void setListViewHeightBasedOnChildren(ListView mList) {
	      // 获取ListView对应的Adapter
	      TalkNewTopicItemAdapter listAdapter = (TalkNewTopicItemAdapter) mList.getAdapter();
	      // The cast above requires the list's adapter to be a TalkNewTopicItemAdapter; a list
	      // with no adapter yet is left untouched.
	      if (listAdapter == null) {
	          return;
	      }
	      int tHeight = 0;
	      int len = listAdapter.getCount();
	      for (int i = 0; i < len; i++) {
	          // Passing null as convertView makes getView inflate a new row for each index, so
	          // rows are built afresh just for measuring.
	          View litem = listAdapter.getView(i, null, mList);
	          // A MeasureSpec of 0 is UNSPECIFIED with size 0, so each row reports its natural
	          // height rather than one limited by the list's width.
	          litem.measure(0, 0); // 计算子项View 的宽高
	          tHeight += litem.getMeasuredHeight(); // 统计所有子项的总高度
	      }

	      ViewGroup.LayoutParams params = mList.getLayoutParams();
	      // Total height is the sum of every row's measured height plus one divider between each
	      // pair of rows. For example, three rows of 120 px with a 2 px divider give 360 + 2 × 2 =
	      // 364 px. This lets the whole list show at full height inside its parent.
	      // With no rows the result is zero.
	      params.height = tHeight + (mList.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	      mList.setLayoutParams(params);
	      
	 }

	//加载评论列表
	private void loadTopic(){
		String json = getIntent().getStringExtra("json");
		TalkNewItem newItem = JSON.parseObject(json, TalkNewItem.class);
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.LOAD_BACKPOST;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("id", newItem.id);                   //传递当前话题id，加载当前话题的评论
		client.post(url, params, new AsyncHttpResponseHandler(){
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				// Replaces the shared list; rows bound earlier are rebuilt by paint, so their
				// positions index the new list.
				list = JSON.parseArray(json, TopicItem.class);
				paint(list);
			}
			// A failed request leaves the previous list and adapter in place.
			public void onFailure(Throwable e, String response) {
				toast("网络出错");
			};
		});
		
	}
	
	//加载列表
	protected void paint(List<TopicItem> list){
		// The adapter keeps the same list reference as the field, so adapter positions and list
		// indexes agree.
		topicAdapter = new TalkNewTopicItemAdapter(this, list);
		mList.setAdapter(topicAdapter);  //给ListView绑定适配器
		// Must run after setAdapter, because it reads the adapter back from the ListView to
		// measure the rows.
		setListViewHeightBasedOnChildren(mList);
	}
	
	//点赞
	 private void likeComment(final String id,final int position,final View vw) {  //id要点赞评论的 ID
	 		AsyncHttpClient client = new AsyncHttpClient();
	 		String root = Pref.getString(this, "ROOT", null);
	 		String url = root + Const.LOAD_DZDING;
	 		String comp = Pref.getString(this, "COMP", null);
	 		RequestParams params = new RequestParams();
	 		params.put("compCode", comp);
	 		// The comment id sent to the server comes from list at the given position.
	 		params.put("id", list.get(position).id);
	 		// typ is "0" for a top-level comment, one whose ag is null or empty, and "1" for a
	 		// reply; deleteNo uses the same rule.
	 		if(list.get(position).ag == null || "".equals(list.get(position).ag)){
	 			params.put("typ", "0");
	 		}else{
	 			params.put("typ", "1");
	 		}
	 		client.post(url, params, new AsyncHttpResponseHandler(){
	 			public void onSuccess(String response) {
	 				String json = Parser.parse(response);
	 				Response r = JSON.parseObject(json, Response.class);
	 				if(r.result.equals("1")){
	 					toast("点赞成功");
	 					// vw is the like layout that was tapped, so the count view is looked up
	 					// among its descendants.
	 					TextView tx = (TextView) vw.findViewById(R.id.talk_content_new_comment_dz);
	 					// The displayed count must be a decimal integer string; for example "7"
	 					// becomes 8, which is written back to the row.
	 					likeCount = Integer.parseInt(tx.getText().toString())+1;
	 					tx.setText(String.valueOf(likeCount));
	 				} else{
	 					toast("您已经赞过了");
	 				}
	 			}
	 		});
	 	}
	
	//评论评论
	 private void comComment(final int position) {
		 
		 	View view2 = View.inflate(this, R.layout.talk_content_new_comment_comment, null);
			final EditText comNote = (EditText) view2.findViewById(R.id.talk_content_new_comment_edit);
			// Stored in a field because comTextwatcher reads the selection through comEdit; it
			// always points at the box of the reply dialog opened most recently.
			comEdit = comNote;
			comNote.addTextChangedListener(comTextwatcher);
		 	final Button comBut1 = (Button) view2.findViewById(R.id.talk_content_new_comment_no);
		 	final Button comBut2 = (Button) view2.findViewById(R.id.talk_content_new_comment_yes);
		 	final Dialog dialog2 = new Dialog(this, R.style.dialog);
		 	dialog2.setContentView(view2);
		 	dialog2.show();
		 	comBut1.setOnClickListener(new OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View v) {
		 				dialog2.cancel();
		 			}
		 		});
		 	comBut2.setOnClickListener(new OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View v) {
		 				// CommentText only starts the request, so the dialog is dismissed before
		 				// the server answers.
		 				CommentText(comNote, position);
		 				dialog2.dismiss();
		 			}
		 		});
		}
	   
	 private void CommentText(EditText comNote,final int position){
		 	String json = this.getIntent().getStringExtra("json");
			TalkNewItem newItem = JSON.parseObject(json, TalkNewItem.class);
		 	CheckNetworkConnectState net = new CheckNetworkConnectState();
		 	// The network check comes before the text check, so with no connection the empty-input
		 	// toast never shows.
		 	if(!net.isNetworkConnected(this)){
		 		toast("未连接网络,请检查！");
		 	}else{
			 	String root = Pref.getString(this, "ROOT", null);
			 	String comopin = comNote.getText().toString();
			 	// Only an empty string is rejected; text made of spaces is still sent.
			 	if(TextUtils.isEmpty(comopin)){
					toast("请输入评论内容！");
			 	}else{
			 		String stfid = Pref.getString(this, "STFID", null);
					String comp = Pref.getString(this, "COMP", null);
			 		AsyncHttpClient client = new AsyncHttpClient();
					String url = root + Const.SAVE_AGPOST;
					RequestParams params = new RequestParams();
					params.put("compCode", comp);
					params.put("stfid", stfid);
					params.put("postid", newItem.id);                  //话题id传递
					params.put("agid", list.get(position).id);          //评论id传递
					// agnote quotes the replied-to comment as its author's name, a full-width
					// colon and its text, for example "<name>：<text>".
					params.put("agnote", list.get(position).name+"："+list.get(position).text);
					params.put("note", comopin);
					client.post(url, params, new AsyncHttpResponseHandler(){
					public void onSuccess(String response) {
						String json = Parser.parse(response);
						Response r = JSON.parseObject(json, Response.class);
						if(r.result.equals("1")){
							toast("评论成功！");
							// After success the box is cleared and the whole comment list is
							// fetched again so the new reply shows.
							comNote.setText("");
							loadTopic();
						}else{
							toast("评论失败！");
						}
					}
					public void onFailure(Throwable arg0) {
						toast("数据接口错误");
					};
				});
			}
		}
	 }
		 
	
	 
	 //删除评论
	 private void deletetopic(final int position) {
		 	// Same dialog layout as the topic delete, with a comment-specific message.
		 	View view = View.inflate(this, R.layout.contacts_deletafriends_dialog, null);        //删除对话框
		 	TextView tx = (TextView) view.findViewById(R.id.delete_friend_tx);
		 	tx.setText("确定要删除评论吗？");
		 	final Button deBtu1 = (Button) view.findViewById(R.id.delete_friend_no);
		 	final Button deBtu2 = (Button) view.findViewById(R.id.delete_friend_yes);
		 	final Dialog dialog = new Dialog(this, R.style.dialog);
		 	dialog.setContentView(view);
		 	dialog.show();
		 	deBtu1.setOnClickListener(new OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View v) {
		 				dialog.cancel();
		 			}
		 	});
		 	deBtu2.setOnClickListener(new OnClickListener() {
		 			public void onClick(View v) {
		 				// Starts the delete for the comment at this position, then closes the
		 				// dialog without waiting for the result.
		 				deleteNo(position);
		 				dialog.dismiss();
		 			}
		 	});
	}
	 private void deleteNo(final int position){
		 	AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(this, "ROOT", null);
			String url = root + Const.DEL_BACKPOST;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(this, "COMP", null);
			params.put("compCode", comp);
			params.put("id", list.get(position).id);                  //传递当前评论id
			// The server is told whether the comment is a reply ("1") or top-level ("0"), using
			// the same ag test as likeComment.
			if(list.get(position).ag == null || "".equals(list.get(position).ag)){
				params.put("typ", "0");
			}else{
				params.put("typ", "1");
			}
			client.post(url, params, new AsyncHttpResponseHandler(){
				public void onSuccess(String response) {
					String json = Parser.parse(response);
					Response r = JSON.parseObject(json, Response.class);
					if(r.result.equals("1")){
						toast("删除成功！");
						// Reloading rebuilds the list, so positions held by older rows no longer
						// apply.
						loadTopic();
					}else{
						toast("删除失败！");
					}
				}
				
				public void onFailure(Throwable e, String response) {
					toast("数据接口错误");
				};
			});

	}
	 
	//加载话题内容
	 private void intList(){
		 String json = getIntent().getStringExtra("json");
		 TalkNewItem newItem = JSON.parseObject(json, TalkNewItem.class);
		 mName.setText(newItem.name);
		 mHometown.setText(newItem.prov);
		 mTime.setText(newItem.time);
		 mTitle.setText(newItem.bt);
		 mText.setText(newItem.note);
		 
		 ImageUtil.loadNetImg(newItem.img, mHead);                              //修改用户头像
		 // Only the exact value "男" shows the man icon; any other value, including null, shows the
		 // woman icon.
		 if("男".equals(newItem.sex)){                                                   //修改用户性别
		 		mSex.setImageResource(R.drawable.man_logo);
		 	}else{
		 		mSex.setImageResource(R.drawable.woman_logo);
		 	}
		 // An image view is hidden only when its URL is the exact empty string; any other value,
		 // null included, goes to loadNetImg.
		 if("".equals(newItem.imga)){                                              //判断是否有图片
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
	
	 //发表评论
	 private void commentList(){
		 String json = getIntent().getStringExtra("json");
		 TalkNewItem newItem = JSON.parseObject(json, TalkNewItem.class);
		 CheckNetworkConnectState net = new CheckNetworkConnectState();
		 // The network check runs before the input check, as in CommentText.
		 if(!net.isNetworkConnected(this)){
				toast("未连接网络,请检查！");
		 }else{
				String root = Pref.getString(this, "ROOT", null);
				String opinion = mEdit.getText().toString();
				if(TextUtils.isEmpty(opinion)){
					toast("请输入评论内容！");
				}else{
					String stfid = Pref.getString(this, "STFID", null);
					String comp = Pref.getString(this, "COMP", null);
					AsyncHttpClient client = new AsyncHttpClient();
					String url = root + Const.SAVE_BACKPOST;
					RequestParams params = new RequestParams();
					params.put("compCode", comp);
					params.put("stfid", stfid);
					params.put("id", newItem.id);
					// The saved STFID is sent twice, as stfid and as empid.
					params.put("empid", stfid);
					params.put("text", opinion);
					client.post(url, params, new AsyncHttpResponseHandler(){
						public void onSuccess(String response) {
							String json = Parser.parse(response);
							Response r = JSON.parseObject(json, Response.class);
							if(r.result.equals("1")){
								toast("评论成功！");
								// On success the input is cleared and comments are fetched again,
								// so the new comment comes from the server's list.
								mEdit.setText("");
								loadTopic();
							}else{
								toast("评论失败！");
							}
						}
						public void onFailure(Throwable arg0) {
							toast("数据接口错误");
						};
					});
				}
				
		 }
	 }
	 
	 /**
	  * Binds each TopicItem to a comment row and routes the row's delete, reply and like taps back
	  * to the activity's methods, passing the row's position.
	  */
	 public class TalkNewTopicItemAdapter extends BaseAdapter {
		List<TopicItem> data;
		Context mContext;
		
		TalkNewTopicItemAdapter(Context context, List<TopicItem> list) {
			mContext = context;
			data = list;
		}
		public int getCount() {
			return data.size();
		}
		public Object getItem(int position) {
			return data.get(position);
		}
		/**
		 * The row's position doubles as its id.
		 */
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The saved STFID is read for each row bound, to decide whether its delete button
			// shows.
			String myid = Pref.getString(TalkNewTopicItemActivity.this, "STFID", null);
			final TopicItem nItem = (TopicItem) getItem(position);

			ViewHolder vh;
			// The holder pattern: a new row is inflated and its child views cached in a ViewHolder
			// tag, and recycled rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.talk_content_new_item_comment, null);
				vh = new ViewHolder();
				vh.vHead = (ImageView) convertView.findViewById(R.id.talk_content_new_comment_head);
				vh.vName = (TextView) convertView.findViewById(R.id.talk_content_new_comment_name);
				vh.vHome = (TextView) convertView.findViewById(R.id.talk_content_new_comment_home);
				vh.vTime = (TextView) convertView.findViewById(R.id.talk_content_new_comment_time);
				vh.vText = (TextView) convertView.findViewById(R.id.talk_content_new_comment_text);
				vh.likeCount = (TextView) convertView.findViewById(R.id.talk_content_new_comment_dz);
				vh.deleteButton = (ImageView) convertView.findViewById(R.id.talk_content_new_delete);
				vh.commentLayout = (LinearLayout) convertView.findViewById(R.id.talk_content_new_comment_pl);
				vh.likeLayout = (LinearLayout) convertView.findViewById(R.id.talk_content_new_comment_dz_but);
				vh.vComName = (TextView) convertView.findViewById(R.id.talk_content_new_comment_note);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			ImageUtil.loadNetImg(nItem.img, vh.vHead);
			vh.vName.setText(nItem.name);
			vh.vHome.setText(nItem.prov);
			vh.vTime.setText(nItem.time);
			vh.vText.setText(nItem.text);
			// dz is shown as-is; likeComment later parses this text as an integer.
			vh.likeCount.setText(nItem.dz);
			
			// The delete button shows only on the current user's own comments; on other rows it is
			// hidden but still keeps a listener.
			if(nItem.stfid.equals(myid)){  //删除评论
				vh.deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.delete_topic));
				vh.deleteButton.setVisibility(View.VISIBLE);
			}else{
				vh.deleteButton.setVisibility(View.GONE);
			}
			// Listeners are set again on every bind so a recycled row acts on its current
			// position, not the one it was first built for.
			vh.deleteButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					deletetopic(position);
				}
			});
			
			vh.commentLayout.setOnClickListener(new OnClickListener() {  //评论评论
				public void onClick(View v) {
					comComment(position);
				}
			});
			
			vh.likeLayout.setOnClickListener(new OnClickListener() {  //点赞
				public void onClick(View v) {
					// Passes the tapped like layout so likeComment can update the count inside
					// that row.
					likeComment(nItem.id, position, v);
				}
			});
			
			// A reply shows the ag text above the comment; a top-level comment hides that view.
			if(nItem.ag == null || "".equals(nItem.ag)){
				vh.vComName.setVisibility(View.GONE);
			}else{
				vh.vComName.setText(nItem.ag);
				vh.vComName.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	/**
	 * Caches a comment row's child views so findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder{
		ImageView vHead;
		TextView vName;
		TextView vHome;
		TextView vTime;
		TextView vText;
		TextView vComName;
		TextView likeCount;
		ImageView deleteButton;
		LinearLayout commentLayout;
		LinearLayout likeLayout;
	}
	
	/**
	 * fastjson fills these public fields by matching JSON keys to field names, both in loadTopic's
	 * parseArray and in the adapter rows.
	 */
	public static class TopicItem {
		public String id;
		public String img;
		public String name;
		public String stfid;
		public String prov;
		public String text;
		public String time;
		public String dz;     //点赞数
		public String ag;     //被回复的评论内容
	}
	
	// 限制最大字数
	TextWatcher comTextwatcher = new TextWatcher() {
		// onTextChanged stores the field's full current text here, so afterTextChanged measures
		// the whole length, not only the change.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// Reads comEdit, which comComment sets before attaching this watcher, so the selection
			// belongs to the reply box being typed in.
			editStart = comEdit.getSelectionStart();
			editEnd = comEdit.getSelectionEnd();
			// The test is strictly greater, so exactly maxNumber characters are allowed.
			if (temp.length() > maxNumber) {
				toast("你的输入的字数已经超过了限制！");
				// This removes the selection plus the characters past the limit before the cursor.
				// For example, with the cursor at 201 after typing the 201st character, delete(200,
				// 201) drops it.
				s.delete(editStart-(temp.length()-maxNumber), editEnd);
				int tempSelection = editStart;
				// The delete and setText fire this watcher again. The delete's call sets editStart
				// to the cursor after it; by then the length is back within maxNumber.
				comEdit.setText(s);
				comEdit.setSelection(tempSelection);
			}
		}
	};
		
			// 限制最大字数
			TextWatcher mTextwatcher = new TextWatcher() {
				// Same limit logic as comTextwatcher, with its own state and mEdit in place of
				// comEdit, so the two boxes never share cursor values.
				private CharSequence temp;
				private int editStart;
				private int editEnd;
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					temp = s;
				}
	
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
	
				public void afterTextChanged(Editable s) {
					editStart = mEdit.getSelectionStart();
					editEnd = mEdit.getSelectionEnd();
					if (temp.length() > maxNumber) {
						toast("你的输入的字数已经超过了限制！");
						// For example, pasting 10 characters into a 195-character box with the
						// cursor at the end gives length 205 and cursor 205, so delete(200, 205)
						// removes the last five pasted characters.
						s.delete(editStart-(temp.length()-maxNumber), editEnd);
						int tempSelection = editStart;
						mEdit.setText(s);
						mEdit.setSelection(tempSelection);
					}
				}
			};

	/**
	 * These three overrides answer Base: whether a title bar is wanted, the title text, and the
	 * layout resource for this screen.
	 */
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "话题";
	}

	@Override
	protected int $getLayout() {
		return R.layout.talk_content_new_ticp;
	}
	 
}
