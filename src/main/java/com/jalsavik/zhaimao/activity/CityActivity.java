/*
 * Lets the user pick a city from a server list, sorted by the pinyin of each name. initData shows
 * the current city passed in, then getData2 requests the list. mHandler hands the reply to
 * showData and getJsonData, which merge every group's cityList into list, rebuild the entries with
 * sort letters in filledData, sort them and attach SortAdapter. Choosing a city, either from the
 * list or from the current-city label, saves its id through SharedPreferenceUtil and finishes with
 * result code 9900 and the city name in the "city" extra.
 */
package com.jalsavik.zhaimao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.sortlistview.CharacterParser;
import com.jalsavik.zhaimao.sortlistview.PinyinComparator;
import com.jalsavik.zhaimao.sortlistview.SideBar;
import com.jalsavik.zhaimao.sortlistview.SortAdapter;
import com.jalsavik.zhaimao.sortlistview.SortModel;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends BaseActivity {

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private TextView titlebar_title;
	private TextView text_city;
	/**
	 * Current city name taken from the launching intent. Tapping the label compares this name
	 * against the loaded names.
	 */
	private String city = "";

	private List<SortModel> list = new ArrayList<SortModel>();
	private NetService mNetService;
	private String cityId = "1";
	SharedPreferenceUtil sp;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Sorted copy of list that backs the adapter; it stays empty until the reply is parsed.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private int ONSUCCESS = 100, ONFAILURE = 200;

	/**
	 * Runs on the looper of the thread that built the activity. what 100 carries the reply text
	 * and 200 marks a failure, and the loading dialog is dismissed in both cases.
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
			case 200:
				sToast("网络请求失败 ");
				break;
			}
			dismissProgressDia();
			return false;
		}

	});

	private void showData(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		String status = jsonObject.getString("status");
		if ("1".equals(status)) {
			this.getJsonData(jsonObject);
		} else {
			sToast("获取数据失败 ");
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public Object getContentResView() {
		return R.layout.activity_get_city;
	}

	@Override
	public void initView() {
		sp=new SharedPreferenceUtil(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("切换城市");
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		text_city = (TextView) findViewById(R.id.city);
		// Looks for a loaded city whose name equals the current city. On a match, it saves that
		// city's id and returns its name. Before the list has loaded, or when nothing matches, the
		// tap does nothing.
		text_city.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (int i = 0; i < SourceDateList.size(); i++) {
					if (city.equals(SourceDateList.get(i).getName())) {
						cityId = SourceDateList.get(i).getId().toString();
						sp.setCityId(cityId);
						setResult(9900,
								new Intent().putExtra("city", ((SortModel) adapter.getItem(i)).getName()));
						finish();
					}
				}
			}
		});
		sideBar.setTextView(dialog);

		// Jumps the list to the first city filed under the letter touched on the side bar.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection returns -1 when no city starts with that letter, and there is
				// no adapter until the cities have loaded. In those cases the list does not move.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		// Saves the tapped city's id and returns its name with result code 9900. The toast uses
		// the application context, so it can still show after finish.
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityId = ((SortModel) adapter.getItem(position)).getId().toString();
				sp.setCityId(cityId);
				setResult(9900,
						new Intent().putExtra("city", ((SortModel) adapter.getItem(position)).getName()));
				finish();
				Toast.makeText(getApplication(), ((SortModel) adapter.getItem(position)).getName(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void initData() {
		city = getIntent().getStringExtra("city");
		text_city.setText(city);
		mNetService = new NetService();
		this.getData2();
	}

	@Override
	public void getNetData() {

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param names
	 * @return
	 */
	private List<SortModel> filledData(String[] names) {
		// Pairs names[i] with the id of list.get(i), so names must follow list's order, as
		// getJsonData builds them. The sort letter is the upper-cased first letter of the pinyin,
		// for example "B" for a name whose pinyin starts with "b". Anything outside A to Z is
		// filed under "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < names.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(names[i]);
			sortModel.setId(list.get(i).getId());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(names[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Posts an empty parameter list to GETCITY and forwards the reply or the failure to mHandler
	 * as a message.
	 */
	private void getData2() {
		showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		mNetService.doAsynPostRequest(AppConfig.GETCITY, nameValuePairs, new HttpCallBack() {

			public void onSuccess(String data, int id) {
				Message m = mHandler.obtainMessage();
				m.obj = data;
				m.what = ONSUCCESS;
				mHandler.sendMessage(m);
			}

			@Override
			public void onFailure(Exception e, String strMsg, int id) {
				DebugLog.e(e.getMessage());
				DebugLog.e(strMsg);
				Message m = mHandler.obtainMessage();
				m.what = ONFAILURE;
				mHandler.sendMessage(m);
			}
		});
	}

	/**
	 * 解析json数据
	 * 
	 * @param mJsonObject
	 * @throws JSONException
	 */
	private void getJsonData(JSONObject mJsonObject) throws JSONException {
		// Each dataList entry must hold a cityList array, or JSONException reaches the handler.
		// Cities from all groups are appended to list in reply order before sorting.
		JSONArray jsonarray = mJsonObject.getJSONArray("dataList");
		for (int i = 0; i < jsonarray.length(); i++) {
			String cltyarray = jsonarray.getJSONObject(i).getJSONArray("cityList").toString();
			List<SortModel> beans = JsonBeans.getJsonList(cltyarray,
					new TypeToken<List<SortModel>>() {
					});
			list.addAll(beans);
		}
		// filledData builds new SortModel objects with the name, its id from list and the sort
		// letter, so the sorted SourceDateList keeps each city's own id.
		String[] cityNames = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			cityNames[i] = list.get(i).getName();
			DebugLog.e("beansbeans" + list.get(i).getName());
			DebugLog.e("arrayarray" + cityNames[i].toString());
		}
		SourceDateList = filledData(cityNames);
		DebugLog.e("SourceDateListSourceDateList" + SourceDateList.toString());
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		// A new adapter is made for the sorted list. Until this line runs, the side bar listener
		// finds no adapter and leaves the list where it is.
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

	}
}
