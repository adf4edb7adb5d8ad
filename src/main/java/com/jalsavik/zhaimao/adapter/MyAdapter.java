/*
 * Binds a list of experts to RecyclerView rows showing name, a 贡献 count, a 好评 count, an avatar and
 * a favorite button. The list can also be edited in place, with matching insert and remove
 * notifications. Row taps and long presses go to an optional ItemClickListener along with the
 * holder's position. The favorite button flips the bean's flag and icon, then posts an
 * asynchronous request with type "2" to AppConfig.FAVORITE or AppConfig.NOFAVORITE. Replies return
 * as Messages coded 100, 200 or 300 to mHandler, which parses the status and shows a Toast.
 */
package com.jalsavik.zhaimao.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavik.recyclerview.interfaces.ItemClickListener;
import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.ExpertListBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家列表——RecyclerView——适配器
 * 
 */

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MViewHolder> {
	
	/**
	 * Null until setItemClickListener is called; holders read it at click time, so setting it
	 * later still applies to rows already created.
	 */
	private ItemClickListener mItemClickListener;
	private Context context;
	private SharedPreferenceUtil sp;
	private NetService mNetService;
	/**
	 * The caller's list, held by reference; the add and remove methods change it directly before
	 * notifying.
	 */
	private List<ExpertListBean> listData;
	private int ONSUCCESS = 100;
	private int ONFAILURE = 200;
	private int ONSUCCESS2= 300;
	
	/**
	 * Created while the adapter is constructed, so it runs on that thread's looper; it is the only
	 * path from network callbacks to Toasts.
	 */
	private  Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				DebugLog.e(data);
				try {
					// Malformed JSON or a missing status key is caught and printed, and no Toast
					// is shown.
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
	
	public MyAdapter(Context context, List<ExpertListBean> mList) {
		sp = new SharedPreferenceUtil(context);
		mNetService = new NetService();
		this.context=context;
		listData = mList;
		//这里面可以设置默认加载图片
		ImageUtil.initImageLoader(context , R.drawable.header);
	}

	/**
	 * The position must be 0 to size inclusive, or List.add throws; only that slot is notified, so
	 * other rows shift instead of all rebinding.
	 */
	public void addData(ExpertListBean info, int position) {
		listData.add(position, info);
		this.notifyItemInserted(position);
	}
	/**
	 * Appends, but refreshes the whole list rather than one inserted slot.
	 */
	public void addData(ExpertListBean info) {
		listData.add(info);
		this.notifyDataSetChanged();
	}
	/**
	 * The position must be 0 to size-1, or List.remove throws before any notify.
	 */
	public void daleteData(int position) {
		listData.remove(position);
		this.notifyItemRemoved(position);
	}
	
	public void itemRangeRemoved(int positionStart, int itemCount) {
		// Removes at positionStart itemCount times because each removal shifts later items left; i
		// only counts. Example: start 2, count 3 on A B C D E F removes C D E, leaving A B F.
		int i = positionStart;
		while(i<positionStart+itemCount){
			listData.remove(positionStart);
			i++;
		}
		this.notifyItemRangeRemoved(positionStart, itemCount);
	}
	
	public void itemRangeInserted(ExpertListBean info , int positionStart, int itemCount) {
		// Inserts the same info object itemCount times from positionStart on, so the copies share
		// one bean and one favorite flag. Example: start 1, count 2 on A B gives A X X B.
		int i = positionStart;
		while(i<positionStart+itemCount){
			listData.add(i, info);
			i++;
		}
		this.notifyDataSetChanged();
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}
	@Override
	public int getItemCount() {
		return listData.size();
	}

	@Override
	public MViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = View.inflate(viewGroup.getContext() , R.layout.item_expertlist, null);
		return new MViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MViewHolder mViewHolder, int postion) {
		mViewHolder.name.setText(listData.get(postion).getName());
		// Example: getGongXian() of 12 shows 贡献  12.
		mViewHolder.gongXian.setText("贡献  "+listData.get(postion).getGongXian());
		mViewHolder.goodCount.setText("好评  "+listData.get(postion).getGoodCount());
		ImageUtil.load(listData.get(postion).getImgUrl(), mViewHolder.image);//加载图片
		
		final ExpertListBean bean = listData.get(postion);
		// Values other than "1" and "0" leave the background from the item this holder last
		// showed.
		if(bean.getFavorite().equals("1")){
			mViewHolder.favorite.setBackgroundResource(R.drawable.favorite);
		}
		if(bean.getFavorite().equals("0")){
			mViewHolder.favorite.setBackgroundResource(R.drawable.nofavorite);
		}
		// Set on each bind, so a reused holder toggles the bean it shows now; the flag flips
		// before the reply and stays flipped if the request fails.
		mViewHolder.favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(bean.getFavorite().equals("1")){
					mViewHolder.favorite.setBackgroundResource(R.drawable.nofavorite);
					getData2(bean);
					bean.setFavorite("0");
				}
				else if(bean.getFavorite().equals("0")){
					mViewHolder.favorite.setBackgroundResource(R.drawable.favorite);
					getData(bean);
					bean.setFavorite("1");
				}
				
			}
		});
	
	}

	/**
	 * 专家列表——RecyclerView——MViewHolder
	 */
	public class MViewHolder extends RecyclerView.ViewHolder {
		
		public TextView name;
		public TextView gongXian;
		public TextView goodCount;
		public TextView favorite;
		public ImageView image;
		
		public MViewHolder(final View view) {
			super(view);
			name=	(TextView) view.findViewById(R.id.name);
			gongXian= (TextView) view.findViewById(R.id.gongXian);
			goodCount= (TextView) view.findViewById(R.id.goodCount);
			favorite = (TextView) view.findViewById(R.id.favorite);
			// Found through itemView, which super(view) set to view; the assignment requires
			// CircleImageView to be an ImageView.
			image=	(CircleImageView)itemView.findViewById(R.id.circleHeader);
			// Registered once per holder; getPosition() is read at click time, so the listener
			// gets the row's current place.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mItemClickListener!=null){
						mItemClickListener.onItemClick(view ,getPosition());
					}
				}
			});
			// Returns true to consume the press, so no ordinary click follows it.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(mItemClickListener!=null){
						mItemClickListener.onItemLongClick(view ,getPosition());
					}
					return true;
			}
		});
	}

	}
	
	/**
	 * 收藏
	 */
	private void getData(final ExpertListBean bean) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "2"));
		// The bean id is sent as text alongside the user id and type "2".
		nameValuePairs.add(new BasicNameValuePair("id", bean.getId()+""));

		// The callbacks only post Messages to mHandler, so any Toast runs on the handler's thread.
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
						// Failures carry no obj; case 200 shows fixed text.
						message.what = ONFAILURE;
						mHandler.sendMessage(message);

					}
				});

	}
	/**
	 * 取消收藏
	 */
	private void getData2(final ExpertListBean bean) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", sp.getId()));
		nameValuePairs.add(new BasicNameValuePair("type", "2"));
		nameValuePairs.add(new BasicNameValuePair("id", bean.getId()+""));

		// Success is tagged ONSUCCESS2 (300) so that showData2 shows the cancelled text.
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
