/*
 * Shows the current user's job recommendations and applications in one list, switches between them
 * with a radio group in the list header, and lets the user accept or reject the step a row is
 * waiting on. onCreateView starts five independent POSTs: profile, settled bonus, work history,
 * education history and the application list. loadNomi runs each time the fragment becomes
 * visible. Each reply lands in a field (message, workMsg, eduMsg, listNomi, listApply) that later
 * steps read, and nomiIngMoney recomputes the in-progress bonus from whichever lists have arrived.
 * A row's progress is the last '@'-separated state code in its flag string, and accepting a fresh
 * recommendation chains four requests: resume main record, work history, education history, then
 * the state update.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.view.MarqueeTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fragment_Nominate02 extends Fragment {

    /**
     * Replaced wholesale by each loadNomi reply. After adapter.update it is the very list the
     * adapter holds, so edits made through adapter.data also change it.
     */
    private List<Fragment_Nominate.Nominate_Item> listNomi; // 推荐数据集合
    /**
     * Filled by both loadApplyMoney and loadApply, because both post typ "2" to the same endpoint.
     * The last reply to arrive wins.
     */
    private List<Fragment_Nominate.Nominate_Item> listApply; // 应聘数据集合
    private ListView listView; // 主要ListView
    /**
     * Holds the inflated empty-state view. It is made visible whenever the list shown in the
     * adapter has no rows.
     */
    private LinearLayout mEmptyListLL;  // 无数据view
    // 跑马灯字体
    private String TXT = "  手机尾号2583用户获得推荐金 50 元         手机尾号3323用户获得推荐金 80 元          手机尾号4861用户获得推荐金30 元          手机尾号5583用户获得推荐金 100 元          手机尾号6120用户获得推荐金 140 元      ";

    /**
     * List header holding both bonus counters and the radio group. It scrolls with the rows
     * instead of sitting above the ListView.
     */
    private View content;
    private TextView mIngBonus;  // 进行中奖金
    private TextView mEdBonus;   // 已结算奖金
    /**
     * Checking R.id.findwork_pos_info_RBtn01 selects recommendations and
     * R.id.findwork_pos_info_RBtn02 selects applications. The listener set in initView swaps the
     * adapter's list to match.
     */
    private RadioGroup mRadioGroup;

    /**
     * User id read from preferences. getView compares it with the first name part of each row to
     * decide whether the local state table and the accept and reject buttons apply.
     */
    private String mName = "";

    /**
     * Every network call below is asynchronous and returns at once, so the view is returned before
     * any data arrives. Each reply fills its own field or widget later, in no fixed order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nomi02, null);

        // Must run before the adapter builds rows, because getView reads mName to choose between
        // the local state text and the shared one.
        initDate();

        initView(view);

        // Shows a blocking "please wait" dialog until the profile reply or failure arrives. The
        // profile is needed later when accepting a recommendation.
        loadMessage();  // 获取当前用户信息

        loadMoney();    //获取已结算奖金

        // Work and education history are only cached here. They are uploaded later by
        // putWork2Server and putEdu2Server during the accept chain.
        loadWorkExp();
        loadEduExp();
        // Loads applications without showing them, only so the in-progress bonus can include the
        // 40% share of applications from the start.
        loadApplyMoney();

        return view;
    }

    /**
     * A missing USERID is passed a null default, so mName can become null.
     */
    private void initDate() {
        mName = Pref.getString(getActivity(), "USERID", null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
            loadApplyFlag = true;
            loadNomi();
        }
    }

    /**
     * Single adapter for both tabs. It never copies data; update just points it at listNomi or
     * listApply.
     */
    FragmentApplyAdapter adapter;

    /**
     * 初始化界面
     */
    private void initView(View view) {

        // 标题栏
        TextView TxtAppTitle = (TextView) view.findViewById(R.id.title_id);
        TxtAppTitle.setText("推荐/应聘");

        // Loops the fixed TXT string. The view is cast to MarqueeTextView, so the layout must
        // declare that type for this id.
        TextView mBonusList = (MarqueeTextView) view.findViewById(R.id.honus_tv);
        mBonusList.setText(TXT);

        listView = (ListView) view.findViewById(R.id.nomi_list_lv);
        mEmptyListLL = (LinearLayout) view.findViewById(R.id.empty_list_ll);

        // Inflated without a parent, so the header's root layout params are not applied from a
        // container.
        content = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_nomi02_listhead, null);

        mIngBonus = (TextView) content.findViewById(R.id.noming_bonus_tv);
        mEdBonus = (TextView) content.findViewById(R.id.nomied_bonus_tv);

        mRadioGroup = (RadioGroup) content.findViewById(R.id.findwork_pos_info_RG);
        mRadioGroup.check(R.id.findwork_pos_info_RBtn01);

        // Switching tabs only swaps the adapter's list and the empty view. Recommendations are
        // never refetched here, while applications are fetched once per visibility cycle, guarded
        // by loadApplyFlag.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.findwork_pos_info_RBtn01:
                        // If no recommendation reply has arrived yet, an empty list is created so
                        // update and isEmpty have a non-null list to work on.
                        if (listNomi == null) {
                            listNomi = new ArrayList<Fragment_Nominate.Nominate_Item>();
                        }
                        adapter.update(listNomi);
                        if (listNomi.isEmpty()) {
                            mEmptyListLL.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyListLL.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.findwork_pos_info_RBtn02:
                        // The first switch after the fragment becomes visible (or after a failed
                        // load) fetches applications. loadApply shows them itself when the reply
                        // comes. Later switches reuse the cached listApply.
                        if (loadApplyFlag) {
                            loadApply();
                            loadApplyFlag = false;
                        } else {
                            adapter.update(listApply);
                            if (listApply.isEmpty()) {
                                mEmptyListLL.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyListLL.setVisibility(View.GONE);
                            }
                        }

                        break;
                }
            }
        });
        // Content placed inside the empty-state container. Tapping its text opens BreadQActivity.
        View show = LayoutInflater.from(getActivity()).inflate(R.layout.nomi_no_msg_show, null);
        TextView mNoList = (TextView) show.findViewById(R.id.no_nomi_tv);
        mNoList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BreadQActivity.class);
                startActivity(intent);
                // The new BreadQActivity is started before the instance held in the static field
                // is finished, so the screen is replaced rather than just closed.
                BreadQActivity.instance.finish();
            }
        });
        mEmptyListLL.addView(show);
        // Added before setAdapter, which older Android versions require for header views.
        listView.addHeaderView(content);

        // Starts with an empty list so getCount works before any reply arrives.
        adapter = new FragmentApplyAdapter(getActivity(), new ArrayList<Fragment_Nominate.Nominate_Item>());
        listView.setAdapter(adapter);
    }

    /**
     * Sums the in-progress bonus. Every recommendation and application whose latest state is not
     * "-1" adds 60% or 40% of its tjpay respectively. The result is written into the header. It is
     * called after each list reply, so the total reflects whichever lists are loaded at that
     * moment.
     */
    private void nomiIngMoney() {

        int money = 0;
        if (listNomi != null && !listNomi.isEmpty()) {
            for (Fragment_Nominate.Nominate_Item item : listNomi) {
                // Example flag "a&&0#t1@2#t2": step[1] is "0#t1@2#t2", state is ["0#t1","2#t2"],
                // and the last entry's code before '#' is "2". Rows without "&&" only get printed.
                String[] step = item.flag.split("&&");
                if (step != null && step.length >= 2) {
                    String[] state = step[1].split("@");
                    if (state != null && state.length > 0) {
                        if (!"-1".equals(state[state.length - 1].split("#")[0])) {
                            // tjpay "50.00" becomes 50 and adds 50*0.6=30. The compound assignment
                            // converts back to int on each addition, so 7*0.6=4.2 adds 4. A tjpay
                            // that still has other decimals after removing ".00" makes
                            // Integer.valueOf throw.
                            money += Integer.valueOf(item.tjpay.replace(".00", "")) * 0.6;
                        }
                    }
                } else {
                    System.out.println("step:" + item.flag);
                }
            }
        }

        if (listApply != null && !listApply.isEmpty()) {
            for (Fragment_Nominate.Nominate_Item item : listApply) {
                String[] step = item.flag.split("&&");
                if (step != null && step.length >= 2) {
                    String[] state = step[1].split("@");
                    if (state != null && state.length > 0) {
                        if (!"-1".equals(state[state.length - 1].split("#")[0])) {
                            // Same parsing as above, weighted at 40%: tjpay "25.00" adds 10.
                            money += Integer.valueOf(item.tjpay.replace(".00", "")) * 0.4;
                        }
                    }
                } else {
                    System.out.println("step:" + item.flag);
                }
            }
        }

        // Written as a plain integer string. With both lists null or empty, this shows 0.
        mIngBonus.setText(money + "");
    }

    /**
     * 获取已结算奖金
     */
    private void loadMoney() {

        // Posts compCode and stfid to the settled-bonus endpoint and shows the reply's result
        // string as is. A failure is ignored, so the counter keeps its layout text.
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + Const.JIANGJIN_JOB;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP", null);
        String stfid = Pref.getString(getActivity(), "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                String json = Parser.parse(content);
                Response r = JSON.parseObject(json, Response.class);
                mEdBonus.setText(r.result);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
            }
        });

    }

    /**
     * 应聘列表是否需要重新加载
     */
    private boolean loadApplyFlag = true;

    /**
     * 加载应聘列表并计算进行中奖金
     */
    private void loadApplyMoney() {

        // Same request as loadApply (typ "2"). Its reply only updates listApply and the
        // in-progress bonus, not the visible list or empty view.
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + Const.VIEW_JOBHY;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP", null);
        String stfid = Pref.getString(getActivity(), "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        params.put("typ", "2");

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                String json = Parser.parse(content);
                listApply = JSON.parseArray(json, Fragment_Nominate.Nominate_Item.class);
                // Recomputed right away so the 40% share is counted even if recommendations arrive
                // later. loadNomi's reply recomputes again with both lists.
                nomiIngMoney();

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
            }
        });

    }

    /**
     * Profile of the current user. It stays null until loadMessage succeeds. acceptInvite checks
     * it before building a resume from its fields.
     */
    MessageActivity.EmpInfo message;

    /**
     * 获取当前用户信息
     */
    private void loadMessage() {
        // Posts compCode and stfid. The fields of the parsed reply (name, sex, birth, phone and so
        // on) are later copied into the resume upload.
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + Const.VIEW_EMP_INFO;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP", null);
        String stfid = Pref.getString(getActivity(), "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        // Dismissed in both callbacks, so the dialog never outlives the request.
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                dlg.dismiss();
                String json = Parser.parse(content);
                message = JSON.parseObject(json, MessageActivity.EmpInfo.class);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                dlg.dismiss();
            }
        });

    }

    /**
     * JSON text of the work history after key renaming. putWork2Server sends it unchanged as the
     * list parameter.
     */
    private String workMsg;

    /**
     * Fetches work history and keeps only the renamed JSON string. A failure leaves workMsg as it
     * was.
     */
    private void loadWorkExp() {

        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + Const.GONG_ZUO_JING_YAN;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP", null);
        String stfid = Pref.getString(getActivity(), "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                String json = Parser.parse(content);
                // The two key arrays are paired by position: comp sits opposite r_company, job
                // opposite r_position, and so on through note and r_desc.
                workMsg = Parser.renameKeys(json, new String[] { "comp", "job", "stime", "etime", "note" },
                        new String[] { "r_company", "r_position", "r_start", "r_end", "r_desc" });
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
            }
        });
    }

    /**
     * JSON text of the education history after key renaming. putEdu2Server sends it as the list
     * parameter.
     */
    private String eduMsg;

    /**
     * Fetches education history the same way as loadWorkExp. A failure leaves eduMsg unchanged.
     */
    private void loadEduExp() {

        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + Const.JIAO_YUE_JING_YAN;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP", null);
        String stfid = Pref.getString(getActivity(), "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                String json = Parser.parse(content);
                // Paired by position like the work keys: school with r_school, edu with r_degree,
                // pro with r_major, then the dates and note.
                eduMsg = Parser.renameKeys(json, new String[] { "school", "edu", "pro", "stime", "etime", "note" },
                        new String[] { "r_school", "r_degree", "r_major", "r_start", "r_end", "r_desc" });
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
            }
        });
    }

    /**
     * 推荐
     */
    public void loadNomi() {

        // Posts typ "1" to the shared job list endpoint. The reply replaces listNomi, is shown in
        // the adapter, and refreshes the in-progress bonus.
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + Const.VIEW_JOBHY;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP", null);
        String stfid = Pref.getString(getActivity(), "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        params.put("typ", "1");

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                String json = Parser.parse(content);
                listNomi = JSON.parseArray(json, Fragment_Nominate.Nominate_Item.class);

                // show repeats this empty check, so the empty view ends in the same state either
                // way.
                if (listNomi.isEmpty()) {
                    mEmptyListLL.setVisibility(View.VISIBLE);
                } else {
                    mEmptyListLL.setVisibility(View.GONE);
                }

                // Always shows recommendations, whichever tab is checked when the reply arrives.
                show(listNomi);
                nomiIngMoney();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
            }
        });
    }

    /**
     * 应聘
     */
    private void loadApply() {

        // Fetches applications (typ "2"), shows them and recomputes the bonus. It is called only
        // from the tab listener when loadApplyFlag is set.
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + Const.VIEW_JOBHY;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP", null);
        String stfid = Pref.getString(getActivity(), "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        params.put("typ", "2");

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                String json = Parser.parse(content);
                listApply = JSON.parseArray(json, Fragment_Nominate.Nominate_Item.class);
                if (listApply.isEmpty()) {
                    mEmptyListLL.setVisibility(View.VISIBLE);
                } else {
                    mEmptyListLL.setVisibility(View.GONE);
                }
                show(listApply);
                nomiIngMoney();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Sets the flag again so the next switch to the application tab retries the fetch.
                loadApplyFlag = true;
                Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Renders recommendation and application rows with the same layout. Each row's state text and
     * buttons depend on the row's flag and on whether its first name part equals mName.
     */
    public class FragmentApplyAdapter extends BaseAdapter {

        Context mContext;
        List<Fragment_Nominate.Nominate_Item> data;

        FragmentApplyAdapter(Context context, List<Fragment_Nominate.Nominate_Item> list) {
            mContext = context;
            data = list;
        }

        /**
         * Keeps the caller's list reference rather than a copy, so later changes to that list show
         * up after notifyDataSetChanged.
         */
        public void update(List<Fragment_Nominate.Nominate_Item> uplist) {
            data = uplist;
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
            // The id is just the position within the current list, so it is not stable across
            // updates.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Fragment_Nominate.Nominate_Item titem = (Fragment_Nominate.Nominate_Item) getItem(position);

            ViewHolder vh;
            // Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.nominate_item, null);
                vh = new ViewHolder();
                vh.TxtName = (TextView) convertView.findViewById(R.id.nominate_item_name_tv);
                vh.TxtNomiName = (TextView) convertView.findViewById(R.id.nominate_item_nomi_tv);
                vh.TxtComp = (TextView) convertView.findViewById(R.id.nominate_item_comp_tv);
                vh.TxtPosition = (TextView) convertView.findViewById(R.id.nominate_item_pos_tv);
                vh.TxtPay = (TextView) convertView.findViewById(R.id.nominate_item_pay_tv);
                vh.TxtPayFlag = (TextView) convertView.findViewById(R.id.nominate_item_payflag_tv);
                vh.TxtState = (TextView) convertView.findViewById(R.id.nominate_item_state_tv);
                vh.TxtBonus = (TextView) convertView.findViewById(R.id.nominate_item_bonus_tv);
                vh.TxtTJTime = (TextView) convertView.findViewById(R.id.nominate_item_tjtime_tv);
                vh.TxtTime = (TextView) convertView.findViewById(R.id.nominate_item_time_tv);
                vh.BtnLL = (LinearLayout) convertView.findViewById(R.id.nominate_item_btnll_ll);
                vh.BtnAccept = (Button) convertView.findViewById(R.id.nominate_item_accept_bt);
                vh.BtnReject = (Button) convertView.findViewById(R.id.nominate_item_reject_bt);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // userName holds "candidate@recommender". For "A@B", the name shows A with
            // "(recommender: B)". For "A@A" or a value without '@', only the first part is shown.
            String[] name = titem.userName.split("@");
            if (name != null && name.length >= 2 && !name[0].equals(name[1])) {
                vh.TxtNomiName.setVisibility(View.VISIBLE);
                vh.TxtName.setText(name[0]);
                vh.TxtNomiName.setText("(推荐人: " + name[1] + ")");
            } else {
                vh.TxtNomiName.setVisibility(View.GONE);
                vh.TxtName.setText(name[0]);
            }

            // Same parsing as nomiIngMoney: the code before '#' in the last '@' entry after "&&"
            // is the current state.
            String[] step = titem.flag.split("&&");
            if (step != null && step.length >= 2) {
                String[] state = step[1].split("@");
                String stateFlag = state[state.length - 1].split("#")[0];
                // Rows whose first name part differs from mName get their text from
                // FragmentNomiInfo.getPosiState and never show buttons. Rows for the current user
                // use the table below.
                if (!name[0].equals(mName)) {
                    vh.TxtState.setText(FragmentNomiInfo.getPosiState(stateFlag));
                    vh.BtnLL.setVisibility(View.GONE);
                } else {
                    // Buttons are shown only for the states waiting on this user: 0, 2 and 4,
                    // which are exactly the codes acceptInvite acts on.
                    if ("-1".equals(stateFlag)) {
                        vh.TxtState.setText("对方拒绝推荐");
                        vh.BtnLL.setVisibility(View.GONE);
                    } else if ("0".equals(stateFlag)) {
                        vh.TxtState.setText("收到推荐");
                        vh.BtnLL.setVisibility(View.VISIBLE);
                    } else if ("1".equals(stateFlag)) {
                        vh.TxtState.setText("已投递简历");
                        vh.BtnLL.setVisibility(View.GONE);
                    } else if ("2".equals(stateFlag)) {
                        vh.TxtState.setText("收到面试邀请");
                        vh.BtnLL.setVisibility(View.VISIBLE);
                    } else if ("3".equals(stateFlag)) {
                        vh.TxtState.setText("面试中");
                        vh.BtnLL.setVisibility(View.GONE);
                    } else if ("4".equals(stateFlag)) {
                        vh.TxtState.setText("收到入职邀请");
                        vh.BtnLL.setVisibility(View.VISIBLE);
                    } else if ("5".equals(stateFlag)) {
                        vh.TxtState.setText("入职办理中");
                        vh.BtnLL.setVisibility(View.GONE);
                    } else if ("6".equals(stateFlag)) {
                        vh.TxtState.setText("确认入职");
                        vh.BtnLL.setVisibility(View.GONE);
                    } else if ("7".equals(stateFlag)) {
                        vh.TxtState.setText("已结算推荐金");
                        vh.BtnLL.setVisibility(View.GONE);
                    } else if ("100".equals(stateFlag)) {
                        vh.TxtState.setText("应聘不成功");
                        vh.BtnLL.setVisibility(View.GONE);
                    } else if ("999".equals(stateFlag)) {
                        vh.TxtState.setText("申诉处理");
                        vh.BtnLL.setVisibility(View.GONE);
                    } else {
                        vh.TxtState.setText("状态未知");
                        vh.BtnLL.setVisibility(View.GONE);
                    }
                }

            } else {
                vh.TxtState.setText("具体流程未知");
                vh.BtnLL.setVisibility(View.GONE);
            }
            vh.TxtComp.setText(titem.rzcomp);
            vh.TxtPosition.setText(titem.name);
            // Weeks value shown with the "week" suffix appended.
            vh.TxtTJTime.setText(titem.week + "周");

            // Maps the pay style to a unit suffix. Any unrecognized style falls back to the
            // monthly suffix.
            if ("月薪".equals(titem.style)) {
                vh.TxtPayFlag.setText("元/月");
            } else if ("日薪".equals(titem.style)) {
                vh.TxtPayFlag.setText("元/日");
            } else if ("时薪".equals(titem.style)) {
                vh.TxtPayFlag.setText("元/小时");
            } else if ("年薪".equals(titem.style)) {
                vh.TxtPayFlag.setText("元/年");
            } else {
                vh.TxtPayFlag.setText("元/月");
            }

            // A range stored as "3000@5000" is shown as "3000-5000".
            vh.TxtPay.setText(titem.pay.replace("@", "-"));
            // "80.00" is shown as "80". Other decimals are left unchanged.
            vh.TxtBonus.setText(titem.tjpay.replace(".00", ""));
            vh.TxtTime.setText(titem.rtime);

            // Listeners are rebound on every call because recycled views would otherwise act on
            // the row they were first built for.
            vh.BtnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptInvite(titem, position);
                }
            });

            vh.BtnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectIncite(titem, position);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jump(titem);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views. One instance per inflated row is kept in that row's tag.
     */
    private static class ViewHolder {
        TextView TxtName;
        TextView TxtNomiName;
        TextView TxtComp;
        TextView TxtPosition;
        TextView TxtPay;
        TextView TxtPayFlag;
        TextView TxtState;
        TextView TxtBonus;
        TextView TxtTJTime;
        TextView TxtTime;
        LinearLayout BtnLL;
        Button BtnAccept;
        Button BtnReject;
    }

    /**
     * Switches the empty view for the given list, then points the adapter at that list.
     */
    private void show(List<Fragment_Nominate.Nominate_Item> list) {
        if (list == null || list.isEmpty()) {
            mEmptyListLL.setVisibility(View.VISIBLE);
        } else {
            mEmptyListLL.setVisibility(View.GONE);
        }
        adapter.update(list);
    }

    /**
     * Passes the whole row to NominateItemActivity as fastjson text in the "json" extra.
     */
    private void jump(Fragment_Nominate.Nominate_Item itemlist) {
        Intent intent = new Intent(this.getActivity(), NominateItemActivity.class);
        String json = com.alibaba.fastjson.JSON.toJSONString(itemlist);
        intent.putExtra("json", json);
        startActivity(intent);
    }

    /**
     * @param titem
     * @param position
     */
    private void acceptInvite(final Fragment_Nominate.Nominate_Item titem, final int position) {

        // Reads the same state code as getView. The code assumes the flag contains "&&", which
        // holds for rows that display buttons. "NULL" does nothing.
        String[] state = titem.flag.split("&&")[1].split("@");
        String flag = state[state.length - 1].split("#")[0];


        if ("NULL".equals(flag)) {

        } else if ("0".equals(flag)) {   // 收到推荐
            // Without the profile, no resume can be built. The profile is requested again and the
            // user must tap accept once more.
            if (message == null) {
                Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
                loadMessage();
                return;
            }
            AsyncHttpClient client = new AsyncHttpClient();
            String root = Pref.getString(getActivity(), "ROOT", null);
            // Creates the resume main record from the profile. The reply's result becomes the
            // record id that the rest of the chain uses.
            String url = root + "HRM_AddRcuResume/addMain";

            RequestParams params = new RequestParams();
            params.put("compid", titem.compid);
            params.put("r_post", titem.jbid);
            // A profile image path ending in "png" is sent as an empty r_pic. Any other path is
            // sent as is.
            if (message.imgfile.endsWith("png")) {
                params.put("r_pic", "");
            } else {
                params.put("r_pic", message.imgfile);
            }
            params.put("r_name", message.name);
            params.put("r_sex", message.sex);
            params.put("r_birth", message.birth);
            params.put("r_phone", message.phone);
            params.put("r_wyear", message.jobyear);
            params.put("r_hy", message.hy);
            params.put("r_ctype", message.zwlx);
            params.put("r_wplace", message.jobaddr);
            params.put("r_hometown", message.regaddress);
            params.put("r_address", message.address);
            params.put("r_hobby", message.perflag);
            params.put("r_recomend", "");
            params.put("r_source", "app");
            params.put("r_iden", "");
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    String json = Parser.parse(content);
                    Response r = JSON.parseObject(json, Response.class);
                    // "0" means the record was not created and "-1" means it already exists. Any
                    // other value is taken as the new record id.
                    if ("0".equals(r.result)) {
                        Toast.makeText(getActivity(), "投递简历失败", Toast.LENGTH_SHORT).show();
                    } else if ("-1".equals(r.result)) {
                        Toast.makeText(getActivity(), "请勿重复投递", Toast.LENGTH_SHORT).show();
                    } else {
                        // Continues the chain: work history, then education history, then the
                        // state update in putResume. Each step runs only if the previous one
                        // returns "1".
                        putWork2Server(r.result, titem, position);
                    }
                }

                @Override
                public void onFailure(Throwable t, String s) {
                    Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
                }
            });

        } else if ("2".equals(flag)) {  //  收到面试请求
            // State 2 (interview invite) sends backend type 3 and moves the row to state 3. State
            // 4 (job offer) sends type 4 and moves it to state 5.
            handleAccept("3", titem, position, "3");
        } else if ("4".equals(flag)) {
            handleAccept("4", titem, position, "5");
        }
    }

    /**
     * 接受简历 （面试请求，入职） 接受
     *
     * @param type
     * @param item
     * @param position 收到面试请求 （type ：3,db 面试接受 ，4db 入职接受 ）
     */
    private void handleAccept(final String type, final Fragment_Nominate.Nominate_Item item, final int position, final String nextState) {
        // Posts the row's compid, its rcid as pkvl, and the action type to the HRM handle
        // endpoint. Only after that succeeds does updateRcid record nextState in the app's own
        // data.
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + "HRM_HandleRcuResume/handle";

        RequestParams params = new RequestParams();
        params.put("compid", item.compid);
        params.put("pkvl", item.rcid);
        params.put("type", type);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                String json = Parser.parse(content);
                Response r = JSON.parseObject(json, Response.class);
                // Only "0" counts as failure here. Any other result goes on to updateRcid.
                if ("0".equals(r.result)) {
                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                } else {
                    updateRcid(item, position, nextState);  // 后台改接受请求之后 再改 App status
                }

            }

            @Override
            public void onFailure(Throwable t, String s) {
                Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * @param titem
     * @param position 后台处理成功之后更新 App 状态
     */
    private void updateRcid(final Fragment_Nominate.Nominate_Item titem, final int position, final String nextState) {
        // Records nextState and the current minute for the row's rcid. On a "1" reply, it appends
        // the same state to the local flag so the row redraws without refetching.
        AsyncHttpClient client = new AsyncHttpClient();

        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + Const.UPDATE_RCIDHRM;

        RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP", null);

        params.put("compCode", comp);
        params.put("rsmid", titem.rcid);
        params.put("type", nextState);        // nextState
        params.put("time", getCurrentTime(System.currentTimeMillis()));    // 更新时间

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                String json = Parser.parse(content);

                Response r = JSON.parseObject(json, Response.class);
                if ("1".equals(r.result)) {
                    Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                    // A flag "a&&0#t1@2#t2" with nextState "3" becomes "...@2#t2@3#<now>", so the
                    // last entry, and thus the displayed state, is now 3.
                    titem.flag += "@" + nextState + "#" + getCurrentTime(System.currentTimeMillis());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, String s) {
                Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 投递简历
     *
     * @param id
     * @param titem
     * @param position
     */
    private void putResume(final String id, final Fragment_Nominate.Nominate_Item titem, final int position) {
        // Last step of the accept chain. It links the new resume id to the row's job and moves the
        // row to state 1 locally when the reply is "1".
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + Const.UPDATE_RCID;

        RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP", null);
        String stfid = Pref.getString(getActivity(), "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        params.put("jobid", titem.id);      // 系统岗位id
        params.put("rcid", id);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                String json = Parser.parse(content);

                Response r = JSON.parseObject(json, Response.class);
                if ("1".equals(r.result)) {
                    Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                    // Appends "@1#<now>", so getView shows state 1 and hides the buttons.
                    titem.flag += "@1" + "#" + getCurrentTime(System.currentTimeMillis());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, String s) {
                Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param rcid
     * @param mItem
     * @param position 工作经历投递
     */
    private void putWork2Server(final String rcid, final Fragment_Nominate.Nominate_Item mItem, final int position) {
        // Uploads the cached work history for the new resume record, then hands off to
        // putEdu2Server on a "1" reply.
        AsyncHttpClient client = new AsyncHttpClient();

        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + "HRM_AddRcuResume/addSub01";
        RequestParams params = new RequestParams();
        params.put("compid", mItem.compid);
        params.put("rsmid", rcid);
        // Sends the value cached by loadWorkExp, so that request must have succeeded for any work
        // history to be sent.
        params.put("list", workMsg);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                String json = Parser.parse(content);
                Response r = JSON.parseObject(json, Response.class);
                if ("1".equals(r.result)) {
                    putEdu2Server(rcid, mItem, position);
                } else {
                    Toast.makeText(getActivity(), "发送工作经历失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, String s) {
                Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param rcid
     * @param mItem
     * @param position 教育经历投递
     */
    private void putEdu2Server(final String rcid, final Fragment_Nominate.Nominate_Item mItem, final int position) {
        // Uploads the cached education history for the new resume record. On a "1" reply, it ends
        // the upload part of the chain by calling putResume.
        AsyncHttpClient client = new AsyncHttpClient();

        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + "HRM_AddRcuResume/addSub02";
        RequestParams params = new RequestParams();
        params.put("compid", mItem.compid);
        params.put("rsmid", rcid);
        // Sends the value cached by loadEduExp.
        params.put("list", eduMsg);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                String json = Parser.parse(content);
                Response r = JSON.parseObject(json, Response.class);
                if ("1".equals(r.result)) {   // 要接着做更改状态
                    putResume(rcid, mItem, position);
                } else {
                    Toast.makeText(getActivity(), "发送工作经历失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, String s) {
                Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param titem
     * @param position 拒绝邀请
     */
    private void rejectIncite(final Fragment_Nominate.Nominate_Item titem, final int position) {

        // Parses the state the same way as acceptInvite.
        String[] state = titem.flag.split("&&")[1].split("@");
        String flag = state[state.length - 1].split("#")[0];

        // "NULL" does nothing. State 0 declines the recommendation through rejectHandle. Any other
        // state goes to handleAccept with type 6 and moves the row to state 100. Because buttons
        // appear only for states 0, 2 and 4, that last branch is reached from 2 or 4.
        if ("NULL".equals(flag)) {

        } else if ("0".equals(flag.trim())) {   // 收到推荐  拒绝
            rejectHandle(titem, position);
        } else {
            //  面试， 入职 拒绝 -> 100
            handleAccept("6", titem, position, "100");
        }
    }

    /**
     * @param titem
     * @param position 收到推荐后拒绝
     */
    private void rejectHandle(final Fragment_Nominate.Nominate_Item titem, final int position) {
        // Declines a recommendation by posting the row's job id to the deny endpoint. On "1", the
        // row is removed from the list instead of changing its state.
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(getActivity(), "ROOT", null);
        String url = root + Const.DENY_JOB;
        RequestParams params = new RequestParams();

        String comp = Pref.getString(getActivity(), "COMP", null);
        String stfid = Pref.getString(getActivity(), "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        params.put("jobid", titem.id);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                String json = Parser.parse(content);
                Response r = JSON.parseObject(json, Response.class);
                if ("1".equals(r.result)) {
                    Toast.makeText(getActivity(), "拒绝成功", Toast.LENGTH_SHORT).show();

                    // adapter.data is the same list object as listNomi or listApply, so the row
                    // also disappears from that cache. The in-progress bonus is not recomputed
                    // here.
                    adapter.data.remove(titem);
                    if (adapter.data.isEmpty()) {
                        mEmptyListLL.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "拒绝失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, String s) {
                Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param milliseconds
     * @return
     */
    private String getCurrentTime(long milliseconds) {
        // Formats the time as year-month-day hour:minute in the device's default time zone, with
        // no seconds. The result is used both in requests and in the local flag suffix.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String times = sdr.format(new Date(milliseconds));
        return times;
    }


}
