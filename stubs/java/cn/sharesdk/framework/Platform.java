// Stand-in for the ShareSDK framework (not available here): a share/sign-in platform, keyed by
// name. No service is reached. share() always reports onComplete. authorize() and showUser()
// answer "not authorised" (onError) unless a test has set the platform's account through
// setTestAccount. Results reach the listener on the main thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private static final HashMap<String, Account> sAccounts = new HashMap<String, Account>();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final String mName;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;

	Platform(String name) {
		mName = name;
	}

	/**
	 * For tests: the account that the platform named platformName signs in as, and the profile
	 * that showUser returns for it. A null userId removes the account.
	 */
	public static void setTestAccount(String platformName, String userId, HashMap<String, Object> profile) {
		synchronized (sAccounts) {
			if (userId == null) {
				sAccounts.remove(platformName);
			} else {
				sAccounts.put(platformName, new Account(userId, profile));
			}
		}
	}

	public String getName() {
		return mName;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void authorize() {
		Account account = getAccount();
		if (account == null) {
			reportError(ACTION_AUTHORIZING);
		} else {
			mDb.setUserId(account.userId);
			reportComplete(ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	/** account null means the authorised user. */
	public void showUser(String account) {
		Account a = getAccount();
		if (a == null) {
			reportError(ACTION_USER_INFOR);
		} else {
			reportComplete(ACTION_USER_INFOR, new HashMap<String, Object>(a.profile));
		}
	}

	public void share(ShareParams params) {
		reportComplete(ACTION_SHARE, new HashMap<String, Object>());
	}

	private Account getAccount() {
		synchronized (sAccounts) {
			return sAccounts.get(mName);
		}
	}

	private void reportComplete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener listener = mListener;
		if (listener == null) {
			return;
		}
		sMainHandler.post(new Runnable() {
			public void run() {
				listener.onComplete(Platform.this, action, res);
			}
		});
	}

	private void reportError(final int action) {
		final PlatformActionListener listener = mListener;
		if (listener == null) {
			return;
		}
		sMainHandler.post(new Runnable() {
			public void run() {
				listener.onError(Platform.this, action, new Throwable(mName + ": 未授权"));
			}
		});
	}

	private static class Account {
		final String userId;
		final HashMap<String, Object> profile;

		Account(String userId, HashMap<String, Object> profile) {
			this.userId = userId;
			this.profile = profile != null ? profile : new HashMap<String, Object>();
		}
	}

	/** What to share, by key. */
	public static class ShareParams {

		private final HashMap<String, Object> mParams;

		public ShareParams() {
			mParams = new HashMap<String, Object>();
		}

		public ShareParams(HashMap<String, Object> params) {
			mParams = new HashMap<String, Object>(params);
		}

		protected void set(String key, Object value) {
			mParams.put(key, value);
		}

		public void setText(String text) {
			set("text", text);
		}

		public String getText() {
			return (String) mParams.get("text");
		}

		public void setTitle(String title) {
			set("title", title);
		}

		public void setImagePath(String imagePath) {
			set("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			set("imageUrl", imageUrl);
		}

		public void setImageData(Bitmap imageData) {
			set("imageData", imageData);
		}

		public void setShareType(int shareType) {
			set("shareType", shareType);
		}
	}
}
