/*
 * Backs a list of favourited communities: each row shows a community's picture, name, expert count
 * and listing count, plus a favourite icon. Tapping the icon posts an unfavourite request through
 * NetService. The callback puts the tapped bean and the raw reply into a Message for mHandler,
 * which runs showData on the adapter's looper thread. showData removes the bean from the shared
 * list, asks the hosting FavoriteActivity to refresh its count and redraws the list, so the
 * context passed in must be a FavoriteActivity.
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
import com.jalsavik.zhaimao.activity.FavoriteActivity;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.CommunityBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held by reference, not copied, so the removals in showData also change the caller's list.
	 */
	private List<CommunityBean> list;

	private LayoutInflater inflater;

	private SharedPreferenceUtil sp;

	public CommunityAdapter(Context context, List<CommunityBean> list) {
		this.context = context;
		this.list = list;

		inflater = LayoutInflater.from(context);

		ImageUtil.initImageLoader(context, R.drawable.header);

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
		// Positions double as ids, so an id names a different community once showData removes an
		// earlier row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
		// per inflated view.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_community2, null);

			holder.iv_favorite = (ImageView) convertView
					.findViewById(R.id.iv_favorite);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_expert = (TextView) convertView
					.findViewById(R.id.tv_expert);
			holder.tv_house = (TextView) convertView.findViewById(R.id.tv_house);
			holder.favorite_mark = (TextView) convertView
					.findViewById(R.id.favorite_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageUtil.load(list.get(position).getImgUrl(), holder.imageview);
		holder.tv_title.setText(list.get(position).getName());
		// Counts get a unit suffix; for example, an expert count of 5 shows as 5位专家.
		holder.tv_expert.setText(list.get(position).getExpertCount() + "位专家");
		holder.tv_house.setText(list.get(position).getHousetCount() + "套房源");

		// Comparing from the literal side means a null favourite flag shows the not-favourite icon
		// instead of throwing.
		if ("1".equals(list.get(position).getFavorite())) {
			holder.iv_favorite.setBackgroundResource(R.drawable.favorite);
		} else {
			holder.iv_favorite.setBackgroundResource(R.drawable.nofavorite);
		}

		// A new listener is set on every bind, so a recycled view always acts on the row it now
		// shows.
		holder.iv_favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request carries the tapped row so showData removes that row when its reply
				// arrives.
				getDataCancel(list.get(position));
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView iv_favorite, imageview;
		TextView tv_title, tv_expert, tv_house, favorite_mark;
	}

	/**
	 * These codes match the literal cases 100 and 200 in mHandler, so change both together.
	 */
	private int ONSUCCESS = 100;

	private int ONFAILURE = 200;

	/**
	 * Built without an explicit Looper, the handler binds to the thread that constructs the
	 * adapter. That thread needs a Looper, normally the UI thread, where toasts and list updates
	 * are allowed.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String data = msg.getData().getString("data");
				DebugLog.e(data);
				try {
					showData(data, (CommunityBean) msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 200:
				Toast.makeText(context, "网络请求失败 ", 2000).show();
				break;
			}
			return false;
		}
	});

	/**
	 * Posts userId from preferences, type 3 and the community id. The bean goes back in
	 * message.obj and the raw reply in the message bundle under the key data, and showData needs
	 * both.
	 */
	private void getDataCancel(final CommunityBean bean) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "3"));
		nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(bean
				.getId())));

		NetService ns = new NetService();
		ns.doAsynPostRequest(AppConfig.NOFAVORITE, nameValuePairs,
				new HttpCallBack() {

					@Override
					public void onSuccess(String data, int requestCode) {
						DebugLog.e(data);
						Message message = mHandler.obtainMessage();
						message.obj = bean;
						message.getData().putString("data", data);
						message.what = ONSUCCESS;
						mHandler.sendMessage(message);
					}

					@Override
					public void onFailure(Exception e, String msg,
							int requestCode) {
						DebugLog.e(e.getMessage());
						DebugLog.e(msg);

						Message message = mHandler.obtainMessage();
						message.what = ONFAILURE;
						mHandler.sendMessage(message);
					}
				});
	}

	/**
	 * A reply with status 1 removes the bean only if it is still flagged 1, and list.remove
	 * matches by equals. Any other status shows the failure toast. A missing status key throws
	 * JSONException, which mHandler catches and prints.
	 */
	private void showData(String data, CommunityBean bean) throws JSONException {
		JSONObject job = new JSONObject(data);
		if ("1".equals(job.getString("status"))) {
			if ("1".equals(bean.getFavorite())) {
				list.remove(bean);
				((FavoriteActivity) context).setCommunityCount();
				notifyDataSetChanged();
				Toast.makeText(context, "取消收藏 ", 2000).show();
			}
		} else {
			Toast.makeText(context, "网络请求失败 ", 2000).show();
		}
	}

}
