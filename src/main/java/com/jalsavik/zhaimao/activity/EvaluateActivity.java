/*
 * Shows the user a paged, pull-to-refresh list of experts and lets them rate one in a dialog.
 * After a successful rating, it asks them to bind a phone number by SMS code if none is stored.
 * Every network call posts its raw reply as a Message to mHandler, which parses the JSON and
 * updates the views on the handler's thread. The handler also always closes the progress dialog.
 * The fields currentPage, score, bean, time and sLength carry state between the click handlers,
 * the handler and the countdown timer.
 */
package com.jalsavik.zhaimao.activity;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.adapter.EvaluateAdapter;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.EvaluateBean;
import com.jalsavik.zhaimao.swipemenulistview.AbOnListViewListener;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AbOnListViewListener so the pull list calls onRefresh and onLoadMore. dialogShow is
 * public and reads mEvaluateAdapter.bean, so that field must be set before the rating dialog is
 * opened.
 */
public class EvaluateActivity extends BaseActivity implements
		AbOnListViewListener {

	private TextView mTitle;
	private AbPullListView mListview;
	private List<EvaluateBean> mEvaluate;
	private EvaluateAdapter mEvaluateAdapter;
	private TextView hint;
	private SharedPreferenceUtil sp;
	private Dialog dialog;
	public TextView dialog_grade, dialog_name, tradingz_number, praise_number;
	public CircleImageView dialog_circleHeader;
	private ImageView imageView_dis;
	private LinearLayout ln_good, ln_middle, ln_poor;
	private TextView tv_next, tv_commit;
	private EditText edittext;
	private ImageView iv_good, iv_middle, iv_poor;
	private TextView tv_good, tv_middle, tv_poor;
	/**
	 * 0 means no rating chosen; the options set 3 for good, 2 for middle and 1 for poor. It is
	 * reset to 0 whenever the rating dialog closes or reopens, and commit is refused while it is
	 * 0.
	 */
	private int score = 0;
	/**
	 * Values for Message.what; each network callback posts exactly one of these to mHandler.
	 */
	private final int ONSUCCESS = 100;
	private final int ONFAILURE = 200;
	private final int ONCOMMENT = 300;
	private final int MOBILECODE = 400;
	private final int ONSUCCESSINFO = 500;
	private Dialog mBindDialog;
	private EditText mEt_phoneNumber;
	private EditText mEd_number;
	private TextView mTv_number;
	private TextView mTv_nor;
	private TextView mTv_sure;
	private EvaluateBean bean;
	/**
	 * One-based page number sent with the list request. Refresh and a successful comment set it to
	 * 1, load-more adds 1, and a failed list request takes that 1 back.
	 */
	private int currentPage = 1;
	private TimeCount mTimeCount;
	/**
	 * Countdown length in milliseconds; it is non-zero while a code countdown runs, which keeps
	 * the code button disabled in the phone watcher. TimeCount.onFinish sets it back to 0.
	 */
	private int time = 0;
	/**
	 * Last length of the phone field, stored by the watcher and read by TimeCount.onFinish.
	 */
	private int sLength;

	/**
	 * Created during field initialisation, so it uses the looper of the thread building the
	 * activity. Because of this, UI work for replies from NetService runs on that thread.
	 * Returning false also lets the Handler's own handleMessage run, which does nothing here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ONSUCCESS:
				String data = (String) msg.obj;
				try {
					showEvaluate(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ONFAILURE:
				mListview.stopRefresh();
				mListview.stopLoadMore();
				// arg1 1: the list request failed, so a load-more asks for the same page again
				if (msg.arg1 == 1 && currentPage > 1) {
					currentPage -= 1;
				}
				break;
			case ONCOMMENT:
				String comment = (String) msg.obj;
				try {
					showComment(comment);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MOBILECODE:
				String codeInfo = (String) msg.obj;
				try {
					// Only status "1" acts: the returned codeNum is written straight into the code
					// field. Any other status shows nothing.
					JSONObject jsonObject = new JSONObject(codeInfo);
					String status = jsonObject.getString("status");
					if ("1".equals(status)) {
						sToast("获取验证码成功");
						mEd_number.setText(jsonObject.getString("codeNum"));

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ONSUCCESSINFO:
				String dataInfo = (String) msg.obj;

				try {
					JSONObject object = new JSONObject(dataInfo);
					String state = object.getString("status");

					// The mobile is saved to preferences only when mobileBind is "1". That saved
					// number is what later stops showComment from opening the bind dialog again.
					if ("1".equals(state)) {
						JSONObject jsonObject = new JSONObject(object
								.getString("data"));
						String mobileBind = jsonObject.getString("mobileBind");
						if ("1".equals(mobileBind)) {
							String mobile = jsonObject.getString("mobile");
							sp.setBindPhone(mobile);
						}
						sToast("手机绑定成功");
					} else {
						sToast("手机绑定失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
			// Reached for every message code, including failures and unknown codes, so a progress
			// dialog opened by showLoading closes however the request ended.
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
		case R.id.tv_nor:
			mEt_phoneNumber.setText("");
			mEd_number.setText("");
			mBindDialog.dismiss();
			break;
		case R.id.tv_sure:
			// Both fields must be non-blank after trimming. The dialog closes and the fields clear
			// before the server replies; the outcome arrives later as a toast through
			// ONSUCCESSINFO.
			if (!"".equals(mEt_phoneNumber.getText().toString().trim())
					&& !"".equals(mEd_number.getText().toString().trim())) {
				saveMobile(mEt_phoneNumber.getText().toString().trim(),
						mEd_number.getText().toString().trim());
				mBindDialog.dismiss();
				mEt_phoneNumber.setText("");
				mEd_number.setText("");
			} else {
				sToast("请将手机号和验证码填写完整");
			}
			break;
		case R.id.imageView_dis:
			// Closing the rating dialog throws away the typed text and the chosen rating.
			edittext.setText("");
			score = 0;
			dialog.dismiss();
			break;
		case R.id.ln_good:
			// The three rating cases each highlight their own option, grey the other two, and set
			// score to that option's value.
			iv_good.setImageDrawable(getResources().getDrawable(
					R.drawable.good));
			tv_good.setTextColor(getResources().getColor(R.color.good_ex));
			iv_middle.setImageDrawable(getResources().getDrawable(
					R.drawable.middle_nor));
			tv_middle.setTextColor(getResources().getColor(R.color.default_ex));
			iv_poor.setImageDrawable(getResources().getDrawable(
					R.drawable.poor_nor));
			tv_poor.setTextColor(getResources().getColor(R.color.default_ex));
			score = 3;
			break;
		case R.id.ln_middle:
			iv_good.setImageDrawable(getResources().getDrawable(
					R.drawable.good_nor));
			tv_good.setTextColor(getResources().getColor(R.color.default_ex));
			iv_middle.setImageDrawable(getResources().getDrawable(
					R.drawable.middle));
			tv_middle.setTextColor(getResources().getColor(R.color.middle_ex));
			iv_poor.setImageDrawable(getResources().getDrawable(
					R.drawable.poor_nor));
			tv_poor.setTextColor(getResources().getColor(R.color.default_ex));
			score = 2;
			break;
		case R.id.ln_poor:
			iv_good.setImageDrawable(getResources().getDrawable(
					R.drawable.good_nor));
			tv_good.setTextColor(getResources().getColor(R.color.default_ex));
			iv_middle.setImageDrawable(getResources().getDrawable(
					R.drawable.middle_nor));
			tv_middle.setTextColor(getResources().getColor(R.color.default_ex));
			iv_poor.setImageDrawable(getResources().getDrawable(
					R.drawable.poor));
			tv_poor.setTextColor(getResources().getColor(R.color.poor_ex));
			score = 1;
			break;
		case R.id.tv_next:
			edittext.setText("");
			score = 0;
			dialog.dismiss();
			break;
		case R.id.tv_commit:
			// The comment text is checked as typed, without trimming. A rating must also have been
			// picked.
			if (TextUtils.isEmpty(edittext.getText().toString())
					|| score == 0) {
				sToast("请评论后再提交");
			} else {
				// setComment reads bean, score and edittext, so it has to run before the following
				// lines clear them.
				setComment();
				dialog.dismiss();
				edittext.setText("");
				score = 0;
			}
			break;
		case R.id.tv_number:
			// The button is disabled at once, and time is set non-zero so typing cannot re-enable
			// it. TimeCount then relabels it each second until onFinish.
			mTv_number.setEnabled(false);
			mTv_number.setBackgroundResource(R.drawable.bg_gray_shape);
			mobileCode(mEt_phoneNumber.getText().toString().trim());
			time = 60000;
			// 60000 ms with a 1000 ms interval gives roughly sixty onTick calls before onFinish.
			mTimeCount = new TimeCount(time, 1000);
			mTimeCount.start();
			break;
		}
	}

	@Override
	public Object getContentResView() {
		return R.layout.fragment_evaluate;
	}

	@Override
	public void initView() {
		initTitleBar();
		mListview = (AbPullListView) findViewById(R.id.listview_evaluate);
		hint = (TextView) findViewById(R.id.hint);
		mListview.setPullRefreshEnable(true);
		// Load-more starts off; showEvaluate enables it only after a full page arrives.
		mListview.setPullLoadEnable(false);
		mListview.setAbOnListViewListener(this);
		initDialog();
		initBindDialog();
	}

	private void initTitleBar() {
		mTitle = (TextView) findViewById(R.id.titlebar_title);
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.evaluate));
	}

	@Override
	public void initData() {
		sp = new SharedPreferenceUtil(this);
		mEvaluate = new ArrayList<EvaluateBean>();
		// The adapter is given mEvaluate itself, so changing that list and calling
		// notifyDataSetChanged redraws the rows.
		mEvaluateAdapter = new EvaluateAdapter(this, mEvaluate, this);
		mListview.setAdapter(mEvaluateAdapter);
		// Uses mListview, so initView must already have run.
		getEvaluate();
	}

	@Override
	public void getNetData() {
	}

	/**
	 * Posts userId and currentPage. Success is passed on as ONSUCCESS with the raw body; failure
	 * is passed on as ONFAILURE with arg1 set to 1.
	 */
	private void getEvaluate() {
		showLoading();
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs
				.add(new BasicNameValuePair("userId", sp.getId()));
		basicNameValuePairs.add(new BasicNameValuePair("currentPage",
				String.valueOf(currentPage)));
		new NetService().doAsynPostRequest(AppConfig.EXPERTLIST,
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
						// The obtainMessage(what, arg1, arg2) form is used here so the handler can
						// tell a list failure from the other requests.
						mHandler.sendMessage(mHandler.obtainMessage(ONFAILURE, 1, 0));
					}
				});
	}

	private void showEvaluate(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		// Both indicators are stopped before the status check, so they also stop when status is
		// not "1".
		mListview.stopRefresh();
		mListview.stopLoadMore();
		if ("1".equals(status)) {
			String dataList = jsonObject.getJSONArray("dataList").toString();
			List<EvaluateBean> beans = JsonBeans.getJsonList(dataList,
					new TypeToken<List<EvaluateBean>>() {
					});
			// A full page (10 items) means more may follow
			if (beans == null || beans.size() < 10) {
				mListview.setPullLoadEnable(false);
			} else {
				mListview.setPullLoadEnable(true);
			}

			// Page 1 replaces the list and later pages append to it. Example: a refresh returns 10
			// rows, then page 2 returns 4, giving 14 rows with load-more turned off.
			if (currentPage == 1) {
				mEvaluate.clear();
			}
			mEvaluate.addAll(beans);
			// The empty hint depends on the merged list, not on this page alone.
			if (mEvaluate == null || mEvaluate.size() == 0) {
				hint.setVisibility(View.VISIBLE);
			} else {
				hint.setVisibility(View.GONE);
			}
			mEvaluateAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// Sends page 1 again; showEvaluate will then clear the old rows.
		currentPage = 1;
		getEvaluate();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; if the request fails, the ONFAILURE handler
		// lowers it again.
		currentPage += 1;
		getEvaluate();
	}

	private void initDialog() {
		// The dialog is built once from initView and reused; the widget fields keep its views for
		// the later click and show calls.
		dialog = new Dialog(this, R.style.Dialog_No_Border);
		LayoutInflater inflater = LayoutInflater.from(this);
		View inflate = inflater.inflate(R.layout.dialog_evaluation, null);
		initDialogUI(inflate);
		dialog.setContentView(inflate);
	}

	private void initDialogUI(View inflate) {
		dialog_circleHeader = (CircleImageView) inflate
				.findViewById(R.id.dialog_circleHeader);
		dialog_name = (TextView) inflate.findViewById(R.id.dialog_name);
		dialog_grade = (TextView) inflate.findViewById(R.id.dialog_grade);
		tradingz_number = (TextView) inflate
				.findViewById(R.id.tradingz_number);
		praise_number = (TextView) inflate.findViewById(R.id.Praise_number);
		ln_good = (LinearLayout) inflate.findViewById(R.id.ln_good);
		ln_middle = (LinearLayout) inflate.findViewById(R.id.ln_middle);
		ln_poor = (LinearLayout) inflate.findViewById(R.id.ln_poor);
		edittext = (EditText) inflate.findViewById(R.id.edittext);
		tv_next = (TextView) inflate.findViewById(R.id.tv_next);
		tv_commit = (TextView) inflate.findViewById(R.id.tv_commit);
		imageView_dis = (ImageView) inflate.findViewById(R.id.imageView_dis);
		tv_good = (TextView) inflate.findViewById(R.id.tv_good);
		tv_middle = (TextView) inflate.findViewById(R.id.tv_middle);
		tv_poor = (TextView) inflate.findViewById(R.id.tv_poor);
		iv_good = (ImageView) inflate.findViewById(R.id.iv_good);
		iv_middle = (ImageView) inflate.findViewById(R.id.iv_middle);
		iv_poor = (ImageView) inflate.findViewById(R.id.iv_poor);
		tv_next.setOnClickListener(this);
		imageView_dis.setOnClickListener(this);
		ln_good.setOnClickListener(this);
		ln_middle.setOnClickListener(this);
		ln_poor.setOnClickListener(this);
		// The same listener is registered again on tv_next; setting a click listener replaces the
		// previous one, so the button still fires once.
		tv_next.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}

	public void dialogShow() {
		// Each opening starts with no rating chosen and all three options greyed, whatever was
		// picked last time.
		score = 0;
		iv_good.setImageDrawable(getResources().getDrawable(
				R.drawable.good_nor));
		tv_good.setTextColor(getResources().getColor(R.color.default_ex));
		iv_middle.setImageDrawable(getResources().getDrawable(
				R.drawable.middle_nor));
		tv_middle.setTextColor(getResources().getColor(R.color.default_ex));
		iv_poor.setImageDrawable(getResources().getDrawable(
				R.drawable.poor_nor));
		tv_poor.setTextColor(getResources().getColor(R.color.default_ex));

		// The bean is kept in a field because setComment later sends its id as expertId. Example:
		// a dealCount of 5 displays as "5次成功交易".
		bean = mEvaluateAdapter.bean;
		ImageUtil.load(bean.getImgUrl(), dialog_circleHeader);
		dialog_name.setText(bean.getName());
		dialog_grade.setText(bean.getLevelTitle());
		tradingz_number.setText(bean.getDealCount() + "次成功交易");
		praise_number.setText(bean.getGoodCount() + "份客户好评");

		dialog.show();
	}

	private void initBindDialog() {
		// Built once, like the rating dialog. showComment opens it after a successful rating when
		// no phone is stored.
		mBindDialog = new Dialog(this, R.style.Dialog_No_Border);
		LayoutInflater inflater = LayoutInflater.from(this);
		View inflate = inflater.inflate(R.layout.dialog_evaluation_bindphone,
				null);
		initBindUI(inflate);
		mBindDialog.setContentView(inflate);
	}

	private void initBindUI(View inflate) {
		mEt_phoneNumber = (EditText) inflate.findViewById(R.id.et_phoneNumber);
		mEd_number = (EditText) inflate.findViewById(R.id.ed_number);
		mTv_number = (TextView) inflate.findViewById(R.id.tv_number);
		mTv_nor = (TextView) inflate.findViewById(R.id.tv_nor);
		mTv_sure = (TextView) inflate.findViewById(R.id.tv_sure);
		// Stays disabled until the watcher sees exactly 11 characters.
		mTv_number.setEnabled(false);

		// Enable the code button only for an 11-digit number and no running countdown
		mEt_phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any length other than 11, such as 10 or 12, greys the button.
				sLength = s.length();
				if (sLength == 11 && time == 0) {
					mTv_number.setBackgroundResource(R.drawable.bg_blue_shape);
					mTv_number.setEnabled(true);
				} else {
					mTv_number.setBackgroundResource(R.drawable.bg_gray_shape);
					mTv_number.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mTv_number.setOnClickListener(this);
		mTv_nor.setOnClickListener(this);
		mTv_sure.setOnClickListener(this);
	}

	/**
	 * Posts userId, the selected bean's id, a score of 1 to 3 and the comment text. The reply
	 * comes back to the handler as ONCOMMENT.
	 */
	private void setComment() {
		showLoading();
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs
				.add(new BasicNameValuePair("userId", sp.getId()));
		basicNameValuePairs
				.add(new BasicNameValuePair("expertId", bean.getId()));
		basicNameValuePairs.add(new BasicNameValuePair("score", String
				.valueOf(score)));
		basicNameValuePairs.add(new BasicNameValuePair("comment", edittext
				.getText().toString()));
		new NetService().doAsynPostRequest(AppConfig.COMMENT,
				basicNameValuePairs, new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e("data————————>" + data);
						Message message = mHandler.obtainMessage();
						message.what = ONCOMMENT;
						message.obj = data;
						mHandler.sendMessage(message);
					}

					@Override
					public void onFailure(Exception e, String msg, int id) {
						DebugLog.e("e————————>" + e.getMessage());
						DebugLog.e("msg————————>" + msg);
						// sendEmptyMessage leaves arg1 at 0, so a failed comment does not change
						// currentPage.
						mHandler.sendEmptyMessage(ONFAILURE);
					}
				});
	}

	private void showComment(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		if ("1".equals(status)) {
			sToast("评价成功");
			// After a successful rating, the bind dialog opens only when no bound phone is stored.
			// The list then reloads from page 1 to show fresh data.
			if (TextUtils.isEmpty(sp.getBindPhone())) {
				mBindDialog.show();
			}
			currentPage = 1;
			getEvaluate();
		} else {
			sToast("评价失败");
		}
	}

	/**
	 * No showLoading is called here, but the reply still goes through mHandler, which calls
	 * dismissProgressDia either way.
	 */
	private void mobileCode(String number) {
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs
				.add(new BasicNameValuePair("userId", sp.getId()));
		basicNameValuePairs.add(new BasicNameValuePair("mobileNumber", number));
		new NetService().doAsynPostRequest(AppConfig.MOBILECODE,
				basicNameValuePairs, new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e("data————————>" + data);
						Message message = mHandler.obtainMessage();
						message.what = MOBILECODE;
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
	 * Sends the user id, the number and the code typed by the user. On success the handler
	 * receives ONSUCCESSINFO; on failure it receives ONFAILURE with arg1 0.
	 */
	private void saveMobile(String phoneNumber, String code) {
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs
				.add(new BasicNameValuePair("userId", sp.getId()));
		basicNameValuePairs
				.add(new BasicNameValuePair("mobileNumber", phoneNumber));
		basicNameValuePairs.add(new BasicNameValuePair("code", code));
		new NetService().doAsynPostRequest(AppConfig.BINDPHONE,
				basicNameValuePairs, new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e("data————————>" + data);
						Message message = mHandler.obtainMessage();
						message.what = ONSUCCESSINFO;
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
	
	
	// Countdown shown on the button until a new code may be requested
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and clears time, then applies the same 11-character rule as the
			// watcher. The button is re-enabled only if the field still holds a full number.
			mTv_number.setText("获取验证码");
			time = 0;
			if (sLength == 11 && time == 0) {
				mTv_number.setBackgroundResource(R.drawable.bg_blue_shape);
				mTv_number.setEnabled(true);
			} else {
				mTv_number.setBackgroundResource(R.drawable.bg_gray_shape);
				mTv_number.setEnabled(false);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder. Example: 45900 ms left shows as "45s重新获取".
			mTv_number.setText(millisUntilFinished / 1000 + "s重新获取");
		}
	}

}
