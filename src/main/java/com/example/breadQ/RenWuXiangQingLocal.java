/*
 * Reopens a locally saved task draft, and paint also restores the saved reply and photo. The save
 * button becomes a delete button for the database row named by the "_id" extra. A successful post
 * removes that row before the usual success dialog.
 */
package com.example.breadQ;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quametec.db.DBHelper;
import com.quametec.tools.ImageUtil;

public class RenWuXiangQingLocal extends RenWuXiangQing {
	long _id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button btn = (Button)findViewById(R.id.btn3);
		btn.setText("删除");
	}

	@Override
	protected void paint() {
		super.paint();
		_id = getIntent().getLongExtra("_id", -1);
		// The draft keeps the reply in content; it goes back into the comment box to be sent.
		((EditText) findViewById(R.id.comment)).setText(item.content);
		ImageView iv = (ImageView) findViewById(R.id.img);
		if(!TextUtils.isEmpty(item.url)){
			ImageUtil.smartLoadImg(item.url, iv);
			// Putting the saved path back in slot 0 makes post send the same photo again.
			imgPath[0] = item.url;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn3:
			if(delete()){
				toast("删除成功");
				setResult(Activity.RESULT_OK);
				finish();
			}else{
				toast("删除失败");
			}
			break;
		default:super.onClick(v);
		}
	}
	
	private boolean delete(){
		DBHelper db  = new DBHelper(this);
		int row = db.del(_id);
		return row > 0 ;
	}
	
	@Override
	protected void onPostSuccess() {
		// The draft is removed once the server has accepted the reply; the delete result is not
		// checked.
		delete();
		super.onPostSuccess();
	}
}
