package com.jalsavik.zhaimao.activity;

import android.view.View;
import android.widget.TextView;

import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;

/**
 * @description:定位帮助
 * 
 */
public class LocationHelpActivity extends BaseActivity {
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
		// Reuses the calendar help layout; only the title and body text are set here.
		return R.layout.calenderhelp_activity;
	}

	@Override
	public void initView() {
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("定位帮助");
		text = (TextView) findViewById(R.id.text);
		text.setText("“专家”页顶部显示您当前所在的位置，并列出附近的专家。点击城市名可切换城市，点击距离可选择500米、1000米或1500米内的专家。");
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
