/*
 * Settings screen offering a feedback page and the clearing of chat history. The clear row opens a
 * confirm dialog built in initData. Confirming deletes all local conversations through
 * EMChatManager, then asks the server to delete the user's chat list. The server reply goes
 * through mHandler, which shows a centred toast for the success or failure status and closes the
 * progress dialog. initData must have run before the clear row is tapped, because onClick shows
 * the dialog it creates.
 */
package com.jalsavik.zhaimao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity {
	private TextView mTitle;
	private TextView back;
	private SharedPreferenceUtil sp;
	/**
	 * Created once in initDialog and reused for every clear. Its two buttons route back into
	 * onClick through the tv_nor and tv_sure ids.
	 */
	private Dialog dialog;

	/**
	 * 网络回调
	 */
	private final int ONSUCCESS = 100;
	private final int ONFAILURE = 200;
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 获取数据成功
			case ONSUCCESS:
				String data = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(data);
					String status=jsonObject.getString("status");
					// Any status other than "1" shows the failure toast. A reply that is not JSON,
					// or has no "status", only prints the stack trace and shows no toast.
					if ("1".equals(status)) {
						Toast toast = Toast.makeText(SettingActivity.this,
								"清理成功", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else {
						Toast toast = Toast.makeText(SettingActivity.this,
								"清理失败请稍后再试", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 失败
			case ONFAILURE:
				// A network failure shows no toast; only the progress dialog is closed below.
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
		case R.id.opinion:
			Intent intent=new Intent(this,FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.clear:
			dialog.show();
			break;
		case R.id.tv_nor:
			dialog.dismiss();
			break;
		case R.id.tv_sure:
			dialog.dismiss();
			// Local conversations are deleted first, whether or not the server request below is
			// sent or succeeds.
			EMChatManager.getInstance().deleteAllConversation();
			deleteAllChatList();
			break;
		}
	}

	@Override
	public Object getContentResView() {
		return R.layout.activity_setting;
	}

	@Override
	public void initView() {
		initTitleBar();
		findViewById(R.id.clear).setOnClickListener(this);
		findViewById(R.id.opinion).setOnClickListener(this);
	}

	private void initTitleBar() {
		mTitle = (TextView) findViewById(R.id.titlebar_title);
		mTitle.setText(getResources().getString(R.string.setting));
		back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		// Hiding titlebar_lnback leaves the text back button as the only back control.
		findViewById(R.id.titlebar_lnback).setVisibility(View.GONE);
	}

	private void initDialog() {
		dialog = new Dialog(this, R.style.Dialog_No_Border);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_clear, null);
		view.findViewById(R.id.tv_nor).setOnClickListener(this);
		view.findViewById(R.id.tv_sure).setOnClickListener(this);
		dialog.setContentView(view);
	}

	@Override
	public void initData() {
		sp = new SharedPreferenceUtil(this);
		initDialog();
	}

	@Override
	public void getNetData() {
		
	}

	private void deleteAllChatList() {
		// With no stored user id, no request is sent and no loading dialog appears; the local
		// deletion has already happened by then.
		if (!TextUtils.isEmpty(sp.getId())) {
			showLoading();
			List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
			basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
			new NetService().doAsynPostRequest(AppConfig.DELETEALLCHATLIST,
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

}
