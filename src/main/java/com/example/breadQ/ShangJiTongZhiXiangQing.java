/*
 * Shows one notice in full, parsing the Item that the list screen serialized into the "json" extra
 * and filling the title, time, sender, receiver and content views. The title bar always reads
 * "返回".
 */
package com.example.breadQ;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.tools.DateUtil;

public class ShangJiTongZhiXiangQing extends Base
{

	@Override
	protected String $getTitle()
	{
		return "返回";
	}

	@Override
	protected int $getLayout()
	{
		return R.layout.sjtzxq;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		paint();
	}

	private void paint()
	{
		String json = getIntent().getStringExtra("json");
		// The JSON must match ShangJiTongZhi2.Item, since the list screen writes it with
		// JSON.toJSONString.
		ShangJiTongZhi2.Item item = JSON.parseObject(json, ShangJiTongZhi2.Item.class);

		TextView title = (TextView) findViewById(R.id.title);
		TextView date = (TextView) findViewById(R.id.date);
		TextView from = (TextView) findViewById(R.id.from);
		TextView to = (TextView) findViewById(R.id.to);
		TextView content = (TextView) findViewById(R.id.content);

		title.setText(item.theme);
		// Uses the same patterns as the list row, so both screens drop the seconds.
		date.setText("发布时间：" + DateUtil.format(item.time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		from.setText("发送者：   " + item.fromname);
		to.setText("接收者：   " + item.toname);
		content.setText(item.content);
	}
}
