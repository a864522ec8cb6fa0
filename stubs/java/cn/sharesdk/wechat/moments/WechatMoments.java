// Stand-in for ShareSDK's WeChat Moments platform (not available here): its name, the key for
// ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";

	private WechatMoments() {
	}
}
