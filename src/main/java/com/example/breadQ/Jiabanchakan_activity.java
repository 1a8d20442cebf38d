/*
 * Loads and shows the signed-in employee's overtime records in three lists: applications, passed,
 * and rejected. onCreate binds the views and builds three adapters over three empty lists. It then
 * starts Mythreadcha, which posts the company code and employee id read from Pref. onPostExecute
 * parses the three JSON arrays, fills the lists, attaches the adapters and writes each count into
 * its header. Tapping a row in the first two lists opens a detail screen and passes that row's
 * billid.
 */
package com.example.breadQ;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quametec.adapter.My_personAdapter01;
import com.quametec.adapter.My_personAdapter02;
import com.quametec.adapter.My_personAdapter03;
import com.quametec.domain.Person01;
import com.quametec.domain.Person02;
import com.quametec.domain.Person03;
import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//*****查看界面*****
public class Jiabanchakan_activity extends Activity {
	private ListView lv_lv01;
	private ListView lv_lv02;
	private ListView lv_lv03;
	private My_personAdapter01 mypersonadapter01;
	private My_personAdapter02 mypersonadapter02 ;
	private My_personAdapter03 mypersonadapter03 ;
	/**
	 * These lists back the three adapters built in onCreate. onPostExecute only appends to them.
	 * They are filled once per activity instance, because the task is started only from onCreate.
	 */
	private List<Person01> data = new ArrayList<Person01>();
	private List<Person02> data2 = new ArrayList<Person02>();
	private	List<Person03> data3 = new ArrayList<Person03>();
	private TextView  tt_01;
	private TextView  tt_02;
	private TextView  tt_03;
	/**
	 * ss holds the raw server response. st, sd and sg hold the array lengths as text for the three
	 * header labels.
	 */
	public String ss;
	public String sd;
	public String sg;
	public String st;
	/**
	 * Scratch references shared by the parsing loops and the click listeners. Each list row keeps
	 * its own object, because the loops create a new one per entry.
	 */
	Person01 person01;
	Person02 person02;
	Person03 person03;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiabanchakan_activity);
		// init must run after setContentView. Before that, findViewById has no layout to search
		// and would return null.
		init();
		//********加班申请********
		mypersonadapter01 = new My_personAdapter01(data,Jiabanchakan_activity.this);
	   	mypersonadapter02 = new My_personAdapter02(data2,Jiabanchakan_activity.this);
	   	mypersonadapter03 = new My_personAdapter03(data3,Jiabanchakan_activity.this);
	   	//********调用线程*******
	    new Mythreadcha().execute();
	    //***单机加班申请记录获得BILLID跳转到详情查看界面加班申请界面***
	    lv_lv01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	           ListView ll = (ListView)parent;
	           // The cast holds only if the adapter's getItem returns the Person01 at that
	           // position.
	           person01 = (Person01)ll.getItemAtPosition(position);
	           Intent intent = new Intent(Jiabanchakan_activity.this,Person_01.class);
	           // The detail screen reads the bill id under the key "id".
	           intent.putExtra("id", person01.getBillid());
	           startActivity(intent);
	            } 
	        });
	    
	    //***单机申请通过录获得BILLID跳转到详情查看界面申请通过界面***
	    lv_lv02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
               ListView ll = (ListView)parent;
               person02 = (Person02)ll.getItemAtPosition(position);
               Intent intent = new Intent(Jiabanchakan_activity.this,Person_02.class);
               // Same flow as the first list, but for passed bills, opening Person_02.
               intent.putExtra("id", person02.getBillid());
               startActivity(intent);
                } 
           }); 
	}
    
	//********初始化控件********
	private void init() {
		tt_01 = (TextView) findViewById(R.id.tt_01);
    	tt_02 = (TextView) findViewById(R.id.tt_02);
    	tt_03 = (TextView) findViewById(R.id.tt_03);
		lv_lv01 = (ListView) findViewById(R.id.lv_lv01);
		lv_lv02 = (ListView) findViewById(R.id.lv_lv02);
		lv_lv03 = (ListView) findViewById(R.id.lv_lv03);
	}


	 /*****线程方法******
	  * 三个参数：
	  * 第一个Params：生命周期中方法的第一个参数类型String
	  * 第二个Progress：当传递多个值时，我们将其封装为对象，方法的第二参数参数类型就是该对象，如果不想传递整个对象就传递个null（占位符）
	  * 第三个Result：方法的返回值类型*/
     class Mythreadcha extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			 //********获得存在本地的值*******
			 // Company code and employee id are those Login saves (Pref "COMP", "STFID").
		     String bian = Pref.getString(Jiabanchakan_activity.this, "COMP", null);
		     // This local sd hides the field sd. It carries the employee id. The field sd is set
		     // later to the pass count.
		     String sd = Pref.getString(Jiabanchakan_activity.this, "STFID", null);
	         // Request fields: the company code and the employee id. If either preference is
	         // missing, null is sent as the value.
	         Map<String,String> map = new HashMap<String, String>();
	         map.put("compCode", bian);//公司编码
	         map.put("stfid", sd);//员工ID
	         //********请求地址********
	         String pa = "HandleOvtAction/viewCount";
	         try {
				// The endpoint is the stored ROOT prefix followed by pa. On an exception the error
				// is only printed and ss keeps its previous value, which is null on the first run.
				ss = Http.http_post_denglu(Pref.getString(Jiabanchakan_activity.this, "ROOT", null) + pa, map);
			} catch (Exception e) {
				e.printStackTrace();
			}  
		return ss;
		}
        
		@Override
		protected void onPostExecute(String result) {
			// 请求失败时没有返回数据
			if (ss == null) {
				Toast.makeText(Jiabanchakan_activity.this, "网络出错", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				//********json解析数据********
				JSONObject json = new JSONObject(ss);
				//********app数据********
				JSONArray json01=json.getJSONArray("app");
		    	int ik=json01.length();
		    	// The count is taken from the array length. For example, three entries in "app"
		    	// give st = "3".
		    	st=String.valueOf(ik);
		    	//********pass数据********
		    	 JSONArray json02=json.getJSONArray("pass");
			    	int iu=json02.length();
			    	sd=String.valueOf(iu);
			    //********reject数据********
			    	 JSONArray json03=json.getJSONArray("reject");
				    	int ih=json03.length();
				    	sg=String.valueOf(ih);
				//***********加班记录*********
				if (json01.length()>0){
					for(int i=0;i<json01.length();i++){
						person01=new Person01();
						JSONObject jsonobject01 = json01.getJSONObject(i);
						String ss1 = jsonobject01.getString("billid");
						System.out.println("ss1=============="+"ss1："+ss1);
						// This local ss hides the field ss that holds the response. Only the local
						// value is used inside the loop.
						String ss = jsonobject01.getString("name");
						person01.setBillid(ss1);
						person01.setName(ss);
						System.out.println("ss============"+"ss："+ss);
						data.add(person01);
						System.out.println("data+data========================="+data.size());
					}
				}
					     // setAdapter sits outside the if, so an empty array still attaches an
					     // adapter, which shows an empty list.
					     lv_lv01.setAdapter(mypersonadapter01);
					 //*********申请通过*********
					if (json02.length()>0){
					      for(int j=0;j<json02.length();j++){
						      person02=new Person02();
						      JSONObject jsonobject02 = json02.getJSONObject(j);
						      String ss1 = jsonobject02.getString("billid");
						      System.out.println("ss1=============="+"ss1："+ss1);
						      String ss = jsonobject02.getString("name");
						      person02.setBillid(ss1);
						      person02.setName(ss);
						      System.out.println("ss============"+"ss："+ss);
						      data2.add(person02);
					}
				}
						     lv_lv02.setAdapter(mypersonadapter02);
				//*********申请驳回*********		     
			if (json03.length()>0){
					      for(int k=0;k<json03.length();k++){
				              person03=new Person03();
						      JSONObject jsonobject03 = json03.getJSONObject(k);
						      String ss1 = jsonobject03.getString("billid");
						      System.out.println("ss1=============="+"ss1："+ss1);
						      String ss = jsonobject03.getString("name");
						      person03.setBillid(ss1);
						      person03.setName(ss);
						      System.out.println("ss============"+"ss："+ss);
						      data3.add(person03);
			      }
		     }
					    lv_lv03.setAdapter(mypersonadapter03);
					    //********显示当前条目数********
		        tt_01.setText("加班记录["+st+"]");
		        tt_02.setText("申请通过["+sd+"]");
		        tt_03.setText("申请驳回["+sg+"]");
		        } catch (JSONException e) {
			     e.printStackTrace();
			     // Invalid JSON is reported with the same toast as a failed request.
			     Toast.makeText(Jiabanchakan_activity.this, "网络出错", Toast.LENGTH_SHORT).show();
		       }
	     }
     }
}
