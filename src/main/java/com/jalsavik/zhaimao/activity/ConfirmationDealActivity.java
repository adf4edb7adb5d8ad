/*
 * Loads one order by the "id" extra, shows its community, house number, contract time and expert,
 * and lets the user confirm or deny the deal; after a confirmation it opens a rating dialog that
 * posts a comment about the expert. Each request (getData2 for the order, getData for the
 * decision, setComment for the rating) answers on a network callback that only posts a Message to
 * mHandler. The handler hands each reply to showData, showData2 or a toast. The field dealstatue
 * carries the user's choice from onClick to showData2, and score with edittext holds the dialog's
 * state until commit.
 */
package com.jalsavik.zhaimao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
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

public class ConfirmationDealActivity extends BaseActivity {
	private ImageView imageView_dis;
	private NetService mNetService;
	/** 小区地址 */
	private TextView community;
	/** 门头号 */
	private TextView houseNumber;
	/** 签约时间 */
	private TextView contractTime;
	/** 成交专家 */
	private TextView expertName;
	private TextView nodeal;
	/**
	 * Set by the last deal or nodeal click, "2" for confirm and "3" for deny; showData2 reads it
	 * to pick the result code and to decide whether the rating dialog opens.
	 */
	public String dealstatue = "";
	/**
	 * The order state from the load reply: "1" still open, "2" confirmed, "3" denied.
	 */
	private String status;
	private TextView deal;
	private Dialog dialog;
	/** sharedPreference工具类对象 */
	private SharedPreferenceUtil sp;
	private String id;
	private TextView dealstatu;
	private TextView titlebar_title;
	/**
	 * ONSUCCESS marks the order load reply and ONSUCCESS2 the decision reply. ONFAILURE is shared
	 * by all three requests.
	 */
	private int ONSUCCESS = 100, ONFAILURE = 200, ONSUCCESS2 = 300;
	private final int ONCOMMENT = 400;
	/** 头像 */
	public CircleImageView dialog_circleHeader;
	/** 名 */
	public TextView dialog_name;
	/** 等级 */
	public TextView dialog_grade;
	/** 成交量 */
	public TextView tradingz_number;
	/** 好评量 */
	public TextView praise_number;
	/** 好评 */
	private LinearLayout ln_good;
	/** 中评 */
	private LinearLayout ln_middle;
	/** 差评 */
	private LinearLayout ln_poor;
	private EditText edittext;
	private TextView tv_next;
	private TextView tv_commit;
	private TextView tv_good;
	private TextView tv_middle;
	private TextView tv_poor;
	private ImageView iv_good;
	private ImageView iv_middle;
	private ImageView iv_poor;
	private String expertid;
	/**
	 * Rating chosen in the dialog: 0 none, 1 poor, 2 middle, 3 good. It is reset to 0 whenever the
	 * dialog is opened, discarded or committed.
	 */
	private int score = 0;

	/**
	 * Built on the activity's thread, so network callbacks reach the views through this handler.
	 * The literal case labels must stay equal to ONSUCCESS, ONFAILURE and ONSUCCESS2.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String obj = (String) msg.obj;
				DebugLog.e(obj);

				try {
					showData(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Any request's failure lands here with no obj, so there is nothing to parse.
			case 200:
				sToast("网络请求失败 ");

				break;
			case 300:
				String obj1 = (String) msg.obj;
				DebugLog.e(obj1);

				try {
					showData2(obj1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ONCOMMENT:
				String data = (String) msg.obj;
				// The comment's reply is told, as EvaluateActivity does.
				try {
					sToast("1".equals(new JSONObject(data).getString("status")) ? "评价成功" : "评价失败");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Runs after every case, even when parsing failed, because each case catches its own
			// JSONException. The loading indicator therefore always closes.
			dismissProgressDia();
			// Returning false lets the Handler's own handleMessage run as well, and this plain
			// Handler does nothing there.
			return false;
		}
	});

	/**
	 * A reply with status "1" means the decision was saved. Both buttons are hidden so the same
	 * order cannot be submitted twice.
	 */
	private void showData2(String obj1) throws JSONException {
		JSONObject js = new JSONObject(obj1);
		if ("1".equals(js.getString("status"))) {
			nodeal.setVisibility(View.GONE);
			deal.setVisibility(View.GONE);

			if (dealstatue.equals("3")) {
				Intent intent = new Intent();
				// Result 900 tells the caller the deal was denied, and 800 below that it was
				// confirmed; neither finishes the activity here.
				setResult(900, intent);
			}
			if (dealstatue.equals("2")) {
				Intent intent = new Intent();
				setResult(800, intent);
				
				// The dialog is reset and shown before its expert fields are filled. A reply
				// without expertData still leaves it open, with those fields unset, and the
				// exception is caught in the handler.
				dialogShow();
				getJsonData2(js);
			}

		} else {
			sToast("提交失败 ");

		}
	}

