/*
 * Lists records for the current approver and opens WaitXiuJiaApproveCountActivity for the one
 * tapped. onCreateView registers a receiver for "action.refreshXiujia", sets an adapter with an
 * empty list, and posts the stored HRMEMPID as "approver" to ROOT + "HRM_HandleAttVct/viewValid".
 * The body is unwrapped by Parser.parse, read by fastjson into XiuJiaItem objects and swapped into
 * the adapter. Each matching broadcast goes through the handler and repeats the request, so the
 * list reloads while the receiver stays registered.
 */
package com.example.mi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class WaitApproverXiuJiaFragment extends Fragment {
    private ListView mList;
    /**
     * Must exist before the first response arrives, which is why initView runs before LoadXiuJia
     * in onCreateView.
     */
    XiuJiaAdapter xiujiaAdapter;
    private List<XiuJiaItem> list;

    /**
     * Any message restarts the request; the receiver below sends one message per matching
     * broadcast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadXiuJia();
            super.handleMessage(msg);
        }
    };

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Compares the action text although the registered filter already admits only this
            // action.
            if (action.equals("action.refreshXiujia")) {
                //执行更新数据列表操作
                Message msg = new Message();
                msg.arg1 = 1;
                handler.sendMessage(msg);

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wait_approve_list, container, false);
        //注册更新数据的广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshXiujia");
        // Registered on the host activity; onDestroy unregisters it from the activity again, so
        // the two calls must stay paired.
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        initView(view);
        LoadXiuJia();
        return view;
    }

    private void initView(View v) {
        mList=(ListView)v.findViewById(R.id.wait_xiujia_list);
        xiujiaAdapter=new XiuJiaAdapter(getActivity(), new ArrayList<XiuJiaItem>());
        mList.setAdapter(xiujiaAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(getActivity(),WaitXiuJiaApproveCountActivity.class);
                // The list has no header, so the click position indexes the adapter data directly.
                XiuJiaItem xitem=(XiuJiaItem)adapterView.getItemAtPosition(i);
                // The whole item, including pkvl, travels as JSON text under "json" for the next
                // screen to read.
                String json=JSON.toJSONString(xitem);
                intent.putExtra("json",json);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }

    private void LoadXiuJia() {
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + "HRM_HandleAttVct/viewValid";
        RequestParams params = new RequestParams();
        String stfid= Pref.getString(getActivity(), "HRMEMPID", null);
        params.put("approver", stfid);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                String json= Parser.parse(content);
                // fastjson maps each element of the unwrapped body onto the public fields of
                // XiuJiaItem by name.
                list=JSON.parseArray(json,XiuJiaItem.class);
                xiujiaAdapter.update(list);

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A response can arrive after the fragment has detached; with no activity there is
                // no context for the toast, so it is skipped.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class ViewHolder{
        TextView tName;
        TextView tJiaBie;
        TextView tTime;
        TextView tDate;

    }
    /**
     * Rows come from the list reference given to the constructor or to update; getItemId returns
     * the position.
     */
    public class XiuJiaAdapter extends BaseAdapter{
        List<XiuJiaItem> data;
        Context mContext;
        XiuJiaAdapter(Context c,List<XiuJiaItem>list){
            mContext=c;
            data=list;
        }
        /**
         * Replaces the reference rather than the contents, and notifyDataSetChanged makes the
         * ListView query getCount and getView again.
         */
        public void update(List<XiuJiaItem>list){
            data=list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
           XiuJiaItem xitem=(XiuJiaItem)getItem(i);
            ViewHolder vh=null;
            // The four text views are looked up only when a new row is inflated; recycled rows
            // reuse the holder stored in their tag.
            if(view==null){
                view=LayoutInflater.from(mContext).inflate(R.layout.wait_approve_xiujia_list_item, null);
                vh=new ViewHolder();
                vh.tName=(TextView)view.findViewById(R.id.wait_xiujia_name);
                vh.tJiaBie=(TextView)view.findViewById(R.id.wait_xiujia_jiabie);
                vh.tTime=(TextView)view.findViewById(R.id.wait_xiujia_time);
                vh.tDate=(TextView)view.findViewById(R.id.wait_xiujia_date);
                view.setTag(vh);
            }else{
                vh=(ViewHolder)view.getTag();
            }

            // All four texts are set for every row, so a recycled view never keeps the previous
            // item's values; state is not shown in the row.
            vh.tName.setText(xitem.name);
            vh.tJiaBie.setText(xitem.type);
            vh.tTime.setText(xitem.days);
            vh.tDate.setText(xitem.time);

            return view;
        }
    }
    /**
     * Mapped by fastjson from the viewValid response and serialized back out as the click extra,
     * which carries pkvl with it.
     */
    public static class XiuJiaItem {
        public String name;
        public String type;
        public String days;
        public String time;
        public String state;
        public String pkvl;
    }
}
