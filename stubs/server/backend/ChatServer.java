/*
 * Replacement for the app's chat server, which can't be had here. The chat screens
 * (com.welroza.main: mianbaoQClient for ChatActivity, mianbaoQJsonClient for ChatAction) connect a
 * socket to the chat host, Pref "SERVER_IP" / "SERVER_PORT" (the code's default port is 8999), and
 * this program relays messages between the users connected to it, on 127.0.0.1.
 *
 * Two kinds of client, told apart by their first byte:
 * - Java serialization: every message in either direction is an object stream of its own (the stream
 *   header and one com.welroza.main.UserInfo; no other class is read);
 * - JSON lines (ChatAction): one object per line with the keys type, content, sender, receiver,
 *   sendtime, isleft, sendername; lines to the client are written in GBK, as it reads them.
 * A client logs in with type "loginStart" and its staff id as sender; the answer carries that sender.
 * A "textStart" goes to the receiver's connection with isLeft "1"; when the receiver is not
 * connected it goes back to the sender with type "OutLine" (the app then pushes it). "logout" is
 * answered with a "logout" and ends the session. Messages are not stored here: the app saves them
 * through the backend replacement.
 *
 * Run: mvn -B -q test-compile exec:java -Dexec.mainClass=backend.ChatServer
 * -Dexec.classpathScope=test -Dexec.args=8999 (see README), or new ChatServer(0).start() from a test.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welroza.main.UserInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServer {
	private static final Charset GBK = Charset.forName("GBK");

	private final int wantedPort;
	private ServerSocket server;
	/** The logged-in sessions by staff id. */
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	public ChatServer(int port) {
		this.wantedPort = port;
	}

	public synchronized ChatServer start() throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread t = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}, "chat-session");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "chat-accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		for (Session s : sessions.values())
			s.close();
		sessions.clear();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Whether a user is connected now. */
	public boolean online(String stfid) {
		return sessions.containsKey(stfid);
	}

	/** One connection: how it writes, and who logged in on it. */
	private static class Session {
		final Socket socket;
		final OutputStream out;
		final boolean json;
		String stfid;

		Session(Socket socket, boolean json) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
			this.json = json;
		}

		synchronized void send(UserInfo m) throws IOException {
			if (json) {
				JSONObject o = new JSONObject(true);
				o.put("type", orEmpty(m.type));
				o.put("content", orEmpty(m.content));
				o.put("sender", orEmpty(m.sender));
				o.put("receiver", orEmpty(m.receiver));
				o.put("sendtime", orEmpty(m.sendTime));
				o.put("isleft", orEmpty(m.isLeft));
				o.put("sendername", orEmpty(m.sendername));
				out.write((o.toJSONString() + "\n").getBytes(GBK));
			} else {
				ObjectOutputStream oos = new ObjectOutputStream(out);
				oos.writeObject(m);
			}
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private void serve(Socket s) {
		Session session = null;
		try {
			final InputStream in = new BufferedInputStream(s.getInputStream());
			in.mark(1);
			int first = in.read();
			if (first < 0)
				return;
			in.reset();
			// 0xAC starts the serialization stream header; anything else is a JSON line.
			session = new Session(s, first != 0xAC);
			BufferedReader lines = session.json ? new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))
					: null;
			while (true) {
				UserInfo m = session.json ? fromLine(lines.readLine()) : readObject(in);
				if (m == null)
					break;
				if (!handle(session, m))
					break;
			}
		} catch (Exception e) {
			// end of stream, a broken stream or a class other than UserInfo: the session ends
		} finally {
			if (session != null && session.stfid != null)
				sessions.remove(session.stfid, session);
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** One message; false when the session ends. */
	private boolean handle(Session session, UserInfo m) throws IOException {
		String type = orEmpty(m.type);
		if (type.equals("loginStart")) {
			if (m.sender == null || !m.sender.matches("\\d+"))
				return false;
			session.stfid = m.sender;
			Session old = sessions.put(m.sender, session);
			if (old != null && old != session)
				old.close();
			UserInfo ok = new UserInfo();
			ok.type = "loginStart";
			ok.content = m.sender + " loginStart Chat";
			ok.sender = m.sender;
			session.send(ok);
		} else if (session.stfid == null) {
			return false;
		} else if (type.equals("textStart")) {
			UserInfo out = copy(m);
			out.sender = session.stfid;
			Session to = m.receiver == null ? null : sessions.get(m.receiver);
			if (to != null) {
				out.isLeft = "1";
				try {
					to.send(out);
					return true;
				} catch (IOException e) {
					sessions.remove(m.receiver, to);
					to.close();
				}
			}
			out.type = "OutLine";
			session.send(out);
		} else if (type.equals("logout")) {
			UserInfo bye = new UserInfo();
			bye.type = "logout";
			bye.sender = session.stfid;
			session.send(bye);
			return false;
		}
		return true;
	}

	private static UserInfo copy(UserInfo m) {
		UserInfo c = new UserInfo();
		c.type = m.type;
		c.content = m.content;
		c.sender = m.sender;
		c.receiver = m.receiver;
		c.sendTime = m.sendTime;
		c.isLeft = m.isLeft;
		c.sendername = m.sendername;
		return c;
	}

	/** One object stream of the client: its header and one UserInfo; null at the end. */
	private static UserInfo readObject(InputStream in) throws IOException, ClassNotFoundException {
		in.mark(1);
		if (in.read() < 0)
			return null;
		in.reset();
		ObjectInputStream ois = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!UserInfo.class.getName().equals(desc.getName()))
					throw new InvalidClassException(desc.getName(), "unexpected class");
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException {
				throw new InvalidClassException("proxy", "unexpected class");
			}
		};
		return (UserInfo) ois.readObject();
	}

	/** A JSON line of the client; null at the end. */
	private static UserInfo fromLine(String line) {
		if (line == null)
			return null;
		JSONObject o = JSON.parseObject(line);
		UserInfo m = new UserInfo();
		m.type = o.getString("type");
		m.content = o.getString("content");
		m.sender = o.getString("sender");
		m.receiver = o.getString("receiver");
		m.sendTime = o.getString("sendtime");
		m.isLeft = o.getString("isleft");
		m.sendername = o.getString("sendername");
		return m;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8999;
		ChatServer c = new ChatServer(port).start();
		System.out.println("chat server replacement at 127.0.0.1:" + c.port());
		Thread.currentThread().join();
	}
}
