/*
 * Lets the user view, add and delete interest labels and send them back to the server. On creation
 * it computes a usable row width, then posts a request with typ "1" and an empty flag. The
 * '#'-separated result fills mLables, which updateLables and insertAllLab draw as wrapped rows of
 * buttons. Adding goes through tip's input dialog and deleting through btnClick's confirm dialog;
 * both edit mLables in place and redraw from it. Saving joins mLables with '#', posts it with typ
 * "0", sets the activity result and closes the screen once the request ends.
 */
package com.example.mi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("NewApi")
public class PersionalLableAddActivity extends Base implements OnClickListener {

	/**
	 * Cap on labels: reaching it disables mAdd in tip and in load, and any deletion re-enables it.
	 */
	private int TOTAL_LABLE_COUNT = 10;// 最多添加10
	/**
	 * Pixel width a row of label buttons may fill before insertAllLab starts a new row; it stays 0
	 * until onCreate sets it.
	 */
	int width = 0;

	/**
	 * Replaced wholesale by load's result, then edited in place by the add and delete dialogs;
	 * saveLable reads it.
	 */
	public ArrayList<String> mLables = new ArrayList<String>();// 保存标签

	private String mLableStr = null;// 要添加的标签

	private Button mAdd; // 添加标签按钮
	private LinearLayout mAddBtnLL;// 垂直方向的LinearLayout
	/**
	 * Set by btnClick so the delete dialog's OK handler, which runs later, knows which label to
	 * remove.
	 */
	private Button currentPressBtn;
	private Button saveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Display display = getWindowManager().getDefaultDisplay();
		// Screen width minus a 25 dp margin and 20 px; on a 1080 px screen at density 3 this gives
		// 1080 - 75 - 20 = 985.
		width = display.getWidth() - dip2px(this, 25) - 20;
		// initView must run before load, because load's callbacks use mAdd, saveBtn and mAddBtnLL.
		initView();
		load();
	}

	private void initView() {
		saveBtn = (Button) findViewById(R.id.menu_bar_common_btn);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setText("保存");

		saveBtn.setOnClickListener(this);

		mAdd = (Button) findViewById(R.id.per_lab_add);
		mAddBtnLL = (LinearLayout) findViewById(R.id.per_lab_add_ll);
		mAdd.setOnClickListener(this);

	}

	private void load() {

		AsyncHttpClient client = new AsyncHttpClient();

		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.GET_FLAG_INFO;

		RequestParams params = new RequestParams();

		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);

		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("flag", "");
		// The response's result is read as '#'-separated labels by String2Array.
		params.put("typ", "1");

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();

				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				String result = r.result;
				// A null or empty result leaves mLables as it was and draws nothing.
				if (result != null && result.length() > 0) {
					mLables = String2Array(result);
					updateLables(mLables, btnClick);
					// Add stays enabled only below the cap, so loading 10 labels disables it.
					mAdd.setEnabled(mLables.size() < TOTAL_LABLE_COUNT);
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				dlg.dismiss();
				// Once the load fails, the save button is disabled, so saveLable cannot be reached
				// from it.
				saveBtn.setEnabled(false);
				toast("网络出错");
			}


		});
	}

	private ArrayList<String> String2Array(String result) {
		// split drops trailing empty pieces but keeps inner ones: "a#b#" gives [a, b] and "a##b"
		// gives [a, "", b].
		String[] list = result.split("#");
		ArrayList<String> array = new ArrayList<String>();
		for (String msg : list) {
			array.add(msg);
		}
		return array;
	}

	private void updateLables(ArrayList<String> list, OnClickListener btclick) {
		// Rows are always cleared first, so an empty or null list leaves the area blank.
		mAddBtnLL.removeAllViews();
		if (list != null && !list.isEmpty()) {
			insertAllLab(list, btclick);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.menu_bar_common_btn:
			saveLable();
			break;
		case R.id.per_lab_add:
			addLable();
			break;
		default:
			break;
		}
	}

	private void saveLable() {
		Intent intent = new Intent(PersionalLableAddActivity.this,
				MessageActivity.class);
		String LablesMsg = "";
		if (mLables != null && !mLables.isEmpty()) {
			LablesMsg = mLables.get(0);
			// Joins with '#', the separator String2Array splits on: [a, b, c] becomes "a#b#c".
			for (int i = 1; i < mLables.size(); i++) {
				LablesMsg += ("#" + mLables.get(i));
			}
			intent.putExtra("lables", mLables.get(0));
			intent.putExtra("count", mLables.size());
		} else {
			intent.putExtra("lables", "");
		}

		// The result is set before the request, so the caller receives it whether or not the save
		// succeeds.
		setResult(Activity.RESULT_OK, intent);

		AsyncHttpClient client = new AsyncHttpClient();

		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.GET_FLAG_INFO;

		RequestParams params = new RequestParams();

		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);

		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("flag", LablesMsg);
		// An empty list sends an empty flag.
		params.put("typ", "0");

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		final String flag = LablesMsg;
		// finish() runs once the request completes, so its toasts appear after the screen
		// closes.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				finish();

				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if (r.result != null && r.result.equals("1")) {
					// A successful save with no labels shows no toast.
					if (!"".equals(flag))
						toast("保存成功！");
				} else {
					toast("保存失败！");
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				dlg.dismiss();
				finish();
				toast("网络出错");
			}

		});
	}

	private void addLable() {
		tip();

	}

	private void insertAllLab(ArrayList<String> labs, OnClickListener onClick) {
		// The first row and its trailing spacer are added before the loop, so a single label still
		// gets a row.
		LinearLayout currentLL = new LinearLayout(this);
		currentLL.setOrientation(LinearLayout.HORIZONTAL);
		mAddBtnLL.addView(currentLL);

		mAddBtnLL.addView(getEmptyButton());
		int totoalBtns = 0;
		Iterator<String> it = labs.iterator();
		while (it.hasNext()) {
			String item = it.next();
			Button childBtn = (Button) LayoutInflater.from(this).inflate(
					R.layout.personal_lable_button, null);
			childBtn.setText(item);
			childBtn.setOnClickListener(btnClick);
			childBtn.setTag(item);
			// Estimated width is the measured text pixels plus 20 px plus 20 dp; the 20 px spacer
			// after each button is not counted.
			int btnLength = getBtnLength(childBtn, item) + 20
					+ dip2px(this, 20);
			totoalBtns += btnLength;
			// Wraps when the running total reaches width, and the new row's total starts at this
			// button's length: with width 985 and buttons of 400, 400 and 300, totals go 400, 800,
			// then 1100 wraps and becomes 300. A first button at least width wide leaves the first
			// row empty.
			if (totoalBtns >= width) {
				currentLL = new LinearLayout(this);
				currentLL.setOrientation(LinearLayout.HORIZONTAL);
				mAddBtnLL.addView(currentLL);
				mAddBtnLL.addView(getEmptyButton());
				totoalBtns = btnLength;
			}
			currentLL.addView(childBtn);
			currentLL.addView(getEmptyButton());
		}
	}

	public int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel: 25 dp at density 3 gives 75.5,
		// then 75.
		return (int) (dipValue * scale + 0.5f);
	}

	public float px2dip(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Subtracting 0.5 first means this is not an exact inverse of dip2px: 75 px at density 3
		// gives 24.83.
		return (pxValue - 0.5f) / scale;
	}

	// 点击按钮删除标签
	@SuppressLint("NewApi")
	OnClickListener btnClick = new OnClickListener() {

		public void onClick(View arg0) {
			currentPressBtn = (Button) arg0;
			View view;
			view = View.inflate(PersionalLableAddActivity.this,
					R.layout.del_personal_lable_dialog, null);
			Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
			Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
			final Dialog dialog = new Dialog(PersionalLableAddActivity.this,
					R.style.dialog);
			dialog.setContentView(view);
			dialog.show();
			OK.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					// Removes the first entry matching the pressed button's text, then redraws
					// every row from the list.
					mLables.remove(currentPressBtn.getText());
					updateLables(mLables, btnClick);
					// A deletion always leaves room under the cap, so add is re-enabled.
					mAdd.setEnabled(true);
					dialog.cancel();
				}
			});

			Cancel.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dialog.cancel();
				}
			});

		}
	};

	private int getBtnLength(Button btn, String text) {
		Rect bounds = new Rect();
		TextPaint paint;

		paint = btn.getPaint();
		// 得到使用该paint写上text的时候,像素为多少
		paint.getTextBounds(text, 0, text.length(), bounds);

		// Width of the text's bounding box in pixels for this button's paint.
		return bounds.width();
	}

	private void tip() {
		View view;
		final EditText mLableEd;
		view = View.inflate(this, R.layout.add_personal_lable_dialog, null);
		mLableEd = (EditText) view.findViewById(R.id.add_per_text);
		Button OK = (Button) view.findViewById(R.id.add_per_dia_sure);
		Button Cancel = (Button) view.findViewById(R.id.add_per_dia_cancel);
		final Dialog dialog = new Dialog(PersionalLableAddActivity.this,
				R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The check runs on trimmed text, so whitespace-only input is rejected.
				if (!TextUtils.isEmpty(mLableEd.getText().toString().trim())) {
					mLableStr = mLableEd.getText().toString().trim();
					// Duplicates are not checked, so the same label can be added twice.
					mLables.add(mLableStr);
					updateLables(mLables, btnClick);

					// Checked after adding, so the tenth label disables add; tip itself never
					// refuses input, so the cap relies on mAdd being disabled.
					if (mLables.size() >= TOTAL_LABLE_COUNT) {
						mAdd.setEnabled(false);
						toast("标签数量已经达到数量， 已不能再新增");
					}

					dialog.cancel();
				} else {
					toast("请输入标签");
				}
			}
		});

		Cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
				// Clears the pending label so a cancelled entry leaves nothing behind.
				mLableStr = null;
			}
		});
	}

	// 右边的空button
	private Button getEmptyButton() {
		Button temp = new Button(this);
		// A 20 px, background-less, disabled spacer placed after each label and after each row.
		temp.setWidth(20);
		temp.setHeight(20);
		temp.setBackground(null);
		temp.setEnabled(false);
		return temp;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "兴趣标签";
	}

	@Override
	protected int $getLayout() {
		return R.layout.personal_lable_activity;
	}

}
