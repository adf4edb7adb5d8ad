package com.jalsavik.zhaimao.swipemenulistview;

/***
 * 自定义获取事件
 */

public abstract interface AbOnListViewListener {
	/**
	 * 刷新
	 */
	public abstract void onRefresh();

	/**
	 * 加载
	 */
	public abstract void onLoadMore();
}
