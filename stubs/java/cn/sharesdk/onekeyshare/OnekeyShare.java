// Stand-in for ShareSDK's one-key-share kit (not available here): collects what to share; show()
// shares it to the chosen platform (or first lets the user pick one from a plain list), after the
// customize callback has seen it. The platform reports through the callback set here. There is no
// edit page and no notification.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.BitmapHelper;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {

	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME,
			TencentWeibo.NAME, QZone.NAME, QQ.NAME, ShortMessage.NAME };
	private static final String[] PLATFORM_LABELS = { "微信好友", "微信朋友圈", "新浪微博", "腾讯微博",
			"QQ空间", "QQ", "短信" };

	private final HashMap<String, Object> mParams = new HashMap<String, Object>();
	private final List<String> mHiddenPlatforms = new ArrayList<String>();
	private String mPlatform;
	private PlatformActionListener mCallback;
	private ShareContentCustomizeCallback mCustomizeCallback;

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
		mParams.put("address", address);
	}

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		mParams.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		mParams.put("url", url);
	}

	public void setComment(String comment) {
		mParams.put("comment", comment);
	}

	public void setSite(String site) {
		mParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		mParams.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		mParams.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		mParams.put("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		mParams.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		mParams.put("longitude", longitude);
	}

	public void setViewToShare(Bitmap bitmap) {
		mParams.put("viewToShare", bitmap);
	}

	/** Captures the view as it is drawn now; a view not yet laid out gives nothing. */
	public void getViewToShare(View view) {
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			setViewToShare(BitmapHelper.captureView(view, view.getWidth(), view.getHeight()));
		}
	}

	/**
	 * The flag is ignored here; in the real kit, a false value first opens the edit page before
	 * sharing.
	 */
	public void setSilent(boolean silent) {
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void setDialogMode() {
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void addHiddenPlatform(String platform) {
		mHiddenPlatforms.add(platform);
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		mCustomizeCallback = callback;
	}

	public void show(final Context context) {
		if (mPlatform != null) {
			share(context, mPlatform);
			return;
		}
		final List<String> names = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < PLATFORMS.length; i++) {
			if (!mHiddenPlatforms.contains(PLATFORMS[i])) {
				names.add(PLATFORMS[i]);
				labels.add(PLATFORM_LABELS[i]);
			}
		}
		// The real kit shows a grid of platform icons, but this stub shows a plain text list with
		// a fixed title.
		new AlertDialog.Builder(context)
				.setTitle("分享到")
				.setItems(labels.toArray(new String[labels.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								share(context, names.get(which));
							}
						})
				.show();
	}

	private void share(Context context, String name) {
		Platform platform = ShareSDK.getPlatform(context, name);
		Platform.ShareParams params = new Platform.ShareParams(mParams);
		if (mCustomizeCallback != null) {
			mCustomizeCallback.onShare(platform, params);
		}
		platform.setPlatformActionListener(mCallback);
		platform.share(params);
	}
}
