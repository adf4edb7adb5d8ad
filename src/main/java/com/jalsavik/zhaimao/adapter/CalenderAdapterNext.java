/*
 * Fills a month grid of day cells from CalenderDay items, recycling each cell's views through
 * ViewHolder. Each position maps to day position - nowweek + 1. Days flagged by isIschouse show a
 * tag chosen from month versus real_month and the day versus day, and open CalenderDayActivity on
 * a click. Unflagged days hide the tag and get a click that does nothing, and today's cell in the
 * real month is drawn with the yuan background and white text.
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

public class CalenderAdapterNext extends BaseAdapter {
	private Context context;
	private List<CalenderDay> list;
	private List<String> list_get;
	LayoutInflater inflater;
	int day;
	int nowweek;
	int real_month;
	int month;
	int year;

	public CalenderAdapterNext(Context context, List<CalenderDay> list,
			List<String> list_get, int nowweek, int day, int real_month,
			int month, int year) {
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
			// Example: nowweek 0 makes position 0 day 1; with day 1 in the real month, position 4
			// (day 5) is later than today and gets tag1 below.
			if ((real_month == month) && ((position - nowweek + 1) < day)) {
				vh.tag.setBackgroundResource(R.drawable.tag2);
			}

			if ((real_month == month) && ((position - nowweek + 1) > day)) {
				vh.tag.setBackgroundResource(R.drawable.tag1);
			} else if (real_month > month) {
				vh.tag.setBackgroundResource(R.drawable.tag2);
			} else if (real_month < month) {
				vh.tag.setBackgroundResource(R.drawable.tag1);
			}

			vh.tag.setVisibility(View.VISIBLE);
			vh.mRelativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CalenderDayActivity.class);
					// Counting back the nowweek lead cells, position 10 with nowweek 2 sends day
					// "9".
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
			// An unmarked cell gets an empty listener in place of the day-screen one, so a
			// recycled cell no longer opens CalenderDayActivity.
			vh.mRelativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
		if (bean.getDate().equals("32")) {
			vh.mRelativeLayout.setVisibility(View.INVISIBLE);
		}

		if ((real_month == month) && ((position - nowweek + 1) == day)) {
			vh.day.setBackgroundResource(R.drawable.yuan);
			vh.day.setTextColor(Color.WHITE);
		}
		vh.day.setText(bean.getDate().toString());
		return convertView;
	}

	/**
	 * Holds the three views found once per inflated cell and kept as the cell's tag for reuse.
	 */
	class ViewHolder {

		TextView day;
		TextView tag;
		RelativeLayout mRelativeLayout;
	}

}
