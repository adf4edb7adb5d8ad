package com.jalsavik.zhaimao.zlistview.listener;

import com.jalsavik.zhaimao.zlistview.widget.ZSwipeItem;

/**
 * SwipeLayout监听器：如：滑动、关闭SwipeLayout时触发
 */
public interface SwipeListener {

	/**
	 * Called when the drag view in start open
	 * @param layout Swipe layout
	 */
	void onStartOpen(ZSwipeItem layout);

	/**
	 * 当打开drag视图时调用
	 * @param layout Swipe layout
	 */
	void onOpen(ZSwipeItem layout);

	/**
	 * 当drag视图开始关闭时调用
	 * @param layout Swipe layout
	 */
	void onStartClose(ZSwipeItem layout);

	/**
	 *  当drag视图关闭时调用
	 * @param layout Swipe layout
	 */
	void onClose(ZSwipeItem layout);

	/**
	 * 正在不断手动滑动更新SwipeLayout
	 * @param layout Swipe layout
	 */
	void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset);

	/**
	 * 当用户释放手时调用
	 * @param layout Swipe layout
	 */
	void onHandRelease(ZSwipeItem layout, float xvel, float yvel);
}
