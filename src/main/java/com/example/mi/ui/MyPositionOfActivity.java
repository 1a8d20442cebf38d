/*
 * Shows the user's collected job positions in a list and lets them open or remove each one.
 * onCreate finds the views and calls Isload, which asks the server for a status check. A result of
 * "1" leads to load, which fetches the positions into list, and then paint, which wraps list in a
 * new adapter. Tapping a row opens a detail screen, and returning from it reloads everything.
 * Long-pressing a row asks for confirmation, and del then removes the item from list and redraws
 * through the adapter.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MyPositionOfActivity extends Base {
	private LinearLayout mLL;
	private ListView mLV;
	/**
	 * Filled only by load's reply and handed as the same object to the adapter, so removals in del
	 * show up in the list without copying.
	 */
	private List<Posttion_Item> list;

	/**
	 * Request code for the detail screen opened by jump; onActivityResult reloads on this code
	 * whatever resultCode comes back.
	 */
	public static final int REQ_CODE_CANCEL_COLLECT = 100;
	/**
	 * Rebuilt by every paint; del calls update on whichever instance is current.
	 */
	FragmentTalkAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		Isload();
	}

	/**
	 * Posts compCode, stfid and typ "4" to CK_MBQ_FIND. A "1" result loads the list and hides mLL;
	 * any other result shows mLL as a tappable panel instead.
	 */
	private void Isload() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root     = Pref.getString(this, "ROOT", null);
		String url      = root + Const.CK_MBQ_FIND;
		RequestParams p = new RequestParams();
		String   comp   = Pref.getString(this, "COMP", null);
		String   stfid  = Pref.getString(this, "STFID", null);
		p.put("compCode", comp);
		p.put("stfid",    stfid);
		p.put("typ",      "4");
		client.post(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String txt) {
				// Each reply in this class is passed through Parser.parse before fastjson reads
				// it.
				txt = Parser.parse(txt);
				Response r = JSON.parseObject(txt, Response.class);
				// The literal comes first in equals, so a null result takes the else branch rather
				// than throwing.
				if ("1".equals(r.result)) {
					load();
					mLL.setVisibility(View.GONE);
				} else {
					mLL.setVisibility(View.VISIBLE);
					// The tap opens BreadQActivity, then finishes both this screen and the
					// instance held in BreadQActivity.instance.
					mLL.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyPositionOfActivity.this,
									BreadQActivity.class);
							startActivity(intent);
							finish();
							BreadQActivity.instance.finish();
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable e, String s) {
				toast("未获取APP数据");
			}
		});
	}
    /**
     * Posts compCode and stfid to LOAD_JOBCOLLC and reads the reply as a JSON array of
     * Posttion_Item.
     */
    private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root     = Pref.getString(this, "ROOT", null);
		String url      = root + Const.LOAD_JOBCOLLC;
		RequestParams p = new RequestParams();
		String   comp   = Pref.getString(this, "COMP", null);
		String   stfid  = Pref.getString(this, "STFID", null);
		p.put("compCode", comp);
		p.put("stfid",    stfid);
				
		client.post(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String txt) {
				txt = Parser.parse(txt);
				// list now points to a fresh object, and paint hands that same object to the
				// adapter, keeping the two shared.
				list = JSON.parseArray(txt, Posttion_Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable e, String s) {
				toast("未获取APP数据");
			}
		});
	}
    /**
     * A new adapter is built on every load instead of calling update, so the list view always gets
     * the latest list object.
     */
    private void paint(List<Posttion_Item> list2) {
		adapter = new FragmentTalkAdapter(MyPositionOfActivity.this, list2);
		mLV.setAdapter(adapter);
	}
    
   
    /**
     * Also called from onActivityResult, where it simply finds the same two views again.
     */
    private void initView() {
    	mLL = (LinearLayout) findViewById(R.id.friend_validate_LL);
    	mLV = (ListView) findViewById(R.id.xListView);
	}
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "我收藏的职位";
	}

	@Override
	protected int $getLayout() {
		return R.layout.my_position_of_activity;
	}
	
	
	/**
	 * OK runs del and then closes the dialog; Cancel only closes it. position is passed along, but
	 * del removes by item rather than by index.
	 */
	private void delMyPosition(final Posttion_Item titem, final int position) {
		View view = View.inflate(MyPositionOfActivity.this,
				R.layout.del_personal_lable_dialog, null);
		TextView cc = (TextView) view.findViewById(R.id.dialog_content);
		cc.setText("确定取消收藏？");
		Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
		Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
		final Dialog dialog = new Dialog(MyPositionOfActivity.this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				del(titem,position);
				dialog.cancel();
			}
		});
		Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Posts typ "IN" and the item's id to DEL_JOBCOLLC; the local list changes only when the
	 * server answers "1".
	 */
	private void del(final Posttion_Item titem, final int position) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root     = Pref.getString(this, "ROOT", null);
		String url      = root + Const.DEL_JOBCOLLC;
		RequestParams p = new RequestParams();
		String   comp   = Pref.getString(this, "COMP", null);
		String   stfid  = Pref.getString(this, "STFID", null);
		p.put("compCode", comp);
		p.put("stfid",    stfid); 
		p.put("typ",      "IN");
		p.put("id",       titem.id);
		client.post(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String txt) {
				txt = Parser.parse(txt);
				Response r = JSON.parseObject(txt, Response.class);
				if("1".equals(r.result)){
					// The item itself is removed, since indices shift between replies. The adapter holds
					// this same list object, so update() only triggers a redraw.
					list.remove(titem);
					adapter.update(list);
					toast("已取消收藏");
				} else {
					toast("取消收藏失败");
				}
			}

			@Override
			public void onFailure(Throwable e, String s) {
				toast("取消收藏失败");
			}
		});
	}
	
	/**
	 * The item is written to JSON and read back into a copy, from which jobid, tjpay and name are
	 * taken; the full JSON also travels as the "json" extra.
	 */
	private void jump(Posttion_Item titem) {
		Intent intent = new Intent(this,
				MyCollectionPositionInfoActivity.class);
		String itemlist = JSON.toJSONString(titem);
		Posttion_Item Item = JSON.parseObject(itemlist, Posttion_Item.class);
		intent.putExtra("json", itemlist);
		intent.putExtra("workId", Item.jobid);
		intent.putExtra("msg", Item.tjpay);
		intent.putExtra("title", Item.name);
		startActivityForResult(intent, REQ_CODE_CANCEL_COLLECT);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are ignored; this one reruns the whole Isload → load → paint chain,
		// so changes made on the detail screen show up here.
		switch (requestCode) {
		case REQ_CODE_CANCEL_COLLECT:
			initView();
			Isload();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Binds rows straight from the data reference it was given; its own onClick is empty, and row
	 * clicks are handled by listeners set in getView.
	 */
	public class FragmentTalkAdapter extends BaseAdapter implements
			OnClickListener {
		Context mContext;
		List<Posttion_Item> data;

		FragmentTalkAdapter(Context c, List<Posttion_Item> d) {
			mContext = c;
			data = d;
		}

		/**
		 * Only swaps the reference and asks the list view to redraw.
		 */
		public void update(List<Posttion_Item> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View arg0) {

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

			// The id is the row position, not the server id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Listeners are reattached on every bind, so a recycled row always acts on the item it
			// currently shows.
			final Posttion_Item titem = (Posttion_Item) getItem(position);
			ViewHolder holder;
			final int p = position;
			// The first inflation caches the child views in a ViewHolder stored as the row's tag;
			// recycled rows read that tag back.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.findwork_item, null);
				holder = new ViewHolder();
				holder.TxtName = (TextView) convertView
						.findViewById(R.id.findwork_item_post);
				holder.TxtRtime = (TextView) convertView
						.findViewById(R.id.findwork_item_time);
				holder.TxtPay = (TextView) convertView
						.findViewById(R.id.findwork_item_sal);
				holder.TxtJobexp = (TextView) convertView
						.findViewById(R.id.findwork_item_ex);
				holder.TxtEdu = (TextView) convertView
						.findViewById(R.id.findwork_item_edu);
				holder.TxtSex = (TextView) convertView
						.findViewById(R.id.findwork_item_sex);
				holder.TxtAge = (TextView) convertView
						.findViewById(R.id.findwork_item_age);
				holder.TxtRzcomp = (TextView) convertView
						.findViewById(R.id.findwork_item_entry);
				holder.TxtTjPay = (TextView) convertView
						.findViewById(R.id.findwork_item_rewardsal);
				holder.TxtStype = (TextView) convertView
						.findViewById(R.id.findwork_item_type);
				holder.TxtSalType = (TextView) convertView
						.findViewById(R.id.findwork_item_sal_type);
				holder.LLPosiLab = (LinearLayout) convertView
						.findViewById(R.id.findwork_lab_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.TxtName.setText(titem.name);
			holder.TxtRtime.setText(titem.rtime);
			// "@" separates range ends, e.g. "3000@5000" is shown as "3000-5000".
			holder.TxtPay.setText(titem.pay.replace("@", "-"));
			// Labels are inserted only when allow is non-blank; the tags container is emptied
			// first, so a blank allow shows no labels.
			holder.LLPosiLab.removeAllViews();
			if (titem.allow != null && titem.allow.trim().length() > 0) {
				int layout = R.layout.position_lable;
				AutoInsertLab.getPosiLable(MyPositionOfActivity.this,
						holder.LLPosiLab, titem.allow, layout);
			}
			// The value "不限" gets a field prefix, so "不限" becomes "经验不限"; any other value is shown
			// as it is.
			if (titem.jobexp.equals("不限")) {
				holder.TxtJobexp.setText("经验" + titem.jobexp);
			} else {
				holder.TxtJobexp.setText(titem.jobexp);
			}
			if (titem.edu.equals("不限")) {
				holder.TxtEdu.setText("学历" + titem.edu);
			} else {
				holder.TxtEdu.setText(titem.edu);
			}
			holder.TxtStype.setText(titem.style);
			// The salary style picks the unit suffix; an unmatched or null style falls back to
			// "元/月", since every comparison starts from the literal.
			if ("月薪".equals(titem.style)) {
				holder.TxtSalType.setText("元/月");
			} else if ("日薪".equals(titem.style)) {
				holder.TxtSalType.setText("元/日");
			} else if ("时薪".equals(titem.style)) {
				holder.TxtSalType.setText("元/小时");
			} else if ("年薪".equals(titem.style)) {
				holder.TxtSalType.setText("元/年");
			} else {
				holder.TxtSalType.setText("元/月");
			}
			if (titem.sex.equals("不限")) {
				holder.TxtSex.setText("性别不限");
			} else {
				holder.TxtSex.setText(titem.sex);
			}
			// Both "不限" and an empty string show the fixed text; otherwise, e.g., "18@30" becomes
			// "18-30岁".
			if (titem.age.equals("不限") || titem.age.equals("")) {
				holder.TxtAge.setText("年龄不限");
			} else {
				holder.TxtAge.setText(titem.age.replace("@", "-") + "岁");
			}
			holder.TxtRzcomp.setText(titem.rzcomp);
			// Removes every ".00", e.g. "200.00" becomes "200".
			holder.TxtTjPay.setText(titem.tjpay.replace(".00", ""));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jump(titem);
				}
			});
			
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					delMyPosition(titem, p);
					// Consumed, so the click listener doesn't also open the position.
					return true;
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Holds one row's child views, so getView looks each one up only once per inflated row.
	 */
	private static class ViewHolder {
		TextView TxtName;
		TextView TxtRtime;
		TextView TxtPay;
		TextView TxtStype;
		TextView TxtJobexp;
		TextView TxtEdu;
		TextView TxtSex;
		TextView TxtAge;
		TextView TxtSalType;
		TextView TxtRzcomp;
		TextView TxtTjPay;
		LinearLayout LLPosiLab;
	}

	/**
	 * fastjson fills these public fields by their names, both from the list reply and in jump's
	 * round trip.
	 */
	public static class Posttion_Item {
		public String rcid;
		public String compid;
		public String jobid;
		public String id;
		public String pay;
		public String name;
		public String allow;
		public String person;
		public String workloc;
		public String intime;
		public String week;
		public String note;
		public String edu;
		public String jobexp;
		public String sex;
		public String age;
		public String zpxy;
		public String zpcomp;
		public String tjpay;
		public String img;
		public String style;
		public String rzcomp;
		public String rtime;
	}
	
}
