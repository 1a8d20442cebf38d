/*
 * Shows the user's purse. On creation it sets up a list with an empty adapter, then posts compCode
 * and stfid from Pref to ROOT + MBQ_QIANBAO. The parsed JSON array replaces the adapter's data,
 * and the first entry's yue and sr fill the two header labels. Tapping the tixian label opens
 * MyPurseTiXianActivity with request code 801. When that screen returns an intent whose "result"
 * extra is "success", the list is loaded again. PurseAdapter renders each PurseItem through a
 * ViewHolder kept in the row's tag.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyPurseActivity extends Base {
    private TextView mAccountBalance;
    private TextView mAccruedIncome;
    private ListView listPurse;
    private PurseAdapter adapter;
    /**
     * Holds the last loaded array; the adapter is given this same reference rather than a copy.
     */
    private List<PurseItem> list;
    private TextView mTixian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Order matters: Load's callback writes to the adapter and labels that initView creates.
        initView();
        Load();
    }

    private void initView() {
        mAccountBalance = (TextView) findViewById(R.id.my_purse_note);
        mAccruedIncome = (TextView) findViewById(R.id.my_purse_income);

        listPurse = (ListView) findViewById(R.id.my_purse_list);
        // Starts empty, so the list shows no rows until the first response arrives.
        adapter = new PurseAdapter(MyPurseActivity.this, new ArrayList<PurseItem>());
        listPurse.setAdapter(adapter);

        mTixian = (TextView) findViewById(R.id.tixian);
        mTixian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent tixian = new Intent(MyPurseActivity.this, MyPurseTiXianActivity.class);
                // 801 must match the case handled in onActivityResult, or a successful return will
                // not trigger a reload.
                startActivityForResult(tixian, 801);
            }
        });
    }

    private void Load() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Preferences are read on every call, so the next Load uses a changed value.
        String root = Pref.getString(this, "ROOT", null);
        String url = root + Const.MBQ_QIANBAO;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(this, "COMP", null);
        String stfid = Pref.getString(this, "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String resp) {
                // The raw response goes through Parser.parse before fastjson reads it.
                String s = Parser.parse(resp);

                // fastjson fills PurseItem's public fields by matching JSON keys, so the field
                // names must match the server's keys.
                list = JSON.parseArray(s, PurseItem.class);

                adapter.update(list);
                // The header is only rewritten when the array has at least one entry; an empty
                // array leaves the earlier text in place.
                if (list.size() > 0) {
                    // The value is parsed as a float and printed back, so "12" shows as "12.0".
                    mAccountBalance.setText(Float.valueOf(list.get(0).yue).toString());
                    mAccruedIncome.setText(Float.valueOf(list.get(0).sr).toString());
                }
            }

            @Override
            public void onFailure(Throwable e, String errMsg) {
                // On failure the list and header keep whatever they showed before.
                Toast.makeText(MyPurseActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 801:
                // Only the "result" extra is checked, not resultCode; returning with no intent
                // skips the reload.
                if (data != null && "success".equals(data.getStringExtra("result"))) {
                    Load();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String $getTitle() {
        return "我的钱包";
    }

    @Override
    protected int $getLayout() {
        return R.layout.my_purse;
    }


    /**
     * Every field is a String, and numeric ones are parsed only when shown. Being a static nested
     * class lets fastjson construct it without an outer instance.
     */
    public static class PurseItem {
        public String sr;
        public String time;
        public String ly;
        public String sm;
        public String lx;
        public String je;
        public String yue;

    }

    private class PurseAdapter extends BaseAdapter {
        Context mContext;
        List<PurseItem> data;

        PurseAdapter(Context context, List<PurseItem> list) {
            this.mContext = context;
            this.data = list;
        }

        /**
         * Swaps in the caller's list without copying it, then asks the ListView to redraw.
         */
        public void update(List<PurseItem> list) {
            data = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            PurseItem mItem = (PurseItem) getItem(position);
            // A row is inflated only when there is no recycled view; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.my_purse_item, null);
                vh.typeImg = (ImageView) convertView.findViewById(R.id.typeImg);
                vh.typeName = (TextView) convertView.findViewById(R.id.typeName);
                vh.time = (TextView) convertView.findViewById(R.id.time);
                vh.content = (TextView) convertView.findViewById(R.id.content);
                vh.company = (TextView) convertView.findViewById(R.id.company);
                vh.money = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.typeName.setText(mItem.ly);
            vh.time.setText(mItem.time);
            // je must hold a decimal number; for example "-5" is shown as "-5.0".
            float money = Float.valueOf(mItem.je);
            vh.money.setText(String.valueOf(money));

            // the description may carry the company name after an '@'
            String[] msg = mItem.sm.split("@");
            // "pay@Shop" shows "pay" and "Shop". "a@b@c" shows only "a" and "b". Text with no '@'
            // splits into one element, so the company line is hidden.
            if (msg.length >= 2) {
                vh.content.setText(msg[0]);
                vh.company.setText(msg[1]);
                // Visibility is set in both branches because a recycled row may still carry the
                // other state.
                vh.company.setVisibility(View.VISIBLE);
            } else {
                vh.content.setText(msg[0]);
                vh.company.setVisibility(View.GONE);
            }

            // lx is trimmed, so surrounding spaces still match "收入"; any other value gets the pay
            // icon.
            if ("收入".equals(mItem.lx.trim())) {
                vh.typeImg.setImageResource(R.drawable.purse_income);
            } else {
                vh.typeImg.setImageResource(R.drawable.purse_pay);
            }
            return convertView;
        }

    }

    private static class ViewHolder {
        TextView typeName;
        TextView time;
        TextView money;
        TextView content;
        TextView company;
        ImageView typeImg;
    }
}
