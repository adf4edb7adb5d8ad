package com.jalsavik.android.grid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.swipemenulistview.AbOnListViewListener;

/**
 * A two-column grid of cards with pull-to-refresh and load-more, built on AbPullListView: each list
 * row below the headers shows two cards of the caller's adapter side by side.
 * <p>
 * Positions: the pull header is list row 0 and added headers follow it; no header row fires item
 * clicks and neither does a row itself. A tap on a card reports position = card index +
 * getHeaderViewsCount() + 1, so with one added header the first card is position 3. onScroll and
 * setSelection see list rows (headers, then one row per two cards).
 */
public class StaggeredGridView extends AbPullListView {
	private static final int COLUMNS = 2;

	/** Called when the user pulls to refresh or asks for more. */
	public interface IXGreadViewListener extends AbOnListViewListener {
	}

	public StaggeredGridView(Context context) {
		super(context);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIXGreadViewListener(IXGreadViewListener l) {
		setAbOnListViewListener(l);
	}

	/** Shows the cards of adapter two to a row; its notifyDataSetChanged updates the grid. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	private class RowAdapter extends BaseAdapter {
		private final ListAdapter cards;

		RowAdapter(ListAdapter cards) {
			this.cards = cards;
		}

		@Override
		public int getCount() {
			return (cards.getCount() + COLUMNS - 1) / COLUMNS;
		}

		@Override
		public Object getItem(int row) {
			return row;
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int row) {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			cards.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			cards.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout line = (LinearLayout) convertView;
			if (line == null) {
				line = new LinearLayout(parent.getContext());
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setWeightSum(COLUMNS);
			}
			for (int k = 0; k < COLUMNS; k++) {
				final int index = row * COLUMNS + k;
				View old = k < line.getChildCount() ? line.getChildAt(k) : null;
				if (index >= cards.getCount()) {
					if (old != null) {
						old.setVisibility(View.GONE);
					}
					continue;
				}
				View card = cards.getView(index, old, line);
				if (card != old) {
					if (old != null) {
						line.removeViewAt(k);
					}
					line.addView(card, k, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
				card.setVisibility(View.VISIBLE);
				card.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						OnItemClickListener l = getOnItemClickListener();
						if (l != null) {
							l.onItemClick(StaggeredGridView.this, v, index + getHeaderViewsCount() + 1, cards.getItemId(index));
						}
					}
				});
			}
			return line;
		}
	}
}
