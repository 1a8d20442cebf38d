/*
 * Edits a list of interest labels: load posts typ "1" with an empty flag and splits the
 * '#'-separated result into mLables, tip adds entries, btnClick deletes them, and saveLable posts
 * the '#'-joined list with typ "0". Every change redraws through updateLables, which hands the
 * list to getPosiLable to inflate one layout per label and wrap rows against the screen width
 * minus 30 px. The cap of ten is enforced in addLable when the add button is pressed. No progress
 * dialog is shown, and saveLable closes the screen right after posting, without waiting for the
 * reply.
 */
package com.example.mi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.ViewGroup;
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

public class PersionalLableAddActivity01 extends Base implements
		OnClickListener {

	private int TOTAL_LABLE_COUNT = 10;// 最多添加10
	int width = 0;

	/**
	 * Replaced by load's result and edited in place by the dialogs; addLable's cap check and
	 * saveLable both read it.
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

		initView();
		// initView must run before load, because load's callbacks use saveBtn and mAddBtnLL.
		load();
	}

	private void initView() {
		saveBtn = (Button) findViewById(R.id.menu_bar_common_btn);

		saveBtn.setVisibility(Button.VISIBLE);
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
		params.put("typ", "1");

		// No progress dialog here; failures show a toast and disable saving.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {

				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				String result = r.result;
				// A null or empty result leaves mLables as it was and draws nothing.
				if (result != null && result.length() > 0) {
					mLables = String2Array(result);
					// More than ten labels can be loaded; addLable then refuses further additions.
					updateLables(mLables, btnClick);
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {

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
		mAddBtnLL.removeAllViews();
		if (list != null && !list.isEmpty()) {

			// Each label is inflated from this layout, which must contain a Button with id
			// findwork_item_label1.
			int id = R.layout.per_lab_ll;
			getPosiLable(this, mAddBtnLL, list, id);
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
		Intent intent = new Intent(PersionalLableAddActivity01.this,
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
		params.put("typ", "0");

		final String flag = LablesMsg;

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {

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
				toast("网络出错");
			}

		});
		// Runs right after the request is queued, so the screen closes before any reply and the
		// callbacks' toasts appear afterwards.
		finish();
	}

	private void addLable() {
		// Checked before the dialog opens: with ten labels the toast shows and tip is never
		// called.
		if (mLables.size() >= TOTAL_LABLE_COUNT) {
			toast("标签数量已经达到数量， 已不能再新增");
		} else {
			tip();
		}
	}

	// 按屏幕宽度把标签分行排列
	private void getPosiLable(Context context, LinearLayout mall,
			ArrayList<String> lable, int layoutId) {
		mall.removeAllViews();
		Display _Display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		// This local width, not the field, bounds each row: a 1080 px screen gives 1050.
		int width = _Display.getWidth() - 30;
		LinearLayout childLL;
		// One params object is shared by every row, so each row fills the parent's width and wraps
		// its height.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout currentLL = new LinearLayout(context);
		currentLL.setOrientation(LinearLayout.HORIZONTAL);
		currentLL.setLayoutParams(params);
		mall.addView(currentLL);
		Button childTv;
		int totoalBtns = 0;

		if (lable != null && !lable.isEmpty()) {
			for (String item : lable) {
				childLL = (LinearLayout) LayoutInflater.from(context).inflate(
						layoutId, null);
				childTv = (Button) childLL
						.findViewById(R.id.findwork_item_label1);
				childTv.setText(item);
				childTv.setTag(item);
				childTv.setOnClickListener(btnClick);
				// Estimated width is the text's pixel width plus 30 dp: 200 px of text at density
				// 3 gives 200 + 90 = 290.
				int btnLength = getBtnLength(childTv, item)
						+ dip2px(context, 30);
				totoalBtns += btnLength;
				// Wraps once the running total reaches width, restarting the total at this label's
				// length: with width 1050 and labels of 290, totals go 290, 580, 870, then 1160
				// wraps and becomes 290.
				if (totoalBtns >= width) {
					currentLL = new LinearLayout(context);
					currentLL.setOrientation(LinearLayout.HORIZONTAL);
					currentLL.setLayoutParams(params);
					mall.addView(currentLL);
					totoalBtns = btnLength;
				}
				currentLL.addView(childLL);
			}
		}

	}

	private int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel: 30 dp at density 3 gives 90.5,
		// then 90.
		return (int) (dipValue * scale + 0.5f);
	}

	// 点击按钮删除标签
	@SuppressLint("NewApi")
	OnClickListener btnClick = new OnClickListener() {

		public void onClick(View arg0) {
			currentPressBtn = (Button) arg0;
			View view;
			view = View.inflate(PersionalLableAddActivity01.this,
					R.layout.del_personal_lable_dialog, null);
			Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
			Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
			final Dialog dialog = new Dialog(PersionalLableAddActivity01.this,
					R.style.dialog);
			dialog.setContentView(view);
			dialog.show();
			OK.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					// Removes the first entry matching the pressed button's text, then redraws
					// every row from the list.
					mLables.remove(currentPressBtn.getText());
					updateLables(mLables, btnClick);
					// The add button is never disabled in this screen, so a deletion needs no
					// re-enabling.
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
		final Dialog dialog = new Dialog(PersionalLableAddActivity01.this,
				R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!TextUtils.isEmpty(mLableEd.getText().toString().trim())) {
					// The emptiness check is on trimmed text, so spaces alone are rejected.
					mLableStr = mLableEd.getText().toString().trim();
					// Duplicates are not checked, so the same label can be added twice.
					mLables.add(mLableStr);
					// No cap check follows the add; the only limit is addLable's check before the
					// dialog opens.
					updateLables(mLables, btnClick);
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
