/*
 * Shows one expert's profile page: it fetches the expert's details, favorite state and house list
 * from the server, fills the views, and lets the user call, chat, open a house or toggle the
 * favorite. Every request runs through NetService, whose callbacks only post a Message to
 * mHandler. The handler then parses the reply and updates the views. The three request kinds use
 * code pairs 100/200 (profile load), 300/400 (add favorite) and 500/600 (remove favorite). The
 * favorite icon and the isFavorite flag are changed as soon as the user taps, and the failure
 * codes put them back.
 */
package com.jalsavik.zhaimao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.adapter.ExpertMainAdapter;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.HouseResouseBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;
import com.jalsavik.zhaimao.view.MyListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertMainFragment extends BaseFragment {
	private ChatFragment mChatFragment;
	private RelativeLayout titlebar_lnback;
	private ImageView titlebar_imgmenu;
	private LinearLayout linearLayout_char, linearLayout_mobile;
	private CircleImageView circleImageView;
	private TextView info, goodCount, level, name;
	private TextView favorite;
	private MyListView listview_houseResous;
	private List<HouseResouseBean> list = new ArrayList<HouseResouseBean>();
	private ExpertMainAdapter mAdapter;
	private String heardurl;
	private HouseResouseInfoFragment mHouseResouseInfoFragment;
	private String id;
	private NetService mNetService;
	/**
	 * The switch in mHandler matches the literal numbers 100 to 600, so these values and those
	 * case labels must be changed together.
	 */
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;

	private int ONSUCCESS2 = 300;
	private int ONFAILURE2 = 400;
	private int ONSUCCESS3 = 500;
	private int ONFAILURE3 = 600;
	private String phone;
	private SharedPreferenceUtil sp;
	/**
	 * Network callbacks never touch views; they post here, and all parsing and view updates happen
	 * in handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {// Handler 消息队列

				@Override
				public boolean handleMessage(Message msg) {
					// If the fragment is no longer attached to an activity, the message is
					// dropped. dismissProgressDia is then skipped as well.
					if (getActivity() == null) {
						return false;
					}
					switch (msg.what) {
					case 100:

						String data = (String) msg.obj;
						DebugLog.e(data);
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
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 400:
						// The favorite never reached the server, so the icon and flag go back.
						favorite.setBackgroundResource(R.drawable.nofavorite);
						isFavorite = false;
						Toast.makeText(getActivity(), "网络请求失败 ", 2000).show();
						break;
					case 500:

						String data3 = (String) msg.obj;
						try {
							showData3(data3);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					// The unfavorite request failed, so the filled icon and isFavorite = true are
					// restored, mirroring case 400.
					case 600:
						favorite.setBackgroundResource(R.drawable.favorite);
						isFavorite = true;
						Toast.makeText(getActivity(), "网络请求失败 ", 2000).show();
						break;
					default:
						break;
					}
					// This runs after every handled code, including the favorite replies, which
					// never called showLoading.
					dismissProgressDia();
					return false;
				}

				// Only a status of exactly "1" counts as success. A missing status key throws
				// JSONException, which the caller catches and prints.
				private void showData(String data) throws JSONException {
					JSONObject jsonObject = new JSONObject(data);
					if ("1".equals(jsonObject.getString("status"))) {
						getJsonData(jsonObject);
					} else {
						sToast("获取数据失败 ");
					}

				}

				private void showData2(String data) throws JSONException {
					JSONObject jsonObject = new JSONObject(data);
					if ("1".equals(jsonObject.getString("status"))) {
						Toast.makeText(getActivity(), "已收藏 ", 2000).show();
					} else {
						Toast.makeText(getActivity(), "网络请求失败 ", 2000).show();
					}

				}

				private void showData3(String data) throws JSONException {
					JSONObject jsonObject = new JSONObject(data);
					if ("1".equals(jsonObject.getString("status"))) {
						Toast.makeText(getActivity(), "收藏取消 ", 2000).show();
					} else {
						Toast.makeText(getActivity(), "网络请求失败 ", 2000).show();
					}

				}
			});
	/**
	 * This tracks what the icon shows, not a confirmed server state. It is set by the profile
	 * reply and flipped on each tap before the server answers.
	 */
	private boolean isFavorite;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_lnback:
			getFragmentManager().popBackStack();
			break;
		case R.id.linearLayout_mobile:
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + phone));

			getActivity().startActivity(intent);
			break;

		// The expert id and the avatar URL from the profile reply are passed to the chat screen.
		// heardurl is still null if the profile has not loaded yet.
		case R.id.linearLayout_char:
			mChatFragment = new ChatFragment();
			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("id", new StringBuilder().append(id).toString());
			bundle.putString("imgUrl", heardurl);
			mChatFragment.setArguments(bundle);
			ft.replace(R.id.content, mChatFragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		// The tap picks the request from the current flag, then flips the icon and flag at once.
		// For example, with isFavorite true, getData3 is sent, the icon becomes nofavorite, and
		// only a 600 reply restores it.
		case R.id.favorite:
			if (isFavorite) {
				getData3();
				favorite.setBackgroundResource(R.drawable.nofavorite);
				isFavorite = false;
			} else if (!isFavorite) {
				getData2();
				favorite.setBackgroundResource(R.drawable.favorite);
				isFavorite = true;
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_expertmain;
	}

	@Override
	protected void initFragment() {
		initData();
		initView();
	}

	protected void initView() {
		titlebar_lnback = (RelativeLayout) rootView
				.findViewById(R.id.titlebar_lnback);
		titlebar_lnback.setVisibility(View.VISIBLE);
		titlebar_lnback.setOnClickListener(this);
		titlebar_imgmenu = (ImageView) rootView
				.findViewById(R.id.titlebar_imgmenu);
		titlebar_imgmenu.setOnClickListener(this);
		linearLayout_char = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_char);
		linearLayout_mobile = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_mobile);
		circleImageView = (CircleImageView) rootView
				.findViewById(R.id.circleImageView);
		info = (TextView) rootView.findViewById(R.id.info);
		goodCount = (TextView) rootView.findViewById(R.id.goodCount);
		level = (TextView) rootView.findViewById(R.id.level);
		name = (TextView) rootView.findViewById(R.id.name);
		favorite = (TextView) rootView.findViewById(R.id.favorite);
		favorite.setOnClickListener(this);

		listview_houseResous = (MyListView) rootView
				.findViewById(R.id.listview_houseResous);
		// The adapter wraps the same list object that getJsonData later appends to, so the rows
		// come from that shared list.
		mAdapter = new ExpertMainAdapter(getActivity(), list);
		linearLayout_char.setOnClickListener(this);
		linearLayout_mobile.setOnClickListener(this);

		listview_houseResous
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Toast.makeText(getActivity(), "fsd", 2000).show();
						mHouseResouseInfoFragment = new HouseResouseInfoFragment();
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						Bundle bundle = new Bundle();
						// The tapped row's position indexes the shared list, and that house's id
						// is handed to the detail fragment as a string.
						bundle.putString("id", new StringBuilder().append(
								list.get(position).getId()).toString());
						mHouseResouseInfoFragment.setArguments(bundle);
						ft.replace(R.id.content, mHouseResouseInfoFragment);
						ft.addToBackStack(null);
						ft.commit();
					}
				});
	}

	protected void initData() {
		mNetService = new NetService();
		sp = new SharedPreferenceUtil(getActivity());
		// This throws if the fragment was created without arguments. StringBuilder.append later
		// turns a null id into the text "null".
		id = getArguments().getString("id");
		getData();
	}

	/**
	 * The expert id and the current user's id from SharedPreferenceUtil are posted. The user id
	 * lets the reply carry this user's favorite flag.
	 */
	private void getData() {
		showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("id", new StringBuilder()
				.append(id).toString()));

		mNetService.doAsynPostRequest(AppConfig.EXPERTMAIN, nameValuePairs,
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

	@SuppressWarnings("unchecked")
	private void getJsonData(JSONObject jsonObject) throws JSONException {
		// houseList, favorite and data are all read with getXxx, so a reply missing any of them
		// stops here with JSONException. Views not yet filled stay empty.
		String arrayhouselist = jsonObject.getJSONArray("houseList").toString();
		List<HouseResouseBean> bean = JsonBeans.getJsonList(arrayhouselist,
				new TypeToken<List<HouseResouseBean>>() {
				});
		// New houses are appended, never replacing earlier entries. The adapter is attached only
		// after the list holds them.
		if (bean.size() != 0)
			list.addAll(bean);
		listview_houseResous.setAdapter(mAdapter);
		Log.e("testwewe", list.toString());
		// Only "0" and "1" change the icon. Any other value leaves the icon and isFavorite as they
		// were.
		if (jsonObject.getString("favorite").equals("0")) {
			favorite.setBackgroundResource(R.drawable.nofavorite);
			isFavorite = false;
		}
		if (jsonObject.getString("favorite").equals("1")) {
			favorite.setBackgroundResource(R.drawable.favorite);
			isFavorite = true;
		}
		JSONObject jo = jsonObject.getJSONObject("data");
		name.setText(jo.getString("name"));
		// The raw counts get a Chinese suffix. For example, goodCount "12" becomes "12份好评", and
		// level "3" becomes "3级".
		goodCount.setText(new StringBuilder()
				.append(jo.getString("goodCount")).append("份好评").toString());
		level.setText(new StringBuilder().append(jo.getString("level"))
				.append("级").toString());
		info.setText(jo.getString("info"));
		ImageUtil.load(jo.getString("imgUrl"), circleImageView);
		// The avatar URL and mobile number are kept for the chat and call actions in onClick.
		heardurl = jo.getString("imgUrl");
		phone = jo.getString("mobile");
		Log.e("phone", phone.toString());

	}

	/**
	 * This uses a local NetService, not the field. Type "2" is sent alongside the expert id;
	 * replies come back as codes 300 and 400.
	 */
	private void getData2() {
		NetService mNetService = new NetService();

		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "2"));
		nameValuePairs.add(new BasicNameValuePair("id", new StringBuilder()
				.append(id).toString()));
		mNetService.doAsynPostRequest(AppConfig.FAVORITE, nameValuePairs,
				new HttpCallBack() {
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
	 * It sends the same parameters as getData2 but to AppConfig.NOFAVORITE. Its replies use codes
	 * 500 and 600, so the handler can tell a failed removal from a failed add.
	 */
	private void getData3() {
		NetService mNetService = new NetService();

		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "2"));
		nameValuePairs.add(new BasicNameValuePair("id", new StringBuilder()
				.append(id).toString()));
		mNetService.doAsynPostRequest(AppConfig.NOFAVORITE, nameValuePairs,
				new HttpCallBack() {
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

}
