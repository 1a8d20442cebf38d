/*
 * An attendance screen that shows today's date and either a clock layer or a map centred on the
 * device location, and sends check-in or check-out requests with that location. Location fixes
 * arrive through onReceiveLocation, which stores the latest address in addr and moves the map
 * overlay. Pressing on or off opens QianDaoQianTui's confirmation dialog, whose OK button calls
 * check_in_out to POST company, staff id, coordinates and address. The response is mapped by
 * QianDaoQianTuiOK to a result dialog. A date-change receiver is registered in onCreate and must
 * be unregistered in onDestroy.
 */
package com.example.breadQ;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quametec.tools.DateUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Checkin extends Base implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Last non-null address from a location fix, shown in vAddr and sent as position. It stays
	 * null until a fix carries an address, and string concatenation in onClick then shows the text
	 * null.
	 */
	String addr;
	ImageView toggle;
	/**
	 * Selects the URL and dialog wording; check_in_out and both dialogs treat any value other than
	 * CHECKIN as check-out.
	 */
	private static final int CHECKIN = 1, CHECKOUT = 2;

	TextView vDate, vAddr;
	IntentFilter filter;
	MapView mMapView;
	MyLocationOverlay mLocationOverlay;

	// 是否显示地图
	boolean Isclick=false;

	/**
	 * Keeps vDate current across midnight while the screen is open; it only reacts to
	 * ACTION_DATE_CHANGED, the single action in filter.
	 */
	final private BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED))
				updateDate();
		}
	};

	private void updateDate() {
		String date = DateUtil.getTime("yyyy-MM-dd");
		vDate.setText(date);
	}

	@Override
	protected boolean needLoc() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 签到、签退
		findViewById(R.id.on).setOnClickListener(this);
		findViewById(R.id.off).setOnClickListener(this);

		toggle = (ImageView) findViewById(R.id.toggle);
		Button loc = (Button) findViewById(R.id.loc);

		// 切换地图与时钟、定位
		toggle.setOnClickListener(this);
		findViewById(R.id.checkin_LL_Loc).setOnClickListener(this);
		findViewById(R.id.checkin_LL_toggle).setOnClickListener(this);
		loc.setOnClickListener(this);

		vDate = (TextView) findViewById(R.id.date);
		vAddr = (TextView) findViewById(R.id.addr);

		mMapView = (MapView) findViewById(R.id.map_layer);
		// Fixed street-level zoom; onReceiveLocation only recentres and never changes it.
		mMapView.getController().setZoom(19);
		
		mLocationOverlay = new MyLocationOverlay(mMapView);
		mLocationOverlay.getMyLocation();
		mMapView.getOverlays().add(mLocationOverlay);
		// locData is pushed into the overlay here and again on every fix; refresh is what makes
		// the map redraw it.
		mLocationOverlay.setData(locData);
		mMapView.refresh();
		mMapView.invalidate();
		updateDate();

		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		// Paired with unregisterReceiver in onDestroy; dropping either side leaks the receiver or
		// throws on unregister.
		registerReceiver(dateChangedReceiver, filter);
	}

	// 监听切换、定位、签到与签退点击事件
	@Override
	public void onClick(View v) {
		String time = DateUtil.ms2Date(System.currentTimeMillis(),
				"yyyy年MM月dd日 HH:mm");
		switch (v.getId()) {
		case R.id.checkin_LL_toggle:
		case R.id.toggle:
			// Both toggle ids flip the same flag. In the clock state the loc button is INVISIBLE,
			// keeping its layout space, while its container is GONE.
			Isclick = !Isclick; // 取反值改变
			View clockLayer = findViewById(R.id.clock_layer);
			View mapLayer = findViewById(R.id.map_layer);
			View btnLoc = findViewById(R.id.loc);
			View LLloc = findViewById(R.id.checkin_LL_Loc);
			if (Isclick) {
				clockLayer.setVisibility(View.GONE);
				LLloc.setVisibility(View.VISIBLE);
				mapLayer.setVisibility(View.VISIBLE);
				btnLoc.setVisibility(View.VISIBLE);
				toggle.setImageResource(R.drawable.sign_04_unclick);

			} else {
				clockLayer.setVisibility(View.VISIBLE);
				mapLayer.setVisibility(View.GONE);
				LLloc.setVisibility(View.GONE);
				btnLoc.setVisibility(View.INVISIBLE);
				toggle.setImageResource(R.drawable.sign_01_unclick);

			}
			break;
		case R.id.checkin_LL_Loc:
		case R.id.loc:
			// The fix is delivered asynchronously to onReceiveLocation; nothing here waits for it.
			toast("正在定位...");
			mLocClient.requestLocation();
			break;
		case R.id.on: {
			// Only opens the confirmation dialog; the request is sent only if the user presses OK
			// there.
			QianDaoQianTui(CHECKIN, "签到", "时间： " + time + "\n地点： " + addr);
			break;
		}
		case R.id.off: {
			QianDaoQianTui(CHECKOUT, "签退", "时间： " + time + "\n地点： " + addr);
			break;
		}
		}
	}

	/**
	 * Plain AlertDialog alternative to QianDaoQianTui: the positive button sends
	 * check_in_out(type), the negative button only dismisses, and a null title is left unset.
	 */
	public void showDialog(final int type, String title, CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				check_in_out(type);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		View clockLayer = findViewById(R.id.clock_layer);
		View mapLayer = findViewById(R.id.map_layer);
		View btnLoc = findViewById(R.id.loc);
		View LLloc = findViewById(R.id.checkin_LL_Loc);
		if (isChecked) {
			clockLayer.setVisibility(View.GONE);
			LLloc.setVisibility(View.VISIBLE);
			mapLayer.setVisibility(View.VISIBLE);
			btnLoc.setVisibility(View.VISIBLE);

		} else {
			clockLayer.setVisibility(View.VISIBLE);
			mapLayer.setVisibility(View.GONE);
			LLloc.setVisibility(View.GONE);
			btnLoc.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		super.onReceiveLocation(location);
		// An address is replaced only when the fix has one, so an earlier address survives fixes
		// without it.
		if (location.getAddrStr() != null) {
			addr = location.getAddrStr();
			vAddr.setText(addr);
		}
		mLocationOverlay.setData(locData);
		mMapView.refresh();
		// GeoPoint takes integer microdegrees: a latitude of 31.2304 becomes 31230400, and the
		// cast truncates toward zero.
		GeoPoint geoPoint = new GeoPoint((int) (locData.latitude * 1e6),
				(int) (locData.longitude * 1e6));
		mMapView.getController().animateTo(geoPoint);
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

	private void check_in_out(final int type) {
		// The progress dialog is dismissed in both onSuccess and onFailure, so each path must keep
		// that call.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		AsyncHttpClient client = new AsyncHttpClient();
		// The endpoint is the ROOT preference with attIn or attOut appended, chosen by type.
		String root = Pref.getString(this, "ROOT", null);
		String url;
		if (CHECKIN == type)
			url = root + "HRM_HandleAttTime/attIn";
		else
			url = root + "HRM_HandleAttTime/attOut";
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		// The staff id comes from the HRMEMPID preference.
		String stfid = Pref.getString(this, "HRMEMPID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("longitude", String.valueOf(locData.longitude));
		params.put("latitude", String.valueOf(locData.latitude));
		params.put("position", addr);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String data) {
				dlg.dismiss();
				String json = Parser.parse(data);
				if (CHECKIN == type) {

				}
				Res r = JSON.parseObject(json, Res.class);
				// Result codes 0, 1 and 2 map to failure, success and already checked in; any
				// other value shows nothing after the progress dialog closes.
				switch (r.result) {
				case Res.FAIL:
					QianDaoQianTuiOK(type, "失败");
					break;
				case Res.SUCCESS:
					QianDaoQianTuiOK(type, "成功");
					break;
				case Res.DUPLICATE:
					showOKDialog("结果", "您已经签过了", null);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dlg.dismiss();
				toast("未获取后台系统数据");
			}
		});
	}

	/**
	 * fastjson target for the attendance response; only the numeric result field is read.
	 */
	private static class Res {
		public int result;

		public static final int FAIL = 0, SUCCESS = 1, DUPLICATE = 2;

	}

	@Override
	protected String $getTitle() {
		return "移动考勤";
	}

	@Override
	protected int $getLayout() {
		return R.layout.checkin;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public void onDestroy() {
		// The map is destroyed and the receiver released before super.onDestroy runs.
		mMapView.destroy();
		unregisterReceiver(dateChangedReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The MapView gets the activity's pause and resume so it stops and restarts with the
		// screen.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	// 签到、签退确认的Dialog对话框
	private void QianDaoQianTui(final int type, String title,
			CharSequence message) {
		// Builds the confirmation from sign_in_dialog using a freshly formatted time and addr,
		// with labels chosen by type. OK sends check_in_out and closes the dialog; Cancel only
		// closes it.
		String time = DateUtil.ms2Date(System.currentTimeMillis(),
				"yyyy年MM月dd日 HH:mm");
		View view = View.inflate(this, R.layout.sign_in_dialog, null);
		TextView time01 = (TextView) view.findViewById(R.id.sign_in_Dialog_time01);
		TextView time02 = (TextView) view.findViewById(R.id.sign_in_Dialog_time02);
		TextView address01 = (TextView) view.findViewById(R.id.sign_in_Dialog_address01);
		TextView address02 = (TextView) view.findViewById(R.id.sign_in_Dialog_address02);
		time02.setText(time);
		address02.setText(addr);
		if (CHECKIN == type) {
			time01.setText("签到时间:");
			address01.setText("签到地点:");
		} else {
			time01.setText("签退时间:");
			address01.setText("签退地点:");
		}
		// 确定
		Button OK = (Button) view.findViewById(R.id.sign_in_Dialog_sure);
		// 取消
		Button Cancel = (Button) view.findViewById(R.id.sign_in_Dialog_cancel);

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				check_in_out(type);
				dialog.cancel();
			}
		});

		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
	}

	// 签到、签退结果的Dialog
	private void QianDaoQianTuiOK(int type, String title) {
		// The result text is the action word plus title, e.g. CHECKIN with "成功" gives "签到成功". OK
		// only closes the dialog.
		View view = View.inflate(this, R.layout.sign_in_dialog_ok, null);
		TextView txt = (TextView) view.findViewById(R.id.sign_in_dialog_ok_Txt);
		// 确定
		Button OK = (Button) view.findViewById(R.id.sign_in_Dialog_ok_sure);

		if (CHECKIN == type) {
			txt.setText("签到" + title);
		} else {
			txt.setText("签退" + title);
		}
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.cancel();
			}
		});
	}

}
