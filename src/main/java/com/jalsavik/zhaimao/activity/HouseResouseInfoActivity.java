/*
 * Shows one house listing and lets the user favorite it, share it, call or chat with its expert,
 * or forward it to a recently contacted expert. initData reads the listing id from the intent and
 * starts two async POSTs: the house detail and page one of recent contacts. Every network callback
 * becomes a Message on mHandler, whose what code picks the showData method that parses the JSON
 * and fills the views, and every message ends by dismissing the progress dialog. The detail
 * response fills jo2, title, content, imgurl and the expert fields, which the share, forward, call
 * and chat actions read later. Toggling the favorite sends one of two requests and flips the icon
 * back if the request fails.
 */
package com.jalsavik.zhaimao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.adapter.MyAdapter2;
import com.jalsavik.zhaimao.chat.activity.ChatActivity;
import com.jalsavik.zhaimao.fragment.ChatFragment;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.ExpertListBean;
import com.jalsavik.zhaimao.model.NearByExpertBean;
import com.jalsavik.zhaimao.swipemenulistview.AbOnListViewListener;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.LoginHX;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;
import com.jalsavik.zhaimao.view.NetworkImageHolderView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房源信息
 */

public class HouseResouseInfoActivity extends BaseActivity {
	private NetService mNetService;
	private TextView titlebar_title;
	private ImageView titlebar_imgmenu;
	private ConvenientBanner convenientBanner;
	private List<NearByExpertBean> expertlist = new ArrayList<NearByExpertBean>();
	private Button share;
	private TextView community;
	private TextView name, acreage, price, covered, purpose, bedroom_hall_toilet, toward, decorate, floor,
			commission, level, favorite, zhuanfa;
	/**
	 * First entry of the detail response's imgUrlList, used as the share image and as the
	 * forwarded card's imgUrl; stays null when that list is empty.
	 */
	private String imgurl;
	// 分享链接
	private String shareUrl = "0";
	private TextView info;
	private TextView goodCount;
	private LinearLayoutManager layoutManager;
	private LinearLayoutManager layoutManager2;
	private RecyclerView recyclerview2;
	private TextView textView5;
	private TextView textView3;
	private RecyclerView recyclerview;
	private Dialog dialog;
	private ImageView imageView_dis;
	private AbPullListView abPullListView;
	private MyAdapter2 mAdapter;
	// 最近联系的专家
	private List<ExpertListBean> list = new ArrayList<ExpertListBean>();
	/**
	 * The detail response's "data" object; null until that response is parsed, which is why the
	 * forward button checks it before opening the dialog.
	 */
	JSONObject jo2;
	private String title;
	// 收藏
	private boolean isFavorite;
	/**
	 * Multi-line share text built in getJsonData from community, layout, area, price and
	 * commission.
	 */
	private String content;
	/**
	 * Listing id: first taken from the intent's "id" extra, then overwritten by data.id from the
	 * detail response; sent with the detail and both favorite requests and put into the forwarded
	 * card.
	 */
	private String id2;
	/**
	 * One-based page of recent contacts: refresh resets it to 1, load-more increments it, and a
	 * failure message decrements it when it is above 1.
	 */
	private int page = 1;
	private SharedPreferenceUtil sp;
	private List<String> networkImages = new ArrayList<>();
	/**
	 * These what codes equal the case labels in mHandler (100 to 700), so changing one without its
	 * case breaks the routing; the recent-contacts request has no failure code of its own and
	 * reuses ONFAILURE.
	 */
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;
	private int ONSUCCESS2 = 300;
	private int ONFAILURE2 = 400;
	private int ONSUCCESS3 = 500;
	private int ONFAILURE3 = 600;
	private int ONSUCCESS4 = 700;
	private String heardurl;
	private TextView text_char;
	private String phone;// 电话
	private CircleImageView circleImageView;
	// 判断聊天按钮是是从哪个页面进入的 如果是从聊天页面进入的没有转发和聊天功能；
	private String from;// 从chatActivity进来的
	/**
	 * Expert id from the detail response's expertData, passed to the expert page and the direct
	 * chat.
	 */
	private String id;
	/**
	 * Expert avatar URL, passed to the direct chat; not the same value as imgurl, which is the
	 * house image.
	 */
	private String imgUrl;
	private String userName;
	private ChatFragment mChatFragment;
	ChatFragment mChatFragment1;
	private TextView mobile;
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main looper;
	 * NetService callbacks only post here, and all view changes happen inside this callback on the
	 * UI thread.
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
			// Shared by the detail and recent-contacts requests, so a failed detail load also
			// stops the list's refresh and load-more indicators.
			case 200:
				sToast("网络请求失败 ");
				abPullListView.stopLoadMore();
				abPullListView.stopRefresh();
				// A failed load-more of recent experts gives its page back.
				if (page > 1) {
					page--;
				}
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
				Toast.makeText(HouseResouseInfoActivity.this, "网络请求失败 ", 2000).show();
				break;
			case 500:
				String data3 = (String) msg.obj;
				try {
					showData3(data3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Removing the favorite failed, so the icon and flag go back to favorited.
			case 600:
				favorite.setBackgroundResource(R.drawable.favorite);
				isFavorite = true;
				Toast.makeText(HouseResouseInfoActivity.this, "网络请求失败 ", 2000).show();
				break;
			case 700:
				String data4 = (String) msg.obj;
				try {
					showData4(data4);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Runs after every case, failures and unknown codes included, so each arriving message
			// clears the loading indicator.
			dismissProgressDia();
			return false;
		}
	});

