/*
 * Sends the user's feedback text with the stored user id and closes the screen once the server
 * answers with status "1". A send click calls sentData, which checks its input, shows the loading
 * dialog and posts the request. The callback forwards the raw body to mHandler, which parses it,
 * shows a result toast and always dismisses the dialog.
 */
package com.jalsavik.zhaimao.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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

public class FeedBackActivity extends BaseActivity {
	private EditText editText;
	private SharedPreferenceUtil sp;
	private final int ONSUCCESS = 100;
	private final int ONFAILURE = 200;
	/**
	 * Only ONSUCCESS has a case; an ONFAILURE message skips the switch, shows no text and just
	 * dismisses the dialog.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String data = null;
			switch (msg.what) {
			case ONSUCCESS:
				data = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(data);
					String status = jsonObject.getString("status");
					// Status "1" shows a centered success toast and finishes the activity. Any
					// other status shows a centered failure toast and leaves the text in place so
					// the user can send it again.
					if ("1".equals(status)) {
						Toast toast = Toast.makeText(FeedBackActivity.this,
								"信息反馈成功", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						FeedBackActivity.this.finish();
					} else {
						Toast toast = Toast.makeText(FeedBackActivity.this,
								"信息反馈失败请稍后再试", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON, or that lacks "status", falls here and gets the
					// failure text through sToast.
					sToast("信息反馈失败请稍后再试");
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
		case R.id.send:
			sentData();
			break;

		default:
			break;
		}
	}

	@Override
	public Object getContentResView() {
		return R.layout.activity_feedback;
	}

	@Override
	public void initView() {
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		editText = (EditText) findViewById(R.id.userfeedback_content);
	}

	@Override
	public void initData() {
		// sentData reads the user id from sp, so this must run before any send click.
		sp = new SharedPreferenceUtil(this);
	}

	@Override
	public void getNetData() {

	}

	/**
	 * Returns silently, with no dialog or request, when there is no stored user id or the text is
	 * blank after trimming; for example, "   " is rejected. The trimmed text is what gets sent.
	 */
	private void sentData() {
		if (TextUtils.isEmpty(sp.getId())
				|| TextUtils.isEmpty(editText.getText().toString().trim())) {
			return;
		}
		showLoading();
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		basicNameValuePairs.add(new BasicNameValuePair("info", editText
				.getText().toString().trim()));
		NetService netService = new NetService();
		netService.doAsynPostRequest(AppConfig.SUGGESTION,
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
}
