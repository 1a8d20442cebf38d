package com.welroza.main;

import android.content.Context;

import com.quametec.tools.Pref;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Does the same handshake as mianbaoQClient, but with one line of JSON text in place of a
 * serialized object. It sends obj as a line, reads one reply line byte by byte and starts a
 * ClientConServerIOSThread on the same socket. It registers that thread under the reply's "sender"
 * value when that value can be read as an int. The listener is started even when the reply fails
 * to parse; it is just not registered.
 */
public class mianbaoQJsonClient extends Thread{

	//声明socket
	 public Socket s;
	 String info;
	 private Thread startServer;//开启服务线程
	 private Context context;
	 String obj;
	 //开启socket服务线程
	 private Runnable startServerRunnable = new Runnable(){

		@Override
		public void run() {
			try{
				s = new Socket();
				try {
					//如果通信双方连接不上，设置超时时间为2秒
					s.connect(new InetSocketAddress(Pref.getString(context, "SERVER_IP", Pref.SERVER_IP), Pref.getInt(context, "SERVER_PORT", Pref.SERVER_PORT)), 2000);
	    			System.out.println("连接服务器成功");
	    		}catch ( SocketTimeoutException e) {
	    			System.out.println("连接服务器超时");
	    		}
				
				// 用缓冲流包装socket.getOutputStream()，避免一个字节一个字节地写
			    PrintWriter pw = new PrintWriter(
					    new BufferedOutputStream(s.getOutputStream()));  
			    // println appends a line separator, which ends the message; flush is needed
			    // because the stream is buffered.
			    pw.println(obj); 
			    pw.flush();

				// 逐字节读取一行，避免缓冲读取走监听线程需要的后续数据
	            info = readLineUnbuffered(s.getInputStream());
	            
	            // 将Json字符串转为JSONObject对象  
                JSONObject fh = null;  
                // If info is not valid JSON, fh stays null and registration is skipped.
                try{  
                    //JSONObject的构造参数是一JSON字符串，返回值是JSONObject
                    fh = new JSONObject(info);                  
                }catch(JSONException e){  
                    e.printStackTrace();  
                }  
                // The listener wraps the same input stream in its own buffered reader, which is
                // why the reply above is read without buffering.
                ClientConServerIOSThread ccst = new ClientConServerIOSThread(context,s);
				ccst.start();
				//把启动的这个线程，放入到集合中进行管理
				if (fh != null) {
					try {
						ManageClientConServer.addClientConServerIOSThread(Integer.parseInt(fh.getString("sender")), ccst);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// This path also covers a connect that timed out, since writing to an unconnected
				// socket throws.
				if (s != null) {
					try {
						s.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		

	 };
	
	 public mianbaoQJsonClient(Context context,String user){
		    this.context = context;
		    this.obj = user;
	 }

	/**
	 * Reads bytes up to '\n' and drops a trailing '\r', so "ok\r\n" gives "ok". It returns null
	 * only if the stream ends before any byte arrives. The bytes are decoded with the platform
	 * default charset, whereas the listener decodes with GBK.
	 */
	private static String readLineUnbuffered(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			buf.write(b);
		}
		if (b == -1 && buf.size() == 0) {
			return null;
		}
		String line = buf.toString();
		return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
	}

	//通过socket方式
	public void startServer() {
		// Each call starts a new worker that reassigns s and info.
		startServer = new Thread(startServerRunnable);
		startServer.start();
	}
}
