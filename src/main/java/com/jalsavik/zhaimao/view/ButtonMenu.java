/*
 * A compound menu bar: the (Context, AttributeSet) constructor inflates the button_menu layout
 * into this RelativeLayout, then initUI looks up its two image views, three text views and
 * LinearLayout, so that the public setters can change their text, text colour, pictures and
 * background.
 */
package com.jalsavik.zhaimao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.R;

public class ButtonMenu extends RelativeLayout {

	private ImageView mIv_left;
	private ImageView mIv_right;
	private TextView mTv_left;
	private TextView mTv_right_one;
	private TextView mTv_right_two;
	private LinearLayout mLn;

	public ButtonMenu(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ButtonMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ButtonMenu(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and fills the view fields, so the setters rely on
	 * the view being built through it, as inflation from an XML layout does.
	 */
	public ButtonMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		/*
		 * 在这里把xml文件加载进来，作为这个RelativeLayout的子view
		 */
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views directly as children, which is why
		// initUI must run after this line for findViewById to find them.
		inflater.inflate(R.layout.button_menu, this);
		initUI();

	}

	/*
	 * 初始化ui
	 */
	private void initUI() {
		/*
		 * 通过布局文件中的控件id找到对应的view
		 */
		mIv_left = (ImageView) findViewById(R.id.iv_left);
		mIv_right = (ImageView) findViewById(R.id.iv_right);
		mTv_left = (TextView) findViewById(R.id.tv_left);
		mTv_right_one = (TextView) findViewById(R.id.tv_right_one);
		mTv_right_two = (TextView) findViewById(R.id.tv_right_two);
		mLn = (LinearLayout) findViewById(R.id.ln);
	}

	/*
	 * 基于 ButtonMenu 向外提供了一系列的方法来设置菜单的文字、颜色、图片和背景
	 */
	public void setTextLeft(String str) {
		mTv_left.setText(str);
	}

	public void setColorLeft(int color) {
		mTv_left.setTextColor(color);
	}

	public void setTextRightOne(String str) {
		mTv_right_one.setText(str);
	}

	public void setColorRightOne(int color) {
		mTv_right_one.setTextColor(color);
	}

	public void setTextRightTwo(String str) {
		mTv_right_two.setText(str);
	}

	public void setColorRightTwo(int color) {
		mTv_right_two.setTextColor(color);
	}

	/**
	 * The resource is set as the view's background, not as its image source.
	 */
	public void setImageLeft(int id_res) {
		mIv_left.setBackgroundResource(id_res);
	}

	public void setImageRight(int id_res) {
		mIv_right.setBackgroundResource(id_res);
	}

	public void setMenuBg(int id_res) {
		mLn.setBackgroundResource(id_res);
	}
}
