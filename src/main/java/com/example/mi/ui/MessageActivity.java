/*
 * Lets an employee view and edit their profile. load() posts the company code and staff id from
 * Pref to the server, maps the reply onto EmpInfo and fills the form. Each row opens a choice
 * dialog or a child activity, and the answer comes back through onActivityResult, keyed by request
 * code. save() reads the fields and the avatar into the shared params and posts them, finishing
 * with RESULT_OK when the reply's result is "1". The avatar goes camera (101) or gallery (100),
 * then crop (102), which writes a per-staff file whose path is fixed in onCreate. UploadingHead
 * and checkTouXiangDaTu both test for that file.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.breadQ.ViewFullImg;
import com.example.clazz.Response;
import com.example.mi.city.City;
import com.example.mi.city.CitySelect1Activity;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Base implements OnClickListener{
	private static final int START = 1;
	public final static String TAG=MessageActivity.class.getSimpleName();
	private LinearLayout mLLQZZT,mLLHY,mLLZWLX, mLLGender, mLLBirth, mLLHJDZ, mLLXZDZ, mLLGZNX, mLLQWDZ;
	private TextView TxtQZZT, TxtHY, TxtZWLX, TxtGender, TxtBirth, TxtHJDZ, TxtGZNX, TxtQWDZ;
	/**
	 * Set in onCreate to PATH_IMAGE/STFID_time_touxiang.jpg and copied into head, the path later
	 * tested for a cropped avatar.
	 */
	String avatarPath;//头像储存路径
	private EditText ETName;
	private RelativeLayout mRLMingCheng;
	private TextView TxtXZDZ, ETPhone;
	private ImageView mImg ,mImgXZDZ;
	private Button bt;
	private City city;
	protected Calendar start =Calendar.getInstance();
	/**
	 * The timestamp is taken once at construction, so request 101 finds the same file the camera
	 * was told to write.
	 */
	private String imagePath=Fragment_Me.PATH_IMAGE+"/"+System.currentTimeMillis()+".jpg";//图片压缩前的路径
	private EditText TxtWchat,TxtQQ;
	String checkid,sheng,shi,qu;
	/**
	 * Fixed at construction; onCreate, request 102 and setPicToView each build the avatar name
	 * from it, so all three refer to one file.
	 */
	long time=System.currentTimeMillis();
	/**
	 * Replaced by the server's imgfile in load; a value ending in "png" is treated as a default
	 * avatar, anything else as a real photo.
	 */
	String netimg="http://api.jobsite.example/photo/man.png";
	/**
	 * Written by the gender dialog and by load, and re-read from TxtGender in save.
	 */
	String head,sex="";
	JSONObject jsonObject;
	Handler handler;
	private Bitmap bmp=null;
	boolean isChanged = false;
	/**
	 * fastjson fills these public fields by name from the load reply; save posts keys of the same
	 * names.
	 */
	public static class EmpInfo{
		public String imgfile;
		public String idenstyle;
		public String info;
		public String name;
		public String sex;
		public String birth;
		public String regaddress;
		public String address;
		public String perflag;
		public String work;
		public String edu;
		public String jobcon;
		public String jobyear;
		public String jobaddr;
		public String jobpay;
		public String phone;
		public String wchat;
		public String qq;
		public String hy;
		public String zwlx;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		city=new City();
		checkid = Pref.getString(MessageActivity.this, "STFID", null);
		// This pattern must stay identical to the ones in request 102 and setPicToView, or the
		// saved avatar would not be found.
		avatarPath=Fragment_Me.PATH_IMAGE+"/"+checkid+"_"+time+"_"+"touxiang.jpg";
		head=avatarPath;
		mImg=(ImageView) findViewById(R.id.message_Img);
		bt = (Button) findViewById(R.id.menu_bar_common_btn);
		bt.setVisibility(View.VISIBLE);
		bt.setText("保存");
		try {
			initView();
			// load runs after initView because its callback writes into the views initView looked
			// up.
			load();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds each row and its value view and registers this activity as the click listener; the
	 * rows bound at the end only navigate and keep no field.
	 */
	private void initView() throws JSONException {
		TxtQZZT = (TextView) findViewById(R.id.message_LL_QiuZhiZhuangTai_Txt);
		mLLQZZT = (LinearLayout) findViewById(R.id.message_LL_QiuZhiZhuangTai);
		mLLQZZT.setOnClickListener(this);
		
		ETName = (EditText) findViewById(R.id.message_LL_name_et);
		
		TxtHY = (TextView) findViewById(R.id.message_LL_HangYe_txt);
		mLLHY = (LinearLayout) findViewById(R.id.message_LL_HangYe);
		mLLHY.setOnClickListener(this);
		
		TxtZWLX = (TextView) findViewById(R.id.message_LL_ZhiWeiLeiXing_txt);
		mLLZWLX = (LinearLayout) findViewById(R.id.message_LL_ZhiWeiLeiXing);
		mLLZWLX.setOnClickListener(this);
		
		TxtGender = (TextView) findViewById(R.id.message_RL_gender_Txt);
		mLLGender = (LinearLayout) findViewById(R.id.message_RL_gender);
		mLLGender.setOnClickListener(this);
		
		TxtBirth = (TextView) findViewById(R.id.message_LL_birthday_txt);
		mLLBirth = (LinearLayout) findViewById(R.id.message_LL_birthday);
		mLLBirth.setOnClickListener(this);
		
		TxtHJDZ = (TextView) findViewById(R.id.message_LL_HuJi_Txt);
		mLLHJDZ = (LinearLayout) findViewById(R.id.message_LL_HuJi);
		mLLHJDZ.setOnClickListener(this);
		
		TxtXZDZ = (TextView) findViewById(R.id.message_LL_XianZhuDiZhi_Txt);
		mLLXZDZ = (LinearLayout) findViewById(R.id.message_LL_XianZhuDiZhi);
		mLLXZDZ.setOnClickListener(this);
		
		
		mImgXZDZ = (ImageView) findViewById(R.id.message_LL_XianZhuDiZhi_Img);
		mImgXZDZ.setOnClickListener(this);
		
		
		
		TxtGZNX = (TextView) findViewById(R.id.message_LL_GongZuoNianXian_txt);
		mLLGZNX = (LinearLayout) findViewById(R.id.message_LL_GongZuoNianXian);
		mLLGZNX.setOnClickListener(this);
		
		TxtQWDZ = (TextView) findViewById(R.id.message_LL_QiWangGongZuoDiZhi_txt);
		mLLQWDZ = (LinearLayout) findViewById(R.id.message_LL_QiWangGongZuoDiZhi);
		mLLQWDZ.setOnClickListener(this);
		ETPhone = (TextView) findViewById(R.id.message_LL_ShouJiHao_et);
		
		
		TxtWchat=(EditText) findViewById(R.id.message_LL_wchat_et);
		TxtQQ=(EditText) findViewById(R.id.message_LL_QQ_et);
		
		findViewById(R.id.message_LL_XingQu).setOnClickListener(this);
		findViewById(R.id.message_LL_GongZuoJingLi).setOnClickListener(this);
		findViewById(R.id.message_LL_JiaoYuJingLi).setOnClickListener(this);
		mRLMingCheng = (RelativeLayout) findViewById(R.id.message_RL_head);
		mRLMingCheng.setOnClickListener(this);
		
		
		mImg.setOnClickListener(this);
	}
	
	/**
	 * Seeds the dialog from TxtBirth, expected as yyyy-MM-dd; "1990-05-17" gives 1990, month 5
	 * passed as 4 because DatePicker months are zero-based, day 17. Empty text falls back to
	 * today.
	 */
	private void showDatePicker(final int type){
		int year = 0, month = 0, day = 0 ;
		Calendar today = Calendar.getInstance();
		String exsits_time = TxtBirth.getText().toString();
		if(exsits_time.length() > 0){
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}
		DatePickerDialog dlg = new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only type 1 writes a result; the chosen date goes through the shared start
				// calendar into TxtBirth.
				if(1==type){
					start.set(Calendar.YEAR, year);
					start.set(Calendar.MONTH, monthOfYear);
					start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					// Locale.US keeps the digits ASCII, so showDatePicker can split and parse the
					// text again.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					String date = sdf.format(start.getTime());
					TxtBirth.setText(date);
				}
			}
		}, year == 0 ? today.get(Calendar.YEAR):year,month == 0 ? today.get(Calendar.MONTH):month - 1,day == 0 ? today.get(Calendar.DAY_OF_MONTH):day);
		DatePicker datePicker = dlg.getDatePicker();
		// Caps the picker at the current time, so no future birthday can be chosen.
		datePicker.setMaxDate(System.currentTimeMillis());
		dlg.show();
	}
	@Override
	public void onClick(View v) {
		// Only the address cases use this shared intent; the others build their own.
		Intent intent = new Intent();
		switch (v.getId()) {
		// The title-bar button and message_SBtn both save.
		case R.id.menu_bar_common_btn:
		case R.id.message_SBtn:
			try {
				save();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.message_RL_head:
			changeTouXiang();//头像
			break;
		case R.id.message_Img:
			checkTouXiangDaTu();//头像查看大图
			break;
		case R.id.message_RL_gender:
			XuanZeXingBie();//选择性别
			break;
		case R.id.message_LL_birthday:
			showDatePicker(1);//出生日期
			break;
		case R.id.message_LL_QiuZhiZhuangTai:
			XuanZeQiuZhiZhuangTai();//求职状态
			break;
		case R.id.message_LL_GongZuoNianXian:
			xuanZeGongZuoNianXian();//工作年限
			break;
		case R.id.message_LL_HangYe:
			addHangYe();//选择从事行业
			break;
		case R.id.message_LL_ZhiWeiLeiXing:
			addZhiWeiLeiXing();//选择职位类型
			break;
		case R.id.message_LL_QiWangGongZuoDiZhi:
			//意向工作地址
			intent.setClass(this, CitySelect1Activity.class);
			City cityQW=new City();
			// Prefills the picker from the current text. Three parts, e.g. "a-b-c", become
			// province a, city b, district c. Two parts, e.g. "北京市-朝阳区", give province "北京" (the 市
			// stripped), city "北京市" and district "朝阳区", matching the municipality form
			// onActivityResult writes. Empty text sends the placeholders 省/市/区; any other part
			// count keeps sheng, shi and qu from their last use.
			if(TxtQWDZ.getText().toString().length()>0){
				if(TxtQWDZ.getText().toString().trim().split("-").length==3){
					sheng=TxtQWDZ.getText().toString().trim().split("-")[0];
					shi=TxtQWDZ.getText().toString().trim().split("-")[1];
					qu=TxtQWDZ.getText().toString().trim().split("-")[2];
				}else if(TxtQWDZ.getText().toString().trim().split("-").length==2){
					sheng=TxtQWDZ.getText().toString().trim().split("-")[0].replace("市","");
					shi=TxtQWDZ.getText().toString().trim().split("-")[0];
					qu=TxtQWDZ.getText().toString().trim().split("-")[1];
				}
			}else{
				sheng="省";
				shi="市";
				qu="区";
			}
			cityQW.setProvince(sheng);
			cityQW.setCity(shi);
			cityQW.setDistrict(qu);
			intent.putExtra("city", cityQW);
			// Request code 1 tells onActivityResult to write the expected work address.
			startActivityForResult(intent, 1);
			break;
		case R.id.message_LL_GongZuoJingLi:
			//工作经历
			startActivity(new Intent().setClass(this, WorkExperienceActivity.class));
			break;
		case R.id.message_LL_JiaoYuJingLi:
			//教育经历
			startActivity(new Intent().setClass(this, EdExperienceActivity.class));
			break;
		case R.id.message_LL_HuJi:
			//户籍地址
			intent.setClass(this, CitySelect1Activity.class);
			City cityJX=new City();
			// Same parsing as the expected work address, answered under request code 2 into the
			// household address.
			if(TxtHJDZ.getText().toString().length()>0){
			if(TxtHJDZ.getText().toString().trim().split("-").length==3){
				sheng=TxtHJDZ.getText().toString().trim().split("-")[0];
				shi=TxtHJDZ.getText().toString().trim().split("-")[1];
				qu=TxtHJDZ.getText().toString().trim().split("-")[2];
			}else if(TxtHJDZ.getText().toString().trim().split("-").length==2){
				sheng=TxtHJDZ.getText().toString().trim().split("-")[0].replace("市","");
				shi=TxtHJDZ.getText().toString().trim().split("-")[0];
				qu=TxtHJDZ.getText().toString().trim().split("-")[1];
			}
			}else{
				sheng="省";
				shi="市";
				qu="区";
			} 
			cityJX.setProvince(sheng);
			cityJX.setCity(shi);
			cityJX.setDistrict(qu);
			intent.putExtra("city", cityJX);
			startActivityForResult(intent, 2);
			break;
		case R.id.message_LL_XianZhuDiZhi_Img:
		case R.id.message_LL_XianZhuDiZhi:
			intent.setClass(this, NowAddressActivity.class);
			// jumpDZ is the raw address as stored, with '#' separators, not the displayed form;
			// the answer returns under 104.
			intent.putExtra("str", jumpDZ);//将现住地址参数传给下一个页面
			startActivityForResult(intent,104);
			break;
		case R.id.message_LL_XingQu:
			//兴趣标签
			addXingQuBiaoQian();
			break;
		default:
			break;
		}
		// Runs after every click, so none of the three edit fields keeps focus when a dialog or
		// activity opens.
		ETName.clearFocus();
		TxtWchat.clearFocus();
		TxtQQ.clearFocus();
	}
	/**
	 * 从事行业
	 */
	private void addHangYe() {
		// The current text goes out as "str"; the choice returns under 300 in the "comp" extra.
		Intent intent = new Intent(this, AddHangYeActivity.class);
		intent.putExtra("str", TxtHY.getText().toString());
		startActivityForResult(intent, 300);
	}
	/**
	 * 职位类型
	 */
	private void addZhiWeiLeiXing() {
		// Same contract as addHangYe, returning under 301.
		Intent intent = new Intent(this, AddZhiWeiLeiXingActivity.class);
		intent.putExtra("str", TxtZWLX.getText().toString());
		startActivityForResult(intent, 301);
	}
	/**
	 * 工作年限
	 */
	private void xuanZeGongZuoNianXian() {
		 // The array is read here because the listener only gets an index; setItems uses the same
		 // array id, so the indices line up.
		 final String GongZuXuanXiang[] = getResources().getStringArray(R.array.dialog_GongZuoNianXian);
		   AlertDialog dialog =  new AlertDialog.Builder(this).setItems(R.array.dialog_GongZuoNianXian, 
				    new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface 
				       dialog, int which) {
				    	 TxtGZNX.setText(GongZuXuanXiang[which]);
				    	 
				     }
				    
				   }).create();    
				   dialog.show();
	}
	/**
	 * 选择性别
	 */
	private void XuanZeXingBie() {
		 final String Gender[] = getResources().getStringArray(R.array.dialog_Gender);
		   AlertDialog dialog =  new AlertDialog.Builder(this).setItems(R.array.dialog_Gender, 
				    new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface 
				       dialog, int which) {
				    	 TxtGender.setText(Gender[which]);
				    	 sex=Gender[which];
				    	 // The placeholder is swapped only while netimg ends in png, so a real
				    	 // uploaded photo is left alone when the gender changes.
				    	 if(netimg.endsWith("png")){
				    		 if("男".equals(Gender[which])){
				    			  mImg.setImageResource(R.drawable.man);
				    		 }else{
				    			  mImg.setImageResource(R.drawable.woman);
				    		 }
				    	 }
				     }
				   }).create();
				   dialog.show();
	}

	/**
	 * 求职状态
	 */
	private void XuanZeQiuZhiZhuangTai() {
		 final String Gender[] = getResources().getStringArray(R.array.dialog_QiuZhiZhuangTai);
		   AlertDialog dialog =  new AlertDialog.Builder(this).setItems(R.array.dialog_QiuZhiZhuangTai, 
				    new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface 
				       dialog, int which) {
				    	 TxtQZZT.setText(Gender[which]);
				     }
				   }).create(); 
				   dialog.show();
	}
