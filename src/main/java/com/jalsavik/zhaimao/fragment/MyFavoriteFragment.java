/*
 * Reuses the message-list layout with a visible back button and the evaluate title, and finds the
 * list view without giving it an adapter or data. Back taps pop the fragment manager's back stack.
 */
package com.jalsavik.zhaimao.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;

public class MyFavoriteFragment extends BaseFragment {
	private TextView mTitle;
	private ImageView mMenu;
	private AbPullListView mListview;

	@Override
	protected int getContentView() {
		return R.layout.fragment_message;
	}

	@Override
	protected void initFragment() {
		initTitleBar();
		initUI();
	}

	private void initTitleBar() {
		mMenu = (ImageView) findViewById(R.id.titlebar_imgmenu);
		mTitle = (TextView) findViewById(R.id.titlebar_title);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.titlebar_lnback);
		// Unlike MessageFragment, the back area is shown and routed to onClick.
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.evaluate));
		mMenu.setOnClickListener(this);
	}

	private void initUI() {
		mListview = (AbPullListView) findViewById(R.id.listview_message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_lnback:
			// Reverses the last fragment transaction pushed onto the back stack.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
}
