/*
 * Callback receiving a downloaded bitmap together with its source URL and the ImageView it belongs
 * to.
 */
package com.example.mi.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {

	public void onDownloadSucc(Bitmap bitmap, String photoUrl,ImageView imgView);
}