/**
 * 修改看到的内容
 * @throws FileNotFoundException
 */
	private void save() throws FileNotFoundException {
		// The address comes from saveDZ, not TxtXZDZ, because the shown text has its separators
		// rewritten.
		String name = ETName.getText().toString().trim();
		String wchat=TxtWchat.getText().toString().trim();
		String qq=TxtQQ.getText().toString().trim();
		sex = TxtGender.getText().toString().trim();
		String birth = TxtBirth.getText().toString().trim();
		String regaddress = TxtHJDZ.getText().toString().trim();
		String address = saveDZ;
		String jobcon = TxtQZZT.getText().toString().trim();
		String jobyear = TxtGZNX.getText().toString().trim();
		String jobaddre = TxtQWDZ.getText().toString().trim();
		String phone = ETPhone.getText().toString().trim();
		String hy = TxtHY.getText().toString().trim();
		String zwlx = TxtZWLX.getText().toString().trim();
		// Name is the only required field; without it nothing is stored or posted.
		if(TextUtils.isEmpty(name)){
			toast("请填写姓名！");
		}else{
			Pref.putString(this, "USERID", name);
			AsyncHttpClient client=new AsyncHttpClient();
			String root=Pref.getString(this,"ROOT",null);
			String url=root+Const.BAO_CUN_EMP_INFO;
			String comp=Pref.getString(this, "COMP", null);
			String stfid=Pref.getString(this, "STFID", null);
			// params is the activity field, so repeated saves put the same keys into the same
			// object; UploadingHead adds imgfile to it.
			params.put("compCode", comp);
			params.put("stfid", stfid);
			UploadingHead();//头像
			params.put("name", name); 
			params.put("sex", sex);
			params.put("birth", birth);
			params.put("regaddress", regaddress);
			params.put("address", address);
			// These keys are always sent blank.
			params.put("perflag", "");
			params.put("work", "");
			params.put("edu", "");
			params.put("jobcon", jobcon);
			params.put("jobyear", jobyear);
			params.put("jobaddr", jobaddre);
			params.put("workaddr", "");
			params.put("phone", phone);
			params.put("hy", hy);
			params.put("zwlx", zwlx);
			params.put("wchat", wchat);
			params.put("QQ", qq);
			// Dismissed in both callbacks before any toast.
			final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					dlg.dismiss();
					// Parser.parse unwraps the body before fastjson maps it; a result of "1" is
					// success, anything else reports failure and keeps the screen open.
					String json=Parser.parse(response);
					Response r=JSON.parseObject(json, Response.class);
					if(r.result.equals("1")){
						toast("保存成功！");
						setResult(RESULT_OK);
						finish();
					}else{
						toast("保存失败！");
					}
				}
				@Override
				public void onFailure(Throwable e, String response) {
					dlg.dismiss();
					toast("未获取APP数据");
				}
			});
		}
	}
	@Override
	public void back(View v) {
		// RESULT_OK is set before the confirmation, so the caller sees RESULT_OK even when the
		// user discards edits.
		setResult(RESULT_OK);
		goback();
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		goback();
	}
	public RequestParams params=new RequestParams();
	/**
	 * Sends the cropped local file when it exists, otherwise the current netimg string, under the
	 * same imgfile key.
	 */
	private void UploadingHead() throws FileNotFoundException {//上传头像
		File file = new File(head);
		if(file.exists()){
			try {
				params.put("imgfile",new File(head));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			params.put("imgfile",netimg);
		}
	}
	private void checkTouXiangDaTu() {//头像查看大图
		Intent intent = new Intent(this, ViewFullImg.class);
		File file = new File(head);
		// The full view prefers the freshly cropped local file. Otherwise a default avatar maps to
		// the man or woman image beside the served default by sex, and a real photo uses its own URL.
		if(file.exists()){
			intent.putExtra("url", Uri.fromFile(file).toString());
		}else{
			if(netimg.endsWith("png")){
				// For example, a netimg ending in /man.png with sex other than 男 becomes the same
				// directory plus woman.png.
				intent.putExtra("url", netimg.substring(0, netimg.lastIndexOf('/') + 1) + (("男".equals(sex))?"man.png":"woman.png"));
			}else{
				intent.putExtra("url", netimg);
			}
		}
		startActivity(intent);
	}

	/**
	 * Item 0 shoots to imagePath (101), item 1 picks from the gallery (100); both results then go
	 * to cropPhoto.
	 */
	private void changeTouXiang() {
		 AlertDialog dialog =  new AlertDialog.Builder(this).setItems(R.array.dialog, 
				    new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface 
				       dialog, int which) {
				    	 switch (which) {
				    	 case 0://拍照
				    		 Uri dstUri = Uri.fromFile(new File(imagePath));
				    		 Intent intentCamera = new Intent();
				    		 intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
				    		 intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				    		 startActivityForResult(intentCamera, 101);
				    		 break;
				    	 case 1:
				    		 Intent intentPhoto = new Intent();
				    		 intentPhoto.setAction(Intent.ACTION_PICK);
				    		 intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				    		 startActivityForResult(intentPhoto, 100);
				    		 break;
				    	 default:
				    		 break;
				    	 }
				     }
				   }).create();   
				   dialog.show();
	
	}
	/**
	 * Requests a square 300x300 crop and, via return-data, the bitmap itself in the "data" extra,
	 * answered under 102.
	 */
	public void cropPhoto(Uri uri) {//剪裁	
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 102);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The city picker answers with RESULT_CITY, not RESULT_OK. The request code (1 or 2)
		// decides which address field gets the pick.
		if(resultCode==CitySelect1Activity.RESULT_CITY){
			//意向工作地址
			if(requestCode==1){
				city = data.getParcelableExtra("city");
				city = data.getParcelableExtra("city");
				// For the four municipalities listed, the province is omitted: city "北京市" and
				// district "朝阳区" give "北京市-朝阳区"; others give province-city-district. onClick
				// parses these same forms.
				if(city.getProvince().equalsIgnoreCase("北京")||
						city.getProvince().equalsIgnoreCase("上海")||
						city.getProvince().equalsIgnoreCase("天津")||
						city.getProvince().equalsIgnoreCase("重庆")){
					TxtQWDZ.setText(city.getCity()+"-"+city.getDistrict());
				}else{
					TxtQWDZ.setText(city.getProvince()+"-"+city.getCity()+"-"+city.getDistrict());
				}
			}
			//户籍地址
			if(requestCode==2){
				city = data.getParcelableExtra("city");
				if(city.getProvince().equalsIgnoreCase("北京")||
						city.getProvince().equalsIgnoreCase("上海")||
						city.getProvince().equalsIgnoreCase("天津")||
						city.getProvince().equalsIgnoreCase("重庆")){
					TxtHJDZ.setText(city.getCity()+"-"+city.getDistrict());
				}else{
					TxtHJDZ.setText(city.getProvince()+"-"+city.getCity()+"-"+city.getDistrict());
				}
			}
		}
		// Camera, gallery, crop, current address and the two list pickers all answer with
		// RESULT_OK and are told apart by request code.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 100:
				if(resultCode == Activity.RESULT_OK){
					Uri uri = data.getData();
					cropPhoto(uri);
				}
				break;
			case 101:
				if(resultCode == Activity.RESULT_OK){
					File temp = new File(imagePath);
					cropPhoto(Uri.fromFile(temp));//裁剪照片
				}
				break;
			case 102:
				if (data != null) {
					// This local head is the cropped Bitmap and shadows the path field.
					// setPicToView writes it to the avatar file, which is then decoded back for
					// the preview; if storage is not mounted nothing is written and the decode
					// yields null.
					Bitmap head = data.getExtras().getParcelable("data");
					setPicToView(head);
					bmp = BitmapFactory.decodeFile(Fragment_Me.PATH_IMAGE+"/"+checkid+"_"+time+"_"+"touxiang.jpg");
		    		mImg.setImageBitmap(bmp);
				}
				break;
			case 104://现住地址
				// saveDZ keeps the raw answer for posting; the display drops '-' and turns '#'
				// into '-', so "a-b#c" shows as "ab-c".
				mImgXZDZ.setVisibility(View.GONE);
				TxtXZDZ.setVisibility(View.VISIBLE);
				saveDZ=data.getExtras().getString("CurrentAddress");
				String string = data.getExtras().getString("CurrentAddress").replace("-", "").replace("#", "-");
				TxtXZDZ.setText(string);
				break;
				case 300:
					if (data != null) {
						// Both list pickers return their choice in the "comp" extra.
						String ZhuanYeMingCheng = data.getExtras().getString("comp");
						TxtHY.setText(ZhuanYeMingCheng);
					}
					break;
				case 301:
					if (data != null) {
						String ZhuanYeMingCheng = data.getExtras().getString("comp");
						TxtZWLX.setText(ZhuanYeMingCheng);
					}
					break;
				default:
					break;
			}
		}

	}
	/**
	 * Returns without writing when external storage is not mounted; otherwise it writes a
	 * quality-100 JPEG to the avatar path and flushes and closes the stream in finally.
	 */
	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { return; }
		FileOutputStream out = null;
		String fileName = Fragment_Me.PATH_IMAGE+"/"+checkid+"_"+time+"_"+"touxiang.jpg";// 头像名
		try {
			out = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected String $getTitle() {
		return "我的资料";
	}
	@Override
	protected int $getLayout() {
		return(R.layout.message);
	}
	/**
	 * Opens the interest tags screen with a custom transition; no result is expected back.
	 */
	private void addXingQuBiaoQian() {
		startActivity(new Intent(MessageActivity.this,PersionalLableAddActivity01.class));
		overridePendingTransition(R.anim.animations_in, R.anim.animations_out);
	}
	String name;
	/**
	 * Three forms of the current address: saveDZ raw for posting, showDZ for display, jumpDZ
	 * passed on to NowAddressActivity.
	 */
	String saveDZ="",showDZ="",jumpDZ="";
	/**
	 * Posts compCode and stfid to the view endpoint; the reply is unwrapped by Parser.parse and
	 * mapped to EmpInfo.
	 */
	private void load() {
		AsyncHttpClient client=new AsyncHttpClient();
		final String root=Pref.getString(this, "ROOT", null);
		final String url=root+Const.VIEW_EMP_INFO;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				String json=Parser.parse(response);
				EmpInfo ei=JSON.parseObject(json, EmpInfo.class);
				// netimg and sex take the server values first, so the gender dialog and the full
				// view work from them.
				netimg=ei.imgfile;
				sex=ei.sex;
				
				//头像
				if(ei.imgfile.endsWith("png")){
					mImg.setImageResource(("男".equals(ei.sex))?R.drawable.man:R.drawable.woman);
				}else{
					Picasso.with(MessageActivity.this).load(ei.imgfile).resize(200,200).centerCrop().into(mImg);
					Pref.putString(MessageActivity.this, "STFIDIMG", ei.imgfile);
				}
				// When the name equals this fixed value, only the phone is filled and every other
				// field stays as laid out.
				if(ei.name.equalsIgnoreCase("xC1dsVjawuc=")){
		        	ETPhone.setText(ei.phone);
		        }else{
		        	//基本资料栏 不给修改
					if("1".equals(ei.idenstyle)){
						ETName.setEnabled(false);
						mLLBirth.setClickable(false);
						mLLGender.setClickable(false);
					}
					if(!"".equals(ei.name)||ei.name != null){
						ETName.setText(ei.name);
						// Puts the cursor after the loaded name.
						int position = ETName.getText().toString().length();
						ETName.setSelection(position);
					}
					if(!"".equals(ei.sex)||ei.sex != null){
						TxtGender.setText(ei.sex);
					}
					if(!"".equals(ei.birth)||ei.birth != null){
						TxtBirth.setText(ei.birth);
					}
					if(!"".equals(ei.regaddress)||ei.regaddress != null){
						TxtHJDZ.setText(ei.regaddress);
					}
					// A null address becomes "" for display, while saveDZ and jumpDZ keep the raw
					// value.
					showDZ = ei.address == null ? "" : ei.address.replace("-", "").replace("#", "-");//要展示的地址
					saveDZ = ei.address;//要保存到数据库的地址
					jumpDZ = ei.address;//要传值到下一个页面的地址
					// An empty or null address shows a single space and the add icon instead of
					// text.
					if(!"".equals(ei.address)&&ei.address != null){
						TxtXZDZ.setText(showDZ);
						mImgXZDZ.setVisibility(View.GONE);
					}else{
						TxtXZDZ.setText(" ");
						mImgXZDZ.setVisibility(View.VISIBLE);
					}
					TxtQZZT.setText(ei.jobcon);
					TxtGZNX.setText(ei.jobyear);//工作年限
					TxtQWDZ.setText(ei.jobaddr);//求职工作地址
					ETPhone.setText(ei.phone);//手机号
					TxtHY.setText(ei.hy);//所属行业
					TxtZWLX.setText(ei.zwlx);//职位类型
					TxtWchat.setText(ei.wchat);//微信
					TxtQQ.setText(ei.qq);//QQ
		        }
			}
			@Override
			public void onFailure(Throwable e, String response) {
				// On failure only a toast appears; the form keeps its initial contents.
				toast("未获取APP数据");
			}
		});
	}
	/**
	 * The confirm button, labelled to keep editing, only closes the dialog; the cancel button,
	 * labelled discard, closes it and finishes without saving.
	 */
	private void goback(){
		View view2 = View.inflate(this, R.layout.message_goback_dialog, null);
		TextView content =(TextView) view2.findViewById(R.id.dialog_content);
		content.setText("您的编辑信息还没有保存，确认要放弃吗？");
		Button OK = (Button) view2.findViewById(R.id.del_per_dia_sure);
		Button Cancel = (Button) view2.findViewById(R.id.del_per_dia_cancel);
		OK.setText("继续编辑");
		Cancel.setText("放弃");
		final Dialog dialog = new Dialog(MessageActivity.this, R.style.dialog);
		dialog.setContentView(view2);
		dialog.show();
		OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}
}
