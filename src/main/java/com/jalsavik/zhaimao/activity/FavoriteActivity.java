/*
 * Shows the signed-in user's favorite houses, experts and communities as three pull-to-refresh
 * lists behind three tab labels, with one list visible at a time. Each list has its own page
 * counter: refresh sets it to 1 and load-more raises it before the matching get method posts the
 * user id and page to its endpoint. Network callbacks pass the raw response to mHandler, which
 * calls the matching show method to parse it, replace or extend the list, and rewrite all three
 * tab counts. initData must run before any request, because it creates sp, the lists and the
 * adapters; it then loads houses first.
 */
package com.jalsavik.zhaimao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.adapter.CommunityAdapter;
import com.jalsavik.zhaimao.adapter.FavoriteHouseAdapter;
import com.jalsavik.zhaimao.adapter.NearbyExpertAdapter2;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.CommunityBean;
import com.jalsavik.zhaimao.model.HouseResouseBean;
import com.jalsavik.zhaimao.model.NearByExpertBean;
import com.jalsavik.zhaimao.swipemenulistview.AbOnListViewListener;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the expert and community lists register this class as their item listener, so a tap on a
 * house row is not handled here.
 */
public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private TextView mTitle;
	private AbPullListView mListview_favorite,mListview_expert,mListview_community;	
	private FavoriteHouseAdapter mFavoriteHouseAdapter;
	private List<HouseResouseBean> mHouses ;	
	private List<CommunityBean> communitylist; 
	private List<NearByExpertBean> expertlist;
	private NearbyExpertAdapter2 expertAdapter;
	private CommunityAdapter communityAdapter;
	/**
	 * Counts from the last successful response; only these two are kept, because the expert count
	 * goes straight into its label, and the two setters below lower them locally.
	 */
	private int houseCount,communityCount;
	private TextView mTv_house,mTv_expert,mTv_community,hint;
	private SharedPreferenceUtil sp;
	/**
	 * Page counters start at 1: currentPage_1 is for houses, currentPage_2 for communities and
	 * currentPage_3 for experts, which is not the tab order.
	 */
	private int currentPage_1 = 1 ;
	private int currentPage_2 = 1 ;
	private int currentPage_3 = 1 ;
	/**
	 * The four message codes tell the handler which list a response belongs to; every success
	 * message carries the response body as a String in msg.obj.
	 */
	private final int ONSUCCESS = 100;
	private final int ONFAILURE = 200;
	private final int ONSUCCESS2 =300;
	private final int ONSUCCESS3 = 500;
	/**
	 * Network callbacks post their raw response here so parsing and view updates happen on the
	 * thread that built this handler. ONFAILURE carries the list whose request failed.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A JSONException from a malformed body is only printed, and the progress dialog is
			// still dismissed after the switch, as it is for every code including unknown ones.
			switch (msg.what) {
			case ONSUCCESS:
				String data =( String) msg.obj;
				try {
					showHouse(data);		
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ONSUCCESS2:
				String data2 =( String) msg.obj;
				try {
					showExpert(data2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case ONSUCCESS3:
				String data3 =( String) msg.obj;
				try {
					showCommunity(data3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ONFAILURE:
				// The failed list stops its indicators, and a failed load-more gives its page back
				// so the next one asks for that page again.
				if (msg.obj == mListview_favorite && currentPage_1 > 1) {
					currentPage_1--;
				} else if (msg.obj == mListview_expert && currentPage_3 > 1) {
					currentPage_3--;
				} else if (msg.obj == mListview_community && currentPage_2 > 1) {
					currentPage_2--;
				}
				((AbPullListView) msg.obj).stopRefresh();
				((AbPullListView) msg.obj).stopLoadMore();
				break;
			default:
				break;
			}
			dismissProgressDia();
			return false;
		}
	});
	private int index=0;// 0:收藏房源 1：收藏专家 2：收藏社区
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			  finish();
			break;
			
		case R.id.tv_expert://收藏专家
			hint.setVisibility(View.GONE); 
			index = 1;
			 mTv_expert.setBackgroundResource(R.drawable.bg_blue);
			 mTv_house.setBackgroundResource(R.drawable.bg_menu);
			 mTv_community.setBackgroundResource(R.drawable.bg_menu);
			 mListview_favorite.setVisibility(View.INVISIBLE);
			 mListview_community.setVisibility(View.INVISIBLE);
			 mListview_expert.setVisibility(View.VISIBLE);
			 if(expertlist==null ||expertlist.size()==0){
				 getExpert();
			 }
			break;
			
		case R.id.tv_house://收藏房源
			hint.setVisibility(View.GONE); 
			index = 0;
			mTv_house.setBackgroundResource(R.drawable.bg_blue);
			mTv_expert.setBackgroundResource(R.drawable.bg_menu);
			mTv_community.setBackgroundResource(R.drawable.bg_menu);	
			mListview_favorite.setVisibility(View.VISIBLE);
			mListview_community.setVisibility(View.INVISIBLE);
			mListview_expert.setVisibility(View.INVISIBLE);
			if(mHouses==null ||mHouses.size()==0){
				getHouse();
			}
			break;
			
			
		case R.id.tv_community://收藏社区
			hint.setVisibility(View.GONE); 
			index = 2;
			mTv_community.setBackgroundResource(R.drawable.bg_blue);
			mTv_expert.setBackgroundResource(R.drawable.bg_menu);
			mTv_house.setBackgroundResource(R.drawable.bg_menu);
			mListview_favorite.setVisibility(View.INVISIBLE);
			mListview_community.setVisibility(View.VISIBLE);
			mListview_expert.setVisibility(View.INVISIBLE);
			if(communitylist==null ||communitylist.size()==0){
				getCommunity();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public Object getContentResView() {
		return R.layout.fragment_favorite;
	}

	@Override
	public void initView() {
		mTv_house =(TextView) findViewById(R.id.tv_house);
		mTv_expert = (TextView) findViewById(R.id.tv_expert);
		mTv_community = (TextView) findViewById(R.id.tv_community);
		
		mListview_favorite=(AbPullListView) findViewById(R.id.listview_favorite);
		mListview_expert = (AbPullListView) findViewById(R.id.listview_expert);
		mListview_community = (AbPullListView) findViewById(R.id.listview_community);
		
		hint = (TextView) findViewById(R.id.hint);
		mListview_expert.setOnItemClickListener(this);
		mListview_community.setOnItemClickListener(this);
		// Refresh resets the page to 1 so showHouse replaces the list, and load-more raises the
		// page before the request so it asks for the next page. For example, after page 1 a pull
		// asks for page 2; if that request fails, the handler puts the counter back to 1.
		mListview_favorite.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				currentPage_1 =1 ;
				getHouse();
			}
			@Override
			public void onLoadMore() {
				currentPage_1++;
				getHouse();
			}
		});
		mListview_expert.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				currentPage_3 =1 ;
				getExpert();
			}
			@Override
			public void onLoadMore() {
				currentPage_3++;
				getExpert();
			}
		});
		mListview_community.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				currentPage_2 =1 ;
				getCommunity();
			}
			@Override
			public void onLoadMore() {
				currentPage_2++;
				getCommunity();
			}
		});
		mTv_house.setOnClickListener(this);
		mTv_expert.setOnClickListener(this);
		mTv_community.setOnClickListener(this);
		initTitleBar();
	}
	
	private void initTitleBar() {
		mTitle = ((TextView) findViewById(R.id.titlebar_title));
		TextView iv_back = (TextView)findViewById(R.id.titlebar_back);		
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.favorite));
	}

	@Override
	public void initData() {
		sp = new SharedPreferenceUtil(this);
		mHouses = new ArrayList<HouseResouseBean>();
		expertlist = new ArrayList<NearByExpertBean>();
		communitylist = new ArrayList<CommunityBean>();
		mFavoriteHouseAdapter= new FavoriteHouseAdapter(this, mHouses);
		mListview_favorite.setAdapter(mFavoriteHouseAdapter);
		expertAdapter = new NearbyExpertAdapter2(this, expertlist);
		mListview_expert.setAdapter(expertAdapter);
		communityAdapter = new CommunityAdapter(this, communitylist);
		mListview_community.setAdapter(communityAdapter);
		// Only the house tab is loaded at start; the expert and community lists are fetched on
		// their first tab click.
		getHouse();
	}

	@Override
	public void getNetData() {
		
	}

	
	/**
	 * Sends the current house page for the stored user id. The result is posted to mHandler rather
	 * than handled in the callback, so list and view updates happen on the handler's thread.
	 */
	private void getHouse(){		
		showLoading();
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		basicNameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage_1)));
		NetService netService = new NetService();
		netService.doAsynPostRequest(AppConfig.FAVORITESHOUSE, basicNameValuePairs, new HttpCallBack() {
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
				// The list view itself is the message object, so the handler knows which page
				// counter to give back and which indicators to stop.
				mHandler.sendMessage(mHandler.obtainMessage(ONFAILURE, mListview_favorite));
			}
		});
	}
	
	
	/**
	 * Same request flow as getHouse, but it uses the community endpoint and currentPage_2.
	 */
	private void getCommunity(){		
		showLoading();
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		basicNameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage_2)));
		NetService netService = new NetService();
		netService.doAsynPostRequest(AppConfig.FAVORITESCOMMUNITY, basicNameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data, int id) {
				DebugLog.e("data————————>" + data);
				Message message = mHandler.obtainMessage();
				message.what = ONSUCCESS3;
				message.obj = data;
				mHandler.sendMessage(message);			
			}
			@Override
			public void onFailure(Exception e, String msg, int id) {
				DebugLog.e("e————————>" + e.getMessage());
				DebugLog.e("msg————————>" + msg);
				mHandler.sendMessage(mHandler.obtainMessage(ONFAILURE, mListview_community));
			}
		});
	}
	
	
	/**
	 * Same request flow as getHouse, but it uses the expert endpoint and currentPage_3.
	 */
	private void getExpert(){		
		showLoading();
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		basicNameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage_3)));
		NetService netService = new NetService();
		netService.doAsynPostRequest(AppConfig.FAVORITESEXPERT, basicNameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data, int id) {
				DebugLog.e("data————————>" + data);
				Message message = mHandler.obtainMessage();
				message.what = ONSUCCESS2;
				message.obj = data;
				mHandler.sendMessage(message);
			    
			}
			@Override
			public void onFailure(Exception e, String msg, int id) {
				DebugLog.e("e————————>" + e.getMessage());
				DebugLog.e("msg————————>" + msg);
				mHandler.sendMessage(mHandler.obtainMessage(ONFAILURE, mListview_expert));
			}
		});
	}
	
	
	private void showHouse(String data) throws JSONException{
		// A status other than "1" changes nothing but the refresh and load-more indicators.
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		mListview_favorite.stopRefresh();
		mListview_favorite.stopLoadMore();
		if("1".equals(status)){	
			// Integer.parseInt throws NumberFormatException on a non-numeric count, and the
			// handler's catch only takes JSONException.
			houseCount = Integer.parseInt(jsonObject.getString("houseCount"));
			communityCount = Integer.parseInt(jsonObject.getString("communityCount"));
			mTv_house.setText(houseCount+"套房源");
			mTv_expert.setText(jsonObject.getString("expertCount")+"位专家");
			mTv_community.setText(communityCount+"个社区");
			String houseData = jsonObject.getJSONArray("dataList").toString();
			List<HouseResouseBean> houses = JsonBeans.getJsonList(houseData, new TypeToken<List<HouseResouseBean>>(){});
			// A page of 10 or more rows is treated as full and keeps load-more on. For example, 10
			// rows enable it and the next pull asks for the next page, while 7 rows turn it off as
			// the last page.
			if(houses!=null && houses.size()>=10){
				mListview_favorite.setPullLoadEnable(true);
			}else{
				mListview_favorite.setPullLoadEnable(false);
			}
			// Page 1 clears before adding, so a refresh replaces the old rows; any later page is
			// appended after them.
			if(currentPage_1==1){
				mHouses.clear();
				mHouses.addAll(houses);
			}else{
				mHouses.addAll(houses); 
			}
			// The hint appears only when the merged list is empty; nothing in this method hides it
			// again, only a tab click does.
			if(mHouses==null || mHouses.size()==0){
				hint.setText("您目前未收藏任何房源");
				hint.setVisibility(View.VISIBLE); 
			}			
			mFavoriteHouseAdapter.notifyDataSetChanged();	
		}
			
	}
	
	private void showExpert(String data) throws JSONException{
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		mListview_expert.stopRefresh();
		mListview_expert.stopLoadMore();
		if("1".equals(status)){
			// Every show method rewrites all three tab labels from the counts in its own response,
			// so any tab's load updates all three counts.
			houseCount = Integer.parseInt(jsonObject.getString("houseCount"));
			communityCount = Integer.parseInt(jsonObject.getString("communityCount"));
			mTv_house.setText(houseCount+"套房源");
			mTv_expert.setText(jsonObject.getString("expertCount")+"位专家");
			mTv_community.setText(communityCount+"个社区");		
			JSONArray array =  jsonObject.getJSONArray("dataList");
			String arrayexpertlist = array.toString();
			List<NearByExpertBean> experts = JsonBeans.getJsonList(arrayexpertlist, new TypeToken<List<NearByExpertBean>>(){});
			if(experts!=null && experts.size()>=10){
				mListview_expert.setPullLoadEnable(true);
			}else{
				mListview_expert.setPullLoadEnable(false);
			}
			// currentPage_3 is the expert counter, so page 1 replaces the expert rows and later
			// pages are appended.
			if(currentPage_3==1){
				expertlist.clear();
				expertlist.addAll(experts);
			}else{
				expertlist.addAll(experts);
			}
			if(expertlist==null || expertlist.size()==0){
				hint.setText("您目前未收藏任何专家");
				hint.setVisibility(View.VISIBLE); 
			}
			expertAdapter.notifyDataSetChanged();		
		}
		
	}
	
	private void showCommunity(String data) throws JSONException{
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		mListview_community.stopRefresh();
		mListview_community.stopLoadMore();
		if("1".equals(status)){
			houseCount = Integer.parseInt(jsonObject.getString("houseCount"));
			communityCount = Integer.parseInt(jsonObject.getString("communityCount"));
			mTv_house.setText(houseCount+"套房源");
			mTv_expert.setText(jsonObject.getString("expertCount")+"位专家");
			mTv_community.setText(communityCount+"个社区");		
			JSONArray array =  jsonObject.getJSONArray("dataList");
			String arraycommunitylist = array.toString();
			List<CommunityBean> communitys = JsonBeans.getJsonList(arraycommunitylist, new TypeToken<List<CommunityBean>>(){});
			if(communitys!=null && communitys.size()>=10){
				mListview_community.setPullLoadEnable(true);
			}else{
				mListview_community.setPullLoadEnable(false);
			}
			// currentPage_2 is the community counter; page 1 replaces the rows and later pages are
			// appended.
			if(currentPage_2==1){
				communitylist.clear();
				communitylist.addAll(communitys);
			}else{
				communitylist.addAll(communitys);
			}
			if(communitylist==null || communitylist.size()==0){
				hint.setText("您目前未收藏任何社区");
				hint.setVisibility(View.VISIBLE); 
			}
			communityAdapter.notifyDataSetChanged();	
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		switch (parent.getId()) {
		case R.id.listview_expert:
			intent = new Intent(FavoriteActivity.this, ExpertMainActivity.class);
			intent.putExtra("id", expertlist.get(position-1).getId());
			startActivity(intent);
			break;
		case R.id.listview_community:
			intent = new Intent(FavoriteActivity.this, CommunityInfoActivity.class);
			intent.putExtra("id", String.valueOf(communitylist.get(position-1).getId()));
			startActivity(intent);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Lowers the local house count by one and relabels the tab without a request; the next
	 * successful response from any list overwrites it with the server value.
	 */
	public void setHouseCount(){
		houseCount--;
		
		mTv_house.setText(houseCount+"套房源");
	}
	/**
	 * Same as setHouseCount for the community count and label.
	 */
	public void setCommunityCount(){
		communityCount--;
		
		mTv_community.setText(communityCount+"个社区");
	}

	 
}
