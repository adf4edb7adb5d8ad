/*
 * Shows a month grid of days for the year and month passed as "year" and "month" Intent extras,
 * marking the days the server lists for the stored user. initData reads the extras, shengchengrili
 * fills list1 with leading blank cells and then one cell per day, and getData posts the request
 * through NetService. The HTTP callback hands its result to mHandler, which calls showData and
 * getJsonData; these flag matching days and attach a new adapter to grid_view. The arrow buttons
 * clear the shared lists, step get_year/get_month with year rollover, rebuild list1 and fetch
 * again.
 */
package com.jalsavik.zhaimao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.adapter.CalenderAdapterPrevious;
import com.jalsavik.zhaimao.fragment.ManagementFragment;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.CalenderDay;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.NoScrollGridView;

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

public class CalenderActivity extends BaseActivity {

	private NoScrollGridView grid_view, grid_view_month,
			grid_view2, grid_view_month2, grid_view3, grid_view_month3;
	private ManagementFragment mManagementFragment;
	private ImageView titlebar_imgmenu;
	private TextView titlebar_title, text_year;
	private ImageView to_left, to_right;
	private NetService mNetService;
	int nowweek, nextweek, previousweek;
	int nowallday, nextallday, previousallday;
	int yearValue = 0, monthValue = 0, yearValue2 = 0, monthValue2 = 0;
	int year, month, day,real_month, year_previous, year_next;
	String get_month, get_year;
	private SharedPreferenceUtil sp;
	private List<String> list_getfirst = new ArrayList<String>();
	private List<String> list_get = new ArrayList<String>();

	private List<CalenderDay> list1 = new ArrayList<CalenderDay>();
	private List<CalenderDay> list2 = new ArrayList<CalenderDay>();
	private List<CalenderDay> list3 = new ArrayList<CalenderDay>();

	private List<CalenderDay> listm1 = new ArrayList<CalenderDay>();
	private List<CalenderDay> listm2 = new ArrayList<CalenderDay>();
	private List<CalenderDay> listm3 = new ArrayList<CalenderDay>();

	/**
	 * These values must match the case labels 100 and 200 in mHandler; change both together.
	 */
	private int ONSUCCESS = 100, ONFAILURE = 200;
	private int page = 1;

