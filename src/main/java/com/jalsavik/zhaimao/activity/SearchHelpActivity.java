/*
 * Static help screen explaining how to search from the experts page: initView puts the title and
 * help text into the shared calenderhelp_activity layout and wires the back button, and no data or
 * network work is done.
 */
package com.jalsavik.zhaimao.activity;

import android.view.View;
import android.widget.TextView;

import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;

/**
 * @description:搜索帮助
 * 
 */
public class SearchHelpActivity extends BaseActivity {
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
		title.setText("搜索帮助");
		text = (TextView) findViewById(R.id.text);
		text.setText("点击“专家”页搜索框，直接键入专家名、楼盘名或地段名称进行搜索。");
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		TextView titlebar_imgback = (TextView) findViewById(R.id.titlebar_imgback);
		// Both back controls are made visible, but only titlebar_back gets the listener that
		// onClick handles by finishing.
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
