/*
 * Blank page that shows one of five cover images at random, with an Up button that closes it.
 */
package com.example.breadQ;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import java.util.Random;

public class Foo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foo);
		getActionBar().setTitle("空白页");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		ImageView iv = (ImageView) findViewById(R.id.iv);
		Random random = new Random(System.currentTimeMillis());
		int[] arr = new int[]{
			R.drawable.icon_002_cover,
			R.drawable.icon_007_cover,
			R.drawable.icon_010_cover,
			R.drawable.icon_012_cover,
			R.drawable.icon_013_cover,
		};
		// The bound 5 must equal the length of `arr`, so adding a drawable also means changing it.
		int index = random.nextInt(5); // [0, 5)
		iv.setImageResource(arr[index]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
