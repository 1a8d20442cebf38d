/*
 * Sends a user's appeal note about one job item, passed in as JSON under the "json" intent extra,
 * to the server. onCreate reuses the feedback layout and hides two of its labels. The submit
 * button has its own listener, which checks the network, rejects an empty note, and posts
 * compCode, stfid, the item id and the note to ROOT plus Const.MBQ_SS. A reply whose result is "1"
 * closes the screen, while other results and transport failures only show a toast. A TextWatcher
 * keeps the count label in step with the text and cuts input back to maxNumber characters.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.ui.Fragment_Nominate.Nominate_Item;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AppealActivity extends Base implements OnClickListener{
	private EditText mEditFeeback;
	private Button mFeeback;
	private TextView mTextFeeback;
	/**
	 * Only read, never assigned here, so it keeps 0 and the label shows the bare text length; for
	 * example, 37 characters give "37/200".
	 */
	private int mixNumber;
	Nominate_Item mItem = new Nominate_Item();
	/**
	 * The watcher enforces this limit, but the "/200" label text is written as a literal and does
	 * not follow this field.
	 */
	private int maxNumber  = 200;

     @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditText ed= (EditText) findViewById(R.id.user_feeback_tx);
		ed.setHint("请输入申诉意见!");
		
		// The item's id is sent as "job" on submit, so the caller must supply the item under
		// "json".
		mItem = JSON.parseObject(getIntent().getStringExtra("json"), Nominate_Item.class);
		findViewById(R.id.feedback_Txt).setVisibility(View.GONE);
		findViewById(R.id.feedback_TxtComp).setVisibility(View.GONE);
		mEditFeeback =(EditText)findViewById(R.id.user_feeback_tx);
		mTextFeeback= (TextView) findViewById(R.id.user_feeback_text);
		mFeeback =(Button) findViewById(R.id.user_feeback_button);
		mTextFeeback.setText(mixNumber+"/200");
		mFeeback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		CheckNetworkConnectState cn =  new CheckNetworkConnectState();
		boolean isConnect =cn.isNetworkConnected(AppealActivity.this);
		if(!isConnect){
			toast("未连接网络,请检查！");
		}else {
			String ROOT = Pref.getString(AppealActivity.this, "ROOT", null);
			// Fixed here, whereas the other screens read the company code from the COMP
			// preference.
			String compCode = "BREAD";
			String note =mEditFeeback.getText().toString();
			// Only an empty note is rejected; a note of spaces passes and is sent.
			if(TextUtils.isEmpty(note)){
				toast("请输入申诉意见！");
			}else{
			
			String stfid = Pref.getString(AppealActivity.this, "STFID", null);
			AsyncHttpClient client = new AsyncHttpClient();
			String url = ROOT + Const.MBQ_SS;
			RequestParams params = new RequestParams();
			params.put("compCode", compCode);
			params.put("stfid", stfid);
			params.put("job",mItem.id);
			params.put("note",note);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					// The raw reply goes through Parser.parse before fastjson maps it onto
					// Response, whose result "1" means success.
					String json = Parser.parse(response);
					Response r = JSON.parseObject(json, Response.class);
					if (r.result.equals("1")) {
						toast("提交成功！");
						finish();
					} else {
						toast("提交失败！");
					}
				}

				@Override
				public void onFailure(Throwable error) {
					toast("数据接口错误");
				}
			});
		}
		}
			}
		});	
		mEditFeeback.addTextChangedListener(mTextwatcher);
	}

		@Override
		protected boolean needTitle() {
			return true;
		}


		@Override
		protected String $getTitle() {
			return "申诉";
		}

		@Override
		protected int $getLayout() {
			return R.layout.feedback;
		}
		/**
		 * onTextChanged stores the current text in temp, and afterTextChanged, which runs after it
		 * for the same edit, uses that text to check the length against maxNumber.
		 */
		TextWatcher mTextwatcher = new TextWatcher() { 
            private CharSequence temp; 
            private int editStart ; 
            private int editEnd ; 
            /**
             *编辑框内容改变的时候会执行该方法 
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                     int count) {
            	temp = s; 
                  
            } 
            /**
             *编辑框内容改变之前会执行该方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                     int after) { 
                  
            } 
            /**
             *编辑框内容改变之后会执行该方法 
             */
            @Override
            public void afterTextChanged(Editable s) { 
               int num = mixNumber + s.length();
               mTextFeeback.setText(num+"/200");
               editStart = mEditFeeback.getSelectionStart(); 
               editEnd = mEditFeeback.getSelectionEnd(); 
               if (temp.length() > maxNumber){ 
                    toast("你的输入的字数已经超过了限制！");
                    // This removes the excess characters before the cursor, e.g. typing a 201st
                    // character at the end removes position 200 and leaves 200. The delete fires
                    // this watcher again, which sets editStart to the cursor after it; setText
                    // fires it once more, but the length is then within maxNumber, so it stops.
                    int excess = temp.length() - maxNumber;
                    s.delete(editStart - excess, editEnd); 
                    // Saved before setText because the watcher runs again inside setText and
                    // rewrites editStart.
                    int tempSelection = editStart; 
                    mEditFeeback.setText(s); 
                    mEditFeeback.setSelection(tempSelection); 
               } 
           } 
          
       }; 

	@Override
	public void onClick(View v) {
		
	}

	
}
