/*
 * Loads the signed-in user's timeline from the server, flattens its month, date and entry nesting
 * into one list of Row objects, and shows that list through an adapter with three view types.
 * initFragment resets rows, attaches the adapter and starts getData. The network callback only
 * posts the reply body to mHandler, whose showData parses it, refills rows and calls
 * notifyDataSetChanged. rows is the only data the adapter reads, so it should change only inside
 * showData, followed by a notify. The loading dialog that getData shows is dismissed by mHandler
 * after either outcome.
 */
package com.jalsavik.zhaimao.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.activity.CalenderActivity;
import com.jalsavik.zhaimao.activity.ExpertMainActivity;
import com.jalsavik.zhaimao.activity.HouseResouseInfoActivity;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.TimelineBean;
import com.jalsavik.zhaimao.model.TimelineBean1;
import com.jalsavik.zhaimao.model.TimelineBean2;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.JsonBeans;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带看排期: the user's viewing timeline (TIMELINE) from today on, grouped by month and date. An
 * entry's avatar opens the expert, the entry itself opens the house; the calendar button opens
 * CalenderActivity on this month.
 */
public class ManagementFragment extends BaseFragment {
	/**
	 * View-type codes kept in Row.type and returned unchanged by getItemViewType. ListView
	 * requires types from 0 to getViewTypeCount() minus 1, so these must stay 0, 1 and 2.
	 */
	private static final int TYPE_MONTH = 0;
	private static final int TYPE_DATE = 1;
	private static final int TYPE_ENTRY = 2;

	private ListView mListView;
	private TextView mHint;
	private ManagementAdapter mAdapter;
	private SharedPreferenceUtil sp;
	/**
	 * The timeline flattened into rows: a month header, then per date a date header followed by
	 * its entries.
	 */
	private List<Row> rows = new ArrayList<Row>();

