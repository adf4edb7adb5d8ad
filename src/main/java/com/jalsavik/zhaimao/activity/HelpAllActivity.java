/*
 * Shows a single help page from the calenderhelp_activity layout under a fixed title; the only
 * interaction is the title-bar back view, whose click finishes the activity, and no data is
 * loaded.
 */
package com.jalsavik.zhaimao.activity;

import android.view.View;
import android.widget.TextView;

import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;

public class HelpAllActivity extends BaseActivity {

	private TextView title;
	@Override
	public void onClick(View v) {
		// Any click other than titlebar_back falls through the switch and is ignored.
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		}
	}

	@Override
	public Object getContentResView() {
		return R.layout.calenderhelp_activity;
	}

	@Override
	public void initView() {
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("帮助");
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		TextView titlebar_imgback = (TextView) findViewById(R.id.titlebar_imgback);
		titlebar_imgback.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);	
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void getNetData() {

	}

}
