package com.jalsavik.zhaimao.zlistview.listener;

import com.jalsavik.zhaimao.zlistview.widget.ZSwipeItem;

/**
 * A SwipeListener whose methods do nothing; override the ones needed.
 */
public class SimpleSwipeListener implements SwipeListener {

	@Override
	public void onStartOpen(ZSwipeItem layout) {
	}

	@Override
	public void onOpen(ZSwipeItem layout) {
	}

	@Override
	public void onStartClose(ZSwipeItem layout) {
	}

	@Override
	public void onClose(ZSwipeItem layout) {
	}

	@Override
	public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
	}

	@Override
	public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
	}
}
