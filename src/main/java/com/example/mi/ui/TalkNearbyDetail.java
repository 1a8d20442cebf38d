/*
 * Shows one nearby topic passed as JSON in the "json" intent extra, lists its comments and posts
 * new ones. onCreate runs initview to bind the views, then initData to fill the header and photos
 * from the extra, then loadTopic to fetch the comments. The comment response goes to paint, which
 * wraps it in ListAdapter and resizes the list to fit every row. The send button reaches
 * commentList through onClick, which posts the typed text. Each of these methods parses the extra
 * again on its own, so no parsed topic is kept between them.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.constant.Const;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class TalkNearbyDetail extends Base implements View.OnClickListener {
	private ImageView img,sex,imga,imgb,imgc;
	private TextView TxtName,TxtProv,TxtTime,TxtBt,TxtNote;
	String img01,img02,img03;
	private EditText mET;
	private Button mBtn;
	private ListView mList;
	/**
	 * Comments from the last successful loadTopic response; null until that callback runs.
	 */
	private List<TopicItem> list;
	ListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initview must run first because initData and loadTopic write into the views it looks up.
		this.initview();
		this.initData();
		this.loadTopic();
	}

	private void initData() {
		String json=getIntent().getStringExtra("json");
		Fragment_Talk_locate.Nearby_Item item=JSON.parseObject(json, Fragment_Talk_locate.Nearby_Item.class);
		TxtName.setText(item.name);
		TxtProv.setText(item.prov);
		TxtTime.setText(item.time);
		TxtBt.setText(item.bt);
		TxtNote.setText(item.note);
		ImageUtil.loadNetImg(item.img, img); 
		// item.sex must be non-null here; any value other than this fixed string shows woman_logo.
		if(item.sex.equals("男")){
			sex.setImageResource(R.drawable.man_logo);
		}else{
			sex.setImageResource(R.drawable.woman_logo);
		}
		img01 = item.imga;
		img02 = item.imgb;
		img03 = item.imgc;
		// An empty URL hides the slot with GONE so it takes no space; otherwise the image is
		// loaded into it, and imgb and imgc follow the same rule.
		if(item.imga.equals("")){
			imga.setVisibility(View.GONE);
		}else{
			imga.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			ImageUtil.loadNetImg(item.imga, imga);
		} 
		if(item.imgb.equals("")){
			imgb.setVisibility(View.GONE);
		}else{
			imgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			ImageUtil.loadNetImg(item.imgb, imgb);
		} 
		if(item.imgc.equals("")){
			imgc.setVisibility(View.GONE);
		}else{
			imgc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			ImageUtil.loadNetImg(item.imgc, imgc);
		} 
	}
	
	private void initview() {
		img=(ImageView)findViewById(R.id.talk_nearby_detail_head_iv);
		sex=(ImageView)findViewById(R.id.talk_nearby_detail_sex_iv);
		imga=(ImageView)findViewById(R.id.talk_nearby_detail_img01);
		imgb=(ImageView)findViewById(R.id.talk_nearby_detail_img02);
		imgc=(ImageView)findViewById(R.id.talk_nearby_detail_img03);
		
		TxtName=(TextView)findViewById(R.id.talk_nearby_detail_name_tv);
		TxtProv=(TextView)findViewById(R.id.talk_nearby_detail_address_tv);
		TxtTime=(TextView)findViewById(R.id.talk_nearby_detail_data_tv);
		TxtBt=(TextView)findViewById(R.id.talk_nearby_detail_title_tv);
		TxtNote=(TextView)findViewById(R.id.talk_nearby_detail_content_tv);
		
		mET=(EditText)findViewById(R.id.nearby_detail_ET);
		mBtn=(Button)findViewById(R.id.nearby_detail_Btn);
		// The activity is the listener, and onClick picks the action by view id.
		mBtn.setOnClickListener(this);
		mList=(ListView)findViewById(R.id.talk_nearby_detail_LV);
		LinearLayout layout=(LinearLayout)findViewById(R.id.talk_content_detail_photo_ll);
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the default display's pixel width, so a 1080 px wide screen gives 1080 x 1080
		// photo slots.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth  = dm.widthPixels;
		// The three photos are shown as squares as wide as the screen
		ViewGroup.LayoutParams para; 
		// The size is set on imga's params object, and that same object is then handed to imgb and
		// imgc.
		para=imga.getLayoutParams();
		para.height=screenWidth;
		para.width=screenWidth;
		imga.setLayoutParams(para);
		imgb.setLayoutParams(para);
		imgc.setLayoutParams(para);
		
	}

	/**
	 * These three overrides give Base the title-bar flag, the title text and the layout resource.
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
		return R.layout.talk_nearby_detail;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
				// Only the send button is handled; clicks from other ids do nothing.
				case R.id.nearby_detail_Btn:
					commentList();
					break;
		}
	}
	
	private void commentList() {
		String json=getIntent().getStringExtra("json");
		Fragment_Talk_locate.Nearby_Item newItem=JSON.parseObject(json, Fragment_Talk_locate.Nearby_Item.class);
		// When there is no connection, a toast is shown and no request is made.
		if(new CheckNetworkConnectState().isNetworkConnected(this)==false)
		{
			toast("未连接网络,请检查！");
		}else{
		String root = Pref.getString(TalkNearbyDetail.this, "ROOT", null);
		String opinion=mET.getText().toString();
		// Empty input also stops here with a toast, before any preference or network work.
		if(TextUtils.isEmpty(opinion)){
			toast("请输入评论内容！");
		}else{
		String stfid=Pref.getString(TalkNearbyDetail.this, "STFID", null);
		String comp=Pref.getString(TalkNearbyDetail.this, "COMP", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = root + Const.SAVE_BACKPOST;
		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		params.put("stfid", stfid);
		// The topic id comes from the extra, and the stored STFID is sent both as stfid and as
		// empid.
		params.put("id", newItem.id);
		params.put("empid", stfid);
		params.put("text", opinion);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The body goes through Parser.parse before fastjson; result "1" means success and
				// clears the input box, and any other value shows the failure toast.
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if(r.result.equals("1")){
				toast("评论成功！");
				mET.setText("");
				}else{
				toast("评论失败！");
			}
			}@Override
			public void onFailure(Throwable e) {
				toast("数据接口错误");
		}
		});
	}
		}
	}

	// Sets the list height to the sum of its rows and dividers
	public static void setListViewHeightBasedOnChildren(ListView mList) {
		// Works only when the list's adapter is this class's ListAdapter; with no adapter the
		// height is left unchanged.
		ListAdapter listAdapter = (ListAdapter) mList.getAdapter(); 
		if (listAdapter == null) {
			return;
		}
		int tHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// Each row is inflated fresh and measured with spec 0 (unspecified) to get its natural
			// height.
			View litem = listAdapter.getView(i, null, mList);
			litem.measure(0, 0);
			tHeight += litem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = mList.getLayoutParams();
		// Three rows of 120 px with 2 px dividers give 360 + 2 * 2 = 364; max(0, count - 1) keeps
		// an empty list at 0.
		params.height = tHeight + (mList.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		mList.setLayoutParams(params);
	}
	
	private void loadTopic() {
		String json=getIntent().getStringExtra("json");
		Fragment_Talk_New.TalkNewItem newItem=JSON.parseObject(json, Fragment_Talk_New.TalkNewItem.class);
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(TalkNearbyDetail.this, "ROOT", null);
		String url = root + Const.LOAD_BACKPOST;
		RequestParams params = new RequestParams();
		String comp=Pref.getString(TalkNearbyDetail.this, "COMP", null);
		params.put("compCode", comp);
		params.put("id", newItem.id);
		// The dialog is shown before the post and dismissed in both callbacks, so it never stays
		// open after a response.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				// The parsed array is stored in list and handed straight to paint.
				list = JSON.parseArray(json, TopicItem.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable e, String response)
			{
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	
	protected void paint(List<TopicItem> list) {
		adapter = new ListAdapter(TalkNearbyDetail.this, list);
		mList.setAdapter(adapter);
		// The height is computed after setAdapter because the sizing reads the adapter back from
		// the list.
		setListViewHeightBasedOnChildren(mList);
	}
	
	
	/**
	 * Adapts the comment list, with one row per TopicItem and the position used as the id.
	 */
	public class ListAdapter extends BaseAdapter {

		Context mContext;
		List<TopicItem> data;

		ListAdapter(Context context, List<TopicItem> list) {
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
			TopicItem nItem = (TopicItem) getItem(position);
			ViewHolder vh;
			// New rows inflate the comment layout and cache their child views in a ViewHolder tag;
			// recycled rows reuse that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.talk_content_new_item_comment, null);
				vh = new ViewHolder();
				vh.vHead = (ImageView) convertView
						.findViewById(R.id.talk_content_new_comment_head);
				vh.vName = (TextView) convertView
						.findViewById(R.id.talk_content_new_comment_name);
				vh.vHome = (TextView) convertView
						.findViewById(R.id.talk_content_new_comment_home);
				vh.vTime = (TextView) convertView
						.findViewById(R.id.talk_content_new_comment_time);
				vh.vText = (TextView) convertView
						.findViewById(R.id.talk_content_new_comment_text);
				vh.vDz = (TextView) convertView
						.findViewById(R.id.talk_content_new_comment_dz);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Every field is set again on each call because a recycled view still shows the
			// previous row's content.
			ImageUtil.loadNetImg(nItem.img, vh.vHead); 
			vh.vName.setText(nItem.name);
			vh.vHome.setText(nItem.prov);
			vh.vTime.setText(nItem.time);
			vh.vText.setText(nItem.text);
			vh.vDz.setText(nItem.dz);
			return convertView;
		}
		
	}

	/**
	 * Filled by fastjson from matching JSON keys; dz is shown in the vDz text view.
	 */
	public static class TopicItem {
		public String dz,img,name,prov,text,time;
	}
	
	private class ViewHolder { 
		ImageView vHead;
		TextView vName;
		TextView vHome;
		TextView vTime;
		TextView vText;
		TextView vDz;
		
	}

}
