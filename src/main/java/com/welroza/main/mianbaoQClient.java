package com.welroza.main;

import android.content.Context;

import com.quametec.tools.Pref;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Opens a socket to the host and port read from Pref, falling back to defaults, and sends the
 * given object using Java serialization. It reads back a UserInfo through a class-filtered stream,
 * then hands the socket to a ClientConServerThread registered under the reply's sender number. The
 * work runs on a separate Thread created in startServer, not in this object's own run. On I/O,
 * class or number errors, it closes the socket.
 */
public class mianbaoQClient extends Thread{

	//声明socket
	 public Socket s;
	 private Thread startServer;//开启服务线程
	 private Context context;
	 Object obj;
	 //开启socket服务线程
	 private Runnable startServerRunnable = new Runnable(){

		@Override
		public void run() {
			try{
				// s is public and assigned on the worker thread.
				s = new Socket();
				try {
					//如果通信双方连接不上，设置超时时间为2秒
					s.connect(new InetSocketAddress(Pref.getString(context, "SERVER_IP", Pref.SERVER_IP), Pref.getInt(context, "SERVER_PORT", Pref.SERVER_PORT)), 2000);
	    			System.out.println("连接服务器成功");
	    		}catch ( SocketTimeoutException e) {
	    			System.out.println("连接服务器超时");
	    		}
				
				// If the connect timed out, s is unconnected, so getOutputStream throws an
				// IOException that the handler below turns into closeSocket.
				ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());  
				oos.writeObject(obj); 
				
				// Before any class is loaded, the stream rejects classes that fail isExpectedClass
				// and rejects every proxy class.
				ObjectInputStream ois = new ObjectInputStream(s.getInputStream()) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						if (!isExpectedClass(desc.getName())) {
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
				// ms.sender must parse as an int; otherwise the NumberFormatException handler
				// closes the socket.
				UserInfo ms = (UserInfo)ois.readObject();
				// From here the socket is read by the listener thread, which closes it when
				// reading fails.
				ClientConServerThread ccst = new ClientConServerThread(context,s);
				ccst.start();
				//把启动的这个线程，放入到集合中进行管理
				ManageClientConServer.addClientConServerThread(Integer.parseInt(ms.sender), ccst);
			} catch (IOException e) {
				e.printStackTrace();
				closeSocket();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				closeSocket();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				closeSocket();
			}
		}
		 
	  };
	  
	  
	 /**
	  * Array brackets are stripped first, so "[I" leaves "I", and single-character primitive
	  * descriptors pass. "[Ljava.lang.String;" becomes "java.lang.String" and passes. Otherwise
	  * only UserInfo, classes directly in UserInfo's package and classes directly in java.lang
	  * pass; "java.lang.reflect.Method" fails because a further dot follows the prefix.
	  */
	 private static boolean isExpectedClass(String name) {
		 String element = name;
		 while (element.startsWith("[")) {
			 element = element.substring(1);
		 }
		 if (element.length() == 1) {
			 return true;
		 }
		 if (element.startsWith("L") && element.endsWith(";")) {
			 element = element.substring(1, element.length() - 1);
		 }
		 String ownPackage = UserInfo.class.getName();
		 // The trailing dot is kept, so prefix matching cannot accept a sibling package whose name
		 // merely starts the same way.
		 ownPackage = ownPackage.substring(0, ownPackage.lastIndexOf('.') + 1);
		 return element.equals(UserInfo.class.getName())
				 || (element.startsWith(ownPackage) && element.indexOf('.', ownPackage.length()) < 0)
				 || (element.startsWith("java.lang.") && element.indexOf('.', "java.lang.".length()) < 0);
	 }

	 private void closeSocket() {
		 try {
			 if (s != null) {
				 s.close();
			 }
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	 }

	 public mianbaoQClient(Context context,Object user){
		    this.context = context;
		    this.obj = user;
	 }

	//通过socket方式
	public void startServer() {
		// Each call starts a new worker that reassigns s.
		startServer = new Thread(startServerRunnable);
		startServer.start();
	}
}
