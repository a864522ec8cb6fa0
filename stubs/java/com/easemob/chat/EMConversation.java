// Stand-in for the EaseMob (HuanXin) chat SDK (not available here): a conversation with one
// user. No message ever arrives here, so it stays empty.
package com.easemob.chat;

public class EMConversation {

	EMConversation() {
	}

	public int getMsgCount() {
		return 0;
	}
}
