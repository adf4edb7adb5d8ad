// Stand-in for the Easemob (环信) chat SDK's EMChatManager: sign-in and the conversations of this process.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the signed-in user and, per other user, the conversation of the messages sent in this
 * process. Nothing goes over the network.
 */
public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private static final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Signs in on a background thread: any non-empty user is accepted (the password is not
	 * checked) and onSuccess is called; an empty user gets onError.
	 */
	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (userName == null || userName.length() == 0) {
					callback.onError(-1, "empty user name");
				} else {
					currentUser = userName;
					callback.onSuccess();
				}
			}
		}, "EMChatManager-login").start();
	}

	String getCurrentUser() {
		return currentUser;
	}

	/** The conversation with userName, created empty when there is none. */
	public EMConversation getConversation(String userName) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(userName);
			if (conversation == null) {
				conversation = new EMConversation(userName);
				conversations.put(userName, conversation);
			}
			return conversation;
		}
	}

	public void deleteAllConversation() {
		synchronized (conversations) {
			conversations.clear();
		}
	}

	/** Adds message to the conversation with its receiver and reports success. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		getConversation(message.getTo()).addMessage(message);
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
