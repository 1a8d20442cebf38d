/*
 * UpdateManager.java downloads an update package and hands it to the installer. startDownload
 * checks the URL, shows a non-cancellable 0–100 progress dialog, chooses the target file and
 * starts a thread that runs download. download streams the response into mApkFile and reports
 * progress, completion or failure as messages to mHandler. Because mHandler runs on the main
 * looper, the dialog and the installer are touched only there. mDialog and mApkFile are set before
 * the thread starts, and both the thread and the handler rely on them.
 */
package com.example.clazz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's package from the update url, showing the progress, and then
 * opens the system installer on it.
 */
public class UpdateManager {

	/**
	 * Message codes passed from the download thread to mHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private String mDownUrl;
	private ProgressDialog mDialog;
	private File mApkFile;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread creates
	 * this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// arg1 carries the percentage computed in download, from 0 to 100.
				mDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				mDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				mDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context, String downUrl) {
		this.mContext = context;
		this.mDownUrl = downUrl;
	}

	/** Shows the progress dialog and downloads the package in the background. */
	public void startDownload() {
		if (mDownUrl == null || mDownUrl.length() == 0) {
			Toast.makeText(mContext, "下载地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		mDialog = new ProgressDialog(mContext);
		mDialog.setTitle("正在下载新版本");
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMax(100);
		mDialog.setCancelable(false);
		mDialog.show();
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files directory is used instead.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		// A fixed name, so each download overwrites the previous file.
		mApkFile = new File(dir, "mianbaoQ.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(mDownUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// This is -1 when the server sends no length. Progress messages are then skipped and
			// the bar stays at 0 until the end.
			int length = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(mApkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				count += n;
				if (length > 0) {
					// Long arithmetic keeps count*100 from overflowing an int. For example,
					// 30,000,000 bytes of 60,000,000 gives 50.
					mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0)
							.sendToTarget();
				}
			}
			out.flush();
			mHandler.sendEmptyMessage(DOWN_OVER);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, whether a bad URL, a timeout or a write error, ends in DOWN_FAIL, and
			// DOWN_OVER is not sent.
			mHandler.sendEmptyMessage(DOWN_FAIL);
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sits outside the inner try, so the connection is still closed when closing a stream
			// throws.
			if (conn != null)
				conn.disconnect();
		}
	}

	private void installApk() {
		// Nothing is installed when the file is missing.
		if (mApkFile == null || !mApkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(mApkFile),
				"application/vnd.android.package-archive");
		// Needed when mContext is not an Activity, since starting an activity from another context
		// requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// An exception from startActivity, such as no app handling the intent, becomes a toast
		// instead of a crash.
		try {
			mContext.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(mContext, "无法安装新版本", Toast.LENGTH_SHORT).show();
		}
	}
}