	/**
	 * Only status "1" counts as success; any other status shows a toast and leaves the views
	 * unfilled. Malformed JSON or a missing status key throws, and the handler catches and prints
	 * it.
	 */
	private void showData(String data) throws JSONException {
		// 数据处理
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		if ("1".equals(status)) {
			getJsonData(jsonObject);
		} else {
			sToast("获取数据失败 ");
			return;
		}

	}

	/**
	 * Handles the add-favorite answer; on success it sets result code 100 for the calling screen.
	 * A non-"1" status only shows a toast, since only the failure message (400) reverts the icon.
	 */
	private void showData2(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		if ("1".equals(status)) {
			Toast.makeText(HouseResouseInfoActivity.this, "已收藏 ", 2000).show();
			Intent intent = new Intent();
			setResult(100, intent);
		} else {
			Toast.makeText(HouseResouseInfoActivity.this, "网络请求失败 ", 2000).show();
		}
	}

	/**
	 * Handles the remove-favorite answer with result code 200; when the user toggles several
	 * times, the last successful answer decides the result the caller receives.
	 */
	private void showData3(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		if ("1".equals(status)) {
			Toast.makeText(HouseResouseInfoActivity.this, "收藏取消 ", 2000).show();
			Intent intent = new Intent();
			setResult(200, intent);
		} else {
			Toast.makeText(HouseResouseInfoActivity.this, "网络请求失败 ", 2000).show();
		}

	}

