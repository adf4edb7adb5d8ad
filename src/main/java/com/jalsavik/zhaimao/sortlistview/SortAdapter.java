package com.jalsavik.zhaimao.sortlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the city picker: a letter header above the first city of each letter, then the city
 * name. The rows are built in code.
 */
public class SortAdapter extends BaseAdapter {

	private Context mContext;
	private List<SortModel> list;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);

			viewHolder.tvLetter = new TextView(mContext);
			viewHolder.tvLetter.setBackgroundColor(0xFFEEEEEE);
			viewHolder.tvLetter.setTextColor(0xFF666666);
			viewHolder.tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			viewHolder.tvLetter.setPadding(dp(12), dp(4), dp(12), dp(4));
			row.addView(viewHolder.tvLetter, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			viewHolder.tvTitle = new TextView(mContext);
			viewHolder.tvTitle.setTextColor(Color.BLACK);
			viewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			viewHolder.tvTitle.setPadding(dp(12), dp(12), dp(12), dp(12));
			row.addView(viewHolder.tvTitle, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			convertView = row;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SortModel mContent = list.get(position);
		// The letter header shows only on the first city of its letter.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getName());
		return convertView;
	}

	/**
	 * The sort letter (as a char) of the city at position.
	 */
	private int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * The position of the first city whose sort letter is section, or -1 if there is none.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}

	private static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}
}
