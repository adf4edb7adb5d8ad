/*
 * Grid adapter for one month's day cells that also colours weekend days by asking
 * getDayOfWeekByDate for each cell's weekday. It compares months together with their year against
 * real_year, which is read from Calendar when the adapter is built. getView resets the cell's
 * visibility and text colour on every bind, then sets the tag and the CalenderDayActivity click
 * for days flagged by isIschouse, and finally marks today with the yuan background.
 */
package com.jalsavik.zhaimao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.activity.CalenderDayActivity;
import com.jalsavik.zhaimao.model.CalenderDay;
import com.jalsavik.zhaimao.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalenderAdapterPrevious extends BaseAdapter {
	private Context context;
	private List<CalenderDay> list;
	private List<String> list_get;
	LayoutInflater inflater;
	int nowweek;
	int day;
	int real_month;
	/**
	 * Current year from the default Calendar, read once when the adapter is created.
	 */
	int real_year = Calendar.getInstance().get(Calendar.YEAR);
	int month;
	int year;

	public CalenderAdapterPrevious( Context context,List<CalenderDay> list,
			List<String> list_get, int nowweek, int day, int real_month,
			int month, int year) {
		DebugLog.e("适配器拿到的数据：" + "nowweek--"+nowweek+"day--"+day+"real_month--"+real_month+"month--"+month+"year--"+year);
		this.context = context;
		this.month = month;
		this.year = year;
		this.real_month = real_month;
		this.nowweek = nowweek;
		this.day = day;

		this.list = list;
		this.list_get = list_get;
		inflater = LayoutInflater.from(context);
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_data_day, parent,
					false);
			vh = new ViewHolder();
			vh.day = (TextView) convertView.findViewById(R.id.day);
			vh.tag = (TextView) convertView.findViewById(R.id.tag);
			vh.mRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.mRelativeLayout);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Weekday names come from SimpleDateFormat pattern E in the device's default locale and
		// are matched against the Chinese names for Sunday and Saturday; weekend days get
		// 0xffff6633 and all others 0xff494544.
		if(getDayOfWeekByDate(String.valueOf(year)+"-"+String.valueOf(month) +"-"+String.valueOf(position - nowweek + 1)).equals("周日")||getDayOfWeekByDate(String.valueOf(year)+"-"+String.valueOf(month) +"-"+String.valueOf(position - nowweek + 1)).equals("周六")){
			vh.day.setTextColor(0xffff6633);
		}else{
			vh.day.setTextColor(0xff494544);
		}
		
		final CalenderDay bean = list.get(position);
		// Visibility is set both ways on each bind, since a recycled cell may have been hidden for
		// a "32" date.
		if(bean.getDate().equals("32")){
			vh.mRelativeLayout.setVisibility(View.INVISIBLE);
		}else{
			vh.mRelativeLayout.setVisibility(View.VISIBLE);
		}
		// Months counted with their year, so that a month of another year is never taken for the
		// real month and the year's turn keeps past and coming months apart.
		int shown = year * 12 + month, now = real_year * 12 + real_month;
		if (bean.isIschouse()) {
			// Days before today in the real month get tag2, and days after get tag1. Earlier
			// months get tag2, later months tag1.
			if ((now == shown) && ((position - nowweek + 1) < day)) {
				vh.tag.setBackgroundResource(R.drawable.tag2);
			}

			if ((now == shown) && ((position - nowweek + 1) > day)) {
				vh.tag.setBackgroundResource(R.drawable.tag1);
			} else if (now > shown) {
				vh.tag.setBackgroundResource(R.drawable.tag2);
			} else if (now < shown) {
				vh.tag.setBackgroundResource(R.drawable.tag1);
			}

			vh.tag.setVisibility(View.VISIBLE);
			vh.mRelativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CalenderDayActivity.class);
					intent.putExtra("day",
							String.valueOf(position + 1- nowweek));
					intent.putExtra("month", String.valueOf(month));
					intent.putExtra("year", String.valueOf(year));
					context.startActivity(intent);
				}
			});
		} else {
			vh.tag.setBackgroundResource(R.drawable.baidianhua);
			vh.tag.setVisibility(View.INVISIBLE);
			// A reused cell drops the day-screen listener of the marked day it showed before.
			vh.mRelativeLayout.setOnClickListener(null);
			vh.day.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
		// Today's cell gets the yuan background and white text, which override the weekend colour
		// set above.
		if ((now == shown) && ((position - nowweek + 1) == day)) {
			vh.day.setBackgroundResource(R.drawable.yuan);
			vh.day.setTextColor(Color.WHITE);
		}
		vh.day.setText(bean.getDate().toString());
		return convertView;

	}

	class ViewHolder {

		TextView day;
		TextView tag;
		RelativeLayout mRelativeLayout;
	}
	//根据日期算出周几
	public String getDayOfWeekByDate(String date) {  
        // Parses a year-month-day string with yyyy-MM-dd and formats it with E. SimpleDateFormat
        // is lenient by default, so a day of 0 or below rolls back into the previous month. If
        // parsing throws, "-1" is returned, which matches neither weekend name and leaves the
        // weekday colour.
        String dayOfweek = "-1";  
        try {  
            SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");  
            Date myDate = myFormatter.parse(date);  
            SimpleDateFormat formatter = new SimpleDateFormat("E");  
            dayOfweek = formatter.format(myDate);
        } catch (Exception e) {  
            System.out.println("错误!");  
        }  
        DebugLog.e("date"+date);
        DebugLog.e("date"+dayOfweek);
        return dayOfweek;  
    } 
}
