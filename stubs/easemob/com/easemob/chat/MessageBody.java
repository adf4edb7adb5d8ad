// Stand-in for the Easemob (环信) chat SDK's MessageBody: the content of a message.
package com.easemob.chat;

public abstract class MessageBody {
}
