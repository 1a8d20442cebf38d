/*
 * Draws a pie chart of monthly attendance counts and lets the user pick which month to load.
 * onCreate styles the renderer, adds four zero-valued slices each with its own colour renderer,
 * and loads the current month through onDateSet. onDateSet turns the picked date into a yyyyMM
 * string for query, which posts it with the stored company and staff ids and, on success, refills
 * mSeries and repaints. The GraphicalView is created once in onResume, so a reply that arrives
 * before it exists only updates mSeries, which the new view then draws.
 */
package com.example.breadQ;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.Calendar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.URL;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Pie chart of four categories, the backend's day counts for the month picked (the current month on
 * opening), plus a month picker limited to the last five months.
 */
public class Pie extends Base implements OnDateSetListener {
	
 /**
  * These are indexed in step with NAME_LIST through the colour expression in onCreate. There are
  * four colours for four slices, so the modulo never wraps here.
  */
 private static int[] COLORS = new int[] { Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN };
	    /**
	     * Only the initial slices read these values. Replies feed mSeries directly and never write
	     * here.
	     */
	    private static int[] VALUES =  new int[] { 0, 0, 0, 0 };
	    private static String[] NAME_LIST = new String[] { "正常", "迟到早退", "请假", "放假" };
	    /**
	     * Shared by onCreate, query and the chart view. query clears and refills it in place, so
	     * the view made in onResume keeps drawing the same object.
	     */
	    private CategorySeries mSeries = new CategorySeries("");
	    private DefaultRenderer mRenderer = new DefaultRenderer();
	    private GraphicalView mChartView;
	    private TextView vMonth;
	    private final AsyncHttpClient httpClient = new AsyncHttpClient();
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			vMonth=(TextView) findViewById(R.id.month);
		        mRenderer.setChartTitleTextSize(40);
		        mRenderer.setLabelsColor(Color.BLACK);
		        mRenderer.setLabelsTextSize(40);
		        mRenderer.setLegendTextSize(40);
		        mRenderer.setMargins(new int[] { 20, 30, 15, 0 });    
		        mRenderer.setStartAngle(90);
		        mRenderer.setPanEnabled(false);   //无法拖动
		        // One renderer per slice is added here and never again. query keeps the slice
		        // count at NAME_LIST.length, so slices and renderers stay matched.
		        for (int i = 0; i < VALUES.length; i++) {
		            mSeries.add(NAME_LIST[i] + " "  + VALUES[i] , VALUES[i]);
		            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
		            // getItemCount() - 1 is the index of the slice just added, so slice 0 gets
		            // GREEN and slice 2 (count 3) gets MAGENTA.
		            renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
		            mRenderer.addSeriesRenderer(renderer);
		        }
		      // mChartView is only assigned in onResume, which runs after onCreate, so on a new
		      // instance this branch does nothing.
		      if(mChartView!=null)
		      {
		    	  mChartView.repaint();
		      }
		      Calendar now = Calendar.getInstance();
		      // A null picker is acceptable because onDateSet never reads view. This call loads
		      // the current month on opening.
		      onDateSet(null, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		}

		/**
		 * Only R.id.month is handled. Any other id falls through and nothing happens.
		 */
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.month:
				showDatePicker();
				break;
			}
			}
		private void showDatePicker() 
		{
			Calendar cal=Calendar.getInstance();
			DatePickerDialog dlg=new DatePickerDialog(this,this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
			DatePicker dp=dlg.getDatePicker();
			// max is taken before the add, so the allowed range runs from the same day five months
			// back up to today. Calendar.add rolls the year back when needed.
			long max=cal.getTimeInMillis(); 
			cal.add(Calendar.MONTH, -5);
			long min=cal.getTimeInMillis();
			dp.setMinDate(min);
			dp.setMaxDate(max);
			dlg.show();
		}
		@Override
	    protected void onResume() {
	        super.onResume();
	        // Creates and attaches the chart once per instance. Later resumes only repaint it.
	        if (mChartView == null) {
	            LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
	            mChartView = ChartFactory.getPieChartView(this, mSeries, mRenderer);
	            mRenderer.setClickEnabled(true);
	            mRenderer.setSelectableBuffer(10);
	            mChartView.setOnClickListener(new View.OnClickListener() {     //点击
	              
	                public void onClick(View v) {
	                    // The selection result is discarded; the call only looks up the point
	                    // under the touch.
	                    mChartView.getCurrentSeriesAndPoint();
	                }
	            });
	            mChartView.setOnLongClickListener(new View.OnLongClickListener() {    //长按

	            
	                public boolean onLongClick(View v) {
	                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
	                    // Returning true only when a slice is under the finger consumes that long
	                    // press. A long press anywhere else is passed on.
	                    return seriesSelection != null;
	                }
	            });
	            layout.addView(mChartView, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	        } else {
	            mChartView.repaint();
	        }
	    }
		@Override
		protected int $getLayout() 
		{
			return R.layout.pie;
		}
		@Override
		protected String $getTitle() 
		{
			return "考勤报告";
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
		{
			// DatePicker and Calendar months are zero-based, so a monthOfYear of 2 becomes 3
			// before it is displayed and queried.
			monthOfYear++;
			vMonth.setText(year+"年"+monthOfYear+"月");
			String mm=""+monthOfYear;
			// Padding to two digits means query always gets six characters, e.g. month 3 gives the
			// year followed by "03". dayOfMonth is ignored.
			if(monthOfYear<10)
			{
				mm="0"+monthOfYear;
			}
			query(""+year+mm);
			
			
		}
		private void query(String monthStr)
		{
			AsyncHttpClient client = httpClient;
			String url = Pref.getString(this, "ROOT", null) + URL.My_url.KAOQINBAOGAO;
			RequestParams params = new RequestParams();
			params.put("compCode", Pref.getString(this, "COMP", null));
			params.put("stfid", Pref.getString(this, "STFID", null));
			params.put("date", monthStr);
			// Cancelling earlier requests tied to this context keeps a slower reply for a
			// previously picked month from overwriting the newer one.
			client.cancelRequests(this, true);
			client.post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					// Each NAME_LIST label doubles as the JSON key. getIntValue yields 0 for an
					// absent key, so a missing category becomes an empty slice rather than an
					// error.
					JSONObject r = JSON.parseObject(Parser.parse(response));
					mSeries.clear();
					for (int i = 0; i < NAME_LIST.length; i++) {
						mSeries.add(NAME_LIST[i] + " " + r.getIntValue(NAME_LIST[i]), r.getIntValue(NAME_LIST[i]));
					}
					// If the view is not built yet, onResume will create it from the refilled
					// series.
					if (mChartView != null) {
						mChartView.repaint();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					toast("网络出错");
				}
			});
		}
}
