/*
 * onCreate asks for READ_CONTACTS on API 23 and up, and otherwise loads straight away. load takes
 * the deduplicated mobile numbers from readContacts and joins numbers and names into two
 * "#"-separated strings. It posts them with the company and staff ids from Pref, turns the reply
 * into Item rows and hands them to MyListAdapter. The two header buttons open the search screen
 * and the invite screen.
 */
package com.example.mi.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.adapter.MyListAdapter;
import com.example.mi.entity.PhoneName;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友: search a user by phone number, invite friends, and the phone's address book matched
 * against the users: a user can be added (flag "0"), anyone else invited by SMS (flag "2", the
 * phone in company) or shown as already invited (any other flag). MyListAdapter draws the rows.
 */
public class ContactsAddHYActivity extends Base implements View.OnClickListener {

	/**
	 * This request code is matched again in onRequestPermissionsResult.
	 */
	private static final int READ_CONTACTS = 1;
	private ListView lv;
	private TextView mEmpty;
	/**
	 * Filled from the server's reply. fastjson maps the JSON keys onto Item's field names, so
	 * those names must match the reply.
	 */
	List<Item> list;

	public static class Item {
		public String id;
		public String name;
		public String company;
		public String flag;
		public String img;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.contacts_addhy_head).setVisibility(View.VISIBLE);
		findViewById(R.id.contacts_addhy_search).setOnClickListener(this);
		findViewById(R.id.contacts_addhy_invite).setOnClickListener(this);
		lv = (ListView) findViewById(R.id.contact_addhy_LV);
		mEmpty = (TextView) findViewById(R.id.contacts_addhy_empty);
		// Below API 23 the permission is granted at install, so the contacts are read directly.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, READ_CONTACTS);
		} else {
			load();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as on a cancelled request, is treated as a denial.
		if (requestCode == READ_CONTACTS && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			load();
		} else {
			mEmpty.setText("未获得读取通讯录的权限");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_addhy_search:
			startActivity(new Intent(this, ContactsAddFriendActivity.class));
			break;
		case R.id.contacts_addhy_invite:
			startActivity(new Intent(this, YaoQingHaoYouActivity.class));
			break;
		default:
			break;
		}
	}

	/** The address book's mobile numbers (11 digits, without +86), one entry per number. */
	private List<PhoneName> readContacts() {
		List<PhoneName> result = new ArrayList<PhoneName>();
		// Numbers already taken, so a number stored under two contacts is sent only once.
		List<String> seen = new ArrayList<String>();
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (c == null) {
			return result;
		}
		try {
			while (c.moveToNext()) {
				String name = c.getString(0);
				// Every non-digit is removed. A "+86 " prefix followed by 11 digits therefore
				// becomes 13 digits starting with 86, and the prefix is then cut off.
				String phone = c.getString(1) == null ? "" : c.getString(1).replaceAll("\\D", "");
				if (phone.length() == 13 && phone.startsWith("86")) {
					phone = phone.substring(2);
				}
				// Any other length, such as a landline or a short code, is dropped.
				if (phone.length() == 11 && !seen.contains(phone)) {
					seen.add(phone);
					// A contact with no name is listed under its number.
					result.add(new PhoneName(name == null || name.length() == 0 ? phone : name, phone));
				}
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** Sends the numbers and names, each joined with "#", and shows the matched list. */
	private void load() {
		List<PhoneName> contacts = readContacts();
		if (contacts.isEmpty()) {
			mEmpty.setText("通讯录中暂无联系人");
			return;
		}
		StringBuilder phones = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (PhoneName p : contacts) {
			phones.append(phones.length() > 0 ? "#" : "").append(p.phone);
			// "#" is removed from names so the server cannot mistake it for a separator; numbers
			// are digits only. Both strings hold the same number of entries, so the i-th name
			// pairs with the i-th number.
			names.append(names.length() > 0 ? "#" : "").append(p.name.replace("#", ""));
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.VIEW_CONTACTS;
		RequestParams params = new RequestParams();
		params.put("compCode", Pref.getString(this, "COMP", null));
		params.put("stfid", Pref.getString(this, "STFID", null));
		params.put("phone", phones.toString());
		params.put("name", names.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The reply goes through Parser.parse before it is read as an array of Item.
				String json = Parser.parse(response);
				list = JSON.parseArray(json, Item.class);
				// A null or empty match shows the same message as an empty address book.
				if (list == null || list.isEmpty()) {
					mEmpty.setText("通讯录中暂无联系人");
					return;
				}
				mEmpty.setVisibility(View.GONE);
				lv.setAdapter(new MyListAdapter(ContactsAddHYActivity.this, list));
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// On failure the empty view keeps its text and only a toast is shown.
				toast("未获取APP数据");
			}
		});
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "添加好友";
	}

	@Override
	protected int $getLayout() {
		return R.layout.contacts_addhy;
	}
}
