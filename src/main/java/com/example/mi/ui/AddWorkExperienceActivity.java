/*
 * Form for one work-experience entry, sent to the server on save. Company and position are filled
 * by launching picker activities with request codes 400 and 401, and onActivityResult copies their
 * "comp" extra into the two labels. Start and end are year-month values chosen in date dialogs.
 * They are written both to a label and to the start/end calendars, and the start calendar sets the
 * earliest date the end dialog allows. The current-job checkbox and the end dialog override each
 * other's end label. save posts the trimmed labels with ids from preferences, and finishes with
 * RESULT_OK only when the server's result is "1".
 */
package com.example.mi.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import java.util.Calendar;

public class AddWorkExperienceActivity extends Base implements View.OnClickListener{

    public static final String TAG = AddWorkExperienceActivity.class.getSimpleName();
    /**
     * Passed to showDatePicker to choose which label and calendar a dialog edits.
     */
    private static final int START = 1;
    private static final int END = 2;
    /**
     * Set to the most recently created instance in onCreate and cleared when that instance is
     * destroyed.
     */
    public static AddWorkExperienceActivity instance = null;

    // 公司名称
    private TextView ET01;
    // 职位名称
    private TextView ET02;
    // 描述
    private EditText ET03;
    // 开始日期
    private TextView StartTV;
    // 结束日期
    private TextView StopTV;
    // 至今
    private CheckBox mIsCurrentEd;

    /**
     * Filled from the labels at the start of save and then sent as request parameters.
     */
    private String Name, Position, StartDate, StopDate, More;
    /**
     * Both calendars start at the creation time, and onDateSet replaces only year and month. Day
     * and time keep their creation values: created on the 15th, a picked start month means the
     * 15th of that month.
     */
    protected Calendar start = Calendar.getInstance();
    protected Calendar end = Calendar.getInstance();

