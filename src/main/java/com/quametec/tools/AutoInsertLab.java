/*
 * Lays out text labels in rows that wrap like words. A delimited string is split into labels, and
 * each label is inflated into its own small layout, measured in pixels and added to a horizontal
 * row in the container. A new row starts once the running width reaches the screen width minus a
 * margin. The two layout methods differ only in delimiter, margin, item layout and view type. Both
 * use getBtnLength and dip2px and need the context to be an Activity.
 */
package com.quametec.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.breadQ.R;

public class AutoInsertLab {


	public static void getPosiLable(Context context, LinearLayout mAddBtnLL,
			String allow,int id) {

		// Clearing first lets the method be called again with a new string without stacking old
		// rows.
		mAddBtnLL.removeAllViews();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		// Row width limit in pixels: at density 2.0, a screen 720 px wide leaves 720 - 60 = 660.
		int width = display.getWidth() - dip2px(context, 30);
		String[] PosiLabList = allow.split("@");

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout currentLL = new LinearLayout(context);
		currentLL.setOrientation(LinearLayout.HORIZONTAL);
		currentLL.setLayoutParams(params);
		mAddBtnLL.addView(currentLL);
		int totoalBtns = 0;
		if (PosiLabList != null && PosiLabList.length > 0) {
			for (int i = 0; i < PosiLabList.length; i++) {
				String item = PosiLabList[i];
				LinearLayout childLL = (LinearLayout) LayoutInflater.from(
						context).inflate(id, null);
				TextView childTv = (TextView) childLL
						.findViewById(R.id.findwork_item_label1);
				childTv.setText(item);
				childTv.setTag(item);
				int btnLength = getBtnLength(childTv, item)
						+ dip2px(context, 24);
				totoalBtns += btnLength;
				// When this label makes the row reach the limit, a new row opens and the count
				// restarts at this label's width. With a 660 px limit and labels of 300, 300 and
				// 100 px, the totals run 300, 600 and 700, so the third label starts row two with
				// a total of 100.
				if (totoalBtns >= width) {
					currentLL = new LinearLayout(context);
					currentLL.setOrientation(LinearLayout.HORIZONTAL);
					currentLL.setLayoutParams(params);
					mAddBtnLL.addView(currentLL);
					totoalBtns = btnLength;
				}
				currentLL.addView(childLL);
			}
		}
	}

	/**
	 * 显示以#分隔的标签,超出宽度时换行
	 */
	public static void showPerLab(Context context, LinearLayout mAddBtnLL,
			String lab) {
		mAddBtnLL.removeAllViews();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth() - dip2px(context, 40);
		String[] PosiLabList = lab.split("#");

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout currentLL = new LinearLayout(context);
		currentLL.setOrientation(LinearLayout.HORIZONTAL);
		currentLL.setLayoutParams(params);
		mAddBtnLL.addView(currentLL);
		int totoalBtns = 0;
		if (PosiLabList != null && PosiLabList.length > 0) {
			for (int i = 0; i < PosiLabList.length; i++) {
				String item = PosiLabList[i];
				LinearLayout childLL = (LinearLayout) LayoutInflater.from(
						context).inflate(R.layout.show_lab_ll, null);
				Button childTv = (Button) childLL
						.findViewById(R.id.findwork_item_label1);
				childTv.setText(item);
				childTv.setTag(item);
				int btnLength = getBtnLength(childTv, item)
						+ dip2px(context, 24);
				totoalBtns += btnLength;
				// Same wrapping rule as getPosiLable, here against the screen width minus 40 dp.
				if (totoalBtns >= width) {
					currentLL = new LinearLayout(context);
					currentLL.setOrientation(LinearLayout.HORIZONTAL);
					currentLL.setLayoutParams(params);
					mAddBtnLL.addView(currentLL);
					totoalBtns = btnLength;
				}
				currentLL.addView(childLL);
			}
		}
	}

	/**
	 * 计算当前按钮的长度
	 */
	public static int getBtnLength(TextView btn, String text) {
		Rect bounds = new Rect();
		TextPaint paint;
		paint = btn.getPaint();

		// Measures the tight bounds of the drawn text with the view's own paint, so font size and
		// typeface count but padding and background do not.
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values: 25 dp at
		// density 1.5 gives 37.5 + 0.5, stored as 38.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px, with the same round-to-nearest step.
		return (int) (pxValue / scale + 0.5f);
	}

}
