/*
 * Shows an expert's profile page: a header with avatar, name, rating, level and a collapsible bio,
 * above a pull-to-refresh list of that expert's house listings. initData reads the expert id from
 * the intent and posts a paged request, while the favorite button posts a favorite or unfavorite
 * request. Every network callback becomes a Message for mHandler, whose what code picks the parse
 * or rollback step on the handler's thread; the progress dialog is dismissed after each one.
 * Fields such as page, list, isFavorite, phone and the share strings are filled from the last
 * successful response and read by the click handlers.
 */
package com.jalsavik.zhaimao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.adapter.ExpertMainAdapter;
import com.jalsavik.zhaimao.chat.activity.ChatActivity;
import com.jalsavik.zhaimao.fragment.ChatFragment;
import com.jalsavik.zhaimao.fragment.HouseResouseInfoFragment;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.HouseResouseBean;
import com.jalsavik.zhaimao.swipemenulistview.AbOnListViewListener;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.LoginHX;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家主页
 * **/
public class ExpertMainActivity extends BaseActivity {
	/**
	 * The collapsed bio in toggle uses MAX - 1, that is 2 lines.
	 */
	private static final int MAX = 3;
	private TextView goodCount;
	private TextView info;
	private TextView level;
	private TextView name;
	private LinearLayout linearLayout_char;
	private LinearLayout linearLayout_mobile;
	private AbPullListView listview_houseResous;
	private ExpertMainAdapter mAdapter;
	private ChatFragment mChatFragment;
	private CircleImageView circleImageView;
	private TextView favorite;
	private TextView zhankan;
	private HouseResouseInfoFragment mHouseResouseInfoFragment;
	/**
	 * One-based page sent as currentPage: refresh sets it to 1, load-more adds 1, and the failure
	 * branch in mHandler lowers it again.
	 */
	private int page = 1;
	/**
	 * Set once the first pre-draw pass has recorded the bio's full line count, so later passes and
	 * reloads keep that first measurement.
	 */
	private boolean hasMesure = false;
	/**
	 * True while the bio is expanded to maxLines.
	 */
	private boolean zhankai = false;
	private Button share;
	private String phone, heardurl;
	/**
	 * shareUrl starts as "0" and is replaced only when a response carries a non-empty shareUrl.
	 */
	private String id, shareUrl = "0";
	/**
	 * Full line count of the bio before it was clamped; stays 0 until the first measurement.
	 */
	private int maxLines;
	private boolean isFavorite;
	private int requestCode = 1000;
	/**
	 * List index of the house opened for a result, so onActivityResult knows which row to update.
	 */
	private int mposition;
	private List<HouseResouseBean> list = new ArrayList<HouseResouseBean>();
	private String userName;
	private String share_info, share_title, share_imgurl;
	private SharedPreferenceUtil sp;
	private TextView titlebar_title;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.share:
			showShare();
			break;
		case R.id.zhankan://展开
			toggle();
			break;
		case R.id.favorite://关注
			// The icon and flag switch at once, before the server answers; a failed request
			// switches them back. The next successful load resets both from the server's
			// "favorite" field.
			if (isFavorite) {
				//关注过 还是得取消关注 showdata3
				getData3();
				favorite.setBackgroundResource(R.drawable.nofavorite);
				isFavorite = false;
			} else if (false == isFavorite) {
				getData2();
				favorite.setBackgroundResource(R.drawable.favorite);
				isFavorite = true;
			}
			break;
		case R.id.linearLayout_char:
			
			// Chat opens only when LoginHX reports a login for the current user id; otherwise a
			// toast asks the user to retry and onClick returns.
			boolean logined = LoginHX.loginEMChat(sp.getId());
			if (!logined) {
				sToast("聊天服务器登录中请稍后再试");
				return;
			}
			
		            // userName and heardurl come from the last successful load; before one, the
		            // imgUrl extra is the string "null" from the concatenation.
		            Intent intent = new Intent(this,ChatActivity.class);
		     		intent.putExtra("userId", id+"");
		     		intent.putExtra("userName", userName);
		     		 intent.putExtra("imgUrl", heardurl+"");
		     		startActivity(intent);
			
