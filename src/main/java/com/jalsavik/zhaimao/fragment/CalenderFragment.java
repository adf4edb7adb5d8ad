/*
 * Shows a three-month calendar of the previous, current and next month, each as a row of month
 * labels and a grid of days, with days flagged by a server reply. initData uses Calendar to work
 * out day counts and first-weekday offsets, fills the CalenderDay lists with "32" placeholders
 * ahead of day 1, then posts the user id and month to the server. initView finds the six grids and
 * builds the month-label adapters. The reply returns through mHandler, and getJsonData marks the
 * days listed for each month and only then attaches all six adapters. Tapping a day swaps in a
 * ManagementFragment.
 */
package com.jalsavik.zhaimao.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.CalenderDay;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.NoScrollGridView;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalenderFragment extends BaseFragment {
	private NoScrollGridView grid_view_month,grid_view_month2,grid_view_month3;
	private NoScrollGridView grid_view,grid_view2,grid_view3;
	private ImageView titlebar_imgmenu;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
	@Override
	protected int getContentView() {
		return R.layout.fragment_calender;
	}

	@Override
	protected void initFragment() {
		// initData starts the request, and getJsonData later uses the grids and month adapters
		// that initView creates, so initView has to be done before a reply is handled on mHandler.
		initData();
		initView();
	}

	protected void initView() {

		titlebar_imgmenu = (ImageView) rootView.findViewById(R.id.titlebar_imgmenu);
		titlebar_imgmenu.setOnClickListener(this);
		mCalenderMonthAdapter=new CalenderMonthAdapter(listm);
		mCalenderMonthAdapter2=new CalenderMonthAdapter(listm2);
		mCalenderMonthAdapter3=new CalenderMonthAdapter(listm3);
		grid_view=(NoScrollGridView)findViewById(R.id.grid_view);
		grid_view_month=(NoScrollGridView)findViewById(R.id.grid_view_month1);
		grid_view2=(NoScrollGridView)findViewById(R.id.grid_view2);
		grid_view_month2=(NoScrollGridView)findViewById(R.id.grid_view_month2);
		grid_view3=(NoScrollGridView)findViewById(R.id.grid_view3);
		grid_view_month3=(NoScrollGridView)findViewById(R.id.grid_view_month3);
		
	}

	/**
	 * Set once in initData. month is 1 to 12, the *allday fields are day counts, and the *week
	 * fields are each month's first weekday as 0 (Sunday) to 6, used as the count of leading blank
	 * cells.
	 */
	int day;
	int month;
	int year;
	int nowallday;
	int previousallday;
	int nextallday;
	int nowweek;
	int previousweek;
	int nextweek;

	CalenderAdapter mCalenderAdapter;
	CalenderAdapter mCalenderAdapter2;
	CalenderAdapter mCalenderAdapter3;

	CalenderMonthAdapter mCalenderMonthAdapter;
	CalenderMonthAdapter mCalenderMonthAdapter2;
	CalenderMonthAdapter mCalenderMonthAdapter3;
	/**
	 * Day numbers as strings from each month's subList in the reply, filled by getJsonData.
	 */
	private List<String>list_getfirst=new ArrayList<String>();
	private List<String>list_getsecond=new ArrayList<String>();
	private List<String>list_getthird=new ArrayList<String>();
	/**
	 * Day cells for the current month (list), previous month (list2) and next month (list3); the
	 * listm lists hold each month's label row in the same order.
	 */
	private List<CalenderDay>list=new ArrayList<CalenderDay>();
	private List<CalenderDay>list2=new ArrayList<CalenderDay>();
	private List<CalenderDay>list3=new ArrayList<CalenderDay>();
	private List<CalenderDay>listm=new ArrayList<CalenderDay>();
	private List<CalenderDay>listm2=new ArrayList<CalenderDay>();
	private List<CalenderDay>listm3=new ArrayList<CalenderDay>();

	protected void initData() {
		Calendar ca = Calendar.getInstance();
		// 得到当前月份，Calendar.MONTH从0开始
		month = ca.get(Calendar.MONTH) + 1;
		year=ca.get(Calendar.YEAR);
		day = ca.get(Calendar.DAY_OF_MONTH);
		nowallday=getCurrentMonthDay();
		// month-1 and month+1 can fall outside 1 to 12. Calendar's default lenient handling wraps
		// them: for January, month 0 becomes MONTH -1, which is December of the year before (31
		// days), and 13 becomes January of the next year.
		previousallday=getDaysByYearMonth(year,month-1);
		nextallday=getDaysByYearMonth(year,month+1);

		nowweek=getDayOfWeekByDate(year+"-"+month+"-"+"1");
		if(month==12){
			nextweek=getDayOfWeekByDate((year+1)+"-"+(1)+"-"+"1");
			previousweek=getDayOfWeekByDate(year+"-"+(month-1)+"-"+"1");
		}
		// January's previous month has to be read as December of year-1.
		if(month==1){
			nextweek=getDayOfWeekByDate(year+"-"+(month+1)+"-"+"1");
			previousweek=getDayOfWeekByDate((year-1)+"-"+(12)+"-"+"1");
		}else {
			nextweek=getDayOfWeekByDate(year+"-"+(month+1)+"-"+"1");
			previousweek=getDayOfWeekByDate(year+"-"+(month-1)+"-"+"1");
		}
		

		DebugLog.e(nextweek+"xia"+previousweek+"shang");
		DebugLog.e(year+"年"+month+"月"+day+"日"+nowweek+"周"+nowallday+"总天数");
		CalenderDay beanm;
		// nowweek blanks come first, so the month label sits at index nowweek, the same index as
		// day 1 in list.
		for (int i = 0; i < nowweek; i++) {
			
			beanm = new CalenderDay();
			beanm.setDate("32");
			listm.add(0,beanm);
		
		}
		beanm=new CalenderDay();
		beanm.setDate(month+"");
		listm.add(beanm);
		
		for (int i = 1; i <= nowallday; i++) {
			CalenderDay bean = new CalenderDay();
			bean.setDate(i + "");
			list.add(bean);
		}
		// Placeholders go in at the front after the days are added. With nowallday 30 and nowweek
		// 3, list holds 33 cells and "1" is at index 3. "32" can't be a real day, and the adapters
		// hide cells that carry it.
		for(int i=0;i<nowweek ;i++){
			CalenderDay bean=new CalenderDay();
			bean.setDate("32");
			list.add(0,bean);
		}
		
		for (int i = 0; i < previousweek; i++) {
			
			beanm = new CalenderDay();
			beanm.setDate("32");
			listm2.add(0,beanm);
		
		}
		beanm=new CalenderDay();
		// Wraps the previous-month label from 1 to 12.
		beanm.setDate((month==1?12:month-1)+"");
		listm2.add(beanm);
		
		for (int i = 1; i <= previousallday; i++) {
			CalenderDay bean = new CalenderDay();
			bean.setDate(i +"");
			list2.add(bean);
		}
		for(int i=0;i<previousweek;i++){
			CalenderDay bean=new CalenderDay();
			bean.setDate("32");
			list2.add(0,bean);
		}
		
		
		
		for (int i = 0; i < nextweek; i++) {
			
			beanm = new CalenderDay();
			beanm.setDate("32");
			listm3.add(0,beanm);
		
		}
		beanm=new CalenderDay();
		// Wraps the next-month label from 12 to 1.
		beanm.setDate((month==12?1:month+1)+"");
		listm3.add(beanm);
		
		for (int i = 1; i <= nextallday; i++) {
			CalenderDay bean = new CalenderDay();
			bean.setDate(i +"");
			list3.add(bean);
		}
		
		for(int i=1;i<=nextweek ;i++){
			CalenderDay bean=new CalenderDay();
			bean.setDate("32");
			list3.add(0,bean);
		}
		
		// getData uses mNetService, so it has to be created first.
		mNetService = new NetService();
		getData();
	}

	/**
	 * 这个月的天数
	 * 
	 */
	public static int getCurrentMonthDay() {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);// 把日期设置为当月第一天
		calendar.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天

		// Because roll leaves the month unchanged, rolling day 1 back wraps it to the month's last
		// day, for example 29 for a leap-year February.
		return calendar.get(Calendar.DATE);
	}
	
	public static int getDaysByYearMonth(int year, int month) {  
		  
        Calendar calendar = Calendar.getInstance();   
        calendar.set(Calendar.YEAR, year);   
        // month is 1-based, so 1 is subtracted for Calendar's 0-based MONTH field.
        calendar.set(Calendar.MONTH, month - 1);   
        calendar.set(Calendar.DATE, 1);   
        calendar.roll(Calendar.DATE, -1);   
        return calendar.get(Calendar.DATE);   
    }  
	 /* 
     * 将时间转换为星期
     */  
    public  static int getDayOfWeekByDate(String date) {  
        // If parsing fails, "-1" matches none of the names below, so the method returns 0, the
        // same as Sunday.
        String dayOfweek = "-1";  
        try {  
            SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");  
            Date myDate = myFormatter.parse(date);  
            // "E" gives the Chinese short weekday name, the only names matched below.
            SimpleDateFormat formatter = new SimpleDateFormat("E", Locale.CHINA);  
            dayOfweek = formatter.format(myDate);  
        } catch (Exception e) {  
            System.out.println("错误!");  
        }  
        // Sunday maps to 0 and Saturday to 6, which is how many blank cells come before the 1st.
        int day=0;
        if(dayOfweek.equals("周日")){
        	day=0;
        }
        if(dayOfweek.equals("周一")){
        	day=1;
        }
        if(dayOfweek.equals("周二")){
        	day=2;
        }
        if(dayOfweek.equals("周三")){
        	day=3;
        }
        if(dayOfweek.equals("周四")){
        	day=4;
        }
        if(dayOfweek.equals("周五")){
        	day=5;
        }
        if(dayOfweek.equals("周六")){
        	day=6;
        }
        return day;  
    }  

	class CalenderAdapter extends BaseAdapter {
		private List<CalenderDay> list;
		private List<String> list_get;
		LayoutInflater inflater;

		public CalenderAdapter(List<CalenderDay> list, List<String> list_get) {
			this.list = list;
			this.list_get = list_get;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflates a view only when there is none to reuse; otherwise takes the holder stored
			// in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_data_day, parent,
						false);
				vh = new ViewHolder();
				vh.day = (TextView) convertView.findViewById(R.id.day);
				vh.tag = (TextView) convertView.findViewById(R.id.tag);
				vh.mRelativeLayout=(RelativeLayout) convertView.findViewById(R.id.mRelativeLayout);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			CalenderDay bean = list.get(index);
			// ischouse is set by getJsonData for days the server listed, and shows the tag marker
			// on those days.
			if (bean.isIschouse()) {
				vh.tag.setVisibility(View.VISIBLE);

			} else {
				vh.tag.setVisibility(View.INVISIBLE);
			}
			// Placeholder cells keep their slot in the grid but are hidden.
			if(bean.getDate().equals("32")){
				vh.mRelativeLayout.setVisibility(View.INVISIBLE);
			}
			// Maps the index back to a day number using the current month's offset. With nowweek
			// 3, index 3 is day 1. Only the current month's grid shows today.
			if(list==CalenderFragment.this.list&&index-nowweek+1==day){
				vh.day.setBackgroundResource(R.drawable.yuan);
				vh.day.setTextColor(0xffffffff);
			}
			vh.day.setText(bean.getDate().toString());
			// Each tap replaces the content container with a new ManagementFragment. Adding the
			// transaction to the back stack lets Back return to the calendar.
			vh.day.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mManagementFragment=new ManagementFragment();
					FragmentTransaction ft=getFragmentManager().beginTransaction();
					ft.replace(R.id.content, mManagementFragment);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			return convertView;
		}

	}
	private class ViewHolder {
		TextView day;
		TextView tag;
		RelativeLayout mRelativeLayout;

	}
	private class ViewHolder2 {
		TextView month;
		RelativeLayout mRelativeLayout;


	}
	/**
	 * Draws a month's label row from a listm list, hiding the placeholders and showing the label
	 * cell with the 月 suffix.
	 */
	class CalenderMonthAdapter extends BaseAdapter {
		
		LayoutInflater inflater;
		private List<CalenderDay>listm;
		public CalenderMonthAdapter(List<CalenderDay>listm) {
			this.listm=listm;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {

			return listm.size();
		}

		@Override
		public Object getItem(int index) {
			return listm.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder2 vh;
			CalenderDay bean;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_data_month, parent,
						false);
				vh = new ViewHolder2();
				vh.month = (TextView) convertView.findViewById(R.id.month);
				vh.mRelativeLayout=(RelativeLayout) convertView.findViewById(R.id.mRelativeLayout);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder2) convertView.getTag();
			}
			 bean = listm.get(index);
		
			// Placeholder entries are hidden, so only the cell under day 1 shows a label.
			if(bean.getDate().equals("32")){
				vh.mRelativeLayout.setVisibility(View.INVISIBLE);
			}
			vh.month.setText(bean.getDate()+"月");
			return convertView;
		}

	}

	/**
	 * The handler's case labels use the literal values 100 and 200, so they match these only while
	 * these values stay the same.
	 */
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;
	private NetService mNetService;
	private int page = 1;
	private ManagementFragment mManagementFragment;

	/**
	 * Created during field setup, so the handler runs messages on the looper of the thread that
	 * builds the fragment, whatever thread the HTTP callbacks use.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Drops the message if the fragment is detached, because showData and sToast need a
			// host activity.
			if (getActivity() == null) {
				return false;
			}
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				DebugLog.e(data);
				try {
					showData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 200:
				sToast("网络请求失败 ");
				break;
			}
			// Closes the dialog that showLoading in getData opened, after a success, a caught
			// JSONException or a failure.
			dismissProgressDia();
			return false;
		}
	});

	private void showData(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		// A status of "1" means success, and only then are the grids filled.
		if ("1".equals(jsonObject.getString("status"))) {
			// 请求成功
			getJsonData(jsonObject);
		} else {
			sToast("获取数据失败 ");
		}
	}

	private void getData() {
		showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		// The request carries the stored user id and the current month as 1 to 12, but not the
		// year.
		nameValuePairs.add(new BasicNameValuePair("userId", new SharedPreferenceUtil(getActivity()).getId()));
		nameValuePairs.add(new BasicNameValuePair("month", month + ""));
		mNetService.doAsynPostRequest(AppConfig.CALENDER, nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						// Both callbacks only post a Message, leaving the parsing and view work to
						// mHandler's thread.
						Message message = mHandler.obtainMessage();
						message.obj = data;
						message.what = ONSUCCESS;
						mHandler.sendMessage(message);
					}

					@Override
					public void onFailure(Exception e, String msg, int id) {
						DebugLog.e(e.getMessage());
						DebugLog.e(msg);
						Message message = mHandler.obtainMessage();
						message.what = ONFAILURE;
						mHandler.sendMessage(message);
					}
				});
	}

	/**
	 * dataList entry 0 marks days in the previous month (list2), entry 1 marks days in the
	 * current month (list), and entry 2 marks days in the next month (list3). The day grids get adapters only here, so they stay empty until a
	 * successful reply.
	 */
	private void getJsonData(JSONObject jsonObject) throws JSONException {

		
		// dataList is read twice: Gson maps it to CalenderDay only to check that it isn't empty,
		// and org.json reads each subList.
		String arraymonthlist=jsonObject.getJSONArray("dataList").toString();
		JSONArray jsonarray=jsonObject.getJSONArray("dataList");
		List<CalenderDay> mCalenderHouseList = JsonBeans.getJsonList(arraymonthlist,
				new TypeToken<List<CalenderDay>>() {
				});
		// If dataList is empty, no adapter is attached and all six grids stay empty.
		if(mCalenderHouseList.size()!=0){
			// Entries 0 to 2 are read by position. If there are fewer than three, getJSONObject
			// throws a JSONException, which the handler catches after the earlier months' grids
			// have already been set.
			JSONObject object = jsonarray.getJSONObject(0);
			JSONArray jsonArray2 = object.getJSONArray("subList");
			  String[] firstDays=new String[jsonArray2.length() ] ;
		      for (int i = 0; i < jsonArray2.length(); i++) {  
		            firstDays[i]=jsonArray2.get(i).toString();
		      } 
			 list_getfirst=Arrays.asList(firstDays);
			// Compares strings exactly, so a subList of [3, 15] flags the cells "3" and "15",
			// while "03" would match nothing. Duplicate values just set the flag again.
			for(int b=0;b<list2.size();b++){
				for(int w=0;w<list_getfirst.size();w++){
					if(list2.get(b).getDate().toString().equals(list_getfirst.get(w).toString())){
						
							list2.get(b).setIschouse(true);
					}
				}
			}
			// Each month's adapters are attached only after its days are flagged, so every grid
			// shows its marks on first draw.
			mCalenderAdapter2=new CalenderAdapter(list2, list_getfirst);
			grid_view2.setAdapter(mCalenderAdapter2);  
			grid_view_month2.setAdapter(mCalenderMonthAdapter2);  
			DebugLog.e("list_getfirst"+list_getfirst.toString());
			
			JSONObject object2 = jsonarray.getJSONObject(1);
			JSONArray jsonArray3 = object2.getJSONArray("subList");
			  String[] secondDays=new String[jsonArray3.length() ] ;
		      for (int i = 0; i < jsonArray3.length(); i++) {  
		    	  secondDays[i]=jsonArray3.get(i).toString();
		      } 
			 list_getsecond=Arrays.asList(secondDays);
			for(int b=0;b<list.size();b++){
				for(int w=0;w<list_getsecond.size();w++){
					if(list.get(b).getDate().toString().equals(list_getsecond.get(w).toString())){
						
							list.get(b).setIschouse(true);
					}
				}
			}
			// The current month's cells are flagged and then attached; CalenderAdapter also
			// highlights today in this list only.
			mCalenderAdapter=new CalenderAdapter(list, list_getsecond);
			grid_view.setAdapter(mCalenderAdapter);  
			grid_view_month.setAdapter(mCalenderMonthAdapter);  
			DebugLog.e("list_getsecond"+list_getsecond.toString());
			
			
			JSONObject object3 = jsonarray.getJSONObject(2);
			JSONArray jsonArray4 = object3.getJSONArray("subList");
			  String[] thirdDays=new String[jsonArray4.length() ] ;
		      for (int i = 0; i < jsonArray4.length(); i++) {  
		    	  thirdDays[i]=jsonArray4.get(i).toString();
		      } 
			 list_getthird=Arrays.asList(thirdDays);
			for(int b=0;b<list3.size();b++){
				for(int w=0;w<list_getthird.size();w++){
					if(list3.get(b).getDate().toString().equals(list_getthird.get(w).toString())){
						
							list3.get(b).setIschouse(true);
					}
				}
			}
			// The next month is handled last and the same way, from dataList entry 2.
			mCalenderAdapter3=new CalenderAdapter(list3, list_getthird);
			grid_view3.setAdapter(mCalenderAdapter3);  
			grid_view_month3.setAdapter(mCalenderMonthAdapter3); 
			DebugLog.e("list_getthird"+list_getthird.toString());
		}
		
		
	}

}
