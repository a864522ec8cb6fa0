// Stand-in for ShareSDK's QZone platform (not available here): its name, the key for
// ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";

	private QZone() {
	}
}
