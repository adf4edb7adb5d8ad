// Stand-in for the ConvenientBanner library's page adapter (com.bigkoo.convenientbanner).
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ConvenientBanner: one holder, and so one view, per data item.
 */
public class CBPageAdapter<T> extends PagerAdapter {

	/**
	 * Builds and fills the view of one page.
	 */
	public interface Holder<T> {
		View createView(Context context);

		void UpdateUI(Context context, int position, T data);
	}

	private final CBViewHolderCreator<? extends Holder<T>> creator;
	private final List<T> datas;

	public CBPageAdapter(CBViewHolderCreator<? extends Holder<T>> creator, List<T> datas) {
		this.creator = creator;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Holder<T> holder = creator.createHolder();
		View view = holder.createView(container.getContext());
		holder.UpdateUI(container.getContext(), position, datas.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