    @Override
    protected boolean needTitle() {
        return true;
    }
    @Override
    protected String $getTitle() {
        return "添加工作经历";
    }
    @Override
    protected int $getLayout() {
        return R.layout.addworkexperience;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        initView();
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points here, so destroying an older instance cannot
        // erase a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initView() {
        ET01 = (TextView) findViewById(R.id.AddWorkExperience_LL_01_ET);
        ET01.setOnClickListener(this);
        ET02 = (TextView) findViewById(R.id.AddWorkExperience_LL_02_ET);
        ET02.setOnClickListener(this);
        ET03 = (EditText) findViewById(R.id.AddWorkExperience_ET);

        StartTV = (TextView) findViewById(R.id.AddWorkExperience_LL_03_TV);
        StartTV.setOnClickListener(this);
        StopTV = (TextView) findViewById(R.id.AddWorkExperience_LL_04_TV);
        StopTV.setOnClickListener(this);

        mIsCurrentEd = (CheckBox) findViewById(R.id.AddWorkExperience_LL_06_CB);
        mIsCurrentEd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Unchecking leaves the end label as it is. Picking an end date later unchecks the
                // box.
                if (isChecked) {
                    StopTV.setText("至今");
                }
            }
        });
    }
    private void showDatePicker(final int type) {
        Calendar today = Calendar.getInstance();
        // Zero means there is no earlier value to parse, and the dialog then opens at today's year
        // and month.
        int year = 0, month = 0;
        if (START == type) {
            String exsits_time = StartTV.getText().toString();
            if (exsits_time.length() > 0) {
                // Labels are written by onDateSet as the year, a dash, then the 1-based month. A
                // month part of 7 reopens the dialog at 0-based month 6 (see the constructor call
                // below).
                year = Integer.parseInt(exsits_time.split("-")[0]);
                month = Integer.parseInt(exsits_time.split("-")[1]);
            }
        }else {
            String exsits_time = StopTV.getText().toString();
            // The current-job text is not numeric, so it is skipped and the dialog falls back to
            // today.
            if (!"至今".equals(exsits_time) && exsits_time.length() > 0) {
                year = Integer.parseInt(exsits_time.split("-")[0]);
                month = Integer.parseInt(exsits_time.split("-")[1]);
            }
        }
        DatePickerDialog.OnDateSetListener l = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (START == type) {
                    // Only year and month are stored. The start calendar is later used as the end
                    // dialog's minimum date.
                    start.set(Calendar.YEAR, year);
                    start.set(Calendar.MONTH, monthOfYear);
                    String date = new StringBuilder()
                            .append(year)
                            .append("-")
                            .append(monthOfYear + 1)
                            .toString();
                    StartTV.setText(date);
                } else {
                    end.set(Calendar.YEAR, year);
                    end.set(Calendar.MONTH, monthOfYear);
                    String date = new StringBuilder()
                            .append(year)
                            .append("-")
                            .append(monthOfYear + 1)
                            .toString();
                    StopTV.setText(date);
                    // A concrete end date replaces the current-job state.
                    mIsCurrentEd.setChecked(false);
                }
            }
        };
        if (0 == year) {
            year = today.get(Calendar.YEAR);
        }
        MyDatePickerDialog dlg = new MyDatePickerDialog(
                this, l,
                year,
                0 == month ? today.get(Calendar.MONTH) : (month - 1));
        DatePicker dp = dlg.getDatePicker();
        // Neither dialog allows a date after now.
        dp.setMaxDate(System.currentTimeMillis());
        // The end dialog is bounded below only once a start has been picked. Otherwise the start
        // calendar still holds the creation time.
        if (END == type && (null != start) && StartTV.getText().length() > 0) {
            // The minimum is applied only when it lies more than a second before now, keeping it
            // below the maximum set just above.
            if (start.getTimeInMillis() > 0 && start.getTimeInMillis() < System.currentTimeMillis() - 1000) {
                dp.setMinDate(start.getTimeInMillis());
            }
        }
        dlg.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.AddWorkExperience_LL_01_ET:
                addGongSiMingCheng();
                break;
            case R.id.AddWorkExperience_LL_02_ET:
                addZhiWei();
                break;
            case R.id.AddWorkExperience_LL_03_TV:
                showDatePicker(START);
                break;
            case R.id.AddWorkExperience_LL_04_TV:
                showDatePicker(END);
                break;
            case R.id.AddWorkExperience_Btn:
                save();
                break;
            default:
                break;
        }
    }
    private void addZhiWei(){
        Intent intent = new Intent(this,AddZhiWeiActivity.class);
        // 401 must match the case in onActivityResult that writes into the position label.
        startActivityForResult(intent,401);
    }
    private void addGongSiMingCheng(){
        Intent intent = new Intent(this, AddGongSiMingChengActivity.class);
        startActivityForResult(intent, 400);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers change nothing.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 400:
                if (data != null) {
                    // The pickers in this document return their text under "comp"; one that
                    // finishes without data is skipped by the null check.
                    String GongSiMingCheng = data.getExtras().getString("comp");
                    this.ET01.setText(GongSiMingCheng);
                }
                break;
            case 401:
                if (data != null) {
                    String ZhiWeiMingCheng = data.getExtras().getString("comp");
                    this.ET02.setText(ZhiWeiMingCheng);
                }
                break;
        }
    }
    private void save() {
        Name = ET01.getText().toString().trim();
        Position = ET02.getText().toString().trim();
        StartDate = StartTV.getText().toString().trim();
        StopDate = StopTV.getText().toString().trim();
        More = ET03.getText().toString().trim();

        // Company, position, start and end are required, while the note may be empty. The end may
        // be the current-job text instead of a date.
        if(!TextUtils.isEmpty(Name) && !TextUtils.isEmpty(Position) &&
                !TextUtils.isEmpty(StartDate) && !TextUtils.isEmpty(StopDate)) {

            AsyncHttpClient client = new AsyncHttpClient();
            String root = Pref.getString(this, "ROOT", null);
            String url = new StringBuilder(String.valueOf(root)).append(Const.BAO_CUN_JING_YAN).toString();
            RequestParams params = new RequestParams();
            String comp = Pref.getString(this, "COMP", null);
            String stfid = Pref.getString(this, "STFID", null);
            params.put("compCode", comp);
            params.put("stfid", stfid);
            params.put("comp", Name);                 // 公司名称
            params.put("post", Position);                // 职位名称
            // The dates are sent as shown in the labels, year-dash-month or the current-job text,
            // not as calendar values.
            params.put("stime", StartDate);
            params.put("etime", StopDate);
            params.put("note", More);                 // 备注
            params.put("typ", "0");                   // 类型
            params.put("id", "-1");
            // Dismissed in both callbacks, so it is closed whichever way the request ends.
            final ProgressDialog dlg = ProgressDialog.show(this,"","请稍等");
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response){
                    dlg.dismiss();
                    String json = Parser.parse(response);
                    Response res = JSON.parseObject(json, Response.class);
                    // Only a result of "1" counts as saved; the form then returns RESULT_OK to its
                    // caller. Any other value keeps the form open for another try.
                    if (res.result.equals("1")){
                        toast("添加成功！");
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        toast("添加失败！");
                    }
                }
                @Override
                public void onFailure(Throwable  t, String response) {
                    dlg.dismiss();
                    toast("网络出错");
                }
            });
        }else {
            toast("请输入完整");
        }
    }
}
