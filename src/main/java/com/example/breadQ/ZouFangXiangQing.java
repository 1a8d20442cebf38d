/*
 * Shows one visit record, passed from the list screen as a JSON "json" extra and parsed back into
 * ZouFangGuanLi.Item. It fills the time, person, reason and place labels with fixed prefixes.
 */
package com.example.breadQ;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.tools.ImageUtil;

public class ZouFangXiangQing extends Base{

	@Override
	protected String $getTitle() {
		return "返回";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paint();
	}
	
	@Override
	protected int $getLayout() {
		return R.layout.zfxq;
	}
	
	protected void paint(){
		String json=getIntent().getStringExtra("json");
		final ZouFangGuanLi.Item item=JSON.parseObject(json, ZouFangGuanLi.Item.class);
		TextView title=(TextView) findViewById(R.id.title);
		TextView time=(TextView) findViewById(R.id.time);
		TextView name=(TextView) findViewById(R.id.name);
		TextView local=(TextView) findViewById(R.id.local);
		
		ImageView img=(ImageView) findViewById(R.id.img);
		
		time.setText("发布时间："+item.time);
		name.setText("走访人：   "+item.name);
		title.setText("走访原因："+item.exp);
		local.setText("走访地点："+item.local);
		
		
		// The photo at item.url is loaded into the view, and a tap opens a full-screen viewer with
		// the same url.
		ImageUtil.loadNetImg(item.url, img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ZouFangXiangQing.this,ViewFullImg.class);
				intent.putExtra("url", item.url);
				startActivity(intent);
			}
		});
	}	

}
