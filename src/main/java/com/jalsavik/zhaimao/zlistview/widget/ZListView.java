package com.jalsavik.zhaimao.zlistview.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.swipemenulistview.AbOnListViewListener;

/**
 * The pull-refresh / load-more list of the swipe rows: an AbPullListView (same row positions: its
 * pull header is row 0, so a caller's first added header is row 1) driven by an
 * IXListViewListener. It sets no OnScrollListener or OnTouchListener of its own, so a caller's
 * stay in effect, and it never scrolls by getScrollY.
 */
public class ZListView extends AbPullListView {

	/** Called when the user pulls to refresh or asks for more. */
	public interface IXListViewListener extends AbOnListViewListener {
	}

	public ZListView(Context context) {
		super(context);
	}

	public ZListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setXListViewListener(IXListViewListener l) {
		setAbOnListViewListener(l);
	}
}
