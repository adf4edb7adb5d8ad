package com.jalsavik.zhaimao.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.fragment.MenuFragment;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.MessageTipView;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: MenuFragment (the menu bar) in menu_frame, and the `content` container the
 * menu's screens replace. Every request sends the stored user id, so when none is stored one is
 * registered first and the menu (with its first screen) is added only after that. getTips()
 * shows the unread chat count as a badge on the chat button.
 *
 * Results of activities started from the fragments reach them through
 * FragmentActivity.onActivityResult, which this class leaves as it is.
 */
public class MainActivity2 extends BaseActivity {
	private SharedPreferenceUtil sp;
	private RelativeLayout relative2;
	private MessageTipView mTipView;

	private final int REGISTER_SUCCESS = 100;
	private final int REGISTER_FAILURE = 200;
	private final int TIPS_SUCCESS = 300;
	private final int TIPS_FAILURE = 400;
	/**
	 * Network callbacks arrive on an executor thread and are handed to the main thread here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_SUCCESS:
				try {
					saveUserId((String) msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The menu comes up even when registering failed, so the screen is not empty.
				showMenu();
				getTips();
				break;
			case REGISTER_FAILURE:
				sToast("网络请求失败");
				showMenu();
				break;
			case TIPS_SUCCESS:
				try {
					showTips((String) msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TIPS_FAILURE:
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative2:
			// The part of the first-run guide over the menu bar. Tapping it ends the guide like
			// tapping NearbyExpertFragment's part does.
			relative2.setVisibility(View.GONE);
			View relative = findViewById(R.id.relative);
			if (relative != null) {
				relative.setVisibility(View.GONE);
			}
			SharedPreferences.Editor editor = getSharedPreferences("first_time", Context.MODE_PRIVATE).edit();
			editor.putBoolean("main_first", false);
			editor.commit();
			break;
		}
	}

	@Override
	public Object getContentResView() {
		return R.layout.activity_main2;
	}

	@Override
	public void initView() {
		relative2 = (RelativeLayout) findViewById(R.id.relative2);
		relative2.setOnClickListener(this);
		if (!getSharedPreferences("first_time", Context.MODE_PRIVATE).getBoolean("main_first", true)) {
			relative2.setVisibility(View.GONE);
		}
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
				getResources().getDisplayMetrics());
		mTipView = new MessageTipView(this, size);
		mTipView.bind((FrameLayout) findViewById(R.id.tip_frame));
	}

	@Override
	public void initData() {
		sp = new SharedPreferenceUtil(this);
	}

	@Override
	public void getNetData() {
		if (TextUtils.isEmpty(sp.getId())) {
			register();
		} else {
			showMenu();
			getTips();
		}
	}

	@Override
	public void onBackPressed() {
		// MenuFragment puts even the first screen on the back stack; leaving that one closes the
		// app instead of showing an empty content area.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Started from the reminder notice (AlarmReceiver) with "management", the menu opens the
	 * schedule once its view is up, and only the first time.
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		RadioGroup menu = (RadioGroup) findViewById(R.id.menu_radiogroup);
		if (menu != null && getIntent().getBooleanExtra("management", false)) {
			getIntent().removeExtra("management");
			menu.check(R.id.radiobutton_management);
		}
	}

	/**
	 * Adds the menu, which puts its first screen into `content`. A restored activity already has
	 * it. The register reply may come while the activity is stopped, hence allowing state loss.
	 */
	private void showMenu() {
		if (getSupportFragmentManager().findFragmentById(R.id.menu_frame) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.menu_frame, new MenuFragment()).commitAllowingStateLoss();
		}
	}

	/**
	 * 注册: REGISTER takes no parameters and answers {status, data:{id}}.
	 */
	private void register() {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		new NetService().doAsynPostRequest(AppConfig.REGISTER, nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e("data————————>" + data);
						Message msg = mHandler.obtainMessage();
						msg.what = REGISTER_SUCCESS;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(Exception e, String msg, int id) {
						DebugLog.e("e————————>" + e.getMessage());
						DebugLog.e("msg————————>" + msg);
						mHandler.sendEmptyMessage(REGISTER_FAILURE);
					}
				});
	}

	private void saveUserId(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		if ("1".equals(jsonObject.getString("status"))) {
			sp.setId(jsonObject.getJSONObject("data").getString("id"));
		} else {
			sToast("注册失败");
		}
	}

	/**
	 * Asks for the user's unread chat count and shows it on the chat button, or hides the badge
	 * when there is none.
	 */
	public void getTips() {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		new NetService().doAsynPostRequest(AppConfig.MESSAGECOUNT, nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						Message msg = mHandler.obtainMessage();
						msg.what = TIPS_SUCCESS;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(Exception e, String msg, int id) {
						DebugLog.e("e————————>" + e.getMessage());
						DebugLog.e("msg————————>" + msg);
						mHandler.sendEmptyMessage(TIPS_FAILURE);
					}
				});
	}

	private void showTips(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		if ("1".equals(jsonObject.getString("status"))) {
			int count = jsonObject.getInt("count");
			// The chat button lives in MenuFragment's view.
			View anchor = findViewById(R.id.radiobutton_chat);
			if (count > 0 && anchor != null) {
				mTipView.show(anchor, count);
			} else {
				mTipView.hide();
			}
		}
	}
}
