package com.example.mi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture from the net in the background and hands it to an OnImageDownload callback on
 * the main thread. Pictures already loaded are kept in memory and given back at once.
 */
public class ImageDownloader {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * Loads photoUrl; the callback gets the bitmap with the url and view it was asked for. An
	 * empty url or a failed load does not call back.
	 */
	public void imageDownload(final String photoUrl, final ImageView imgView,
			final OnImageDownload download) {
		if (photoUrl == null || photoUrl.length() == 0)
			return;
		Bitmap cached = cache.get(photoUrl);
		if (cached != null) {
			if (download != null)
				download.onDownloadSucc(cached, photoUrl, imgView);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(photoUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null)
					return;
				cache.put(photoUrl, bitmap);
				if (download != null)
					download.onDownloadSucc(bitmap, photoUrl, imgView);
			}
		}.execute();
	}
}
