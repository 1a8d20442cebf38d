/*
 * Shows three fixed notice groups, each with a badge for its unread count. onCreate must call
 * paint first so that the adapter exists. It then fires checkNum for indexes 0 to 2, and each call
 * posts flag index+1 to Const.SHANG_JI_TONG_ZHI. Each reply is parsed into ShangJiTongZhi2.Item
 * objects, counted with YeWu.filterUnread, stored in the adapter and redrawn. Tapping a row opens
 * ShangJiTongZhi2 with the same flag, and menu item1 opens FaBuTongZhi. Both use request code 100,
 * and an OK result from either reruns all three counts.
 */
package com.example.breadQ;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.constant.Const;
import com.quametec.fragment.YeWu;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ShangJiTongZhi extends Base {
    /**
     * Created by paint and read by updateNum. Replies arriving before paint has run would find it
     * null, which is why onCreate calls paint first.
     */
    MyListAdapter adapter;
    @SuppressWarnings("unused")
    private static class ViewHolder {
        ImageView tv1;
        TextView tv2;
        TextView unread;
    }
    protected String $getTitle() { return "上级通知"; }
    protected int $getLayout() { return R.layout.listview; }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shang_ji_tong_zhi, menu);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch(item.getItemId()) {
        case R.id.item1: {
            startActivityForResult(new Intent(this, FaBuTongZhi.class), 100);
        }
        break;
        // Item2 takes no action. Both item1 and item2 return false; other items return the
        // parent's result.
        case R.id.item2: {
            break;
        }
        default: consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        paint();
        for (int i = 0; i < 3; i++)
            checkNum(i);
    }
    private void paint()
    {
        ListView lv = (ListView)findViewById(R.id.lv);
        adapter = new MyListAdapter(this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View arg1,
                    final int pos, long arg3) {
                Intent intent = new Intent(ShangJiTongZhi.this, ShangJiTongZhi2.class);
                // Row positions 0 to 2 map to flags 1 to 3, the same flags checkNum sends.
                intent.putExtra("flag", pos+1);
                startActivityForResult(intent, 100);
            }

            
        });
    }

    private void checkNum(final int index)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(this, "ROOT", null);
        final String url = root + Const.SHANG_JI_TONG_ZHI;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(this, "COMP", null);
        String stfid = Pref.getString(this, "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        // Replies may come back in any order. Each writes only its own index slot, so the order
        // does not matter.
        params.put("flag", String.valueOf(index+1));
        client.post(url, params, new AsyncHttpResponseHandler() {
            public void onSuccess(String response)
            {
                String json = (String) Parser.parse(response);
                List<ShangJiTongZhi2.Item> list = JSON.parseArray(json, ShangJiTongZhi2.Item.class);
                updateNum(index, list);
            }
            // On failure the badge keeps its previous count, which starts at 0.
            public void onFailure(Throwable e, String response)
            {
                // do nothing
            }
        });
    }
    private void updateNum(int index, List<ShangJiTongZhi2.Item> list)
    {
        // The badge number is the length of the array that filterUnread returns for this group's
        // items.
        String[] unread = YeWu.filterUnread(this, list);
        adapter.updateNum(index, unread.length);
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data)
    {
        // Only RESULT_OK refreshes. Both launches use code 100, so either returning OK reruns all
        // three counts after the inherited parentShouldUpdateNum.
        if (resultCode != RESULT_OK) return;
        switch(requestCode) {
        case 100: {
            parentShouldUpdateNum();
            for (int i = 0; i < 3; i++) checkNum(i);
            break;
        }
        }
    }
    protected class MyListAdapter extends BaseAdapter {
        String data[] = {"本周通知", "本月通知", "更多通知"};
        /**
         * One count per row, starting at 0, so no badge shows until a reply arrives.
         */
        int unread[] = new int[3];
        Context mContext;
        MyListAdapter(Context context)
        {
            mContext = context;
        }
        /**
         * index must be 0 to 2, or the array access throws.
         */
        public void updateNum(int index, int num) { unread[index] = num; }
        
        @Override
        public int getCount() { return data.length; }
        @Override
        public Object getItem(int position) { return data[position]; }
        @Override
        public long getItemId(int position) { return position; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            String item = (String)getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sjtz_itemh, null);
                holder = new ViewHolder();
                holder.tv1 = (ImageView)convertView.findViewById(R.id.tv1);
                holder.tv2 = (TextView)convertView.findViewById(R.id.tv2);
                holder.unread = (TextView)convertView.findViewById(R.id.unread);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();
            holder.tv2.setText(item);
            // Visibility is set in both branches because a recycled row may still show the badge
            // from another position.
            if (unread[position] > 0) {
                holder.unread.setText(String.valueOf(unread[position]));
                holder.unread.setVisibility(View.VISIBLE);
            }
            else holder.unread.setVisibility(View.GONE);
            return convertView;
        }
    }
}
