/*
 * Shows one house listing together with the expert attached to it, and lets the user favorite or
 * unfavorite the house, call the expert, chat with them or open their page. initFragment finds the
 * views, reads the "id" and "from" arguments and posts the listing request. Each NetService
 * callback only wraps the reply in a Message for mHandler, whose callback parses the JSON and
 * updates the views. The expert id, photo URL and phone filled in from that reply are what the
 * click handlers later pass on, so they stay unset until the listing has loaded.
 */
package com.jalsavik.zhaimao.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;
import com.jalsavik.zhaimao.view.NetworkImageHolderView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseResouseInfoFragment extends BaseFragment {
	private ChatFragment mChatFragment;
	private ExpertMainFragment mExpertMainFragment;
	private TextView textView3;
	private TextView textView5;
	private TextView favorite;
	private TextView community;
	private TextView name;
	private TextView acreage;
	private TextView price;
	private TextView decorate;
	private TextView mobile;
	private TextView text_char;
	private TextView bedroom_hall_toilet;
	private TextView commission;
	private TextView level;
	private TextView floor;
	private TextView toward;
	private TextView covered;
	private TextView purpose;
	private TextView goodCount;
	private TextView info;
	private String title;
	/**
	 * id2 starts as the house id from the arguments and is then replaced by the id in the listing
	 * reply; the favorite and unfavorite requests send it.
	 */
	private String id2;
	private RelativeLayout titlebar_lnback;
	private ConvenientBanner convenientBanner;// 顶部广告栏
	private List<String> networkImages = new ArrayList<String>();
	/**
	 * These codes must equal the literal case labels in mHandler: 100 and 200 for the listing, 300
	 * and 400 for favorite, 500 and 600 for unfavorite.
	 */
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;
	private int ONSUCCESS2 = 300;
	private int ONFAILURE2 = 400;
	private int ONSUCCESS3 = 500;
	private int ONFAILURE3 = 600;
	private ImageView titlebar_imgmenu;
	private NetService mNetService;
	private CircleImageView circleImageView;
	private String id;
	/**
	 * heardurl and phone are set only from expertData; the chat and call clicks read them.
	 */
	private String heardurl;
	private String from;
	/**
	 * isFavorite mirrors the favorite icon. onClick flips both before the request is sent, and the
	 * failure codes flip them back.
	 */
	private boolean isFavorite;
	private String phone;
	private SharedPreferenceUtil sp;

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs the fragment, so the
	 * network replies are handled on that thread, where the views can be changed.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Once the fragment is detached the message is dropped, and on this path the progress
			// dialog is not dismissed.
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
				data = (String) msg.obj;
				try {
					showData2(data);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 400:
				// The favorite never reached the server, so the icon and flag go back.
				favorite.setBackgroundResource(R.drawable.nofavorite);
				isFavorite = false;
				Toast.makeText(getActivity(), "网络请求失败 ", 2000).show();
				break;
			case 500:
				data = (String) msg.obj;
				try {
					showData3(data);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 600:
				favorite.setBackgroundResource(R.drawable.favorite);
				isFavorite = true;
				Toast.makeText(getActivity(), "网络请求失败 ", 2000).show();
				break;
				

			default:
				break;
			}
			// This runs after every code, default included, so the loading dialog from getData
			// closes whether the listing request succeeded or failed.
			dismissProgressDia();
			return false;
		}
	});
		  /**数据的处理*/
	  private void showData(String data) throws JSONException {
	    	JSONObject jo = new JSONObject(data);
			// A status other than "1" only shows a toast and leaves the views empty. A reply that
			// is not JSON, or that lacks "status", throws, and the handler only prints the trace.
			if("1".equals(jo.getString("status"))){
				getJsonData(jo);
			}else{
				sToast("获取数据失败 ");
			}
					
	    }

	  /**收藏的处理*/
	    private void showData2(String data) throws JSONException {
			JSONObject  jo=new JSONObject(data);
			// A status other than "1" only shows a toast; the icon and isFavorite keep the state
			// set at click time. showData3 works the same way.
			if("1".equals(jo.getString("status"))){
				Toast.makeText(getActivity(), "已收藏 ", 2000).show();
			}else{
				Toast.makeText(getActivity(), "网络请求失败 ", 2000).show();
			}
	    }

	    
	    /**取消收藏的处理*/
	    private void showData3(String data) throws JSONException {
	    	JSONObject  jo=new JSONObject(data);
			if("1".equals(jo.getString("status"))){
				Toast.makeText(getActivity(), "收藏取消 ", 2000).show();
			}else{
				Toast.makeText(getActivity(), "网络请求失败 ", 2000).show();
			}
	    }


	@Override
	public void onClick(View v) {
		// titlebar_imgmenu is also registered on this listener but matches no case, so its clicks
		// do nothing.
		switch (v.getId()) {
		case R.id.favorite:
			// The break inside this block is needed. Without it, isFavorite would now be false, so
			// the next block would immediately favorite the house again. The icon and the flag
			// change at once, not when the server replies; a failed request switches them back.
			if(isFavorite){
				getData3();
				favorite.setBackgroundResource(R.drawable.nofavorite);
				isFavorite=false;
				break;
			}
		
			if(!isFavorite){
				getData2();
				favorite.setBackgroundResource(R.drawable.favorite);
				isFavorite=true;
			}
			break;
		case R.id.circleImageView:
			// Before the listing loads, or when it has no expert, id is null and id + "" passes
			// the string "null".
			mExpertMainFragment = new ExpertMainFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Bundle bundler2 = new Bundle();
			bundler2.putString("id", id + "");
			mExpertMainFragment.setArguments(bundler2);
			ft.replace(R.id.content, mExpertMainFragment);
			ft.addToBackStack(null);
			ft.commit();
			break;

		case R.id.text_char:
			mChatFragment = new ChatFragment();
			FragmentTransaction ft2 = getFragmentManager().beginTransaction();
			Bundle bundler = new Bundle();
			bundler.putString("id", id + "");
			// heardurl lets the chat screen show the expert's photo without another request.
			bundler.putString("imgUrl", heardurl);
			mChatFragment.setArguments(bundler);
			ft2.replace(R.id.content, mChatFragment);
			ft2.addToBackStack(null);
			ft2.commit();
			break;
		case R.id.mobile:
			// ACTION_CALL places the call directly instead of opening the dialer. phone is set
			// only from expertData.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			getActivity().startActivity(intent);
			break;
		case R.id.titlebar_lnback:
			getFragmentManager().popBackStack();
			break;
		}

	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_houseresouse_info;
	}

	@Override
	protected void initFragment() {
		// initView must run first, because iniData hides mobile and text_char, which initView
		// looks up.
		initView();
		iniData();
	}

	protected void initView() {
		text_char = (TextView) rootView.findViewById(R.id.text_char);
		text_char.setOnClickListener(this);
		mobile = (TextView) rootView.findViewById(R.id.mobile);
		mobile.setOnClickListener(this);
		favorite = (TextView) rootView.findViewById(R.id.favorite);
		favorite.setOnClickListener(this);
		community = (TextView) rootView.findViewById(R.id.community);
		name = (TextView) rootView.findViewById(R.id.name);
		acreage = (TextView) rootView.findViewById(R.id.acreage);
		price = (TextView) rootView.findViewById(R.id.price);
		covered = (TextView) rootView.findViewById(R.id.covered);
		purpose = (TextView) rootView.findViewById(R.id.purpose);
		bedroom_hall_toilet = (TextView) rootView
				.findViewById(R.id.bedroom_hall_toilet);
		toward = (TextView) rootView.findViewById(R.id.toward);
		decorate = (TextView) rootView.findViewById(R.id.decorate);
		floor = (TextView) rootView.findViewById(R.id.floor);
		commission = (TextView) rootView.findViewById(R.id.commission);
		level = (TextView) rootView.findViewById(R.id.level);
		goodCount = (TextView) rootView.findViewById(R.id.goodCount);
		info = (TextView) rootView.findViewById(R.id.info);
		convenientBanner = (ConvenientBanner) rootView
				.findViewById(R.id.convenientBanner);
		titlebar_lnback = (RelativeLayout) rootView
				.findViewById(R.id.titlebar_lnback);
		titlebar_lnback.setVisibility(View.VISIBLE);
		titlebar_lnback.setOnClickListener(this);
		titlebar_imgmenu = (ImageView) rootView
				.findViewById(R.id.titlebar_imgmenu);
		titlebar_imgmenu.setOnClickListener(this);

		circleImageView = (CircleImageView) findViewById(R.id.circleImageView);
		circleImageView.setOnClickListener(this);

	}

	protected void iniData() {
		mNetService = new NetService();
		sp = new SharedPreferenceUtil(getActivity());
		// The arguments must carry "from", or from.equals throws. A missing "id" becomes the
		// string "null" when getData appends it to "".
		id2 = getArguments().getString("id");
		from = getArguments().getString("from");
		DebugLog.e("from" + from);
		if (from.equals("chatActivity")) {
			// 从聊天进入时隐藏电话和聊天按钮
			mobile.setVisibility(View.GONE);
			text_char.setVisibility(View.GONE);
		}
		getData();

	}

	/**
	 * @获取专家单个房源信息
	 * 
	 */
	
	private void getData() {
		// The loading indicator shown here is closed by dismissProgressDia in mHandler after
		// either reply.
		this.showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		// All three requests send the signed-in user's id.
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("id", id2 + ""));

		mNetService.doAsynPostRequest(AppConfig.HOUSERESOUSEMAIN,
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data,int id) {
						// obtainMessage takes a pooled Message already aimed at mHandler. The
						// views are touched only later, in the handler.
						Message message = mHandler.obtainMessage();
						message.obj = data;
						message.what = ONSUCCESS;
						mHandler.sendMessage(message);
					}
					@Override
					public void onFailure(Exception e, String msg,int id) {
						DebugLog.e(e.getMessage());
						DebugLog.e(msg);
						Message message = mHandler.obtainMessage();
						message.what = ONFAILURE;
						mHandler.sendMessage(message);
					}
				});

	}

	/**
	 * @数据的处理
	 * @throws JSONException
	 */
	private void getJsonData(JSONObject jo) throws JSONException {
		// Both expertData and data must be present as objects, or getJSONObject throws. An empty
		// expertData (a listing without an expert) shows the toast and leaves the expert views
		// empty.
		JSONObject expertData = jo.getJSONObject("expertData");
		if(expertData.toString().equals("")||expertData.toString().equals("{}")){
			
			Toast.makeText(getActivity(), "该社区专家虚位以待，可拨打客服热线55501234进行咨询。", 10000).show();
		}else{
			// id is the expert's id, not the house id. The expert and chat screens use it.
			id = expertData.getString("id");
			name.setText(expertData.getString("name"));
			// For example, level "3" shows as "3级" and goodCount "12" shows as "12份好评".
			level.setText(expertData.getString("level") + "级");
			goodCount.setText(expertData.getString("goodCount") + "份好评");
			ImageUtil.load(expertData.getString("imgUrl"), circleImageView);
			heardurl = expertData.getString("imgUrl");
			phone = expertData.getString("mobile");
		}
		// Only "0" and "1" change the favorite state. Any other value leaves the icon and
		// isFavorite as they were.
		if(jo.getString("favorite").equals("0")){
			favorite.setBackgroundResource(R.drawable.nofavorite);
			isFavorite=false;
		}
		
		if(jo.getString("favorite").equals("1")){
			favorite.setBackgroundResource(R.drawable.favorite);
			isFavorite=true;	
		}

		// If data is empty the toast shows, but getString("id") then throws. The house views stay
		// unfilled, the image list is never read, and the handler prints the trace.
		JSONObject houseData = jo.getJSONObject("data");
		if(houseData.toString().equals("")||houseData.toString().equals("{}")){
						Toast.makeText(getActivity(), "该社区专家虚位以待，可拨打客服热线55501234进行咨询。", 10000).show();
					}
		id2 = houseData.getString("id");
		title = houseData.getString("title");
		community.setText("小区：" + houseData.getString("community"));
		// For example, bedroom "3", hall "2" and toilet "1" give "户型：3室2厅1卫".
		bedroom_hall_toilet.setText("户型："
				+ houseData.getString("bedroom") + "室"
				+ houseData.getString("hall") + "厅"
				+ houseData.getString("toilet") + "卫");
		acreage.setText("面积：" + houseData.getString("acreage"));
		toward.setText("朝向：" + houseData.getString("toward"));
		price.setText("房款：" + houseData.getString("price"));
		purpose.setText("物业类型：" + houseData.getString("purpose"));
		decorate.setText("装修情况：" + houseData.getString("decorate"));
		covered.setText("建筑类型：" + houseData.getString("covered"));
		// For example, the_floor "5" and total_floor "18" give "楼层情况：第5层，共18层".
		floor.setText("楼层情况：第" + houseData.getString("the_floor") + "层，共"
				+ houseData.getString("total_floor") + "层");
		info.setText(houseData.getString("info"));
		commission.setText(houseData.getString("commission") + "元佣金");
			Log.e("test",jo.getJSONArray("imgUrlList")+"\n--------------");
			// imgUrlList must be present as an array, or getJSONArray throws before the banner is
			// set. networkImages is a field and is not cleared here, so each successful reply
			// appends its URLs to whatever the list already holds.
			JSONArray ja =jo.getJSONArray("imgUrlList");
			if(ja.length()!=0||ja!=null){
				for(int i=0;i<ja.length();i++){
					networkImages.add(ja.getString(i).toString());
				}
			}
		
			 // setPages gives the banner the URL list and a factory that builds a
			 // NetworkImageHolderView for its pages.
			 convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
				@Override
				public NetworkImageHolderView createHolder() {
					return new NetworkImageHolderView();
				}
			}, networkImages);

	}

	/**
	 * @收藏
	 */
	private void getData2() {
		// This favorites the house by id2, whose state the "favorite" field of the listing reply
		// shows. It sends the same parameters as getData3; only the URL differs.
		NetService mNetService = new NetService();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", 1 + ""));
		nameValuePairs.add(new BasicNameValuePair("id", id2 + ""));

		mNetService.doAsynPostRequest(AppConfig.FAVORITE, nameValuePairs,
				new HttpCallBack() {

					@Override
					public void onSuccess(String data,int id) {
						DebugLog.e(data);
						Message message = mHandler.obtainMessage();
						message.obj = data;
						message.what = ONSUCCESS2;
						mHandler.sendMessage(message);
					}
					@Override
					public void onFailure(Exception e, String msg,int id) {
						DebugLog.e(e.getMessage());
						DebugLog.e(msg);
						Message message = mHandler.obtainMessage();
						message.what = ONFAILURE2;
						mHandler.sendMessage(message);
					}
				});

	}

	/**
	 * @取消收藏
	 */
	private void getData3() {
		// Like getData2, this builds its own local NetService, which shadows the field. Its
		// replies are routed as 500 and 600, and 600 restores the filled icon and sets isFavorite
		// back to true.
		NetService mNetService = new NetService();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", 1 + ""));
		nameValuePairs.add(new BasicNameValuePair("id", id2 + ""));

		mNetService.doAsynPostRequest(AppConfig.NOFAVORITE, nameValuePairs,
				new HttpCallBack() {

					@Override
					public void onSuccess(String data,int id) {
						DebugLog.e(data);
						Message message = mHandler.obtainMessage();
						message.obj = data;
						message.what = ONSUCCESS3;
						mHandler.sendMessage(message);
					}
					@Override
					public void onFailure(Exception e, String msg,int id) {
						DebugLog.e(e.getMessage());
						DebugLog.e(msg);
						Message message = mHandler.obtainMessage();
						message.what = ONFAILURE3;
						mHandler.sendMessage(message);
					}
				});



	}
}
