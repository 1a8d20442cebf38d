/*
 * Splash screen that plays a bouncing drop-in animation on its image and, after three seconds,
 * opens Login and finishes itself. A Timer runs the one-shot Mytask on its own thread. onDestroy
 * cancels that timer, so a screen closed early does not launch Login later. The animation restarts
 * on every onResume.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.breadQ.Login;
import com.example.breadQ.R;

import java.util.Timer;
import java.util.TimerTask;

public class Welcome_Activity extends Activity {
	private ImageView mImageView;
	private TextView mTextView;
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		initViews();
		Mytask timetask = new Mytask();
		mTimer = new Timer();
		// Open the login screen after three seconds
		mTimer.schedule(timetask, 3000);
	}

	/**
	 * run executes on the Timer's background thread. finish follows startActivity so that Back
	 * from Login does not return here.
	 */
	class Mytask extends TimerTask {
		@Override
		public void run() {
			starttiao();
			finish();
		}

		private void starttiao() {
			Intent intent = new Intent();
			intent.setClass(Welcome_Activity.this, Login.class);
			startActivity(intent);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Started in onResume rather than onCreate, so the animation replays each time the screen
		// returns to the foreground.
		startAnim();
	}

	@Override
	protected void onDestroy() {
		// Cancelling drops the pending task, so Login is not opened after this activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	private void startAnim() {
		// Moves the image from half the parent's height above its place down to its laid-out
		// position, bouncing at the end over three seconds.
		TranslateAnimation animation01 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_SELF,
				0f);
		animation01.setDuration(3000);
		BounceInterpolator interpolator = new BounceInterpolator();
		animation01.setInterpolator(interpolator);
		Animation animation02 = new AlphaAnimation(0.0f, 1.0f);
		animation01.setDuration(3000);
		mImageView.startAnimation(animation01);
	}

	private void initViews() {
		mImageView = (ImageView) findViewById(R.id.welcome_Img);
	}
}
