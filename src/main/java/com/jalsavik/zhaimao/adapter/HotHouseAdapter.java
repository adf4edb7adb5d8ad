/*
 * Binds house listings to recycled list rows and lets each row's favorite button toggle the
 * listing between favorited and not. A click flips the bean's favorite flag and icon at once, then
 * posts an asynchronous request with type "1" through the shared NetService, to AppConfig.FAVORITE
 * or AppConfig.NOFAVORITE. The network callbacks never touch views; they pack the reply into a
 * Message for mHandler. mHandler parses the JSON status and shows a Toast on its own thread. The
 * message codes 100, 200 and 300 are what tie each callback to its handler case.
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

/**
 * 房源列表——适配器
 */

public class HotHouseAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list, held by reference rather than copied; getView changes the favorite flag
	 * of its beans in place.
	 */
	private List<HouseResouseBean> list;
	private LayoutInflater inflater;
	/**
	 * Supplies the userId value sent with every favorite request.
	 */
	private SharedPreferenceUtil sp;
	private NetService mNetService;
	/**
	 * The handler's switch matches the literal values 100, 200 and 300, so any change to these
	 * codes must be made in the cases too.
	 */
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;
	private int ONSUCCESS2= 300;
	/**
	 * Created during field initialisation, so it binds to the looper of the thread that constructs
	 * the adapter; it is the only path from network callbacks to Toasts.
	 */
	private  Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				DebugLog.e(data);
				try {
					// A reply that is not JSON, or has no status key, throws here; the exception
					// is only printed, so no Toast appears.
					showData(data);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 200:
				Toast.makeText(context, "网络请求失败 ",2000).show();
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
			}
			return false;
		}
	});

	
	/**
	 * 收藏请求
	 * @param data
	 * @throws JSONException 
	 */
	private void showData(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		// Example: {"status":"1"} shows 已收藏; any other status, such as "0", shows the failure text
		// instead.
		if("1".equals(object.getString("status"))){
			Toast.makeText(context, "已收藏 ",2000).show();
		}else{
			Toast.makeText(context, "网络请求失败 ",2000).show();
		}
		
	}
	/**
	 * 取消收藏请求
	 * @param data2
	 * @throws JSONException 
	 */
	private void showData2(String data2) throws JSONException {
		JSONObject object = new JSONObject(data2);
		if("1".equals(object.getString("status"))){
			Toast.makeText(context, "收藏取消 ",2000).show();
		}else{
			Toast.makeText(context, "网络请求失败 ",2000).show();
		}
		
	}
	
	
	public HotHouseAdapter(Context context, List<HouseResouseBean> list) {
		sp = new SharedPreferenceUtil(context);
		mNetService = new NetService();
		this.context = context;
		this.list = list;
		// ImageUtil is set up here with R.drawable.header before any row loads an image in
		// getView.
		inflater = LayoutInflater.from(context);
		//这里面可以设置默认加载图片
		ImageUtil.initImageLoader(context , R.drawable.header);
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
		// The id is simply the position, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Child views are looked up once per new row and kept in the tag, so a recycled row reuses
		// its holder.
		if (convertView == null) {
			//加载item
			convertView = inflater.inflate(R.layout.item_houseresouse2, parent,
					false);
			//实例化
			vh = new ViewHolder();
			vh.imgUrl = (ImageView) convertView.findViewById(R.id.imgUrl);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			vh.price = (TextView) convertView.findViewById(R.id.price);
			vh.bedroom_hall_toilet = (TextView) convertView.findViewById(R.id.bedroom_hall_toilet);
			vh.acreage = (TextView) convertView.findViewById(R.id.acreage);
			vh.commission = (TextView) convertView.findViewById(R.id.commission);
			vh.favorite = (TextView) convertView.findViewById(R.id.favorite);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Made final so the click listener below acts on the same object this row shows.
		final HouseResouseBean bean = list.get(position);
		vh.title.setText(bean.getTitle());
		vh.price.setText(bean.getPrice());
		// Example: bedroom 3, hall 2, toilet 1 gives 3室2厅1卫.
		vh.bedroom_hall_toilet.setText(bean.getBedroom()+"室"+bean.getHall()+"厅"+bean.getToilet()+"卫");//几室 几厅  几卫
		vh.acreage.setText(bean.getAcreage()+"㎡");
		vh.commission.setText(bean.getCommission());
		vh.commission.setTextColor(0xFFFF6633);
		ImageUtil.load(bean.getImgUrl(), vh.imgUrl);//加载图片
		// Only "1" and "0" change the icon; any other value keeps whatever background the recycled
		// view last had, and a null flag throws on equals.
		if(bean.getFavorite().equals("1")){
			vh.favorite.setBackgroundResource(R.drawable.favorite);
		}
		if(bean.getFavorite().equals("0")){
			vh.favorite.setBackgroundResource(R.drawable.nofavorite);
		}
		// A final copy lets the anonymous listener capture the holder.
		final ViewHolder holder = vh;
		// Replaced on every bind, so a recycled row's listener always acts on the bean it shows
		// now.
		vh.favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The icon and flag flip at click time without waiting for the server; a failed
				// request shows a Toast but leaves the new state in place.
				if(bean.getFavorite().equals("1")){
					holder.favorite.setBackgroundResource(R.drawable.nofavorite);
					getData2(bean);
					bean.setFavorite("0");
				}
				else if(bean.getFavorite().equals("0")){
					holder.favorite.setBackgroundResource(R.drawable.favorite);
					getData(bean);
					bean.setFavorite("1");
				}
				
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView imgUrl;// 图片
		TextView title;// 标题
		TextView price;// 价格
		TextView bedroom_hall_toilet;// 几室 几厅  几卫
		TextView acreage;// 面积
		TextView commission;// 佣金
		TextView favorite;// 收藏
	}
	/**
	 * 收藏
	 */
	private void getData(final HouseResouseBean bean) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		// Form fields are the user id, type "1" (MyAdapter sends "2" to the same endpoints) and
		// the listing id as text.
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "1"));
		nameValuePairs.add(new BasicNameValuePair("id", bean.getId()+""));

		// The callbacks only post Messages, so the Toasts run on mHandler's thread, whatever
		// thread NetService calls back on.
		mNetService.doAsynPostRequest(AppConfig.FAVORITE, nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e(data);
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
						// No obj is attached, because case 200 shows fixed text.
						message.what = ONFAILURE;
						mHandler.sendMessage(message);

					}
				});

	}
	/**
	 * 取消收藏
	 */
	private void getData2(final HouseResouseBean bean) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "1"));
		nameValuePairs.add(new BasicNameValuePair("id", bean.getId()+""));

		// Sends the same fields to AppConfig.NOFAVORITE; success is tagged 300 so that showData2
		// words the Toast as a cancellation.
		mNetService.doAsynPostRequest(AppConfig.NOFAVORITE, nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						DebugLog.e(data);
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
						message.what = ONFAILURE;
						mHandler.sendMessage(message);

					}
				});

	}

}
