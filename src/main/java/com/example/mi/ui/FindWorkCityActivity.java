/*
 * Lets the user pick a city and hands it back to the caller as the "str1" extra with RESULT_OK,
 * then finishes. A ListView shows the full city list sorted by pinyin, under a header that holds
 * the located-city label and a grid of twelve fixed hot cities. The list comes from the cached
 * "CITY_JSON" preference, or, when that is absent, from a POST request whose parsed reply is then
 * cached. paint() fills cityList and the parallel pinyin list mpy, which the side bar and the
 * search box use to scroll the list. A background thread waits for the inherited city field and
 * posts it through handler to the header label.
 */
package com.example.mi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.entity.PinyinComparatorCity;
import com.example.mi.util.MyGridView;
import com.example.mi.util.MySideBar;
import com.example.mi.util.SpellUtil;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("HandlerLeak")
public class FindWorkCityActivity extends Base implements View.OnClickListener, MySideBar.OnTouchingLetterChangedListener {

	private MySideBar myView;
	private TextView overlay, mTV;
	private ListView mCityList;
	private EditText mEdit;
	private MyGridView mGV;
	private ImageView mImgDe;
	List<CityItem> cityList;
	ViewGroup.LayoutParams para;
	int screenWidth;
	/**
	 * Hot-city items built from str by initData; they back the grid adapter in the same order as
	 * str.
	 */
	ArrayList<Item> mList = new ArrayList<Item>();

