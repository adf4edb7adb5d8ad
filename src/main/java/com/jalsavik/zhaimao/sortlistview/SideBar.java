/*
 * Draws the 27 letters in equal slots down the view's height and maps each touch's y to one of
 * those slots. The touched slot is kept in choose, which onDraw reads to paint that letter orange
 * and bold. Touch handling sets it and calls invalidate, and a lifted or cancelled gesture resets
 * it to -1.
 */
package com.jalsavik.zhaimao.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter bar beside the city list: A-Z and #. Touching or sliding over a letter reports it
 * and shows it in the given TextView until the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index into LETTERS of the highlighted letter, or -1 while none is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / LETTERS.length;
		// Text is 80% of a slot's height but at most 12sp, e.g. a 540px bar gives 20px slots and
		// 16px text unless 12sp is smaller.
		paint.setTextSize(Math.min(singleHeight * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		paint.setAntiAlias(true);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFFFF6633 : Color.rgb(33, 65, 98));
			paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits at the bottom of slot i, i.e. singleHeight * (i + 1).
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// The y is scaled to the 27 slots, e.g. y 100 on a 540px bar gives 100 / 540 * 27 = 5,
		// letter F; a point below the bar gives an index past the end, which the check below
		// ignores.
		final int letterIndex = (int) (event.getY() / getHeight() * LETTERS.length);

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// Reports only when the slot changes, so sliding within one letter reports it once.
		if (oldChoose != letterIndex && letterIndex >= 0 && letterIndex < LETTERS.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[letterIndex]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[letterIndex]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = letterIndex;
			invalidate();
		}
		return true;
	}
}
