// Stand-in for the ShareSDK framework (not available here): what a platform keeps about the
// authorised account.
package cn.sharesdk.framework;

public class PlatformDb {

	private String mUserId;

	PlatformDb() {
	}

	void setUserId(String userId) {
		mUserId = userId;
	}

	/** Null until an authorize succeeds. */
	public String getUserId() {
		return mUserId;
	}
}
