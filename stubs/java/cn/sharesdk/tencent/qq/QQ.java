// Stand-in for ShareSDK's QQ platform (not available here): its name, the key for
// ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";

	private QQ() {
	}
}
