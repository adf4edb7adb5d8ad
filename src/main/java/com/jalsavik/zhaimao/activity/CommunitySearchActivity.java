/*
 * Lets the user pick district, area, price band and room-count filters plus a keyword, then
 * returns them to the calling screen as result extras. initData fills the fixed price and room
 * lists and requests the city's districts. The handler turns that reply into the area picker's
 * first column, then asks for each district's areas one request at a time, each reply triggering
 * the next. Every picker choice sets an integer filter field and a tag in the tag cloud, and
 * deleting a tag resets the matching field to 0. initData relies on the views and popups created
 * in initView.
 */
package com.jalsavik.zhaimao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.EvaluateBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.google.gson.reflect.TypeToken;
import com.ns.developer.tagview.entity.Tag;
import com.ns.developer.tagview.widget.TagCloudLinkView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunitySearchActivity extends BaseActivity {
	private RelativeLayout search;
	private TextView all_area;
	private TextView text_search,cancle;
	private LinearLayout mLl_huxing,mLl_price;
	private EditText searchEditText;
	private SharedPreferenceUtil sp;
	private TagCloudLinkView tagCloudLinkView;
	 List<EvaluateBean> evaluatebean;
	 OptionsPopupWindow pwOptions;
	 OptionsPopupWindow pwOptions_price;
	 OptionsPopupWindow pwOptions_huxing;
	 int number = 0;
	 TagCloudLinkView view_tag;
	 int number2 = 0;
	 /**
	  * Filter values sent back on search. 0 means no restriction: it is the id of the 不限 district
	  * and area entries and the index of 全部 in the price and room lists, and it is what deleting a
	  * tag restores.
	  */
	 private int bedroom = 0;
	 private int priceType = 0;
	 private int districtId = 0;
	 private int areaId = 0;
	 private String keyword;
	 private  String hinttext;
	 /**
	  * options1Items and optionsIdList are parallel: index 0 is 不限, then one district per index in
	  * reply order. options2Items and options2IdList hold one area list per district at the same
	  * index and grow as area replies arrive, so they can be shorter than options1Items.
	  */
	 private  ArrayList<String> options1Items = new ArrayList<>();
	 private  ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
	 private  ArrayList<String> optionsIdList = new ArrayList<>();
	 private  ArrayList<ArrayList<String>> options2IdList = new ArrayList<>();
	 private  ArrayList<String> options1Items_price = new ArrayList<>();
	 private  ArrayList<String> options1Items_huxing = new ArrayList<>();
	 /**
	  * The handler switch uses the literals 300 and 400 because these fields are not constants and
	  * cannot be case labels, so these values must stay equal to those labels.
	  */
	 private int ONSUCCESS2 = 300;
	 private int ONFAILURE2 = 400;
	 private final int ONCITYINFO = 100;
	 private boolean tagSelected = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			hintKbTwo();
			break;
		// Finishing without setResult leaves the caller with the default cancelled result.
		case R.id.cancle:
			hintKbTwo();
			finish(); 
			break;
		case R.id.text_search://搜索的方法
			// Only this path sets RESULT_OK. The keyword is read from the edit text at click time;
			// the four filters come from the picker and tag callbacks.
			Intent intent = new Intent();
			intent.putExtra("bedroom", bedroom);
			intent.putExtra("priceType", priceType);
			intent.putExtra("districtId", districtId);
			intent.putExtra("areaId", areaId);
			intent.putExtra("keyword", searchEditText.getText().toString());
			this.setResult(RESULT_OK, intent);
			DebugLog.e("-------shousuolede----bedroom"+bedroom+"priceType."+priceType+"districtId"+districtId+"areaId"+areaId);
			this.finish();
			break;
		case R.id.all_area:
			hintKbTwo();
			pwOptions.showAtLocation(all_area, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.all_price:
			hintKbTwo();
			pwOptions_price.showAtLocation(mLl_price, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.all_huxing:
			hintKbTwo();
			pwOptions_huxing.showAtLocation(mLl_huxing, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.test:
			hintKbTwo();
			break;
		case R.id.titlebar_imgmenu:
			finish();
			break;
		}

	}

	/**
	 * Hides the soft keyboard only when the input method is active and a focused view with a
	 * window token exists, so calls with nothing focused do nothing.
	 */
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
	}

	@Override
	public Object getContentResView() {
		return R.layout.fragment_community_search;
	}
	Tag tag = new Tag(0, "");
	@Override
	public void initView() {
		sp = new SharedPreferenceUtil(this);
		tagCloudLinkView = (TagCloudLinkView) findViewById(R.id.test);
	    tagCloudLinkView.setOnClickListener(this);
		search = (RelativeLayout) findViewById(R.id.search);
		search.setOnClickListener(this);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		//设置搜索
		text_search = (TextView) findViewById(R.id.text_search); 
		text_search.setOnClickListener(this);
		//取消按钮
		cancle = (TextView) findViewById(R.id.cancle);
		cancle.setText(Html.fromHtml("<u>取消</u>"));
		cancle.setOnClickListener(this);
		mLl_price = (LinearLayout) findViewById(R.id.all_price);
		mLl_huxing = (LinearLayout) findViewById(R.id.all_huxing);
		//全部区域
		all_area = (TextView) findViewById(R.id.all_area);
		all_area.setOnClickListener(this);
		mLl_price.setOnClickListener(this);
		mLl_huxing.setOnClickListener(this);
		// Same view as tagCloudLinkView; both fields refer to the tag cloud with id test.
		view_tag = (TagCloudLinkView) findViewById(R.id.test);
		view_tag.setOnTagSelectListener(new TagCloudLinkView.OnTagSelectListener() {
			@Override
			public void onTagSelected(Tag tag, int position) {
				tagSelected = true;
			}
		});
	 // Tag ids map to filters: 1 district, 2 area, 3 price, 4 rooms.
	 view_tag.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
		@Override
		public void onTagDeleted(Tag tag, int position) {
		  if(tag.getId() == 1){
			  districtId = 0;
		  }
		  if(tag.getId() == 2){
			  areaId = 0;
		  }
		  if(tag.getId() == 3){
			  priceType = 0;
		  }
		  if(tag.getId() == 4){
			  bedroom = 0;
		  }
		}
	});
	pwOptions = new OptionsPopupWindow(this);	
	pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
		@Override
		public void onOptionsSelect(int options1, int option2, int options3) {
			// Both old tags are removed first, so picking again replaces them instead of adding
			// duplicates; choosing 不限 leaves no tag.
			view_tag.removeId(1);
			view_tag.removeId(2);
			if(!options1Items.get(options1).equals("不限")){
				view_tag.add(new Tag(1, options1Items.get(options1)));
			}
			// Index 0 of every district's list is the 不限 entry with id "0", so choosing it clears
			// the area tag and sets areaId to 0. A district whose areas have not arrived has no area.
			boolean hasAreas = options1 < options2Items.size();
			if(hasAreas && !options2Items.get(options1).get(option2).equals("不限")){
				view_tag.add(new Tag(2, options2Items.get(options1).get(option2)));
			}
			view_tag.drawTags();
			districtId = Integer.valueOf(optionsIdList.get(options1));
			// Example: districts A (id 5) and B (id 7) with only A's areas loaded make
			// options2Items size 2, so picking B (index 2) gives districtId 7 and areaId 0.
			areaId = hasAreas ? Integer.valueOf(options2IdList.get(options1).get(option2)) : 0;
			DebugLog.e("districtId-"+districtId+"areaId-"+areaId);
		}
	});
	pwOptions_price = new OptionsPopupWindow(this);
	pwOptions_price.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
		@Override
		public void onOptionsSelect(int options1, int option2, int options3) {
			view_tag.removeId(3);
			// priceType is the picker index, so 全部 gives 0 and 1000万以上 gives 4; a tag is added
			// even for 全部.
			priceType = options1;
			view_tag.add(new Tag(3, options1Items_price.get(options1)));
			view_tag.drawTags();
		}
	});
	//全部户型
	pwOptions_huxing = new OptionsPopupWindow(this);
	pwOptions_huxing.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
		@Override
		public void onOptionsSelect(int options1, int option2, int options3) {
			// Reassigns the tag field, which then holds the last room tag chosen.
			tag = new Tag(4, options1Items_huxing.get(options1));
			view_tag.removeId(4);
			view_tag.add(tag);
			view_tag.drawTags();
			bedroom = options1;
		}
	});
	}

	@Override
	public void initData() {
		hinttext = getIntent().getStringExtra("hinttext");
		searchEditText.setHint(hinttext);
		mNetService2 = new NetService();
		// The order of these entries defines the priceType and bedroom values, which are list
		// indexes.
		options1Items_price = new ArrayList<>();
		options1Items_price.add("全部");
		options1Items_price.add("100万以下");
		options1Items_price.add("100-300万");
		options1Items_price.add("300-1000万");
		options1Items_price.add("1000万以上");
		options1Items_huxing = new ArrayList<>();
		options1Items_huxing.add("全部");
		options1Items_huxing.add("一室");
		options1Items_huxing.add("两室");
		options1Items_huxing.add("三室");
		options1Items_huxing.add("三室以上");
		// The district request returns through the handler later, so the price and room pickers
		// are set before any reply is handled.
		getData2();
		pwOptions_huxing.setPicker(options1Items_huxing);
		pwOptions_price.setPicker(options1Items_price);
	}
	@Override
	public void getNetData() {
		
	}
	private NetService mNetService2;
	private void getData2() {
		// The loading indicator is dismissed at the end of handleMessage, first when the district
		// reply or its failure arrives.
		showLoading();
		List<BasicNameValuePair> nameValuePairs2 = new ArrayList<BasicNameValuePair>();
		nameValuePairs2.add(new BasicNameValuePair("cityId", sp.getCityId()+""));
		// Both callbacks only post a message, so all list and picker updates happen in the
		// handler's callback.
		mNetService2.doAsynPostRequest(AppConfig.cityId,
				nameValuePairs2, new HttpCallBack() {
					@Override
					public void onSuccess(String data,int id) {
						Message m = mHandler.obtainMessage();
						m.obj = data;
						m.what = ONSUCCESS2;
						mHandler.sendMessage(m);
					}

					@Override
					public void onFailure(Exception e, String s,int id) {
						DebugLog.e(e.getMessage());
						DebugLog.e(s);
						Message m = mHandler.obtainMessage();
						m.what = ONFAILURE2;
						mHandler.sendMessage(m);
					}
				});
	}
	/**
	 * Index into evaluatebean of the district whose areas are being fetched; it also fixes where
	 * the next area list lands.
	 */
	int ids = 0;
	/**
	 * Fetches one district's areas. A failure posts nothing, so later districts are then not
	 * requested and keep no area list.
	 */
	private void getData3(String getid) {
		List<BasicNameValuePair> nameValuePairs3 = new ArrayList<BasicNameValuePair>();
		nameValuePairs3.add(new BasicNameValuePair("districtId", getid));
		mNetService2.doAsynPostRequest(Integer.valueOf(getid),AppConfig.districtId,
				nameValuePairs3, new HttpCallBack() {
					@Override
					public void onSuccess(String data,int id) {
						Message m = mHandler.obtainMessage();
						m.obj = data;
						m.what = ONCITYINFO;
						mHandler.sendMessage(m);
					}

					@Override
					public void onFailure(Exception e, String s,int id) {
					}
				});
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Example: a reply with districts A and B gives options1Items [不限, A, B],
			// optionsIdList [0, 5, 7] and options2Items [[不限]] before any area request.
			case 300: {
				String data2 = (String) msg.obj;
				String arraydiqulist = null;
				try {
					arraydiqulist = new JSONObject(data2).getJSONArray("dataList")
							.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				evaluatebean = JsonBeans.getJsonList(arraydiqulist,
						new TypeToken<List<EvaluateBean>>() {
						});
				// The 不限 district gets a one-entry 不限 area list so index 0 lines up across all
				// four lists.
				options1Items.add("不限");
				optionsIdList.add("0");
				ArrayList<String> options1Str = new ArrayList<String>();
				options1Str.add("不限");
				options2Items.add(options1Str);
				ArrayList<String> options2IdList_tiem = new ArrayList<String>();
				options2IdList_tiem.add("0");
				options2IdList.add(options2IdList_tiem);
				pwOptions.setPicker(options1Items, options2Items, true);
				number = 0;
				while (number < evaluatebean.size()) {
					options1Items.add(evaluatebean.get(number).getName()
							.toString());
					optionsIdList.add(evaluatebean.get(number).getId()
							.toString());
					number = number + 1;
				}
				ids = 0;
				// districts are loaded one after another, starting with the first
				if (ids < evaluatebean.size()) {
					getData3(evaluatebean.get(ids).getId());
				}
				break;
			}
			case 400:
				sToast("网络请求失败 ");
				break;
			case ONCITYINFO:
				String data = (String) msg.obj;
				try {
					JSONObject object = new JSONObject(data);
					// Only status "1" appends an area list and requests the next district; any
					// other status ends the chain.
					if ("1".equals(object.getString("status"))) {
						String arraydiduanlist = null;
						try {
							arraydiduanlist = object.getJSONArray("dataList").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						List<EvaluateBean> bean = JsonBeans.getJsonList(
								arraydiduanlist,
								new TypeToken<List<EvaluateBean>>() {
								});
						// Each area list starts with 不限 and id "0", so area index 0 always means
						// no area restriction.
						ArrayList<String> options1Str = new ArrayList<String>();
						options1Str.add("不限");
						ArrayList<String> options2IdList_tiem = new ArrayList<String>();
						options2IdList_tiem.add("0");
						for (int i = 0; i < bean.size(); i++) {
							options1Str.add(bean.get(i).getName());
							options2IdList_tiem.add(bean.get(i).getId());
						}
						// Appending in arrival order matches districts because requests run
						// strictly one after another: district ids lands at index ids + 1.
						options2IdList.add(options2IdList_tiem);
						options2Items.add(options1Str);
						pwOptions.setPicker(options1Items, options2Items, true);
						ids++;
						if (ids < evaluatebean.size()) {
							getData3(evaluatebean.get(ids).getId());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Runs after every message type, including failures.
			dismissProgressDia();
			return false;
		}
	});

}
