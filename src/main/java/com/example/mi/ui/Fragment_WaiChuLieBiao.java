/*
 * Loads the current employee's outing records from the server and shows each one as a list row
 * with its time, duration and a colored status. Loading starts in one of two ways: from
 * onCreateView when the fragment is already marked visible, or from setUserVisibleHint once the
 * view exists. The reply goes through Parser.parse, fastjson turns it into a list of Item, and
 * paint builds a fresh ListAdapter on that list.
 */
package com.example.mi.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class Fragment_WaiChuLieBiao extends Fragment {

    /**
     * Holds the latest parsed list, which each successful load replaces as a whole. paint builds
     * the adapter from this field, not from its own argument.
     */
    private List<Item> initListnew = new ArrayList<Item>();
    private ListView mLV;
    private ListAdapter adapter;
    private TextView mTxtHour;
    private LinearLayout mLL;
    private View mV;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.shen_qing_lie_biao, container,false);
        initView(v);
        // This covers a visibility hint that arrived before the view existed. At that point
        // setUserVisibleHint skipped loading because getView() was still null.
        if (getUserVisibleHint()) {
            load();
        }
        return v;
    }

    @Override 
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The getView() check ensures initView has already set mLV before paint uses it.
        if (isVisibleToUser && getView() != null) {
            load();
        }
    }

    private void load()
    {
        AsyncHttpClient client =new AsyncHttpClient();
        String root=Pref.getString(getActivity(), "ROOT", null);
        // The path is joined with no separator, so the root stored under "ROOT" must end with its
        // own separator.
        String url=root+"HRM_HandleAttOut/viewTitle";

        RequestParams params =new RequestParams();
        String stfid = Pref.getString(getActivity(), "HRMEMPID", null);

        params.put("stfid",stfid);

        client.post(url,params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String resp) {
                // The unwrapped text must be a JSON array whose objects have fields matching
                // Item's public fields.
                String r=Parser.parse(resp);
                initListnew=JSON.parseArray(r,Item.class);
                paint(initListnew);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(getActivity(),"未获取后台系统数据",Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void paint(List<Item> list) {
        // A new adapter is created on every load, rather than calling update on the existing one.
        adapter=new ListAdapter(getActivity(),initListnew);
        mLV.setAdapter(adapter);
    }

    private void initView(View v) {
        // The header row and divider in the shared layout are hidden, so this screen shows only
        // the list.
        mLL=(LinearLayout)v.findViewById(R.id.shenqingliebiao_LL);
        mLL.setVisibility(View.GONE);
        mV=(View)v.findViewById(R.id.shenqingliebiao_V);
        mV.setVisibility(View.GONE);
        mTxtHour=(TextView)v.findViewById(R.id.shenqingliebiao_hour);
        mLV=(ListView)v.findViewById(R.id.shenqingliebiao_LV);
    }


    /**
     * fastjson fills these public fields through the no-argument constructor. type is parsed but
     * no row ever shows it.
     */
    public static class Item{
        public String time;
        public String days;
        public String state;
        public String type;

        public Item() {
        }
    }

    public class ListAdapter extends BaseAdapter
    {
        List<Item> data;
        Context mContext;

        ListAdapter(Context c, List<Item> d)
        {
            this.mContext=c;
            this.data=d;
        }

        /**
         * Swaps in a new list and asks the ListView to redraw.
         */
        public void update(List<Item> uplist)
        {
            this.data = uplist;
            this.notifyDataSetChanged();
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
            // The row position doubles as its id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Item item=(Item)this.getItem(position);
            ViewHolder holder;

            // ViewHolder pattern: views are looked up only when a row is first inflated, then
            // reused from the tag when the row is recycled.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.shenqingliebiao_item01, null);
                holder = new ViewHolder();
                holder.TxtTime = (TextView) convertView.findViewById(R.id.shenqingliebiao_item_TxtTime);
                holder.TxtDays = (TextView) convertView.findViewById(R.id.shenqingliebiao_item_TxtDays);
                holder.TxtState = (TextView) convertView.findViewById(R.id.shenqingliebiao_item_TxtState);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.TxtTime.setText(item.time);
            holder.TxtDays.setText(item.days);
            // "已审批" gets opaque orange 0xFFFF9844, and any other state gets opaque green
            // 0xFF3CB927. The leading FF in each is the full-alpha byte.
            if(item.state.equals("已审批"))
            {
                holder.TxtState.setTextColor(0xFFFF9844);
                holder.TxtState.setText(item.state);
            }else
            {
                holder.TxtState.setTextColor(0xFF3CB927);
                holder.TxtState.setText(item.state);
            }

            return convertView;
        }
    }

    /**
     * Caches one row's TextViews so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView TxtTime;     //时间
        TextView TxtDays;       //时长
        TextView TxtState;
    }


}
