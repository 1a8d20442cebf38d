/*
 * Edits one education-history entry. The form is filled from a JSON item passed in the launching
 * Intent. The user changes school and major through two other screens, the degree through a list
 * dialog, and the start and end months through a bounded date picker, then the values are posted
 * to the server. load copies the item's id into _id, and update and del send it back to name the
 * entry. The end field's "至今" text and the checkbox stay in step: checking writes it, and picking
 * an end month unchecks it.
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.MyDatePickerDialog;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 修改教育经历
 */
public class UpdateEdExperienceActivity extends Base implements View.OnClickListener {

    /**
     * START and END select which field showDatePicker edits; onClick passes the literals 1 and 2,
     * which match them.
     */
    private static final int START = 1;
    private static final int END = 2;
    private TextView ET01;
    private TextView ET02;
    private TextView StartTV;
    private TextView StopTV;
    private EditText ET04;
    private Button Btn_Save;
    /**
     * Name through More hold a snapshot of the form that update takes just before sending.
     */
    private String Name;
    private String Major;
    private String Ed;
    private String Sdate;
    private String Edate;
    private String More;

    private CheckBox mIsCurrentEd;
    private TextView XueLiTV;

    public static final String TAG = UpdateEdExperienceActivity.class.getSimpleName();
    /**
     * This holds the latest created instance and is set in onCreate. It is cleared in onDestroy.
     */
    public static UpdateEdExperienceActivity instance = null;

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String $getTitle() {
        return "修改教育经历";
    }

    @Override
    protected int $getLayout() {
        return R.layout.gengxinjiaoyujingli;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        initView();
        load();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points here; a newer instance created
        // before this one is destroyed would otherwise lose its entry.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void load() {
        // The "json" extra is parsed as an EdExperienceActivity.Item, whose fields fill the form
        // one to one.
        String json = getIntent().getStringExtra("json");
        EdExperienceActivity.Item item = JSON.parseObject(json, EdExperienceActivity.Item.class);
        // The id is kept so that update and del can name this entry to the server.
        _id = item.id;
        ET01.setText(item.school);
        ET02.setText(item.pro);
        XueLiTV.setText(item.edu);
        StartTV.setText(item.stime);
        StopTV.setText(item.etime);
        // When the stored end is the "until now" marker, the box is checked; its listener then
        // writes the same marker into StopTV, so the shown text does not change.
        if (item.etime.equals("至今")) {
            mIsCurrentEd.setChecked(true);
        }
        ET04.setText(item.note);
    }

