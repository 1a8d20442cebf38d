/*
 * Reopens a locally saved "库存管理" record. load reads the row id and a JSON array of Item from the
 * intent and hands the list to paint. The first button posts the record, and the second is
 * relabelled "删除" and deletes that row from DBHelper.
 */
package com.example.breadQ;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.quametec.db.DBHelper;

import java.util.List;

public class KuCunGuanLiLocal extends KuCunGuanLi{
	long _id;
	@SuppressWarnings({})
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button btn2 = (Button) findViewById(R.id.btn2);
		btn2.setText("删除");
	}
	
	@Override
	protected void load() {
		_id = getIntent().getLongExtra("_id", -1);
		String json = getIntent().getStringExtra("json");
		List<Item> list = JSON.parseArray(json, Item.class);
		paint(list);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn1:
			post();
			break;
		case R.id.btn2:
			boolean flag = delete();
			if(flag){
				toast("删除成功");
				setResult(RESULT_OK);
				finish();
			}else{
				toast("删除失败");
			}
			break;
		default:
			super.onClick(v);
		}
	}
	
	private boolean delete(){
		DBHelper db = new DBHelper(this);
		int row = db.del(_id);
		return row > 0;
	}

	@Override
	protected void onPostSuccess(){
		// The parent's success handling runs only when the local row was actually deleted.
		if(delete()){
			super.onPostSuccess();
		}
	}
}
