// Stand-in for ShareSDK's one-key-share kit (not available here): lets the app adjust what is
// shared once the target platform is known.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