	/**
	 * Handles the recent-contacts answer; status "1" passes it to getJsonData2, which fills the
	 * forward dialog's list.
	 */
	private void showData4(String data) throws JSONException {
		// 数据处理
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		if ("1".equals(status)) {
			getJsonData2(jsonObject);
		} else {
			sToast("获取最近联系的专家数据失败 ");
			return;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.imageView_dis:
			dialog.dismiss();
			break;
		case R.id.share:
			showShare();
			break;
		// The icon and isFavorite flip at once, before the server answers. A failed request shows
		// a toast and flips them back.
		case R.id.favorite:
			// 收藏或者取消收藏
			if (isFavorite) {
				// 取消收藏
				getData3();
				favorite.setBackgroundResource(R.drawable.nofavorite);
				isFavorite = false;
			} else if (!isFavorite) {
				// 收藏
				getData2();
				favorite.setBackgroundResource(R.drawable.favorite);
				isFavorite = true;
			}
			break;
		case R.id.zhuanfa:
			// 转发 (the card is built from the loaded house)
			if (jo2 != null) {
				dialogShow();
			}
			break;
		// Before the detail response arrives id is null, and id + "" then sends the string "null".
		case R.id.circleImageView:
			// 专家主页
			Intent intent = new Intent(HouseResouseInfoActivity.this, ExpertMainActivity.class);
			intent.putExtra("id", id + "");
			startActivity(intent);
			break;
		case R.id.text_char:
			// 在线聊天
			if (LoginHX.loginEMChat(sp.getId())) {
				Intent intent2 = new Intent(HouseResouseInfoActivity.this, ChatActivity.class);
				intent2.putExtra("userId", id+"");
				intent2.putExtra("userName", userName);
				intent2.putExtra("imgUrl", imgUrl);
				startActivity(intent2);
			} else {
				sToast("聊天服务器登录中请稍后再试");
			}
			break;
		case R.id.mobile:
			// 拨打电话 (the number comes with the loaded house)
			if (this.phone != null) {
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the call-phone permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + this.phone));
				startActivity(callIntent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public Object getContentResView() {
		return R.layout.fragment_houseresouse_info;
	}

	@Override
	public void initView() {
		// 初始化SDK
		ShareSDK.initSDK(this);
		sp = new SharedPreferenceUtil(HouseResouseInfoActivity.this);
		loginEMChat(sp.getId());
		text_char = (TextView) findViewById(R.id.text_char);
		text_char.setOnClickListener(this);
		mobile = (TextView) findViewById(R.id.mobile);
		mobile.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		share = (Button) findViewById(R.id.share);
		share.setOnClickListener(this);
		zhuanfa = (TextView) findViewById(R.id.zhuanfa);
		zhuanfa.setOnClickListener(this);
		favorite = (TextView) findViewById(R.id.favorite);
		favorite.setOnClickListener(this);
		community = (TextView) findViewById(R.id.community);
		name = (TextView) findViewById(R.id.name);
		acreage = (TextView) findViewById(R.id.acreage);
		price = (TextView) findViewById(R.id.price);
		covered = (TextView) findViewById(R.id.covered);
		purpose = (TextView) findViewById(R.id.purpose);
		bedroom_hall_toilet = (TextView) findViewById(R.id.bedroom_hall_toilet);
		toward = (TextView) findViewById(R.id.toward);
		decorate = (TextView) findViewById(R.id.decorate);
		floor = (TextView) findViewById(R.id.floor);
		commission = (TextView) findViewById(R.id.commission);
		level = (TextView) findViewById(R.id.level);
		goodCount = (TextView) findViewById(R.id.goodCount);
		info = (TextView) findViewById(R.id.info);
		convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
		// 顶部
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		TextView background = (TextView) findViewById(R.id.titlebar_imgback);
		background.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		titlebar_imgmenu = (ImageView) findViewById(R.id.titlebar_imgmenu);
		titlebar_imgmenu.setOnClickListener(this);

		circleImageView = (CircleImageView) findViewById(R.id.circleImageView);
		circleImageView.setOnClickListener(this);
		// The adapter must exist before initDialog, because initDialogUI attaches it to the
		// dialog's list.
		mAdapter = new MyAdapter2(HouseResouseInfoActivity.this, list);
		initDialog();
	}

	@Override
	public void initData() {
		// Needs initView to have run first, since it uses zhuanfa, text_char and sp.
		mNetService = new NetService();
		Intent intent = getIntent();
		id2 = intent.getStringExtra("id");
		from = intent.getStringExtra("from");
		DebugLog.e("from" + from);
		// When "from" is "chatActivity", forwarding and chat are hidden or disabled, since the user
		// already came from a chat.
		if ("chatActivity".equals(from)) {
			RelativeLayout rr = (RelativeLayout) findViewById(R.id.rr);
			rr.setBackgroundResource(R.drawable.circle_rectang_bg_grey);
			TextView text = (TextView) findViewById(R.id.text);
			text.setVisibility(View.INVISIBLE);
			zhuanfa.setVisibility(View.INVISIBLE);
			text_char.setClickable(false);
		}
		// Both requests run at once and can answer in either order; each has its own success code,
		// so neither result overwrites the other.
		getData();
		getData4();
	}

	private void initDialog() {
		// Built once and reused; each show reopens the same list, which refresh and load-more keep
		// filling.
		dialog = new Dialog(HouseResouseInfoActivity.this, R.style.Dialog_No_Border);
		View inflate = LayoutInflater.from(HouseResouseInfoActivity.this).inflate(R.layout.dialog_zhuanfa, null);
		initDialogUI(inflate);
		dialog.setContentView(inflate);
	}

	private void initDialogUI(View inflate) {
		abPullListView = (AbPullListView) inflate.findViewById(R.id.abPullListView);
		abPullListView.setAdapter(mAdapter);
		abPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This builds the house card sent into the chat as the "data" extra. It reads jo2;
				// the dialog opens only after the house detail response has been handled.
				JSONObject json=new JSONObject();
				try {
					json.put("id", id2);
					json.put("title", title);
					// Example: bedroom "3", hall "2", toilet "1" gives "3室2厅1卫", the same layout
					// text the detail view shows.
					json.put("layout", jo2.getString("bedroom")+"室"+jo2.getString("hall")+"厅"+jo2.getString("toilet")+"卫");
					json.put("price", "总房款"+jo2.getString("price"));
					json.put("commission", "佣金"+jo2.getString("commission")+"元起");
					json.put("imgUrl", imgurl);
					json.put("ok", "!@!@zgspdyd!@!@");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(HouseResouseInfoActivity.this, ChatActivity.class);
				intent.putExtra("data", json.toString());
				intent.putExtra("from", "HouseResouseInfoActivity");
				// The list position is shifted by one, so position 1 maps to list index 0, the
				// first expert.
				intent.putExtra("userName", list.get(position - 1).getName());
				DebugLog.e("list.get(position-1).getId()-------->" + list.get(position - 1).getId());
				intent.putExtra("userId", list.get(position - 1).getId());
				intent.putExtra("imgUrl", list.get(position - 1).getImgUrl());
				startActivity(intent);
				// After the chat starts this screen finishes, so going back does not return to it.
				finish();
			}
		});
		abPullListView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// Resetting to page 1 makes getJsonData2 clear the list before adding the new
				// answer.
				page = 1;
				getData4();

			}

