/*
 * Adds a share action to a web notice page opened from a push notification and sends the page's
 * title and URL to WeChat, either to a friend or to Moments. onCreate adds a "share" action-bar
 * button, installs the click listener and sets the title from the EXTRA_WEB_TITLE extra. A tap on
 * that button opens a two-item dialog, and the chosen index picks the share method. Both share
 * methods build a ShareUtil.ShareData from the same intent extras and differ only in the platform
 * name.
 */
package com.draronia.abbus.bus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.draronia.abbus.util.ShareUtil;
import com.draronia.common.widget.OnActionClickListener;

public class PushNotificationH5Activity extends NoticeWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action string "share" must match the check in the listener below, or taps will not
        // open the dialog.
        addActionBarButton("share", 0, R.string.share);

        setOnActionClickListener(mOnActionClickListener);
        String title = getIntent().getStringExtra("EXTRA_WEB_TITLE");
        setTitle(title);
    }

    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

        @Override
        public void onClickAction(String action, int id) {

            if ("share".equals(action)) {
                popupShareSnsChannel();
            }

        }
    };

    protected void popupShareSnsChannel() {
        String[] items = { "微信朋友圈", "微信好友" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("分享");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index follows the order of the items array: 0 is the Moments entry and 1 is
                // the friends entry, so reordering the array without changing these checks swaps
                // the targets.
                if (which == 0) {
                    share2WechatMoments();
                } else if (which == 1) {
                    share2WeChat();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    protected void share2WeChat() {

        ShareUtil.ShareData shareData = new ShareUtil.ShareData();
        shareData.mTitle = getIntent().getStringExtra("EXTRA_WEB_TITLE");
        shareData.mUrl = getIntent().getStringExtra("EXTRA_WEB_URL");
        // The text field is filled with the URL, not with page content.
        shareData.mText = getIntent().getStringExtra("EXTRA_WEB_URL");
        shareData.mPlatform = Wechat.NAME;

        ShareUtil.share(this, shareData);

    }

    protected void share2WechatMoments() {
        ShareUtil.ShareData shareData = new ShareUtil.ShareData();
        shareData.mTitle = getIntent().getStringExtra("EXTRA_WEB_TITLE");
        shareData.mUrl = getIntent().getStringExtra("EXTRA_WEB_URL");
        shareData.mText = getIntent().getStringExtra("EXTRA_WEB_URL");
        shareData.mPlatform = WechatMoments.NAME;

        ShareUtil.share(this, shareData);
    }
}
