/*
 * Shows one day's schedule entries together with the Monday-to-Sunday strip of the week that
 * contains that day. initData reads year, month and day from the launching intent and works out
 * the month length and the week strip. getData then posts the user id and the date to the server.
 * The reply goes through mHandler to showData and getJsonData, which append the returned entries
 * to list and refresh ManagementAdapter. WeekAdapter greys out strip numbers outside the month and
 * highlights the chosen day. initView has to run before initData, because initData writes to
 * text_month and mWeekAdapter, which initView creates.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.TimelineBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;
import com.jalsavik.zhaimao.view.NoScrollGridView;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CalenderDayActivity extends BaseActivity {
	/**
	 * Seven day numbers stored as strings and filled once in initData. When the week crosses into
	 * the previous or next month, entries can be zero or negative, or larger than month_allday.
	 */
	private List<String> week_list = new ArrayList<String>();
	private LinearLayout linerlayout;
	private WeekAdapter mWeekAdapter;
	private NoScrollGridView week;
	private TextView text_month;
	private ManagementAdapter mAdapter;
	private AbPullListView ab_listview;

	SharedPreferenceUtil sp;
	private String month, day, year;
	private NetService mNetService;
	private TextView titlebar_title;
	/**
	 * Schedule entries shown by ManagementAdapter. getJsonData only appends to this list, so it
	 * grows with each successful reply.
	 */
	private List<TimelineBean> list = new ArrayList<TimelineBean>();

	/**
	 * month_allday is the number of days in the requested month. It is set in initData and read by
	 * WeekAdapter to decide which strip numbers belong to this month.
	 */
	private int ONSUCCESS = 100, ONFAILURE = 200, page = 1, month_allday;

	/**
	 * Created while the activity is constructed, so this handler runs on that thread's looper and
	 * the network callbacks reach the views only through it. what 100 and 200 match ONSUCCESS and
	 * ONFAILURE. In both cases, and also when parsing throws, the loading dialog started by
	 * getData is dismissed afterwards.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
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
			dismissProgressDia();
			return false;
		}

	});

	/**
	 * Only a status of "1" counts as success, and any other value shows a failure toast. A missing
	 * status or malformed text throws JSONException, which the handler catches.
	 */
	private void showData(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		if ("1".equals(status)) {
			this.getJsonData(jsonObject);
		} else {
			sToast("获取数据失败 ");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public Object getContentResView() {
		return R.layout.activity_calenderday;
	}

	@Override
	public void initView() {
		sp = new SharedPreferenceUtil(this);
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		TextView titlebar_imgback = (TextView) findViewById(R.id.titlebar_imgback);
		titlebar_imgback.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("日程管理");
		text_month = (TextView) findViewById(R.id.month);
		week = (NoScrollGridView) findViewById(R.id.week);
		mWeekAdapter = new WeekAdapter();
		week.setAdapter(mWeekAdapter);
		ab_listview = (AbPullListView) findViewById(R.id.ab_listview);
		ab_listview.setPullRefreshEnable(false);
		ab_listview.setPullLoadEnable(false);
		mAdapter = new ManagementAdapter();
		ab_listview.setAdapter(mAdapter);

	}

	@Override
	public void initData() {
		// The extras arrive as strings and are parsed with Integer.valueOf, so year, month and day
		// must be present and numeric or initData throws.
		Intent intent = getIntent();
		day = intent.getStringExtra("day");
		Log.e("--day-", day);
		month = intent.getStringExtra("month");
		year = intent.getStringExtra("year");
		text_month.setText(month + "月");
		mNetService = new NetService();
		month_allday = getDaysByYearMonth(Integer.valueOf(year),
				Integer.valueOf(month)); // 获取某年某月的总天数

		// getWeek returns 1 for Monday through 7 for Sunday, so dayBeforeMonday is the day number of
		// the Sunday before this week's Monday. For example, day 10 on a Wednesday gives weekDay = 3
		// and dayBeforeMonday = 7, so the strip reads 8 to 14.
		int weekDay = getWeek(year + "-" + month + "-" + day);
		int dayOfMonth = Integer.valueOf(day);
		DebugLog.e("====j=====" + weekDay);
		DebugLog.e("====j2=====" + dayOfMonth);
		int dayBeforeMonday = dayOfMonth - weekDay; // 本周周一的前一天

		DebugLog.e("=========" + dayBeforeMonday);
		for (int i = 1; i <= 7; i++) {
			week_list.add(String.valueOf(dayBeforeMonday + i));
		}

		DebugLog.e("===========+++" + week_list.toString());
		mWeekAdapter.notifyDataSetChanged();
		getData();
	}

	/**
	 * Returns the number of days in a month, where month runs from 1 to 12. After moving to the
	 * 1st, rolling DATE back by one wraps within the same month to its last day instead of
	 * stepping into the previous month. So April gives 30 and a leap-year February gives 29.
	 */
	public static int getDaysByYearMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, 1);
		calendar.roll(Calendar.DATE, -1);
		return calendar.get(Calendar.DATE);
	}

	@Override
	public void getNetData() {
	}

	/**
	 * Sends the stored user id and the date as year-month-day, built unpadded from the same
	 * strings the intent supplied. The reply or the failure is forwarded to mHandler as a message,
	 * so no view is touched from the callback itself.
	 */
	private void getData() {
		showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("date", year + "-" + month
				+ "-" + day));
		mNetService.doAsynPostRequest(AppConfig.DAYANPAI, nameValuePairs,
				new HttpCallBack() {

					public void onSuccess(String data, int id) {
						Message m = mHandler.obtainMessage();
						m.obj = data;
						m.what = ONSUCCESS;
						mHandler.sendMessage(m);
					}

					@Override
					public void onFailure(Exception e, String strMsg, int id) {
						DebugLog.e(e.getMessage());
						DebugLog.e(strMsg);
						Message m = mHandler.obtainMessage();
						m.what = ONFAILURE;
						mHandler.sendMessage(m);
					}
				});
	}

	/**
	 * 解析json数据
	 * 
	 * @param mJsonObject
	 * @throws JSONException
	 */
	private void getJsonData(JSONObject mJsonObject) throws JSONException {
		// A missing dataList throws JSONException, which propagates up to the handler. A null or
		// empty parsed list leaves list unchanged, but the adapter is still refreshed.
		String arraymonthlist = mJsonObject.getJSONArray("dataList").toString();
		List<TimelineBean> monthList = JsonBeans.getJsonList(arraymonthlist,
				new TypeToken<List<TimelineBean>>() {
				});
		if (monthList != null && monthList.size() > 0) {
			list.addAll(monthList);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds each TimelineBean in list to a row showing an avatar, title, info and time, with one
	 * tap target for the expert and one for the house.
	 */
	class ManagementAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(CalenderDayActivity.this);

		public ManagementAdapter() {
			ImageUtil.initImageLoader(CalenderDayActivity.this, R.drawable.header);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Rows are recycled. A new view is inflated, and its child views are cached in a
			// ViewHolder tag, only when convertView is null; otherwise the cached holder is
			// reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_managementfragment_day, parent, false);

				vh = new ViewHolder();

				vh.qwer = (TextView) convertView.findViewById(R.id.qwer);
				vh.zhanwei = (TextView) convertView.findViewById(R.id.zhanwei);
				vh.imgUrl = (CircleImageView) convertView.findViewById(R.id.imgUrl);
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.text_dianjichakan = (TextView) convertView.findViewById(R.id.text_dianjichakan);
				vh.lianjietu = (TextView) convertView.findViewById(R.id.lianjietu);
				vh.info = (TextView) convertView.findViewById(R.id.info);
				vh.link = (LinearLayout) convertView.findViewById(R.id.link);
				vh.time = (TextView) convertView.findViewById(R.id.time);
				vh.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.mRelativeLayout);
				vh.mRelativeLayout_tiao = (RelativeLayout) convertView.findViewById(R.id.mRelativeLayout_tiao);
				

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final TimelineBean bean = list.get(position);
			// Listeners are set again on every bind, so a recycled row opens the expert or house
			// of the entry it now shows, not the entry it showed before.
			vh.imgUrl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CalenderDayActivity.this,ExpertMainActivity.class);
					intent.putExtra("id", bean.getExpertId() + "");
					startActivity(intent);
				}
			});
			vh.title.setText(bean.getTitle());
			// Colours, texts and backgrounds are set on every bind, so a recycled view looks the
			// same whatever row it last showed.
			vh.time.setTextColor(0xff333333);
			vh.info.setTextColor(0xff333333);
			vh.title.setTextColor(0xff333333);
			vh.text_dianjichakan.setTextColor(0xffFF6633);
			vh.text_dianjichakan.setText("点击查看房源详情");
			vh.lianjietu.setBackgroundResource(R.drawable.houseresouse_huang);
			vh.mRelativeLayout.setBackgroundResource(R.drawable.cvbn3);
			vh.link.setVisibility(View.VISIBLE);
			vh.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CalenderDayActivity.this,HouseResouseInfoActivity.class);
					intent.putExtra("id", bean.getHouseId() + "");
					intent.putExtra("from", "calendeDayActivity");
					startActivity(intent);
				}
			});

			vh.info.setText(bean.getInfo());
			vh.time.setText(bean.getTime());
			ImageUtil.load(bean.getImgUrl(),
					vh.imgUrl);
			
			
			// Measuring with UNSPECIFIED specs on both axes gives the natural height of the
			// content after this row's texts are set. mRelativeLayout_tiao is then sized in pixels
			// to match each row's own length.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			vh.mRelativeLayout.measure(w, h);
			int height =vh.mRelativeLayout.getMeasuredHeight();
			
			RelativeLayout.LayoutParams linearParams2 = (RelativeLayout.LayoutParams) vh.mRelativeLayout_tiao
					.getLayoutParams(); // 取控件当前的布局参数
			linearParams2.height = height+30;// 高度设为内容高度加30
			vh.mRelativeLayout_tiao.setLayoutParams(linearParams2); // 使设置好的布局参数应用到控件

			return convertView;
		}
	}

	/**
	 * Caches a row's child views on its tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		CircleImageView imgUrl;
		TextView title;
		TextView time;
		TextView date;
		TextView month;
		TextView info;
		TextView zhanwei;
		TextView qwer;
		LinearLayout link;
		TextView tv_summary;
		TextView watchStatus;
		TextView text_dianjichakan;
		TextView lianjietu;
		RelativeLayout mRelativeLayout;
		RelativeLayout mRelativeLayout_tiao;
	}

	/**
	 * Converts a yyyy-MM-dd string to a weekday number with Monday as 1 and Sunday as 7. It does
	 * this from Calendar's Sunday-first DAY_OF_WEEK, where Sunday 1 becomes 7, Monday 2 becomes 1,
	 * and so on. If the text cannot be parsed, the calendar keeps the current time, so today's
	 * weekday is returned.
	 */
	private int getWeek(String pTime) {

		int Week = 0;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week = 7;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week = 1;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week = 2;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week = 3;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week = 4;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week = 5;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week = 6;
		}
		return Week;
	}

	/**
	 * Shows week_list as the strip of seven day cells.
	 */
	class WeekAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(CalenderDayActivity.this);

		public WeekAdapter() {
		}

		@Override
		public int getCount() {
			return week_list.size();
		}

		@Override
		public Object getItem(int position) {
			return week_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder2 vh = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_day_week, parent, false);
				vh = new ViewHolder2();
				vh.text_day = (TextView) convertView.findViewById(R.id.text_day);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder2) convertView.getTag();
			}
			Log.e("week_list.get(position)", week_list.size() + "");
			// Numbers from 1 to month_allday get the normal look, and numbers outside that range
			// are greyed. For example, day 2 on a Friday gives weekDay 5 and the strip -2 to 4,
			// where -2, -1 and 0 are greyed and 2 is highlighted.
			if (Integer.valueOf(week_list.get(position)) > 0 && Integer.valueOf(week_list.get(position)) <= month_allday) {
				Log.e("ggg33", "ggg33");
				vh.text_day.setBackgroundResource(R.drawable.poiu);
				vh.text_day.setTextColor(0xff494544);
				// The match is a string comparison, so the day extra has to be written exactly as
				// the computed number, with no leading zero.
				if (week_list.get(position).equals(day)) {
					Log.e("ggg11", "ggg11");
					vh.text_day.setBackgroundResource(R.drawable.yuan);
					vh.text_day.setTextColor(0xffffffff);
				}
			} else {
				Log.e("ggg22", "ggg22");
				vh.text_day.setBackgroundResource(R.drawable.poiu);
				vh.text_day.setTextColor(0xfff0f0f0);
			}
			vh.text_day.setText(week_list.get(position).toString());
			return convertView;
		}

		private class ViewHolder2 {
			TextView text_day;
		}
	}

}
