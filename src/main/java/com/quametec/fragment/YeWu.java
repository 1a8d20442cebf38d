package com.quametec.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Checkin;
import com.example.breadQ.JiaBanChaKan;
import com.example.breadQ.Pie;
import com.example.breadQ.Profile;
import com.example.breadQ.R;
import com.example.breadQ.RenWuGuanLi;
import com.example.breadQ.RiBaoGuanLi;
import com.example.breadQ.SalarySheet;
import com.example.breadQ.Setting;
import com.example.breadQ.ShangJiTongZhi;
import com.example.breadQ.ShangJiTongZhi2;
import com.example.breadQ.XiuJiaChaKan;
import com.example.breadQ.ZouFangGuanLi;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class YeWu extends Fragment {

	int tongzhi;
	MyListAdapter adapter = new MyListAdapter(getActivity());
	int renwu = 0;
	private final AsyncHttpClient httpClient = new AsyncHttpClient();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new MyListAdapter(getActivity());
		checkTongZhiNum();
		checkRenWuNum();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (0 == resultCode) {
			return;
		}
		switch (requestCode) {
		case 1:
			checkTongZhiNum();
			break;
		case 2:
			checkRenWuNum();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView v = (ListView) inflater
				.inflate(R.layout.manager, container, false);
		v.setAdapter(adapter);
		v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos,
					long arg3) {
				Item item = (Item) adapter.getItemAtPosition(pos);
				Intent intent = new Intent(getActivity(), item.clz);
				startActivityForResult(intent, pos);
			}
		});
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			checkTongZhiNum();
			checkRenWuNum();
		}
	}

	private void checkTongZhiNum() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.SHANG_JI_TONG_ZHI;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("flag", "3");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				response = Parser.parse(response);
				List<ShangJiTongZhi2.Item> list = JSON.parseArray(response,
						ShangJiTongZhi2.Item.class);
				updateTongZhiNum(list);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
			}
		});
	}

	private void checkRenWuNum() {
		AsyncHttpClient client = httpClient;
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.REN_WU_SHU_LIANG;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		if (TextUtils.isEmpty(comp) || TextUtils.isEmpty(stfid)) {
			return;
		}
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.cancelRequests(getActivity(), true);
		client.post(getActivity(), url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				response = Parser.parse(response);
				Res r = JSON.parseObject(response, Res.class);
				updateRenWuNum(r);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
			}

		});
	}

	public static class Res {
		public int renwu;
		public int fankui;

		public int size() {
			return renwu + fankui;
		}
	}

	private void updateRenWuNum(Res r) {
		renwu = r.size();
		getActivity().getActionBar().getTabAt(0).getCustomView()
				.findViewById(R.id.icon)
				.setVisibility(tongzhi + renwu > 0 ? View.VISIBLE : View.GONE);
		if (adapter != null) {
			adapter.updateRenWuNum(renwu);
			adapter.notifyDataSetChanged();
		}
	}

	private void updateTongZhiNum(List<ShangJiTongZhi2.Item> list) {
		String[] unread = filterUnread(getActivity(), list);
		updateTongZhiNum(unread.length);
	}

	public static String[] filterUnread(Context ctx,
			List<ShangJiTongZhi2.Item> list) {
		List<String> read = getRead(ctx);

		List<String> unread = new ArrayList<String>();
		for (ShangJiTongZhi2.Item i : list) {
			if (!read.contains(i.id)) {
				unread.add(i.id);
			}
		}
		return unread.toArray(new String[] {});
	}

	public static void add2Read(Context ctx, List<ShangJiTongZhi2.Item> more) {
		List<String> old = getRead(ctx);
		List<String> all = new ArrayList<String>();
		all.addAll(old);
		for (ShangJiTongZhi2.Item i : more) {
			if (!old.contains(i.id)) {
				all.add(i.id);
			}
		}
		Pref.putString(ctx, "TONGZHI_READ", JSON.toJSONString(all));
	}

	private static List<String> getRead(Context ctx) {
		String read = Pref.getString(ctx, "TONGZHI_READ", "[]");
		List<String> list = JSON.parseArray(read, String.class);
		return list;

	}

	private void updateTongZhiNum(int num) {
		tongzhi = num;
		getActivity().getActionBar().getTabAt(0).getCustomView()
				.findViewById(R.id.icon)
				.setVisibility(tongzhi + renwu > 0 ? View.VISIBLE : View.GONE);
		if (adapter != null) {
			adapter.updateTongZhiNum(tongzhi);
			adapter.notifyDataSetChanged();
		}
	}

	private static class Item {
		public Item(int icon, String name, Class clz) {
			this.icon = icon;
			this.name = name;
			this.clz = clz;
		}

		int icon;
		String name;
		@SuppressWarnings("rawtypes")
		Class clz;
	}

	protected class MyListAdapter extends BaseAdapter {
		Context mContext;
		int tongzhi;
		int icon = R.drawable.contact_list_owner_bandage;
		int renwu = 0;
		Item[] items = new Item[] {
				new Item(icon, "移动考勤", Checkin.class),
				new Item(icon, "上级通知", 
						ShangJiTongZhi.class),
				new Item(icon, "任务管理",
						RenWuGuanLi.class),
				new Item(icon, "日报管理",
						RiBaoGuanLi.class),
				new Item(icon, "走访管理", ZouFangGuanLi.class),
				new Item(icon, "休假查看", XiuJiaChaKan.class),
				new Item(icon, "加班查看", JiaBanChaKan.class),
				new Item(icon, "工资单", SalarySheet.class),
				new Item(icon, "考勤报告", Pie.class),
				new Item(icon, "个人信息", Profile.class),
				new Item(icon, "设置", Setting.class) };

		MyListAdapter(Context context) {
			mContext = context;
		}

		public void updateRenWuNum(int n) {
			renwu = n;
		}

		public void updateTongZhiNum(int n) {
			tongzhi = n;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.manager_list_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.unread = (TextView) convertView
						.findViewById(R.id.unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(item.name);
			if (1 == position && tongzhi > 0) {
				holder.unread.setText(String.valueOf(tongzhi));
				holder.unread.setVisibility(View.VISIBLE);
			} else if (2 == position && renwu > 0) {
				holder.unread.setText(String.valueOf(renwu));
				holder.unread.setVisibility(View.VISIBLE);
			} else {
				holder.unread.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView iv;
		TextView tv;
		TextView unread;
	}
}
