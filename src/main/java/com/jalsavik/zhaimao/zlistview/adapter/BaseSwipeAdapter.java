package com.jalsavik.zhaimao.zlistview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsavik.zhaimao.zlistview.widget.ZSwipeItem;

/**
 * An adapter of rows holding a ZSwipeItem: a new row comes from generateView, and every row, new
 * or reused, is then bound by fillValues. A reused row's swipe item is closed first, so no row
 * shows up already open.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** The id of the ZSwipeItem inside the row at this position. */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		} else {
			View swipe = v.findViewById(getSwipeLayoutResourceId(position));
			if (swipe instanceof ZSwipeItem) {
				((ZSwipeItem) swipe).close(false);
			}
		}
		fillValues(position, v);
		return v;
	}
}
