/*
 * Static chat help screen: initView sets the title and a fixed help text and shows the back
 * control, and tapping that control finishes the activity.
 */
package com.jalsavik.zhaimao.activity;

import android.view.View;
import android.widget.TextView;

import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;

public class CharHelpActivity extends BaseActivity {
	private TextView title,text;
	@Override
	public void onClick(View v) {
		// Only the back view is wired to this listener; any other id falls through and does
		// nothing.
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public Object getContentResView() {
		return R.layout.calenderhelp_activity;
	}

	@Override
	public void initView() {
		title=(TextView) findViewById(R.id.titlebar_title);
		title.setText("聊天帮助");
		text=(TextView) findViewById(R.id.text);
		text.setText("与社区专家在线聊天，语音、图片、房源分享，多种形式更详尽地了解房源和市场行情。");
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
