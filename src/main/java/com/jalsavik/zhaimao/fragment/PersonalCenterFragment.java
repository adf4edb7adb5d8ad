/*
 * Shows the user's name and avatar and sends taps on five rows to their activities. initFragment
 * first fills the name and avatar from SharedPreferenceUtil, then requests USERINFO. The reply
 * goes from the network callback through mHandler to showUserInfo, which overwrites both the views
 * and the stored values. The stored values therefore act as a cache, shown on the next opening
 * before that opening's own request returns.
 */
package com.jalsavik.zhaimao.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.activity.EvaluateActivity;
import com.jalsavik.zhaimao.activity.FavoriteActivity;
import com.jalsavik.zhaimao.activity.HelpActivity;
import com.jalsavik.zhaimao.activity.MessageListActivity;
import com.jalsavik.zhaimao.activity.SettingActivity;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心: the user's avatar and name (USERINFO, kept in the prefs MenuFragment reads) and rows
 * opening favourites, expert rating, messages, settings and help.
 */
public class PersonalCenterFragment extends BaseFragment {
	private CircleImageView mHeader;
	private TextView mName;
	private SharedPreferenceUtil sp;

	/**
	 * Message codes for mHandler. ONFAILURE does nothing, so the cached name and avatar stay on
	 * screen and no toast appears.
	 */
	private final int ONSUCCESS = 100;
	private final int ONFAILURE = 200;
	/**
	 * Network callbacks come back through this handler, so views are touched on the main thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ONSUCCESS:
				try {
					showUserInfo((String) msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ONFAILURE:
				break;
			}
			return false;
		}
	});

	@Override
	protected int getContentView() {
		return R.layout.fragment_personal_center;
	}

	@Override
	protected void initFragment() {
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("个人中心");
		mHeader = (CircleImageView) findViewById(R.id.personal_header);
		mName = (TextView) findViewById(R.id.personal_name);
		findViewById(R.id.personal_favorite).setOnClickListener(this);
		findViewById(R.id.personal_evaluate).setOnClickListener(this);
		findViewById(R.id.personal_message).setOnClickListener(this);
		findViewById(R.id.personal_setting).setOnClickListener(this);
		findViewById(R.id.personal_help).setOnClickListener(this);

		// The loader is set up with the default header drawable before the first load call below,
		// which may get an empty stored URL.
		ImageUtil.initImageLoader(getActivity(), R.drawable.header);
		sp = new SharedPreferenceUtil(getActivity());
		// What was stored last time shows until the reply comes.
		mName.setText(sp.getUserName());
		ImageUtil.load(sp.getHeaderUrl(), mHeader);
		getUserInfo();
	}

	/**
	 * Each row id starts one activity with no extras; any other id falls through to default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_favorite:
			startActivity(new Intent(getActivity(), FavoriteActivity.class));
			break;
		case R.id.personal_evaluate:
			startActivity(new Intent(getActivity(), EvaluateActivity.class));
			break;
		case R.id.personal_message:
			startActivity(new Intent(getActivity(), MessageListActivity.class));
			break;
		case R.id.personal_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.personal_help:
			startActivity(new Intent(getActivity(), HelpActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// The only parameter is userId from the stored prefs. The callbacks only post the result
		// to mHandler.
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		new NetService().doAsynPostRequest(AppConfig.USERINFO, nameValuePairs,
				new HttpCallBack() {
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
	 * Shows name and avatar and keeps them (and a bound phone number) in the prefs.
	 */
	private void showUserInfo(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		// A status other than "1" is ignored without any message.
		if ("1".equals(jsonObject.getString("status"))) {
			JSONObject user = jsonObject.getJSONObject("data");
			// optString returns an empty string for a missing key, so a reply without name or
			// headerUrl still overwrites the stored value with an empty one.
			String name = user.optString("name");
			String headerUrl = user.optString("headerUrl");
			String mobile = user.optString("mobile");
			sp.setUserName(name);
			sp.setHeaderUrl(headerUrl);
			// An empty mobile leaves the stored bound phone as it was, unlike the name and avatar,
			// which are always replaced.
			if (!TextUtils.isEmpty(mobile)) {
				sp.setBindPhone(mobile);
			}
			mName.setText(name);
			ImageUtil.load(headerUrl, mHeader);
		}
	}
}
