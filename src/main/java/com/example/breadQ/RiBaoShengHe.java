/*
 * Reuses the inherited daily-report list so the user can pick one person and a date, load that
 * person's report for the day and submit a review note for it. The who button opens
 * XuanZeJieShouRen for a single pick, which sets who. onDateSet sets day. Whenever both are set,
 * query2 posts them to Const.WO_DE_RI_BAO and paints the rows. Menu item1 opens the review dialog
 * only when both are set. Its OK button sends the note to Const.SHEN_HE_RI_BAO, and a reply result
 * of "1" shows a dialog whose button finishes the activity.
 */
package com.example.breadQ;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * The fields day and vDay and the methods serialize, paint and toast are not declared here, so
 * they come from WoDeRiBao.
 */
public class RiBaoShengHe extends WoDeRiBao {
    /**
     * Id of the person picked in XuanZeJieShouRen. It stays null until a pick returns, and while
     * it is null both the query and the review menu do nothing.
     */
    String who;
    protected String $getTitle() {
        return "日报审核";
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The who button is made visible because a person must be picked before any report loads.
        Button vWho = (Button)findViewById(R.id.who);
        vWho.setVisibility(View.VISIBLE);
    }
    /**
     * Returns false to the inherited hook. In this class data is fetched only through query2, once
     * both day and who are set.
     */
    protected boolean autoLoad() {
        return false;
    }
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.who: {
            // The "single" extra asks for a one-person pick. Request code 100 is the case matched
            // in onActivityResult.
            Intent i = new Intent(this, XuanZeJieShouRen.class);
            i.putExtra("single", true);
            startActivityForResult(i, 100);
        }
        break;
        // Every other click goes to the inherited handler.
        default: super.onClick(v);
        }
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // A cancelled pick leaves who and the button text unchanged. The intent data is read only
        // after this check.
        if (resultCode == RESULT_CANCELED) return;
        switch(requestCode)
        {
        case 100: {
            String json = data.getStringExtra("json");
            // Only the first entry is used: if the returned list holds two children, the second is
            // ignored.
            List<XuanZeJieShouRen.Child> list = JSON.parseArray(json, XuanZeJieShouRen.Child.class);
            String name = list.get(0).name;
            who = list.get(0).id;
            Button vWho = (Button)findViewById(R.id.who);
            vWho.setText(name);
            // The load waits for both values. Whichever of person or date arrives second triggers
            // it, and each later change reloads.
            if (!TextUtils.isEmpty(who) && !TextUtils.isEmpty(day)) {
                query2(day, who);
            }
        }
        break;
        }
    }
    @Override
    public void onDateSet(DatePicker view,
            int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based and the parts are padded to two digits. For example,
        // month 0 becomes 1 and then "01", and a dayOfMonth of 7 becomes "07".
        monthOfYear += 1;
        String mm = String.valueOf(monthOfYear);
        if (mm.length() < 2) mm = "0" + mm;
        String dd = String.valueOf(dayOfMonth);
        if (dd.length() < 2) dd = "0" + dd;
        day = year + "-" + mm + "-" + dd;
        vDay.setText(day);
        if (!TextUtils.isEmpty(who) && !TextUtils.isEmpty(day)) {
            query2(day, who);
        }
    }
    private void query2(String yyyyMMdd, String who)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(this, "ROOT", null);
        String url = root + Const.WO_DE_RI_BAO;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(this, "COMP", null);
        String stfid = Pref.getString(this, "STFID", null);
        params.put("compCode", comp);
        // stfid carries the chosen person rather than the logged-in staff id read above, so the
        // fetched report belongs to the person under review.
        params.put("stfid", who);
        params.put("time", yyyyMMdd);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            public void onSuccess(String response)
            {
                dlg.dismiss();
                String json = (String) Parser.parse(response);
                // The reply is unwrapped by Parser.parse and read as a Group list. The inherited
                // serialize flattens it into rows for paint.
                List<Group> list = JSON.parseArray(json, Group.class);
                List<Item> cooked = serialize(list);
                paint(cooked);
            }
            public void onFailure(Throwable e, String response)
            {
                dlg.dismiss();
                toast("网络出错");
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rbsh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch(item.getItemId()) {
        case R.id.item1:
            // Without both day and who the menu item does nothing. Item1 returns false either way;
            // other items return the parent's result.
            if (!TextUtils.isEmpty(day) && !TextUtils.isEmpty(who)) {
                popDialog();
            }
            break;
            default: consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }
    private void popDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dlg);
        dialog.setTitle("审核");
        final EditText et = (EditText)dialog.findViewById(R.id.et);
        Button ok = (Button)dialog.findViewById(R.id.ok);
        Button cancel = (Button)dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) { dialog.dismiss(); }
        });
        ok.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                String text = et.getText().toString();
                // An empty note keeps the dialog open and sends nothing.
                if (!TextUtils.isEmpty(text)) {
                    dialog.dismiss();
                    post(text);
                }
            }
        });
        dialog.show();
    }
    protected void onPostSuccess()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("审核成功！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            // Confirming closes this whole screen, not just the dialog.
            public void onClick(DialogInterface dialog, int which) { finish();
            }
        });
        builder.show();
    }
    private void post(String text)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(this, "ROOT", null);
        String url = root + Const.SHEN_HE_RI_BAO;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(this, "COMP", null);
        String stfid = Pref.getString(this, "STFID", null);
        params.put("compCode", comp);
        // Here stfid is the logged-in reviewer read from preferences and toid is the chosen
        // person. typ is fixed at "1", note is the dialog text and time is the selected day.
        params.put("stfid", stfid);
        params.put("toid", who);
        params.put("typ", "1");
        params.put("note", text);
        params.put("time", day);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            public void onSuccess(String response)
            {
                dlg.dismiss();
                String json = (String) Parser.parse(response);
                Response r = JSON.parseObject(json, Response.class);
                // Only a result of exactly "1" counts as success. Any other value shows the
                // failure toast.
                if (r.result.equals("1")) { // ok
                    onPostSuccess();
                }
                else {
                    toast("审批失败");
                }
            }
            public void onFailure(Throwable e, String response)
            {
                dlg.dismiss();
                toast("网络出错");
            }
        });
    }
}
