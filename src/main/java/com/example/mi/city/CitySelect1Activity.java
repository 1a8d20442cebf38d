/*
 * Reads the area JSON once into area and lists the provinces, then each tap goes through
 * onItemClick to selectProvince, selectCity or selectDistrict. Each of those clears the levels
 * below it and refills the lists further down. The shared City field collects the pick and
 * showPick echoes it. onClick returns the City only once a district is set.
 */
package com.example.mi.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a province, a city and a district from the administrative divisions in
 * assets/china_area/data.json (code -> {child code: name}; "86" holds the provinces). It opens on
 * the City given as "city" and answers with result code 8 and the picked City under "city".
 * A municipality comes back as province "北京", city "北京市" and one of its districts, the
 * form that MessageActivity and NowAddressActivity write and parse back; Hong Kong and Macau,
 * whose districts hang right under them, likewise.
 */
public class CitySelect1Activity extends Base implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/** The result code the callers check for a pick. */
	public static final int RESULT_CITY = 8;

	private JSONObject area;
	/**
	 * provinceCodes and provinceNames are parallel lists: the same index gives a province's JSON
	 * key and its shown name.
	 */
	private List<String> provinceCodes = new ArrayList<String>();
	private List<String> provinceNames = new ArrayList<String>();
	private List<String> cityNames = new ArrayList<String>();
	/**
	 * Parallel to cityNames: entry i holds the districts that appear when city i is tapped.
	 */
	private List<List<String>> cityDistricts = new ArrayList<List<String>>();
	/**
	 * This is the very list the district adapter shows; it is cleared and refilled in place.
	 */
	private List<String> districtNames = new ArrayList<String>();
	private ListView mProvinceLv, mCityLv, mDistrictLv;
	private TextView mTxt;
	private City city = new City();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProvinceLv = (ListView) findViewById(R.id.city_select_province_lv);
		mCityLv = (ListView) findViewById(R.id.city_select_city_lv);
		mDistrictLv = (ListView) findViewById(R.id.city_select_district_lv);
		mTxt = (TextView) findViewById(R.id.city_select_txt);
		mProvinceLv.setOnItemClickListener(this);
		mCityLv.setOnItemClickListener(this);
		mDistrictLv.setOnItemClickListener(this);
		findViewById(R.id.city_select_sure_btn).setOnClickListener(this);
		try {
			area = new JSONObject(readAsset("china_area/data.json"));
			JSONObject provinces = area.getJSONObject("86");
			Iterator<String> it = provinces.keys();
			while (it.hasNext()) {
				String code = it.next();
				String name = provinces.getString(code);
				provinceCodes.add(code);
				// A trailing "市" is dropped from the shown name only; selectProvince reads the raw
				// name again from the JSON.
				provinceNames.add(name.endsWith("市") ? name.substring(0, name.length() - 1) : name);
			}
			show(mProvinceLv, provinceNames);
			// This runs after the province list is shown, so preselect can select rows in it.
			City given = getIntent().getParcelableExtra("city");
			if (given != null) {
				preselect(given);
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast("地区数据读取失败");
		}
		showPick();
	}

	/** Opens on the given place where its names are found; "省", "市", "区" match nothing. */
	private void preselect(City given) throws JSONException {
		// Matching uses the exact shown names, so each level is tried only if the level above was
		// found.
		int p = provinceNames.indexOf(given.getProvince());
		if (p < 0) {
			return;
		}
		selectProvince(p);
		int c = cityNames.indexOf(given.getCity());
		if (c >= 0) {
			selectCity(c);
			int d = districtNames.indexOf(given.getDistrict());
			if (d >= 0) {
				selectDistrict(d);
			}
		}
	}

	private void selectProvince(int pos) throws JSONException {
		String code = provinceCodes.get(pos);
		// The raw name, which may still end in "市", decides flatness and names the single city.
		// For example, "北京市" gives province "北京" and city "北京市".
		String name = area.getJSONObject("86").getString(code);
		city.setProvince(provinceNames.get(pos));
		city.setCity(null);
		city.setDistrict(null);
		cityNames.clear();
		cityDistricts.clear();
		districtNames.clear();
		// This throws JSONException when the code has no entry of its own; the callers catch it.
		JSONObject children = area.getJSONObject(code);
		// A municipality, or a region whose children have no children, is one city of its own.
		boolean flat = name.endsWith("市");
		Iterator<String> it = children.keys();
		List<String> all = new ArrayList<String>();
		boolean anyGrandChild = false;
		while (it.hasNext()) {
			String childCode = it.next();
			List<String> districts = names(area.optJSONObject(childCode));
			// A child with no children of its own becomes its own only district.
			if (districts.isEmpty()) {
				districts.add(children.getString(childCode));
			} else {
				anyGrandChild = true;
			}
			all.addAll(districts);
			cityNames.add(children.getString(childCode));
			cityDistricts.add(districts);
		}
		// Example: a municipality's children are districts with no children. All of them are
		// gathered under one city named after the province, so the three-level pick still works.
		if (flat || !anyGrandChild) {
			cityNames.clear();
			cityDistricts.clear();
			cityNames.add(name);
			cityDistricts.add(all);
		}
		mProvinceLv.setItemChecked(pos, true);
		show(mCityLv, cityNames);
		show(mDistrictLv, districtNames);
		// A lone city is selected at once, so the district list fills without a second tap.
		if (cityNames.size() == 1) {
			selectCity(0);
		}
	}

	private void selectCity(int pos) {
		city.setCity(cityNames.get(pos));
		city.setDistrict(null);
		districtNames.clear();
		districtNames.addAll(cityDistricts.get(pos));
		mCityLv.setItemChecked(pos, true);
		show(mDistrictLv, districtNames);
	}

	private void selectDistrict(int pos) {
		city.setDistrict(districtNames.get(pos));
		mDistrictLv.setItemChecked(pos, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (parent == mProvinceLv) {
				selectProvince(position);
			} else if (parent == mCityLv) {
				selectCity(position);
			} else {
				selectDistrict(position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showPick();
	}

	@Override
	public void onClick(View v) {
		// The district stays null until one is tapped or preselected, and every higher selection
		// clears it. So confirming needs all three levels.
		if (city.getDistrict() == null) {
			toast("请选择省、市、区");
			return;
		}
		Intent data = new Intent();
		data.putExtra("city", city);
		setResult(RESULT_CITY, data);
		finish();
	}

	private void showPick() {
		StringBuilder sb = new StringBuilder();
		// Null levels are skipped and the rest are joined by "-". For example, a province and a
		// city with no district give "province-city".
		for (String s : new String[] { city.getProvince(), city.getCity(), city.getDistrict() }) {
			if (s != null) {
				sb.append(sb.length() > 0 ? "-" : "").append(s);
			}
		}
		mTxt.setText(sb.length() > 0 ? sb.toString() : "请选择省、市、区");
	}

	private void show(ListView lv, List<String> items) {
		// A fresh adapter is set over the live list each time, so the list view shows the list's
		// current contents.
		lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_activated_1, items));
	}

	private static List<String> names(JSONObject o) throws JSONException {
		List<String> list = new ArrayList<String>();
		if (o != null) {
			Iterator<String> it = o.keys();
			while (it.hasNext()) {
				list.add(o.getString(it.next()));
			}
		}
		return list;
	}

	private String readAsset(String path) throws IOException {
		InputStream in = getAssets().open(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The text is decoded as UTF-8 only after all chunks are read, so a multi-byte
			// character split between two reads stays whole.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "选择地区";
	}

	@Override
	protected int $getLayout() {
		return R.layout.city_select1;
	}
}
