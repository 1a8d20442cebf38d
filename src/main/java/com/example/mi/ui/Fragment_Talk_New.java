/*
 * Shows a pull-to-refresh list of talk posts fetched from the server, ten at a time. load() posts
 * the company code to ROOT + Const.VIEW_NEW and paint() shows the first ten results. onLoadMore()
 * then adds the next ten from the cached response, and onRefresh() fetches again while keeping the
 * same number of rows. initListnew is the one list the adapter shows, so every path changes it and
 * then notifies the adapter. Tapping a row opens the detail screen, an image opens the image
 * viewer, and the like area posts a like and bumps the shown count in place.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.ImageDownloader;
import com.example.mi.util.ImgView;
import com.example.mi.util.XListView;
import com.quametec.constant.Const;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered on the XListView as its pull listener, so the list calls onRefresh() and onLoadMore()
 * here.
 */
public class Fragment_Talk_New extends Fragment implements XListView.IXListViewListener {

    private XListView mNewTalk ;
    private Handler mHandler;
    private View view;
    /**
     * Stays null until a pull-down refresh succeeds; once set, onLoadMore() pages from it instead
     * of list.
     */
    private List<TalkNewItem> reflist = null; //下拉加载装载的数据
    /**
     * The same object the adapter holds, so rows added here show up once notifyDataSetChanged()
     * runs.
     */
    private List<TalkNewItem> initListnew = new ArrayList<>(); //刷新时展现的数据
    FragmentTalkAdapter adapter;
    /**
     * Full response of the first load(); null until that request succeeds.
     */
    private List<TalkNewItem> list; //刚开始加载状态的数据
    /**
     * Only scratch space for the like count parsed in dzRefrsh().
     */
    int zanCount =0;
    ImageDownloader imageload;
    /**
     * Shared by every getView() call, so it only means something during one call.
     */
    ViewHolder vh;
    ViewGroup.LayoutParams para ;
    /**
     * Read before load() runs, so row image sizes in getView() can use it.
     */
    int screenWidth ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.xlistview_activity, null);

        //获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        mNewTalk = (XListView)view.findViewById(R.id.xListView);
        // Shows the pull-up footer, which is what lets onLoadMore() fire.
        mNewTalk.setPullLoadEnable(true);
        mNewTalk.setXListViewListener(this);
        mHandler = new Handler();

         //为适配器构造数据表
        load();
        return view;
    }

    /**
     * Hides both the header and the footer spinners, whichever pull started them.
     */
    private void onLoad() {        //关闭上拉下拉动作条
        mNewTalk.stopRefresh();
        mNewTalk.stopLoadMore();
    }

    /**
     * Re-fetches the same endpoint as load(), but keeps the row count the user had paged to.
     */
    private void Refresh() {       //HTTP请求最新的数据
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT",null) ;
        String url = root + Const.VIEW_NEW;
        final RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP",null);
        params.put("compCode", comp);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                String content1 = Parser.parse(content);
                reflist = JSON.parseArray(content1, TalkNewItem.class);
                // Row count taken before clearing, so a list paged to 20 rows comes back with 20
                // fresh rows.
                int sz = initListnew.size();
                initListnew.clear();
                // With sz = 20 and a 15-item response, the loop stops at 15, so fewer rows than
                // before can come back.
                for (int i = 0; i < sz && i < reflist.size(); i++)
                    initListnew.add(reflist.get(i));
                // The adapter is only created in paint(), so it is built here if the first load
                // has not succeeded.
                if (adapter == null)
                    paint(reflist);
                else
                    adapter.update(initListnew);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
            }
        });
    }

    /**
     * First fetch; on success the whole result is kept in list and paint() builds the adapter.
     */
    private void load() {           //HTTP请求数据
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT",null) ;
        String url = root + Const.VIEW_NEW;
        final RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP",null);
        params.put("compCode", comp);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                String content1 = Parser.parse(content);
                list = JSON.parseArray(content1, TalkNewItem.class);
                paint(list);
            }
            @Override
            public void onFailure(Throwable t, String strMsg) {
                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows at most the first ten items, e.g. 7 for a 7-item list and 10 for a 25-item list, and
     * always replaces the adapter.
     */
    private void paint(List<TalkNewItem> list) {             //给适配器装载数据
        initListnew.clear();
        for (int i = 0; i < 10; i++){
            if (i < list.size()) {
                initListnew.add(list.get(i));
            }
        }
        // The adapter keeps a reference to initListnew, not a copy, so later edits to that list
        // reach it.
        adapter = new FragmentTalkAdapter(getActivity(), initListnew);
        mNewTalk.setAdapter(adapter);
    }
    
    /**
     * The detail screen gets the item serialized as JSON under the "json" extra.
     */
    private void jump(TalkNewItem itemlist){          //每条列表被点击的响应
        Intent intent = new Intent(getActivity(),TalkNewTopicItemActivity.class);
        String json = JSON.toJSONString(itemlist);
        intent.putExtra("json",json);
        startActivity(intent);
    }

    /**
     * v is the clicked like area and pos is the adapter position; the row is only updated once the
     * server answers.
     */
    public void dzRefrsh(String id, final View v, final int pos) {             //点赞后的刷新
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT",null) ;
        String url = root + Const.DZ_POST;
        String comp = Pref.getString(getActivity(), "COMP",null);
        String stfid = Pref.getString(getActivity(), "STFID",null);
        final RequestParams params = new RequestParams();
        params.put("compCode",comp);
        params.put("id",id);
        params.put("typ","OUT");
        params.put("stfid",stfid);
        client.post(url,params, new AsyncHttpResponseHandler() {
            public void onSuccess(String data) {
                String data1 = Parser.parse(data);
                Response res = JSON.parseObject(data1, Response.class);
                String flg = res.result;
                // Any result other than "1" is shown as already liked.
                if (flg.equals("1")) {
                    Toast.makeText(getActivity(),"点赞成功",Toast.LENGTH_SHORT).show();
                    // findViewById searches v and its children, so the count TextView must sit
                    // inside the like layout.
                    TextView tv = (TextView)v.findViewById(R.id.talk_new_zan_num);
                    // The shown text must be a plain integer; "7" becomes 8 below.
                    zanCount = Integer.parseInt(tv.getText().toString());
                    zanCount = zanCount + 1;
                    tv.setText(String.valueOf(zanCount));
                    // Writing back into the data item keeps the new count when the row is recycled
                    // and bound again.
                    initListnew.get(pos).dz = String.valueOf(zanCount);
                }else {
                    Toast.makeText(getActivity(), "您已经赞过了", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 适配器
     */
    public class FragmentTalkAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Context used only to inflate row layouts.
         */
        Context mContext;
        List<TalkNewItem> data;
        FragmentTalkAdapter(Context c, List<TalkNewItem> list){
            mContext = c;
            data = list;
        }
        /**
         * Called with initListnew itself on every path, so it mainly triggers the redraw.
         */
        public void update(List<TalkNewItem> uplist){
            this.data = uplist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount(){
            return data.size();
        }
        @Override
        public Object getItem(int i){
            return data.get(i);
        }
        @Override
        public long getItemId(int i){
            // Uses the position as the id, so ids are not stable across refreshes.
            return i;
        }
        /**
         * Builds a row with the view-holder pattern: lookups run once per inflated view and are
         * cached in its tag, and binding runs on every call.
         */
        @Override
        public View getView(final int position,View convertView,ViewGroup parent){
            final TalkNewItem titem = (TalkNewItem)getItem(position);
            vh = null;
            // Only new views get the holder, the listeners and the image sizing; recycled views
            // keep them.
            if(convertView == null){
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.talk_content_new_item,null);

            vh = new ViewHolder();
            vh.Timg = (ImageView)convertView.findViewById(R.id.talk_content_new_head);
            vh.Tname = (TextView)convertView.findViewById(R.id.talk_content_new_name);
            vh.Tsex = (ImageView)convertView.findViewById(R.id.talk_content_new_sex);
            vh.Taddress = (TextView)convertView.findViewById(R.id.talk_content_new_address);
            vh.Ttime = (TextView)convertView.findViewById(R.id.talk_content_new_time);
            vh.Ttitle = (TextView)convertView.findViewById(R.id.talk_content_new_title);
            vh.Tcontent = (TextView)convertView.findViewById(R.id.talk_content_new_text);
            vh.Tshare = (TextView)convertView.findViewById(R.id.talk_new_share_num) ;
            vh.Tcomment = (TextView)convertView.findViewById(R.id.talk_new_comment_num) ;
            vh.Tpraise = (TextView)convertView.findViewById(R.id.talk_new_zan_num);
            vh.Timga = (ImageView)convertView.findViewById(R.id.talk_content_new_imga);
            vh.Timgb = (ImageView)convertView.findViewById(R.id.talk_content_new_imgb);
            vh.Timgc = (ImageView)convertView.findViewById(R.id.talk_content_new_imgc);
                vh.mL1 = (LinearLayout)convertView.findViewById(R.id.share);
                vh.mL3 = (LinearLayout)convertView.findViewById(R.id.zan);
                // The share area routes to the adapter's onClick(); the like listener set here is
                // replaced during binding below.
                vh.mL1.setOnClickListener(this);
                vh.mL3.setOnClickListener(this);
                para = vh.Timga.getLayoutParams();  //得到控件的布局参数
                // Three square images share the width left after 70 px; on a 1080 px screen each
                // is (1080 - 70) / 3 = 336 px, an integer division.
                para.height = (screenWidth-70)/3;      //设置高
                para.width = (screenWidth-70)/3;      //设置宽
                //为控件赋值
                vh.Timga.setLayoutParams(para);
                vh.Timgb.setLayoutParams(para);
                vh.Timgc.setLayoutParams(para);
            convertView.setTag(vh);
            }else{
                vh = (ViewHolder)convertView.getTag();
            }
                //展现每条条目中来自于JSON的数据
                ImageUtil.loadNetImg(titem.img,vh.Timg);
                vh.Tname.setText(titem.name);
                // Any other value, including null, shows the woman icon.
                if ("男".equals(titem.sex)) {
                    vh.Tsex.setImageResource(R.drawable.man_logo);
                }else {
                    vh.Tsex.setImageResource(R.drawable.woman_logo);
                }
                vh.Taddress.setText(titem.prov);
                vh.Ttime.setText(titem.time);
                vh.Ttitle.setText(titem.bt);
                vh.Tcontent.setText(titem.note);
                vh.Tshare.setText(titem.fx);
                vh.Tcomment.setText(titem.pl);
                vh.Tpraise.setText(titem.dz);
                // Set on every bind so the click uses this row's item and position, not those of
                // the row the view was first built for.
                vh.mL3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dzRefrsh(titem.id, view, position);
                    }
                });
            // An empty URL hides the slot, and a recycled view is made visible again otherwise, so
            // no stale image stays visible.
            if (titem.imga.equals(""))
                vh.Timga.setVisibility(View.GONE);
            else {
                vh.Timga.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(titem.imga)
                        .placeholder(R.drawable.moren)
                        .resize(100, 100)
                        .centerCrop()
                        .into(vh.Timga);
                vh.Timga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes all three URLs joined by '#', then the 1-based index of the
                        // tapped image.
                        ImgView iw = new ImgView(getActivity(),titem.imga+"#"+titem.imgb+"#"+titem.imgc+"#"+1);
                        iw.viewimg();
                    }
                });
            }

            if (titem.imgb.equals(""))
                vh.Timgb.setVisibility(View.GONE);
            else {
                vh.Timgb.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(titem.imgb)
                        .placeholder(R.drawable.moren)
                        .resize(100, 100)
                        .centerCrop()
                        .into(vh.Timgb);
                vh.Timgb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImgView iw = new ImgView(getActivity(),titem.imga+"#"+titem.imgb+"#"+titem.imgc+"#"+2);
                        iw.viewimg();
                    }
                });
            }
            if (titem.imgc.equals(""))
                vh.Timgc.setVisibility(View.GONE);
            else {
                vh.Timgc.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(titem.imgc)
                        .placeholder(R.drawable.moren)
                        .resize(100, 100)
                        .centerCrop()
                        .into(vh.Timgc);
                vh.Timgc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImgView iw = new ImgView(getActivity(),titem.imga+"#"+titem.imgb+"#"+titem.imgc+"#"+3);
                        iw.viewimg();
                    }
                });
            }
            // Rebound on every call so a recycled view opens its current item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jump(titem);
                }
            });
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Only the share id is handled; other views reaching this listener do nothing.
            switch (v.getId()){
                case R.id.share:
                    Toast.makeText(getActivity(),"分享",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Caches the row's child views; stored as the tag of each inflated row.
     */
    private static class ViewHolder{
        ImageView Timg;
        TextView Tname;
        ImageView Tsex;
        TextView Taddress;
        TextView Ttime;
        TextView Ttitle;
        TextView Tcontent;
        TextView Tshare;
        TextView Tcomment;
        TextView Tpraise;
        ImageView Timga;
        ImageView Timgb;
        ImageView Timgc;
        LinearLayout mL1, mL3 ;
    }
    //得到JSON后拆分的每一个对象
    public static class TalkNewItem {
        /**
         * Fastjson fills these public fields from the matching JSON keys; the counters fx, pl and
         * dz are kept as strings and shown as text.
         */
        public String id;
        public String img;
        public String name;
        public String sex;
        public String time;
        public String prov;
        public String bt;
        public String note;
        public String fx;
        public String pl;
        public String dz;
        public String imga;
        public String imgb;
        public String imgc;
        public String stfid;
    }


    /**
     * Waits 500 ms, starts the request and hides the header at once, before the new data arrives.
     */
    @Override
    public void onRefresh() {                //下拉刷新

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Refresh();
                onLoad();
            }
        }, 500);
    }

    /**
     * Appends up to ten more rows from the cached response; it makes no network request.
     */
    @Override
    public void onLoadMore() {               //上拉加载
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Taken once, so with sz = 10 and 25 cached items the loop adds items 10 to 19,
                // the next pull adds 20 to 24, and later pulls add nothing.
                int sz = initListnew.size();
                for (int i = 0; i < 10; i++) {
                    // A refreshed response takes priority over the first load's result.
                    if (reflist != null) {
                        if (sz + i < reflist.size())
                            initListnew.add(reflist.get(sz + i));
                    }
                    else if (list != null) {
                        if (sz + i < list.size())
                            initListnew.add(list.get(sz + i));
                    }
                }
                // Null when no load has succeeded yet; the spinner is still stopped.
                if (adapter != null)
                    adapter.update(initListnew);
                onLoad();
            }
        }, 500);
    }

}
