/*
 * Backs a list of communities with a favourite toggle on each row. A tap flips the bean's flag and
 * icon at once, then sends either a favourite request (getData) or an unfavourite request
 * (getData2) through one shared NetService. The callbacks post the raw reply as message.obj to
 * mHandler, with codes 100 and 200 for favouriting and 300 and 400 for unfavouriting. The handler
 * parses the reply in showData or showData2 and only shows a toast, so the bean in memory keeps
 * the new state whatever the server answers.
 */
package com.jalsavik.zhaimao.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.jalsavik.zhaimao.model.CommunityBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityFragmentAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Kept by reference, and the click listener writes new favourite flags straight into these
	 * beans.
	 */
	private List<CommunityBean> listCommunityBean;

	private LayoutInflater inflater;

	private SharedPreferenceUtil sp;

	public CommunityFragmentAdapter(Context context,
			List<CommunityBean> listCommunityBean) {
		this.context = context;
		this.listCommunityBean = listCommunityBean;

		inflater = LayoutInflater.from(context);

		ImageUtil.initImageLoader(context, R.drawable.header);

		sp = new SharedPreferenceUtil(context);
	}

	@Override
	public int getCount() {
		return listCommunityBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listCommunityBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id follows the row slot rather than the community.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder stored as their tag, so the view lookups run only on
		// first inflation.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_community, null);

			holder = new ViewHolder();
			holder.community_imgUrl = (ImageView) convertView
					.findViewById(R.id.community_imgUrl);
			holder.expertCount = (TextView) convertView
					.findViewById(R.id.expertCount);
			holder.housetCount = (TextView) convertView
					.findViewById(R.id.housetCount);
			holder.community_name = (TextView) convertView
					.findViewById(R.id.community_name);
			holder.favorite = (TextView) convertView
					.findViewById(R.id.favorite);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read once per bind and captured by the listener, so a click acts on the bean shown when
		// the row was last bound.
		final CommunityBean bean = listCommunityBean.get(position);

		ImageUtil.load(bean.getImgUrl(), holder.community_imgUrl);
		holder.community_name.setText(bean.getName());
		// For example, an expert count of 3 shows as 3位专家, and the listing count gets 套房源 the same
		// way.
		holder.expertCount.setText(bean.getExpertCount() + "位专家");
		holder.housetCount.setText(bean.getHousetCount() + "套房源");

		// Only the flags 1 and 0 set the icon, and equals is called on the flag itself, so
		// getFavorite must not return null here.
		if (bean.getFavorite().equals("1")) {
			holder.favorite.setBackgroundResource(R.drawable.favorite);
		}

		if (bean.getFavorite().equals("0")) {
			holder.favorite.setBackgroundResource(R.drawable.nofavorite);
		}

		// The anonymous listener needs a final reference, so the holder is copied into one.
		final ViewHolder clickHolder = holder;

		holder.favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon and the bean flag flip at once, before any reply, so the next tap sends
				// the opposite request. A failed request only shows a toast and leaves the flipped
				// state in place. Without a stored user id no request is sent, so nothing flips.
				if (TextUtils.isEmpty(sp.getId())) {
					return;
				}
				if (bean.getFavorite().equals("1")) {
					clickHolder.favorite.setBackgroundResource(R.drawable.nofavorite);
					getData2(bean);
					bean.setFavorite("0");
				} else if (bean.getFavorite().equals("0")) {
					clickHolder.favorite.setBackgroundResource(R.drawable.favorite);
					getData(bean);
					bean.setFavorite("1");
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView community_imgUrl;
		TextView expertCount, housetCount, community_name, favorite;
	}

	/**
	 * These match the literal cases 100 and 200 in mHandler.
	 */
	private int ONSUCCESS = 100;

	private int ONFAILURE = 200;

	/**
	 * Bound to the looper of the thread that builds the adapter, so replies from the network
	 * callbacks are handled there. That thread is normally the UI thread, where toasts can be
	 * shown.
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
				Toast.makeText(context, "网络请求失败 ", 2000).show();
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
				Toast.makeText(context, "网络请求失败 ", 2000).show();
				break;
			}
			return false;
		}
	});

	/**
	 * Status 1 confirms the favourite, and any other status shows the failure toast while the flag
	 * flipped in onClick stays as set. A missing status throws JSONException, which mHandler
	 * catches and prints.
	 */
	private void showData(String data) throws JSONException {
		JSONObject job = new JSONObject(data);
		if ("1".equals(job.getString("status"))) {
			Toast.makeText(context, "已收藏 ", 2000).show();
		} else {
			Toast.makeText(context, "网络请求失败 ", 2000).show();
		}
	}

	/**
	 * One instance serves both the favourite and the unfavourite requests.
	 */
	private NetService mNetService = new NetService();

	private int ONSUCCESS2 = 300;

	private int ONFAILURE2 = 400;

	/**
	 * Same check for the unfavourite reply; a failure here also leaves the bean flagged 0.
	 */
	private void showData2(String data2) throws JSONException {
		JSONObject job = new JSONObject(data2);
		if ("1".equals(job.getString("status"))) {
			Toast.makeText(context, "收藏取消 ", 2000).show();
		} else {
			Toast.makeText(context, "网络请求失败 ", 2000).show();
		}
	}

	/**
	 * Repeats the user id check from onClick, so it sends nothing without a stored id. Posts
	 * userId, type 3 and the community id to the favourite endpoint, and reports to mHandler with
	 * code 100 or 200.
	 */
	private void getData(CommunityBean bean) {
		if (!TextUtils.isEmpty(sp.getId())) {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
			nameValuePairs.add(new BasicNameValuePair("type", "3"));
			nameValuePairs.add(new BasicNameValuePair("id", bean.getId() + ""));

			mNetService.doAsynPostRequest(AppConfig.FAVORITE, nameValuePairs,
					new HttpCallBack() {

						@Override
						public void onSuccess(String data, int requestCode) {
							DebugLog.e(data);
							Message message = mHandler.obtainMessage();
							message.obj = data;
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
	}

	/**
	 * Mirrors getData against the unfavourite endpoint. It reports with codes 300 and 400, so
	 * mHandler routes the reply to showData2.
	 */
	private void getData2(CommunityBean bean) {
		if (!TextUtils.isEmpty(sp.getId())) {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
			nameValuePairs.add(new BasicNameValuePair("type", "3"));
			nameValuePairs.add(new BasicNameValuePair("id", bean.getId() + ""));

			mNetService.doAsynPostRequest(AppConfig.NOFAVORITE, nameValuePairs,
					new HttpCallBack() {

						@Override
						public void onSuccess(String data, int requestCode) {
							DebugLog.e(data);
							Message message = mHandler.obtainMessage();
							message.obj = data;
							message.what = ONSUCCESS2;
							mHandler.sendMessage(message);
						}

						@Override
						public void onFailure(Exception e, String msg,
								int requestCode) {
							DebugLog.e(e.getMessage());
							DebugLog.e(msg);

							Message message = mHandler.obtainMessage();
							message.what = ONFAILURE2;
							mHandler.sendMessage(message);
						}
					});
		}
	}

}
