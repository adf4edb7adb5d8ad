/*
 * Turns a list of NearByExpertBean records into swipeable list rows: generateView inflates an
 * empty row and fillValues binds the record at one position into it. Binding fills the avatar,
 * name, listing count, level title and community. It also hooks a swipe listener that recolours
 * the avatar background, and wires a dial button and a chat button. Only the row at position 0
 * shows the swipe hint.
 */
package com.jalsavik.zhaimao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.chat.activity.ChatActivity;
import com.jalsavik.zhaimao.model.NearByExpertBean;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.LoginHX;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;
import com.jalsavik.zhaimao.zlistview.adapter.BaseSwipeAdapter;
import com.jalsavik.zhaimao.zlistview.enums.DragEdge;
import com.jalsavik.zhaimao.zlistview.enums.ShowMode;
import com.jalsavik.zhaimao.zlistview.listener.SimpleSwipeListener;
import com.jalsavik.zhaimao.zlistview.widget.ZSwipeItem;

import java.util.List;

/**
 * 【附近专家列表】
 * 
 */
public class NearbyExpertAdapter extends BaseSwipeAdapter {
	protected static final String TAG = "ListViewAdapter";
	private SharedPreferenceUtil sp;
	/**
	 * Held as an Activity because generateView uses its layout inflater and the click handlers
	 * start activities from it.
	 */
	private Activity context;
	private List<NearByExpertBean> listNearByExpertBean;

	public NearbyExpertAdapter(Activity context, List<NearByExpertBean> listNearByExpertBean) {
		super();
		sp = new SharedPreferenceUtil(context);
		this.context = context;
		this.listNearByExpertBean = listNearByExpertBean;
		// Runs before any row is bound, so ImageUtil is prepared before fillValues calls
		// ImageUtil.load.
		ImageUtil.initImageLoader(context, R.drawable.header);
	}

	@Override
	public int getCount() {
		return listNearByExpertBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listNearByExpertBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow a record when the list changes order.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Must match the ZSwipeItem id that fillValues looks up in the row.
		return R.id.swipe_item;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		// attachToRoot is false: the row gets parent's layout params but is not added to parent
		// here.
		return context.getLayoutInflater().inflate(R.layout.item_listview, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final ZSwipeItem swipeItem = ((ZSwipeItem) convertView.findViewById(R.id.swipe_item));
		final TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView image_iphone = (ImageView) convertView.findViewById(R.id.image_iphone);
		ImageView image_char = (ImageView) convertView.findViewById(R.id.image_char);
		TextView dealCount = (TextView) convertView.findViewById(R.id.dealCount);
		TextView goodCount = (TextView) convertView.findViewById(R.id.goodCount);
		TextView community = (TextView) convertView.findViewById(R.id.community);
		final CircleImageView mCircleImageView = (CircleImageView) convertView.findViewById(R.id.imgUrl);

		final NearByExpertBean bean = listNearByExpertBean.get(position);
		ImageUtil.load(bean.getImgUrl(), mCircleImageView);

		name.setText(bean.getName());
		// A house count of 12 shows as 12套房源.
		dealCount.setText(bean.getHouseCount() + "套房源");
		goodCount.setText(bean.getLevelTitle());
		community.setText(bean.getCommunity());

		swipeItem.setShowMode(ShowMode.LayDown);
		swipeItem.setDragEdge(DragEdge.Left);
		// only the first item shows the swipe hint
		final TextView huadongtouxiang = (TextView) convertView.findViewById(R.id.huadongtouxiang);
		// Visibility is set in both branches, so the hint depends only on the position being
		// bound.
		if (position == 0) {
			huadongtouxiang.setVisibility(View.VISIBLE);
		} else {
			huadongtouxiang.setVisibility(View.GONE);
		}
		// Start and finish events set the same background. The avatar switches to drawable zxcv9
		// as soon as an open drag begins, and back to white as soon as a close begins.
		swipeItem.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(ZSwipeItem layout) {
				mCircleImageView.setBackgroundResource(R.drawable.zxcv9);
				Log.d(TAG, "打开:" + position);
			}

			@Override
			public void onClose(ZSwipeItem layout) {
				mCircleImageView.setBackgroundColor(Color.WHITE);
				Log.d(TAG, "关闭:" + position);
			}

			@Override
			public void onStartOpen(ZSwipeItem layout) {
				mCircleImageView.setBackgroundResource(R.drawable.zxcv9);
				Log.d(TAG, "准备打开:" + position);
			}

			@Override
			public void onStartClose(ZSwipeItem layout) {
				mCircleImageView.setBackgroundColor(Color.WHITE);
				Log.d(TAG, "准备关闭:" + position);
			}

			@Override
			public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
				Log.d(TAG, "手势释放");
			}
			
			@Override
			public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
				Log.d(TAG, "位置更新");
			}
		});

		image_iphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty is true for null as well as empty, so a record without a
				// number leaves the tap unanswered.
				if (!TextUtils.isEmpty(bean.getMobile())) {
					// ACTION_CALL places the call directly instead of opening the dialer, and it
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getMobile().toString()));
					context.startActivity(intent);
				}
			}
		});
		image_char.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login with the stored user id gates the chat: on false a toast asks the user to
				// retry and nothing opens.
				boolean isEmchat = LoginHX.loginEMChat(sp.getId());
				if (!isEmchat) {
					Toast.makeText(context, "聊天服务器登录中请稍后再试", 2000).show();
				} else {
					Intent intent = new Intent(context, ChatActivity.class);
					// Each extra is concatenated with an empty string so it travels as a String; a
					// null field becomes the text null.
					intent.putExtra("userId", bean.getId() + "");
					intent.putExtra("imgUrl", bean.getImgUrl() + "");
					intent.putExtra("userName", bean.getName() + "");
					context.startActivity(intent);
				}
			}
		});
	}

}