    private void initView() {
        ET01 = (TextView) findViewById(R.id.GengXinJiaoYuJingLi_LL_01_ET);
        ET01.setOnClickListener(this);
        ET02 = (TextView) findViewById(R.id.GengXinJiaoYuJingLi_LL_02_ET);
        ET02.setOnClickListener(this);
        XueLiTV = ((TextView) findViewById(R.id.GengXinJiaoYuJingLi_LL_03_TV));
        XueLiTV.setOnClickListener(this);
        ET04 = (EditText) findViewById(R.id.GengXinJiaoYuJingLi_ET);
        StartTV = (TextView) findViewById(R.id.GengXinJiaoYuJingLi_LL_04_TV);
        StartTV.setOnClickListener(this);
        StopTV = (TextView) findViewById(R.id.GengXinJiaoYuJingLi_LL_05_TV);
        StopTV.setOnClickListener(this);
        Btn_Save = (Button) findViewById(R.id.GengXinJiaoYuJingLi_Btn_Save);
        Btn_Save.setOnClickListener(this);

        mIsCurrentEd = (CheckBox) findViewById(R.id.GengXinJiaoYuJingLi_LL_06_CB);
        mIsCurrentEd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a checked box means "until now"; unchecking keeps the picked end date
                if (isChecked) {
                    StopTV.setText("至今");
                }
            }
        });
    }

    /**
     * start and end record the last month picked for each field; their day and time keep the
     * values from when the activity was created.
     */
    protected Calendar start = Calendar.getInstance();
    protected Calendar end = Calendar.getInstance();
    /**
     * Both are refreshed from the two fields at the start of every showDatePicker call, so these
     * initial values matter only before the first call.
     */
    private String sTimeTxt = "";
    private String eTimeTxt = "至今";

    private void showDatePicker(int type) {
        sTimeTxt = StartTV.getText().toString().trim();
        eTimeTxt = StopTV.getText().toString().trim();

        Calendar today = Calendar.getInstance();
        // 0 means the field held no month yet; text in the expected form always yields a month
        // from 1 to 12, so 0 cannot clash with a real month.
        int year = 0;
        int monthOfYear = 0;
        if (START == type) {
            String exsits_time = StartTV.getText().toString();
            if (exsits_time.length() > 0) {
                // Field text has the form year-dash-month with a 1-based month, e.g. "2015-9"
                // gives year 2015 and monthOfYear 9.
                year = Integer.parseInt(exsits_time.split("-")[0]);
                monthOfYear = Integer.parseInt(exsits_time.split("-")[1]);
            }
        } else {
            String exsits_time = StopTV.getText().toString();
            // The end field may hold the "until now" marker, which has no numbers, so the picker
            // then opens on today.
            if (!"至今".equals(exsits_time)) {
                if (exsits_time.length() > 0) {
                    year = Integer.parseInt(exsits_time.split("-")[0]);
                    monthOfYear = Integer.parseInt(exsits_time.split("-")[1]);
                }
            }
        }
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String date;
                if (START == type) {
                    start.set(Calendar.YEAR, year);
                    start.set(Calendar.MONTH, monthOfYear);
                    // DatePicker months are zero-based, so 1 is added, with no zero padding: year
                    // 2015 and month 8 give "2015-9", the form the parsing above reads back.
                    date = year + "-" + (monthOfYear + 1);
                    StartTV.setText(date);
                } else {
                    end.set(Calendar.YEAR, year);
                    end.set(Calendar.MONTH, monthOfYear);
                    date = year + "-" + (monthOfYear + 1);
                    StopTV.setText(date);
                    // A concrete end month replaces "until now", so the box is cleared; its
                    // listener does nothing on unchecking, so this text stays.
                    mIsCurrentEd.setChecked(false);
                }
            }
        };
        if (year == 0) {
            year = today.get(Calendar.YEAR);
        }
        // The month goes back to zero-based: "2015-9" opens on month index 8, while an empty field
        // opens on today's year and month.
        MyDatePickerDialog dlg = new MyDatePickerDialog(this, listener,
                year,
                (monthOfYear == 0 ? today.get(Calendar.MONTH) : monthOfYear - 1));

        DatePicker datePicker = dlg.getDatePicker();
        // For the end month, the earliest allowed date is the start month and the latest is the
        // current time.
        if (START != type) {
            String[] timeTxt = sTimeTxt.split("-");
            if (timeTxt.length >= 2) {
                try {
                    int monthTime = Integer.parseInt(timeTxt[1]);
                    // Single-digit months are padded to fit the "yyyy-MM" pattern, e.g. "2015-9"
                    // becomes "2015-09"; replace touches the only dash. Parsed in the default time
                    // zone, this gives the first instant of that month.
                    if (monthTime < 10)
                        sTimeTxt = sTimeTxt.replace("-", "-0");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                    long smartTime = sdf.parse(sTimeTxt).getTime();
                    datePicker.setMinDate(smartTime);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
            // This is set even when the start text could not be parsed, so the end can never be
            // picked in the future.
            datePicker.setMaxDate(System.currentTimeMillis());
        } else {
            // For the start month, the latest allowed date is the end month. When the end is
            // "until now", the split yields one part and the limit becomes the current time.
            String[] timeTxt = eTimeTxt.split("-");
            if (timeTxt.length >= 2) {
                try {
                    int monthTime = Integer.parseInt(timeTxt[1]);
                    if (monthTime < 10)
                        eTimeTxt = eTimeTxt.replace("-", "-0");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                    long smartTime = sdf.parse(eTimeTxt).getTime();
                    datePicker.setMaxDate(smartTime);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            } else {
                datePicker.setMaxDate(System.currentTimeMillis());
            }
        }
        dlg.show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.GengXinJiaoYuJingLi_LL_01_ET:
                addXueXiaoMingCheng();
                break;
            case R.id.GengXinJiaoYuJingLi_LL_02_ET:
                addZhuanYe();
                break;
            case R.id.GengXinJiaoYuJingLi_LL_03_TV:

                // The index of the tapped entry in R.array.dialog_xueli decides the text written
                // into XueLiTV; any index outside 0 to 4 leaves it unchanged.
                new AlertDialog.Builder(this).setItems(R.array.dialog_xueli, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                XueLiTV.setText("专科");
                                break;
                            case 1:
                                XueLiTV.setText("本科");
                                break;
                            case 2:
                                XueLiTV.setText("硕士");
                                break;
                            case 3:
                                XueLiTV.setText("博士");
                                break;
                            case 4:
                                XueLiTV.setText("其他");
                                break;
                        }
                    }
                }).create().show();
                break;
            case R.id.GengXinJiaoYuJingLi_LL_04_TV:
                showDatePicker(1);
                break;
            case R.id.GengXinJiaoYuJingLi_LL_05_TV:
                showDatePicker(2);
                break;
            case R.id.GengXinJiaoYuJingLi_Btn_Save:
                update();
                break;
        }
    }

    private void addZhuanYe() {
        // The current major goes to the editing screen as "str"; request code 701 routes its
        // answer back to ET02 in onActivityResult.
        Intent intent = new Intent(this, XiuGaiZhuanYeActivity.class);
        intent.putExtra("str", ET02.getText().toString().trim());
        startActivityForResult(intent, 701);
    }

    private void addXueXiaoMingCheng() {
        // The current school goes to the editing screen as "str"; request code 700 routes its
        // answer back to ET01.
        Intent intent = new Intent(this, XiuGaiXueXiaoMingChengActivity.class);
        intent.putExtra("str", ET01.getText().toString().trim());
        startActivityForResult(intent, 700);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the fields untouched; both editing screens return the new text
        // under the "comp" extra.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 700:
                    if (data != null) {
                        String XueXiaoMingCheng = data.getExtras().getString("comp");
                        ET01.setText(XueXiaoMingCheng);
                    }
                    break;
                case 701:
                    if (data != null) {
                        String ZhuanYeMingCheng = data.getExtras().getString("comp");
                        ET02.setText(ZhuanYeMingCheng);
                    }
                    break;
            }
        }
    }

    /**
     * Empty until load sets it from the passed item.
     */
    String _id = "";

    private void del() {
        // Posts the entry id, with the company code and staff id from Pref, to the delete
        // endpoint, using the same "typ" value as update. A result of "1" finishes with RESULT_OK;
        // anything else only shows a toast.
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(this, "ROOT", null);
        String url = root + Const.SHAN_CHU_JIN_LIN;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(this, "COMP", null);
        String stfid = Pref.getString(this, "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        params.put("id", _id);
        params.put("typ", "1");
        // The progress dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                dlg.dismiss();
                // The raw response goes through Parser.parse before being read as a Response; only
                // a result of "1" counts as success.
                String json = Parser.parse(response);
                Response r = JSON.parseObject(json, Response.class);
                if (r.result.equals("1")) {
                    toast("删除成功！");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    toast("删除失败！");
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                dlg.dismiss();
                toast("网络出错");
            }
        });
    }

    private void update() {
        // Six fields are read; five must be non-empty, while the note may be blank.
        Name = ET01.getText().toString().trim();
        Major = ET02.getText().toString().trim();
        Ed = XueLiTV.getText().toString().trim();
        Sdate = StartTV.getText().toString().trim();
        Edate = StopTV.getText().toString().trim();
        More = ET04.getText().toString().trim();
        if (!TextUtils.isEmpty(Name) && !TextUtils.isEmpty(Major) && !TextUtils.isEmpty(Ed)
                && !TextUtils.isEmpty(Sdate) && !TextUtils.isEmpty(Edate)) {
            AsyncHttpClient client = new AsyncHttpClient();
            String root = Pref.getString(this, "ROOT", null);
            String url = root + Const.BAO_CUN_JIAO_YU;
            RequestParams params = new RequestParams();
            String comp = Pref.getString(this, "COMP", null);
            String stfid = Pref.getString(this, "STFID", null);
            params.put("compCode", comp);
            params.put("stfid", stfid);
            params.put("school", Name);
            params.put("pro", Major);
            params.put("edu", Ed);
            params.put("stime", Sdate);
            params.put("etime", Edate);
            params.put("note", More);
            // The id from load tells the server which entry to change, so the save edits an
            // existing entry.
            params.put("id", _id);
            params.put("typ", "1");
            final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    dlg.dismiss();
                    String json = Parser.parse(response);
                    Response r = JSON.parseObject(json, Response.class);
                    if (r.result.equals("1")) {
                        toast("修改成功！");
                        // RESULT_OK tells the launching screen that the entry changed before this
                        // screen closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        toast("修改失败！");
                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    dlg.dismiss();
                    toast("网络出错");
                }
            });
        } else {
            // Nothing is sent while any required field is empty.
            toast("请输入完整");
        }
    }

}
