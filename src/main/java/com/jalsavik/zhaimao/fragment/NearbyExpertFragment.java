/*
 * Shows experts near the user in two tabs, community experts (type "1") and project experts (type
 * "2"), each a pull-to-refresh list under a banner header. A location listener stores the
 * coordinates, and its first fix calls getData2 for the nearby-community line and getData for the
 * current tab's page; getData in turn calls getData3 for that tab's banner. Every network reply is
 * handed to mHandler as a Message code, which routes it to showData, showData2 or showData3 and on
 * to the getJsonData methods that fill expertlist, projectlist or a header. The shared fields
 * chose, page, page2 and radius pick the endpoint, page and range of each request, and also which
 * list a reply is written into. Scroll and touch listeners collapse or expand the search bars and
 * show or hide the pinned hint views.
 */
package com.jalsavik.zhaimao.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.activity.CityActivity;
import com.jalsavik.zhaimao.activity.ExpertMainActivity;
import com.jalsavik.zhaimao.activity.ExpertSearchActivity;
import com.jalsavik.zhaimao.adapter.NearbyExpertAdapter;
import com.jalsavik.zhaimao.adapter.NearbyProjectAdapter;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.NearByExpertBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.NetworkImageHolderView;
import com.jalsavik.zhaimao.zlistview.widget.ZListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近专家
 */
public class NearbyExpertFragment extends BaseFragment {
	private TextView tvdong;
	private TextView tvjing;
	private TextView huadongtouxiang1;
	private TextView huadongtouxiang2;
	/**
	 * Screen x,y pairs that getLocationOnScreen fills for tvdong and tvjing in the touch handler;
	 * index 1 holds the y value that is compared.
	 */
	int location[] = new int[2];
	int location2[] = new int[2];
	private ZListView listview_expert;// 为社区专家
	private ZListView listview_project;
	private ListView listview_meter;
	private boolean isGuide = true;
	private boolean donghua = true;
	private NearbyExpertAdapter mAdapter;
	private NearbyProjectAdapter pAdapter;

	private MyArrayAdapter mArrayAdapter;
	private TextView text_community_expert;
	private TextView text_project_expert;

	private TextView text_title;
	private TextView text_info;
	private ImageView img_background;
	private ConvenientBanner<String> convenientBanner;
	private TextView text_title2;
	private TextView text_info2;
	private ImageView img_background2;
	private ConvenientBanner<String> convenientBanner2;

	private LinearLayout search;
	private ImageView img_search;

	private LinearLayout search2;
	private ImageView img_search2;

	private boolean donghua2 = true;
	private RelativeLayout relative;
	private RelativeLayout relative2;

	private SharedPreferences settings;
	private LocationClientOption mOption;// 声明LocationClientOption对象
	public LocationClient client = null;// 声明LocationClient对象
	private double mLatitude = 0.0;// 用于记录当前的纬度
	private double mLongitude = 0.0;// 用于记录当前的经度
	private String city = "";// 用于记录当前的城市
	private LinearLayout titlebar_city;
	private LinearLayout titlebar_meter;
	TextView text_result_city;
	private String where;
	private TextView now_location;// 当前位置(街道)

	private TextView meter;// 几公里
	private List<String> list_img = new ArrayList<String>();
	private List<String> list_img2 = new ArrayList<String>();

	private Handler handler = new Handler();
	private NetService mNetService;
	private List<NearByExpertBean> expertlist = new ArrayList<NearByExpertBean>();
	private List<NearByExpertBean> projectlist = new ArrayList<NearByExpertBean>();

	private List<String> listString = new ArrayList<String>();
	/**
	 * Search range in metres sent with every list request; the meter popup sets it to 500, 1000 or
	 * 1500, matching the entries of listString.
	 */
	private int radius = 500;
	boolean mHasMenu;
	/**
	 * True while the community tab is selected; getData, getJsonData, getJsonData3, onResume and
	 * onPause read it to pick the endpoint, list, header and banner.
	 */
	boolean chose = true;
	/**
	 * True while listview_meter is hidden, so the next titlebar_meter click shows it.
	 */
	boolean chose2 = true;
	/**
	 * True until the first location fix, so the initial list load runs only once.
	 */
	boolean huidiao = true;// 定位
	/**
	 * Cleared in onResume before location starts, which makes every later fix refresh the
	 * nearby-community line.
	 */
	boolean shuaxindidian = true;

