/*
 * Shows a small count badge next to an anchor view. The constructor builds a hidden square
 * TextView and bind adds it to a FrameLayout. show stores the anchor, sets the text and posts this
 * object, so run later reads the anchor's bounds, sets the badge's margins and makes it visible.
 */
package com.jalsavik.zhaimao.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.R;

public class MessageTipView implements Runnable {
	private View anchor;
	private TextView textView;
	private int centerOffset;
	private int topOffset;

	private final String TAG = "MessageTipView";

	/**
	 * size is used as both width and height in pixels; both offsets come from dimension resources.
	 */
	public MessageTipView(Context context, int size) {
		textView = new TextView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
		textView.setLayoutParams(lp);
		textView.setBackgroundResource(R.drawable.shape_message_tip_bk);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		textView.setVisibility(View.GONE);
		centerOffset = context.getResources().getDimensionPixelSize(
				R.dimen.message_tip_center_offset);
		topOffset = context.getResources().getDimensionPixelSize(
				R.dimen.message_tip_top_offset);
	}

	// 此view所在ViewGroup必须为 FrameLayout
	public void show(View anchor, int messageCount) {
		this.anchor = anchor;
		textView.setText(messageCount + "");
		// Posting queues run on the anchor's UI message queue instead of running it now; repeated
		// calls reuse this single Runnable with the latest anchor.
		anchor.post(this);
	}

	public void hide() {
		textView.setVisibility(View.GONE);
	}

	@Override
	public void run() {
		Log.d(TAG, "anchor [" + anchor.getLeft() + "," + anchor.getTop() + ","
				+ anchor.getRight() + "," + anchor.getBottom() + "]");
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView
				.getLayoutParams();
		// The badge's left edge sits past the anchor's horizontal centre, for example left 100,
		// width 40 and offset 6 give a margin of 126; getLeft and getTop are relative to the
		// anchor's parent, so the badge only lines up when that parent shares the FrameLayout's
		// origin.
		lp.leftMargin = anchor.getLeft() + anchor.getWidth() / 2 + centerOffset;
		lp.topMargin = anchor.getTop() + topOffset;
		textView.setLayoutParams(lp);
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * A null layout is ignored, which leaves the badge detached and never shown.
	 */
	public void bind(FrameLayout frameLayout) {
		if (frameLayout != null) {

			frameLayout.addView(textView);
		}
	}
}
