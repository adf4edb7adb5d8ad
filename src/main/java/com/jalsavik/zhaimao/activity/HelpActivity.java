/*
 * Shows the help menu screen. initView finds five row layouts and the title-bar back view, and
 * registers this activity as their click listener. onClick then uses the clicked view's id either
 * to finish the screen or to start the matching help activity. The title is set to fixed text and
 * both back views are made visible, but only titlebar_back gets a listener, so it alone closes the
 * screen. initData and getNetData are empty, so nothing is loaded.
 */
package com.jalsavik.zhaimao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;

public class HelpActivity extends BaseActivity {

	private TextView title;
	private RelativeLayout calender;
	private RelativeLayout location;
	private RelativeLayout search;
	private RelativeLayout shaifen;
	private RelativeLayout liaotian;

	@Override
	public void onClick(View v) {
		// Each row id starts exactly one help activity; a click from any view without a case here
		// does nothing.
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.calender:
			startActivity(new Intent(this, HelpAllActivity.class));
			break;
		case R.id.location: 
			startActivity(new Intent(this, LocationHelpActivity.class));
			break;
		case R.id.search:
			startActivity(new Intent(this, SearchHelpActivity.class));
			break;
		case R.id.shaifen:
			startActivity(new Intent(this, ShaiXuanHelpActivity.class));
			break;
		case R.id.liaotian: 
			startActivity(new Intent(this, CharHelpActivity.class));
			break;

		}
	}

	@Override
	public Object getContentResView() {
		return R.layout.activity_help;
	}

	@Override
	public void initView() {
		calender = (RelativeLayout) findViewById(R.id.calender);
		calender.setOnClickListener(this);
		
		location = (RelativeLayout) findViewById(R.id.location);
		location.setOnClickListener(this);
		
		search = (RelativeLayout) findViewById(R.id.search);
		search.setOnClickListener(this);
		
		shaifen = (RelativeLayout) findViewById(R.id.shaifen);
		shaifen.setOnClickListener(this);
		
		liaotian = (RelativeLayout) findViewById(R.id.liaotian);
		liaotian.setOnClickListener(this);
		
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
