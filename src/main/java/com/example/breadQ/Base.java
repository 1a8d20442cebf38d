package com.example.breadQ;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.quametec.tools.ImageUtil;

/**
 * Base of the app's screens: the layout from $getLayout, the title from $getTitle when
 * needTitle, the location client when needLoc, the photo slots imgPath filled by takePhoto,
 * and the small helpers the screens share.
 */
public abstract class Base extends Activity implements BDLocationListener {

	protected String[] imgPath = new String[4];
	protected LocationClient mLocClient;
	protected LocationData locData = new LocationData();
	/** The address of the last fix that carried one. */
	protected String addr;
	/** The city of the last fix; read by a polling thread, hence volatile. */
	protected volatile String city;

	protected abstract int $getLayout();

	protected String $getTitle() {
		return null;
	}

	protected boolean needTitle() {
		return true;
	}

	protected boolean needLoc() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView($getLayout());
		ActionBar bar = getActionBar();
		if (bar != null && needTitle()) {
			bar.setTitle($getTitle());
			bar.setDisplayHomeAsUpEnabled(true);
		}
		if (needLoc()) {
			mLocClient = new LocationClient(getApplicationContext());
			mLocClient.registerLocationListener(this);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
			mLocClient.requestLocation();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			back(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null)
			return;
		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		locData.accuracy = location.getRadius();
		locData.direction = location.getDerect();
		if (location.getAddrStr() != null)
			addr = location.getAddrStr();
		city = location.getCity();
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	/** The title bar's back button. */
	public void back(View v) {
		finish();
	}

	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Opens the camera; the photo's path lands in imgPath[index]. */
	protected void takePhoto(int index) {
		String path = ImageUtil.takePhoto(this, index);
		if (path != null) {
			imgPath[index] = path;
		}
	}

	/** Shows a taken photo; screens with more than one slot say where. */
	protected void setImage(int index, String path) {
		ImageUtil.smartLoadImg(path, (ImageView) findViewById(R.id.img));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode >= 0 && requestCode < imgPath.length
				&& imgPath[requestCode] != null) {
			setImage(requestCode, imgPath[requestCode]);
		}
	}

	protected void showOKDialog(String title, CharSequence message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton("确定", listener);
		builder.show();
	}

	/** Tells the screen that started this one to refresh its counts. */
	protected void parentShouldUpdateNum() {
		setResult(RESULT_OK);
	}
}
