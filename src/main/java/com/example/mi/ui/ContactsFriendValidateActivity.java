/*
 * Shows the stored user's pending friend-verification requests and lets each one be accepted,
 * deleted after confirmation, or opened in a detail screen. onCreate sends a first request (typ
 * "5" to CK_MBQ_FIND), and either of its callbacks then calls load(), which fetches the list (typ
 * "0" from STFS_CHECK) and hands it to paint. The list field is shared by the adapter, doAccept,
 * del and onActivityResult, and each of them finds its row by its position in that list. Accept
 * and delete both post to DEL_CHECK, differing only by typ "0" or "1", and change the list and row
 * in place instead of reloading.
 */
package com.example.mi.ui;

import android.graphics.Color;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 好友验证 界面
 */
public class ContactsFriendValidateActivity extends Base {
    /**
     * Empty-state layout. It is shown when the fetched list is empty or the last row is deleted,
     * and hidden otherwise.
     */
    private LinearLayout mLL;
    private TextView mTxt01;
    private TextView mTxt02;
    private TextView mTxt03;
    private TextView mTxt04;

    ListView lv;
    MyListAdapter adapter;
    /**
     * Stays null until load() succeeds. The adapter holds this same list object, so paint,
     * doAccept, del and onActivityResult can change it by position and then only notify the
     * adapter.
     */
    List<Friend_Info_Item> list;
    String _id = "";
    /**
     * Nothing in this class changes it from "0"; back and onBackPressed return it as the "red"
     * extra.
     */
    String fan = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lv = (ListView) findViewById(R.id.friend_validate_lv);
        mLL = (LinearLayout)findViewById(R.id.contacts_friend_validate_LL);
        mTxt01 = (TextView)findViewById(R.id.friend_validate_Txt01);
        // The first text view carries the empty-state message ("You have no friend verification
        // info yet"), and the other three are cleared.
        mTxt01.setText("您还没有好友验证信息喔!");
        mTxt02 = (TextView)findViewById(R.id.friend_validate_Txt02);
        mTxt02.setText("");
        mTxt03 = (TextView)findViewById(R.id.friend_validate_Txt03);
        mTxt03.setText("");
        mTxt04 = (TextView)findViewById(R.id.friend_validate_Txt04);
        mTxt04.setText("");
        // The list request is sent only from Isload()'s callbacks, so it waits until the
        // first request has answered.
        Isload();
    }

    /**
     * Reads ROOT, COMP and STFID from Pref on each call. If ROOT is missing, Java string
     * concatenation makes the URL begin with the text "null". The parsed Response is kept only in
     * a local, and both callbacks call load(), so the list request is made whatever this post
     * returns.
     */
    private void Isload() {
        AsyncHttpClient client = new AsyncHttpClient();

        String root = Pref.getString(this, "ROOT", null);
        String url = root + Const.CK_MBQ_FIND;

        RequestParams params = new RequestParams();

        String comp = Pref.getString(this, "COMP", null);
        String stfid = Pref.getString(this, "STFID", null);

        params.put("compCode", comp);
        params.put("stfid", stfid);
        params.put("typ", "5");

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String str) {
                // Every handler in this class runs the raw body through Parser.parse before giving
                // it to fastjson.
                str = Parser.parse(str);
                Response response = JSON.parseObject(str, Response.class);
                load();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                load();
            }
        });

    }

    /**
     * Posts to STFS_CHECK with typ "0". ContactsFriendsActivity uses the same endpoint with typ
     * "1" for the friend list.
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
        params.put("typ", "0");

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String str) {
                str = Parser.parse(str);
                list = JSON.parseArray(str, Friend_Info_Item.class);
                // An empty array only shows the empty-state layout and does not call paint, so
                // adapter stays null until a non-empty list arrives.
                if(list.size() == 0){
                    mLL.setVisibility(View.VISIBLE);
                }else {
                    mLL.setVisibility(View.GONE);
                    paint(list);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                toast("数据接口错误");
            }
        });
    }

    /**
     * Wraps the same list object the field holds, so later changes to the field's items show after
     * notifyDataSetChanged without a new adapter.
     */
    protected void paint(final List<Friend_Info_Item> list) {
        adapter = new MyListAdapter(this, list);
        lv.setAdapter(adapter);
    }

    /**
     * The item travels as JSON along with its row position. Request code 100 routes the answer to
     * onActivityResult, which uses the returned pos to find the row again.
     */
    protected void jump(Friend_Info_Item item,int pos) {
        Intent intent = new Intent(this, FriendInfoActivity.class);

        String json = JSON.toJSONString(item);
        intent.putExtra("json", json);
        intent.putExtra("pos",pos);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.animations_in, R.anim.animations_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Any other result is dropped, even for request codes
        // other than 100.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 100:
                    // The detail screen sends back the new flag. For example, "1" makes getView
                    // draw that row in the added state.
                    String flag = data.getStringExtra("flag");
                    // If the detail screen sends no pos, it defaults to 0, so the first row would
                    // be the one updated.
                    int pos = data.getIntExtra("pos", 0);
                    list.get(pos).flag = flag;
                    // Passes the same list back in. The real work is the notifyDataSetChanged
                    // inside update, which rebinds the visible rows.
                    adapter.update(list);
                break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Row positions are indexes into data, and getItemId returns the position itself.
     */
    private class MyListAdapter extends BaseAdapter {

        Context mContext;
        List<Friend_Info_Item> data;

        MyListAdapter(Context context, List<Friend_Info_Item> list) {
            this.mContext = context;
            this.data = list;
        }

        public void update(List<Friend_Info_Item> list) {
            data = list;
            notifyDataSetChanged();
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

        @SuppressLint({"ResourceAsColor", "NewApi"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The item and position are captured as finals for the listeners below. Because rows
            // are recycled, every listener is attached again on each bind, so it points at the row
            // now shown.
            final Friend_Info_Item item = (Friend_Info_Item) getItem(position);
            final int pos = position;

            final ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.friend_validate_item, null);

                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.friend_validate_img);
                holder.imgV = (ImageView) convertView.findViewById(R.id.friend_validate_imgV);
                holder.img_sex = (ImageView) convertView.findViewById(R.id.friend_validate_sex);
                holder.name = (TextView) convertView.findViewById(R.id.friend_validate_name);
                holder.company = (TextView) convertView.findViewById(R.id.friend_validate_company);
                // Company is hidden on every newly inflated row, although its text is still set on
                // each bind below.
                holder.company.setVisibility(View.GONE);
                holder.accept = (Button) convertView.findViewById(R.id.friend_item_add_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAccept(pos, v);
                }
            });

            // A missing sex falls back to the woman drawable.
            Picasso.with(mContext)
                    .load(item.img)
                    .error("男".equals(item.sex) ? R.drawable.man : R.drawable.woman)
                    .resize(200, 200).centerCrop()
                    .into(holder.img);
            holder.name.setText(item.name);
            holder.company.setText(item.company);

            // flag is dereferenced directly, so each item needs a non-null flag. Both branches set
            // clickability, background, text and colour, because a recycled view may still carry
            // the other state.
            if (item.flag.equalsIgnoreCase("1")) {
                holder.accept.setClickable(false);
                holder.accept.setBackgroundColor(Color.TRANSPARENT);
                holder.accept.setText("已添加");
                holder.accept.setTextColor(-9342607);
            } else {
                holder.accept.setClickable(true);
                holder.accept.setBackgroundResource(R.drawable.friend_validate_btn_bkg);
                holder.accept.setText("接受");
                holder.accept.setPadding(0, 0, 0, 0);
                holder.accept.setTextColor(Color.WHITE);
            }

            // Only the exact value "男" (male) gets the man icon. Any other value, null included,
            // gets the woman icon.
            if ("男".equals(item.sex)) {
                holder.img_sex.setImageResource(R.drawable.man_logo);
            } else {
                holder.img_sex.setImageResource(R.drawable.woman_logo);
            }

            // The imgV badge shows only when valid is "1".
            if ("1".equals(item.valid)) {
                holder.imgV.setVisibility(View.VISIBLE);
            } else {
                holder.imgV.setVisibility(View.GONE);
            }
            // A tap on the row opens the detail screen for the item bound at this position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jump(item,position);
                }
            });

            // Long press asks for confirmation before deleting. Returning true consumes the long
            // press, so the row click does not fire when the finger lifts.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A new dialog view is inflated on each long press.
                    View view = View.inflate(ContactsFriendValidateActivity.this, R.layout.del_personal_lable_dialog, null);
                    TextView content = (TextView) view.findViewById(R.id.dialog_content);
                    content.setText("确定删除？");
                    Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
                    Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
                    final Dialog dialog = new Dialog(ContactsFriendValidateActivity.this, R.style.dialog);
                    dialog.setContentView(view);
                    dialog.show();
                    OK.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The dialog closes right after del posts its request, without waiting
                            // for the server's answer.
                            del(position);
                            dialog.cancel();
                        }
                    });
                    Cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * Posts the row's keyid with typ "0". vw is the clicked accept button; View.findViewById
     * returns the view itself when its id matches, so bt below is that same button.
     */
    private void doAccept(final int position, final View vw) {
        String _id = list.get(position).keyid;
        AsyncHttpClient client = new AsyncHttpClient();

        String root = Pref.getString(this, "ROOT", null);
        String url = root + Const.DEL_CHECK;

        RequestParams params = new RequestParams();

        String comp = Pref.getString(this, "COMP", null);

        params.put("compCode", comp);
        params.put("keyid", _id);
        params.put("typ", "0");


        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String str) {
                str = Parser.parse(str);
                Response r = JSON.parseObject(str, Response.class);

                // Any result other than "1" only shows the failure toast, and both the row and the
                // list stay unchanged.
                if (r.result.equals("1")) {
                    // Storing "1" in flag keeps the row in the added state when getView binds it
                    // again. The direct restyling below gives feedback without a full rebind.
                    list.get(position).flag = r.result;
                    Button bt = (Button) vw.findViewById(R.id.friend_item_add_btn);
                    bt.setClickable(false);
                    bt.setBackgroundColor(Color.TRANSPARENT);
                    bt.setText("已添加");
                    bt.setTextColor(-9342607);
                    toast("添加成功！");
                } else {
                    toast("添加失败！");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                toast("未获取APP数据");
            }
        });

    }

    /**
     * Posts the row's keyid with typ "1" to the same DEL_CHECK endpoint that accept uses with typ
     * "0".
     */
    private void del(final int position) {
        String _id = list.get(position).keyid;

        AsyncHttpClient client = new AsyncHttpClient();

        String root = Pref.getString(this, "ROOT", null);
        String url = root + Const.DEL_CHECK;

        RequestParams params = new RequestParams();

        String comp = Pref.getString(this, "COMP", null);

        params.put("compCode", comp);
        params.put("keyid", _id);
        params.put("typ", "1");

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String str) {
                str = Parser.parse(str);
                Response r = JSON.parseObject(str, Response.class);

                if (r.result.equals("1")) {
                    // adapter.getItem(position) returns list.get(position), because the adapter
                    // holds this list. Removing that object takes the row out of both, and
                    // notifyDataSetChanged redraws.
                    list.remove(adapter.getItem(position));
                    adapter.notifyDataSetChanged();
                    // Re-checks emptiness so that deleting the last row brings back the
                    // empty-state layout.
                    if(list.size()==0){
                        mLL.setVisibility(View.VISIBLE);
                    }else {
                        mLL.setVisibility(View.GONE);
                    }
                    toast("删除成功！");
                } else {
                    toast("删除失败！");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                toast("数据接口错误");
            }
        });
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String $getTitle() {
        return "好友验证";
    }

    @Override
    protected int $getLayout() {
        return R.layout.contacts_friend_validate_activity;
    }

    /**
     * back and onBackPressed both finish with RESULT_OK and the "red" extra set to fan, so the
     * caller gets the same result either way.
     */
    @Override
    public void back(View v) {
        Intent result = new Intent();
        result.putExtra("red", fan);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("red", fan);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Cached row views, stored in each row's tag so a recycled view skips the findViewById calls.
     */
    private static class ViewHolder {
        ImageView img;
        ImageView img_sex;
        ImageView imgV;
        TextView name;
        TextView company;
        Button accept;
    }

    /**
     * Filled by fastjson from the list response by field name, and serialized again to JSON in
     * jump. flag is the field that doAccept and onActivityResult change.
     */
    public static class Friend_Info_Item {
        public String keyid;
        public String name;
        public String company;
        public String sex;
        public String img;
        public String valid;
        public String typ;
        public String flag;
        public String id;
    }
}