	/**
	 * Tab type passed to ExpertSearchActivity; it holds the same "1" or "2" value that getData
	 * sends to getData3.
	 */
	private String type = "1";
	private int requestCode = 2221;
	/**
	 * These codes equal the literal cases in mHandler (100 to 600); a change here must be mirrored
	 * there.
	 */
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;
	private int ONSUCCESS2 = 300;
	private int ONFAILURE2 = 400;
	private int ONSUCCESS3 = 500;
	private int ONFAILURE3 = 600;
	/**
	 * Page number of the project list; page2 below belongs to the community list.
	 */
	private int page = 1;
	private int page2 = 1;
	/**
	 * Last first-visible row of listview_expert, read by the community tab click to decide whether
	 * the pinned hint should be shown again.
	 */
	private int index = 0;
	/**
	 * True while the project tab is shown; it keeps the community list's scroll listener from
	 * toggling the hint views.
	 */
	private boolean isChange = false;
	SharedPreferenceUtil sp;
	Random r;

	/**
	 * Network callbacks send their replies here as Messages, so JSON parsing and view updates run
	 * on this handler's looper thread rather than inside the callback.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Both list endpoints post code 100, so showData decides by the value of chose at the
			// moment the reply is handled, not when the request was sent.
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
				DebugLog.e(data2);
				try {
					showData2(data2);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 400:
				sToast("附近社区请求失败 ");
				break;
			case 500:
				String data3 = (String) msg.obj;
				DebugLog.e(data3);
				try {
					showData3(data3);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 600:
				sToast("宣传图片和文字请求失败 ");
				break;
			default:
				break;
			}
			// The progress dialog is dismissed after every message, whether it carried success,
			// failure or an unknown code.
			dismissProgressDia();
			return false;
		}
	});

	/**
	 * Only status "1" fills the banner header; any other status shows a toast and leaves the
	 * header as it was.
	 */
	private void showData3(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		if ("1".equals(jsonObject.getString("status"))) {
			getJsonData3(jsonObject);
		} else {
			sToast("获取数据失败 ");
		}
	}

	private void showData2(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		// Status "1006" falls back to the street from the last location fix; any other status is
		// read as containing a "community" string.
		if ("1006".equals(jsonObject.getString("status"))) {

			now_location.setText("当前位置：" + where + "附近");
		} else {
			getJsonData2(jsonObject);
		}
	}

	private void showData(String data) throws JSONException {

		JSONObject jsonObject = new JSONObject(data);
		// A JSONException thrown here is caught and printed in mHandler, so bad JSON leaves the
		// list unchanged.
		if ("1".equals(jsonObject.getString("status"))) {
			getJsonData(jsonObject);
		} else {
			sToast("获取数据失败 ");
		}
	}

