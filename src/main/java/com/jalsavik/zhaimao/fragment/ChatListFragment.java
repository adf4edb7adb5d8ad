/*
 * Shows the signed-in user's chat contacts as a paged list and lets the user filter it by keyword.
 * initData posts the user id, keyword and page number to the chat-list endpoint and hands each
 * reply to mHandler. showChatList then parses the reply, replaces or extends chatListBeans, and
 * shows the right empty hint. currentPage and isSearch are shared by the search box,
 * pull-to-refresh, load-more and activity-result paths, and each of them sets these two fields
 * before it calls initData. Tapping a row opens ChatActivity, but only when the chat-server login
 * call succeeds.
 */
package com.jalsavik.zhaimao.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.activity.MainActivity2;
import com.jalsavik.zhaimao.adapter.ChatListAdapter2;
import com.jalsavik.zhaimao.chat.activity.ChatActivity;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.ChatListBean;
import com.jalsavik.zhaimao.swipemenulistview.AbOnListViewListener;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.KeyBoardUtils;
import com.jalsavik.zhaimao.util.LoginHX;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListFragment extends BaseFragment implements AbOnListViewListener, AdapterView.OnItemClickListener{

	private AbPullListView mListView;
	private SharedPreferenceUtil sp;	
	private ChatListAdapter2 chatListAdapter;
	private List<ChatListBean> chatListBeans;
	private TextView tv_canel;
	private EditText edittext;
	/**
	 * 1-based page sent to the server; page 1 replaces the list and later pages append to it.
	 */
	private int currentPage=1;
	private final int ONSUCCESS = 100;
	private final int ONFAILURE=200;
	/**
	 * Chooses which empty-state view showChatList reveals: search_hint after a keyword search,
	 * hint otherwise.
	 */
	private boolean isSearch = false;
	private TextView search_hint;
	private TextView hint;
	@Override
	public void onClick(View v) {
		// The switch below has only a default case, so the activity is always started without
		// extras.
		if (!LoginHX.loginEMChat(sp.getId())) {
			sToast("聊天服务器登录中请稍后再试");
		}else {
			Intent i = new Intent(getActivity(), ChatActivity.class);
			switch (v.getId()) {
			default:
				break;
			}
			startActivity(i);
		}
		
		
	}
	@Override
	protected int getContentView() {
		return R.layout.fragment_chatlist;
	}
	@Override
	protected void initFragment() {
		initUI();
	}

	private void initUI() {
		hint=(TextView) findViewById(R.id.hint);
		search_hint=(TextView) findViewById(R.id.search_hint);
		mListView=(AbPullListView) findViewById(R.id.chatlist);
		tv_canel=(TextView) findViewById(R.id.tv_canel);
		edittext=(EditText) findViewById(R.id.editText);
		tv_canel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the box and resetting to page 1 reloads the full, unfiltered list.
				edittext.setText("");
				currentPage=1;
				initData(edittext.getText().toString());
				tv_canel.setVisibility(View.GONE);
				KeyBoardUtils.closeKeybord(edittext, getActivity());
			}
		});
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The cancel button is visible exactly while the box holds text.
				if(!TextUtils.isEmpty(s)){
					tv_canel.setVisibility(View.VISIBLE);
				}else{
					tv_canel.setVisibility(View.GONE);
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action with non-empty text starts a search; returning
				// false leaves the event to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH&&!TextUtils.isEmpty(edittext.getText().toString())) {  
					currentPage=1;
					KeyBoardUtils.closeKeybord(edittext, getActivity());
					isSearch=true;
					initData(edittext.getText().toString());
				}
				return false;
			}
		});
		// sp must exist before initData below, which reads the user id from it.
		sp = new SharedPreferenceUtil(getActivity());
		chatListBeans = new ArrayList<ChatListBean>();
		chatListAdapter = new ChatListAdapter2(getActivity(), chatListBeans);
		mListView.setAdapter(chatListAdapter);
		mListView.setAbOnListViewListener(this);
		mListView.setOnItemClickListener(this);
		initData(edittext.getText().toString());
		loginEMChat(sp.getId());
	}
	@Override
	public void onResume() {
		if("chat".equals(sp.getTag())){
			currentPage = 1;
			initData(edittext.getText().toString());
		}
		super.onResume();
	}
	private void initData(String key){
		// With no stored user id nothing is requested and no loading indicator is shown.
		if (!TextUtils.isEmpty(sp.getId())) {
			showLoading();
			List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
			basicNameValuePairs.add(new BasicNameValuePair("userId",sp.getId()));
			basicNameValuePairs.add(new BasicNameValuePair("keyword", key));
			basicNameValuePairs.add(new BasicNameValuePair("currentPage",String.valueOf(currentPage)));
			// Both callbacks only post to mHandler, so list and view updates run on the handler's
			// thread.
			new NetService().doAsynPostRequest(AppConfig.CHATLIST, basicNameValuePairs, new HttpCallBack() {
						@Override
						public void onSuccess(String data, int t) {
							DebugLog.e("data————————>" + data);
							Message message = mHandler.obtainMessage();
							message.what = ONSUCCESS;
							message.obj = data;
							mHandler.sendMessage(message);
						}
				
						@Override
						public void onFailure(Exception e,String msg, int t) {
							DebugLog.e("e————————>" + e.getMessage());
							DebugLog.e("msg————————>" + msg);
							mHandler.sendEmptyMessage(ONFAILURE);
						}
					});
		}
		
	}
	
	private Handler mHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			// A reply that arrives after the fragment is detached is dropped, and the indicators
			// are left as they are.
			if (getActivity() == null) {
				return false;
			}
			// The pull indicators and the loading indicator stop after every reply, a failed or
			// bad one too.
			switch (msg.what) {
			case ONSUCCESS:
				String data = (String) msg.obj;
				try {
					// 将返回数据中的“zyc:[:zyc”标记替换为“[”后再解析
					showChatList(data.replace("zyc:[:zyc","["));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				break;
			case ONFAILURE:
				// A failed load-more asks for the same page again next time.
				if (currentPage > 1) {
					currentPage--;
				}
				break;
			}
			mListView.stopRefresh();
			mListView.stopLoadMore();
			dismissProgressDia();
			return false;
		}
		
	});
	private void showChatList(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		// Any status other than "1" leaves the list untouched and shows a failure toast.
		if ("1".equals(jsonObject.getString("status"))) {
			String dataList = jsonObject.getJSONArray("dataList").toString();
			List<ChatListBean> houses = JsonBeans.getJsonList(dataList,new TypeToken<List<ChatListBean>>() {});
			// A full page of 10 or more rows enables load-more; for example, 7 rows marks the last
			// page and disables it.
			if (houses != null && houses.size() >= 10) {
				mListView.setPullLoadEnable(true);
			}else {
				mListView.setPullLoadEnable(false);
			}
			((MainActivity2)getActivity()).getTips();
			if(currentPage==1){
				chatListBeans.clear();
				chatListBeans.addAll(houses);
			}else{
				chatListBeans.addAll(houses);
			}
			if(isSearch){
				if(chatListBeans==null||chatListBeans.size()==0){
					search_hint.setVisibility(View.VISIBLE);
					hint.setVisibility(View.GONE);
				}else{
					search_hint.setVisibility(View.GONE);
					hint.setVisibility(View.GONE);
				}
			}else{
				if(chatListBeans==null||chatListBeans.size()==0){
					hint.setVisibility(View.VISIBLE);
					search_hint.setVisibility(View.GONE);
					
				}else{
					hint.setVisibility(View.GONE);
					search_hint.setVisibility(View.GONE);
				}
			}
			
			mListView.stopRefresh();
			mListView.stopLoadMore();
			chatListAdapter.notifyDataSetChanged();
			// A fresh first page scrolls back to the top, while appended pages keep the current
			// scroll position.
			if (currentPage == 1) {
				mListView.setSelection(0);
			}
		}else {
			sToast("获取聊天列表失败");
		}
	}
	@Override
	public void onRefresh() {
		currentPage = 1;
		// The if covers only the next line, so a refresh with text still in the box keeps isSearch
		// and its search hint.
		if(TextUtils.isEmpty(edittext.getText().toString()))
		isSearch=false;
		initData(edittext.getText().toString());
		
	}
	@Override
	public void onLoadMore() {
		// If this request fails, the ONFAILURE branch decrements the page back again.
		currentPage++;
		initData(edittext.getText().toString());
	}
	
	// 条目的点击监听，聊天服务器未登录时提示稍后再试，否则进入聊天页面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!LoginHX.loginEMChat(sp.getId())) {
			sToast("聊天服务器登录中请稍后再试");
		}else {
			this.position=position;
			
			Intent i = new Intent(getActivity(), ChatActivity.class);
			// List positions are one ahead of chatListBeans, so position 1 maps to the first bean.
			i.putExtra("userId",chatListBeans.get(position-1).getId());
			i.putExtra("userName",chatListBeans.get(position-1).getName());
			i.putExtra("imgUrl",chatListBeans.get(position-1).getImgUrl());
			startActivityForResult(i, REQUESTCODE);
		}
		
	}
	private int position;
	private static final int REQUESTCODE = 99;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 8 from the chat screen reloads page 1 and refreshes the host's tips.
		if (requestCode==REQUESTCODE&&resultCode==8) {
			currentPage = 1;
			initData(edittext.getText().toString());
			((MainActivity2)getActivity()).getTips();
		}
	}
}
