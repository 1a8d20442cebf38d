/*
 * Lets the user pick one entry from a server-supplied list or type free text, and returns the
 * choice to the calling activity. load posts a request with the stored company code and typ "4",
 * parses the reply into res, and paint shows every entry. Each edit of the search box rebuilds the
 * adapter from the entries whose comp contains the typed text. Tapping a row, or the confirm
 * button with non-empty text, finishes with RESULT_OK and the text under the "comp" extra. The
 * return control finishes with RESULT_OK and no data.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddHangYeActivity extends Activity implements View.OnClickListener{
    private Button mSure;
    private LinearLayout mReturn, mDelHistory;
    protected EditText inputSearch;
    ListView lv;
    private MyListAdapter adapter;
    public RequestParams params = new RequestParams();
    /**
     * Null until load's success callback parses a reply, and read by the text watcher.
     */
    AddGongSiMingChengActivity.Res res;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.add_gong_si_ming_cheng_activity);
        mSure = (Button) findViewById(R.id.add_gong_si_sure_btn);
        mReturn = (LinearLayout) findViewById(R.id.add_gong_si_return_tv);
        mDelHistory = (LinearLayout) findViewById(R.id.del_history);
        mDelHistory.setOnClickListener(this);
        mSure.setOnClickListener(this);
        mReturn.setOnClickListener(this);
        // The request runs asynchronously, and its success callback calls paint, which uses lv,
        // assigned a few lines below.
        load();
        inputSearch = (EditText)findViewById(R.id.add_gong_si_text_et);
        // The text comes from the "str" extra. It is set before the watcher is attached, so a
        // prefilled value does not filter the list.
        this.inputSearch.setText(getIntent().getStringExtra("str"));
        // Puts the caret after the prefilled text so typing appends to it.
        this.inputSearch.setSelection(inputSearch.getText().length());
        lv = (ListView) findViewById(R.id.add_gong_si_list_lv);
        inputSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {

            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String text = charSequence.toString();

                // Clearing the text only hides the clear control; the adapter currently on lv is
                // left as it was.
                if (charSequence.length() == 0) {
                    AddHangYeActivity.this.mDelHistory.setVisibility(View.GONE);
                }
                else {
                    AddHangYeActivity.this.mDelHistory.setVisibility(View.VISIBLE);
                    // the list is not loaded yet or loading failed
                    if (res == null || res.type == null) {
                        return;
                    }
                    // match the typed text literally, not as a regular expression
                    Pattern patten = Pattern.compile(Pattern.quote(text));
                    List<AddGongSiMingChengActivity.Res.Item> lv_list = new ArrayList<AddGongSiMingChengActivity.Res.Item>();
                    for (int i = 0;i < res.type.size();i++) {
                        AddGongSiMingChengActivity.Res.Item item = res.type.get(i);
                        // find looks for the text anywhere in comp and is case-sensitive, so
                        // "Bank" does not match "bank".
                        Matcher matcher = patten.matcher(item.comp);
                        if (matcher.find()) {
                            lv_list.add(item);
                        }
                        // This runs inside the loop, so an empty res.type keeps the previous
                        // adapter. Otherwise the last pass leaves lv showing the full filtered
                        // list.
                        adapter = new MyListAdapter(getApplicationContext(),lv_list);
                        lv.setAdapter(adapter);
                    }

                }
            }
        });
    }
    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(this, "ROOT", null);
        // Base URL from the ROOT preference plus the endpoint constant. A missing preference
        // becomes the text "null" through String.valueOf.
        String url = new StringBuilder(String.valueOf(root)).append(Const.VIEW_BACK).toString();
        RequestParams params = new RequestParams();
        String comp = Pref.getString(this, "COMP", null);
        params.put("compCode", comp);
        // Selects which list the server returns. The school picker in this document sends "2" to
        // the same endpoint.
        params.put("typ", "4");
        params.put("text", "");

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                String json = Parser.parse(response);
                // Kept in res for the text watcher. paint shows the whole list until the user
                // types.
                res = JSON.parseObject(json, AddGongSiMingChengActivity.Res.class);
                if ((res != null) && (res.type != null)) {
                    paint(res.type);
                }
            }

            @Override
            public void onFailure(Throwable t, String response) {
                // On failure res stays null, so the watcher returns early and no click listener is
                // ever attached.
                Toast.makeText(AddHangYeActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Shows the whole loaded list. Items are read through the ListView's current adapter, so a
     * click always resolves against the list on screen, filtered once the user types. Before a
     * successful load, taps do nothing.
     */
    private void paint(final List<AddGongSiMingChengActivity.Res.Item> list) {
        adapter = new MyListAdapter(getApplicationContext(), list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads through the adapter currently on lv, so the position maps to the filtered
                // rows after a search.
                AddGongSiMingChengActivity.Res.Item item = (AddGongSiMingChengActivity.Res.Item) parent.getItemAtPosition(position);
                back(item);
            }
        });
    }

    /**
     * Returns the tapped entry's comp under the same "comp" key that backbt uses for typed text.
     */
    private void back(AddGongSiMingChengActivity.Res.Item item) {
        Intent intent = new Intent();
        intent.putExtra("comp", item.comp);
        this.setResult(RESULT_OK, intent);
        finish();
    }
    private void backbt(){
        Intent intent = new Intent();
        // Empty text shows a toast and keeps the screen open. Text made only of spaces is not
        // empty here and is returned unchanged.
        if (inputSearch.getText().toString().length() == 0){
            Toast.makeText(this, "请输入职位名称！", Toast.LENGTH_SHORT).show();
        }else {
            intent.putExtra("comp", inputSearch.getText().toString());
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_gong_si_sure_btn:
                backbt();
                break;
            case R.id.add_gong_si_return_tv:
                FanHuiShangYiCeng();
                break;
            case R.id.del_history:
                // setText("") also fires the watcher, which hides the control too. The adapter
                // keeps the last filtered rows.
                this.inputSearch.setText("");
                mDelHistory.setVisibility(View.GONE);
                break;
        }
    }
    private void FanHuiShangYiCeng(){
        // RESULT_OK with no Intent. AddWorkExperienceActivity checks data for null, so it leaves
        // its field unchanged.
        this.setResult(RESULT_OK);
        finish();
    }
    /**
     * Displays each entry's comp in one row. It keeps the given list itself, and the activity
     * creates a new adapter for each new list.
     */
    protected class MyListAdapter extends BaseAdapter {
        List<AddGongSiMingChengActivity.Res.Item> data;
        Context mContext;

        MyListAdapter(Context context, List<AddGongSiMingChengActivity.Res.Item> list) {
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
            // The position doubles as the row id because entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddGongSiMingChengActivity.Res.Item item = (AddGongSiMingChengActivity.Res.Item) getItem(position);
            ViewHolder holder;
            // Inflates a row only when the ListView has no recycled view to reuse. A recycled row
            // already carries its ViewHolder as the tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.att_list_item, null);
                holder = new ViewHolder();

                holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv1.setText(item.comp);
            return convertView;
        }
    }
    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView tv1;
    }

}