	/**
	 * Turns network callbacks into Messages handled on the thread that built the activity, so the
	 * UI is only touched there. dismissProgressDia runs after every message, whether it reports
	 * success or failure.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:

				String data = (String) msg.obj;
				DebugLog.e(data);

				try {
					// A malformed body or a missing "status" key throws JSONException here and
					// ends in the failure toast, not a crash.
					showData(data);
				} catch (JSONException e) {
					e.printStackTrace();
					sToast("获取数据失败 ");
				}

				break;

			case 200:
				sToast("网络请求失败 ");
				break;
			}
			dismissProgressDia();
			return false;
		}
	});

	/**
	 * get json data
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void showData(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		// Only the string "1" counts as success; any other status value shows the failure toast
		// and leaves the grid unchanged.
		String status = jsonObject.getString("status");
		if ("1".equals(status)) {
			getJsonData(jsonObject);
		} else {
			sToast("获取数据失败 ");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			this.finish();
			break;

		case R.id.to_right:
			// shengchengrili and getJsonData both append, so these lists must be emptied first, or
			// the new month would be added after the old one's cells and marks.
			list1.clear();
			list_getfirst.clear();
			listm1.clear();
			// December rolls over to January of the next year; for example year Y with month "12"
			// becomes year Y+1 with month "1".
			if (get_month.equalsIgnoreCase("12")) {
				yearValue = Integer.valueOf(get_year);
				yearValue++;
				get_year = String.valueOf(yearValue);
				month = 1;
				get_month = "1";
				shengchengrili(get_year, get_month, Integer.valueOf(get_year),
						month);
				getData(get_year, get_month);

			} else {
				// Integer.valueOf throws NumberFormatException if the month text is not numeric.
				monthValue = Integer.valueOf(get_month);
				monthValue++;
				get_month = String.valueOf(monthValue);
				shengchengrili(get_year, get_month, Integer.valueOf(get_year),
						month++);
				getData(get_year, get_month);
			}
			text_year.setText(get_year + "年" + get_month + "月");
			break;
		case R.id.to_left:
			list1.clear();
			list_getfirst.clear();
			listm1.clear();
			// January rolls back to December of the previous year; year Y with month "1" becomes
			// year Y-1 with month "12".
			if (get_month.equalsIgnoreCase("1")) {
				yearValue = Integer.valueOf(get_year);
				yearValue--;
				get_year = String.valueOf(yearValue);
				month = 12;
				get_month = "12";
				shengchengrili(get_year, get_month, Integer.valueOf(get_year),
						month);
				getData(get_year, get_month);

			} else {
				monthValue = Integer.valueOf(get_month);
				monthValue--;
				get_month = String.valueOf(monthValue);
				shengchengrili(get_year, get_month, Integer.valueOf(get_year),
						month--);
				getData(get_year, get_month);
			}
			text_year.setText(get_year + "年" + get_month + "月");
			break;

		default:
			break;
		}

	}

	@Override
	public Object getContentResView() {
		return R.layout.fragment_calender;
	}

	@Override
	public void initView() {
		sp = new SharedPreferenceUtil(this);
		text_year = (TextView) findViewById(R.id.text_year);
		to_right = (ImageView) findViewById(R.id.to_right);
		to_left = (ImageView) findViewById(R.id.to_left);
		to_right.setOnClickListener(CalenderActivity.this);
		to_left.setOnClickListener(CalenderActivity.this);

		TextView back = (TextView) findViewById(R.id.titlebar_back);
		TextView titlebar_imgback = (TextView) findViewById(R.id.titlebar_imgback);

		titlebar_imgback.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("日程管理");
		titlebar_imgmenu = (ImageView) findViewById(R.id.titlebar_imgmenu);
		titlebar_imgmenu.setOnClickListener(this);
		grid_view = (NoScrollGridView) findViewById(R.id.grid_view1);
		grid_view2 = (NoScrollGridView) findViewById(R.id.grid_view2);
		grid_view3 = (NoScrollGridView) findViewById(R.id.grid_view3);

	}

	@Override
	public void initData() {
		// Calendar.MONTH counts from 0, so 1 is added to get the 1-based month used in the title
		// and the adapter.
		Calendar ca=Calendar.getInstance();//得到一个Calendar的实例
		real_month = ca.get(Calendar.MONTH)+1;
		Intent intent=getIntent();
		// Both extras are required: if either is missing or not numeric, Integer.valueOf below
		// throws and the screen cannot start.
		get_month = intent.getStringExtra("month");
		get_year = intent.getStringExtra("year");
		text_year.setText(get_year + "年" + get_month + "月");

		month = Integer.valueOf(get_month);
		year = ca.get(Calendar.YEAR);
		day = ca.get(Calendar.DAY_OF_MONTH);
		shengchengrili(get_year, get_month, Integer.valueOf(get_year), month);
		// mNetService must exist before getData runs, because getData uses it at once.
		mNetService = new NetService();
		getData(get_year, get_month);
	}

	/*
	 * 生成日历数据的方法
	 */
	public void shengchengrili(String get_year, String month, int year2,
			int month2) {
		
		// Month text may be unpadded, such as "3"; the lenient "yyyy-MM-dd" parser in
		// getDayOfWeekByDate still reads it.
		nowallday = getDaysByYearMonth(Integer.valueOf(get_year), Integer.valueOf(month));

		nowweek = getDayOfWeekByDate(get_year + "-" + month + "-" + 1);
		Log.e("nowweek", nowweek+"");

		DebugLog.e(nextweek + "xia" + previousweek + "shang");

		DebugLog.e(year + "年" + month + "月" + day + "日" + nowweek + "周" + nowallday
				+ "总天数");
		// Adds one blank cell per weekday before the 1st, counting from Monday. If the 1st is a
		// Wednesday, nowweek is 2, so a 30-day month yields 2 blanks plus 30 day cells, 32 entries
		// in all. "32" marks a blank because no real day has that number.
		for (int i = 0; i < nowweek; i++) {
			CalenderDay bean = new CalenderDay();
			bean.setDate("32");
			list1.add(bean);
		}

		for (int i = 1; i <= nowallday; i++) {

			CalenderDay bean = new CalenderDay();
			bean.setDate(i + "");

			list1.add(bean);
		}

	}

