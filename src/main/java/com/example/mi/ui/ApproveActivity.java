/*
 * Real-name verification: the user types a name and an ID number and supplies an ID photo from the
 * camera or the gallery. Both photo paths leave the picture in IDcardPhoto.jpg under
 * Fragment_Me.PATH_IMAGE, pass it through ImageUtil.compressAndAddWatermark and show the result in
 * Img. On submit, save checks the fields and that photo, then posts them with IDcardPhoto_c.jpg as
 * "imgfile" to ROOT plus Const.NAME_MBQ_AUTH behind a progress dialog. A result of "1" deletes the
 * photo and closes the screen.
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ApproveActivity extends Base implements OnClickListener {
	/**
	 * Created once with the activity and filled again on each submit, so a later submit posts into
	 * the same params object.
	 */
	public RequestParams params = new RequestParams();
	private EditText EtName, EtIDcard;

	private Button mBtn;
	private ImageView Img;
	String checkid;
	String img;

	private RelativeLayout mRL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		checkid = Pref.getString(this, "STFID", null);
		 // For STFID 123 this gives PATH_IMAGE + "/123_iden.jpg"; the upload in save uses the
		 // fixed IDcardPhoto names instead.
		 idenImagePath = Fragment_Me.PATH_IMAGE + "/"+checkid+"_iden.jpg";
		 img = idenImagePath;

	}

	

	private void initView() {
		EtName = (EditText) findViewById(R.id.approve01_name);
		EtIDcard = (EditText) findViewById(R.id.approve01_code);
		Img = (ImageView) findViewById(R.id.approve_Img);
		Img.setOnClickListener(this);
		mRL = (RelativeLayout) findViewById(R.id.approve01_LL_02);
		mRL.setOnClickListener(this);
		mBtn = (Button) findViewById(R.id.approve01_submit);
		mBtn.setOnClickListener(this);
	}

	String name, idenImagePath;
	long time = System.currentTimeMillis();

	/**
	 * Checks run in order and stop at the first miss, each with its own toast: name present, ID
	 * number present, ID length, then the photo file.
	 */
	private void save() throws Exception {

		String name = EtName.getText().toString().trim();
		String iden = EtIDcard.getText().toString().trim();
		
		if (TextUtils.isEmpty(name)) {
			toast("请填写姓名！");
		}else if(TextUtils.isEmpty(iden)){
			toast("请填写身份证号码！");
		}else if (iden.length() != 15 && iden.length() != 18) {
			// Only the length is checked: an entry of 15 or 18 characters passes whatever it
			// contains, so a 17-character entry lands here.
			toast("请正确填写身份证号码！");
		} else {
			// The existence check is on IDcardPhoto.jpg, while the file attached below is
			// IDcardPhoto_c.jpg.
			File finx = new File(Fragment_Me.PATH_IMAGE + "/" + "IDcardPhoto"+".jpg");
			
			if (!finx.exists()) {
				toast("请上传身份证正面照片");
			} else {
				
				AsyncHttpClient client = new AsyncHttpClient();
				String ROOT = Pref.getString(this, "ROOT", null);
				String url = ROOT + Const.NAME_MBQ_AUTH;
				String comp = Pref.getString(this, "COMP", null);
				String stfid = Pref.getString(this, "STFID", null);
				params.put("compCode", comp);
				params.put("stfid", stfid);
				
				// RequestParams.put with a File can throw FileNotFoundException, which is why save
				// declares throws and onClick catches it.
				params.put("imgfile", new File(Fragment_Me.PATH_IMAGE+ "/" + "IDcardPhoto" +"_c.jpg")) ;

				params.put("name", name);
				params.put("iden", iden);
				// Dismissed in both callbacks, so it closes whatever the outcome.
				final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						dlg.dismiss();
						String json = Parser.parse(response);
						Response r = JSON.parseObject(json, Response.class);
						if (r.result.equals("1")) {
							toast("提交成功！");
							// With the photo removed, a new one must be supplied before the next
							// submit passes the check in save.
							File files = new File(Fragment_Me.PATH_IMAGE+ "/" + "IDcardPhoto"+".jpg");
							files.delete();
							finish();

						} else {
							toast("提交失败！");
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						dlg.dismiss();
						toast("网络出错");
					}
				});
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.approve_Img:
		case R.id.approve01_LL_02:
			changeTouXiang();
			break;
		case R.id.approve01_submit:
			// Exceptions from save are printed, and the user sees a failure message.
			try {
				
				save();
			} catch (Exception e) {
				
				e.printStackTrace();
				toast("提交失败！");
			}

			break;

		}

	}

	private void changeTouXiang() {
		// Item 0 lets the camera write straight to IDcardPhoto.jpg with request 101. Item 1 opens
		// the gallery with request 100, and onActivityResult copies the pick into that same file.
		new AlertDialog.Builder(this).setItems(R.array.dialog_talk_post,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Uri dstUri = Uri
									.fromFile(new File(Fragment_Me.PATH_IMAGE
											+ "/" + "IDcardPhoto"+".jpg"));
							Intent intentCamera = new Intent();
							intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									dstUri);
							intentCamera
									.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intentCamera, 101);
							break;
						case 1:
							Intent intentPhoto = new Intent();
							intentPhoto.setAction(Intent.ACTION_PICK);
							intentPhoto
									.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
							startActivityForResult(intentPhoto, 100);
							break;
						}
					}
				}).create().show();
	}

	private Bitmap bmp01 = null;
	private Bitmap bmp02 = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed camera and gallery results fall through and leave the shown image
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
					
						Uri uri = data.getData();
						final String path = ImageUtil.getAlbumImagePath(ApproveActivity.this, uri);
						// If the picked file cannot be decoded, nothing is written or shown.
						Bitmap photo = BitmapFactory.decodeFile(path);
						if (photo == null) {
							break;
						}
						// Writes the picked bitmap into IDcardPhoto.jpg so the gallery path ends
						// at the same file the camera path uses.
						setPicToView(photo);
						String mPath02 = ImageUtil
								.compressAndAddWatermark(Fragment_Me.PATH_IMAGE+ "/" + "IDcardPhoto"+".jpg");
						bmp02 = BitmapFactory.decodeFile(mPath02);
						Img.setImageBitmap(bmp02);
						break;
						
			case 101:
				
				// The camera has already saved its picture to IDcardPhoto.jpg through
				// EXTRA_OUTPUT, so it is processed directly.
				String mPath01 = ImageUtil
				.compressAndAddWatermark(Fragment_Me.PATH_IMAGE+ "/" + "IDcardPhoto"+".jpg");
				bmp01 = BitmapFactory.decodeFile(mPath01);
				Img.setImageBitmap(bmp01);
			
				break;
			}
		}
	}

	private void setPicToView(Bitmap mBitmap) {

		// Without mounted external storage nothing is written, and IDcardPhoto.jpg keeps its
		// earlier content or stays absent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream b = null;
			String fileName = Fragment_Me.PATH_IMAGE + "/" + "IDcardPhoto"+".jpg";
			try {
				b = new FileOutputStream(fileName);
				// Saved as JPEG at quality 100.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// the stream stays null when the file could not be opened
				if (b != null) {
					try {
						b.flush();
						b.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	

	@Override
	protected String $getTitle() {
		return "实名认证";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		return R.layout.approve01;
	}
	

}
