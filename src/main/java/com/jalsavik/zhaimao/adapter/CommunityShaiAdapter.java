package com.jalsavik.zhaimao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsavik.zhaimao.R;

import java.util.List;

/**
 * Drop-down list of filter choices (price band, room count); the row at the selected position is
 * drawn in the highlight colour. Callers build a new adapter each time the list opens.
 */
public class CommunityShaiAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;
	private int selected;

	public CommunityShaiAdapter(List<String> list, Context context, int selected) {
		this.list = list;
		this.selected = selected;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_community_sort, parent, false);
			vh = new ViewHolder();
			vh.item_sort_tv = (TextView) convertView.findViewById(R.id.item_sort_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.item_sort_tv.setText(list.get(position));
		// Set in both branches because a recycled row may have been the selected one.
		if (position == selected) {
			vh.item_sort_tv.setTextColor(0xffff6633);
		} else {
			vh.item_sort_tv.setTextColor(0xff333333);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView item_sort_tv;
	}
}
