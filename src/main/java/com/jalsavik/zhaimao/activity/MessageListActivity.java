/*
 * Shows the current user's messages as a paged pull-to-refresh list. getMessage posts the user id
 * and currentPage to the message-list endpoint, the callback hands the response to mHandler, and
 * showMessage either replaces the list on page 1 or appends to it on later pages. currentPage is
 * the shared state: onRefresh resets it to 1, onLoadMore advances it before requesting, and a
 * failed load-more steps it back. Tapping a row opens MessageDetailsActivity with that message's
 * id. mMessages and the adapter, built in initData, must exist before any response is handled.
 */
package com.jalsavik.zhaimao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.adapter.MessageAdapter;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.MessageBean;
import com.jalsavik.zhaimao.swipemenulistview.AbOnListViewListener;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class MessageListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbOnListViewListener {
	private TextView mTitle;
	private MessageAdapter mMessageAdapter;
	private AbPullListView mListview;
	private SharedPreferenceUtil sp;
	/**
	 * The adapter's backing list. It is cleared and refilled in place and never reassigned, so the
	 * adapter keeps seeing the same object.
	 */
	private List<MessageBean> mMessages;

	/**
	 * 网络回调
	 */
	private final int ONSUCCESS = 100;
	private final int ONFAILURE = 200;
	/**
	 * Callbacks post here so parsing and list updates happen on the thread that built this
	 * handler; the progress dialog and the pull indicators are closed whatever the outcome.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 获取消息数据成功
			case ONSUCCESS:
				String data = (String) msg.obj;
				try {
					showMessage(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 失败
			case ONFAILURE:
				// A failed load-more gives its page back, so the next one asks for it again.
				if (currentPage > 1) {
					currentPage--;
				}
				break;
			}
			// Both indicators are stopped whichever gesture started the request, whatever the
			// outcome.
			mListview.stopRefresh();
			mListview.stopLoadMore();
			dismissProgressDia();
			return false;
		}
	});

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
		return R.layout.fragment_message;
	}

	@Override
	public void initView() {
		initTitleBar();
		mListview = (AbPullListView) findViewById(R.id.listview_message);
		mListview.setOnItemClickListener(this);
		mListview.setPullRefreshEnable(true);
		mListview.setAbOnListViewListener(this);
		// Load-more stays off until a page of at least 10 items arrives, so an empty or short
		// first page cannot start paging.
		mListview.setPullLoadEnable(false);
	}

	private void initTitleBar() {
		mTitle = (TextView) findViewById(R.id.titlebar_title);
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.message));
	}

	@Override
	public void initData() {
		sp = new SharedPreferenceUtil(this);
		mMessages = new ArrayList<MessageBean>();
		mMessageAdapter = new MessageAdapter(this, mMessages);
		mListview.setAdapter(mMessageAdapter);
	}

	@Override
	public void getNetData() {
		getMessage();
	}

	/**
	 * One-based page number sent with each request. showMessage also reads it to decide whether
	 * results replace the list or extend it.
	 */
	private int currentPage = 1;

	private void getMessage() {
		showLoading();
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		// The user id comes from the value stored by SharedPreferenceUtil and is sent with every
		// page request.
		basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		basicNameValuePairs.add(new BasicNameValuePair("currentPage",
				String.valueOf(currentPage)));
		new NetService().doAsynPostRequest(AppConfig.MESSAGELIST,
				basicNameValuePairs, new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e("data————————>" + data);
						Message message = mHandler.obtainMessage();
						message.what = ONSUCCESS;
						message.obj = data;
						mHandler.sendMessage(message);
					}

					@Override
					public void onFailure(Exception e, String msg, int id) {
						DebugLog.e("e————————>" + e.getMessage());
						DebugLog.e("msg————————>" + msg);
						mHandler.sendEmptyMessage(ONFAILURE);
					}
				});
	}

	private void showMessage(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		// A status other than "1" leaves the list untouched; the handler still stops both
		// indicators.
		if ("1".equals(status)) {
			String message = jsonObject.getJSONArray("dataList").toString();
			List<MessageBean> messages = JsonBeans.getJsonList(message,
					new TypeToken<List<MessageBean>>() {
					});
			// A page of 10 or more is taken to mean another page may follow. For example, 10 items
			// enables load-more and 7 items disables it.
			if (messages != null && messages.size() >= 10) {
				mListview.setPullLoadEnable(true);
			} else {
				mListview.setPullLoadEnable(false);
			}
			// Page 1 replaces the list, which is why onRefresh resets currentPage before
			// requesting.
			if (currentPage == 1) {
				mMessages.clear();
			}
			mMessages.addAll(messages);
			mMessageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		getMessage();
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request is sent; the handler's failure branch undoes this,
		// for example 3 goes back to 2.
		currentPage++;
		getMessage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(MessageListActivity.this,MessageDetailsActivity.class);
		// Row positions are one ahead of mMessages indexes here, so position 1 maps to
		// mMessages.get(0).
		intent.putExtra("messageId", mMessages.get(position - 1).getId());
		startActivity(intent);
	}

}