	String[] str = new String[] { "北京市", "上海市", "广州市", "深圳市", "重庆市", "武汉市",
			"南京市", "杭州市", "成都市", "大连市", "天津市", "西安市" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//载入缓存	
		String city_json = Pref.getString(this, "CITY_JSON", null);

		// The screen width sizes the header label and the grid cells to about a third of the
		// screen.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		pinyinComparator = new PinyinComparatorCity();
		// initData and initView must run before the branch below, because paint sets the adapter
		// on mCityList, which initView looks up.
		initData();
		initView();
		
		if (city_json == null) {
			LoadCity();
		} else {
			// Cached JSON is parsed straight into CityItem objects, so no request is made.
			cityList = JSON.parseArray(city_json, CityItem.class);
			paint(cityList);
		}

		// 定位的城市
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				mTV.setText(str);
			}
		};
		new Thread() {
			@Override
			public void run() {
				// Polls every 100 ms until the inherited city field is set; the loop has no
				// timeout, so the thread lives until a city appears.
				while (city == null) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				msg.obj = city;
				handler.sendMessage(msg);
			}
		}.start();

	}

	private void initData() {
		mList.clear();
		for (int i = 0; i < str.length; i++) {
			Item item = new Item();
			item.setCity(str[i]);
			mList.add(item);
		}
	}

	// 把数据装进适配器
	private void initView() {
		mEdit = (EditText) findViewById(R.id.findwork_Txt_Pos);
		mEdit.addTextChangedListener(mTextwatcher);//添加输入监听器
		
		mImgDe = (ImageView) findViewById(R.id.findwork_Txt_Pos_dele);
		mImgDe.setOnClickListener(this);

		overlay = (TextView) findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);// 不可见

		myView = (MySideBar) findViewById(R.id.myView_ll);
		myView.setOnTouchingLetterChangedListener(this);

		// 城市全称列表
		mCityList = (ListView) findViewById(R.id.findwork_city_list);
		mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				CityList(position);
			}
		});
		// 布局和网格
		View view = getLayoutInflater().inflate(R.layout.findwork_city_top,
				null);
		mCityList.addHeaderView(view);
		mTV = (TextView) view.findViewById(R.id.findwork_city_DW);
		mTV.setText("定位中···");
		mTV.setOnClickListener(this);
		para = mTV.getLayoutParams();
		// Example: on a 1080 px wide screen, (1080 − 40) / 3 = 346 px.
		para.width = (screenWidth - 40) / 3;//设置宽度
		mTV.setLayoutParams(para);//控件布局
		mGV = (MyGridView) view.findViewById(R.id.findwork_city_GV);
		mGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				NewCityList(position, id);

			}
		});

		MyAdapter adapter = new MyAdapter(mList, FindWorkCityActivity.this);
		mGV.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.findwork_Txt_Pos_dele:
			mEdit.setText("");
			break;
		case R.id.findwork_city_DW:
			MyPosition();
			break;
		}
	}

	// 当前定位位置
	private void MyPosition() {
		// Copies the inherited city into the header label, then returns the label text only if it
		// is non-empty.
		String address = city;
		mTV.setText(address);
		if (mTV != null) {
			Intent inPos = new Intent();

			if (mTV.getText().toString().length() != 0) {
				inPos.putExtra("str1", mTV.getText().toString());
				setResult(RESULT_OK, inPos);
				finish();
			}
		}
	}

	// 热门城市监听
	private void NewCityList(int position, long id) {
		Intent inpso = new Intent();

		// The grid position indexes str directly, because the grid adapter was built from str in
		// the same order.
		String pos = str[position];
		if (pos.length() != 0) {
			inpso.putExtra("str1", pos.toString());
			setResult(RESULT_OK, inpso);
			finish();
		}
	}

	private void LoadCity() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The URL is the "ROOT" preference plus Const.LOAD_CITY, and the "COMP" preference is sent
		// as compCode.
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.LOAD_CITY;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The parsed reply is cached under "CITY_JSON", so later launches take the cached
				// branch in onCreate and make no request.
				String json = Parser.parse(response);
				Pref.putString(FindWorkCityActivity.this, "CITY_JSON", json);
				cityList = JSON.parseArray(json, CityItem.class);
				paint(cityList);
			}

			// A failure is ignored; the city list stays without an adapter while the header still
			// shows.
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	/**
	 * Tags each city with the first-spell of its first character, sorts the list with
	 * pinyinComparator, then appends each city's full first-spell to mpy in sorted order. As a
	 * result, mpy index i matches cityList index i and list row i + 1.
	 */
	private void paint(List<CityItem> cityList) {
		for (int i = 0; i < cityList.size(); i++) {
			String key = SpellUtil.converterToFirstSpell(cityList.get(i).city.substring(0, 1));
			cityList.get(i).letter = key;
		}
		Collections.sort(cityList, pinyinComparator);// 给ListView排序
		for(CityItem item:cityList){
			mpy.add(SpellUtil.converterToFirstSpell(item.city));
		}
		FindWorkAdapter cityAdapter = new FindWorkAdapter(this, cityList);
		mCityList.setAdapter(cityAdapter);
	}

	// 全称城市监听
	private void CityList(int position) {
		// 位置0是头部视图，不对应城市
		if (position < 1) {
			return;
		}
		Intent incity = new Intent();
		// Subtracting 1 skips the header row: tapping row 3 returns cityList.get(2).
		incity.putExtra("str1", cityList.get(position - 1).city);
		setResult(RESULT_OK, incity);
		finish();
	}

	// 自定义的ListView头部设置
	private class MyAdapter extends BaseAdapter {
		ArrayList<Item> list;
		Context context;

		MyAdapter(ArrayList<Item> l, Context c) {
			list = l;
			context = c;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = list.get(position);
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.findwork_city_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView
						.findViewById(R.id.findwork_city_item_TV);
				// Reuses the shared para field. Example: (1080 − 30) / 3 = 350 px per grid cell.
				para = holder.tv.getLayoutParams();
				para.width = (screenWidth - 30) / 3;
				holder.tv.setLayoutParams(para);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// GridView数据字体颜色
			holder.tv.setTextColor(getResources().getColor(R.color.item_title_text));
			holder.tv.setText(item.getCity());

			return convertView;
		}
	}

	/**
	 * Shared by both adapters: tv is used by the grid, while cityTx and cityAZ are used by the
	 * full list.
	 */
	private static class ViewHolder {
		TextView tv;
		TextView cityTx, cityAZ;
	}

	public class Item {
		public String city;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}

	// 全部城市数据适配器
	private class FindWorkAdapter extends BaseAdapter {
		Context mContext;
		List<CityItem> data;

		FindWorkAdapter(Context context, List<CityItem> list) {
			mContext = context;
			data = list;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CityItem city = (CityItem) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						 R.layout.findwork_city_item_list, null);
				vh.cityTx = (TextView) convertView
						.findViewById(R.id.findwork_city_item);
				vh.cityAZ = (TextView) convertView
						.findViewById(R.id.findwork_city_AZ);
				// The letter heading starts hidden; getView decides per row whether to show it.
				vh.cityAZ.setVisibility(View.GONE);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String catalog = city.letter;
			// A heading shows on row 0 and wherever this city's letter differs from
			// converterToFirstSpell of the previous city's letter. For example, letters B, B, C
			// put headings on rows 0 and 2 only.
			if (position == 0) {
				vh.cityAZ.setVisibility(View.VISIBLE);
				vh.cityAZ.setText(catalog);
			} else {
				CityItem i = data.get(position - 1);
				String lastCatalog = SpellUtil.converterToFirstSpell(i.letter);
				if (catalog.equals(lastCatalog)) {
					vh.cityAZ.setVisibility(View.GONE);
				} else {
					vh.cityAZ.setVisibility(View.VISIBLE);
					vh.cityAZ.setText(catalog);
				}
			}

			vh.cityTx.setText(city.city);

			return convertView;
		}
	}

	// 全部城市适配器数据池
	public static class CityItem {
		public String city;
		public String letter;
	}

	FindWorkAdapter cityAdapter;
	Handler handler;

	private PinyinComparatorCity pinyinComparator;

	@Override
	public void onTouchingLetterChanged(String s) {
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Each touch cancels the pending hide and schedules it again, so the overlay disappears
		// 500 ms after the last letter change.
		han.removeCallbacks(overlayThread);
		han.postDelayed(overlayThread, 500);

		// 该字母首次出现的位置
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			// Example: a first match at mpy index 4 selects list row 5.
			mCityList.setSelection(position + 1);// 头部视图占一行，位置+1
		}

	}
	/**
	 * Returns the first index whose pinyin starts with s, or -1, which is also returned before
	 * cityList is loaded.
	 */
	private int alphaIndexer(String s) {
		int position = -1;
		for (int i = 0; i < mpy.size(); i++) {
			if (mpy.get(i).startsWith(s)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Returns the index of the first city whose name starts with the raw input. It returns 0 when
	 * nothing matches or cityList isn't loaded yet, so unmatched input scrolls to the first city
	 * row.
	 */
	private int alpha(String s) {
		int position = 0;
		for (int i = 0; cityList != null && i < cityList.size(); i++) {
			if (cityList.get(i).city.startsWith(s)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Posted on han from onTouchingLetterChanged to hide the letter overlay.
	 */
	private OverlayThread overlayThread = new OverlayThread();
	private Handler han = new Handler() {
	};
	/**
	 * First-spell strings kept parallel to the sorted cityList; paint fills it.
	 */
	private ArrayList<String> mpy = new ArrayList<String>();

	@Override
	protected String $getTitle() {
		return "选择城市";
	}

	@Override
	protected boolean needTitle(){
		return true;
	}

	@Override
	protected int $getLayout() {
		return R.layout.findwork_city;
	}

	@Override
	protected boolean needLoc() {
		return true;
	}
	
	TextWatcher mTextwatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		//改变时
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String input = s.toString();
			if (s.length() == 0) {
				mImgDe.setVisibility(View.GONE);
				// Clearing the box scrolls to the first city starting with "A"; with no match,
				// alphaIndexer gives −1, so selection 0 lands on the header.
				int position = alphaIndexer("A");
				mCityList.setSelection(position+1);
			} else {
				mImgDe.setImageDrawable(getResources().getDrawable(
						R.drawable.delete_topic));
				mImgDe.setVisibility(View.VISIBLE);
				//输入联动跳转
				int position = alpha(input);//输入对应的位置
				mCityList.setSelection(position + 1);//GridView对应头部+1
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
