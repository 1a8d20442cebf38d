/*
 * Shows a pull-to-refresh list of posts for the company code stored in preferences, fetched by a
 * POST to ROOT plus Const.VIEW_HOST and parsed by fastjson into TalkNewItem objects. The first 10
 * results go into initListhot, which the adapter renders. Loading more appends up to 10 further
 * items from the last fetched list, and refreshing fetches again while keeping the current count.
 * Each row can praise the post through a second POST, open enlarged images, or open a detail
 * activity with the item passed as JSON.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.ImgView;
import com.example.mi.util.XListView;
import com.quametec.constant.Const;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Talk_Hot extends Fragment implements XListView.IXListViewListener{
	
	/**
	 * fastjson fills these fields by name from the response; the adapter shows bt as title, note
	 * as body, prov as address, and fx, pl and dz as the share, comment and praise counts.
	 */
	public static class TalkNewItem {
		public String name;
		public String sex;
		public String img;
		public String time;
		public String bt;
		public String note;
		public String imga;
		public String imgb;
		public String imgc;
		public String fx;
		public String pl;
		public String dz;
		public String id;
		public String stfid;
		public String prov;
	}

	/**
	 * Holds the views looked up once when a row is inflated, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {

		ImageView Timg;
		TextView Tname;
		ImageView Tsex;
		TextView Taddress;
		TextView Ttime;
		TextView Ttitle;
		TextView Tcontent;
		TextView Tshare;
		TextView Tcomment;
		TextView Tpraise;
		LinearLayout mL1;
		LinearLayout mL2;
		LinearLayout mL3;
		ImageView Timga;
		ImageView Timgb; 
		ImageView Timgc;

	}
	private XListView mNewTalk;
	/**
	 * list keeps the result of load() and reflist the result of the latest Refresh(); onLoadMore
	 * reads reflist once it is non-null, otherwise list.
	 */
	private List<TalkNewItem> list, reflist = null;// 所有数据
	private Handler mHandler;
	/**
	 * One LayoutParams object, taken from a row's first image and applied to all three of that
	 * row's images.
	 */
	ViewGroup.LayoutParams para ;
	int screenWidth;
	FragmentTalkAdapter adapter;// 适配器
	Fragment_Talk_New.TalkNewItem titem;
	private View view;
	/**
	 * The adapter holds this same list object, so adding to or clearing it here changes what the
	 * adapter sees once update or notify runs.
	 */
	private List<TalkNewItem> initListhot = new ArrayList<TalkNewItem>();// 用于存放数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.xlistview_activity, null);

		// obtaining screen width
	    DisplayMetrics dm = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // Used in getView to size the three thumbnails per row.
	    screenWidth = dm.widthPixels;

		mNewTalk = (XListView) view.findViewById(R.id.xListView);
		// Enables the pull-up gesture that calls onLoadMore.
		mNewTalk.setPullLoadEnable(true);
		mNewTalk.setXListViewListener(this);
		mHandler = new Handler();
		// Fires the first request; rows appear only when its response arrives and paint runs.
		load(view);
		return view;
	}

	

	/**
	 * stop refresh and load
	 */
	private void onLoad() {
		// Called from the delayed runnables right after scheduling the work, to end both the
		// refresh and the load-more indicators.
		mNewTalk.stopRefresh();
		mNewTalk.stopLoadMore();
	}

	private void load(View view) {
		AsyncHttpClient asc = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		// The base address is read from the preference "ROOT" on every request. A failure shows
		// a toast and the list stays unchanged.
		String url = root + Const.VIEW_HOST;

		RequestParams rp = new RequestParams();
		String compCode = Pref.getString(getActivity(), "COMP", null);
		rp.put("compCode", compCode);
		

		asc.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// The raw body passes through Parser.parse before being read as a JSON array.
				content = Parser.parse(content);
				list = JSON.parseArray(content, TalkNewItem.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void paint(List<TalkNewItem> list) {
		initListhot.clear();// 清空集合
		// Copies the first min(10, size) items: 4 results give 4 rows, 25 results give 10.
		for (int i = 0; i < 10; i++) {
			if (i < list.size()) {
				initListhot.add(list.get(i));
			}
		}
		// A new adapter is created on every paint and replaces the one on the list view.
		adapter = new FragmentTalkAdapter(getActivity(), initListhot);// 新建适配器
		mNewTalk.setAdapter(adapter);

	}

	/**
	 * 跳转到TalkNewTopicItemActivity，并将上一个界面的数据传递过去
	 */
	private void jump(TalkNewItem itemlist) {
		Intent intent = new Intent(getActivity(),
				TalkNewTopicItemActivity.class);
		// The whole item is serialized so the detail activity can rebuild it from the "json"
		// extra.
		String json = JSON.toJSONString(itemlist);
		intent.putExtra("json", json);
		startActivity(intent);
	}

	/**
	 * 点赞数++
	 */
	public void dzRefrsh(String id,final View vw,final int pos) {
		// Sends the post id, the staff id from preferences and typ "OUT"; only a result of "1"
		// changes the count, and no failure handler is set.
		AsyncHttpClient asc = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.DZ_POST;
		
		String compCode = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		
		RequestParams rp = new RequestParams();
		rp.put("compCode", compCode);
		rp.put("id", id);
		rp.put("typ", "OUT");
		rp.put("stfid", stfid);

		asc.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				content = Parser.parse(content);
				Response result = JSON.parseObject(content, Response.class);
				if(result.result.equals("1")){
					Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();
					// vw is the clicked praise layout, so the lookup finds that row's count; "12"
					// becomes "13", and the new value is also written to the item's dz so a
					// recycled row shows it.
					TextView tv = (TextView)vw.findViewById(R.id.talk_new_zan_num);
					int i = Integer.parseInt(tv.getText().toString())+1;
					tv.setText(String.valueOf(i));
					((TalkNewItem) initListhot.get(pos)).dz = String.valueOf(i);
				}else{
					Toast.makeText(getActivity(), "请勿重复操作", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Binds initListhot to row views; share and comment taps fall to onClick below.
	 */
	public class FragmentTalkAdapter extends BaseAdapter implements
			View.OnClickListener {
		Context mContext;
		List<TalkNewItem> data;

		FragmentTalkAdapter(Context context, List<TalkNewItem> list) {
			mContext = context;
			data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public TalkNewItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps in the given list and redraws; Refresh and onLoadMore pass initListhot itself.
		 */
		public void update(List<TalkNewItem> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			final TalkNewItem titem = getItem(position);
			// Views are looked up and listeners attached only on first inflation; later binds
			// reuse the tagged holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.talk_content_new_item, null);
				vh = new ViewHolder();

				vh.Timg = (ImageView) convertView
						.findViewById(R.id.talk_content_new_head);
				vh.Tname = (TextView) convertView
						.findViewById(R.id.talk_content_new_name);
				vh.Tsex = (ImageView) convertView
						.findViewById(R.id.talk_content_new_sex);
				vh.Taddress = (TextView) convertView
						.findViewById(R.id.talk_content_new_address);
				vh.Ttime = (TextView) convertView
						.findViewById(R.id.talk_content_new_time);
				vh.Ttitle = (TextView) convertView
						.findViewById(R.id.talk_content_new_title);
				vh.Tcontent = (TextView) convertView
						.findViewById(R.id.talk_content_new_text);

				vh.Tshare = (TextView) convertView
						.findViewById(R.id.talk_new_share_num);
				vh.Tcomment = (TextView) convertView
						.findViewById(R.id.talk_new_comment_num);
				vh.Tpraise = (TextView) convertView
						.findViewById(R.id.talk_new_zan_num);
				// These share one handler, which reacts only to the share and comment layout ids,
				// so taps on the count texts themselves do nothing.
				vh.Tshare.setOnClickListener(this);
				vh.Tcomment.setOnClickListener(this);
				vh.Tpraise.setOnClickListener(this);

				vh.Timga = (ImageView) convertView
						.findViewById(R.id.talk_content_new_imga);
				vh.Timgb = (ImageView) convertView
						.findViewById(R.id.talk_content_new_imgb);
				vh.Timgc = (ImageView) convertView
						.findViewById(R.id.talk_content_new_imgc);
				vh.Timga.setOnClickListener(this);
				vh.Timgb.setOnClickListener(this);
				vh.Timgc.setOnClickListener(this);
				//图片自适应
				para = vh.Timga.getLayoutParams();
				// Square side is a third of the width less 70 px; on a 1080 px screen (1080-70)/3
				// = 336 px.
				para.height = (screenWidth-70)/3;
				para.width = (screenWidth-70)/3;
				vh.Timga.setLayoutParams(para);
				vh.Timgb.setLayoutParams(para);
				vh.Timgc.setLayoutParams(para);
				
				vh.mL1 = (LinearLayout) convertView.findViewById(R.id.share);
				vh.mL2 = (LinearLayout) convertView.findViewById(R.id.comment);
				vh.mL3 = (LinearLayout) convertView.findViewById(R.id.zan);
				vh.mL1.setOnClickListener(this);
				vh.mL2.setOnClickListener(this);
				vh.mL3.setOnClickListener(this);
				// 把表示数据的Java类设置为View的标签
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			ImageUtil.loadNetImg(titem.img, vh.Timg);
			vh.Tname.setText(titem.name);
			// Only the exact value "男" selects the man icon; any other value, null included,
			// selects the woman icon.
			if ("男".equals(titem.sex)) {
				vh.Tsex.setImageResource(R.drawable.man_logo);
			} else {
				vh.Tsex.setImageResource(R.drawable.woman_logo);
			}

			vh.Taddress.setText(titem.prov);
			vh.Ttime.setText(titem.time);
			vh.Ttitle.setText(titem.bt);
			vh.Tcontent.setText(titem.note);

			vh.Tshare.setText(titem.fx);
			vh.Tcomment.setText(titem.pl);
			vh.Tpraise.setText(titem.dz);
			// Replaced on every bind so the tap uses this row's current item and position.
			vh.mL3.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dzRefrsh(titem.id,v,position);
				}
			});
			// An empty URL hides the image; otherwise Picasso loads it at 200x200 centre-cropped
			// with a placeholder.
			if(titem.imga.equals("")){
				vh.Timga.setVisibility(View.GONE);
			}else{
			Picasso.with(getActivity()).load(titem.imga).placeholder(R.drawable.abv).resize(200, 200).centerCrop().into(vh.Timga);
				vh.Timga.setVisibility(View.VISIBLE);
				vh.Timga.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// ImgView gets all three URLs joined by '#' plus the tapped index, e.g.
						// "u1#u2#u3#1" for the first image.
						ImgView img = new ImgView(getActivity(),titem.imga+"#"+titem.imgb+"#"+titem.imgc+"#"+1);
						img.viewimg();
					}
				});
			}
			if(titem.imgb.equals("")){
				vh.Timgb.setVisibility(View.GONE);
			}else{
				Picasso.with(getActivity()).load(titem.imgb).placeholder(R.drawable.abv).resize(200, 200).centerCrop().into(vh.Timgb);
				vh.Timgb.setVisibility(View.VISIBLE);
				vh.Timgb.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						ImgView img = new ImgView(getActivity(),titem.imga+"#"+titem.imgb+"#"+titem.imgc+"#"+2);
						img.viewimg();
					}
				});
			}
			if(titem.imgc.equals("")){
				vh.Timgc.setVisibility(View.GONE);
			}else{
				Picasso.with(getActivity()).load(titem.imgc).placeholder(R.drawable.abv).resize(200, 200).centerCrop().into(vh.Timgc);
				vh.Timgc.setVisibility(View.VISIBLE);
				vh.Timgc.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						ImgView img = new ImgView(getActivity(),titem.imga+"#"+titem.imgb+"#"+titem.imgc+"#"+3);
						img.viewimg();
					}
				});
			}
			 
			 //点击整个item 跳转到detail
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					jump(titem);
				}
			});
			return convertView;

		}

		@Override
		public void onClick(View v) {
			// Any other id, such as an image or a count text, falls through with no action.
			switch (v.getId()) {
			case R.id.share:
				Toast.makeText(getActivity(), "分享", Toast.LENGTH_SHORT).show();
				break;
			case R.id.comment:
				Toast.makeText(getActivity(), "评论", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * 刷新
	 */
	private void Refresh() {
		// Fetches the same data as load(), but only into reflist.
		AsyncHttpClient asc = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.VIEW_HOST;
		
		
		RequestParams rp = new RequestParams();
		String compCode = Pref.getString(getActivity(), "COMP", null);
		rp.put("compCode", compCode);
		
		asc.post(url, rp, new AsyncHttpResponseHandler(){
			public void onSuccess(String content){
				content= Parser.parse(content);
				reflist = JSON.parseArray(content, TalkNewItem.class);
				// The count is read before clearing, so a refresh keeps the number shown: 20 shown
				// with 15 new results gives 15, and 20 shown with 40 results gives 20.
				int a = initListhot.size();
				initListhot.clear();// 清空集合
				for (int i = 0; i < a; i++) {
					if (i < reflist.size()) {
						initListhot.add(reflist.get(i));
					}
				}
				// With no adapter yet, paint takes the first 10 of the new results instead.
				if (adapter == null) {
					paint(reflist);
				} else {
					adapter.update(initListhot);
				}
		    }

			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}
	/* 下拉刷新 */
	public void onRefresh() {
		// The Handler from onCreateView runs this on the main thread after 500 ms.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Refresh();
				onLoad();
			}
		}, 500);
	}
	
	/* 上拉加载 */
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Appends the next up to 10 items after those shown: with 10 shown and 25 results,
				// items 10 to 19 are added, then 20 to 24 on the next pull; with no results at
				// all, nothing is added.
				int a = initListhot.size();
				for (int i = 0; i < 10; i++) {
					if(reflist != null){
						if (a + i < reflist.size()) {
							initListhot.add(reflist.get(a + i));
						}
					}else if (list != null){
						if (a + i < list.size()) {
							initListhot.add(list.get(a + i));
						}
					}
				}
				// Before the first response there is no adapter, so nothing is redrawn, though the
				// loading indicator is still stopped.
				if (adapter != null)
					adapter.update(initListhot);
				
				onLoad();
			}
		}, 500);
	}
}
