// Stand-in for the EaseMob (HuanXin) chat SDK (not available here), a small working replacement
// of the chat service: accounts and conversations are kept in memory for the life of the process;
// login succeeds for a created account with its password; a message sent once logged in joins its
// conversation. No message arrives from the other side, so nothing is unread.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	/** The code HuanXinLoginManager treats as "user already exists". */
	private static final int ERROR_USER_ALREADY_EXISTS = -1015;
	private static final int ERROR_INVALID_USER_OR_PASSWORD = -1005;
	private static final int ERROR_NOT_LOGGED_IN = -1001;

	private static final EMChatManager sInstance = new EMChatManager();

	private final Map<String, String> mAccounts = new HashMap<String, String>();
	private final Map<String, EMConversation> mConversations = new HashMap<String, EMConversation>();

	private volatile String mLoginUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return sInstance;
	}

	public void createAccountOnServer(String username, String password) throws EaseMobException {
		synchronized (mAccounts) {
			if (mAccounts.containsKey(username)) {
				throw new EaseMobException(ERROR_USER_ALREADY_EXISTS, "用户已存在: " + username);
			}
			mAccounts.put(username, password);
		}
	}

	/** Answers at once, on the caller's thread. */
	public void login(String username, String password, EMCallBack callback) {
		boolean ok;
		synchronized (mAccounts) {
			ok = mAccounts.containsKey(username) && mAccounts.get(username).equals(password);
		}
		if (ok) {
			mLoginUser = username;
			callback.onSuccess();
		} else {
			callback.onError(ERROR_INVALID_USER_OR_PASSWORD, "用户名或密码错误");
		}
	}

	public void loadAllConversations(EMCallBack callback) {
		callback.onSuccess();
	}

	/** Only sent messages are held, and a sent message is read. */
	public int getUnreadMsgsCount() {
		return 0;
	}

	/** Answers at once, on the caller's thread; refused until an account has logged in. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (mLoginUser == null) {
			callback.onError(ERROR_NOT_LOGGED_IN, "未登录");
			return;
		}
		getConversation(message.getTo()).addMessage(message);
		callback.onSuccess();
	}

	public EMConversation getConversation(String username) {
		synchronized (mConversations) {
			EMConversation conversation = mConversations.get(username);
			if (conversation == null) {
				conversation = new EMConversation();
				mConversations.put(username, conversation);
			}
			return conversation;
		}
	}
}
