// Stand-in for the Easemob (环信) chat SDK's EMMessage: one chat message.
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT
	}

	private final long msgTime;
	private final boolean unread;
	private MessageBody body;
	private String to;

	private EMMessage(boolean unread) {
		this.unread = unread;
		this.msgTime = System.currentTimeMillis();
	}

	/** A message this user sends; it never counts as unread. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(false);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** Sets the receiver's user name. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	boolean isUnread() {
		return unread;
	}

	/** When the message was created, in milliseconds since the epoch. */
	public long getMsgTime() {
		return msgTime;
	}
}
