/*
 * A one-to-one chat screen. onCreate reads today's date parts, binds the views, sends a
 * "loginStart" UserInfo through a mianbaoQClient and posts for the stored history, which paint
 * binds to a new adapter. Sending writes a UserInfo onto the socket that ManageClientConServer
 * keeps for stfid, saves it over HTTP and appends a right-side Item to list. Incoming messages
 * arrive as broadcasts carrying a string array: those from the open peer are appended to list, and
 * the others trigger a push lookup. list is shared by the send path, the receiver, load and the
 * adapter. finish posts the read status and writes a "logout" object before closing.
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.BaiduPushUtil;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.MyDate;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welroza.main.ManageClientConServer;
import com.welroza.main.UserInfo;
import com.welroza.main.mianbaoQClient;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends Base {

	/**
	 * Caches the three child views of an inflated bubble; it is stored as the row's tag so that a
	 * recycled row skips findViewById.
	 */
	private static class ViewHolder {
		TextView tv;
		TextView time;
		ImageView iv;
	}

	/** 区分左右气泡 */
	private int TYPE_COUNT = 2;
	/**
	 * LEFT and RIGHT are the view type ids returned by getItemViewType. They must stay within
	 * 0..TYPE_COUNT-1 so that ListView recycles left rows only into left rows.
	 */
	private int LEFT = 1;
	private int RIGHT = 0;

	/**
	 * Peer id from the "empid" intent extra. It is used as the receiver of sent messages and is
	 * compared with the sender of each broadcast.
	 */
	private String empid;
	private String empidimg;
	/**
	 * Own id from the "STFID" preference. It is parsed with Integer.parseInt to find the socket
	 * thread, so a null or non-numeric value throws NumberFormatException there.
	 */
	private String stfid;
	private String name;
	private EditText ETcontent;
	/** 送信 */
	private Button mBtn;
	private ImageView mLine;
	/** 内容 */
	private ListView mListview;

	/**
	 * The message objects most recently written to the server: the last sent text, the logout
	 * notice and the login notice.
	 */
	UserInfo user, quit, start;
	MyBroadcastReceiver br;
	/**
	 * Backing list for the bubbles. load may replace the reference, and paint then gives the
	 * current reference to a new adapter; send and receive append to whatever list points to at
	 * that moment.
	 */
	List<Item> list = new ArrayList<Item>();

	/**
	 * Today's year, month and day as strings from initDate. getView compares them as strings, so
	 * zero padding must match the message times.
	 */
	private String mYear;
	private String mMouth;
	private String mDay;
	AudioManager audioManager;

	MyListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initview must run before load and the click handler, because both read empid and
		// mListview, which it sets.
		initDate();
		initview();
		initClient();
		load();

		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed. An empty result shows a toast and sends nothing.
				final String content = ETcontent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					toast("请填写要发送的消息");
					return;
				}
				/** 发送 */
				try {
					// The stream is opened before anything else. If no thread or socket exists for
					// stfid, the catch runs: the input is cleared, but nothing is saved or added
					// to list.
					ObjectOutputStream oos = new ObjectOutputStream(
							ManageClientConServer.getClientConServerThread(
									Integer.parseInt(stfid)).getS()
									.getOutputStream());
					// 清空 缓存内容
					ETcontent.setText("");
					user = new UserInfo();
					user.setType("textStart");
					user.setContent(content);
					user.setSender(stfid);
					user.setReceiver(empid);
					user.setSendTime(MyDate.getDateEN());
					// "0" marks the message as one's own. The adapter draws "1" on the left and
					// every other value on the right.
					user.setIsLeft("0");
					user.setSendername(Pref.getString(ChatActivity.this, "USERID",
							null));

					// The object goes to the socket first and is then posted to the server by
					// save, so it is both delivered live and stored.
					oos.writeObject(user);
					save(user);

					// 记录 自己所说的 主要记录 时间
					Item itt = new Item();
					itt.stfid = stfid;
					itt.empid = empid;
					itt.isleft = "0";
					itt.text = content;
					// 设置时间
					itt.time = MyDate.getDateEN();
					list.add(itt);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// Selecting at getCount(), one past the last row, still scrolls the list to
					// its end.
					mListview.setSelection(mListview.getCount());
				} catch (Exception e) {
					e.printStackTrace();
					toast("服务器未启动");
					ETcontent.setText("");
				}
			}
		});

		// 广播接收器
		IntentFilter myIntentFilter = new IntentFilter();
		// Only this action is received. On API 33 and above the receiver is registered as not
		// exported, so only this app's broadcasts reach it.
		myIntentFilter.addAction("com.hrocloud.mianbaoQ");
		br = new MyBroadcastReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(br, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(br, myIntentFilter);
		}
	}

	private void initDate() {
		// Takes the part before the first space and splits it on '-', keeping the first three
		// pieces. A value with fewer than three pieces throws ArrayIndexOutOfBoundsException.
		String[] time = MyDate.getDateEN().split(" ")[0].split("-");
		mYear = time[0];
		mMouth = time[1];
		mDay = time[2];
	}

	@Override
	public void finish() {
		// The receiver is unregistered first, then the read status is posted, then logout is
		// written. A runtime or IO failure while writing is only logged, and the screen still
		// closes.
		unregisterReceiver(br);
		/** 读取 */
		isread();
		try {

			ObjectOutputStream out = new ObjectOutputStream(
					ManageClientConServer.getClientConServerThread(
							Integer.parseInt(stfid)).getS().getOutputStream());
			if (out != null) {
				quit = new UserInfo();
				quit.setType("logout");
				quit.setSender(stfid);
				out.writeObject(quit);
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.finish();
		overridePendingTransition(R.anim.animations_back_in,
				R.anim.animations_back_out);
	}

	/**
	 * The login message content is the id followed by " loginStart Chat"; for stfid "7" it is "7
	 * loginStart Chat".
	 */
	private void initClient() {
		// 给登陆服务器 发送登陆消息
		start = new UserInfo();
		start.setType("loginStart");
		start.setContent(stfid + " " + "loginStart Chat");
		start.setSender(stfid);
		mianbaoQClient thread = new mianbaoQClient(this, start);

		thread.startServer();
	}

	private void initview() {
		name = Pref.getString(this, "USERID", null);
		empid = getIntent().getStringExtra("empid");
		empidimg = getIntent().getStringExtra("empidimg");
		stfid = Pref.getString(this, "STFID", null);
		mListview = (ListView) findViewById(R.id.private_letter_content_list);
		mBtn = (Button) findViewById(R.id.button1);
		ETcontent = (EditText) findViewById(R.id.private_letter_edti);

		// 点击输入框时滚动到列表底部
		ETcontent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListview.setSelection(mListview.getCount());
			}
		});

		ETcontent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mListview.setSelection(mListview.getCount());
			}
		});
		ETcontent.addTextChangedListener(mTextwatcher);

		mLine = (ImageView) findViewById(R.id.private_letter_line);
		mLine.setImageDrawable(getResources().getDrawable(R.drawable.edit_lines));
	}

	/**
	 * Posts compCode, stfid and empid to ROOT plus LOAD_MESSAGE. The reply is unwrapped by
	 * Parser.parse and read as an Item array. For example, 3 history items plus 1 message sent
	 * while waiting give a list of 4, with the sent one last. If parsing yields null, list is kept
	 * as it is. On failure the current list is still painted.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.LOAD_MESSAGE;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", empid);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				// The server history is bound with a new adapter; messages sent or received before
				// it arrived stay after it.
				List<Item> loaded = JSON.parseArray(json, Item.class);
				if (loaded != null) {
					loaded.addAll(list);
					list = loaded;
				}
				paint(list);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
				paint(list);
			}
		});
	}

	/**
	 * Looks up the push id of rev. If the result is non-empty, it pushes mes under sendname
	 * through BaiduPushUtil.
	 */
	private void sendPushMes(final String mes, final String sendname,
			final String rev) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SEARCH_PUSHID;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("stfid", rev);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if (r.result.length() > 0) {
					BaiduPushUtil baidu = new BaiduPushUtil(ChatActivity.this);
					baidu.push_msgToAll(r.result, sendname, mes);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {

			}
		});
	}

	/**
	 * Each call builds a new adapter over the given list, replacing any earlier one, and scrolls
	 * to the last row.
	 */
	protected void paint(List<Item> list) {
		adapter = new MyListAdapter(this, list);
		mListview.setAdapter(adapter);
		mListview.setSelection(mListview.getCount() - 1);
	}

	/** 已读 */
	protected void isread() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.MESSAGE_ISREAD;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", empid);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				JSON.parseObject(json, Response.class);
			}

			@Override
			public void onFailure(Throwable e, String response) {

			}
		});
	}

	/** 保存消息 */
	private void save(UserInfo mes) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SAVE_MESSAGE;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", mes.getReceiver());
		params.put("note", mes.getContent());
		params.put("isleft", mes.getIsLeft());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				JSON.parseObject(json, Response.class);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});
	}

	/**
	 * Puts the bubble's text on the clipboard with surrounding whitespace removed.
	 */
	private void copyTalkItem(final Item us, final Context context) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(us.text.trim());
	}

	/**
	 * Deletes one message by its id (msid) behind a progress dialog, which is dismissed on both
	 * success and failure. Only the result "1" removes the item from list. Item has no equals
	 * override, so remove matches by identity.
	 */
	private void del(final Item us) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.DEL_MBQ_SIGMES;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", empid);
		params.put("msid", us.id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if (r.result.equals("1")) {
					list.remove(us);
					adapter.notifyDataSetChanged();
					toast("删除成功！");
				} else {
					toast("删除失败！");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Works on the list reference it was given at construction. Once load replaces list, only the
	 * adapter built afterwards by paint sees the new list.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context content;
		private List<Item> mListitem;

		public MyListAdapter(Context c, List<Item> list) {
			content = c;
			mListitem = list;
		}

		@Override
		public int getCount() {
			return mListitem.size();
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		/** 用于判断左右气泡 */
		@Override
		public int getItemViewType(int position) {
			Item entity = mListitem.get(position);
			return entity.isleft.equalsIgnoreCase("1") ? LEFT : RIGHT;
		}

		@Override
		public Object getItem(int position) {
			return mListitem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView always has the same view type, so the avatar, which is loaded
		 * only at inflation, stays valid: each row of one side shows the same picture.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item us = (Item) getItem(position);
			Item prevItem = null;
			if (position > 0) {
				prevItem = (Item) getItem(position - 1);
			}
			String isComMsg = us.isleft;
			ViewHolder Holder;
			if (convertView == null) {

				Holder = new ViewHolder();
				if (isComMsg.equalsIgnoreCase("1")) {
					convertView = LayoutInflater.from(content).inflate(
							R.layout.my_private_letter_left, null);
					Holder.iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
					// The peer avatar comes from empidimg, resized to 200x200 and center-cropped.
					Picasso.with(content).load(empidimg).resize(200, 200).centerCrop().into(Holder.iv);
					Holder.iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else {
					convertView = LayoutInflater.from(content).inflate(
							R.layout.my_private_letter_right, null);
					Holder.iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
					// The own avatar comes from the "STFIDIMG" preference.
					String mypic = Pref.getString(content, "STFIDIMG", null);
					ImageUtil.smartLoadImg(mypic, Holder.iv);
					Holder.iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
				Holder.tv = (TextView) convertView .findViewById(R.id.tv_chatcontent);
				Holder.time = (TextView) convertView .findViewById(R.id.tv_sendtime);
				convertView.setTag(Holder);
			} else {
				Holder = (ViewHolder) convertView.getTag();
			}

			Holder.tv.setText(us.text);
			// The time label is hidden when MyDate.getTimeDifference between this message and the
			// previous one is at most 10. The first row always shows its time.
			if (position > 0	&& MyDate.getTimeDifference(prevItem.time, us.time) <= 10) {
				Holder.time.setVisibility(View.GONE);
			} else {
				// The time is split at the space, then on '-' and ':'. If it is today, the label
				// becomes 上午 or 下午 plus hour:minute: hour "13" with minute "05" gives "下午13:05",
				// while hour "12" gives "上午12:05". Any other date, or a time that does not split,
				// shows the raw string.
				String[] timeList = us.time.split(" ");
				String hour = "", min = "", day = "", mou = "", year = "";
				if (timeList.length >= 2) {
					String[] bigTime = timeList[0].split("-");
					String[] smallTime = timeList[1].split(":");
					if (bigTime.length >= 3 && smallTime.length >= 2) {
						year = bigTime[0];
						mou = bigTime[1];
						day = bigTime[2];
						hour = smallTime[0];
						min = smallTime[1];
					}
					if (mYear.equals(year) && mMouth.equals(mou)
							&& mDay.equals(day)) {
						if (Integer.valueOf(hour) > 12) {
							Holder.time.setText("下午" + hour + ":" + min);
						} else {
							Holder.time.setText("上午" + hour + ":" + min);
						}
					} else {
						Holder.time.setText(us.time);
					}
				} else {
					Holder.time.setText(us.time);
				}
				Holder.time.setVisibility(View.VISIBLE);
			}

			// The long-press menu maps item 0 to copy and item 1 to delete. Returning false lets
			// the long press go on to other handlers.
			Holder.tv.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(ChatActivity.this).setItems(R.array.dialog_manue,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										copyTalkItem(us, ChatActivity.this);
										break;
									case 1:
										del(us);
										break;
									default:
										break;
									}
								}
							}).create().show();
					return false;
				}
			});
			return convertView;
		}
	}

	/** 广播 实时数据 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String[] mes = intent.getStringArrayExtra("message");
			if (!mes[3].equalsIgnoreCase("logout")) {
				Item it = new Item();
				// 消息保存 发送者 接受者 类型 内容
				it.stfid = mes[0];
				it.empid = mes[5];
				it.isleft = mes[4];
				it.text = mes[1];
				// The time recorded is the moment of receipt, not the sender's time.
				it.time = MyDate.getDateEN();
				it.type = mes[3];

				if (mes[3].equalsIgnoreCase("OutLine")) {
					sendPushMes(mes[1], mes[6], mes[5]);
				} else if (!mes[0].equalsIgnoreCase(empid)) {
					sendPushMes(mes[1], mes[6], mes[5]);
				} else {
					list.add(it);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						mListview.setSelection(adapter.getCount() - 1);
					}

					// A sound plays only when the "iitem" and "ivoice" values in the "data"
					// preferences both equal "1". The player releases itself when it completes.
					SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
					String count = sharedata.getString("iitem", "");
					String voice = sharedata.getString("ivoice", "");
					if (count.equals("1") && voice.equals("1")) {
						MediaPlayer mediaPlayer01;
						mediaPlayer01 = MediaPlayer.create(ChatActivity.this,
								R.raw.dingdong);
						mediaPlayer01.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mediaPlayer01.start();
					}
				}
			} else {
				// 删除此用户的输出IO流
				ManageClientConServer.removeClientConServerThread(Integer
						.parseInt(stfid));
			}
		}
	}

	@Override
	protected String $getTitle() {
		return getIntent().getStringExtra("name");
	}

	/**
	 * Swaps the underline under the input: edit_lines while it is empty, edit_line once it has
	 * text.
	 */
	TextWatcher mTextwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				mLine.setImageDrawable(getResources().getDrawable(R.drawable.edit_lines));
				mLine.setVisibility(View.VISIBLE);
			} else {
				mLine.setImageDrawable(getResources().getDrawable(R.drawable.edit_line));
				mLine.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		return R.layout.my_private_letter_text;
	}

	/**
	 * A bean filled by fastjson from the history reply, matched by field name, and also built by
	 * hand for sent and received messages. isleft "1" means the peer wrote it, and id is the msid
	 * used for deletion.
	 */
	public static class Item {
		public String type;
		public String stfid;
		public String empid;
		public String text;
		public String isleft;
		public String time;
		public String id;
	}
}
