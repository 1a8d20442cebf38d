/*
 * Shows one record's details and its steps, keyed by the pkvl read from the "json" extra that the
 * list fragment sends. onCreate adds a header view to the list and looks up the text fields, then
 * starts two independent posts carrying the same pkvl. LoadHoistry fetches ROOT +
 * "HRM_HandleAttOut/viewDetail" into a WCHoistryItem and fills the texts and the title, while
 * WaiChuLoad fetches ROOT + "HRM_HandleAttOut/viewProcess" into a list of WaiChuHoistry rows shown
 * through the adapter. The two responses may arrive in either order, since each writes to
 * different views. A progress dialog covers only the detail request.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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

import java.util.List;

public class WaitApproverWaiChuHoistryActivity extends Activity implements View.OnClickListener {
    private TextView name;
    private TextView stime;
    private TextView etime;
    private TextView count;
    private TextView yuanyin;
    private TextView note;
    private TextView sqtime;
    private TextView title;
    private ListView mList;
    WaiChuHoistryAdapter wchadapter;
    /**
     * Set from the step response in WaiChuLoad and handed to a new adapter by paint.
     */
    private List<WaiChuHoistry> list;
    private LinearLayout back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_approver_hiostry);
        mList=(ListView)findViewById(R.id.wait_approver_hoistry_list);
        View headerView=this.getLayoutInflater().inflate(R.layout.wait_waichu_approver_count,null);
        // Added before any adapter is set, which ListView on older platform versions requires; it
        // stays as the first row when paint later sets the adapter.
        mList.addHeaderView(headerView);
        back=(LinearLayout)findViewById(R.id.wait_approver_hoistry_back);
        title=(TextView)findViewById(R.id.wait_approver_hoistry_title);
        name=(TextView)findViewById(R.id.wait_waichu_count_name);
        stime=(TextView)findViewById(R.id.wait_waichu_count_sdate);
        etime=(TextView)findViewById(R.id.wait_waichu_count_edate);
        count=(TextView)findViewById(R.id.wait_waichu_count_time);
        yuanyin=(TextView)findViewById(R.id.wait_waichu_count_reason);
        note=(TextView)findViewById(R.id.wait_waichu_count_text);
        sqtime=(TextView)findViewById(R.id.wait_waichu_count_time_date);
        // Both requests start only after the views are looked up, since their callbacks write to
        // those fields.
        LoadHoistry();
        WaiChuLoad();

        back.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back layout finishes the screen; a click on the title matches no case and has
        // no effect.
        switch (view.getId()){
            case R.id.wait_approver_hoistry_back:
                finish();
                break;
        }
    }

    private void LoadHoistry() {
        // The same extra is parsed again in WaiChuLoad; only pkvl from it is sent to the server.
        String json=getIntent().getStringExtra("json");
        WaitApproverWaiChuFragmentHoistry.WaiChuHoistryItem item=JSON.parseObject(json,WaitApproverWaiChuFragmentHoistry.WaiChuHoistryItem.class);

        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(this, "ROOT", null);
        String url = root+"HRM_HandleAttOut/viewDetail";
        RequestParams params= new RequestParams();
        params.put("pkvl",item.pkvl);
        // Shown before the post and dismissed in whichever of the two callbacks runs.
        final ProgressDialog dlg=ProgressDialog.show(this,"","请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                dlg.dismiss();
                String json= Parser.parse(content);
                // fastjson maps the unwrapped body onto the public fields of WCHoistryItem by
                // name; each field then goes to one header text.
                WCHoistryItem Item=JSON.parseObject(json,WCHoistryItem.class);
                name.setText(Item.name);
                stime.setText(Item.sdate);
                etime.setText(Item.edate);
                count.setText(Item.days);
                yuanyin.setText(Item.reason);
                note.setText(Item.note);
                sqtime.setText(Item.adate);
                // Example: a name of "A" gives the title "A-外出申请审批".
                title.setText(Item.name+"-"+"外出申请审批");

            }

            @Override
            public void onFailure(Throwable error, String content) {
                dlg.dismiss();
                Toast.makeText(WaitApproverWaiChuHoistryActivity.this,"未获取后台系统数据",Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void WaiChuLoad(){
        String json=getIntent().getStringExtra("json");
        WaitApproverWaiChuFragmentHoistry.WaiChuHoistryItem item=JSON.parseObject(json,WaitApproverWaiChuFragmentHoistry.WaiChuHoistryItem.class);
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(this, "ROOT", null);
        String url = root+"HRM_HandleAttOut/viewProcess";
        RequestParams params= new RequestParams();
        params.put("pkvl",item.pkvl);
        client.post(url, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(String content) {
                String json= Parser.parse(content);
                // Each element of the unwrapped body becomes one WaiChuHoistry row, and the list
                // is also kept in the list field.
                list=JSON.parseArray(json, WaiChuHoistry.class);
                paint(list);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(WaitApproverWaiChuHoistryActivity.this,"未获取后台系统数据",Toast.LENGTH_SHORT).show();

            }
        });


    }
    /**
     * Builds a new adapter on each call instead of updating one, so each call replaces all rows;
     * the header added in onCreate stays in place.
     */
    private void paint(List<WaiChuHoistry>wlist){
        wchadapter=new WaiChuHoistryAdapter(this,wlist);
        mList.setAdapter(wchadapter);
    }


    private static class ViewHolder{
        TextView Tname;
        TextView Tdate;
        TextView Tpass;
        TextView Tnote;
        View viewline;
        LinearLayout ll;
    }
    /**
     * Each row shows a step's name and atime, its res text in colour, and an opinion block that
     * appears only when the opinion text is not empty. Because of the header, ListView subtracts
     * the header count from positions before they reach getItem here.
     */
    public class WaiChuHoistryAdapter extends BaseAdapter {
        List<WaiChuHoistry> data;
        Context mContext;
        WaiChuHoistryAdapter(Context c,List<WaiChuHoistry>list){
            mContext=c;
            data=list;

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
            WaiChuHoistry item=(WaiChuHoistry)getItem(i);
            ViewHolder vh=null;
            // Same recycling as the fragment's adapter: the views are found once per inflated row
            // and cached in its tag.
            if(view==null){
                vh=new ViewHolder();
                view= LayoutInflater.from(mContext).inflate(R.layout.wait_xiujia_approve_poss_list_item,null);
                vh.Tname=(TextView)view.findViewById(R.id.wait_name);
                vh.Tdate=(TextView)view.findViewById(R.id.wait_date);
                vh.Tpass=(TextView)view.findViewById(R.id.wait_pass);
                vh.Tnote=(TextView)view.findViewById(R.id.wait_note);
                vh.ll=(LinearLayout) view.findViewById(R.id.wait_layout);
                vh.viewline=view.findViewById(R.id.wait_line);
                view.setTag(vh);
            }else{
                vh=(ViewHolder)view.getTag();
            }
            vh.Tname.setText(item.name);
            vh.Tdate.setText(item.atime);
            // A res equal to "不通过" is orange and any other value green; both branches set the
            // colour because a recycled row keeps its old one.
            if (item.res.equals("不通过")){
               vh.Tpass.setText(item.res);
               vh.Tpass.setTextColor(mContext.getResources().getColor(R.color.orange));
            }else{
                vh.Tpass.setTextColor(mContext.getResources().getColor(R.color.green));
               vh.Tpass.setText(item.res);
            }
            // An empty opinion hides the whole opinion layout; the other branch must set VISIBLE
            // again because a recycled row may have been hidden earlier.
            if (item.opinion.equals("")){
               vh.ll.setVisibility(View.GONE);
            }else{
                vh.ll.setVisibility(View.VISIBLE);
                vh.Tnote.setText(item.opinion);
                vh.viewline.setBackgroundColor(getResources().getColor(R.color.work_gridview_line));
            }
            return view;
        }
    }

    /**
     * One element of the viewProcess response as mapped by fastjson; name, atime, res and opinion
     * feed the row.
     */
    public static class WaiChuHoistry{
        public String name;
        public String rng;
        public String opinion;
        public String atime;
        public String res;
    }
    /**
     * The viewDetail response as mapped by fastjson; each field fills one header text, and name
     * also builds the title.
     */
    public static class WCHoistryItem{
        public String name;
        public String edate;
        public String sdate;
        public String days;
        public String reason;
        public String note;
        public String adate;
        
    }
}