			break;
			
		case R.id.linearLayout_mobile: {
			// Before the first load phone is null, so there is no number to call yet. ACTION_CALL
			// also needs the CALL_PHONE permission.
			if (phone != null) {
				Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
				startActivity(callIntent);
			}
			break;
		}
			
		default:
			break;
		}

	}

	@Override
	public Object getContentResView() {
		return R.layout.fragment_expertmain;
	}

	@Override
	public void initView() {
		sp = new SharedPreferenceUtil(this);
		// The chat login is requested here with the stored user id; the chat click checks it again
		// through LoginHX.
		loginEMChat(sp.getId());
		View v = LayoutInflater.from(this).inflate(R.layout.heard_expert_main, null);
		share = (Button) findViewById(R.id.share);//分享
		share.setOnClickListener(this);
		linearLayout_char = (LinearLayout) v.findViewById(R.id.linearLayout_char);//聊天按钮
		linearLayout_mobile = (LinearLayout) v.findViewById(R.id.linearLayout_mobile);//电话按钮
		linearLayout_char.setOnClickListener(this);
		linearLayout_mobile.setOnClickListener(this);
		circleImageView = (CircleImageView) v.findViewById(R.id.circleImageView);//专家头像
		info = (TextView) v.findViewById(R.id.info);//专家简介
		goodCount = (TextView) v.findViewById(R.id.goodCount);//好评
		level = (TextView) v.findViewById(R.id.level);//title
		name = (TextView) v.findViewById(R.id.name);//专家姓名
		zhankan = (TextView) v.findViewById(R.id.zhankan);//展开 
		zhankan.setOnClickListener(this);
		favorite = (TextView) v.findViewById(R.id.favorite);//关注
		favorite.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("专家主页");
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		TextView titlebar_imgback = (TextView) findViewById(R.id.titlebar_imgback);
		titlebar_imgback.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		listview_houseResous = (AbPullListView) findViewById(R.id.listview_houseResous);
		// The expert header sits ahead of the data rows, which is why item clicks subtract 2 from
		// the position.
		listview_houseResous.addHeaderView(v);
		mAdapter = new ExpertMainAdapter(this, list);
		listview_houseResous.setAdapter(mAdapter);
		// Load-more starts off and is switched on only when getJsonData receives a full page.
		listview_houseResous.setPullLoadEnable(false);
		listview_houseResous.setPullRefreshEnable(true);
		listview_houseResous.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// Positions 0 and 1 are rows ahead of the data, the expert header among them, so
				// position 2 is list index 0; for example, position 5 opens list.get(3).
				if (position >= 2) {
					Intent intent = new Intent(ExpertMainActivity.this, HouseResouseInfoActivity.class);
					intent.putExtra("id", list.get(position - 2).getId() + "");
					mposition = position - 2;
					intent.putExtra("from", "ExpertMainActivity");
					startActivityForResult(intent, requestCode);

				}
			}
		});
		listview_houseResous.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// Page 1 makes getJsonData clear the list before adding, so a refresh replaces the
				// rows rather than appending.
				page = 1;
				getData();

			}

			@Override
			public void onLoadMore() {

				// A failed request gives the page back (see ONFAILURE).
				page += 1;
				getData();

			}

		});

	}

	@Override
	public void initData() {

		mNetService = new NetService();
		id = getIntent().getStringExtra("id");
		getData();

	}

	@Override
	public void getNetData() {

	}

	/**
	 * Message what codes; handleMessage switches on the same values written as literals, so both
	 * must change together.
	 */
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;
	private int ONSUCCESS2 = 300;
	private int ONFAILURE2 = 400;
	private int ONSUCCESS3 = 500;
	private int ONFAILURE3 = 600;

	/**
	 * Network callbacks post here, so that view updates run on the thread that built the activity
	 * rather than on the callback's thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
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
				listview_houseResous.stopLoadMore();
				listview_houseResous.stopRefresh();
				// Only load-more raises page above 1, so a failed page 3 drops back to 2 and the
				// next pull asks for 3 again; page 1 is never lowered.
				if (page > 1) {
					page--;
				}
				sToast("网络请求失败 ");
				break;
			case 300:
				String data2 = (String) msg.obj;
				try {
					showData2(data2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 400:
				// The favorite never reached the server, so the icon and flag go back.
				favorite.setBackgroundResource(R.drawable.nofavorite);
				isFavorite = false;
				Toast.makeText(ExpertMainActivity.this, "网络请求失败 ", 2000).show();
				break;
			case 500:
				String data3 = (String) msg.obj;
				try {
					showData3(data3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 600:
				favorite.setBackgroundResource(R.drawable.favorite);
				isFavorite = true;
				Toast.makeText(ExpertMainActivity.this, "网络请求失败 ", 2000).show();
				break;
			}
			// Runs for every code, including replies to favorite requests, which never called
			// showLoading.
			dismissProgressDia();
			return false;
		}
	});

	private void showData(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		// Status "1" means success and anything else only toasts; a missing status throws
		// JSONException, which mHandler catches and prints.
		if ("1".equals(status)) {
			getJsonData(jsonObject);
		} else {
			sToast("获取数据失败 ");
		}
	}

	private void showData2(String data) throws JSONException {
		JSONObject jsonObject2 = new JSONObject(data);
		String status = jsonObject2.getString("status");
		if ("1".equals(status)) {
			Toast.makeText(this, "已收藏 ", 2000).show();
			Intent intent = new Intent();
			// Result 300 tells the calling screen the expert is now favorited; showData3 sends 400
			// for the opposite.
			setResult(300, intent);

		} else {
			Toast.makeText(this, "网络请求失败 ", 2000).show();
		}
	}

	private void showData3(String data) throws JSONException {
		JSONObject jsonObject2 = new JSONObject(data);
		String status = jsonObject2.getString("status");
		if ("1".equals(status)) {
			Toast.makeText(this, "收藏取消 ", 2000).show();
			Intent intent = new Intent();
			setResult(400, intent);
		} else {
			Toast.makeText(this, "网络请求失败 ", 2000).show();
		}
	}

	private NetService mNetService;

	/*** 获取数据 */
	private void getData() {
		showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("id", id + ""));
		nameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(page)));
		mNetService.doAsynPostRequest(AppConfig.EXPERTMAIN, nameValuePairs, new HttpCallBack() {

			@Override
			public void onSuccess(String data, int id) {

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

	private void getJsonData(JSONObject jsonObject) throws JSONException {
		// houseList is mapped to HouseResouseBean objects through its JSON text and a TypeToken.
		String arrayhouselist = jsonObject.getJSONArray("houseList").toString();
		List<HouseResouseBean> bean = JsonBeans.getJsonList(arrayhouselist, new TypeToken<List<HouseResouseBean>>() {
		});
		mAdapter.notifyDataSetChanged();

		// Ten or more items count as a full page and enable load-more: page 1 with 10 items
		// enables it, then page 2 with 4 items disables it and leaves 14 rows.
		if (bean != null && bean.size() >= 10) {
			listview_houseResous.setPullLoadEnable(true);
		} else {
			listview_houseResous.setPullLoadEnable(false);

		}
		if (page == 1) {
			list.clear();
		}
		list.addAll(bean);
		listview_houseResous.stopRefresh();
		listview_houseResous.stopLoadMore();
		mAdapter.notifyDataSetChanged();

		// 是否关注过
		if (jsonObject.getString("favorite").equals("0")) {
			favorite.setBackgroundResource(R.drawable.nofavorite);
			isFavorite = false;
		}
		if (jsonObject.getString("favorite").equals("1")) {
			favorite.setBackgroundResource(R.drawable.favorite);
			isFavorite = true;
		}

		// getString throws if a key is missing, which skips every header field after it for this
		// response.
		JSONObject jo = jsonObject.getJSONObject("data");
		name.setText(Html.fromHtml("<u>" + jo.getString("name") + "</u>"));
		goodCount.setText(jo.getString("goodCount") + "份好评");
		level.setText(jo.getString("levelTitle") + " ");
		info.setText(jo.getString("info"));
		// Share text is the level title and rating on separate lines; showShare reads these three
		// fields.
		share_info = jo.getString("levelTitle") + "\n" + jo.getString("goodCount") + "份好评" + "\n";
		share_title = jo.getString("name");
		share_imgurl = jo.getString("imgUrl");

		ViewTreeObserver viewTreeObserver = info.getViewTreeObserver();
		// The line count is known only after layout, so it is read in the pre-draw pass; returning
		// true lets the frame draw.
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMesure) {
					maxLines = info.getLineCount();
					// Collapses the bio to 3 lines right after measuring the full count into
					// maxLines.
					info.setMaxLines(3);
					hasMesure = true;
				}

				return true;
			}
		});
		ImageUtil.load(jo.getString("imgUrl"), circleImageView);
		heardurl = jo.getString("imgUrl");
		phone = jo.getString("mobile");
		userName = jo.getString("name");
		Log.e("phone",phone);
		if (!jsonObject.getString("shareUrl").equals("")) {
			shareUrl = jsonObject.getString("shareUrl");
		}

	}

	/*** 收藏***/
	private void getData2() {
		// Each favorite request uses its own NetService but replies through the shared mHandler,
		// with codes 300 and 400 keeping them apart from page loads.
		NetService mNetService = new NetService();

		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "2"));
		nameValuePairs.add(new BasicNameValuePair("id", id + ""));
		mNetService.doAsynPostRequest(AppConfig.FAVORITE, nameValuePairs, new HttpCallBack() {

			@Override
			public void onSuccess(String data, int id) {

				Message message = mHandler.obtainMessage();
				message.obj = data;
				message.what = ONSUCCESS2;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Exception e, String msg, int id) {
				DebugLog.e(e.getMessage());
				DebugLog.e(msg);
				Message message = mHandler.obtainMessage();
				message.what = ONFAILURE2;
				mHandler.sendMessage(message);
			}
		});
	}

	/*** 取消收藏 */
	private void getData3() {
		NetService mNetService = new NetService();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "2"));
		nameValuePairs.add(new BasicNameValuePair("id", id + ""));
		mNetService.doAsynPostRequest(AppConfig.NOFAVORITE, nameValuePairs, new HttpCallBack() {

			@Override
			public void onSuccess(String data, int id) {
				Message message = mHandler.obtainMessage();
				message.obj = data;
				message.what = ONSUCCESS3;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Exception e, String msg, int id) {
				DebugLog.e(e.getMessage());
				DebugLog.e(msg);
				Message message = mHandler.obtainMessage();
				message.what = ONFAILURE3;
				mHandler.sendMessage(message);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.e(resultCode + "----resultCode---" + requestCode + "-----resultCode");
		// A result with no Intent is ignored whatever its code.
		if (data != null) {
			// HouseResouseInfoActivity's code 100 marks the row at mposition as favorited, and 200
			// marks it as not.
			if (resultCode == 100 && requestCode == this.requestCode) {
				list.get(mposition).setFavorite("1");
				DebugLog.e("list.get(mposition)收"+list.get(mposition).getFavorite());
				mAdapter.notifyDataSetChanged();
			}
			if (resultCode == 200 && requestCode == this.requestCode) {
				list.get(mposition).setFavorite("0");
				DebugLog.e("list.get(mposition)取"+list.get(mposition).getFavorite());
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	@SuppressLint("HandlerLeak")
	private void toggle() {
		// Expanding restores the full count measured in getJsonData; before that measurement
		// maxLines is still 0.
		if (!zhankai) {
			info.setMaxLines(maxLines);
			info.postInvalidate();
			zhankai = true;
		} else if (zhankai) {
			info.setMaxLines(MAX - 1);
			info.postInvalidate();
			zhankai = false;
		}
	}

	private void showShare() {
		// The title, text and image come from the last successful load and are null before one.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(share_title);
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText(share_info);
		oks.setImageUrl(share_imgurl);
		if (shareUrl.equals("0")) {
			oks.setUrl(shareUrl);
		} else {
			oks.setUrl(shareUrl);
		}
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");
		oks.show(this);
	}
}
