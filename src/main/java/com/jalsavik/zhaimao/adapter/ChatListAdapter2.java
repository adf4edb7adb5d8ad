/*
 * Swipe-list adapter for chat conversations: generateView inflates a row, and fillValues fills the
 * avatar, name, time, unread dot and emoji-rendered last message and wires the delete button to
 * deleteChatList. deleteChatList posts the user and expert ids to the delete endpoint, and its
 * network callback forwards the outcome to mHandler. On a status of "1", mHandler marks that
 * conversation read in EMChatManager, removes the bean from list, refreshes the rows, closes
 * swipeItem and shows a toast. The caller's list object is kept and changed in place.
 */
package com.jalsavik.zhaimao.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.chat.utils.SmileUtils;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.model.ChatListBean;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;
import com.jalsavik.zhaimao.zlistview.adapter.BaseSwipeAdapter;
import com.jalsavik.zhaimao.zlistview.listener.SwipeListener;
import com.jalsavik.zhaimao.zlistview.widget.ZSwipeItem;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListAdapter2 extends BaseSwipeAdapter {

	private List<ChatListBean> list;
	private LayoutInflater inflater;
	/**
	 * Set on every fillValues call, so it holds the swipe row bound most recently; mHandler closes
	 * that row after a delete.
	 */
	private ZSwipeItem swipeItem;
	/**
	 * what codes passed from deleteChatList's callback to mHandler.
	 */
	private final int ONSUCCESS = 100;
	private final int ONFAILURE = 200;
	private Context context;
	private SharedPreferenceUtil sp;

	public ChatListAdapter2(Context context, List<ChatListBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
		ImageUtil.initImageLoaderCache(context, R.drawable.header);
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
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_item;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		return inflater.inflate(R.layout.item_chatlist, null);
	}

	@Override
	public void fillValues(final int position, View convertView) {

		swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe_item);
		CircleImageView circleImageView = (CircleImageView) convertView
				.findViewById(R.id.circleHeader);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView point = (TextView) convertView
				.findViewById(R.id.chat_unread_point);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView info = (TextView) convertView.findViewById(R.id.info);
		LinearLayout delete = (LinearLayout) convertView
				.findViewById(R.id.delete);

		ImageUtil.load(list.get(position).getImgUrl(), circleImageView);
		name.setText(list.get(position).getName());

		time.setText(list.get(position).getLastTime());

		// Only an unread count of exactly "0" hides the dot; any other value shows it.
		if (list.get(position).getUnreadCount().equals("0")) {
			point.setVisibility(View.GONE);
		} else {
			point.setVisibility(View.VISIBLE);
		}

		// SmileUtils turns the message text into a Spannable, set as SPANNABLE so its spans are
		// kept in the TextView.
		Spannable span = SmileUtils.getSmiledText(context,
				list.get(position).getInfo());
		info.setText(span, TextView.BufferType.SPANNABLE);

		swipeItem.addSwipeListener(new SwipeListener() {

			@Override
			public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
				// you are swiping();
			}

			@Override
			public void onStartOpen(ZSwipeItem layout) {
				// you are opening();
			}

			@Override
			public void onOpen(ZSwipeItem layout) {
				// you are opened();
			}

			@Override
			public void onStartClose(ZSwipeItem layout) {
				// you are closing();
			}

			@Override
			public void onClose(ZSwipeItem layout) {
				// you are closed();
			}

			@Override
			public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {

			}

		});

		// list.get(position) is read at click time, so the bean deleted is the one at that index
		// when the button is tapped.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteChatList(list.get(position));
			}
		});

	}

	/**
	 * Nothing is sent, and no message reaches mHandler, when the stored user id is empty.
	 */
	private void deleteChatList(final ChatListBean bean) {
		if (!TextUtils.isEmpty(sp.getId())) {
			List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
			basicNameValuePairs
					.add(new BasicNameValuePair("userId", sp.getId()));
			basicNameValuePairs.add(new BasicNameValuePair("expertId", bean
					.getId()));

			// Posts the userId and expertId pairs to AppConfig.DELETECHATLIST; the bean rides in
			// the success message so the handler removes that exact object.
			new NetService().doAsynPostRequest(AppConfig.DELETECHATLIST,
					basicNameValuePairs, new HttpCallBack() {

						@Override
						public void onSuccess(String data, int id) {

							DebugLog.e("data——————————>" + data);

							// The network callback hands the result and the deleted row to mHandler
							// so that the list and the views are changed on the thread that created
							// the adapter.
							Message message = mHandler.obtainMessage();
							message.what = ONSUCCESS;
							message.obj = bean;
							message.getData().putString("data", data);
							mHandler.sendMessage(message);
						}

						@Override
						public void onFailure(Exception e, String msg, int code) {

							DebugLog.e("e——————————>" + e.getMessage());
							DebugLog.e("msg——————————>" + msg);

							// ONFAILURE has no case in mHandler's switch, so a failed request
							// shows nothing and leaves the row in place.
							mHandler.sendEmptyMessage(ONFAILURE);

						}

					});
		}
	}

	/**
	 * Built as a field initialiser when the adapter is constructed, so its callbacks run on the
	 * looper of the thread that builds the adapter; returning false lets Handler.handleMessage run
	 * as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ONSUCCESS:
				String data = msg.getData().getString("data");
				ChatListBean bean = (ChatListBean) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(data);
					// Any status other than "1" in the response JSON keeps the row and shows the
					// retry toast; a missing status key throws JSONException, which is only
					// printed.
					if ("1".equals(jsonObject.getString("status"))) {
						DebugLog.e("删除消息 "+ bean.getName());

						String userid = bean.getId();
						// The conversation id is the bean's id, and all of its messages are marked
						// read before the row is removed.
						EMConversation conversation = EMChatManager
								.getInstance().getConversation(userid);
						conversation.markAllMessagesAsRead();


						list.remove(bean);
						notifyDataSetChanged();

						swipeItem.close(false);
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "删除失败请稍后再试", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			return false;
		}
	});
}
