/*
 * Shows a list of records fetched for the current approver and opens a detail screen for the one
 * tapped. onCreateView registers a receiver for the "action.refreshWaichu" broadcast, sets an
 * adapter with an empty list, then posts the stored HRMEMPID as "approver" to ROOT +
 * "HRM_HandleAttOut/viewPsd". The body is unwrapped by Parser.parse, read by fastjson into
 * WaiChuHoistryItem objects and swapped into the adapter. A matching broadcast sends a message to
 * the handler, which repeats the same request, so the list reloads each time that action arrives
 * while the receiver is registered.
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

public class WaitApproverWaiChuFragmentHoistry extends Fragment{
    private ListView mList;
    /**
     * Created in initView with an empty list, and it must exist before the success callback of
     * LoadWaiChuBanHoistry calls update on it.
     */
    WaiChuHoistryAdapter wcadapter;
    List<WaiChuHoistryItem> list;

    /**
     * Any message restarts the request; its fields are not read, so the receiver below only needs
     * to deliver one message per broadcast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadWaiChuBanHoistry();
            super.handleMessage(msg);
        }
    };

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Compares the action text even though the filter registered in onCreateView admits
            // only this action.
            if (action.equals("action.refreshWaichu")) {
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
        intentFilter.addAction("action.refreshWaichu");
        // Registered on the host activity, so onDestroy must unregister it from the same activity.
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        initView(view);
        LoadWaiChuBanHoistry();
        return view;
    }

    private void initView(View v) {
        mList=(ListView)v.findViewById(R.id.wait_xiujia_list);
        wcadapter=new WaiChuHoistryAdapter(getActivity(),new ArrayList<WaiChuHoistryItem>());
        mList.setAdapter(wcadapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent inxiujia=new Intent(getActivity(),WaitApproverWaiChuHoistryActivity.class);
                // No header is added to this list, so the click position indexes the adapter data
                // directly.
                WaiChuHoistryItem waichuItem=(WaiChuHoistryItem)adapterView.getItemAtPosition(i);
                // The whole record, including pkvl, travels as JSON text under "json";
                // WaitApproverWaiChuHoistryActivity parses it back into this same class.
                String json=JSON.toJSONString(waichuItem);
                inxiujia.putExtra("json", json);
                startActivity(inxiujia);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }

    private void LoadWaiChuBanHoistry() {
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + "HRM_HandleAttOut/viewPsd";
        RequestParams params = new RequestParams();
        String stfid= Pref.getString(getActivity(), "HRMEMPID", null);
        params.put("approver", stfid);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // fastjson maps each element of the unwrapped body onto the public fields of
                // WaiChuHoistryItem by name.
                String json= Parser.parse(content);
                list=JSON.parseArray(json,WaiChuHoistryItem.class);
                wcadapter.update(list);

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The request can finish after the fragment has detached; with no activity there
                // is no context for the toast, so the error is dropped.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class ViewHolder {
        TextView Name;
        TextView Time;
        TextView Pass;

    }

    /**
     * Rows are read from whatever list reference it holds; getItemId returns the position, so ids
     * are not stable across updates.
     */
    private class WaiChuHoistryAdapter extends BaseAdapter {
        List<WaiChuHoistryItem> data;
        Context mContext;

        WaiChuHoistryAdapter(Context c,List<WaiChuHoistryItem>list){
            mContext=c;
            data=list;
        }
        /**
         * Replaces the reference instead of copying, and notifyDataSetChanged makes the ListView
         * call getCount and getView again.
         */
        public void update(List<WaiChuHoistryItem> list){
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
            WaiChuHoistryItem waichu = (WaiChuHoistryItem) getItem(i);
            ViewHolder vh=null;
            // A row is inflated only when the ListView has none to recycle; recycled rows carry
            // their ViewHolder in the tag, so findViewById runs once per row view.
            if(view==null){
                view= LayoutInflater.from(mContext).inflate(R.layout.wait_approver_waichu_hoistry,null);
                vh=new ViewHolder();
                vh.Name=(TextView)view.findViewById(R.id.wait_approver_waichu_hoistry_name);
                vh.Time=(TextView)view.findViewById(R.id.wait_approver_waichu_hoistry_time);
                vh.Pass=(TextView)view.findViewById(R.id.wait_approver_waichu_hoistry_pass);
                view.setTag(vh);
            }else{
                vh=(ViewHolder)view.getTag();
            }
            vh.Name.setText(waichu.name);
            vh.Time.setText(waichu.time);
            // A state equal to "不通过" is drawn in orange and any other state in green; both
            // branches set the colour because a recycled row keeps the colour of its previous
            // item.
            if (waichu.state.equals("不通过")){
                vh.Pass.setText(waichu.state);
                vh.Pass.setTextColor(mContext.getResources().getColor(R.color.orange));
            }else{
                vh.Pass.setTextColor(mContext.getResources().getColor(R.color.green));
                vh.Pass.setText(waichu.state);
            }

            return view;
        }
    }

    /**
     * Filled by fastjson from the list response and serialized again as the "json" extra; pkvl is
     * the value the detail screen posts back.
     */
    public static class WaiChuHoistryItem {
        public String name;
        public String type;
        public String days;
        public String time;
        public String state;
        public String pkvl;
    }
}
