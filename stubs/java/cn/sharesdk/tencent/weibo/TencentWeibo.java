// Stand-in for ShareSDK's Tencent Weibo platform (not available here): its name, the key for
// ShareSDK.getPlatform.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

	public static final String NAME = "TencentWeibo";

	private TencentWeibo() {
	}
}
