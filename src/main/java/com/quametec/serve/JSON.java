/*
 * Turns JSON text into a map holding a list of bill records under the key "li". One method reads
 * the array "1" into Person objects, and the other reads the array "view" into GenzongShenpi
 * objects with a numeric bill id.
 */
package com.quametec.serve;

import com.quametec.domain.GenzongShenpi;
import com.quametec.domain.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON {
	/**
	 * Each parse method writes into its own field map and returns that same map, so a repeat call
	 * on one instance replaces "li" in the map already returned.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	Map<String, Object> map1 = new HashMap<String, Object>();
	/**
	 * 解析数组"1"中的billid和list
	 */
	public Map<String, Object> parse_mydata(String string) throws Exception {
		JSONArray jsonarray = new JSONObject(string).getJSONArray("1");
		List<Person> list = new ArrayList<Person>();
		for (int i = 0; i < jsonarray.length(); i++) {
			JSONObject smallObject = jsonarray.getJSONObject(i);
			Person person = new Person();
			person.setBillid(smallObject.getString("billid"));
			person.setList(smallObject.getString("list"));
			list.add(person);
		}
		map.put("li", list);
		return map;
	}
	/**
	 * parse审批中数据
	 */
	public Map<String, Object> parse_shenpizhong(String json) throws JSONException {
		JSONArray jsonarray = new JSONObject(json).getJSONArray("view");
		List<GenzongShenpi> lis = new ArrayList<GenzongShenpi>();
		for (int i = 0; i < jsonarray.length(); i++) {
			JSONObject smallObject = jsonarray.getJSONObject(i);
			GenzongShenpi genzongShenpi=new GenzongShenpi();
			// billid arrives as text and must be all digits, or parseInt throws
			// NumberFormatException.
			genzongShenpi.setBillid(Integer.parseInt(smallObject.getString("billid")));
			genzongShenpi.setList(smallObject.getString("list"));
			lis.add(genzongShenpi);
		}
		map1.put("li", lis);
		return map1;
	}
}
