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

	/** Chat accounts: user name → password, made on a user's first sign-in. */
	private static final Map<String, String> accounts = new HashMap<String, String>();

	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Signs in on a background thread. A user's first sign-in makes the account with that password;
	 * an empty user or another password gets onError and leaves nobody signed in.
	 */
	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				synchronized (accounts) {
					if (userName != null && userName.length() > 0 && !accounts.containsKey(userName)) {
						accounts.put(userName, password);
					}
					ok = userName != null && userName.length() > 0 && accounts.get(userName).equals(password);
				}
				if (!ok) {
					currentUser = null;
					callback.onError(-1, "wrong user name or password");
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
