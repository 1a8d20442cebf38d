/*
 * Reopens a locally saved "竞品管理" entry. load reads the row id and its JSON from the intent, and
 * paint fills in the text and both images and records their paths in imgPath. The second button is
 * relabelled "删除" and deletes that row. After a successful post the local row is deleted before
 * the parent's success handling runs.
 */
package com.example.breadQ;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.quametec.db.DBHelper;
import com.quametec.tools.ImageUtil;

public class JingPinGuanLiLocal extends JingPinGuanLi{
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
		Item obj = JSON.parseObject(json, Item.class);
		paint(obj);
	}
	
	private void paint(Item obj){
		EditText et = (EditText) findViewById(R.id.desc);
		ImageView iv0 = (ImageView) findViewById(R.id.iv0);
		ImageView iv1 = (ImageView) findViewById(R.id.iv1);
		et.setText(obj.text);
		ImageUtil.smartLoadImg(obj.img0, iv0);
		ImageUtil.smartLoadImg(obj.img1, iv1);
		imgPath[0] = obj.img0;
		imgPath[1] = obj.img1;
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn2:
			if(delete()){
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
		// Deletion counts as successful only when at least one row was removed.
		return row > 0;
	}

	@Override
	protected void onPostSuccess(){
		// The result of delete is ignored, so the parent's success handling runs even when no row
		// was removed.
		delete();
		super.onPostSuccess();
	}
}
