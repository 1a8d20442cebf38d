/*
 * Shows a form for filing an outing request. The user picks start and end dates and times in
 * picker dialogs, types an hour count and a description, then presses the button to post it. The
 * start and end Calendars are the shared state: each picker callback writes only its own fields
 * into one of them, and submit compares and formats the two. The TextViews mirror what was picked
 * and are checked for emptiness before sending. $moreCheck and $getUrl are hooks that change the
 * check and the endpoint, and on a "1" result the form text is cleared.
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.breadQ.ShenQing;
import com.example.breadQ.XiuJiaLeiBie;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One listener serves every clickable row and the submit button, and onClick dispatches on the
 * view id.
 */
public class Fragment_WaiChuShenQing extends Fragment implements
        View.OnClickListener{

    private Button btn;

    private TextView type;
    private TextView sdate;
    private TextView stime;
    private TextView edate;
    private TextView etime;
    private TextView period;

    private TextView note;

    private LinearLayout LL_type;
    private LinearLayout LL_sdate;
    private LinearLayout LL_stime;
    private LinearLayout LL_edate;
    private LinearLayout LL_etime;

    private LinearLayout LL_Year;

    private String typeId;

    private static final int START = 1;
    private static final int END  = 2;

    /**
     * Both start at the moment the fragment is created. The pickers overwrite only the date or the
     * hour and minute, so the seconds and milliseconds from creation stay and take part in
     * start.after(end).
     */
    protected Calendar start = Calendar.getInstance();
    protected Calendar end = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.shen_qing, container,false);
        // The year row is hidden before initView runs, and nothing here shows it again.
        LL_Year=(LinearLayout)v.findViewById(R.id.ShenQing_Year_LL);
        LL_Year.setVisibility(View.GONE);
        initView(v);
        return v;
    }

    private void initView(View v)
    {
        LL_sdate= (LinearLayout)v.findViewById(R.id.LL_sdate);
        LL_stime= (LinearLayout)v.findViewById(R.id.LL_stime);
        LL_edate= (LinearLayout)v.findViewById(R.id.LL_edate);
        LL_etime= (LinearLayout)v.findViewById(R.id.LL_etime);
        LL_type= (LinearLayout)v.findViewById(R.id.LL_type);
        // The type row is hidden, and although it gets the click listener, onClick has no case for
        // its id, so a click does nothing.
        LL_type.setVisibility(View.GONE);

        type = (TextView)v.findViewById(R.id.type);

        sdate = (TextView)v.findViewById(R.id.sdate);
        stime = (TextView)v.findViewById(R.id.stime);
        edate = (TextView)v.findViewById(R.id.edate);
        etime = (TextView)v.findViewById(R.id.etime);

        period= (TextView)v.findViewById(R.id.period);
        note= (TextView)v.findViewById(R.id.note);

        btn = (Button)v.findViewById(R.id.Btn_ok);

        btn.setOnClickListener(this);
        LL_sdate.setOnClickListener(this);
        LL_stime.setOnClickListener(this);
        LL_edate.setOnClickListener(this);
        LL_etime.setOnClickListener(this);
        LL_type.setOnClickListener(this);
    }

    /**
     * 申请之前的数据检验
     *
     */
    protected String $moreCheck()
    {
        // An empty string means the extra check passed. An override returns a message, which
        // submit shows as a toast before stopping the send.
        return "";
    }

    protected void toast(String text)
    {
        // Network callbacks can arrive after the fragment is detached, when getActivity() is null,
        // so the toast is skipped then.
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }


    /**
     * 提交表单数据
     */
    @SuppressWarnings("deprecation")
    private void submit()
    {
        // 前台数据检验
        if (TextUtils.isEmpty(sdate.getText().toString().trim()))
        {
            // The checks run in order and only the first failure is shown. The request is sent
            // only when every field is filled and start is not after end.
            toast("请选择开始日期");
        }
        else if (TextUtils.isEmpty(stime.getText().toString().trim()))
        {
            toast("请选择开始时间");
        }
        else if (TextUtils.isEmpty(edate.getText().toString().trim()))
        {
            toast("请选择结束日期");
        }
        else if (TextUtils.isEmpty(etime.getText().toString().trim()))
        {
            toast("请选择结束时间");
        }
        else if (start.after(end))
        {
            toast("开始时间不能比结束时间晚");
        }else if(TextUtils.isEmpty(period.getText().toString().trim()))
        {
            toast("请填写小时数");
        }
        else if (TextUtils.isEmpty(note.getText().toString().trim()))
        {
            toast("请填写描述");
        }
        else
        {
            /*----------------如果需要对子界面添加额外检验则覆盖这里的$moreCheck()---------------*/
            String err = $moreCheck();
            if (!TextUtils.isEmpty(err))
            {
                toast(err);
                return;
            }

            // 后面是网络提交
            AsyncHttpClient client =new AsyncHttpClient();
            // The endpoint comes from the overridable $getUrl, so subclasses can post the same
            // form elsewhere.
            String url=$getUrl();

            RequestParams params =new RequestParams();

            String comp= Pref.getString(getActivity(), "HRMCOMP", null);
            String stfid=Pref.getString(getActivity(), "HRMEMPID", null);
            // Both Calendars are formatted as "yyyy-MM-dd HH:mm" with US locale so the digits stay
            // ASCII. For example, 9 hours 5 minutes becomes "09:05".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            String S1 = sdf.format(start.getTime());
            String E1 = sdf.format(end.getTime());
            String hours=period.getText().toString().trim();
            String note1=note.getText().toString().trim();

            params.put("compid",comp);
            params.put("stfid",stfid);
            params.put("sdate",S1);
            params.put("edate",E1);
            // The hour count the user typed is sent under the key "days".
            params.put("days",hours);
            params.put("note",note1);

            client.post(url,params,new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String resp) {
                    String r=Parser.parse(resp);
                    ShenQing.Res res=JSON.parseObject(r,ShenQing.Res.class);
                    // Success is defined only as a result field equal to "1", and anything else
                    // shows the failure toast.
                    if(res.result.equals("1"))
                    {
                        toast("申请成功");
                        // Only the visible text is cleared. start and end keep their old values
                        // until the pickers set them again.
                        type.setText("");
                        sdate.setText("");
                        stime.setText("");
                        edate.setText("");
                        etime.setText("");
                        period.setText("");
                        note.setText("");
                    }else
                    {
                        toast("申请失败");
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    toast("未获取后台系统数据");
                }
            });
        }
    }

    protected void showOKDialog(String title,CharSequence message,View.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null title leaves the dialog without one.
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", (DialogInterface.OnClickListener) listener);
        builder.show();
    }

    private void showStartDatePicker()
    {
        Calendar today = Calendar.getInstance();

        String exsits_time = sdate.getText().toString();
        // Zero works as the "nothing picked yet" value because no valid year, month or day is
        // zero. The text holds a 1-based month while the dialog expects a 0-based one, so a stored
        // "03" becomes 3 and then 2 when passed in.
        int year=0, month=0, day=0;
        if (exsits_time.length()>0)
        {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }


        // When sdate is empty, the dialog opens on today's date.
        DatePickerDialog dlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth)
            {
                // Only the date fields of start change, so a start time picked earlier is kept.
                start.set(Calendar.YEAR, year);
                start.set(Calendar.MONTH, monthOfYear);
                start.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(start.getTime());

                sdate.setText(date);

            }}, year==0?today.get(Calendar.YEAR):year, month==0?today.get(Calendar.MONTH):month-1, day==0?today.get(Calendar.DAY_OF_MONTH):day);
        dlg.show();
    }

    private void showEndDatePicker()
    {
        Calendar today = Calendar.getInstance();
        String exsits_time = edate.getText().toString();
        int year=0, month=0, day=0;

        // This mirrors the start-date picker, but reads edate and writes end.
        if (exsits_time.length()>0)
        {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }

        DatePickerDialog dlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth)
            {
                end.set(Calendar.YEAR, year);
                end.set(Calendar.MONTH, monthOfYear);
                end.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(end.getTime());

                edate.setText(date);

            }}, year==0?today.get(Calendar.YEAR):year, month==0?today.get(Calendar.MONTH):month-1, day==0?today.get(Calendar.DAY_OF_MONTH):day);
        dlg.show();

    }

    private void showStartTimePicker()
    {
        Calendar today = Calendar.getInstance();

        String exsits_time = stime.getText().toString();
        int hour=0,minute=0;
        // Here emptiness is tested by text length instead of zero, because hour 0 and minute 0 are
        // valid times such as "00:00".
        if (exsits_time.length()>0)
        {
            hour = Integer.parseInt(exsits_time.split(":")[0]);
            minute = Integer.parseInt(exsits_time.split(":")[1]);
        }

        // The final true puts the dialog in 24-hour mode, which matches the "HH:mm" text it writes
        // back.
        TimePickerDialog dlg = new TimePickerDialog(getActivity(),new TimePickerDialog.OnTimeSetListener(){

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Only hour and minute change, so the date picked earlier is kept. Seconds are
                // left as they were.
                start.set(Calendar.HOUR_OF_DAY, hourOfDay);
                start.set(Calendar.MINUTE, minute);

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String date = sdf.format(start.getTime());
                stime.setText(date);
            }

        }, exsits_time.length()==0?today.get(Calendar.HOUR_OF_DAY):hour, exsits_time.length()==0?today.get(Calendar.MINUTE):minute, true);
        dlg.show();
    }

    private void showEndTimePicker()
    {
        Calendar today = Calendar.getInstance();

        String exsits_time = etime.getText().toString();
        int hour=0,minute=0;

        // This mirrors the start-time picker, but reads etime and writes end.
        if (exsits_time.length()>0)
        {
            hour = Integer.parseInt(exsits_time.split(":")[0]);
            minute = Integer.parseInt(exsits_time.split(":")[1]);
        }

        TimePickerDialog dlg = new TimePickerDialog(getActivity(),new TimePickerDialog.OnTimeSetListener(){

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                end.set(Calendar.HOUR_OF_DAY, hourOfDay);
                end.set(Calendar.MINUTE, minute);

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String date = sdf.format(end.getTime());
                etime.setText(date);
            }

        }, exsits_time.length()==0?today.get(Calendar.HOUR_OF_DAY):hour, exsits_time.length()==0?today.get(Calendar.MINUTE):minute, true);
        dlg.show();
    }

    // 以下方法可由子类覆盖
    String $getUrl() { String root=Pref.getString(getActivity(), "ROOT", null);
        // The endpoint path is appended straight to the stored "ROOT" value with no separator
        // added.
        return (root)+"HRM_HandleAttOut/add";}
    Class $jumpTo() { return XiuJiaLeiBie.class;}
    /**
     * Overridable title, which returns the outing-request label here.
     */
    protected String $getTitle() { return "外出申请";}

    @Override
    public void onClick(View v) {
        // Only the four date and time rows and the submit button have cases. Any other id falls
        // through and does nothing.
        switch (v.getId())
        {
            case R.id.LL_sdate:
                showStartDatePicker();
                break;

            case R.id.LL_stime:
                showStartTimePicker();
                break;

            case R.id.LL_edate:
                showEndDatePicker();
                break;

            case R.id.LL_etime:
                showEndTimePicker();
                break;

            case R.id.Btn_ok:
                submit();
                break;
        }
    }


}
