/*
 * Shows the user's favourite house listings as a paged pull-to-refresh list. getHouse posts userId
 * and currentPage to the favourites endpoint, the callback hands the raw response to mHandler, and
 * showHouse replaces the list on page 1 or appends on later pages. Unlike getNetData-driven
 * screens, the first request is sent from initData itself. The refresh and load-more indicators
 * are stopped in showHouse when a response arrives and in the handler when the request fails.
 * currentPage is shared between onRefresh, onLoadMore and the failure branch.
 */
package com.jalsavik.zhaimao.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.adapter.MyFavoriteAdapter;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.HouseResouseBean;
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
 * 我的收藏(房源)
 */
public class MyFavoriteActivity extends BaseActivity implements AbOnListViewListener {
	private TextView mTitle;
	private AbPullListView mListview;
	private MyFavoriteAdapter mFavoriteHouseAdapter;
	private SharedPreferenceUtil sp;
	private List<HouseResouseBean> mHouses;
	
	/**
	 * 网络回调
	 */
	private final int ONSUCCESS = 100;
	private final int ONFAILURE = 200;
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 获取房源数据成功
			case ONSUCCESS:
				String data = (String) msg.obj;
				try {
					showHouse(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				// 失败
			case ONFAILURE:
				// The indicators are stopped here only on failure; on a response, showHouse stops
				// them.
				mListview.stopRefresh();
				mListview.stopLoadMore();
				// A failed load-more asks for the same page again next time.
				if (currentPage > 1) {
					currentPage--;
				}
				break;
			}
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
		// Shares the message list's layout, which is why the list is looked up as
		// listview_message.
		return R.layout.fragment_message;
	}

	@Override
	public void initView() {
		initTitleBar();
		mListview = (AbPullListView) findViewById(R.id.listview_message);
		// Pull-load is not configured here; showHouse sets it after each successful page.
		mListview.setAbOnListViewListener(this);
	}

	private void initTitleBar() {
		mTitle = (TextView) findViewById(R.id.titlebar_title);
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mTitle.setText("房源收藏");
	}

	@Override
	public void initData() {
		sp = new SharedPreferenceUtil(this);
		mHouses = new ArrayList<HouseResouseBean>();
		mFavoriteHouseAdapter = new MyFavoriteAdapter(this, mHouses);
		mListview.setAdapter(mFavoriteHouseAdapter);
		// The first page is requested here, after sp, mHouses and the adapter have been created
		// just above, since the response handling needs all three.
		getHouse();
	}

	@Override
	public void getNetData() {
	}

	private int currentPage = 1;
	private void getHouse() {
		showLoading();
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		basicNameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		new NetService().doAsynPostRequest(AppConfig.FAVORITESHOUSE,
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

	private void showHouse(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		// Both indicators are stopped before the status check, so a response whose status is not
		// "1" still ends the pull gesture.
		mListview.stopRefresh();
		mListview.stopLoadMore();
		if ("1".equals(status)) {
			String house = jsonObject.getJSONArray("dataList").toString();
			List<HouseResouseBean> houses = JsonBeans.getJsonList(house, new TypeToken<List<HouseResouseBean>>() {
					});
			// Same threshold as the message list: 10 items enables load-more, 9 disables it.
			if (houses!=null&&houses.size()>=10) {
				mListview.setPullLoadEnable(true);
			}else {
				mListview.setPullLoadEnable(false);
			}
			// Page 1 clears the old rows first; both branches then append the new page.
			if (currentPage == 1) {
				mHouses.clear();
				mHouses.addAll(houses);
			}else {
				mHouses.addAll(houses);
			}
			mFavoriteHouseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		getHouse();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; a failure steps it back so the same page is
		// asked for next time.
		currentPage++;
		getHouse();
	}
	
}
