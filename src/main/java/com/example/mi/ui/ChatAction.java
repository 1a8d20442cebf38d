/*
 * An Android screen for a one-to-one chat between the signed-in staff member (STFID in prefs) and
 * the peer named by the "empid" intent extra. On create it reads today's date, binds the views,
 * sends a loginStart JSON frame through mianbaoQJsonClient and requests the message history, which
 * is painted into a two-view-type list adapter. Sending writes one JSON line to the socket thread
 * registered under the user's numeric id, posts the message to the server and appends it locally.
 * Incoming messages arrive as broadcasts and either join the list, when they come from the current
 * peer, or trigger a push lookup. The shared list may be created first by the history response, a
 * sent message or a received one, so ensureList and the merge in load keep these paths consistent.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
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
import com.welroza.main.mianbaoQJsonClient;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ChatAction extends Base {
	private ListView mListview;
	private ImageView mLine;
	private Button mBtn;
	List<Item> list;
	private String empid;
	private String empidimg;
	private EditText ETcontent;
	private String name,stfid; 
	private String mYear,mMouth,mDay;
	/**
	 * View type ids must lie in 0..TYPE_COUNT-1 for BaseAdapter recycling, so with two types the
	 * ids are 1 for peer rows (left) and 0 for own rows (right).
	 */
	private int TYPE_COUNT = 2;
	private int LEFT = 1;
	private int RIGHT = 0;
	MyListAdapter adapter;
    AudioManager audioManager;
    MyBroadcastReceiver br;
	/**
	 * Swaps the underline under the input: edit_lines while the field is empty, edit_line once it
	 * has text; both branches leave the line visible.
	 */
	TextWatcher mTextwatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(s.length()==0){
				mLine.setImageDrawable(getResources().getDrawable(R.drawable.edit_lines));
				mLine.setVisibility(View.VISIBLE);
			}else{
				mLine.setImageDrawable(getResources().getDrawable(R.drawable.edit_line));
				mLine.setVisibility(View.VISIBLE);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initDate sets the date strings that getView compares, and initview reads
		// stfid, which initClient puts in the login frame.
		initDate();
		initview();
		initClient();
		load();
		mBtn.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View view) {
				// Trimmed, so a message of only whitespace counts as empty and is rejected.
				final String content = ETcontent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					toast("请填写要发送的消息");
				} else {
					try {
               			 // Any exception from here on, including NumberFormatException from a null
               			 // or non-numeric stfid, lands in the catch below, which reports the
               			 // server as not started.
               			 PrintWriter pw = new PrintWriter(new BufferedOutputStream(ManageClientConServer.getClientConServerIOSThread(Integer.parseInt(stfid)).getS().getOutputStream()));
                          // The input is cleared before the frame is built; the catch clears it
                          // too, so the text is discarded either way.
                          ETcontent.setText("");
						 user = new UserInfo();
						 user.setType("textStart");
						 user.setContent(content);
						 user.setSender(stfid);
						 user.setReceiver(empid);
						 user.setSendTime(MyDate.getDateEN());
						 user.setIsLeft("0");
						 user.setSendername(Pref.getString(ChatAction.this, "USERID", null));
						 // Carries the same fields as user. println ends the frame with a newline,
						 // and flush pushes it out of the buffered stream.
						 JSONObject fqk = new JSONObject();
						 fqk.put("type", "textStart");
						 fqk.put("content", content);
						 fqk.put("sender", stfid);
						 fqk.put("receiver", empid);
						 fqk.put("sendtime", MyDate.getDateEN());
						 fqk.put("isleft", "0");
						 fqk.put("sendername", Pref.getString(ChatAction.this, "USERID", null));
						 pw.println(fqk.toString());
						 pw.flush();
						 // Persists the message over HTTP, separately from the socket delivery.
						 save(user);
						 // Local echo: isleft "0" makes the adapter use the right-hand (own
						 // message) layout.
						 ChatAction.Item itt = new ChatAction.Item();
						 itt.stfid=stfid;
						 itt.empid=empid;
						 itt.isleft="0";
						 itt.text=content;
						 itt.time=MyDate.getDateEN();
						 // The history request may not have answered yet; ensureList creates and
						 // binds a list so that add and notifyDataSetChanged reach the adapter in
						 // use.
						 ensureList();
						 list.add(itt);
						 adapter.notifyDataSetChanged();
						 mListview.setSelection(mListview.getCount());
					} catch (Exception e) {
						e.printStackTrace();
						toast("服务器未启动");
						ETcontent.setText("");
					}	
				}
			}
		});
		// Listens for the app-internal chat action; on Android 13 and later the receiver is
		// registered as not exported.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.hrocloud.mianbaoQ");
		br = new MyBroadcastReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(br, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(br, myIntentFilter);
		}
	}
	/**
	 * Takes the part of MyDate.getDateEN() before the first space and splits it on hyphens into
	 * year, month and day strings. It needs at least three parts, otherwise indexing throws.
	 * getView compares these strings with each message's date.
	 */
	private void initDate() {
		String d = MyDate.getDateEN();
		String[] time = d.split(" ")[0].split("-");
		mYear = time[0];
		mMouth = time[1];
		mDay = time[2];
	}
	@Override
	public void finish() {
		  // br is nulled after unregistering so that onDestroy does not unregister it a second
		  // time, which would throw IllegalArgumentException.
		  unregisterReceiver(br);
		  br = null;
		  // Tells the server this conversation has been read before the screen closes.
		  isread();
		  super.finish();
		  overridePendingTransition(R.anim.animations_back_in, R.anim.animations_back_out);
	}
	@Override
	protected void onDestroy() {
		// Covers destruction without finish(), when the receiver is still registered.
		if (br != null) {
			unregisterReceiver(br);
			br = null;
		}
		super.onDestroy();
	}
	/**
	 * Creates an empty list only when none exists and paints it at once, so the list field and the
	 * adapter's list are the same object.
	 */
	private void ensureList() {
		if (list == null) {
			list = new ArrayList<Item>();
			paint(list);
		}
	}
	/**
	 * A JSONException is only logged, so a partly filled login frame is still sent.
	 */
	private void initClient() {
		JSONObject j = new JSONObject();
		try {
			j.put("type", "loginStart");
			j.put("content", stfid+" loginStart Chat");
			j.put("sender", stfid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new mianbaoQJsonClient(this, j.toString()).startServer();
	}
	private void initview() {
		name=Pref.getString(this, "USERID", null);
		empid = getIntent().getStringExtra("empid");
		empidimg = getIntent().getStringExtra("empidimg");
		stfid=Pref.getString(this, "STFID", null);
		mListview = (ListView) findViewById(R.id.private_letter_content_list);
		mBtn = (Button) findViewById(R.id.button1);
		ETcontent = (EditText) findViewById(R.id.private_letter_edti);
		ETcontent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mListview.setSelection(mListview.getCount());
			}
		});
		ETcontent.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				mListview.setSelection(mListview.getCount());
			}
		});
		ETcontent.addTextChangedListener(mTextwatcher);
		mLine = (ImageView) findViewById(R.id.private_letter_line);
		mLine.setImageDrawable(getResources().getDrawable(R.drawable.edit_lines));
	}
	/**
	 * Requests the history for this company, user and peer; the response is unwrapped by Parser
	 * and mapped onto Item by field name.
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
				List<Item> loaded = JSON.parseArray(json,Item.class);
				// Messages added locally before the response arrived are kept after the history.
				// For example, 5 history items plus 1 message sent while waiting give 6 rows, with
				// the sent one last.
				if (list != null && loaded != null) {
					loaded.addAll(list);
				}
				list = loaded;
				paint(list);
			}
			@Override
			public void onFailure(Throwable e, String response) {
				// On failure an empty bound list is still set up, so later sends and receives have
				// an adapter to notify.
				ensureList();
				toast("未获取APP数据");
			}
		});
	}
	/**
	 * Looks up the push id of stfid rev on the server. When the result is non-empty it hands that
	 * id, the sender name and the text to BaiduPushUtil.push_msgToAll. Failures are ignored.
	 */
	private void sendPushMes(final String mes,final String sendname,final String rev){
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
				if(r.result.length()>0){
					BaiduPushUtil b = new BaiduPushUtil(ChatAction.this);
					b.push_msgToAll(r.result,sendname, mes);
				}
			}
			@Override
			public void onFailure(Throwable e, String response) {
			}
		});
	}
	/**
	 * Builds a new adapter around the given list on each call and scrolls to the last row, index
	 * count-1.
	 */
	protected void paint(List<Item> list) {
		adapter = new MyListAdapter(this, list);
		mListview.setAdapter(adapter);
		mListview.setSelection(mListview.getCount()-1);
	}
	/**
	 * Posts company, user and peer ids to the read-marking endpoint; nothing is changed locally.
	 */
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
				Response r = JSON.parseObject(json, Response.class);
			}
			@Override
			public void onFailure(Throwable e, String response) {
			}
		});
	}
	/**
	 * Sends the receiver as empid, the content as note and the isleft flag; a failed request shows
	 * a toast.
	 */
	private void save(final UserInfo mes) {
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
				Response r = JSON.parseObject(json, Response.class);
			}
			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});
	}
	/**
	 * One chat row. isleft "1" (any case) marks a peer message; any other value marks an own
	 * message. Fields are filled by fastjson from the history, or by hand for sent and received
	 * messages.
	 */
	public static class Item  {
	  public String id;
	  public String stfid;
	  public String empid;
	  public String isleft;
	  public String text;
	  public String time;
	  public String type;
   }
	/**
	 * Holds a reference to the activity's list rather than a copy, so adding to list and then
	 * calling notifyDataSetChanged shows the change.
	 */
	private class MyListAdapter extends BaseAdapter{
		private List<Item> mListitem;
		private Context content;
		public MyListAdapter(Context c,List<Item> list) {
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
		@Override
		public int getItemViewType(int position) {
			Item entity = mListitem.get(position); 
			// isleft must be non-null here; "1" in any case maps to LEFT (1), everything else to
			// RIGHT (0).
			return entity.isleft.equalsIgnoreCase("1")?LEFT:RIGHT;
		}
		@Override
		public Object getItem(int position) {
			return mListitem.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position,View convertView,ViewGroup parent) {
			final Item us = (Item) getItem(position);
			Item prevItem = null;
			if(position>0){
			 prevItem = (Item) getItem(position-1);
			}
			String isComMsg = us.isleft;
			ViewHolder Holder = null;
				// A recycled view always comes from a row of the same view type, so its layout
				// side matches. The avatar is therefore loaded only at inflation: empidimg for the
				// peer side, the STFIDIMG pref for the own side.
				if (convertView == null) {
					Holder = new ViewHolder();
					if (isComMsg.equalsIgnoreCase("1")) {
						convertView = LayoutInflater.from(content).inflate(R.layout.my_private_letter_left, null);
						Holder.iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
						Picasso.with(content).load(empidimg).resize(200, 200).centerCrop().into(Holder.iv);
						Holder.iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(final View view) {
							}
						});
					} else {
						convertView = LayoutInflater.from(content).inflate(R.layout.my_private_letter_right, null);
						Holder.iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
						ImageUtil.smartLoadImg(Pref.getString(content,"STFIDIMG",null), Holder.iv);
						Holder.iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(final View view) {
							}
						});
					}
					Holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					Holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
					convertView.setTag(Holder);
				} else {
					Holder = (ViewHolder) convertView.getTag();
				}
				Holder.tv.setText(us.text);
				// prevItem is non-null whenever position > 0, and the && short-circuits otherwise.
				// A row whose time differs from the previous row's by at most 10, as
				// MyDate.getTimeDifference measures it, hides its timestamp.
				if (position > 0
						&& MyDate.getTimeDifference(prevItem.time,
								us.time) <= 10) {
					Holder.time.setVisibility(View.GONE);
				} else {
					// Expects "date time" with hyphen-separated date and colon-separated time. For
					// today's messages it shows an AM/PM label with the raw hour, so "15:30"
					// becomes 下午15:30 while hour 12 counts as morning. Other dates, or a date with
					// too few parts (year stays ""), show the full string.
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
				  // Re-attached on every bind so that the closure holds this position's item. Menu
				  // entry 0 copies and entry 1 deletes, following the order of the dialog_manue
				  // array. The method returns false, so the long click is reported as not
				  // consumed.
				  Holder.tv.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
						    new AlertDialog.Builder(ChatAction.this).setItems(R.array.dialog_manue, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which) {
									switch (which) {
									case 0:
										copyTalkItem(us, ChatAction.this);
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
	 /**
	  * Puts the trimmed message text on the clipboard.
	  */
	 private void copyTalkItem(Item us,Context context) {
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(us.text.trim());
	}
	/**
	 * A progress dialog stays up until either callback dismisses it. Only a result of exactly "1"
	 * removes the row.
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
		params.put("msid",us.id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				 dlg.dismiss();
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if (r.result.equals("1")) {
					// Item does not override equals, so remove matches this exact object, the one
					// captured when the row was bound.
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
	 * Caches a row's views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		 ImageView iv;
		 TextView tv;
		 TextView time;
	}
	 UserInfo quit;
	 UserInfo start;
	 /**
	  * The last message built by the send button.
	  */
	 UserInfo user;
	public class MyBroadcastReceiver extends BroadcastReceiver {
		    @Override
		    public void onReceive(Context context, Intent intent) { 
		    	// message: [0] sender, [1] text, [3] type, [4] isleft, [5] receiver, [6] sender name
		    	String[] mes = intent.getStringArrayExtra("message");
				// A logout message drops the socket thread registered under this user's id. Any
				// other type becomes a row or a push.
				if(!mes[3].equalsIgnoreCase("logout")) {
					Item it = new Item();
					it.stfid=mes[0];
					it.empid=mes[5];
					it.isleft=mes[4];
					it.text=mes[1];
					it.time=MyDate.getDateEN();
					it.type=mes[3];
					// An OutLine message only triggers a push to its receiver. Other messages join
					// the list when their sender is the current peer, and otherwise also trigger a
					// push.
					if(mes[3].equalsIgnoreCase("OutLine")){
						sendPushMes(mes[1], mes[6],mes[5]);
					}else{
						if(!mes[0].equalsIgnoreCase(empid)){
							sendPushMes(mes[1], mes[6],mes[5]);
						}else{
							ensureList();
							list.add(it);
							adapter.notifyDataSetChanged();
							// Scrolls to the new last row.
							mListview.setSelection(adapter.getCount()-1);
							SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
							String count=sharedata.getString("iitem", "");
							String voice=sharedata.getString("ivoice", "");
							// The notification sound plays only when the "data" prefs hold "1" for
							// both iitem and ivoice; a missing key reads as "" and keeps it
							// silent.
							if(count.equals("1")&&voice.equals("1")){
								MediaPlayer mp = MediaPlayer.create(ChatAction.this, R.raw.dingdong);
								// Each received message creates its own player, which releases
								// itself when playback completes.
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer p) {
										p.release();
									}
								});
								mp.start();
							}
						}
					}
				}else{
					ManageClientConServer.removeClientConServerIOSThread(Integer.parseInt(stfid));
				}
		    }
	}
	@Override
	protected String $getTitle() {
		return getIntent().getStringExtra("name");
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected int $getLayout() {
		return R.layout.my_private_letter_text;
	}
}
