// Stand-in for ShareSDK's Sina Weibo platform (not available here): its name, the key for
// ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";

	private SinaWeibo() {
	}
}
