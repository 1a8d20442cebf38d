/*
 * Shows the user's friends ordered by the first letter of each name, with a side letter bar that
 * scrolls to the first matching row. load fetches the list (typ "1" from STFS_CHECK). paint gives
 * each item a letter from the first character of its name, sorts the list, adds a footer with the
 * contact count and installs the adapter. A row tapped opens its detail screen with request code
 * 100, and a RESULT_OK reply removes that row and updates the count. The side-bar callback shows
 * the touched letter in an overlay, and han hides it a second after the last touch.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.entity.PinyinComparator;
import com.example.mi.util.MySideBar;
import com.example.mi.util.SpellUtil;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class ContactsFriendsActivity extends Base implements
MySideBar.OnTouchingLetterChangedListener {
    private ListView lvShow;
    private MySideBar myView;
    private TextView overlay;
    /**
     * The Runnable that han posts to hide the letter overlay. Keeping a single instance lets
     * removeCallbacks cancel a pending hide.
     */
    private OverlayThread overlayThread = new OverlayThread();
    /**
     * Null until load succeeds; alphaIndexer checks for this.
     */
    private List<Item> list;
    private PinyinComparator pinyinComparator;
    ContactsFriendsAdapter adapter;

    /**
     * Footer count label. It is created in paint, and onActivityResult rewrites it after a
     * removal.
     */
    private TextView person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lvShow = (ListView) findViewById(R.id.lvShow);
        myView = (MySideBar) findViewById(R.id.myView);
        overlay = (TextView) findViewById(R.id.tvLetter);
        lvShow.setTextFilterEnabled(true);

        // Stays hidden until the side bar reports a letter.
        overlay.setVisibility(View.INVISIBLE);
        myView.setOnTouchingLetterChangedListener(this);

        pinyinComparator = new PinyinComparator();

        load();
    }

    /**
     * On success the list is parsed and painted. On failure only a toast appears, so list and
     * adapter stay null.
     */
    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();

        String root = Pref.getString(this, "ROOT", null);
        String url = root + Const.STFS_CHECK;

        RequestParams params = new RequestParams();

        String comp = Pref.getString(this, "COMP", null);
        String stfid = Pref.getString(this, "STFID", null);

        params.put("compCode", comp);
        params.put("stfid", stfid);
        params.put("typ", "1");

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String str) {
                str = Parser.parse(str);
                list = JSON.parseArray(str, Item.class);
                paint(list);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                toast("未获取APP数据");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 100:
                    // Removes the row at the returned position (default 0) from the list the
                    // adapter shares. For example, with 12 contacts the footer then reads "11
                    // 位联系人" (11 contacts).
                    int pos = data.getIntExtra("pos", 0);
                    list.remove(adapter.getItem(pos));
                    adapter.notifyDataSetChanged();
                    person.setText(list.size() + " 位联系人");
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Each name must be non-null and non-empty, because substring(0, 1) throws otherwise. The
     * first character goes through SpellUtil, and the upper-cased result becomes the item's
     * letter.
     */
    protected void paint(final List<Item> list) {
        for (int i = 0; i < list.size(); i++) {
            String _pinyin = list.get(i).name.substring(0, 1);
            String pinyin = SpellUtil.converterToFirstSpell(_pinyin);
            list.get(i).letter = pinyin.toUpperCase();
        }

        /**放置底部信息*/
        View view = LayoutInflater.from(this).inflate(R.layout.activity_foo, null);
        // The footer shows the count of all loaded items, for example "5 位联系人" (5 contacts) for
        // five friends.
        person = (TextView) view.findViewById(R.id.textperson);
        person.setText(list.size() + " 位联系人");
        // Added before setAdapter, which older Android versions require for footers. The ListView
        // then wraps the adapter, and the footer takes position list.size().
        lvShow.addFooterView(view);
        /**放置底部信息end*/

        Collections.sort(list, pinyinComparator);

        adapter = new ContactsFriendsAdapter(this, list);
        lvShow.setAdapter(adapter);
        // Row positions, the section headers and alphaIndexer all follow the order the sort leaves
        // the list in.
        lvShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos,
                                    long id) {
                // the footer sits at position list.size()
                if (pos != list.size()) {
                    // There are no header views, so pos is the index into list and is what
                    // onActivityResult later removes.
                    Item item = (Item) adapter.getItemAtPosition(pos);
                    jump(item, pos);
                }
            }
        });
    }

    private void jump(final Item item, int pos) {
        Intent intent = new Intent(this, ContactsFriendsItemActivity.class);

        String json = JSON.toJSONString(item);
        intent.putExtra("json", json);
        intent.putExtra("pos", pos);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.animations_in, R.anim.animations_out);
    }

    /**
     * Positions are indexes into data, which is the same list object as the activity's list field.
     */
    public class ContactsFriendsAdapter extends BaseAdapter {

        Context mContext;
        List<Item> data;

        ContactsFriendsAdapter(Context context, List<Item> list) {
            this.mContext = context;
            this.data = list;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = (Item) getItem(position);

            ViewHolder vh;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.contacts_friends_listitem, null);
                vh = new ViewHolder();
                vh.mFImg = (ImageView) convertView.findViewById(R.id.friends_img_top);
                vh.Img = (ImageView) convertView.findViewById(R.id.friends_img);
                vh.mTName = (TextView) convertView.findViewById(R.id.friends_text_name);
                vh.tv_log = (TextView) convertView.findViewById(R.id.feiends_AZ);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            //取出记录的Catalog
            String catalog = item.letter;

            // The first row always shows its letter header.
            if (position == 0) {
                vh.tv_log.setVisibility(View.VISIBLE);
                vh.tv_log.setText(catalog);
            } else {
                Item i = (Item) data.get(position - 1);
                //得到前一个Catalog
                String lastCatalog = SpellUtil.converterToFirstSpell(i.letter);
                // The header is hidden when this row's letter equals the value computed from the
                // previous row's letter, and shown otherwise. Both branches set visibility because
                // recycled views keep their earlier state.
                if (catalog.equals(lastCatalog)) {
                    vh.tv_log.setVisibility(View.GONE);
                } else {
                    vh.tv_log.setVisibility(View.VISIBLE);
                    vh.tv_log.setText(catalog);
                }
            }
            // sex is dereferenced directly here, so a null sex throws; only "男" (male) picks the
            // man fallback image.
            Picasso.with(mContext).load(item.img)
                    .error(item.sex.equals("男") ? R.drawable.man : R.drawable.woman)
                    .resize(200, 200).centerCrop().into(vh.mFImg);
            vh.mTName.setText(item.name);
            if ("1".equals(item.valid)) {
                vh.Img.setVisibility(View.VISIBLE);
            } else {
                vh.Img.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    private static class ViewHolder {
        ImageView Img;
        ImageView mFImg;
        TextView mTName;
        TextView tv_log;
    }

    /**
     * Filled by fastjson by field name. paint overwrites letter locally before sorting.
     */
    public static class Item {
        public String typ;
        public String id;
        public String name;
        public String company;
        public String sex;
        public String img;
        public String valid;
        public String flag;
        public String letter;
        public String keyid;
    }

    /**
     * Each new letter cancels the pending hide and posts another one, so the overlay disappears
     * one second after the last change. The list then jumps to the index that alphaIndexer
     * returns.
     */
    @Override
    public void onTouchingLetterChanged(String s) {

        overlay.setText(s);
        overlay.setVisibility(View.VISIBLE);
        han.removeCallbacks(overlayThread);
        han.postDelayed(overlayThread, 1000);

        int position = alphaIndexer(s);
        lvShow.setSelection(position);

    }

    /**
     * A linear scan that returns the first index whose letter starts with s, or 0 when list is
     * null or nothing matches. For example, with letters [A, B, D], "D" gives 2 and "C" gives 0.
     */
    public int alphaIndexer(String s) {
        int position = 0;
        if (list == null) {
            return position;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).letter.startsWith(s)) {
                position = i;
                break;
            }
        }
        return position;
    }

    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }

    /**
     * Created with the no-argument constructor while the activity is built, so it uses that
     * thread's looper and runs the hide on the UI thread.
     */
    private Handler han = new Handler() {

    };

    /**
     * back and onBackPressed both finish with result code 100 and no data, not with RESULT_OK.
     */
    @Override
    public void back(View v) {
        setResult(100);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(100);
        finish();
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String $getTitle() {
        return "好友通讯录";
    }

    @Override
    protected int $getLayout() {
        return R.layout.contacts_friends;
    }
}
