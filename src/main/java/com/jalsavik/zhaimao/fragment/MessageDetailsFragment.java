/*
 * Shows the details screen for one message. The title bar gets a back button that pops the
 * fragment back stack and a title from R.string.evaluate, and initUI looks up the text fields,
 * though no text is set on them here.
 */
package com.jalsavik.zhaimao.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;

public class MessageDetailsFragment extends BaseFragment{
	private ImageView mMenu;
	private TextView mTitle;
	private TextView mMessage_title;
	private TextView mHousename;
	private TextView mTv_situation;
	private TextView mTv_bigsmall;
	private TextView mTv_price;
	private TextView mTv_commission;
	private TextView mTv_expert;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_lnback:
			getFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_message_details;
	}
	@Override
	protected void initFragment() {
		// Both helpers only look up views and set listeners, so their order does not matter.
		initTitleBar();
		initUI();
	}
	private void initTitleBar() {
		mMenu = (ImageView) findViewById(R.id.titlebar_imgmenu);
		mTitle = (TextView) findViewById(R.id.titlebar_title);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.titlebar_lnback);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.evaluate));
		// The menu icon is registered on onClick, but onClick handles only the back button, so
		// clicks on the icon do nothing.
		mMenu.setOnClickListener(this);
	}
	private void initUI() {
		mMessage_title = (TextView) findViewById(R.id.message_title);
		mHousename = (TextView) findViewById(R.id.housename);
		mTv_situation = (TextView) findViewById(R.id.tv_situation);
		mTv_bigsmall = (TextView) findViewById(R.id.tv_bigsmall);
		mTv_price = (TextView) findViewById(R.id.tv_price);
		mTv_commission = (TextView) findViewById(R.id.tv_commission);
		mTv_expert = (TextView) findViewById(R.id.tv_expert);
		
	}
}