	private BDLocationListener locLis = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation res) {

			// 获取纬度信息
			mLatitude = res.getLatitude();
			// 获取经度信息
			mLongitude = res.getLongitude();
			// 获取城市信息
			city = res.getCity();
			// 获取位置信息(街道)
			where = res.getStreet();

			// The community line is requested before the list; both use the coordinates just
			// stored, which is why neither runs before the first fix.
			if (huidiao) {
				getData2();// 首次获取附近社区/附近专家

				getData();// 请求网络,需要定位后才常获取的到,否则经纬度为空
			}
			huidiao = false;

			// After onResume, shuaxindidian is false, so the first fix sends getData2 here as well
			// as in the block above, and each later fix sends it again.
			if (!shuaxindidian) {

				getData2();// 重新定位后,更新顶部数据

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_nearbyexpert;
	}

	@Override
	protected void initFragment() {
		setHasOptionsMenu(true);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		// The four search views open the same screen; a hint is added only when the clicked view's
		// tab matches the current type.
		switch (v.getId()) {

		case R.id.search:
			Intent intent2 = new Intent(getActivity(), ExpertSearchActivity.class);
			intent2.putExtra("type", type);
			if (type.equals("1")) {
				intent2.putExtra("hinttext", "请输入小区名/地名/专家名");
			}
			startActivity(intent2);
			break;
		case R.id.img_search:
			Intent intent3 = new Intent(getActivity(), ExpertSearchActivity.class);
			intent3.putExtra("type", type);
			if (type.equals("1")) {
				intent3.putExtra("hinttext", "请输入小区名/地名/专家名");
			}
			startActivity(intent3);
			break;

		case R.id.search2:
			Intent intent5 = new Intent(getActivity(), ExpertSearchActivity.class);
			intent5.putExtra("type", type);
			if (type.equals("2")) {
				intent5.putExtra("hinttext", "请输入楼盘名/地名/专家名");
			}
			startActivity(intent5);
			break;
		case R.id.img_search2:
			Intent intent4 = new Intent(getActivity(), ExpertSearchActivity.class);
			if (type.equals("2")) {
				intent4.putExtra("hinttext", "请输入楼盘名/地名/专家名");
			}
			intent4.putExtra("type", type);
			startActivity(intent4);
			break;
		// Hiding both guide overlays and storing main_first as false makes initView hide them at
		// once on later starts.
		case R.id.relative:
			relative.setVisibility(View.GONE);
			relative2.setVisibility(View.GONE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("main_first", false);
			editor.commit();

			break;
		// The city screen's reply is handled in onActivityResult, which checks requestCode and the
		// result code 9900.
		case R.id.titlebar_city:
			Intent intent = new Intent(getActivity(), CityActivity.class);
			intent.putExtra("city", city);
			startActivityForResult(intent, requestCode);
			break;

		case R.id.text_community_expert:
			isChange = false;
			// An index of 2 or more means the header has scrolled away, so the pinned hint is
			// restored on returning to this tab.
			if (index >= 2) {
				if (huadongtouxiang2.getVisibility() == View.GONE) {
					huadongtouxiang2.setVisibility(View.VISIBLE);
					huadongtouxiang1.setVisibility(View.GONE);
				}
			}
			chose = true;
			type = "1";
			text_project_expert.setBackgroundResource(R.drawable.circle_rectang_news_tag);
			text_project_expert.setTextColor(0xFFFF6633);
			text_community_expert.setBackgroundResource(R.drawable.huangbeijing);
			text_community_expert.setTextColor(0xFFFFFFFF);
			listview_expert.setVisibility(View.VISIBLE);
			listview_project.setVisibility(View.INVISIBLE);

			// donghua is true while the community search bar is expanded, so the bar comes back
			// only in the state the scroll listener left it in.
			if (donghua) {
				search.setVisibility(View.VISIBLE);
			}
			if (!donghua) {
				search.setVisibility(View.GONE);
			}
			img_search.setVisibility(View.VISIBLE);
			img_search2.setVisibility(View.INVISIBLE);
			search2.setVisibility(View.INVISIBLE);

			// The tab shows its first page again, which replaces the rows it had.
			page2 = 1;
			getData();
			break;
		case R.id.text_project_expert:
			isChange = true;
			huadongtouxiang2.setVisibility(View.GONE);
			chose = false;
			type = "2";
			text_community_expert.setBackgroundResource(R.drawable.circle_rectang_news_tag);
			text_community_expert.setTextColor(0xFFFF6633);
			text_project_expert.setTextColor(0xFFFFFFFF);
			text_project_expert.setBackgroundResource(R.drawable.huangbeijing);
			listview_expert.setVisibility(View.INVISIBLE);
			listview_project.setVisibility(View.VISIBLE);
			if (donghua2) {
				search2.setVisibility(View.VISIBLE);
			}
			if (!donghua2) {
				search2.setVisibility(View.GONE);
			}
			img_search2.setVisibility(View.VISIBLE);
			img_search.setVisibility(View.INVISIBLE);
			search.setVisibility(View.INVISIBLE);
			// Resetting the project page makes getJsonData clear projectlist before adding the
			// first page of the reply.
			page = 1;
			getData();
			break;

		case R.id.titlebar_meter:
			// Each click flips the popup; setAdapter runs on every opening, which rebuilds its
			// rows from listString.
			if (chose2) {
				listview_meter.setVisibility(View.VISIBLE);
				listview_meter.setAdapter(mArrayAdapter);
				chose2 = false;
			} else if (!chose2) {
				listview_meter.setVisibility(View.INVISIBLE);
				chose2 = true;
			}
			break;
		}

	}

	protected void initView() {

		sp = new SharedPreferenceUtil(getActivity());
		loginEMChat(sp.getId());

		search = (LinearLayout) findViewById(R.id.search);
		search.setOnClickListener(this);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setOnClickListener(this);

		search2 = (LinearLayout) findViewById(R.id.search2);
		search2.setOnClickListener(this);
		img_search2 = (ImageView) findViewById(R.id.img_search2);
		img_search2.setOnClickListener(this);

		huadongtouxiang2 = (TextView) findViewById(R.id.huadongtouxiang2);
		huadongtouxiang1 = (TextView) findViewById(R.id.huadongtouxiang1);

		relative = (RelativeLayout) findViewById(R.id.relative);
		// relative2 is looked up in the host activity's layout, not in this fragment's view, so
		// the activity must contain that id.
		relative2 = (RelativeLayout) getActivity().findViewById(R.id.relative2);

		// 判断是否首次加载
		settings = getActivity().getSharedPreferences("first_time", Context.MODE_PRIVATE);
		// The stored flag is true until the guide overlay is dismissed once in onClick.
		isGuide = settings.getBoolean("main_first", true);

		if (!isGuide) {
			relative.setVisibility(View.GONE);
			relative2.setVisibility(View.GONE);
		}
		relative.setOnClickListener(this);

		// Each list gets its own inflated copy of heard_expert, so the two tabs keep separate
		// titles, info texts, backgrounds and banners.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.heard_expert, null);

		text_info = (TextView) v.findViewById(R.id.text_info);
		text_title = (TextView) v.findViewById(R.id.text_title);

		img_background = (ImageView) v.findViewById(R.id.img_background);
		convenientBanner = (ConvenientBanner<String>) v.findViewById(R.id.convenientBanner);
		// The touch handler below shows the pinned swipe hint once the list's header title has
		// scrolled up to it.
		tvdong = text_title;
		tvjing = huadongtouxiang2;

		View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.heard_expert, null);

		text_info2 = (TextView) v2.findViewById(R.id.text_info);
		text_title2 = (TextView) v2.findViewById(R.id.text_title);

		img_background2 = (ImageView) v2.findViewById(R.id.img_background);

		convenientBanner2 = (ConvenientBanner<String>) v2.findViewById(R.id.convenientBanner);

		// 顶部显示位置-城市
		text_result_city = (TextView) rootView.findViewById(R.id.text_result_city);

		meter = (TextView) rootView.findViewById(R.id.text_result_meter);

		now_location = (TextView) rootView.findViewById(R.id.now_location);

		// 顶部为社区
		text_community_expert = (TextView) rootView.findViewById(R.id.text_community_expert);
		text_community_expert.setOnClickListener(this);
		// 顶部为项目
		text_project_expert = (TextView) rootView.findViewById(R.id.text_project_expert);
		text_project_expert.setOnClickListener(this);

		titlebar_city = (LinearLayout) rootView.findViewById(R.id.titlebar_city);
		titlebar_meter = (LinearLayout) rootView.findViewById(R.id.titlebar_meter);

		titlebar_city.setOnClickListener(this);
		titlebar_meter.setOnClickListener(this);

		mArrayAdapter = new MyArrayAdapter();

		// Rows of this popup are filled by MyArrayAdapter from listString, which initData fills.
		listview_meter = (ListView) rootView.findViewById(R.id.listview_meter);

		listview_meter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions map in listString order: 0 is 500 m, 1 is 1000 m, 2 is 1500 m; any
				// other position keeps the previous radius.
				if (position == 0) {
					radius = 500;
				}

				if (position == 1) {
					radius = 1000;
				}
				if (position == 2) {
					radius = 1500;
				}

				// Both lists and both pages are reset because the new radius applies to each tab,
				// though only the current tab is fetched now.
				expertlist.clear();
				projectlist.clear();
				page = 1;
				page2 = 1;
				getData();

				listview_meter.setVisibility(View.INVISIBLE);
				meter.setText(listString.get(position).toString());
			}
		});

		listview_project = (ZListView) rootView.findViewById(R.id.listview_project);
		listview_project.addHeaderView(v2);
		// 设置下拉刷新监听器和加载更多监听器
		listview_project.setXListViewListener(new ZListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 当下拉刷新时，这里面的方法就会被调用
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// projectlist is cleared at once here, while the community refresh below
						// leaves expertlist to getJsonData, which clears it when page2 is 1.
						projectlist.clear();
						page = 1;
						getData();
						listview_project.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// 当加载更多时，这里面的方法就会被调用
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// page is raised before the request, so the reply appends the next page;
						// for example page 1 becomes 2 and rows 21 onward are added.
						page++;
						getData();
						listview_project.stopLoadMore();
					}
				}, 1000);
			}

		});

		listview_expert = (ZListView) rootView.findViewById(R.id.listview_expert);
		listview_expert.addHeaderView(v);
		// 设置下拉刷新监听器和加载更多监听器
		listview_expert.setXListViewListener(new ZListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 当下拉刷新时，这里面的方法就会被调用
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Setting page2 to 1 makes getJsonData replace expertlist with the reply
						// instead of appending.
						page2 = 1;
						getData();
						listview_expert.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// 当加载更多时，这里面的方法就会被调用
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The next community page is requested; load more is only enabled after a
						// reply of 20 or more rows.
						page2++;
						getData();
						listview_expert.stopLoadMore();

					}
				}, 1000);
			}

		});

		// 添加控件滑动监听
		listview_expert.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// firstVisibleItem counts the added header too, so 2 or more means the banner
				// header has scrolled out of sight.
				index = firstVisibleItem;
				if (firstVisibleItem >= 2 && !isChange) {
					if (huadongtouxiang2.getVisibility() == View.GONE) {
						huadongtouxiang2.setVisibility(View.VISIBLE);
						huadongtouxiang1.setVisibility(View.GONE);

					}

				} else {
					if (firstVisibleItem < 2 && !isChange) {
						if (huadongtouxiang2.getVisibility() == View.VISIBLE) {
							huadongtouxiang2.setVisibility(View.GONE);
							huadongtouxiang1.setVisibility(View.GONE);
						}
					}

				}

				// The bar is expanded only at the very top with at most 6 rows visible; anything
				// else collapses it, and donghua keeps each animation from restarting on every
				// scroll event.
				if (firstVisibleItem == 0 && visibleItemCount <= 6) {
					if (!donghua) {
						img_search.setBackgroundResource(R.drawable.seach_bg);
						img_search.setImageResource(R.drawable.multi_search_ico);
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.search2);
						search.startAnimation(animation);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								search.setVisibility(View.VISIBLE);
								search.setBackgroundResource(R.drawable.circle_rectangle_edittext_multi_search);

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

							}
						});
					}
					donghua = true;
				} else if (donghua) {
					// donghua is cleared before the animation starts, so later scroll events do
					// not start it again; the bar is set to GONE only when the animation ends.
					donghua = false;
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.search);
					search.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							img_search.setBackgroundResource(R.drawable.yuan);
							img_search.setImageResource(R.drawable.search2);
							search.setBackgroundColor(0xFFFF6633);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							search.setVisibility(View.GONE);
						}
					});
				}

			}
		});

		listview_project.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same expand and collapse logic as the community list, but with donghua2 and the
				// project search views.
				if (firstVisibleItem == 0 && visibleItemCount <= 6) {
					if (!donghua2) {
						img_search2.setBackgroundResource(R.drawable.seach_bg);
						img_search2.setImageResource(R.drawable.multi_search_ico);
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.search2);
						search2.startAnimation(animation);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								search2.setVisibility(View.VISIBLE);
								search2.setBackgroundResource(R.drawable.circle_rectangle_edittext_multi_search);

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

							}
						});
					}
					donghua2 = true;
				} else if (donghua2) {
					donghua2 = false;
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.search);
					search2.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							img_search2.setBackgroundResource(R.drawable.yuan);
							img_search2.setImageResource(R.drawable.search2);
							search2.setBackgroundColor(0xFFFF6633);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							search2.setVisibility(View.GONE);
						}
					});
				}

			}
		});

		mAdapter = new NearbyExpertAdapter(getActivity(), expertlist);

		pAdapter = new NearbyProjectAdapter(getActivity(), projectlist);

		// Load more starts disabled and is turned on by getJsonData once a reply shows there may
		// be another page.
		listview_project.setPullLoadEnable(false);
		listview_project.setPullRefreshEnable(true);
		listview_project.setAdapter(pAdapter);

		listview_expert.setPullLoadEnable(false);
		listview_expert.setPullRefreshEnable(true);
		listview_expert.setAdapter(mAdapter);

		// 列表点击事件
		listview_expert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ExpertMainActivity.class);

				// The position is reduced by 2 to reach the list row, so position 2 opens
				// expertlist.get(0); the expert id is passed as a string.
				String number = expertlist.get(position - 2).getId() + "";
				intent.putExtra("id", number);
				startActivity(intent);

			}
		});
		listview_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ExpertMainActivity.class);
				// Same offset as the community list; every expert from every project group sits
				// flat in projectlist, so the position indexes it directly.
				String number = projectlist.get(position - 2).getId() + "";
				intent.putExtra("id", number);
				startActivity(intent);

			}
		});

		ImageUtil.initImageLoader(getActivity(), R.drawable.header);

		// 监听社区的listview
		listview_expert.setOnTouchListener(new View.OnTouchListener() {
			private int lastY = 0;
			// The message code that marks this listener's own polling messages.
			private int touchEventId = -9983761;

			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == touchEventId) {
						// While getScrollY still changes, the handler reposts itself every 5 ms
						// and compares the header title's screen y with the pinned hint's; the
						// hint shows once the title has reached or passed it.
						if (lastY != listview_expert.getScrollY()) {// 就是滑动过程
							handler.sendMessageDelayed(handler.obtainMessage(touchEventId, listview_expert), 5);
							lastY = listview_expert.getScrollY();

							tvdong.getLocationOnScreen(location);
							tvjing.getLocationOnScreen(location2);
							if (location[1] <= location2[1]) {
								tvjing.setVisibility(View.VISIBLE);
							} else {
								tvjing.setVisibility(View.GONE);
							}
						}
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Both moving and lifting the finger start the polling, so a fling keeps being
				// tracked after the finger is up.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {// 触摸中啦
					// 不断发送消息，判断滚动差
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {// 手抬啦
					// 不断发送消息，判断滚动差
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);

				}

				// Returning false leaves the touch event to the list, so scrolling and item clicks
				// keep working.
				return false;
			}

		});

	}

	protected void initData() {
		mNetService = new NetService();
		// The three labels must stay in the same order as the radius mapping in the meter item
		// click listener.
		listString.clear();
		listString.add("500m");
		listString.add("1000m");
		listString.add("1500m");

		// Only the community banner is requested at start; the list waits for the first location
		// fix.
		getData3("1");

	}

	// 更换城市
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a reply with result code 9900 from the city screen is acted upon; the new city name
		// is read from the "city" extra.
		if (this.requestCode == requestCode) {
			if (resultCode == 9900) {
				text_result_city.setText(data.getStringExtra("city"));
				page = 1;
				page2 = 1;
				// Only the current tab's list is cleared and refetched; both page counters are
				// reset, so the other tab reloads page 1 on its next fetch.
				if (chose) {
					expertlist.clear();
					getData2();// 附近社区/附近专家
					getData();
					getData3("1");

				} else {
					projectlist.clear();
					getData2();// 附近社区/附近专家
					getData();
					getData3("2");

				}
			}
		}
	}

	/**
	 * Sends the stored coordinates; before the first fix they are still 0.0, and the reply arrives
	 * in mHandler as code 300 or 400.
	 */
	private void getData2() {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("latitude", mLatitude + ""));
		nameValuePairs.add(new BasicNameValuePair("longitude", mLongitude + ""));

		mNetService.doAsynPostRequest(AppConfig.GETLOCATIONCOMMUNITY, nameValuePairs, new HttpCallBack() {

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

	// 获取广告信息
	private void getData3(String type2) {
		// The loading dialog shown here is dismissed when mHandler handles the reply code 500 or
		// 600.
		showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("type", type2));
		nameValuePairs.add(new BasicNameValuePair("cityId", sp.getCityId()));
		mNetService.doAsynPostRequest(AppConfig.PAGEINFO, nameValuePairs, new HttpCallBack() {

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

	// 获取数据(定位后才刷新)
	private void getData() {
		showLoading();
		// 判断是否登录,若登录,数据根据userid获取
		String sp_id = sp.getId();// 是已经登录的用户id
		// With an empty user id no request is sent at all.
		if ("".equals(sp_id))// 没登录
		{

		} else {

			// Both branches send the same parameters; they differ in endpoint, page counter and
			// banner type, and reply with the same message codes.
			if (chose) {
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("userId", sp_id));
				nameValuePairs.add(new BasicNameValuePair("currentPage", page2 + ""));
				nameValuePairs.add(new BasicNameValuePair("latitude", mLatitude + ""));
				nameValuePairs.add(new BasicNameValuePair("longitude", mLongitude + ""));
				nameValuePairs.add(new BasicNameValuePair("cityId", sp.getCityId()));
				nameValuePairs.add(new BasicNameValuePair("radius", radius + ""));

				mNetService.doAsynPostRequest(AppConfig.NEARBYEXPERTCOMMUNITY, nameValuePairs, new HttpCallBack() {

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

				// Each list fetch also refreshes that tab's banner header, so the banner follows
				// every page change.
				getData3("1");

			} else if (!chose) {
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("userId", sp_id));
				nameValuePairs.add(new BasicNameValuePair("currentPage", page + ""));
				nameValuePairs.add(new BasicNameValuePair("latitude", mLatitude + ""));
				nameValuePairs.add(new BasicNameValuePair("longitude", mLongitude + ""));
				nameValuePairs.add(new BasicNameValuePair("cityId", sp.getCityId()));
				nameValuePairs.add(new BasicNameValuePair("radius", radius + ""));

				mNetService.doAsynPostRequest(AppConfig.NEARBYEXPERTPROJECT, nameValuePairs, new HttpCallBack() {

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

				getData3("2");
			}

		}
	}

	private void getJsonData(JSONObject jsonObject) throws JSONException {

		if (chose) {
			String arraycommunitylist = jsonObject.getJSONArray("dataList").toString();
			List<NearByExpertBean> nearbylist = JsonBeans.getJsonList(arraycommunitylist, new TypeToken<List<NearByExpertBean>>() {
			});

			// A reply of 20 or more rows is treated as a full page and enables load more; for
			// example 20 rows enables it and 19 disables it.
			if (nearbylist != null && nearbylist.size() >= 20) {
				// 数据大于一页
				listview_expert.setPullLoadEnable(true);
			} else {
				listview_expert.setPullLoadEnable(false);
			}

			// Page 1 replaces the old rows, while any later page appends to them.
			if (page2 == 1) {
				expertlist.clear();
			}

			expertlist.addAll(nearbylist);
			mAdapter.notifyDataSetChanged();

		}
		if (!chose) {
			if (page == 1) {
				projectlist.clear();
			}
			JSONArray jsonarray = jsonObject.getJSONArray("dataList");

			JSONObject object = new JSONObject();

			String arrayprojectlist1 = jsonObject.getJSONArray("dataList").toString();
			List<NearByExpertBean> community = JsonBeans.getJsonList(arrayprojectlist1, new TypeToken<List<NearByExpertBean>>() {
			});

			// Each dataList entry is a project group: its subList experts are added in order, so
			// groups of 3 and 2 experts add 5 rows.
			for (int i = 0; i < jsonarray.length(); i++) {

				object = jsonarray.getJSONObject(i);

				String arrayprojectlist = object.getJSONArray("subList").toString();

				List<NearByExpertBean> project = JsonBeans.getJsonList(arrayprojectlist, new TypeToken<List<NearByExpertBean>>() {
				});

				List<NearByExpertBean> plist = new ArrayList<NearByExpertBean>();
				for (int j = 0; j < project.size(); j++) {
					plist.add(project.get(j));
				}

				// projectlist holds the same objects as project, so the community name set on the
				// first expert below still shows up in the list.
				projectlist.addAll(project);
				pAdapter.notifyDataSetChanged();
				// 给第一个添加小区
				if (!project.isEmpty()) {
					// Only the first expert of each group carries the group's community name,
					// which lets the adapter head each group with it.
					project.get(0).setCommunity(object.getString("community").toString());
				}
			}

			// Load more is always enabled on the project tab, whatever the reply's size.
			listview_project.setPullLoadEnable(true);

		}

	}

	// 广告信息
	private void getJsonData3(JSONObject jsonObject) throws JSONException {
		if (chose) {
			String heardimg = jsonObject.getJSONArray("imgUrlList").toString();
			List<String> heardimg2 = JsonBeans.getJsonList(heardimg, new TypeToken<List<String>>() {
			});
			// New image URLs are appended to list_img, so the list grows with each banner reply;
			// an empty reply leaves the background unchanged.
			if (heardimg2.size() != 0) {
				list_img.addAll(heardimg2);

				// Math.random() times the batch size, truncated, gives an index from 0 to size
				// minus 1; a batch of 3 gives 0, 1 or 2.
				ImageUtil.load(list_img.get((int) (Math.random() * heardimg2.size())), img_background);
			}
			// The banner is set even when the list is empty, and then shows no pages.
			convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {

				@Override
				public NetworkImageHolderView createHolder() {
					return new NetworkImageHolderView();
				}
			}, heardimg2);
			text_title.setText(jsonObject.getString("title"));
			text_info.setText(jsonObject.getString("info"));

		}
		if (!chose) {
			String heardimg = jsonObject.getJSONArray("imgUrlList").toString();
			List<String> heardimg2 = JsonBeans.getJsonList(heardimg, new TypeToken<List<String>>() {
			});
			if (heardimg2.size() != 0) {
				list_img2.addAll(heardimg2);

				ImageUtil.load(list_img2.get((int) (Math.random() * heardimg2.size())), img_background2);
			}
			convenientBanner2.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {

				@Override
				public NetworkImageHolderView createHolder() {
					return new NetworkImageHolderView();
				}
			}, heardimg2);
			text_title2.setText(jsonObject.getString("title"));
			text_info2.setText(jsonObject.getString("info"));
		}

	}

	// 附近小区(定位后刷新)
	private void getJsonData2(JSONObject jsonObject) throws JSONException {

		// The community text from the reply replaces the "current location" line.
		String nearbycommunity = jsonObject.getString("community").toString();
		now_location.setText(nearbycommunity);

	}

	// 激活定位
	private void initLocation() {

		// A new client is built on each call, and onResume calls this every time; onPause stops
		// the client field, which then refers to the newest one.
		client = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度模式
		option.setCoorType("bd09ll");
		// A scan span of 5000 ms asks the location library for a fresh fix about every five
		// seconds, each one arriving in locLis.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);// 设置是否需要地址
		option.setOpenGps(true);// 是否打开GPS
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);// 是否需要位置描述信息
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		client.setLocOption(option);
		// The listener is registered before start, so the first fix is not missed; requestLocation
		// asks for a fix right away.
		client.registerNotifyLocationListener(locLis);
		client.start();

		client.requestLocation();

	}

	/**
	 * Serves the meter popup's rows straight from listString, so it changes whenever that list
	 * does.
	 */
	class MyArrayAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		public MyArrayAdapter() {
		}

		@Override
		public int getCount() {
			return listString.size();
		}

		@Override
		public Object getItem(int position) {
			return listString.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are reused: a new view and holder are made only when convertView is null;
			// otherwise the cached TextView is reused from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_community_sort, parent, false);
				vh = new ViewHolder();
				vh.item_meter = (TextView) convertView.findViewById(R.id.item_sort_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.item_meter.setText(listString.get(position).toString());
			return convertView;
		}
	}

	private class ViewHolder {
		TextView item_meter;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the visible tab's banner auto-turns, moving one page every 5000 ms.
		if (chose) {
			convenientBanner.startTurning(5000);
		}
		if (!chose) {
			convenientBanner2.startTurning(5000);
		}

		// shuaxindidian is cleared before location starts, so each fix after this resume also
		// refreshes the community line.
		shuaxindidian = false;
		initLocation();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping the client ends location callbacks while the fragment is paused; onResume
		// builds and starts a new one.
		client.stop();
		if (chose) {
			convenientBanner.stopTurning();
		}
		if (!chose) {
			convenientBanner2.stopTurning();
		}
	}

}// end NearbyExpertFragment
