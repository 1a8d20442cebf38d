/*
 * Reopens a saved visit draft. It reads the row id and JSON from the intent, fills the text and
 * photo, and turns the save button into a delete button. Posting works as in the parent, and once
 * a post succeeds the draft row is deleted before the screen closes with RESULT_OK.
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

public class FaBuZouFangLocal extends FaBuZouFang {

	/**
	 * Local row id of the draft; -1 when the intent carries none.
	 */
	long _id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button btn2 = (Button) findViewById(R.id.btn2);
		btn2.setText("删除");
		_id = getIntent().getLongExtra("_id", -1);
		String json = getIntent().getStringExtra("json");
		Item obj = JSON.parseObject(json, Item.class);
		paint(obj);
	}
	
	private void paint(Item obj) {
		EditText et = (EditText) findViewById(R.id.title);
		ImageView iv = (ImageView) findViewById(R.id.img);
		et.setText(obj.text);
		ImageUtil.smartLoadImg(obj.img, iv);
		// Seeds photo slot 0 so a post sends the stored photo without a new shot.
		imgPath[0] = obj.img;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn2:
			if (delete()) {
				toast("删除成功");
				setResult(RESULT_OK);
				finish();
			}
			else {
				toast("删除失败");
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	private boolean delete() {
		DBHelper db = new DBHelper(this);
		int row = db.del(_id);
		return row > 0;
	}
	
	@Override
	protected void onClickOK() {
		// The delete result is ignored; the screen closes with RESULT_OK either way.
		delete();
		super.onClickOK();
	}
}
