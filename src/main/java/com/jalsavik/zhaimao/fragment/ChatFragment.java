package com.jalsavik.zhaimao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.chat.utils.SmileUtils;
import com.jalsavik.zhaimao.activity.HouseResouseInfoActivity;
import com.jalsavik.zhaimao.activity.MyFavoriteActivity;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与一位专家的聊天（arguments "id" 专家id，"imgUrl" 专家头像，可选 "data" 打开时发送的房源卡片）。
 * A house card is a text message: the marker followed by the card JSON.
 */
public class ChatFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private static final int REQUEST_HOUSE = 10;
	private ListView mListView;
	private EditText mEditText;
	private String expertId;
	private String imgUrl;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter mAdapter;
	private SharedPreferenceUtil sp;
	private boolean sent;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			sent = savedInstanceState.getBoolean("sent");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("sent", sent);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_chat;
	}

	@Override
	protected void initFragment() {
		sp = new SharedPreferenceUtil(getActivity());
		mListView = (ListView) findViewById(R.id.chat_list);
		mEditText = (EditText) findViewById(R.id.chat_edit);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_house).setOnClickListener(this);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		Bundle args = getArguments();
		// Without an expert id the conversation stays empty.
		if (args == null || TextUtils.isEmpty(args.getString("id"))) {
			return;
		}
		expertId = args.getString("id");
		imgUrl = args.getString("imgUrl");
		conversation = EMChatManager.getInstance().getConversation(expertId);
		conversation.markAllMessagesAsRead();
		post(AppConfig.MESSAGE_UNREAD, null);
		showMessages();
		// The card is removed from the arguments so a re-created view does not send it again.
		String card = args.getString("data");
		if (card != null) {
			args.remove("data");
			send(SmileUtils.MARK + card);
		}
	}

	/** Whether a message was sent from this screen. */
	public boolean isSent() {
		return sent;
	}

	@Override
	public void onClick(View v) {
		if (conversation == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.chat_send:
			String text = mEditText.getText().toString();
			if (!TextUtils.isEmpty(text.trim())) {
				mEditText.setText("");
				send(text);
			}
			break;
		case R.id.chat_house:
			// MyFavoriteActivity returns 200 with the card JSON in "data".
			startActivityForResult(new Intent(getActivity(), MyFavoriteActivity.class), REQUEST_HOUSE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_HOUSE && resultCode == 200 && data != null && conversation != null) {
			send(SmileUtils.MARK + data.getStringExtra("data"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject card = getCard(messages.get(position));
		if (card != null) {
			Intent intent = new Intent(getActivity(), HouseResouseInfoActivity.class);
			intent.putExtra("id", card.optString("id"));
			intent.putExtra("from", "chatActivity");
			startActivity(intent);
		}
	}

	private void send(final String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(expertId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						sent = true;
						// The server keeps the last message for the chat list.
						post(AppConfig.CHATSAVE, text);
						if (isAdded()) {
							showMessages();
						}
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String error) {
				DebugLog.e("发送失败" + code + error);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							sToast("发送失败");
						}
					}
				});
			}
		});
	}

	/** MESSAGE_UNREAD (info null) or CHATSAVE; only a failure is reported. */
	private void post(String url, String info) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("userId", sp.getId()));
		pairs.add(new BasicNameValuePair("expertId", expertId));
		if (info != null) {
			pairs.add(new BasicNameValuePair("info", info));
		}
		new NetService().doAsynPostRequest(url, pairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data, int id) {
				DebugLog.e("data————————>" + data);
				boolean ok = false;
				try {
					ok = "1".equals(new JSONObject(data).getString("status"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!ok) {
					failed();
				}
			}

			@Override
			public void onFailure(Exception e, String msg, int id) {
				DebugLog.e("e————————>" + e.getMessage());
				failed();
			}
		});
	}

	private void failed() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					sToast("网络请求失败");
				}
			}
		});
	}

	private void showMessages() {
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(messages.size() - 1);
	}

	/** The card JSON of a house card message, or null for plain text. */
	private static JSONObject getCard(EMMessage message) {
		String text = ((TextMessageBody) message.getBody()).getMessage();
		if (text == null || !text.startsWith(SmileUtils.MARK)) {
			return null;
		}
		try {
			return new JSONObject(text.substring(SmileUtils.MARK.length()));
		} catch (JSONException e) {
			return null;
		}
	}

	/** Rows: own messages on the right with the user's avatar, others on the left with the expert's. */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_message, parent, false);
			}
			EMMessage message = messages.get(position);
			boolean mine = expertId.equals(message.getTo());
			ImageView left = (ImageView) convertView.findViewById(R.id.chat_avatar_left);
			ImageView right = (ImageView) convertView.findViewById(R.id.chat_avatar_right);
			left.setVisibility(mine ? View.INVISIBLE : View.VISIBLE);
			right.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
			ImageUtil.load(mine ? sp.getHeaderUrl() : imgUrl, mine ? right : left);
			((LinearLayout) convertView.findViewById(R.id.chat_bubble)).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			TextView text = (TextView) convertView.findViewById(R.id.chat_text);
			View cardView = convertView.findViewById(R.id.chat_card);
			JSONObject card = getCard(message);
			if (card == null) {
				text.setVisibility(View.VISIBLE);
				cardView.setVisibility(View.GONE);
				text.setText(((TextMessageBody) message.getBody()).getMessage());
			} else {
				text.setVisibility(View.GONE);
				cardView.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.card_title)).setText(card.optString("title"));
				((TextView) convertView.findViewById(R.id.card_price)).setText(card.optString("price") + "万");
			}
			return convertView;
		}
	}
}