	/**
	 * Message codes for mHandler. ONSUCCESS carries the reply body in obj; ONFAILURE carries
	 * nothing.
	 */
	private final int ONSUCCESS = 100;
	private final int ONFAILURE = 200;
	/**
	 * A JSONException from a malformed reply is only printed, so rows keep what they held.
	 * dismissProgressDia runs after every message, failure included, which closes the dialog
	 * opened in getData.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ONSUCCESS:
				try {
					showData((String) msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ONFAILURE:
				sToast("网络请求失败");
				break;
			}
			dismissProgressDia();
			return false;
		}
	});

	@Override
	protected int getContentView() {
		return R.layout.fragment_management;
	}

	@Override
	protected void initFragment() {
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("带看排期");
		findViewById(R.id.management_calender).setOnClickListener(this);
		mHint = (TextView) findViewById(R.id.management_hint);
		mListView = (ListView) findViewById(R.id.listview_management);
		// sp supplies the userId that getData posts, so it must exist before getData runs.
		sp = new SharedPreferenceUtil(getActivity());
		// Rebuilt with each view, since initFragment runs again when the fragment comes back.
		rows.clear();
		// The adapter's constructor also sets up the image loader with the default header
		// drawable, before any entry row loads an avatar.
		mAdapter = new ManagementAdapter();
		mListView.setAdapter(mAdapter);
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.management_calender:
			Calendar ca = Calendar.getInstance();
			Intent intent = new Intent(getActivity(), CalenderActivity.class);
			// Calendar months are 0-based; CalenderActivity takes 1 to 12.
			intent.putExtra("month", String.valueOf(ca.get(Calendar.MONTH) + 1));
			intent.putExtra("year", String.valueOf(ca.get(Calendar.YEAR)));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts userId to TIMELINE. The callbacks do no view work themselves; they only forward the
	 * result to mHandler.
	 */
	private void getData() {
		showLoading();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		new NetService().doAsynPostRequest(AppConfig.TIMELINE, nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e("data————————>" + data);
						Message msg = mHandler.obtainMessage();
						msg.what = ONSUCCESS;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(Exception e, String msg, int id) {
						DebugLog.e("e————————>" + e.getMessage());
						DebugLog.e("msg————————>" + msg);
						mHandler.sendEmptyMessage(ONFAILURE);
					}
				});
	}

	/**
	 * Parses {dataList:[{month, list2:[{date, list1:[TimelineBean]}]}]} and flattens it into rows.
	 */
	private void showData(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		// Any status other than "1" keeps the current rows and only shows a toast. getString
		// throws JSONException when status is absent, and mHandler catches it.
		if ("1".equals(jsonObject.getString("status"))) {
			String dataList = jsonObject.getJSONArray("dataList").toString();
			List<TimelineBean2> months = JsonBeans.getJsonList(dataList,
					new TypeToken<List<TimelineBean2>>() {
					});
			// rows is cleared only once the reply has parsed with status "1", so a failed or
			// refused reply leaves the old list on screen.
			rows.clear();
			// For example, month "3" with date A holding two entries and date B holding none gives
			// five rows: MONTH 3, DATE A, ENTRY, ENTRY, DATE B. A month or date with a null list
			// still gets its header row.
			for (TimelineBean2 month : months) {
				rows.add(new Row(TYPE_MONTH, month.getMonth(), null));
				if (month.getList2() == null) {
					continue;
				}
				for (TimelineBean1 date : month.getList2()) {
					rows.add(new Row(TYPE_DATE, date.getDate(), null));
					if (date.getList1() == null) {
						continue;
					}
					for (TimelineBean bean : date.getList1()) {
						rows.add(new Row(TYPE_ENTRY, null, bean));
					}
				}
			}
			// Any month adds at least its header row, so the hint shows only when dataList was
			// empty.
			mHint.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
		} else {
			sToast("获取数据失败");
		}
	}

	/**
	 * One list row. type is a TYPE_ constant; text holds the month or date for header rows and is
	 * null for entries; bean is set only for entry rows.
	 */
	private static class Row {
		int type;
		String text;
		TimelineBean bean;

		Row(int type, String text, TimelineBean bean) {
			this.type = type;
			this.text = text;
			this.bean = bean;
		}
	}

	/**
	 * Reads rows directly, so its count changes only when showData rebuilds rows and calls
	 * notifyDataSetChanged.
	 */
	class ManagementAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		public ManagementAdapter() {
			ImageUtil.initImageLoader(getActivity(), R.drawable.header);
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * With three types, ListView passes getView only a convertView that was inflated for the
		 * same type. That is why each branch can reuse convertView without checking which layout
		 * it holds.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position).type;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows react through their own views only.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = rows.get(position);
			// Header rows show only text, so they reuse convertView without a holder.
			if (row.type == TYPE_MONTH) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_management_month, parent, false);
				}
				// The month comes as its number, e.g. "3".
				((TextView) convertView.findViewById(R.id.management_month)).setText(row.text + "月");
				return convertView;
			}
			if (row.type == TYPE_DATE) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_management_date, parent, false);
				}
				((TextView) convertView.findViewById(R.id.management_date)).setText(row.text);
				return convertView;
			}
			// Entry rows cache their child views in a ViewHolder stored as the tag. Because of the
			// view-type split, a recycled convertView reaching this point is an entry layout.
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_managementfragment_day, parent, false);
				vh = new ViewHolder();
				vh.imgUrl = (CircleImageView) convertView.findViewById(R.id.imgUrl);
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.text_dianjichakan = (TextView) convertView.findViewById(R.id.text_dianjichakan);
				vh.lianjietu = (TextView) convertView.findViewById(R.id.lianjietu);
				vh.info = (TextView) convertView.findViewById(R.id.info);
				vh.link = (LinearLayout) convertView.findViewById(R.id.link);
				vh.time = (TextView) convertView.findViewById(R.id.time);
				vh.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.mRelativeLayout);
				vh.mRelativeLayout_tiao = (RelativeLayout) convertView.findViewById(R.id.mRelativeLayout_tiao);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Listeners are set again on each bind, so a recycled view opens the expert and the
			// house of the bean it now shows, not those of the row it showed before.
			final TimelineBean bean = row.bean;
			vh.imgUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ExpertMainActivity.class);
					// The id is sent as a string extra; the same applies to the house id below.
					intent.putExtra("id", bean.getExpertId() + "");
					startActivity(intent);
				}
			});
			vh.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), HouseResouseInfoActivity.class);
					intent.putExtra("id", bean.getHouseId() + "");
					intent.putExtra("from", "managementFragment");
					startActivity(intent);
				}
			});
			vh.title.setText(bean.getTitle());
			// Colours, texts, backgrounds and the link's visibility are reset on every bind, so
			// recycled entry views all look alike.
			vh.time.setTextColor(0xff333333);
			vh.info.setTextColor(0xff333333);
			vh.title.setTextColor(0xff333333);
			vh.text_dianjichakan.setTextColor(0xffFF6633);
			vh.text_dianjichakan.setText("点击查看房源详情");
			vh.lianjietu.setBackgroundResource(R.drawable.houseresouse_huang);
			vh.mRelativeLayout.setBackgroundResource(R.drawable.cvbn3);
			vh.link.setVisibility(View.VISIBLE);
			vh.info.setText(bean.getInfo());
			vh.time.setText(bean.getTime());
			ImageUtil.load(bean.getImgUrl(), vh.imgUrl);

			// The side strip is made 30 px taller than the entry so the line runs through the
			// whole row, as in CalenderDayActivity.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			// Measuring with UNSPECIFIED specs gives the entry's natural height before layout, and
			// the strip height is derived from it. For example, an entry that measures 120 px gets
			// a 150 px strip.
			vh.mRelativeLayout.measure(w, h);
			int height = vh.mRelativeLayout.getMeasuredHeight();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.mRelativeLayout_tiao
					.getLayoutParams();
			params.height = height + 30;
			vh.mRelativeLayout_tiao.setLayoutParams(params);
			return convertView;
		}
	}

	/**
	 * Child views of one entry layout, looked up once when it is inflated and then kept as its
	 * tag.
	 */
	private class ViewHolder {
		CircleImageView imgUrl;
		TextView title;
		TextView time;
		TextView info;
		LinearLayout link;
		TextView text_dianjichakan;
		TextView lianjietu;
		RelativeLayout mRelativeLayout;
		RelativeLayout mRelativeLayout_tiao;
	}
}
