/*
 * Shows one month's salary sheet as a list of label/value rows. onCreate labels the month button
 * with the current year and month and queries that month. query posts the company, staff id and a
 * yyyyMM date to Const.GONG_ZI_DAN, unwraps the reply with Parser.parse and turns the JSON object
 * into Item rows through parse. A reply of exactly one row shows as a toast, and any other count
 * is painted into the list view through MyListAdapter. Tapping the month button opens a picker
 * limited to the last five months, with its day spinner hidden, and a pick re-runs query.
 */
package com.example.breadQ;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.view.DatePickerDialogFixedTitle;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class SalarySheet extends Base implements DatePickerDialog.OnDateSetListener {
    /**
     * One list row: key is shown in the left text view and val in the right one.
     */
    private static class Item {
        public String key;
        public String val;
        public Item(String k, String v) { key=k; val=v; }
    }
    /**
     * Month button whose label is set in onCreate and in onDateSet. Clicking it opens the picker.
     */
    private Button vMonth;
    @Override
    protected int $getLayout() { return R.layout.salary_sheet; }
    @Override
    protected boolean needTitle() { return true; }
    @Override
    protected String $getTitle() { return "工资单"; }
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        vMonth = (Button)findViewById(R.id.month);
        Calendar now = Calendar.getInstance();
        int yyyy = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so index 2 becomes 3 and is padded to "03". The query
        // value is then the four-digit year followed by "03".
        int month = now.get(Calendar.MONTH);
        month++;
        String mm = "" + month;
        if (month < 10) mm = "0" + month;
        vMonth.setText(yyyy + "年" + mm + "月");
        query(yyyy + mm);
    }
    
    /**
     * Turns a JSON object into rows in keys() iteration order. Invalid JSON shows "网络出错" and
     * gives an empty list. A value that cannot be read stops the loop, keeping the rows already
     * added.
     */
    private List<Item> parse(String json)
    {
        List<Item> result = new ArrayList<Item>();
        JSONObject obj;
        try { obj = new JSONObject(json); }
        catch(JSONException e) {
            e.printStackTrace();
            toast("网络出错");
            return result;
        }
        String val;
        for (Iterator<String> ite = obj.keys(); ite.hasNext();) {
            String key = ite.next();
            try { val = obj.getString(key); }
            catch(JSONException e) { e.printStackTrace(); break; }
            result.add(new Item(key, val));
        }       
        return result;
    }
    private void query(String yyyyMM)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        String root = Pref.getString(this, "ROOT", null);
        String url = root + Const.GONG_ZI_DAN;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(this, "COMP", null);
        String stfid = Pref.getString(this, "STFID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        params.put("date", yyyyMM);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            public void onSuccess(String response)
            {
                dlg.dismiss();
                String json = (String) Parser.parse(response);
                List<Item> list = parse(json);
                // Exactly one row shows its value as a toast and leaves the list as it was. Zero
                // rows paint an empty adapter, which clears the list, and two or more rows are
                // listed.
                if (list.size() > 0 && list.size() < 2) {
                    toast(list.get(0).val);
                }
                else
                paint(list);
            }
            public void onFailure(Throwable e, String response)
            {
                dlg.dismiss();
                toast("网络出错");
            }
        });
    }
    /**
     * Each call builds a new adapter and replaces the previous one, so nothing from the earlier
     * month stays.
     */
    private void paint(List<Item> list)
    {
        ListView lv = (ListView)findViewById(R.id.lv);
        MyListAdapter adapter = new MyListAdapter(this, list);
        lv.setAdapter(adapter);
    }
    public void onClick(View v) {
        switch(v.getId()) {
        // Only the month button is handled; other clicks are ignored.
        case R.id.month: showDatePicker(); break;
        }
    }
    @Override
    public void onDateSet(DatePicker view,
            int year, int month, int dayOfMonth) {
        // The picker month is zero-based. The label shows it unpadded, for example "3月", while the
        // query value is padded to "03". dayOfMonth is ignored.
        month += 1;
        vMonth.setText(year +"年" + month + "月");
        String mm = "" + month;
        if (month < 10) mm = "0" + month;
        query(year + mm);
    }
    private void showDatePicker()
    {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dlg = new DatePickerDialogFixedTitle(this, this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dlg.getDatePicker();
        // max is read before add, because add changes the same Calendar that max came from.
        long max = today.getTimeInMillis();
        // Moving back five months keeps the day. For example, from month index 7 the minimum lands
        // on the same day in month index 2.
        today.add(Calendar.MONTH, -5);
        long min = today.getTimeInMillis();
        picker.setMinDate(min);
        picker.setMaxDate(max);
        try {
            // getDeclaredFields lists only the fields of the picker's exact runtime class. If no
            // field is named mDaySpinner, or any step throws, nothing is hidden and the dialog
            // still opens with its day spinner.
            java.lang.reflect.Field[] f = picker.getClass().getDeclaredFields();
            for (Field field : f) {
                // Prints every declared field name to standard output.
                System.out.println(field.getName());
                // hide the day spinner so only year and month can be picked
                if (field.getName().equals("mDaySpinner")) {
                        field.setAccessible(true);
                        Object dayPicker = new Object();
                        dayPicker = field.get(picker);
                        ((View)dayPicker).setVisibility(View.GONE);
                }
            }
        } catch(Exception e) {}
        dlg.show();
    }
    /**
     * Wraps the given list without copying it. Row ids are simply positions.
     */
    protected class MyListAdapter extends BaseAdapter {
        Context mContext;
        List<Item> data;
        MyListAdapter(Context context, List<Item> list)
        {
            mContext = context;
            data = list;
        }
        @Override
        public int getCount() { return data.size(); }
        @Override
        public Object getItem(int position) { return data.get(position); }
        @Override
        public long getItemId(int position) { return position; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Item item = (Item)getItem(position);
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, which avoids repeating
            // findViewById. Only a new row is inflated and looked up.
            if (convertView == null) {
                // Inflated with a null parent, so the row's layout parameters come from the
                // ListView when it is attached.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.att_list_item, null);
                holder = new ViewHolder();
                holder.tv1 = (TextView)convertView.findViewById(R.id.tv1);
                holder.tv2 = (TextView)convertView.findViewById(R.id.tv2);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();
            holder.tv1.setText(item.key);
            holder.tv2.setText(item.val);
            return convertView;
        }
    }
    /**
     * Caches a row's two text views, tv1 for the key and tv2 for the value.
     */
    private static class ViewHolder {
        TextView tv1;
        TextView tv2;
    }
}
