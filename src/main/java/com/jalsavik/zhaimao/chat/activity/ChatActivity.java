package com.jalsavik.zhaimao.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.fragment.ChatFragment;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

/**
 * 聊天页面：与一位专家的会话（ChatFragment），可带一张房源卡片（extra "data"）打开
 */
public class ChatActivity extends BaseActivity {
	private ChatFragment mChatFragment;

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
		return R.layout.activity_chat;
	}

	@Override
	public void initView() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText(getIntent().getStringExtra("userName"));
	}

	@Override
	public void initData() {
		mChatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_container);
		// A re-created activity gets its fragment back from the manager, so the card is not sent twice.
		if (mChatFragment == null) {
			Bundle bundle = new Bundle();
			bundle.putString("id", getIntent().getStringExtra("userId"));
			bundle.putString("imgUrl", getIntent().getStringExtra("imgUrl"));
			bundle.putString("data", getIntent().getStringExtra("data"));
			mChatFragment = new ChatFragment();
			mChatFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.chat_container, mChatFragment).commit();
		}
	}

	@Override
	public void getNetData() {
	}

	@Override
	public void finish() {
		// ChatListFragment (request 99) reloads on result 8 and on resume when the tag is "chat".
		if (mChatFragment != null && mChatFragment.isSent()) {
			new SharedPreferenceUtil(this).setTag("chat");
			setResult(8);
		}
		super.finish();
	}
}