	/**
	 * Only a status of "1" fills the views; any other value just shows a toast.
	 */
	private void showData(String obj) throws JSONException {
		JSONObject js = new JSONObject(obj);
		if ("1".equals(js.getString("status"))) {

			getJsonData(js);
		} else {
			sToast("获取数据失败 ");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nodeal:
			dealstatue = "3";
			getData(dealstatue);
			break;
		case R.id.deal:
			dealstatue = "2";
			getData(dealstatue);
			break;
		case R.id.titlebar_back:
			finish();
			break;
		// The close icon and tv_next both discard the rating: they clear the text, set score back
		// to 0 and dismiss the dialog.
		case R.id.imageView_dis:
			edittext.setText("");
			score = 0;
			dialog.dismiss();
			break;
		// Each rating row lights its own icon and text and greys the other two, so exactly one
		// choice shows. Good sets score 3, middle 2 and poor 1.
		case R.id.ln_good:
			iv_good.setImageDrawable(getResources().getDrawable(R.drawable.good));
			tv_good.setTextColor(getResources().getColor(R.color.good_ex));
			iv_middle.setImageDrawable(getResources().getDrawable(R.drawable.middle_nor));
			tv_middle.setTextColor(getResources().getColor(R.color.default_ex));
			iv_poor.setImageDrawable(getResources().getDrawable(R.drawable.poor_nor));
			tv_poor.setTextColor(getResources().getColor(R.color.default_ex));
			score = 3;
			break;
		case R.id.ln_middle:
			iv_good.setImageDrawable(getResources().getDrawable(R.drawable.good_nor));
			tv_good.setTextColor(getResources().getColor(R.color.default_ex));
			iv_middle.setImageDrawable(getResources().getDrawable(R.drawable.middle));
			tv_middle.setTextColor(getResources().getColor(R.color.middle_ex));
			iv_poor.setImageDrawable(getResources().getDrawable(R.drawable.poor_nor));
			tv_poor.setTextColor(getResources().getColor(R.color.default_ex));
			score = 2;
			break;
		case R.id.ln_poor:
			iv_good.setImageDrawable(getResources().getDrawable(R.drawable.good_nor));
			tv_good.setTextColor(getResources().getColor(R.color.default_ex));
			iv_middle.setImageDrawable(getResources().getDrawable(R.drawable.middle_nor));
			tv_middle.setTextColor(getResources().getColor(R.color.default_ex));
			iv_poor.setImageDrawable(getResources().getDrawable(R.drawable.poor));
			tv_poor.setTextColor(getResources().getColor(R.color.poor_ex));
			score = 1;
			break;
		case R.id.tv_next:
			edittext.setText("");
			score = 0;
			dialog.dismiss();
			break;
		case R.id.tv_commit:
			// Commit needs both text and a rating. setComment must run before the clearing below,
			// because it reads edittext and score as it builds its parameters.
			if (!TextUtils.isEmpty(edittext.getText().toString()) && score != 0) {
				setComment();
				dialog.dismiss();
				edittext.setText("");
				score = 0;
			} else {
				sToast("请评论后再提交");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public Object getContentResView() {
		return R.layout.activity_deal;
	}

	@Override
	public void initView() {
		// Every request reads the user id from sp, so it must exist before any of them is sent.
		sp = new SharedPreferenceUtil(this);
		dealstatu = (TextView) this.findViewById(R.id.shi);
		TextView back = (TextView) this.findViewById(R.id.titlebar_back);

		TextView titlebar_imgback = (TextView) this.findViewById(R.id.titlebar_imgback);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_imgback.setVisibility(View.VISIBLE);

		back.setVisibility(View.VISIBLE);

		back.setOnClickListener(this);
		community = (TextView) this.findViewById(R.id.community);
		houseNumber = (TextView) this.findViewById(R.id.houseNumber);
		contractTime = (TextView) this.findViewById(R.id.contractTime);

		expertName = (TextView) this.findViewById(R.id.expertName);
		nodeal = (TextView) this.findViewById(R.id.nodeal);
		nodeal.setOnClickListener(this);
		deal = (TextView) this.findViewById(R.id.deal);
		deal.setOnClickListener(this);

		// The dialog is built once here and reused each time a confirmation succeeds.
		initDialog();
	}

	@Override
	public void initData() {
		// getData and getData2 share this instance, so a decision can only be submitted after
		// initData has run.
		mNetService = new NetService();
		Intent intent = getIntent();

		// id is kept for the decision request and expertid for the comment. getData2 reads the
		// same "id" extra again.
		id = intent.getStringExtra("id");
		expertid = intent.getStringExtra("expertid");

		getData2(intent.getStringExtra("id"));

	}

	@Override
	public void getNetData() {

	}

	/**
	 * Posts userId, the order id and the chosen status to CONFIRMATIONSUBMIT; the reply arrives as
	 * ONSUCCESS2.
	 */
	private void getData(String status) {
		showLoading();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", sp.getId() + ""));
		params.add(new BasicNameValuePair("id", id + ""));
		params.add(new BasicNameValuePair("status", status));
		mNetService.doAsynPostRequest(AppConfig.CONFIRMATIONSUBMIT, params, new HttpCallBack() {

			@Override
			public void onSuccess(String response, int tag) {
				Message message = mHandler.obtainMessage();
				message.obj = response;
				message.what = ONSUCCESS2;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Exception e, String errorMsg, int tag) {
				DebugLog.e(e.getMessage());
				DebugLog.e(errorMsg);
				Message message = mHandler.obtainMessage();
				message.what = ONFAILURE;
				mHandler.sendMessage(message);
			}
		});

	}

	/**
	 * Posts userId and the order id to ORDER; the reply arrives as ONSUCCESS and is shown by
	 * showData.
	 */
	private void getData2(String id) {
		showLoading();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", sp.getId() + ""));
		params.add(new BasicNameValuePair("id", id));
		mNetService.doAsynPostRequest(AppConfig.ORDER, params, new HttpCallBack() {
			@Override
			public void onSuccess(String response, int tag) {
				Message message = mHandler.obtainMessage();
				message.obj = response;
				message.what = ONSUCCESS;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Exception e, String errorMsg, int tag) {
				DebugLog.e(e.getMessage());
				DebugLog.e(errorMsg);
				Message message = mHandler.obtainMessage();
				message.what = ONFAILURE;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Fills the text views from "data", then sets the title and buttons from its status. For "1"
	 * only the title changes and both buttons stay usable. For "2" or "3" the buttons are made
	 * unclickable and hidden and the state label is shown; for example, status "2" puts "已确认成交" in
	 * both the title and the label.
	 */
	private void getJsonData(JSONObject js) throws JSONException {
		JSONObject jsonObject = js.getJSONObject("data");
		community.setText(jsonObject.getString("community"));
		houseNumber.setText(jsonObject.getString("houseNumber"));
		contractTime.setText(jsonObject.getString("contractTime"));
		expertName.setText("成交专家    " + jsonObject.getString("expertName"));
		status = jsonObject.getString("status");
		DebugLog.e("status" + status);
		if (status.equals("1")) {
			titlebar_title.setText("房源成交确认");
		}
		if (status.equals("2")) {

			deal.setBackgroundResource(R.drawable.circle_rectang_bg_date);
			deal.setClickable(false);
			nodeal.setClickable(false);
			titlebar_title.setText("已确认成交");
			dealstatu.setText("已确认成交");
			nodeal.setVisibility(View.GONE);
			deal.setVisibility(View.GONE);
			
		}
		if (status.equals("3")) {
			deal.setBackgroundResource(R.drawable.circle_rectang_bg_date);

			nodeal.setClickable(false);
			deal.setClickable(false);
			titlebar_title.setText("已否认成交");
			dealstatu.setText("已否认成交");
			nodeal.setVisibility(View.GONE);
			deal.setVisibility(View.GONE);
		}

	}

	private void initDialog() {

		// The dialog is created with the Dialog_No_Border style, and its view is inflated without
		// a parent.
		dialog = new Dialog(this, R.style.Dialog_No_Border);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_evaluation, null);
		initDialogUI(view);
		dialog.setContentView(view);

	}

	/**
	 * Looks up every dialog control in the inflated view and routes its clicks to onClick.
	 */
	private void initDialogUI(View view) {
		dialog_circleHeader = (CircleImageView) view.findViewById(R.id.dialog_circleHeader);
		dialog_name = (TextView) view.findViewById(R.id.dialog_name);
		dialog_grade = (TextView) view.findViewById(R.id.dialog_grade);
		tradingz_number = (TextView) view.findViewById(R.id.tradingz_number);
		praise_number = (TextView) view.findViewById(R.id.Praise_number);

		ln_good = (LinearLayout) view.findViewById(R.id.ln_good);
		ln_middle = (LinearLayout) view.findViewById(R.id.ln_middle);
		ln_poor = (LinearLayout) view.findViewById(R.id.ln_poor);

		edittext = (EditText) view.findViewById(R.id.edittext);
		tv_next = (TextView) view.findViewById(R.id.tv_next);
		tv_commit = (TextView) view.findViewById(R.id.tv_commit);
		imageView_dis = (ImageView) view.findViewById(R.id.imageView_dis);

		tv_good = (TextView) view.findViewById(R.id.tv_good);
		tv_middle = (TextView) view.findViewById(R.id.tv_middle);
		tv_poor = (TextView) view.findViewById(R.id.tv_poor);
		iv_good = (ImageView) view.findViewById(R.id.iv_good);
		iv_middle = (ImageView) view.findViewById(R.id.iv_middle);
		iv_poor = (ImageView) view.findViewById(R.id.iv_poor);

		tv_next.setOnClickListener(this);
		imageView_dis.setOnClickListener(this);
		ln_good.setOnClickListener(this);
		ln_middle.setOnClickListener(this);
		ln_poor.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_commit.setOnClickListener(this);

	}

	/** 提交评论 */
	private void setComment() {
		showLoading();

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", sp.getId()));
		params.add(new BasicNameValuePair("expertId", expertid));
		params.add(new BasicNameValuePair("score", String.valueOf(score)));
		params.add(new BasicNameValuePair("comment", edittext.getText().toString()));
		NetService mNetService = new NetService();
		mNetService.doAsynPostRequest(AppConfig.COMMENT, params, new HttpCallBack() {
			@Override
			public void onSuccess(String response, int tag) {
				DebugLog.e("data————————>" + response);

				Message message = mHandler.obtainMessage();
				message.what = ONCOMMENT;
				message.obj = response;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Exception e, String errorMsg, int tag) {
				DebugLog.e("e————————>" + e.getMessage());
				DebugLog.e("msg————————>" + errorMsg);

				mHandler.sendEmptyMessage(ONFAILURE);

			}
		});

	}

	/**
	 * Clears any earlier choice before showing, so each dialog starts with score 0 and all three
	 * rating rows greyed.
	 */
	public void dialogShow(){
		score = 0;
		iv_good.setImageDrawable(getResources().getDrawable(R.drawable.good_nor));
		tv_good.setTextColor(getResources().getColor(R.color.default_ex));
		iv_middle.setImageDrawable(getResources().getDrawable(R.drawable.middle_nor));
		tv_middle.setTextColor(getResources().getColor(R.color.default_ex));
		iv_poor.setImageDrawable(getResources().getDrawable(R.drawable.poor_nor));
		tv_poor.setTextColor(getResources().getColor(R.color.default_ex));
		dialog.show();
	}
	/**
	 * Reads expertData from the decision reply. The two counts are shown with suffixes, so a
	 * goodCount of 12 reads "12份客户好评" and a dealCount of 5 reads "5次成功交易".
	 */
	private void getJsonData2(JSONObject js) throws JSONException {
		Log.e("963852741", js.toString());
		JSONObject jsonObject = js.getJSONObject("expertData");
		ImageUtil.load(jsonObject.getString("imgUrl"), dialog_circleHeader);
		dialog_name.setText(jsonObject.getString("name"));
		dialog_grade.setText(jsonObject.getString("levelTitle"));
		praise_number.setText(jsonObject.getString("goodCount") + "份客户好评");
		tradingz_number.setText(jsonObject.getString("dealCount") + "次成功交易");
	}
}
