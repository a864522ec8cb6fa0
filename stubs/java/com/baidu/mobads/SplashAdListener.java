// Stand-in for the Baidu splash-ad SDK (not available here): no ad comes; the listener hears that it failed.
package com.baidu.mobads;

public interface SplashAdListener {

	public void onAdDismissed();

	public void onAdFailed(String reason);

	public void onAdPresent();

	public void onAdClick();
}
