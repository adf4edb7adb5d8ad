/*
 * Shows a fixed filtering help screen: initView fills the title bar and help text in the calendar
 * help layout and wires the back view to onClick, which closes the activity.
 */
package com.jalsavik.zhaimao.activity;

import android.view.View;
import android.widget.TextView;

import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;

public class ShaiXuanHelpActivity extends BaseActivity {
	private TextView title;
	private TextView text;

	@Override
	public void onClick(View v) {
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
		title.setText("筛分帮助");

		text = (TextView) findViewById(R.id.text);
		text.setText("点击“社区”页搜索框，根据区域、户型、总价，筛选合适的社区房源。");
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		TextView titlebar_imgback = (TextView) findViewById(R.id.titlebar_imgback);
		// Both back views are shown, but only titlebar_back gets this activity as its click
		// listener.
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
