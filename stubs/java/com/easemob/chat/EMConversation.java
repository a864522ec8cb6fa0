// Stand-in for the EaseMob (HuanXin) chat SDK (not available here): a conversation with one
// user, holding the messages sent to it in order. No message arrives from the other side.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();

	EMConversation() {
	}

	void addMessage(EMMessage message) {
		synchronized (mMessages) {
			mMessages.add(message);
		}
	}

	public int getMsgCount() {
		synchronized (mMessages) {
			return mMessages.size();
		}
	}

	public List<EMMessage> getAllMessages() {
		synchronized (mMessages) {
			return new ArrayList<EMMessage>(mMessages);
		}
	}
}
