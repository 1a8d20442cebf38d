/*
 * Decodes image files at a reduced size, resolves a media content Uri to its file path, and writes
 * bitmaps out as JPEG files. getResizedBitmap first reads only the image bounds, then decodes
 * again with a sample size derived from the shorter side divided by baseSize. The two static
 * helpers need no instance, while saveBitmap is an instance method.
 */
package com.example.mi.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 *
 */
public class ImageUtil {
	public static final String TAG	= ImageUtil.class.getSimpleName();
	/**
	 * Reference values for the baseSize argument of getResizedBitmap.
	 */
	public static final int	BASE_SIZE_320		= 320;
	public static final int	BASE_SIZE_160		= 160;
	public static final int	BASE_SIZE_480		= 480;

	/**
	 * 将指定路径图片解码成目标bitmap
	 * 
	 * @param imgPath
	 *            图片路径
	 * @param baseSize
	 *            图片大小比例值
	 */
	public static Bitmap getResizedBitmap(String imgPath, int baseSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opt);

		int w = opt.outWidth;
		int h = opt.outHeight;
		Log.i(TAG, "--img src,w:" + w + " h:" + h);
		// Uses the shorter side, so the result's shorter edge ends up near baseSize regardless of
		// orientation.
		w = (w < h) ? w : h;

		// Example: a 3000x2000 image with baseSize 480 gives 2000 / 480 = 4, so the decoder
		// samples every fourth pixel, about 750x500.
		int rate = w / baseSize;
		// Images already smaller than baseSize give 0, and an undecodable file reports -1
		// dimensions giving 0 too; both fall back to full size, and the second decode then returns
		// null for the bad file.
		if (rate <= 0) {
			rate = 1;
		}
		opt.inSampleSize = rate;
		opt.inJustDecodeBounds = false;
		Bitmap	resizedBmp	= BitmapFactory.decodeFile(imgPath, opt);
		if (null != resizedBmp) {
			Log.i(TAG, "--img dst,w:" + resizedBmp.getWidth()+ " h:" + resizedBmp.getHeight());
		}
		
		return resizedBmp;
	}
	
	/**
	 * 获取Album中的图片路径
	 */
	public static String getAlbumImagePath(Context context, Uri uri)	{
        // Asks only for the DATA column, which holds the file path; a null cursor from the
        // resolver yields null.
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, 
            null, null, null);
		if (cursor == null)
			return null;
    	int	column_index	= 0;
		String	imagePath	= null;
		try {
			column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath	= cursor.getString(column_index);
		} finally {
			// Closed in finally so the cursor is released even when getColumnIndexOrThrow throws.
			cursor.close();
		}
        
        return imagePath;
	}
	
	/** 
	 * 把图片保存到文件
	 * @param  resizedBmp 图片对象
	 * @param  path 存储路径
	 * @param  filename 存储文件名
	 */
	public void saveBitmap(Bitmap resizedBmp, String path, String filename) {
		if (null == resizedBmp) {
			return;
		}
		
		File	f	= new File(path);
		if (!f.exists()) {
			// If the directory cannot be created the method returns quietly without writing
			// anything.
			boolean suc = f.mkdirs();
			if (!suc) {
				return;
			}
		}
		File 	a	= new File(path, filename);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(a);
			// Writes JPEG at quality 100; the stream is flushed only when compress reports
			// success.
			boolean	suc	= resizedBmp.compress(CompressFormat.JPEG, 100, out);
			if (suc) {
				out.flush();
			}
		} catch (FileNotFoundException e)	{
			e.printStackTrace();
			// Removes the partly written file so a failed save leaves nothing behind.
			a.delete();
		} catch (IOException e) {
			e.printStackTrace();
			a.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
