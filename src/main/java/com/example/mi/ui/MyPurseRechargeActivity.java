/*
 * Phone recharge screen. init fills the phone field from the USERNAM preference and starts
 * loadBalance, which posts compCode and stfid to ROOT + MBQ_YUE and keeps the response's result as
 * the float balance. Tapping my_purse_ll opens a dialog of amounts that sets needMoney. The
 * recharge button checks the phone, then the amount, then balance, before posting to ROOT +
 * MBQ_CZ. A result of "1" finishes the screen with a "success" extra, which MyPurseTiXianActivity
 * checks for request 800.
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MyPurseRechargeActivity extends Base implements View.OnClickListener {
    private TextView mNumber;
    private EditText mPhone;
    private Button mRecharge;
    /**
     * Stays 0 until an amount is picked, which is below 1, so recharge is refused until then.
     */
    private float needMoney = 0;
    /**
     * Stays 0 until loadBalance's response arrives; until then any picked amount of at least 1 is
     * judged insufficient.
     */
    private float balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    private void init() {
        mNumber = (TextView) findViewById(R.id.my_purse_number);
        mPhone = (EditText) findViewById(R.id.my_purse_phone);
        mRecharge = (Button) findViewById(R.id.recharge);
        mPhone.setText(Pref.getString(this, "USERNAM", null));

        // Puts the cursor after the prefilled number.
        int position = mPhone.getText().toString().length();
        mPhone.setSelection(position);

        findViewById(R.id.my_purse_ll).setOnClickListener(this);
        mRecharge.setOnClickListener(this);

        //打开界面同时访问余额，判断余额是否足够
        loadBalance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_purse_ll:
                RechargeRMB();
                break;
            case R.id.recharge:
                myRecharge();
                break;

            default:
                break;
        }
    }

    private void RechargeRMB() {
        // Reads the same array resource the dialog shows, so the index which maps to the label the
        // user tapped.
        final String[] items = getResources().getStringArray(R.array.my_purse_item);
        new AlertDialog.Builder(this).setItems(R.array.my_purse_item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mNumber.setText(items[which]);
                // Each label must be a number with an optional "元"; for example "50元" becomes
                // 50.0.
                needMoney = Float.valueOf(items[which].replace("元", ""));
            }
        }).create().show();
    }

    private void myRecharge() {
        String Phone = mPhone.getText().toString().trim();
        // Accepts 11 digits starting with 1. For example "13800000000" passes, while "23800000000"
        // or a 10-digit number fails.
        if (!(null != Phone && Phone.matches("[0-9]+") && Phone.length() == 11 && Phone.startsWith("1"))) {
            toast("请输入正确手机号！");
        } else {
            if (needMoney < 1) {
                toast("请选择要充值的金额！");
            } else {

                // Equality counts as insufficient: an amount of 50 with a balance of 50 is
                // refused.
                if (needMoney >= balance) {
                    toast("您的余额不足!");
                    return;
                }

                AsyncHttpClient client = new AsyncHttpClient();
                String root = Pref.getString(this, "ROOT", null);
                String url = root + Const.MBQ_CZ;
                RequestParams params = new RequestParams();
                String comp = Pref.getString(this, "COMP", null);
                String stfid = Pref.getString(this, "STFID", null);
                params.put("compCode", comp);
                params.put("stfid", stfid);
                params.put("phone", mPhone.getText().toString ().trim());
                // The cast drops any fraction, so 10.5 is sent as "10".
                params.put("pay", String.valueOf((int) needMoney));
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String resp) {
                        String dd = Parser.parse(resp);
                        Response mResponse = JSON.parseObject(dd, Response.class);
                        // Only the exact string "1" counts as success.
                        if ("1".equals(mResponse.result)) {
                            toast("充值成功！");
                            Intent intent = new Intent();
                            intent.putExtra("result", "success");
                            // The "success" extra is what the caller checks before reloading.
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            toast("充值失败！");
                        }

                    }

                    @Override
                    public void onFailure(Throwable e, String errMsg) {

                    }
                });
            }
        }
    }

    private void loadBalance() {

        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(this, "ROOT", null);
        String url = root + Const.MBQ_YUE;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(this, "COMP", null);
        String stfid = Pref.getString(this, "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String resp) {
                String s = Parser.parse(resp);
                Response response = JSON.parseObject(s, Response.class);
                // result must be a numeric string; it replaces the 0 that the recharge check uses
                // until now.
                balance = Float.valueOf(response.result);
            }

            @Override
            public void onFailure(Throwable e, String errMsg) {

            }
        });
    }

    //标题中的文字
    @Override
    protected String $getTitle() {
        return "手机充值";
    }

    //布局页面
    @Override
    protected int $getLayout() {
        return R.layout.my_purse_recharge_note;
    }

    @Override
    protected boolean needTitle() {
        return true;
    }


}
