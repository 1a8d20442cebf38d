/*
 * Settings screen with three tap-to-toggle image switches: a master switch for new-message
 * notices, one for voice and one for shake. Each switch is stored as "1" or "0" in two preference
 * files. The "ovs" file uses the keys close, voice and shake, and onCreate reads them back to draw
 * the images and set the booleans. The "data" file uses the keys iitem, ivoice and ishake and is
 * only written here. Turning the master off draws all three as off, but the stored voice and shake
 * flags are kept, so turning it back on restores them.
 */
package com.example.mi.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class MessageNotificationActivity extends Base implements
		View.OnClickListener {
	private ImageView mMessage, mVoice, mShake;
	/**
	 * Whether each switch is on; onCreate sets them from what is stored and shown.
	 */
	private boolean mIsOpen = true, mIVoice = true, mIShake = true;
	private SharedPreferences ovsPrefs, open;
	private SharedPreferences.Editor ovsEditor, dataEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mMessage = (ImageView) findViewById(R.id.notification_img01);
		mVoice = (ImageView) findViewById(R.id.notification_img02);
		mShake = (ImageView) findViewById(R.id.notification_img03);

		mMessage.setOnClickListener(this);
		mVoice.setOnClickListener(this);
		mShake.setOnClickListener(this);

		ovsPrefs = getSharedPreferences("ovs", MODE_PRIVATE);
		ovsEditor = ovsPrefs.edit();
		// Same "ovs" file as ovsPrefs, so writes through ovsEditor are visible through open.
		open=getSharedPreferences("ovs", MODE_PRIVATE);
		String closeFlag=open.getString("close", "1");
		// Voice and shake default to "", which is neither "0" nor "1". None of the blocks below
		// then touch their images, so the layout's own images stay, and the booleans below treat
		// the switch as on.
		String voiceFlag=open.getString("voice", "");
		String  shakeFlag=open.getString("shake", "");
		dataEditor=getSharedPreferences("data",MODE_PRIVATE).edit();
		 // Later blocks override earlier ones. "0" turns all three images off and ignores the
		 // voice and shake flags. Unset counts as "1", the layout's default (on).
		 if(closeFlag.equals("0")){
	      mMessage.setImageDrawable(getResources().getDrawable(R.drawable.notification_offo01));
		  mVoice.setImageDrawable(getResources().getDrawable(R.drawable.notification_offo01));
		  mShake.setImageDrawable(getResources().getDrawable(R.drawable.notification_offo01));
		 
		 }
	if(closeFlag.equals("1"))mMessage.setImageDrawable(getResources().getDrawable(R.drawable.notification_no01));
	
	if(closeFlag.equals("1")&&voiceFlag.equals("0")){
		mMessage.setImageDrawable(getResources().getDrawable(R.drawable.notification_no01));
		mVoice.setImageDrawable(getResources().getDrawable(R.drawable.notification_offo01));
	}
	if(closeFlag.equals("1")&&voiceFlag.equals("1")){
		mMessage.setImageDrawable(getResources().getDrawable(R.drawable.notification_no01));
		mVoice.setImageDrawable(getResources().getDrawable(R.drawable.notification_no01));
	}
	if(closeFlag.equals("1")&&shakeFlag.equals("0")){
		mMessage.setImageDrawable(getResources().getDrawable(R.drawable.notification_no01));
		mShake.setImageDrawable(getResources().getDrawable(R.drawable.notification_offo01));
	}
	if(closeFlag.equals("1")&&shakeFlag.equals("1")){
		mMessage.setImageDrawable(getResources().getDrawable(R.drawable.notification_no01));
		mShake.setImageDrawable(getResources().getDrawable(R.drawable.notification_no01));
	}
	// The booleans mirror what was just drawn; e.g. close "1", voice "0", shake "" gives open
	// true, voice false, shake true.
	mIsOpen = !closeFlag.equals("0");
	mIVoice = mIsOpen && !voiceFlag.equals("0");
	mIShake = mIsOpen && !shakeFlag.equals("0");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.notification_img01:
			Notification();
			break;
		case R.id.notification_img02:
			Voice();
			break;
		case R.id.notification_img03:
			Shake();
			break;
		}
	}

	/**
	 * Toggles the master switch. Both branches test the value from before the tap, which is why
	 * mIsOpen is flipped only at the end.
	 */
	public void Notification() {
		if (!mIsOpen) {
			// Switching on shows voice and shake as their own stored flags say, as on reopening.
			mIVoice = !open.getString("voice", "").equals("0");
			mIShake = !open.getString("shake", "").equals("0");
			mMessage.setImageDrawable(getResources().getDrawable(
					R.drawable.notification_no01));
			mVoice.setImageDrawable(getResources().getDrawable(
					mIVoice ? R.drawable.notification_no01 : R.drawable.notification_offo01));
			mShake.setImageDrawable(getResources().getDrawable(
					mIShake ? R.drawable.notification_no01 : R.drawable.notification_offo01));
			// commit writes each file synchronously, and both files get the same value so they
			// stay in step.
			ovsEditor.putString("close", "1").commit();
			dataEditor.putString("iitem", "1").commit();
		} else {
			mMessage.setImageDrawable(getResources().getDrawable(
					R.drawable.notification_offo01));
			mVoice.setImageDrawable(getResources().getDrawable(
					R.drawable.notification_offo01));
			mShake.setImageDrawable(getResources().getDrawable(
					R.drawable.notification_offo01));
			ovsEditor.putString("close", "0").commit();
			dataEditor.putString("iitem", "0").commit();
			// Only the in-memory voice and shake flags are cleared; their stored values are left
			// for the next switch-on to read.
			mIVoice = mIShake = false;
		}
		mIsOpen = !mIsOpen;

	}

	/**
	 * Works whether or not the master is on, so tapping voice while the master is off turns voice
	 * on by itself and stores "1" for it.
	 */
	private void Voice() {
		if (!mIVoice) {
			mVoice.setImageDrawable(getResources().getDrawable(
					R.drawable.notification_no01));
			ovsEditor.putString("voice","1").commit();
			dataEditor.putString("ivoice","1").commit();
		} else {
			mVoice.setImageDrawable(getResources().getDrawable(
					R.drawable.notification_offo01));
			ovsEditor.putString("voice","0").commit();
			dataEditor.putString("ivoice","0").commit();
		}
		mIVoice = !mIVoice;
	}

	/**
	 * Same toggle as Voice, writing the shake and ishake keys instead.
	 */
	private void Shake() {
		if (!mIShake) {
			mShake.setImageDrawable(getResources().getDrawable(
					R.drawable.notification_no01));
			ovsEditor.putString("shake","1").commit();
			dataEditor.putString("ishake","1").commit();
		} else {
			mShake.setImageDrawable(getResources().getDrawable(
					R.drawable.notification_offo01));
			ovsEditor.putString("shake","0").commit();
			dataEditor.putString("ishake","0").commit();
		}
		mIShake = !mIShake;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		return R.layout.message_notification;
	}

	@Override
	protected String $getTitle() {
		return "新消息通知";
	}
}
