/*
 * Shows a locally stored sales report from the intent's JSON extra and lets the user submit it or
 * delete it from the local database by its "_id" extra. A delete that removes at least one row
 * closes the screen with RESULT_OK. After a successful submit, the parent's success handling runs
 * only once the local row is deleted.
 */
package com.example.breadQ;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.quametec.db.DBHelper;

import java.util.List;

/**
 * 销量管理本地版，
 * 2个功能：查看报表（只有1页），删除。
 *
 */
public class XiaoLiangGuanLiLocal extends XiaoLiangGuanLi {
	long _id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button btn2 = (Button) findViewById(R.id.btn2);
		btn2.setText("删除");
	}

	@Override
	protected void load() {
		// With no "_id" extra this stays -1, and delete() is then called with -1.
		_id = getIntent().getLongExtra("_id", -1);
		String json = getIntent().getStringExtra("json");
		List<Item> list = JSON.parseArray(json, Item.class);
		paint(list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1: // 提交
			post();
			break;
		case R.id.btn2: // 删除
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
			break;
		}
	}

	private boolean delete() {
		DBHelper db = new DBHelper(this);
		// The row count decides the outcome: zero rows removed counts as failure.
		int row = db.del(_id);
		return row > 0;
	}

	@Override
	protected void onPostSuccess() {
		// When the local delete removes nothing, the parent's success handling is skipped
		// entirely.
		if (delete()) {
			super.onPostSuccess();
		}
	}
}
