// Stand-in for ShareSDK's WeChat friends platform (not available here): its name, the key for
// ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";

	private Wechat() {
	}
}
