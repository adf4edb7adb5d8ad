/*
 * Renders house listings as rows and lets the user mark or unmark each one as a favorite by
 * tapping its favorite view. getView binds a bean to a recycled row, and a tap flips the bean's
 * favorite flag and icon at once, then calls getData (add) or getData2 (remove). Those post the
 * user id from SharedPreferenceUtil, type "1" and the listing id through the shared NetService.
 * Each reply becomes a Message with a what code of 100 to 400 sent to mHandler. The handler routes
 * codes 100 and 300 to showData and showData2, which only show a toast based on the reply's
 * status, and routes codes 200 and 400 to a failure toast.
 */
package com.jalsavik.zhaimao.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.HouseResouseBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertMainAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<HouseResouseBean> list;
	private SharedPreferenceUtil sp;
	private Context context;
	/**
	 * These what codes must stay equal to the literal case labels 100, 200, 300 and 400 in
	 * mHandler, because the switch matches the numbers and not these fields.
	 */
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;
	private int ONSUCCESS2 = 300;
	private int ONFAILURE2 = 400;
	/**
	 * One NetService built in the constructor serves both favorite requests for every row.
	 */
	private NetService mNetService;
	
	public ExpertMainAdapter(Context context, List<HouseResouseBean> list) {
		sp = new SharedPreferenceUtil(context);
		mNetService = new NetService();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// ImageUtil is set up here, with R.drawable.header, before getView calls ImageUtil.load
		// for any row.
		ImageUtil.initImageLoader(context, R.drawable.header);
	}

	/**
	 * As a field initializer this runs before the constructor body; Handler(Callback) binds to the
	 * Looper of the thread creating the adapter, so the toasts below are shown there whichever
	 * thread the HTTP callbacks use.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				DebugLog.e(data);
				// A reply that isn't JSON or has no status key throws JSONException here; it is
				// only printed, so the user sees no toast.
				try {
					showData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 200:
				Toast.makeText(context, "网络请求失败 ",
						4 * 500).show();
				break;
			case 300:
				String data2 = (String) msg.obj;
				DebugLog.e(data2);
				try {
					showData2(data2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 400:
				Toast.makeText(context, "网络请求失败 ",
						4 * 500).show();
				break;
			}
			// Returning false means the callback did not fully handle the message, so
			// Handler.handleMessage also runs; the base version does nothing.
			return false;
		}
	});
	
	private void showData(String data) throws JSONException 
	{

		String status = new JSONObject(data).getString("status");
		// Only the exact string "1" counts as success, so status "0" or "true" gives the failure
		// toast. The toast is all that happens, because the flag and icon were already set at tap
		// time.
		if ("1".equals(status)) {
			 Toast.makeText(context, "已收藏 ", 4 * 500)
				.show();
		}else{
			Toast.makeText(context, "网络请求失败 ",
					4 * 500).show();
		}
	}

	private void showData2(String data2) throws JSONException {
		String status = new JSONObject(data2).getString("status");
		if ("1".equals(status)) {
			 Toast.makeText(context, "收藏取消 ", 4 * 500)
				.show();
		}else{
			Toast.makeText(context, "网络请求失败 ",
					4 * 500).show();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row: inflate one and cache its views in a
		// ViewHolder tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_houseresouse, parent, false);
			holder = new ViewHolder();
			holder.imgUrl = (ImageView) convertView.findViewById(R.id.imgUrl);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.price = (TextView) convertView
					.findViewById(R.id.price);
			holder.bedroom_hall_toilet = (TextView) convertView
					.findViewById(R.id.bedroom_hall_toilet);
			holder.acreage = (TextView) convertView
					.findViewById(R.id.acreage);
			holder.commission = (TextView) convertView
					.findViewById(R.id.commission);
			holder.favorite = (TextView) convertView
					.findViewById(R.id.favorite);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final HouseResouseBean bean = list.get(position);
		holder.title.setText(bean.getTitle());
		holder.price.setText(bean.getPrice());
		// For example, bedroom 3, hall 2 and toilet 1 render as "3室2厅1卫".
		holder.bedroom_hall_toilet.setText(bean.getBedroom()+"室" + bean.getHall() + "厅" + bean.getToilet() + "卫");
		holder.acreage.setText(bean.getAcreage()+"㎡");
		holder.commission.setText(bean.getCommission());

		ImageUtil.load(bean.getImgUrl(), holder.imgUrl);

		// Only "1" and "0" set an icon; any other value leaves whatever background the recycled
		// view already had.
		if (bean.getFavorite().equals("1")) {
			holder.favorite.setBackgroundResource(R.drawable.favorite);
		}
		if (bean.getFavorite().equals("0")) {
			holder.favorite.setBackgroundResource(R.drawable.nofavorite);
		}

		// The listener is rebuilt on each bind and captures this bean, so a recycled row's old
		// listener is replaced and a tap acts on the bean now shown.
		final ViewHolder clickHolder = holder;
		holder.favorite
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The icon and flag change before the request is sent and the reply never
						// touches them again; if the flag is neither "1" nor "0", a tap does
						// nothing.
						if(bean.getFavorite().equals("1")){
							clickHolder.favorite.setBackgroundResource(R.drawable.nofavorite);
							getData2(bean);
							bean.setFavorite("0");
						}else if (bean.getFavorite().equals("0")) {
							clickHolder.favorite.setBackgroundResource(R.drawable.favorite);
							getData(bean);
							bean.setFavorite("1");
						}
					}
				});
		return convertView;
	}
	
	class ViewHolder {
		ImageView imgUrl;
		TextView title;
		TextView price;
		TextView bedroom_hall_toilet;
		TextView acreage;
		TextView commission;
		TextView favorite;
	}
	
	/**
	 * 收藏
	 */
	private void getData(HouseResouseBean bean) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "1"));
		// The id is sent as text, so an id of 42 is posted as "42"; getData2 sends the same three
		// fields to AppConfig.NOFAVORITE.
		nameValuePairs.add(new BasicNameValuePair("id", bean.getId()+""));

		mNetService.doAsynPostRequest(AppConfig.FAVORITE,
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e(data);
						// obtainMessage returns a pooled Message already targeted at mHandler; the
						// reply text rides in obj and is read back in case 100.
						Message message = mHandler.obtainMessage();
						message.obj=data;
						message.what = ONSUCCESS;
						mHandler.sendMessage(message);
					}

					@Override
					public void onFailure(Exception e, String msg, int id) {
						DebugLog.e(e.getMessage());
						DebugLog.e(msg);
						Message message = mHandler.obtainMessage();
						// Failure messages carry no reply text; only the what code matters to the
						// handler.
						message.what = ONFAILURE;
						mHandler.sendMessage(message);
					}
				});
	}

	/**
	 * 取消收藏
	 */
	private void getData2(HouseResouseBean bean) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "1"));
		nameValuePairs.add(new BasicNameValuePair("id", bean.getId()+""));

		mNetService.doAsynPostRequest(AppConfig.NOFAVORITE,
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e(data);
						Message message = mHandler.obtainMessage();
						message.obj=data;
						// Code 300 routes this reply to showData2, so the cancel toast is shown
						// instead of the add one.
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
}
