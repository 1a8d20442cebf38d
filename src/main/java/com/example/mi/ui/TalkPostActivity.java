/*
 * Lets the user write a post with a title, content and up to three photos, and sends it to the
 * server as a form. Each photo slot keeps a raw JPEG at imgPath[i] and a processed copy at
 * newImgPath[i]. After the camera or gallery returns through onActivityResult, cropPhoto fills the
 * slot chosen by imgCount, and del shifts later slots forward to close a gap. The imgN_flag fields
 * record which slots hold a photo, and decide whether a tap shows it full size or opens the
 * picker. save posts the title, content, location and whichever processed files exist.
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.breadQ.ViewFullImg;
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

public class TalkPostActivity extends Base implements View.OnClickListener {

	private Button title_cmd_btn;
	private EditText mTitle, mContent;
	private ImageView mAddImg1, mAddImg2, mAddImg3;
	private TextView img1_del,img2_del,img3_del;
	private int mixNumber;//最小限定字数
	private TextView mConTx;
	
	/**
	 * Fixed raw file for each of the three slots; initData deletes them at start so leftovers from
	 * an earlier session are not shown or posted.
	 */
	private String[] imgPath = new String[]{
			Fragment_Me.PATH_IMAGE + "/" + "tempimg1.jpg", //文件路径
			Fragment_Me.PATH_IMAGE + "/" + "tempimg2.jpg", 
			Fragment_Me.PATH_IMAGE + "/" + "tempimg3.jpg",
	};
	
	/**
	 * Must be declared after imgPath, because field initializers run in textual order and
	 * getNewPath reads the imgPath entries.
	 */
	private String[] newImgPath = new String[]{ 
		getNewPath(imgPath[0]),
		getNewPath(imgPath[1]),
		getNewPath(imgPath[2]),
	};
	
	/**
	 * Camera output target. The timestamp is taken once per activity instance, so every capture on
	 * this screen writes to the same file.
	 */
	private String tempPath = Fragment_Me.PATH_IMAGE + "/" +System.currentTimeMillis() + ".jpg"; //文件路径
	
    /**
     * Number of filled slots, which is also the index of the next slot cropPhoto fills; del lowers
     * it by one because later photos shift down.
     */
    private int imgCount = 0;
    private int IMG_TOTAL = 3;
    private boolean img1_flag=false;
    private boolean img2_flag=false;
    private boolean img3_flag=false;
    int img_width = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	/**
	 * Removes both the raw and the processed file of every slot. UploadingHead posts any processed
	 * file that exists, so a stale one would otherwise go out with the new post.
	 */
	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		img_width = (dm.widthPixels - 40) / 3;
		
		 File img1 = new File(newImgPath[0]);
	        if (img1.exists())
	            img1.delete();
	        File tempimg1 = new File(imgPath[0]);
	        if (tempimg1.exists())
	            tempimg1.delete();

	        File img2 = new File(newImgPath[1]);
	        if (img2.exists())
	            img2.delete();
	        File tempimg2 = new File(imgPath[1]);
	        if (tempimg2.exists())
	            tempimg2.delete();

	        File img3 = new File(newImgPath[2]);
	        if (img3.exists())
	            img3.delete();
	        File tempimg3 = new File(imgPath[2]);
	        if (tempimg3.exists())
	            tempimg3.delete();
	}

	private void initView() {
		title_cmd_btn = (Button) findViewById(R.id.menu_bar_common_btn);
		title_cmd_btn.setText("发表");
		title_cmd_btn.setVisibility(View.VISIBLE);
		title_cmd_btn.setOnClickListener(this);
		
		mTitle = (EditText) findViewById(R.id.talk_post_title_et);
		mContent = (EditText) findViewById(R.id.talk_post_content_et);
		mConTx = (TextView) findViewById(R.id.talk_post_content_number);
		
		
		// mixNumber has no assignment in this class, so it is 0 and the counter starts at 0/1000
		// for the empty content.
		mConTx.setText(mixNumber + "/" + maxNumber);
		
		mContent.addTextChangedListener(mTextwatcher);
		
		mAddImg1 = (ImageView) findViewById(R.id.talk_post_img1_iv);
		
		img1_del = (TextView)findViewById(R.id.talk_post_img1_del_tv);
		
		mAddImg1.setOnClickListener(this);
		img1_del.setOnClickListener(this);
		
		mAddImg2 = (ImageView)findViewById(R.id.talk_post_img2_iv);
		img2_del = (TextView)findViewById(R.id.talk_post_img2_del_tv);
		mAddImg2.setOnClickListener(this);
		img2_del.setOnClickListener(this);
		
		mAddImg3 = (ImageView)findViewById(R.id.talk_post_img3_iv);
		img3_del = (TextView)findViewById(R.id.talk_post_img3_del_tv);
		mAddImg3.setOnClickListener(this);
		img3_del.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Tapping a filled slot opens its processed file full size and returns at once; tapping an
		// empty slot opens the camera or gallery choice.
		switch (v.getId()) {
		case R.id.menu_bar_common_btn:
			talkPost();
			break;
		case R.id.talk_post_img1_iv:
			if(img1_flag)
			{
				checkTouXiangDaTu(newImgPath[0]);
				return;
			}
			addImg(1);			
			break;
		case R.id.talk_post_img1_del_tv:
			delImg(1);
			break;
		case R.id.talk_post_img2_iv:
			if(img2_flag)
			{
				checkTouXiangDaTu(newImgPath[1]);
				return;
			}
			addImg(2);
			break;
		case R.id.talk_post_img2_del_tv:
			delImg(2);
			break;
		case R.id.talk_post_img3_iv:
			if(img3_flag)
			{
				checkTouXiangDaTu(newImgPath[2]);
				return;
			}
			addImg(3);
			break;
		case R.id.talk_post_img3_del_tv:
			delImg(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 删除图片
	 * 
	 * @param position
	 *            图片的位置（1-3）
	 */
	private void delImg(final int position)
	{
		// Only the OK button calls del; both buttons dismiss the dialog, so Cancel leaves the
		// files and slots unchanged.
		View view = View.inflate(this,R.layout.del_personal_lable_dialog, null);
		TextView mLable = (TextView) view.findViewById(R.id.dialog_content);
		mLable.setText("确定删除？");
		Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
		Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				del(position);
				dialog.cancel();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	/**
	 * 发表话题
	 */
	private void talkPost()
	{
		// The title is checked first, so when both fields are blank only the title warning shows.
		// A FileNotFoundException from save is only printed, and the screen stays open.
		String title = mTitle.getText().toString().trim();
		String content = mContent.getText().toString().trim();
		if(title != null && !title.isEmpty()){
			if(content != null && !content.isEmpty()){
				try {
					save();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
						
			}else{
				toast("内容不能为空");
			}
		}else{
			toast("标题不能为空");
		}
	}
	
	/**
	 * Example with three photos, deleting slot 1: case 1 moves slot 2's files into slot 1, case 2
	 * moves slot 3 into slot 2, case 3 clears slot 3, and imgCount drops from 3 to 2. With one
	 * photo, case 1 takes its else branch and hides slots 2 and 3, and the following cases clear
	 * slots that are already empty.
	 */
	private void del(int position)
	{
		// 各分支依次贯穿执行，把后面的图片逐个前移并清空最后一个
		switch (position) {
		case 1:
			// 1234中删除第一个
            File img1 = new File(newImgPath[0]);
            File img2 = new File(newImgPath[1]);
            File tempimg1 = new File(imgPath[0]);
            File tempimg2 = new File(imgPath[1]);
            // 第二个是否存在，不存在直接去表现层影藏
            if(img2.exists()){
            	Bitmap img = BitmapFactory.decodeFile(newImgPath[1], null);
            	mAddImg1.setImageBitmap(img);
            	mAddImg2.setImageResource(R.drawable.talk_post_add_photo);
            	img1_flag=true;
            	img2_flag=false;
            	// Slot 1's files are deleted before slot 2's files are renamed onto those paths,
            	// so the renamed files take their place.
            	img1.delete();
            	img2.renameTo(new File(newImgPath[0]));
            	tempimg1.delete();
            	tempimg2.renameTo(new File(imgPath[0]));
            }else{
            	mAddImg1.setImageResource(R.drawable.talk_post_add_photo);
            	img1_del.setVisibility(View.GONE);
            	img2_del.setVisibility(View.GONE);
            	img3_del.setVisibility(View.GONE);
            	mAddImg2.setVisibility(View.GONE);
            	mAddImg3.setVisibility(View.GONE);
            	img1_flag = false;
            	img2_flag = false;
            	img3_flag = false;
            	img1.delete();
            	tempimg1.delete();
            }
		case 2:
			// 1234中删除第二个
			File img2_1 = new File(newImgPath[1]);
			File img3_1 = new File(newImgPath[2]);
			File tempimg2_1 = new File(imgPath[1]);
			File tempimg3_1 = new File(imgPath[2]);
			// 第三个是否存在，不存在直接去表现层影藏
			if(img3_1.exists()){
            	Bitmap img = BitmapFactory.decodeFile(newImgPath[2], null);
            	mAddImg2.setImageBitmap(img);
            	mAddImg3.setImageResource(R.drawable.talk_post_add_photo);
            	img2_flag = true;
            	img3_flag = false;
            	img2_1.delete();
            	img3_1.renameTo(new File(newImgPath[1]));
            	tempimg2_1.delete();
            	tempimg3_1.renameTo(new File(imgPath[1]));
            }else{
            	mAddImg2.setImageResource(R.drawable.talk_post_add_photo);
            	img2_del.setVisibility(View.GONE);
            	img3_del.setVisibility(View.GONE);
            	mAddImg3.setVisibility(View.GONE);
            	img2_flag = false;
            	img3_flag = false;
            	img2_1.delete();
            	tempimg2_1.delete();
            }
		case 3:
			 File img3_2 = new File(newImgPath[2]);
             File tempimg3_2 = new File(imgPath[2]);
             mAddImg3.setImageResource(R.drawable.talk_post_add_photo);
             img3_flag = false;
             img3_del.setVisibility(View.GONE);
             img3_2.delete();
             tempimg3_2.delete();
             break;
		default:
			break;
		}
		// There is one decrement per call, however far the cases fell through, since exactly one
		// photo was removed.
		imgCount--;
	}
	/**
	 * Kept as a field so that UploadingHead can add the image entries to the same request that
	 * save builds.
	 */
	private RequestParams params = new RequestParams();
	private void save() throws FileNotFoundException
	{
		String title = mTitle.getText().toString().trim();
		String content = mContent.getText().toString().trim();
		
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.POST_INFO;
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("title", title);
		params.put("context", content);
		// i is 1-based to match the field names imgfile1 to imgfile3, so the path comes from index
		// i-1.
		for (int i=1; i<=IMG_TOTAL; i++)
			UploadingHead(newImgPath[i-1], i);
		// jd carries the latitude and wd the longitude, read from locData when the post is sent.
		params.put("jd", locData.latitude + "");
		params.put("wd", locData.longitude + "");
		params.put("suffix","jpg");
		// Both callbacks dismiss the dialog, so it stays up until the server replies or the
		// request fails.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				// The server reports success with result "1". RESULT_OK tells the caller that a
				// post was made, and finish then closes the screen; any other value only shows a
				// failure toast.
				if (r.result.equals("1")) {
					toast("发帖成功！");
					setResult(RESULT_OK);
					finish();
				} else
					toast("发帖失败！");
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
		

	}
	
	/**
	 * 
	 * @param path
	 * @param position
	 */
	private void UploadingHead(String path , int position) throws FileNotFoundException
	{
		// Sends the processed file under imgfileN when it exists, and otherwise an empty string
		// under the same name, so the request carries all three keys.
		File file = new File(path);
		if (file.exists()) {
			try {
				params.put("imgfile" + position, new File(path));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else
			params.put("imgfile" + position,"");
	}
	
	
	private void addImg(final int position)
	{
		// Item 0 starts the camera, writing to tempPath (request 101); item 1 opens the gallery
		// picker (request 100). The slot that gets filled is chosen later by imgCount, not by
		// position.
		new AlertDialog.Builder(this).setItems(R.array.dialog_talk_post,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Uri dstUri = Uri.fromFile(new File(tempPath));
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
				}).create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or failed pick returns here, so no slot changes and imgCount stays the same.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 100:
			Uri uri = data.getData();
			cropPhoto(uri);
			break;
		case 101:
			// The photo is read from tempPath, where the capture intent was told to write it.
			File temp = new File(tempPath);
			cropPhoto(Uri.fromFile(temp));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加载选中的图片，保存并显示
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) 
	{
		try {
			// Decodes the full image, then fills slot imgCount+1: the raw JPEG goes to imgPath,
			// ImageUtil processes it, and the view shows the copy decoded from newImgPath. Each
			// case also shows the next slot's ImageView and this slot's delete label. If an
			// IOException is thrown, imgCount does not advance.
			Bitmap head = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);

			 switch (imgCount) {
	            case 0:
	            	if (!"".equals(imgPath[0])) {
						setPicToView(head, imgPath[0]);
						ImageUtil.compressAndAddWatermark(imgPath[0]);
					}
					Bitmap bitmap = BitmapFactory.decodeFile(newImgPath[0]);
					mAddImg2.setVisibility(View.VISIBLE);
					img1_del.setVisibility(View.VISIBLE);
					img1_flag = true;
					mAddImg1.setImageBitmap(bitmap);
					break;
	            case 1:
	            	if (!"".equals(imgPath[1])) {
						setPicToView(head, imgPath[1]);
						ImageUtil.compressAndAddWatermark(imgPath[1]);
					}
					Bitmap bitmap2 = BitmapFactory.decodeFile(newImgPath[1]);
					mAddImg3.setVisibility(View.VISIBLE);
					img2_del.setVisibility(View.VISIBLE);
					img2_flag = true;
					mAddImg2.setImageBitmap(bitmap2);
					break;
	            case 2:
	            	if (!"".equals(imgPath[2])) {
						setPicToView(head, imgPath[2]);
						ImageUtil.compressAndAddWatermark(imgPath[2]);
					}
					Bitmap bitmap3 = BitmapFactory.decodeFile(newImgPath[2]);
					img3_del.setVisibility(View.VISIBLE);
					img3_flag = true;
					mAddImg3.setImageBitmap(bitmap3);
	            	break;
			}	
			imgCount++;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param mBitmap
	 * @param path
	 */
	private void setPicToView(Bitmap mBitmap, String path) {
		// The file is written only when external storage is mounted; otherwise no raw file is
		// created.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			String fileName = path;
			try {
				fos = new FileOutputStream(fileName);
				// Saved as JPEG at quality 70 of 100; the finally block flushes and closes the
				// stream whether or not compress succeeds.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 图片的放大
	 * 
	 * @param path
	 */
	private void checkTouXiangDaTu(String path) {
		// The url extra is set only when the file exists, so for a missing file ViewFullImg starts
		// without it.
		Intent intent = new Intent(this, ViewFullImg.class);
		File file = new File(path);
		if (file.exists()) {
			intent.putExtra("url", path);
		}
		startActivity(intent);
	}
	
	private String getNewPath(String path)
	{
		// Joins the two parts returned by ImageUtil.splitPath with "_c." between them, so parts X
		// and Y give X_c.Y.
		String[] twoParts = ImageUtil.splitPath(path);
		String newPath = twoParts[0] + "_c" + "." + twoParts[1];
		return newPath;
	}
	
	/**
	 * Field initializers run at construction, before onCreate, so this is already 1000 when
	 * initView and the watcher read it, even though it is declared below them.
	 */
	private int maxNumber = 1000; //最大数
	
	
	
	@Override
	protected boolean needLoc() {
		return true;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "发帖";
	}

	@Override
	protected int $getLayout() {
		return R.layout.talk_post_activity;
	}
	
	private CharSequence temp;//输入后的文本
	private int editStart;//光标开始位置
 	private int editEnd;//光标结束位置
	
	/**
	 * Keeps the counter in step with the content and trims any text beyond maxNumber characters.
	 */
	TextWatcher mTextwatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// TextWatcher calls onTextChanged before afterTextChanged, so temp holds the current
			// text by the time its length is checked.
			temp = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			int number = mixNumber + s.length();
			mConTx.setText(number+"/"+maxNumber);
			 editStart = mContent.getSelectionStart();
	         editEnd = mContent.getSelectionEnd();
	         // The delete below calls this watcher again on the shortened text, which sets
	         // editStart to the cursor after it; by then the length is back within maxNumber.
	         if (temp.length() > maxNumber) {
	        	 toast("你的输入的字数已经超过了限制！");
	                // Removes the selection plus the characters past the limit before the cursor.
	                s.delete(editStart - (temp.length() - maxNumber), editEnd);
	                // Example: maxNumber is 1000 and a paste leaves 1005 characters with the
	                // cursor at 1005. The delete removes 1000 to 1005, the nested pass sets
	                // editStart to 1000, and the cursor is put back there after setText.
	                int tempSelection = editStart;
	                mContent.setText(s);
	                mContent.setSelection(tempSelection);
	            }
		}
	};
}
