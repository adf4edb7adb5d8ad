/*
 * Grid adapter for one month's day cells: getView binds each CalenderDay to a recycled cell and
 * turns the grid position into a day number with position - nowweek + 1. Days flagged by
 * isIschouse get a visible tag, coloured by comparing month with real_month and the day with day.
 * They also get a click that opens CalenderDayActivity with that day, month and year as strings.
 * Other days get a hidden tag and no day-screen click, and the cell for today in the real month
 * gets the yuan background and white text.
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

import java.util.List;

public class CalenderAdapterCerrent extends BaseAdapter {
	private Context context;
	private List<CalenderDay> list;
	private List<String> list_get;
	LayoutInflater inflater;
	int nowweek;
	int day;
	int real_month;
	int month;
	int year;

	public CalenderAdapterCerrent(Context context, List<CalenderDay> list,
			List<String> list_get, int nowweek, int day, int real_month,
			int month, int year) {
		this.context = context;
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

		final CalenderDay bean = list.get(position);
		if (bean.isIschouse()) {
			// Example: with nowweek 3, position 7 is day 5; in the real month with day 9, that day
			// is earlier than today and gets tag2.
			if ((real_month== month)&&((position - nowweek + 1)<day)) {
				vh.tag.setBackgroundResource(R.drawable.tag2);
			}

			if ((real_month== month)&&((position - nowweek + 1)>day)) {
				vh.tag.setBackgroundResource(R.drawable.tag1);
			}else if (real_month > month) {
				vh.tag.setBackgroundResource(R.drawable.tag2);
			} else if(real_month < month) {
				vh.tag.setBackgroundResource(R.drawable.tag1);
			}

			vh.tag.setVisibility(View.VISIBLE);
			vh.mRelativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CalenderDayActivity.class);
					// The day extra uses the same position - nowweek + 1 arithmetic as the tag
					// checks.
					intent.putExtra("day",String.valueOf(position + 1- nowweek));
					intent.putExtra("month",String.valueOf(month));
					intent.putExtra("year",String.valueOf(year));
					context.startActivity(intent);
				}
			});
		} else {
			vh.tag.setBackgroundResource(R.drawable.baidianhua);
			vh.tag.setVisibility(View.INVISIBLE);
			// A reused cell drops the day-screen listener of the marked day it showed before.
			vh.mRelativeLayout.setOnClickListener(null);
			// Taps on the day text of an unmarked cell go to an empty listener.
			vh.day.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
		if(bean.getDate().equals("32")){
			vh.mRelativeLayout.setVisibility(View.INVISIBLE);
		}

		if((real_month== month)&&((position - nowweek + 1)==day)){
			vh.day.setBackgroundResource(R.drawable.yuan);
			vh.day.setTextColor(Color.WHITE);
		}
		vh.day.setText(bean.getDate().toString());
		return convertView;
	}

}
