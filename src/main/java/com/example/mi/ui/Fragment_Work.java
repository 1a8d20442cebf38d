/*
 * Builds the work-desk screen: a grid of feature tiles that open other activities, a title taken
 * from the stored company name, and a menu for resetting the bind password or unbinding from the
 * company. initData pairs the title array with the icon table and hands the items to MyAdapter.
 * The adapter sizes each cell to a third of the screen width; whenever it binds the third tile, it
 * calls ApproverCount to fetch pending counts and toggle that tile's badge. That tile's view is
 * kept in approverItemView so onActivityResult can update the same badge when the approval screen
 * returns. Unbinding runs DialogBox, then WorkDelete's confirmation, then two server calls and a
 * restart of BreadQActivity.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.CalendarActivity2;
import com.example.breadQ.ShangJiTongZhi;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.entity.item;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class Fragment_Work extends Fragment {
	private TextView tv;
	/**
	 * Same value as Activity.RESULT_OK; onActivityResult acts only on results carrying it.
	 */
	private static final int RESULT_OK = -1;
	private LinearLayout mImgBind;
	GridView mGridView;
	Dialog dialog1;
	ImageView iv;
	/**
	 * View bound for grid position 2, set in MyAdapter.getView and read by onActivityResult, so it
	 * stays null until the grid has drawn that tile.
	 */
	View approverItemView;
	/**
	 * Flag stamped on every item in initData and compared in getView to pick the cell layout; as
	 * long as it is not changed between the two, every cell uses work_gv_item.
	 */
	public static int GridView = 0;
	private int[] mIds;
	private ArrayList<item> ItemList= new ArrayList<item>();
    /**
     * Shared scratch reference for the cell layout params written in getView.
     */
    ViewGroup.LayoutParams para;
	
	private String[] mTitles;

    int screenWidth;
    
    
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Screen width in pixels is read before inflating, so getView can size each cell to a
        // third of it.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

         screenWidth = dm.widthPixels;
         
        View view = inflater.inflate(R.layout.work, null);
        tv = (TextView) view.findViewById(R.id.title_id);
        mGridView = (GridView) view.findViewById(R.id.work_GV);
        // Pref falls back to the empty default when no company name is stored, so the fixed title
        // shows until a company is bound.
        if ("".equals(Pref.getString(getActivity(), "HRMCOMPNAME", ""))) {
			tv.setText("工作台");
		}else {
			tv.setText(Pref.getString(getActivity(), "HRMCOMPNAME", null));
		}
        mImgBind = (LinearLayout)view.findViewById(R.id.work_LL_bar);
        // The bar opens the bind menu built in DialogBox.
        mImgBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogBox(); 
			}
		});

		
        // Runs after mGridView is found, because initData attaches the adapter and click listener
        // to it.
        initData();
        return view;
    }

    
    



	/**
	 * Shows the bind menu in dialog1. Tapping the outer layout or the third option only closes it;
	 * reset opens ResetBindPwdActivity01; unbind closes it and opens the confirmation in
	 * WorkDelete. dialog1 is a field so the unbind success handler can dismiss it as well.
	 */
	private void DialogBox()
    {
          View view = View.inflate(getActivity(), R.layout.contacts_friends_dialog, null);
		  RelativeLayout RL=(RelativeLayout) view.findViewById(R.id.RelativeLayout1);
	      TextView resetPass = (TextView) view.findViewById(R.id.friend_dialog02);
	      resetPass.setText("重置绑定密码");
          TextView unBind = (TextView) view.findViewById(R.id.friend_dialog01);
          unBind.setText("解绑");
          TextView cafriend = (TextView) view.findViewById(R.id.friend_dialog03);
          
          dialog1 = new Dialog(getActivity(),R.style.friend_dialog);
          
          dialog1.setContentView(view);
          dialog1.show();

          RL.setOnClickListener(new View.OnClickListener() {
				
  			@Override
  			public void onClick(View arg0) {
  				dialog1.dismiss();
  			}
  		});
          
          resetPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ResetBindPwdActivity01.class);
				startActivity(intent);
				dialog1.dismiss();
			}
		});
          
          unBind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		
				dialog1.dismiss();
				WorkDelete();
			}
		});
          cafriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog1.dismiss();
			}
		});
  	}
    
    /**
     * Asks for confirmation before unbinding. Cancel only closes this dialog; confirm posts
     * compCode, stfid and phone, read from preferences, to ROOT plus Const.UNBIND_STFINFO.
     */
    private void WorkDelete(){
        View view2 = View.inflate(getActivity(), R.layout.work_delete_dialog, null);
    	TextView tx = (TextView) view2.findViewById(R.id.work_delete_tx);
    	tx.setText("确定要解除绑定的公司？");
    	Button deBtu1 = (Button) view2.findViewById(R.id.work_delete_no);
    	Button deBtu2 = (Button) view2.findViewById(R.id.work_delete_yes);
    	Dialog dialog = new Dialog(getActivity(),R.style.dialog);
    	dialog.setContentView(view2);
    	dialog.show(); 

    	deBtu1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
    	
    	deBtu2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AsyncHttpClient client = new AsyncHttpClient();
				String root = Pref.getString(getActivity(),"ROOT", null);
				String url = root+Const.UNBIND_STFINFO;
				RequestParams params = new RequestParams();
				String comp=Pref.getString(getActivity(),"COMP", null);
				String stfid=Pref.getString(getActivity(),"STFID", null);
				String phone=Pref.getString(getActivity(),"USERNAM", null);
				params.put("compCode", comp);
				params.put("stfid", stfid);
				params.put("phone", phone);

				
	            client.post(url, params, new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(String response) {
                    	String json = Parser.parse(response);
                    	 Response r = JSON.parseObject(json, Response.class);
                    	 // Only result "1" counts as success; any other result leaves both dialogs
                    	 // open and changes nothing.
                    	 if(r.result.equals("1")){
                    		 dialog.dismiss();
                    		 dialog1.dismiss();
                    		 // unbind() reads HRMEMPID from preferences, so it must run before the
                    		 // lines below clear that key, or it would post a null stfid.
                    		 unbind();
					   		 // Clears the stored HRM binding so the next screen starts unbound.
					   		 Pref.putString(getActivity(),"HRMCHECK", "0");
					   		 Pref.putString(getActivity(),"HRMCOMP", null);
					   		 Pref.putString(getActivity(),"HRMCOMPNAME", null);
					   		 Pref.putString(getActivity(),"HRMEMPID", null);
							 // Starts a fresh BreadQActivity and finishes the running one through
							 // its static instance reference.
							 Intent intent = new Intent();
							 intent.setClass(getActivity(), BreadQActivity.class);
							 startActivity(intent);
							 BreadQActivity.instance.finish();
                    	 }
                    }
                    @Override
                    public void onFailure(Throwable e, String response) {
                    	// A network failure only shows a toast; the confirmation dialog stays
                    	// open, so confirm can be tapped again.
                    	Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
                    }
	            });
			}
		});
    }
    
    
    
    @Override
   	public void onActivityResult(int requestCode, int resultCode, Intent data) {
   		super.onActivityResult(requestCode, resultCode, data);
   		// Only the approval tile's request 100 is handled; the attendance screen's 704 result is
   		// ignored.
   		if (RESULT_OK == resultCode) {
   			switch (requestCode) {
   			case 100:
   	   			// The returned "flag" extra drives the badge: for example 3 shows it, while 0 or a
   	   			// missing extra hides it.
   	   			int pos = data.getIntExtra("flag", 0);
   	   			if(pos>0){
	   	   			iv = (ImageView) approverItemView.findViewById(R.id.work_item_not_Img);
	   	   			iv.setVisibility(View.VISIBLE);
	   	   		    iv.setImageDrawable(getResources().getDrawable(R.drawable.count_number));
   	   			}else{
	   	   			iv = (ImageView) approverItemView.findViewById(R.id.work_item_not_Img);
	   	   			iv.setVisibility(View.GONE);
   	   			}
   	   			
 
   				break;
   			}

   		
   		}

   	}
    /*
     * 解绑请求
     */
    public void unbind() {
		// Second unbind call, made after the company unbind succeeds: posts the stored HRMEMPID as
		// stfid to ROOT plus Const.HRM_UNBIND and reports the outcome by toast.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+Const.HRM_UNBIND;
		RequestParams params = new RequestParams();
		String empid = Pref.getString(getActivity(),"HRMEMPID", null);
		params.put("stfid", empid);
		// The screen is replaced right after this call, so the answer is told on the application.
		final Context context = getActivity().getApplicationContext();
   	 
		client.post(url, params, new AsyncHttpResponseHandler(){
	            @Override
	            public void onSuccess(String response) {
	            	String json = Parser.parse(response);
            	 Response r = JSON.parseObject(json, Response.class);
            	
            	 // A toast appears only for result "1"; other results are silent.
            	 if(r.result.equals("1")){
            		 Toast.makeText(context, "解绑成功", Toast.LENGTH_SHORT).show();
            	  }
	            }
	            @Override
	            public void onFailure(Throwable e, String response) {
	            	Toast.makeText(context, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
	            }
		});
	}
    
    
	/**
	 * Pending counts returned by viewSum, kept as strings; a field missing from the reply stays
	 * null.
	 */
	public static class ApproverCountItem {
		public String out;
		public String ovt;
		public String vct;
	}
    
	/**
	 * Posts the stored HRMEMPID as approver to viewSum and sets the badge on the given cell view.
	 * getView calls it every time position 2 is bound, so each redraw of that tile sends a new
	 * request.
	 */
	public void ApproverCount(View vw) {

		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+ "HRM_HandleAttVct/viewSum";
		RequestParams params = new RequestParams();
		String stfid = Pref.getString(getActivity(),"HRMEMPID", null);
		params.put("approver", stfid);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				ApproverCountItem Item = JSON.parseObject(json,
						ApproverCountItem.class);
				// A null count is treated as "0", so the check below compares strings only.
				String sr1;
				if(Item.out==null)
					sr1="0";
				else{
					sr1=Item.out.toString();
				}
				String sr2;
				if(Item.ovt==null)
					sr2="0";
				else{
					sr2=Item.ovt.toString();
				}
				String sr3;
				if(Item.vct==null)
					sr3="0";
				else{
					sr3=Item.vct.toString();
				}
	
				iv = (ImageView) vw.findViewById(R.id.work_item_not_Img);
           	 
				// The badge hides only when all three counts are "0"; for example out "0", ovt
				// null and vct "2" gives "0", "0", "2" and shows it.
				if("0".equals(sr1) &&"0".equals(sr2)&&"0".equals(sr3)){
					iv.setVisibility(View.GONE);
                   				
				}else{					
					iv.setVisibility(View.VISIBLE);
					iv.setImageDrawable(getResources().getDrawable(R.drawable.count_number));
					    	 
				}
           	 }
        
            @Override
            public void onFailure(Throwable e, String response) {
            	Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
            }
        });
	}
    
    
    
    
    /**
     * Rebuilds ItemList from the work_01 title array and mIds in step. mIds has ten entries, so
     * the array must hold at most ten titles or mIds[i] throws. Clearing first keeps repeated
     * calls from duplicating tiles.
     */
    private void initData() {
    	ItemList.clear();
        mIds = new int[] {
        		R.drawable.work_01,
        		R.drawable.work_02,
        		R.drawable.work_03,
        		R.drawable.work_04,
        		R.drawable.work_05,
        		R.drawable.work_06,
        		R.drawable.work_12,
        		R.drawable.work_07,
        		R.drawable.work_08,
        		R.drawable.work_12
        };
        mTitles = getResources().getStringArray(R.array.work_01);
        for(int i=0;i<mTitles.length;i++){
        	item item1=new item();
        	item1.setTitle(mTitles[i]);
        	item1.setId(mIds[i]);
        	item1.setFlag(GridView);
        	ItemList.add(item1);
        }
        MyAdapter adapter = new MyAdapter(ItemList,getActivity());
        mGridView.setAdapter(adapter);
        // Maps grid position to a screen: positions 0 to 8 each open one activity, and any later
        // position does nothing. Only attendance (704) and approval (100) are started for a
        // result, and only 100 is handled in onActivityResult.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				switch (arg2) {
				case 0:
					//签到
					intent.setClass(getActivity(), com.example.breadQ.Checkin.class);
					startActivity(intent);
					break;
				case 1:
					//考勤
					intent.setClass(getActivity(), CalendarActivity2.class);
					startActivityForResult(intent,704);
					break;
				case 2:
					//审批
					intent.setClass(getActivity(), DanJuApproveActivity.class);
					startActivityForResult(intent,100);
					
					break;
				case 3:
					//请假
					intent.setClass(getActivity(), XiuJiaShenQingActivity.class);
					startActivity(intent);
					break;
				case 4:
					//加班
					intent.setClass(getActivity(), JiaBanShenQingActivity.class);
					startActivity(intent);
					break;
				case 5:
					//外出
					intent.setClass(getActivity(), WaiChuShenQingActivity.class);
					startActivity(intent);
					break;
				case 6:
					//公告
					intent.setClass(getActivity(), ShangJiTongZhi.class);
					startActivity(intent);
					break;
				case 7:
					//人件资料
					intent.setClass(getActivity(), WorkPersonInfoActivity.class);
					startActivity(intent);
					break;
				case 8:
					//薪资项目
					intent.setClass(getActivity(), SalarySheet.class);
					startActivity(intent);
					break;
				
				default:
					break;
				}
				
			}
		});
    }
    
    

	/**
	 * Grid adapter over the shared ItemList; cells are reused through ViewHolder tags.
	 */
	public class MyAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<item> mItemList;
        public MyAdapter(ArrayList<item> list, Context context) {
    		mItemList= list;
    		mContext= context;
        }

        public int getCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        public Object getItem(int arg0) {
            return mItemList != null ? mItemList.get(arg0) : null;
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Inflates and sizes a cell only when no recycled view is given, then always rebinds icon
         * and title.
         */
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            ViewHolder holder = null;
            item item=mItemList.get(arg0);
            if (arg1 == null) {
            	holder = new ViewHolder();
            	if(item.getFlag()==GridView){
                	arg1 = LayoutInflater.from(mContext).inflate(R.layout.work_gv_item, null);
            	}else{
                	arg1 = LayoutInflater.from(mContext).inflate(R.layout.work_gv_item01, null);
            	}

            	holder.tv = (TextView) arg1.findViewById(R.id.work_gv_item_txt);
            	holder.Img = (ImageView)arg1.findViewById(R.id.work_gv_item_Img);
            	holder.LL = (LinearLayout)arg1.findViewById(R.id.work_gv_item_LL);
            	// Width and height are both a third of the screen; for example, 1080 px gives 360
            	// px square cells, three to a row.
            	para=holder.LL.getLayoutParams();
            	para.width=screenWidth /3;
            	para.height=screenWidth /3;
            	holder.LL.setLayoutParams(para);
            	holder.notImg=(ImageView) arg1.findViewById(R.id.work_item_not_Img);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            holder.Img.setImageResource(item.getId());
            holder.tv.setText(item.getTitle());
            // Position 2 is the approval tile: its view is remembered for onActivityResult and its
            // badge is refreshed.
            if(arg0==2){
            	approverItemView=arg1;
            	ApproverCount(arg1);
            }
            return arg1;
        }
    }

    /**
     * Holds a cell's child views so recycled cells skip findViewById.
     */
    private static class ViewHolder {

    	TextView tv;

        ImageView Img;
        
        LinearLayout LL;
        
        ImageView notImg;
    }
    
}
