/*
 * Shows the current user's messages in a pull-to-refresh list and opens a message's detail screen
 * on tap. initFragment sets up the title bar, list and adapter, then requests page 1. Pull-down
 * resets currentPage to 1 and pull-up advances it, and both then call getMessage again. NetService
 * runs the POST off the calling thread, and its callback forwards the raw response or a failure
 * through mHandler, so parsing and list updates happen on the handler's thread. currentPage,
 * mMessages and the list's pull-load switch are the state these steps share.
 */
package com.jalsavik.zhaimao.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.activity.MessageDetailsActivity;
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

public class MessageFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AbOnListViewListener {
	private TextView mTitle;
	private ImageView mMenu;
	private AbPullListView mListview;
	private MessageAdapter mMessageAdapter;
	/**
	 * The same list instance is handed to MessageAdapter in initData; showMessage changes it in
	 * place and then calls notifyDataSetChanged.
	 */
	private List<MessageBean> mMessages;
	private SharedPreferenceUtil sp;
	private final int ONSUCCESS = 100;
	private final int ONFAILURE = 200;
	/**
	 * 1-based page number sent with each request; changed by onRefresh, onLoadMore and a failed
	 * load.
	 */
	private int currentPage = 1;
	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that creates the
	 * fragment, and network callbacks reach the views through it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ONSUCCESS:
				String data = (String) msg.obj;

				try {
					showMessage(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ONFAILURE:
				// A failed load-more asks for the same page again next time.
				if (currentPage > 1) {
					currentPage--;
				}
				break;
			default:
				break;
			}
			// Runs for success and failure alike, closing the dialog that getMessage opened with
			// showLoading and whichever pull indicator started the request.
			mListview.stopRefresh();
			mListview.stopLoadMore();
			dismissProgressDia();
			return false;
		}
	});

	@Override
	protected int getContentView() {
		return R.layout.fragment_message;
	}

	@Override
	protected void initFragment() {
		initTitleBar();
		initUI();
		initData();
		// Must come after initUI and initData, because the handler later uses mListview and
		// mMessageAdapter and getMessage reads sp.
		getMessage();
	}

	private void initTitleBar() {
		mMenu = (ImageView) findViewById(R.id.titlebar_imgmenu);
		mTitle = (TextView) findViewById(R.id.titlebar_title);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.titlebar_lnback);
		back.setVisibility(View.GONE);
		mTitle.setText(getResources().getString(R.string.message));
		mMenu.setOnClickListener(this);
	}

	private void initUI() {
		mListview = (AbPullListView) findViewById(R.id.listview_message);
		mListview.setOnItemClickListener(this);
		mListview.setPullRefreshEnable(true);
		mListview.setAbOnListViewListener(this);
		// Load-more stays off until a page arrives full; showMessage makes that decision.
		mListview.setPullLoadEnable(false);
	}

	private void initData() {
		sp = new SharedPreferenceUtil(getActivity());
		mMessages = new ArrayList<MessageBean>();
		mMessageAdapter = new MessageAdapter(getActivity(), mMessages);
		mListview.setAdapter(mMessageAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's own header row is position 0, so item i is at position i + 1.
		Intent intent = new Intent(getActivity(), MessageDetailsActivity.class);
		intent.putExtra("messageId", mMessages.get(position - 1).getId());
		startActivity(intent);
	}

	/**
	 * 获取消息列表
	 */
	private void getMessage() {
		showLoading();
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		// The page number is sent as text, for example "2" after one pull-up.
		basicNameValuePairs.add(new BasicNameValuePair("currentPage",
				String.valueOf(currentPage)));
		NetService netService = new NetService();
		netService.doAsynPostRequest(AppConfig.MESSAGELIST,
				basicNameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e("data————————>" + data);
						Message msg = mHandler.obtainMessage();
						msg.what = ONSUCCESS;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(Exception e, String msg, int id) {
						DebugLog.e("e————————>" + e.getMessage());
						DebugLog.e("msg————————>" + msg);
						mHandler.sendEmptyMessage(ONFAILURE);

					}
				});
	}

	/**
	 * 解析消息列表
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void showMessage(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		// Only status "1" updates the list; any other status leaves it as it was.
		String status = object.getString("status");
		if ("1".equals(status)) {
			String dataList = object.getJSONArray("dataList").toString();
			List<MessageBean> list = JsonBeans
					.getJsonList(dataList,
							new TypeToken<List<MessageBean>>() {
							});
			// A full page suggests more may follow: 10 items on page 1 turn pull-up on, and 4
			// items on page 2 turn it off again.
			if (list != null && list.size() >= 10) {
				mListview.setPullLoadEnable(true);
			} else {
				mListview.setPullLoadEnable(false);
			}
			// Page 1 replaces the list, so a refresh drops stale rows; later pages append.
			if (currentPage == 1) {
				mMessages.clear();
			}
			mMessages.addAll(list);
			mMessageAdapter.notifyDataSetChanged();
			if (mMessages.isEmpty()) {
				sToast("暂无数据");
			}
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		currentPage = 1;
		getMessage();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// From page 1 this makes the next request ask for page 2.
		currentPage++;
		getMessage();
	}
}
