/*
 * Image helpers for Android screens: launching the camera or gallery, resolving picked URIs to
 * file paths, decoding files scaled to a view, writing a shrunken copy of a photo, and loading
 * images into views. Camera capture goes through createTempImageFile and returns the file path for
 * use after the activity result. The loading methods share a lazily initialised ImageLoader
 * singleton.
 */
package com.quametec.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	public static String takePhoto(Activity act, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File createTempFile = null;
		try {
			// The camera writes its photo to this file through EXTRA_OUTPUT, and the returned path
			// lets the caller find it once the result arrives. Null means no file could be made.
			createTempFile = createTempImageFile();
			if (createTempFile == null)
				return null;
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createTempFile));
			act.startActivityForResult(intent, requestCode);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return createTempFile.getAbsolutePath();
	}

	public static File createTempImageFile() throws IOException {

		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/mianbaoQ/Img");
		boolean b = true;
		if (!dir.exists()) {
			b = dir.mkdirs();
		}
		// Returns null when the folder is missing and could not be created; createTempFile inserts
		// a unique part between "IMG_" and ".jpg".
		return !b ? null : File.createTempFile("IMG_", ".jpg",
				dir);
	}

	public static Bitmap setPic(ImageView iv, String path) {
		// Get the dimensions of the View
		int targetW = iv.getLayoutParams().width;
		int targetH = iv.getLayoutParams().height;

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// This first decode reads only the dimensions, without allocating pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		// Decode the image file into a Bitmap sized to fill the View
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
		iv.setImageBitmap(bitmap);
		return bitmap;
	}

	public static void pickAPicture(Activity act, int requestCode) {
		Intent intent_gallery = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		act.startActivityForResult(intent_gallery, requestCode);
	}

	public static String getPath(Activity act, Uri uri) {
		String realPath;
		// SDK < API11
		if (Build.VERSION.SDK_INT < 11)
			realPath = uri.getPath();
		else {
			String[] proj = { MediaStore.Images.Media.DATA };
			// Reads the file path stored in the media DATA column of the picked item.
			Cursor cursor = act.managedQuery(uri, proj, null, null, null);
			if (cursor == null)
				return null;
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			realPath = cursor.getString(column_index);
		}
		return realPath;
	}

	public static void smartLoadImg(String path, ImageView iv) {
		if (!TextUtils.isEmpty(path)) {
			if (path.contains("sdcard") || path.contains("storage")) {
				loadLocalImg(path, iv);
			} else
				loadNetImg(path, iv);
		}

	}

	public static void loadLocalImg(String path, ImageView iv) {
		String cooked = "file://" + path;
		loader(iv).displayImage(cooked, iv);
	}

	public static void loadNetImg(String url, ImageView iv) {
		loader(iv).displayImage(url, iv);
	}

	private static ImageLoader loader(ImageView iv) {
		ImageLoader loader = ImageLoader.getInstance();
		// Initialised once, on first use, with default settings built from the application
		// context.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(iv.getContext().getApplicationContext()));
		}
		return loader;
	}

	/**
	 * 将文件名拆成路径和后缀名两部分,如果文件名没有后缀名则数组内容为null
	 */
	public static String[] splitPath(String path) {
		String[] result = new String[2];
		// Splits at the last dot, so "a.b/c.jpg" gives "a.b/c" and "jpg".
		int pos = path.lastIndexOf(".");
		if (pos > -1) {
			result[0] = path.substring(0, pos);
			result[1] = path.substring(pos + 1, path.length());
		}
		return result;
	}

	/**
	 * 取得文件后缀名
	 */
	public static String getFileExt(String FileName) {
		int pos = FileName.lastIndexOf(".");
		return pos > -1 ? FileName.substring(pos + 1, FileName.length()) : null;
	}

	/**
	 * Decodes at a quarter of each side, scales so the longer side is at most 640 px with the
	 * aspect ratio kept, and writes a quality-100 JPEG beside the source with "_c" before the
	 * extension. Returns the new path, or the original path if the file cannot be written or
	 * closed.
	 */
	public static String compressAndAddWatermark(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;

		Bitmap bmp = BitmapFactory.decodeFile(path, opts);

		int w = bmp.getWidth();
		int h = bmp.getHeight();

		double ratio = 1.0 * w / h;

		int maxSize = 640;
		int targetW = w, targetH = h;
		// A decoded 1000x750 bitmap has ratio 1.333, so it becomes 640 wide and (int)(640 / 1.333)
		// = 480 high; images already within 640 keep their size.
		if (w > maxSize || h > maxSize) {
			if (w > h) {
				targetW = maxSize;
				targetH = (int) (targetW / ratio);
			} else {
				targetH = maxSize;
				targetW = (int) (targetH * ratio);
			}
		}
		bmp = Bitmap.createScaledBitmap(bmp, targetW, targetH, true);

		Bitmap.Config bitmapConfig = bmp.getConfig();
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.RGB_565;
		}

		String[] twoParts = splitPath(path);
		String newPath = twoParts[0] + "_c" + "." + twoParts[1];
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(newPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return path;
		}
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.close();
			return newPath;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	DisplayImageOptions options;

	public static String getAlbumImagePath(Context context, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, null);
		if (cursor == null)
			return null;
		String path;
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} finally {
			// Closing in finally releases the cursor even when getColumnIndexOrThrow throws.
			cursor.close();
		}
		return path;
	}
}
