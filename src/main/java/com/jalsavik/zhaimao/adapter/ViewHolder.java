/*
 * Holds two text views, day and tag, and a RelativeLayout as package-private fields.
 */
package com.jalsavik.zhaimao.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
	TextView day;
	TextView tag;
	RelativeLayout mRelativeLayout;
}
