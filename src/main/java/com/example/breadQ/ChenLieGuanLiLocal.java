/*
 * Opens a saved draft passed in the intent instead of loading the server's entry. The second
 * button becomes a delete that removes the draft's database row. After a successful post the draft
 * is deleted before the normal success handling finishes the screen.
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

public class ChenLieGuanLiLocal extends ChenLieGuanLi {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button btn2 = (Button) findViewById(R.id.btn2);
		btn2.setText("删除");
	}

	/** Shows the draft instead of the server's entry. */
	@Override
	protected void load() {
		// Defaults to -1 when the extra is absent; delete then passes -1 to DBHelper.del.
		_id = getIntent().getLongExtra("_id", -1);
		String json = getIntent().getStringExtra("json");
		Item obj = JSON.parseObject(json, Item.class);
		paint(obj);
	}

	private void paint(Item obj) {
		EditText et = (EditText) this.findViewById(R.id.desc);
		ImageView iv0 = (ImageView) this.findViewById(R.id.iv0);
		ImageView iv1 = (ImageView) this.findViewById(R.id.iv1);
		et.setText(obj.text);
		ImageUtil.smartLoadImg(obj.img0, iv0);
		ImageUtil.smartLoadImg(obj.img1, iv1);
		imgPath[0] = obj.img0;
		imgPath[1] = obj.img1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn2:
			if (delete()) {
				toast("删除成功");
				setResult(RESULT_OK);
				finish();
			} else {
				toast("删除失败");
			}
			break;
		default:
			super.onClick(v);
		}
	}

	long _id;

	/**
	 * Reports success only when DBHelper.del removes at least one row.
	 */
	private boolean delete() {
		DBHelper db = new DBHelper(this);
		int row = db.del(_id);
		if (row > 0)
			return true;
		else
			return false;
	}

	@Override
	protected void onPostSuccess() {
		// The delete result is ignored here; the screen still reports success and finishes.
		delete();
		super.onPostSuccess();
	}
}
