/*
 * Searches experts by keyword and shows them in a pull-to-refresh list that loads more on demand.
 * The search button, the keyboard action, refresh and load-more each set page and call getData,
 * which posts the user id, page, type, city and the text box's current keyword to the search
 * endpoint. The HTTP callback forwards the outcome as a Message to mHandler, which parses it
 * through showData and getJsonData and then calls dismissProgressDia. The page field is shared by
 * the request and the result handling, so it must be set before getData runs.
 */
package com.jalsavik.zhaimao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.adapter.NearbyExpertAdapter2;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.NearByExpertBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.zlistview.widget.ZListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertSearchActivity extends BaseActivity{
	private Handler handler = new Handler();
	
	/**
	 * One-based page number. It is reset to 1 for a new search or refresh, raised by load-more,
	 * and lowered again when a later page fails.
	 */
	private int page=1;
	
	private List<NearByExpertBean> expertlist = new ArrayList<NearByExpertBean>();
	private NearbyExpertAdapter2 mAdapter;
	
	private NetService mNetService;
	/**
	 * Message codes for mHandler. Its switch uses the literals 100 and 200, which match these
	 * values.
	 */
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;
	private int ids = 9000;
	
	
	SharedPreferenceUtil sp;
	private ZListView listview_expert;
	private RelativeLayout relativelayout,search;
	private EditText searchEditText;
	private ImageView img_search;
	
	private String type;
	private String hinttext;
	private String keyword;
	
	private TextView cancle;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativelayout:
			hintKbTwo();
			break;
		case R.id.search:
			hintKbTwo();
			break;

		case R.id.img_search:
			hintKbTwo();
			page = 1;
			getData();
			break;
		case R.id.cancle:
			hintKbTwo();
			finish();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public Object getContentResView() {
		return R.layout.activity_expert_search;
	}

	@Override
	public void initView() {
		sp = new SharedPreferenceUtil(this);
		Intent intent=getIntent();
		type=intent.getStringExtra("type");
		hinttext=intent.getStringExtra("hinttext");
		DebugLog.e("hinttext"+hinttext);
		relativelayout=(RelativeLayout) findViewById(R.id.relativelayout);
		relativelayout.setOnClickListener(this);
		search=(RelativeLayout) findViewById(R.id.search);
		search.setOnClickListener(this);
		searchEditText=(EditText) findViewById(R.id.searchEditText);
		searchEditText.setHint(hinttext);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				hintKbTwo();
				page = 1;
				getData();
				// Every editor action, whatever its actionId, starts a page-1 search. Returning
				// false leaves the action unconsumed.
				return false;
			}
		});
		img_search=(ImageView) findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		cancle=(TextView) findViewById(R.id.cancle);
		cancle.setText(Html.fromHtml("<u>取消</u>"));
		cancle.setOnClickListener(this);
		listview_expert=(ZListView) findViewById(R.id.listview_expert);
		mAdapter = new NearbyExpertAdapter2(ExpertSearchActivity.this, expertlist);
		listview_expert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(ExpertSearchActivity.this, ExpertMainActivity.class);

					// The click position is offset by one before indexing expertlist, so list row
					// 1 maps to expertlist index 0.
					intent.putExtra("id", expertlist.get(position-1).getId() + "");
					startActivity(intent);

			}
		});

		listview_expert.setXListViewListener(new ZListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Waits 1000 ms, then requests page 1. stopRefresh is called as soon as the
				// request is started, not when it returns.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						page = 1;
						getData();
						listview_expert.stopRefresh();
					}
				}, 1000);

			}

			@Override
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page is raised before the request is made. If the request fails,
						// mHandler steps it back down.
						page = page + 1;
						getData();
						listview_expert.stopLoadMore();
					}
				}, 1000);

			}
		});
		listview_expert.setAdapter(mAdapter);
		// Load-more starts enabled, and getJsonData resets it after each successful result.
		listview_expert.setPullLoadEnable(true);
	}
	
	
	@Override
	public void initData() {
		mNetService = new NetService();

	}
	@Override
	public void getNetData() {}
	/**
	 * 按关键字搜索专家
	 */

	private void getData() {
		showLoading();
		// A request is only sent when a user id is stored.
		if (sp.getId()!=null) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		
			params.add(new BasicNameValuePair("userId",sp.getId()+""));
			params.add(new BasicNameValuePair("currentPage", page+""));
			params.add(new BasicNameValuePair("type",type+""));
			params.add(new BasicNameValuePair("cityId",sp.getCityId()));
			// The keyword is read from the text box at call time, so load-more uses whatever the
			// box holds now.
			params.add(new BasicNameValuePair("keyword",searchEditText.getText()+""));
			mNetService.doAsynPostRequest(AppConfig.SEARCHEXPERT, params, new HttpCallBack() {
				

				@Override
				public void onSuccess(String data, int id) {
					// Passing the result as a Message makes parsing and list updates run on the
					// thread that owns mHandler.
					Message message = mHandler.obtainMessage();
					message.obj = data;
					message.what = ONSUCCESS;
					mHandler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception e, String msg, int id) {
					DebugLog.e(e.getMessage());
					DebugLog.e(msg);
					Message message = mHandler.obtainMessage();
					message.what = ONFAILURE;
					mHandler.sendMessage(message);
				}
			});
		}
	
	}

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				DebugLog.e(data);
				try {
					showData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 200:
				sToast("网络请求失败 ");
				// A failed load-more asks for the same page again next time.
				if (page > 1) {
					page--;
				}
				break;
			}
			dismissProgressDia();
			return false;
		}

	});
	
	private void showData(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		// Only a status of "1" counts as success. getString also turns a numeric 1 into "1".
		if ("1".equals(jsonObject.getString("status"))) {
			getJsonData(jsonObject);
		}else{
			sToast("获取数据失败 ");
		}
	}
    private void getJsonData(JSONObject jsonObject) throws JSONException {
    		String arrayexpertlist=jsonObject.getJSONArray("dataList").toString();
    		if (arrayexpertlist.equals("")||arrayexpertlist.equals("[]")) {
    			// The toast only informs the user. Processing continues, so an empty page 1 still
    			// clears the list.
    			Toast.makeText(ExpertSearchActivity.this, "没有搜索结果", 3 * 1000).show();
			}
    		List<NearByExpertBean> beans=JsonBeans.getJsonList(arrayexpertlist, new TypeToken<List<NearByExpertBean>>() {});
    		DebugLog.e("beans"+beans.toString());
    		// A page of 20 or more rows is taken to mean more may follow. For example, 20 rows
    		// keeps load-more enabled, while 7 rows turns it off.
    		if (beans != null && beans.size() >= 20) {
				listview_expert.setPullLoadEnable(true);
			} else {
				listview_expert.setPullLoadEnable(false);
			}

			// Page 1 replaces the whole list, and later pages are appended after the rows already
			// shown.
			if (page == 1) {
				expertlist.clear();
				expertlist.addAll(0, beans);
				mAdapter.notifyDataSetInvalidated();
			} else {
				expertlist.addAll(beans);
				mAdapter.notifyDataSetChanged();
			}

    }
  
    /**
	 * 自动收软件盘 不带控件
	 */
	private void hintKbTwo() {

		// The keyboard is only hidden when some view holds focus and has a window token. Otherwise
		// nothing happens.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}
}
