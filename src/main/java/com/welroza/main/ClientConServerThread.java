package com.welroza.main;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

/**
 * Reads the chat server's messages on a logged-in socket and hands each one to the screens as a
 * "com.hrocloud.mianbaoQ" broadcast, like ClientConServerIOSThread does for JSON lines.
 */
public class ClientConServerThread extends Thread {
	private Context context;
	private Socket s;

	public Socket getS() {
		return s;
	}

	public ClientConServerThread(Context context, Socket s) {
		this.context = context;
		this.s = s;
	}

	@Override
	public void run() {
		// Each message is an object stream of its own (a stream header and one UserInfo), the way
		// the chat screen writes them. End of stream, any other class or a broken stream close the
		// socket and end this thread.
		while (true) {
			try {
				ObjectInputStream ois = new ObjectInputStream(s.getInputStream()) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						if (!UserInfo.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "unexpected class");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces)
							throws IOException, ClassNotFoundException {
						throw new InvalidClassException("proxy", "unexpected class");
					}
				};
				UserInfo m = (UserInfo) ois.readObject();

				Intent intent = new Intent("com.hrocloud.mianbaoQ");
				intent.setPackage(context.getPackageName());
				// Same order as ClientConServerIOSThread: sender, content, sendtime, type, isleft,
				// receiver, sendername.
				String[] message = { m.getSender(), m.getContent(), m.getSendTime(), m.getType(),
						m.getIsLeft(), m.getReceiver(), m.getSendername() };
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
				break;
			}
		}
	}
}
