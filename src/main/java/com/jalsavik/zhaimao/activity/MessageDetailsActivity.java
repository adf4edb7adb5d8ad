/*
 * Shows the details of one message. initData reads the "messageId" extra and posts it as "id" to
 * the message-info endpoint. The network callback hands the raw response to mHandler, whose
 * handleMessage calls showMessage to fill the text views and then closes the progress dialog. The
 * callbacks only pass strings along, so every view update runs on the handler's thread.
 * showMessage writes into the views looked up in initView, so those must exist before a response
 * is handled.
 */
package com.jalsavik.zhaimao.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 */
public class MessageDetailsActivity extends BaseActivity {
	private TextView mTitle;
	private SharedPreferenceUtil sp;
	private TextView mMessage_title;
	private TextView mHousename;
	private TextView mTv_situation;
	private TextView mTv_bigsmall;
	private TextView mTv_price;
	private TextView mTv_commission;
	private TextView mTv_expert;

	/**
	 * 网络回调
	 */
	private final int ONSUCCESS = 100;
	private final int ONFAILURE = 200;
	/**
	 * Receives both request outcomes: a success carries the response text in msg.obj, a failure
	 * carries nothing, and either way the progress dialog is dismissed afterwards. Returning false
	 * lets the Handler's own handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 获取数据成功
			case ONSUCCESS:
				String data = (String) msg.obj;
				try {
					// A JSONException is only printed. Fields set before the failing key keep
					// their new text, the rest stay as laid out, and dismissProgressDia still
					// runs.
					showMessage(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 失败
			case ONFAILURE:
				// Nothing is shown on failure; only the dialog is closed below.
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
		return R.layout.fragment_message_details;
	}

	private void initTitleBar() {
		mTitle = (TextView) findViewById(R.id.titlebar_title);
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.evaluate));
	}

	@Override
	public void initView() {
		initTitleBar();
		mMessage_title = (TextView) findViewById(R.id.message_title);
		mHousename = (TextView) findViewById(R.id.housename);
		mTv_situation = (TextView) findViewById(R.id.tv_situation);
		mTv_bigsmall = (TextView) findViewById(R.id.tv_bigsmall);
		mTv_price = (TextView) findViewById(R.id.tv_price);
		mTv_commission = (TextView) findViewById(R.id.tv_commission);
		mTv_expert = (TextView) findViewById(R.id.tv_expert);
	}

	@Override
	public void initData() {
		sp = new SharedPreferenceUtil(this);
		// MessageListActivity puts the tapped row's id under this key. If the extra is absent,
		// getStringExtra returns null and that null is what goes into the "id" pair.
		String messageId = getIntent().getStringExtra("messageId");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id", messageId));
		new NetService().doAsynPostRequest(AppConfig.MESSAGEINFO, nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e("data————————>" + data);
						// obtainMessage takes a pooled Message already targeted at mHandler.
						// Sending it moves the parsing onto the handler's thread, whichever thread
						// calls onSuccess.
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

	/**
	 * Fills the views only when "status" is the string "1"; any other status leaves the screen
	 * unchanged. Because getString also stringifies a nested object, "data" parses the same
	 * whether the server sends it as an object or as a JSON string.
	 */
	private void showMessage(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		if ("1".equals(status)) {
			JSONObject object=new JSONObject(jsonObject.getString("data"));
			mMessage_title.setText(object.getString("title"));//标题
			mHousename.setText(object.getString("community"));//小区
			// For example, bedroom 3, hall 2 and toilet 1 display as "3室2厅1卫". A missing key
			// throws and stops the remaining setText calls.
			mTv_situation.setText(object.getString("bedroom")+"室"+object.getString("hall")+"厅"+object.getString("toilet")+"卫");//规格户型
			// An acreage of 89 displays as "89平".
			mTv_bigsmall.setText(object.getString("acreage")+"平");//大小
			mTv_price.setText(object.getString("price"));//出售价格
			mTv_commission.setText(object.getString("commission"));//佣金
			mTv_expert.setText(object.getString("expertName"));//专家
		}
	}

	/**
	 * Left empty; the request is started from initData instead.
	 */
	@Override
	public void getNetData() {

	}

}
