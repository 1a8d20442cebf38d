package com.example.breadQ;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the password-change layout and adds no behaviour of its own.
 */
public class UserUpdatePassword extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_update_password);
	}
}
