/*
 * Shows one community's detail page. On start it posts the user id and the community id from the
 * launching intent to the community endpoint. The reply fills the text fields, a horizontal expert
 * list, a house list, a picture banner and the favorite icon. Every network callback reaches the
 * UI only through mHandler, which switches on the code each request sets (100 details, 200 any
 * failure, 300 favorite added, 500 favorite removed) and then dismisses the progress dialog. The
 * favorite button alternates between an add and a remove request, and returning from an expert or
 * house screen with certain result codes reloads the page.
 */
package com.jalsavik.zhaimao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.jalsavik.recyclerview.interfaces.ItemClickListener;
import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.adapter.ExpertMainAdapter;
import com.jalsavik.zhaimao.adapter.MyAdapter;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.ExpertListBean;
import com.jalsavik.zhaimao.model.HouseResouseBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.MyListView;
import com.jalsavik.zhaimao.view.NetworkImageHolderView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityInfoActivity extends BaseActivity {
	private TextView titlebar_title, name, districtTitle, areaTitle, unitPrice,
			purpose, decorate, covered, plotRatio, greeningRate, propertyFee,
			propertyCompany, developers,favorite,zhankan;
	private RelativeLayout relativeLayout;
	private RecyclerView recyclerView;
	private Button share;
	private MyListView listview_houseResous;
	private LinearLayoutManager layoutManager;
	private int maxLines;
	private static final int MAX = 3;
	private MyAdapter adapter;
	private ExpertMainAdapter hadapter;
	private ConvenientBanner<String> convenientBanner;
	private boolean hasMesure = false;
	/**
	 * True while the detail section is expanded; toggle reads it to choose between adding and
	 * subtracting height, then flips it.
	 */
	private boolean zhankai = false;
	/**
	 * title, content and imgurl are filled by getJsonData and handed to the share dialog, so
	 * before the first successful load they are null.
	 */
	private String id,title,content,imgurl,link;
	/**
	 * Stays "0" until a reply carries a non-empty shareUrl; a later reply with an empty one keeps
	 * the previous value.
	 */
	private String shareUrl = "0";
	private NetService mNetService;
	private SharedPreferenceUtil sp;
	/**
	 * list backs the expert RecyclerView adapter and listv the house list adapter; getJsonData
	 * clears and refills both in place rather than assigning new lists.
	 */
	private List<ExpertListBean> list = new ArrayList<ExpertListBean>();
	private List<HouseResouseBean> listv = new ArrayList<HouseResouseBean>();
	/**
	 * Banner page URLs, rebuilt only when imgUrlList is non-empty, so an empty array leaves the
	 * previous pages showing.
	 */
	private List<String> networkImages = new ArrayList<String>();
	private TextView all_button;
	/**
	 * Set from the reply's "favorite" field and flipped on each tap of the favorite button.
	 */
	private boolean isFavorite;
	/**
	 * onActivityResult compares against the literal numbers 1000 and 1002, so changing these
	 * fields alone stops the reload after returning.
	 */
	private int requestCode = 1000, requestCode2 = 1002;

	@Override
	public void onClick(View v) {
		// Views registered with this listener in initView all arrive here; other ids fall through
		// to default and do nothing.
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.share:
			showShare();
			break;
		case R.id.zhankan:
			toggle();
			break;
		case R.id.favorite:
			// The icon and isFavorite flip at once, before the server replies. An ONFAILURE reply
			// only shows a toast and leaves them flipped.
			if(isFavorite){
				getData3();
				favorite.setBackgroundResource(R.drawable.nofavorite);
				isFavorite=false;
			}else if(!isFavorite){
				getData2();
				favorite.setBackgroundResource(R.drawable.favorite);
				isFavorite=true;
			}
			break;
		// Passes the community id from the intent and the title from the last load, which is null
		// if no load has succeeded yet.
		case R.id.all_button:
			Intent intent2 = new Intent(this, HouseResouseListActivity.class);
			intent2.putExtra("communityid", id);
			intent2.putExtra("communityname", title);
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

	@Override
	public Object getContentResView() {
		return R.layout.fragment_communityinfo;
	}

	@Override
	public void initView() {
		// sp is created here and read by every request method for the userId field, so initView
		// must run before initData calls getData.
		sp = new SharedPreferenceUtil(this);
		zhankan = (TextView) findViewById(R.id.zhankan);
		zhankan.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		favorite = (TextView) findViewById(R.id.favorite);
		favorite.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		districtTitle = (TextView) findViewById(R.id.districtTitle);
		areaTitle = (TextView) findViewById(R.id.areaTitle);
		unitPrice = (TextView) findViewById(R.id.unitPrice);
		purpose = (TextView) findViewById(R.id.purpose);
		decorate = (TextView) findViewById(R.id.decorate);
		covered = (TextView) findViewById(R.id.covered);
		plotRatio = (TextView) findViewById(R.id.plotRatio);
		greeningRate = (TextView) findViewById(R.id.greeningRate);
		propertyFee = (TextView) findViewById(R.id.propertyFee);
		propertyCompany = (TextView) findViewById(R.id.propertyCompany);
		developers = (TextView) findViewById(R.id.developers);

		share = (Button) findViewById(R.id.share);
		share.setOnClickListener(this);
		convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		TextView titlebar_imgback = (TextView) findViewById(R.id.titlebar_imgback);
		titlebar_imgback.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		all_button = (TextView) findViewById(R.id.all_button);
		// The label is rendered as underlined text through HTML markup.
		all_button.setText(Html.fromHtml("<u>全部房源</u>"));
		all_button.setOnClickListener(this);
		listview_houseResous = (MyListView) findViewById(R.id.listview_houseResous);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new MyAdapter(this, list);
		adapter.setItemClickListener(new ItemClickListener() {

			@Override
			public void onItemSubViewClick(View view, int postion) {
			}

			@Override
			public void onItemClick(View view, int postion) {
				Intent intent = new Intent(CommunityInfoActivity.this,
						ExpertMainActivity.class);
				intent.putExtra("id", list.get(postion).getId() + "");
				// A result code of 300 or 400 from the expert screen makes onActivityResult reload
				// this page.
				startActivityForResult(intent, requestCode);
			}

			@Override
			public void onItemLongClick(View view, int postion) {
			}
		});
		hadapter = new ExpertMainAdapter(CommunityInfoActivity.this, listv);
		listview_houseResous
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(CommunityInfoActivity.this,
								HouseResouseInfoActivity.class);
						intent.putExtra("id", listv.get(position).getId() + "");
						intent.putExtra("from", "CommunityInfoActivity");
						// A result code of 100 or 200 from the house screen makes onActivityResult
						// reload this page.
						startActivityForResult(intent, requestCode2);
					}
				});
		listview_houseResous.setAdapter(hadapter);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		mNetService = new NetService();
		// If the extra is absent, id is null and id + "" posts the text "null" as the community
		// id.
		id = getIntent().getStringExtra("id");
		getData();
	}

	@Override
	public void getNetData() {
	}

	private void getData() {
		// The loader stays up until handleMessage calls dismissProgressDia, which happens for both
		// the success and the failure message.
		showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()+""));
		nameValuePairs.add(new BasicNameValuePair("id", id + ""));
		// The callbacks only post messages to mHandler, which runs handleMessage on the main
		// thread that built this activity, so the views are touched there and not on the request
		// thread.
		mNetService.doAsynPostRequest(AppConfig.COMMUNITYMAIN, nameValuePairs,
				new HttpCallBack() {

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

	private void getData2() {
		// A local NetService shadows the field, so this request does not depend on initData having
		// run.
		NetService mNetService = new NetService();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()+""));
		// The add and remove requests send the same userId, type and id fields; only the endpoint
		// and the success code differ.
		nameValuePairs.add(new BasicNameValuePair("type", "3"));
		nameValuePairs.add(new BasicNameValuePair("id", id + ""));
		mNetService.doAsynPostRequest(AppConfig.FAVORITE, nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						Message message = mHandler.obtainMessage();
						message.obj = data;
						// Code 300 routes the reply to showData2.
						message.what = ONSUCCESS2;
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
	private void getData3() {
		NetService mNetService = new NetService();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()+""));
		nameValuePairs.add(new BasicNameValuePair("type", "3"));
		nameValuePairs.add(new BasicNameValuePair("id", id + ""));
		mNetService.doAsynPostRequest(AppConfig.NOFAVORITE, nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						Message message = mHandler.obtainMessage();
						message.obj = data;
						// Code 500 routes the reply to showData3.
						message.what = ONSUCCESS3;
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
	 * Throws JSONException if hotList, expertList, data, favorite, imgUrlList or shareUrl is
	 * missing, or if any field read from data is missing; fields already set before that point
	 * stay updated.
	 */
	private void getJsonData(JSONObject jsonObject) throws JSONException {
		String arrayhouselist = jsonObject.getJSONArray("hotList").toString();
		List<HouseResouseBean> bean = JsonBeans.getJsonList(arrayhouselist,
				new TypeToken<List<HouseResouseBean>>() {
				});
		// Clearing before adding makes a reload replace the houses instead of appending
		// duplicates.
		listv.clear();
		listv.addAll(bean);
		hadapter.notifyDataSetChanged();
		Log.e("testwewe", listv.toString());
		String arrayexpertlist = jsonObject.getJSONArray("expertList")
				.toString();
		List<ExpertListBean> beans = JsonBeans.getJsonList(arrayexpertlist,
				new TypeToken<List<ExpertListBean>>() {
				});
		// Same replace step for the experts shown in the horizontal RecyclerView.
		list.clear();
		list.addAll(beans);
		adapter.notifyDataSetChanged();
		JSONObject jo = jsonObject.getJSONObject("data");
		name.setText("社区名称：" + jo.getString("name"));
		districtTitle.setText("区域名称：" + jo.getString("districtTitle"));
		titlebar_title.setText(jo.getString("name"));

		areaTitle.setText("地段名称：" + jo.getString("areaTitle"));
		unitPrice.setText("平均售价：" + jo.getString("unitPrice") + " 元/㎡");
		purpose.setText("物业类型：" + jo.getString("purpose"));
		decorate.setText("装修情况：" + jo.getString("decorate"));
		covered.setText("建筑类型：" + jo.getString("covered"));
		plotRatio.setText("容积率：" + jo.getString("plotRatio"));
		greeningRate.setText("绿化率：" + jo.getString("greeningRate"));
		propertyFee.setText("物业费：" + jo.getString("propertyFee") + "元/平方米/月");
		propertyCompany.setText("物业公司：" + jo.getString("propertyCompany"));
		developers.setText("开发商名称：" + jo.getString("developers"));
		title=jo.getString("name");
		// The share text joins four of the labelled lines with newlines: district, area, average
		// price and decoration.
		content="区域名称：" + jo.getString("districtTitle")+"\n"+"地段名称：" + jo.getString("areaTitle")
				+ "\n"+"平均售价：" + jo.getString("unitPrice") + " 元/㎡"+"\n"+"装修情况：" + jo.getString("decorate");
	// A favorite value other than "0" or "1" leaves both the icon and isFavorite unchanged.
	if(jsonObject.getString("favorite").equals("0")){
		favorite.setBackgroundResource(R.drawable.nofavorite);
		isFavorite=false;
	}
	if(jsonObject.getString("favorite").equals("1")){
		favorite.setBackgroundResource(R.drawable.favorite);
		isFavorite=true;
	}
		Log.e("test", jsonObject.getJSONArray("imgUrlList") + "\n--------------");
		JSONArray ja = jsonObject.getJSONArray("imgUrlList");
		// Only the first image URL is kept for sharing; with an empty array imgurl becomes null.
		imgurl = ja.length() != 0 ? ja.getString(0).toString() : null;
		if (ja.length() != 0 && ja != null) {
			networkImages.clear();
			for (int i = 0; i < ja.length(); i++) {
				networkImages.add(ja.getString(i).toString());
			}
			// setPages is called only with a non-empty list, and each page is drawn by a new
			// NetworkImageHolderView.
			convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
				@Override
				public NetworkImageHolderView createHolder() {

					return new NetworkImageHolderView();

				}
			}, networkImages);
		}

		if (!jsonObject.getString("shareUrl").equals("")) {
			shareUrl = jsonObject.getString("shareUrl");
		}
	}

	/**
	 * A status of "1" means success; any other status shows a failure toast and leaves the page
	 * unchanged.
	 */
	private void showData(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		if ("1".equals(jsonObject.getString("status"))) {
			getJsonData(jsonObject);

		} else {
			sToast("获取数据失败 ");
		}
	}

	private void showData2(String data2) throws JSONException {
		JSONObject jsonObject = new JSONObject(data2);
		if ("1".equals(jsonObject.getString("status"))) {
			Toast.makeText(this, "已收藏 ", 2000).show();
			Intent intent = new Intent();
			// Result code 100 is passed back to whichever activity started this one for a result,
			// once the add succeeds.
			setResult(100, intent);
		} else {
			Toast.makeText(this, "网络请求失败 ", 2000).show();
		}
	}
	private void showData3(String data2) throws JSONException {
		JSONObject jsonObject = new JSONObject(data2);
		if ("1".equals(jsonObject.getString("status"))) {
			Toast.makeText(this, "收藏取消 ", 2000).show();
			Intent intent = new Intent();
			// Result code 200 is passed back to the starting activity once the remove succeeds.
			setResult(200, intent);
		} else {
			Toast.makeText(this, "网络请求失败 ", 2000).show();
		}
	}

	/**
	 * handleMessage switches on the literal values 100, 200, 300 and 500, so these fields must
	 * keep exactly those values.
	 */
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;
	private int ONSUCCESS2 = 300;
	private int ONSUCCESS3 = 500;
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				DebugLog.e(data);
				// After this toast, showData still runs; for these two bodies it throws
				// JSONException, which is caught and only printed.
				if("".equals(data)||"{}".equals(data)){
					Toast.makeText(CommunityInfoActivity.this,
							"该社区专家虚位以待，可拨打客服热线55550100进行咨询。",
							3000).show();
				}
				try {
					showData(data);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 200:
				sToast("网络请求失败 ");
				break;
			case 300:
				String data2 = (String) msg.obj;
				try {
					showData2(data2);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 400:
				Toast.makeText(CommunityInfoActivity.this, "网络请求失败 ", 2000)
						.show();
				break;
			case 500:
				String data3 = (String) msg.obj;
				try {
					showData3(data3);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 600:
				Toast.makeText(CommunityInfoActivity.this, "网络请求失败 ", 2000)
						.show();
				break;
			}
			// Runs after every message, including the favorite replies, which never showed a
			// loader.
			dismissProgressDia();
			return false;
		}
	});

	private void showShare() {
		// The SDK is initialised on each share tap before the dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText(content);
		// imageUrl是图片的网络路径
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
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the screen is visible, the banner turns to the next page every 3000 ms; onPause
		// stops the turning.
		convenientBanner.startTurning(3000); // 自动翻转
	}

	@Override
	protected void onPause() {
		super.onPause();
		convenientBanner.stopTurning();
	}

	// Expands or collapses the detail section by 180px
	@SuppressLint("HandlerLeak")
	private void toggle() {

		if (zhankai == false) {
			// Measuring with UNSPECIFIED specs gives the layout's natural content height and
			// ignores its current layout params.
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);

			relativeLayout.measure(widthSpec, heightSpec);

			int measuredHeight = relativeLayout.getMeasuredHeight();

			ViewGroup.LayoutParams p = relativeLayout.getLayoutParams();
			// Example: with a natural height of 400 px, expanding sets the height to 580 px.
			p.height = measuredHeight + 180;
			relativeLayout.setLayoutParams(p);
			zhankai = true;
		} else if (zhankai == true) {
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);

			relativeLayout.measure(widthSpec, heightSpec);
			int measuredHeight = relativeLayout.getMeasuredHeight();

			ViewGroup.LayoutParams p = relativeLayout.getLayoutParams();
			// Collapsing also starts from the natural height, so with 400 px measured the height
			// becomes 220 px.
			p.height = measuredHeight - 180;
			relativeLayout.setLayoutParams(p);
			zhankai = false;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.e(resultCode + "----resultCode---" + requestCode
				+ "-----resultCode");
		// Results that come back without an intent are ignored. The pairs (100 or 200, 1002) and
		// (300 or 400, 1000) call getData, which shows the loader and replaces all lists and
		// fields.
		if (data != null) {
			if (resultCode == 100 && requestCode == 1002) {
				DebugLog.e("9999");
				getData();
			}
			if (resultCode == 200 && requestCode == 1002) {
				DebugLog.e("9999");
				getData();
			}
			if (resultCode == 300 && requestCode == 1000) {
				DebugLog.e("9999");
				getData();
			}
			if (resultCode == 400 && requestCode == 1000) {
				DebugLog.e("9999");
				getData();
			}
			
		}
	}
}
