/*
 * Lists the user's favorited houses with each one's layout, price and commission, and lets a tap
 * add or cancel the favorite or open the listing's details. getView binds rows and wires three
 * listeners; the favorite icon and the cancel button both call getData or getDataCancel depending
 * on the bean's flag at tap time. Both requests post through a new NetService and send code 100
 * with the bean in obj and the reply in the Bundle, so showData tells add from cancel by the
 * bean's current flag. On a confirmed cancel the bean leaves the list shared with the caller and
 * FavoriteActivity recounts, which requires the context to be that activity.
 */
package com.jalsavik.zhaimao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.activity.FavoriteActivity;
import com.jalsavik.zhaimao.activity.HouseResouseInfoActivity;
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

/**
 * 我的收藏房源
 */
public class FavoriteHouseAdapter extends BaseAdapter {
	private List<HouseResouseBean> list;
	private LayoutInflater inflater;
	private Context context;
	private SharedPreferenceUtil sp;
	/**
	 * Add and cancel replies both use ONSUCCESS, so these two codes cover every message; they must
	 * match the case labels 100 and 200.
	 */
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;
	/**
	 * Bound to the Looper of the thread that builds the adapter, so list changes and
	 * notifyDataSetChanged in showData run on that thread and not inside the HTTP callback.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Each reply carries the row it was sent for, so replies to several taps each act
				// on their own row.
				String data = msg.getData().getString("data");
				DebugLog.e(data);
				try {
					showData(data, (HouseResouseBean) msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Failure messages carry no bean, so no row changes; the user sees only a toast.
			case 200:
				Toast.makeText(context, "网络请求失败 ", 4 * 500).show();
				break;
			}
			return false;
		}
	});
	
	public FavoriteHouseAdapter(Context context, List<HouseResouseBean> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		// ImageUtil is set up here, before getView loads any row image.
		ImageUtil.initImageLoaderCache(context);
		this.context = context;
		sp = new SharedPreferenceUtil(context);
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
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			// Inflated with a null parent, so the layout params of the item's root from XML are
			// not applied.
			convertView = inflater.inflate(R.layout.item_favorite, null);
			holder.favorite_mark=(TextView) convertView.findViewById(R.id.favorite_mark);
			holder.favorite_title=(TextView) convertView.findViewById(R.id.favorite_title);
			holder.favorite_layout=(TextView) convertView.findViewById(R.id.favorite_layout);
			holder.favorite_price=(TextView) convertView.findViewById(R.id.favorite_price);
			holder.favorite_offer=(TextView) convertView.findViewById(R.id.favorite_offer);
			holder.imageview=(ImageView) convertView.findViewById(R.id.imageview);
			holder.iv_favorite=(ImageView) convertView.findViewById(R.id.iv_favorite);
			holder.rl_cancel=(RelativeLayout) convertView.findViewById(R.id.rl_cancel);
			holder.tv_cancel=(TextView) convertView.findViewById(R.id.tv_cancel);
			holder.rl=(RelativeLayout) convertView.findViewById(R.id.rl);
		
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.favorite_title.setText(list.get(position).getTitle());
		// For example, values 2, 1 and 1 give "2室1厅1卫", price 150 shows as "150万" and commission
		// 5000 as "佣金  5000元".
		holder.favorite_layout.setText(list.get(position).getBedroom()+"室" + list.get(position).getHall() + "厅" + list.get(position).getToilet() + "卫");
		holder.favorite_price.setText(list.get(position).getPrice()+"万");
		holder.favorite_offer.setText("佣金  "+list.get(position).getCommission()+"元");
		
		// HouseStatus "1" hides and disables the cancel overlay and lets the row open details; any
		// other value shows the overlay and disables the row, so only the cancel button reacts.
		if ("1".equals(list.get(position).getHouseStatus())) {
			holder.rl_cancel.setVisibility(View.GONE);
			holder.rl_cancel.setEnabled(false);
			holder.rl.setEnabled(true);
		}else{
			holder.rl_cancel.setVisibility(View.VISIBLE);
			holder.rl_cancel.setEnabled(true);
			holder.rl.setEnabled(false);
		}
		holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bean is read by the bound position when tapped rather than at bind time, so
				// the flag is the one current at that moment.
				HouseResouseBean bean = list.get(position);
				if ("1".equals(bean.getFavorite())) {
					getDataCancel(bean);
					DebugLog.i("取消收藏");
				} else {
					getData(bean);
					DebugLog.i("收藏");
				}
			}
		});
		
		holder.rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the details screen with the listing id and from="other"; the cast requires
				// context to be an Activity.
				Intent intent = new Intent(context, HouseResouseInfoActivity.class);
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("from", "other");
				((Activity)context).startActivity(intent);
			}
		});
		
		// The icon is redrawn from the flag on every bind, which is how showData's flag change
		// shows after notifyDataSetChanged.
		if ("1".equals(list.get(position).getFavorite())) {
			holder.iv_favorite.setBackgroundResource(R.drawable.favorite);
		} else {
			holder.iv_favorite.setBackgroundResource(R.drawable.nofavorite);
		}
		
		// This is the same toggle as the cancel button, so both views send identical requests for
		// this row.
		holder.iv_favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HouseResouseBean bean = list.get(position);
				if ("1".equals(bean.getFavorite())) {
					getDataCancel(bean);
					DebugLog.i("取消收藏");
				} else {
					getData(bean);
					DebugLog.i("收藏");
				}
			}
		});
		ImageUtil.load(list.get(position).getImgUrl(), holder.imageview);
		return convertView;
	}
	
	private void getData(final HouseResouseBean bean) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "1"));
		nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(bean.getId())));

		// A new NetService is used per request; the final bean is captured so its reply can be
		// matched back to it.
		new NetService().doAsynPostRequest(AppConfig.FAVORITE, nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e(data);
						Message message = mHandler.obtainMessage();
						// The bean goes in obj and the reply text in the Bundle under "data", the
						// key that case 100 reads.
						message.obj=bean;
						message.getData().putString("data", data);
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
	private void getDataCancel(final HouseResouseBean bean) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "1"));
		nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(bean.getId())));

		new NetService().doAsynPostRequest(AppConfig.NOFAVORITE, nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e(data);
						Message message = mHandler.obtainMessage();
						message.obj=bean;
						message.getData().putString("data", data);
						// Cancel replies reuse the add code; showData still tells them apart
						// because getDataCancel runs only while the flag is "1" and nothing
						// changes it before the reply.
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
	private void showData(String data, HouseResouseBean bean) throws JSONException {

		// Only status "1" counts as success; anything else gives the failure toast and leaves the
		// flag and list unchanged.
		String status = new JSONObject(data).getString("status");
		if ("1".equals(status)) {
			// A flag still at "1" means this reply confirms a cancel: the row is dropped from the
			// caller's list, the activity's house count is refreshed, and then the list redraws.
			if ("1".equals(bean.getFavorite())) {
				list.remove(bean);
				((FavoriteActivity) context).setHouseCount();
				notifyDataSetChanged();
				Toast.makeText(context, "取消收藏 ", 4 * 500).show();
			} else {
				// Unlike the cancel path, the flag and icon change only after the server confirms
				// the add; the redraw shows the row's icon from its flag.
				bean.setFavorite("1");
				notifyDataSetChanged();
				Toast.makeText(context, "已收藏 ", 4 * 500).show();
			}
		} else {
			Toast.makeText(context, "网络请求失败 ", 4 * 500).show();
		}
	}
	class ViewHolder{
		TextView favorite_mark;
		TextView favorite_title;
		TextView favorite_layout;
		TextView favorite_price;
		TextView favorite_offer;
		ImageView imageview;
		ImageView iv_favorite;
		RelativeLayout rl_cancel;
		TextView tv_cancel;
		RelativeLayout rl;
	}
}
