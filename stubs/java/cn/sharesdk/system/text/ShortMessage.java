// Stand-in for ShareSDK's short-message platform (not available here): its name, the key for
// ShareSDK.getPlatform, and its share parameters.
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage {

	public static final String NAME = "ShortMessage";

	private ShortMessage() {
	}

	public static class ShareParams extends Platform.ShareParams {

		public void setAddress(String address) {
			set("address", address);
		}
	}
}