			@Override
			public void onLoadMore() {
				page++;
				getData4();
			}
		});
		imageView_dis = (ImageView) inflate.findViewById(R.id.imageView_dis);
		imageView_dis.setOnClickListener(this);
	}

	public void dialogShow() {
		dialog.show();

	}

	@Override
	public void getNetData() {

	}

	/**
	 * Posts the current user's id with the listing id, and shows the loading indicator until its
	 * message is handled; the answer also carries the user's favorite state for this listing.
	 */
	private void getData() {
		showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("id", id2 + ""));
		mNetService.doAsynPostRequest(AppConfig.HOUSERESOUSEMAIN, nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data, int id) {
				Message message = mHandler.obtainMessage();
				message.obj = data;
				message.what = ONSUCCESS;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Exception e, String msg, int id) {

				Message message = mHandler.obtainMessage();
				message.what = ONFAILURE;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Fetches one page of the user's recent contacts for the forward dialog, using the current
	 * page; each call, refresh or load-more, shows the loading indicator.
	 */
	private void getData4() {
		showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("currentPage", page + ""));
		mNetService.doAsynPostRequest(AppConfig.ZUIJINLIANXI, nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data, int id) {
				Message message = mHandler.obtainMessage();
				message.obj = data;
				message.what = ONSUCCESS4;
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

	/**
	 * Fills the banner, expert and house views from the detail response. Keys are read with
	 * getString and getJSONObject, so a missing key throws JSONException and every view after it
	 * stays unfilled.
	 */
	private void getJsonData(JSONObject jsonObject2) throws JSONException {
		Log.e("test", jsonObject2.getJSONArray("imgUrlList") + "\n--------------");
		JSONArray ja = jsonObject2.getJSONArray("imgUrlList");
		if (ja.length() != 0) {
			imgurl = ja.getString(0);
		}
		// 图片
		// 循环遍历
		if (ja != null && ja.length() != 0) {
			for (int i = 0; i < ja.length(); i++) {
				networkImages.add(ja.getString(i));
			}
			convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
				@Override
				public NetworkImageHolderView createHolder() {
					return new NetworkImageHolderView();
				}
			}, networkImages);
		}

		JSONObject jo = jsonObject2.getJSONObject("expertData");
		id = jo.getString("id");
		name.setText(jo.getString("name"));
		userName = jo.getString("name");
		level.setText(jo.getString("levelTitle") + " ");
		goodCount.setText(jo.getString("goodCount") + "份好评");
		ImageUtil.load(jo.getString("imgUrl"), circleImageView);
		imgUrl = jo.getString("imgUrl");
		heardurl = jo.getString("imgUrl");
		phone = jo.getString("mobile");
		// 收藏的修改
		if (jsonObject2.getString("favorite").equals("0")) {
			// Only "0" and "1" set the favorite state. Any other value leaves isFavorite unchanged.
			favorite.setBackgroundResource(R.drawable.nofavorite);
			isFavorite = false;
		}
		if (jsonObject2.getString("favorite").equals("1")) {
			favorite.setBackgroundResource(R.drawable.favorite);
			isFavorite = true;
		}
		// 数据
		jo2 = jsonObject2.getJSONObject("data");
		id2 = jo2.getString("id");
		title = jo2.getString("title");
		community.setText("小区：" + jo2.getString("community"));
		bedroom_hall_toilet.setText("户型：" + jo2.getString("bedroom") + "室" + jo2.getString("hall") + "厅"
				+ jo2.getString("toilet") + "卫");
		acreage.setText("面积：" + jo2.getString("acreage") + "㎡");
		// An empty toward hides its row; the text is still set, so the hidden view holds only the
		// label.
		if (jo2.getString("toward").equals("")) {
			toward.setVisibility(View.GONE);
		}
		toward.setText("朝向：" + jo2.getString("toward"));
		price.setText("房款：" + jo2.getString("price") + "万");
		purpose.setText("物业类型：" + jo2.getString("purpose"));
		decorate.setText("装修情况：" + jo2.getString("decorate"));
		covered.setText("建筑类型：" + jo2.getString("covered"));
		if (jo2.getString("the_floor").equals("")) {
			floor.setVisibility(View.GONE);
		}
		// Example: the_floor "5" and total_floor "18" give "楼层情况：第5层,共18层".
		floor.setText("楼层情况：第" + jo2.getString("the_floor") + "层,共" + jo2.getString("total_floor") + "层");

		info.setText(jo2.getString("info"));
		titlebar_title.setText(title);
		commission.setText(jo2.getString("commission") + "元佣金");
		// Example: community A, 3/2/1 layout, 89 ㎡, price 120 and commission 5000 give five lines
		// ending in "120万" and "5000元佣金".
		content = "小区：" + jo2.getString("community") + "\n户型：" + jo2.getString("bedroom") + "室" + jo2.getString("hall")
				+ "厅" + jo2.getString("toilet") + "卫\n面积：" + jo2.getString("acreage") + "㎡\n房款："
				+ jo2.getString("price") + "万 \n" + jo2.getString("commission") + "元佣金";
		if (!jsonObject2.getString("shareUrl").equals("")) {
			shareUrl = jsonObject2.getString("shareUrl");
		}
	}

	/**
	 * Parses dataList into ExpertListBean objects and merges them into the dialog's list according
	 * to page.
	 */
	private void getJsonData2(JSONObject jsonObject) throws JSONException {
		String arrayexpertlist = jsonObject.getJSONArray("dataList").toString();
		List<ExpertListBean> beans = JsonBeans.getJsonList(arrayexpertlist, new TypeToken<List<ExpertListBean>>() {
		});
		// 是否可加载更多
		if (beans != null && beans.size() >= 10) {
			abPullListView.setPullLoadEnable(true);
		} else {
			abPullListView.setPullLoadEnable(false);
		}
		// Page 1 replaces the list and later pages append, so a refresh never keeps stale entries.
		if (page == 1) {
			list.clear();
			list.addAll(beans);
		} else {
			list.addAll(beans);
		}
		abPullListView.stopRefresh();
		abPullListView.stopLoadMore();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds the favorite with its own NetService; "type" is "1" for both favorite requests. No
	 * loading indicator is shown, since the icon already flipped in onClick.
	 */
	private void getData2() {
		NetService mNetService = new NetService();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "1"));
		nameValuePairs.add(new BasicNameValuePair("id", id2 + ""));
		mNetService.doAsynPostRequest(AppConfig.FAVORITE, nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data, int id) {
				DebugLog.e(data);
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

	/**
	 * Same parameters as getData2, sent to the remove-favorite address; failure (600) restores the
	 * favorited icon.
	 */
	private void getData3() {
		NetService mNetService = new NetService();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "1"));
		nameValuePairs.add(new BasicNameValuePair("id", id2 + ""));
		mNetService.doAsynPostRequest(AppConfig.NOFAVORITE, nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data, int id) {
				DebugLog.e(data);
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

	/**
	 * title, content and imgurl come from the detail response and stay null until it has been
	 * parsed.
	 */
	private void showShare() {
		// 初始化SDK
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享标题
		oks.setTitle(title);
		// 标题链接
		oks.setTitleUrl("http://www.househub.example");
		// text是分享文本
		oks.setText(content);

		// 分享图片
		oks.setImageUrl(imgurl);

		if (shareUrl.equals("0")) {
			oks.setUrl(shareUrl);
		} else {
			oks.setUrl(shareUrl);
		}

		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");

		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));

		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.househub.example");

		// 启动分享GUI
		oks.show(HouseResouseInfoActivity.this);

	}

	// 开始滚动
	@Override
	protected void onResume() {
		super.onResume();
		// While the screen is visible the banner turns every 3000 ms; onPause stops it so it
		// doesn't turn in the background.
		convenientBanner.startTurning(3000);
	}

	// 停止滚动
	@Override
	protected void onPause() {
		super.onPause();
		convenientBanner.stopTurning();
	}

}
