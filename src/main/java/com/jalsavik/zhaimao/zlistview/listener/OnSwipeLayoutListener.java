/*
 * Single-method callback that hands a ZSwipeItem to onLayout for the implementer.
 */
package com.jalsavik.zhaimao.zlistview.listener;

import com.jalsavik.zhaimao.zlistview.widget.ZSwipeItem;

/**
 * SwipeLayout显示监听器：当SwipeLayout加载后，显示时调用此方法
 */
public interface OnSwipeLayoutListener{
	void onLayout(ZSwipeItem v);
}