	/**
	 * Returns the number of days in the month of the device clock, using the same roll method as
	 * getDaysByYearMonth.
	 */
	public static int getCurrentMonthDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);
		calendar.roll(Calendar.DATE, -1);
		return calendar.get(Calendar.DATE);
	}

	public static int getDaysByYearMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// Calendar recomputes its fields only on roll or get, so DATE is set to 1 before that;
		// otherwise today's day, such as 31, could spill a short month into the next one. Rolling
		// DATE back from 1 wraps to the last day of the same month without changing the month,
		// giving 29 for a leap-year February.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, 1);
		calendar.roll(Calendar.DATE, -1);
		return calendar.get(Calendar.DATE);
	}

	/**
	 * Maps a "yyyy-MM-dd" text to a Monday-first index: Monday is 0 and Sunday is 6. It works by
	 * matching the Chinese weekday characters in the "E" output. If parsing fails, dayOfweek stays
	 * "-1", no character matches, and the method returns 0, the same as Monday.
	 */
	public static int getDayOfWeekByDate(String date) {
		String dayOfweek = "-1";
		try {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			Date myDate = myFormatter.parse(date);
			// Chinese weekday names are matched below, so format with a Chinese locale
			SimpleDateFormat formatter = new SimpleDateFormat("E", Locale.CHINA);
			dayOfweek = formatter.format(myDate);

		} catch (Exception e) {
			System.out.println("错误!");
		}
		int number = 0;
		if (dayOfweek.contains("日"))
			number = 6;
		if (dayOfweek.contains("一"))
			number = 0;
		if (dayOfweek.contains("二"))
			number = 1;
		if (dayOfweek.contains("三"))
			number = 2;
		if (dayOfweek.contains("四"))
			number = 3;
		if (dayOfweek.contains("五"))
			number = 4;
		if (dayOfweek.contains("六"))
			number = 5;

		return number;
	}

	/**
	 * 获取日程数据
	 * 
	 * @param year
	 * @param month
	 */
	private void getData(String year, String month) {
		// The loading indicator stays up until mHandler handles either the success or the failure
		// message.
		showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("month", month));
		nameValuePairs.add(new BasicNameValuePair("year", year));
		mNetService.doAsynPostRequest(AppConfig.CALENDER, nameValuePairs,
				new HttpCallBack() {

					@Override
					public void onSuccess(String data, int id) {
						// The callback may not run on the UI thread, so the body is passed on as a
						// Message instead of being shown here.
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
	 * get data from json
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void getJsonData(JSONObject jsonObject) throws JSONException {
		{
			jsonObject.getJSONArray("dataList").toString();
			// Each dataList entry is turned into a string and compared with each cell's date text;
			// an entry "5" flags the cell "5". Blank "32" cells match only if the server itself
			// returns "32". The check costs one comparison per cell for each entry.
			JSONArray jsonarray = jsonObject.getJSONArray("dataList");
			String[] mStringArray = new String[jsonarray.length()];
			for (int i = 0; i < jsonarray.length(); i++) {
				mStringArray[i] = jsonarray.get(i).toString();
			}
			// Arrays.asList gives a fixed-size list, so its strings are copied into list_getfirst,
			// which the arrow handlers can clear.
			list_get = Arrays.asList(mStringArray);
			list_getfirst.addAll(list_get);
			for (int i = 0; i < list1.size(); i++) {
				for (int j = 0; j < list_getfirst.size(); j++) {
					if (list1.get(i).getDate().toString()
							.equals(list_getfirst.get(j).toString())) {

						list1.get(i).setIschouse(true);
					}
				}
			}
			// A new adapter is built on every response. It is given the cells, the marked days,
			// the number of leading blanks, today's day of month, the real current month, and the
			// month and year being shown.
			CalenderAdapterPrevious mCalenderAdapter = new CalenderAdapterPrevious(
					CalenderActivity.this, list1, list_getfirst, nowweek,
					day, real_month, month, Integer.valueOf(get_year));
			grid_view.setAdapter(mCalenderAdapter);
			mCalenderAdapter.notifyDataSetChanged();
			DebugLog.e("list_getfirst" + list_getfirst.toString());

		}

	}

	@Override
	public void getNetData() {
	}

	/**
	 * Adapter for a grid of month labels built from CalenderDay items: each cell shows its date
	 * text followed by "月", and a "32" entry hides its cell.
	 */
	class CalenderMonthAdapter extends BaseAdapter {

		private List<CalenderDay> listm;

		LayoutInflater inflater;

		public CalenderMonthAdapter(List<CalenderDay> listm) {
			this.listm = listm;

			inflater = LayoutInflater.from(CalenderActivity.this);
		}

		@Override
		public int getCount() {
			return listm.size();
		}

		@Override
		public Object getItem(int position) {
			return listm.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder2 is stored in the recycled row's tag, so findViewById runs only when a
			// new row is inflated.
			ViewHolder2 vh = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_data_month,
						parent, false);
				vh = new ViewHolder2();
				vh.month = (TextView) convertView.findViewById(R.id.month);

				vh.mRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.mRelativeLayout);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder2) convertView.getTag();
			}

			CalenderDay bean = listm.get(position);
			// INVISIBLE rather than GONE keeps the blank cell's space, so the other cells stay in
			// their grid columns.
			if (bean.getDate().equals("32")) {
				vh.mRelativeLayout.setVisibility(View.INVISIBLE);
			}
			vh.month.setText(bean.getDate() + "月");

			return convertView;
		}

	}

	/**
	 * Holds the label and container views for one month cell so recycled rows can reuse them.
	 */
	private class ViewHolder2 {
		TextView month;
		RelativeLayout mRelativeLayout;
	}
}
