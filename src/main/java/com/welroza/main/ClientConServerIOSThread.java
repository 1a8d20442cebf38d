/*
 * A listener thread that reads newline-terminated JSON messages from a connected socket and
 * broadcasts each one, as a seven-string array, to receivers inside the app's own package. Any
 * exception while reading or parsing closes the socket and ends the thread.
 */
package com.welroza.main;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import org.codehaus.jettison.json.JSONObject;

public class ClientConServerIOSThread extends Thread {
	private Context context;
	private Socket s;

	public Socket getS() {
		return s;
	}

	public ClientConServerIOSThread(Context context, Socket s) {
		this.context = context;
		this.s = s;
	}

	@Override
	public void run() {
		BufferedReader br = null;
		while (true) {
			try {
				// 指定编码方式，防止接收中文乱码
				if (br == null) {
					br = new BufferedReader(
							new InputStreamReader(s.getInputStream(), "GBK"));
				}
				String info = br.readLine();
				JSONObject fqk = new JSONObject(info);

				Intent intent = new Intent("com.hrocloud.mianbaoQ");
				intent.setPackage(context.getPackageName());

				// Receivers read the array by position: sender, content, sendtime, type, isleft,
				// receiver, sendername; a missing key throws and ends the loop.
				String[] message = { fqk.get("sender").toString(),
						fqk.get("content").toString(),
						fqk.get("sendtime").toString(),
						fqk.get("type").toString(), fqk.get("isleft").toString(),
						fqk.get("receiver").toString(), fqk.get("sendername").toString() };
				intent.putExtra("message", message);

				context.sendBroadcast(intent);
			} catch (Exception e) {
				try {
					if (s != null) {
						s.close();
					}
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// 连接已关闭，结束读取
				break;
			}
		}
	}

}
