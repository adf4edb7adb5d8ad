// Stand-in for the TagCloudLinkView library's tag cloud view (com.ns.developer.tagview).
package com.ns.developer.tagview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ns.developer.tagview.entity.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags in rows that wrap to the next line. add and removeId change the list; drawTags shows it.
 * Each tag is its text and a × mark: tapping the text selects it, tapping × removes it (shown at
 * once) and tells the delete listener.
 */
public class TagCloudLinkView extends ViewGroup {

	public interface OnTagSelectListener {
		void onTagSelected(Tag tag, int position);
	}

	public interface OnTagDeleteListener {
		void onTagDeleted(Tag tag, int position);
	}

	private final List<Tag> tags = new ArrayList<Tag>();
	private final int gap;
	private OnTagSelectListener selectListener;
	private OnTagDeleteListener deleteListener;

	public TagCloudLinkView(Context context) {
		this(context, null);
	}

	public TagCloudLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (6 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnTagSelectListener(OnTagSelectListener l) {
		selectListener = l;
	}

	public void setOnTagDeleteListener(OnTagDeleteListener l) {
		deleteListener = l;
	}

	public void add(Tag tag) {
		tags.add(tag);
	}

	/** Removes the tags with this id from the list; nothing happens when there are none. */
	public void removeId(int id) {
		for (int i = tags.size() - 1; i >= 0; i--) {
			if (tags.get(i).getId() == id) {
				tags.remove(i);
			}
		}
	}

	/** Rebuilds the shown tags from the list. */
	public void drawTags() {
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			final Tag tag = tags.get(i);
			final int position = i;
			LinearLayout item = new LinearLayout(getContext());
			item.setBackgroundColor(Color.LTGRAY);
			item.setPadding(gap, gap / 2, gap, gap / 2);
			TextView text = new TextView(getContext());
			text.setText(tag.getText());
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectListener != null) {
						selectListener.onTagSelected(tag, position);
					}
				}
			});
			TextView delete = new TextView(getContext());
			delete.setText(" ×");
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tags.remove(tag);
					drawTags();
					if (deleteListener != null) {
						deleteListener.onTagDeleted(tag, position);
					}
				}
			});
			item.addView(text);
			item.addView(delete);
			addView(item);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + gap;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + gap;
			usedWidth = Math.max(usedWidth, x - gap);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + gap;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(),
					getPaddingTop() + y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + gap;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
