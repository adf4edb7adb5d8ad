// Stand-in for the ConvenientBanner library's banner view (com.bigkoo.convenientbanner).
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A paging banner: one page per data item, turned to the next page (wrapping round) on a timer
 * while turning is on.
 */
public class ConvenientBanner<T> extends FrameLayout {
	private final ViewPager viewPager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval;
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
			if (count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			}
			handler.postDelayed(this, interval);
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows one page per item, starting again at the first page. The items are copied, so the
	 * caller may change its list afterwards.
	 */
	public <H extends CBPageAdapter.Holder<T>> void setPages(CBViewHolderCreator<H> holderCreator, List<T> datas) {
		viewPager.setAdapter(new CBPageAdapter<T>(holderCreator, new ArrayList<T>(datas)));
	}

	/**
	 * Turns to the next page every autoTurningTime ms until stopTurning. Works before any pages are
	 * set; turning starts once there are two or more.
	 */
	public void startTurning(long autoTurningTime) {
		interval = autoTurningTime;
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, interval);
	}

	public void stopTurning() {
		handler.removeCallbacks(turn);
	}
}
