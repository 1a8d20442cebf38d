/*
 * Shows one task, received as JSON in the "json" extra, and lets the user accept or reject it on
 * the server or keep the reply as a local draft. paint fills the views from the parsed item, which
 * post and save later read and change. Both post and save use the comment box and the photo path
 * in imgPath[0]. A successful post ends in onPostSuccess, which subclasses can extend, and
 * getSaveType names the kind of local record.
 */
package com.example.breadQ;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.db.DBHelper;
import com.quametec.fragment.ChaKanRenWu;
import com.quametec.tools.DateUtil;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class RenWuXiangQing extends Base {

	@Override
	protected String $getTitle() {
		return "任务详情";
	}
	@Override
	protected int $getLayout() {
		return R.layout.rwxq;
	}

	ChaKanRenWu.Item item;
	private final static int ACCEPT = 1;
	private final static int REJECT = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paint();
	}
	protected void paint(){
		String json = getIntent().getStringExtra("json");
		item = JSON.parseObject(json, ChaKanRenWu.Item.class);
		TextView title = (TextView) findViewById(R.id.title);
		TextView date = (TextView) findViewById(R.id.date);
		TextView from = (TextView) findViewById(R.id.from);
		TextView view = (TextView) findViewById(R.id.to);
		TextView content = (TextView) findViewById(R.id.content);
		TextView memo = (TextView) findViewById(R.id.memo);
		
		title.setText(item.title);
		// The stored time keeps seconds; only year to minute is shown.
		date.setText("发布时间："+ DateUtil.format(item.time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		from.setText("发送者：   "+item.fromname);
		// With no memo, the memo view keeps its layout text.
		if(!TextUtils.isEmpty(item.memo)){
			memo.setText("结果："+item.memo);
		}
		content.setText(item.content);
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn1:
			post(ACCEPT);
			break;
		case R.id.btn2:
			post(REJECT);
			break;
		case R.id.btn3:
			save();
			break;
		case R.id.img:
			// Photo slot 0 is the only one that save and post read.
			takePhoto(0);
			break;
		}
	}

	/**
	 * 保存到本地
	 */
	private void save() {
		EditText vComment = (EditText)findViewById(R.id.comment);
		String comment = vComment.getText().toString();
		// A draft needs either text or a photo; one alone is enough.
		if(!TextUtils.isEmpty(comment) || !TextUtils.isEmpty(imgPath[0])){
			// The reply overwrites the task's own content and url, so a reopened draft reads them
			// back from those fields.
			item.content = comment;
			item.url = imgPath[0];
			String json = JSON.toJSONString(item);
			DBHelper db = new DBHelper(this);
			String type = getSaveType();
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Cuts the time to yyyy-MM-dd for the database date column. The JSON above was
				// already built, so the stored record keeps the full time. If parsing fails, the
				// time is left as it was.
				item.time = formatter.format(formatter.parse(item.time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// insert returns the new row id, so any value above zero counts as saved and closes
			// the screen.
			long row = db.insert(type, item.time, json,item.title);
			if(row > 0){
				 toast("保存成功");
				 finish();
			}else{
				toast("保存失败");
			}
		}else{
			toast("请输入文字或者拍照");
		}
	}
	/**
	 * 保存到本地时，保存的类型
	 */
	protected String getSaveType() {
		return "Renwu";
	}
	
	protected void post(int type){
		if(item == null ){return;}
		EditText vComment = (EditText)findViewById(R.id.comment);
		String comment = vComment.getText().toString();
		// Accepting can be sent without text, but rejecting needs a reason.
		if(REJECT == type && TextUtils.isEmpty(comment)){
			toast("必须填写拒绝理由");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.FAN_KUI;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("id", item.id);
		params.put("context", comment);
		params.put("typ", "1");
		// flag is 1 for accept and 2 for any other type; typ is always 1 here.
		params.put("flag", ACCEPT==type?"1":"2");
		if(!TextUtils.isEmpty(imgPath[0])){
			try {
				params.put("imgfile", new File(imgPath[0]));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// If the photo file cannot be opened, nothing is sent and a message is shown.
				toast("图片文件不存在");
				return;
			}
			params.put("suffix", ImageUtil.getFileExt(imgPath[0])); 
		}else{
			// Without a photo, both fields are still sent as empty strings.
			params.put("imgfile", "");
			params.put("suffix", "");
		}
		
		// The wait dialog is dismissed in both callbacks.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				dlg.dismiss();
				json = Parser.parse(json);
				Response r = JSON.parseObject(json, Response.class);
				// Only a result of "1" counts as success; any other value just shows a failure
				// toast.
				if(r.result.equals("1")){
					onPostSuccess();
				}else{
					toast("失败");
				}
			}

			@Override
			public void onFailure(Throwable e,String c) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}

	protected void onPostSuccess(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("提交成功！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 @Override
			public void onClick(DialogInterface dialog, int which) {
				// RESULT_OK is set only after the user confirms the dialog, so the calling screen
				// sees success only then.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		builder.show();
	}
}
