/*
 * Shows a share panel for a transfer route and sends the route to one of several social platforms
 * or by SMS. onCreate binds the layout rows, and the intent supplies start, end and money, which
 * fill a string-resource template for each platform. For the WeChat, Moments, QQ and QZone rows,
 * the bitmap held in BigBundleData is uploaded first. The returned picture id becomes the shared
 * link, and only then is share called; Sina and Tencent Weibo skip the upload. share picks the
 * text and title, showShare hands them to an OnekeyShare dialog, and SMS goes straight through
 * ShareSDK and reports back through handleMessage.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.personalcenter.UploadPicTask;
import com.draronia.abbus.transfer.BigBundleData;
import com.draronia.abbus.types.UploadImageResult;
import com.draronia.abbus.util.CameraTools;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.TaskListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Serves as the click listener for every row, as the ShareSDK listener for the SMS path, and as
 * the callback that receives the messages that path posts.
 */
public class SharedActivity extends Activity implements View.OnClickListener,
        PlatformActionListener, Handler.Callback {

    /**
     * Key of the amount extra, which is the third template argument in most share texts.
     */
    public static final String SHARED_MONEY = "shared_money";

    public static final String SHARED_BITMAP = "shared_bitmap";

    private Button share_cancel;

    /**
     * share overwrites this for every platform, so the intent value lasts only until the first
     * share.
     */
    private String share_text;

    /**
     * Replaced in share only for WeChat, Moments, QQ and QZone; SMS and Weibo shares keep whatever
     * title was set before.
     */
    private String share_title;

    /**
     * Set only after a successful picture upload. Sina and Tencent Weibo shares do no upload, so
     * they send null unless an earlier upload on this screen already set it.
     */
    private String share_url;

    private String share_image;

    private LinearLayout share_circleFriend;

    private LinearLayout share_qqFriend;

    private LinearLayout share_qzone;

    private LinearLayout share_wxFriend;

    private LinearLayout share_shortMessage;

    private LinearLayout share_sinaWeibo;

    private LinearLayout share_tencentweibo;

    /**
     * Intent extra keys. The presence of SHARED_TEXT decides whether initData reads any of the
     * extras.
     */
    public static final String SHARED_TEXT = "shared_text";

    public static final String SHARED_START = "shared_start";

    public static final String SHARED_END = "shared_end";

    /**
     * Route endpoints and amount, used as format arguments and in the link; they stay null unless
     * the intent carries SHARED_TEXT.
     */
    private String start;

    private String end;

    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must contain every id that initView looks up, because initAddOnClickListener
        // dereferences each view it finds.
        setContentView(R.layout.share_item_dialog);

        initView();

        initData();

        // Runs after initView, since it attaches listeners to the views that initView assigned.
        initAddOnClickListener();
    }

    /**
     * Scales by half the screen density: with density 3.0, Dp2Px(10) gives (int)(10 * 3.0 / 2) =
     * 15, and the cast truncates toward zero.
     */
    public int Dp2Px(float f) {
        DisplayMetrics localDisplayMetrics = getResources()
                .getDisplayMetrics();
        return (int) (f * localDisplayMetrics.density / 2);
    }

    private void initData() {
        // When the key is absent, every field here keeps its default of null.
        if (getIntent().hasExtra(SHARED_TEXT)) {
            share_title = getIntent().getStringExtra(SHARED_TEXT);

            share_text = getIntent().getStringExtra(SHARED_TEXT);

            start = getIntent().getStringExtra(SHARED_START);

            end = getIntent().getStringExtra(SHARED_END);
            
            money = getIntent().getStringExtra(SHARED_MONEY);
        } 
    }

    private void initView() {
        share_cancel = (Button) findViewById(R.id.share_cancel);
        share_cancel = (Button) findViewById(R.id.share_cancel);
        share_circleFriend = (LinearLayout) findViewById(R.id.linearLayout_ciclefriend);
        share_qqFriend = (LinearLayout) findViewById(R.id.LinearLayout_qqfriend);
        share_qzone = (LinearLayout) findViewById(R.id.linearLayout_qzone);
        share_shortMessage = (LinearLayout) findViewById(R.id.LinearLayout_shortmessage);
        share_sinaWeibo = (LinearLayout) findViewById(R.id.LinearLayout_sinaweibo);
        share_wxFriend = (LinearLayout) findViewById(R.id.linearLayout_weixin);
        share_tencentweibo = (LinearLayout) findViewById(R.id.linearLayout_tencentweibo);
    }

    private void initAddOnClickListener() {
        share_cancel.setOnClickListener(this);
        share_circleFriend.setOnClickListener(this);
        share_qqFriend.setOnClickListener(this);
        share_qzone.setOnClickListener(this);
        share_shortMessage.setOnClickListener(this);
        share_sinaWeibo.setOnClickListener(this);
        share_wxFriend.setOnClickListener(this);
        share_tencentweibo.setOnClickListener(this);
    }

    /**
     * Handed to OnekeyShare as its QQ-auth support flag. Only the Tencent Weibo choice dialog sets
     * it, and the value persists into later shares.
     */
    private boolean shareFromQQLogin = false;

    /**
     * The platform chosen by the last upload-first row; the upload listener reads it once the
     * upload finishes.
     */
    private String platform;

    @Override
    public void onClick(View v) {
        // Four rows defer the share until the image upload completes; SMS and the two Weibo rows
        // share at once.
        switch (v.getId()) {
        case R.id.linearLayout_weixin:
            platform = Wechat.NAME;
            shareUrl();
            break;
        case R.id.linearLayout_qzone:
            platform = QZone.NAME;
            shareUrl();
            break;
        case R.id.LinearLayout_shortmessage:
            share_ShortMessage();
            break;
        case R.id.linearLayout_ciclefriend:
            platform = WechatMoments.NAME;
            shareUrl();
            break;
        case R.id.linearLayout_tencentweibo:
            share(TencentWeibo.NAME);
            break;
        case R.id.LinearLayout_qqfriend:
            platform = QQ.NAME;
            shareUrl();
            break;
        case R.id.LinearLayout_sinaweibo:
            share(SinaWeibo.NAME);
            break;

        case R.id.share_cancel:
            finish();
            break;
        }
    }

    /**
     * Fills share_text, and for some platforms share_title, from the template for that platform,
     * then opens the share dialog.
     */
    private void share(final String platformName) {
        // For QQ with start A, end B and money 5, the page template is filled as format(text, A,
        // B, 5) and the title becomes the app name; WeChat reuses that filled text as its title.
        if (Wechat.NAME.equals(platformName) || QQ.NAME.equals(platformName)
                || QZone.NAME.equals(platformName)) {
            String text = getString(R.string.transfer_share_page);
            String content = String.format(text, start, end,money);
            share_text = content;
            if (QQ.NAME.equals(platformName) || QZone.NAME
                    .equals(platformName)) {
                share_title = getString(R.string.app_name);
            } else {
                share_title = content;
            }
        } else if (WechatMoments.NAME.equals(platformName)) {
            // The Moments template takes only start and end.
            String text = getString(R.string.transfer_share_wechat_comment);
            String content = String.format(text, start, end);
            share_text = content;
            share_title = content;
        } else if (ShortMessage.NAME.equals(platformName)) {
            String text = getString(R.string.transfer_share_short_msg);
            String content = String.format(text, start, end, money);
            share_text = content;
        } else {
            String text = getString(R.string.transfer_share_weibo);
            String content = String.format(text, start, end, money);
            share_text = content;
        }

        // Tencent Weibo first asks whether to post through a QQ login or through its own login.
        if(TencentWeibo.NAME.equals(platformName)) {
            new AlertDialog.Builder(this)
            .setMessage("请选择分享方式")
            .setPositiveButton("QQ/QZone登录发微博",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareFromQQLogin = true;
                            try {
                                // getPackageInfo throws NameNotFoundException when the package is
                                // not installed, which switches to QQ with the bitmap instead of
                                // QZone without it.
                                getPackageManager().getPackageInfo(
                                        "com.qzone", 0);
                                showShare(false, QZone.NAME, false);
                            } catch(PackageManager.NameNotFoundException e) {
                                showShare(false, QQ.NAME, true);
                            }
                        }
                    })
            .setNegativeButton("腾讯微博登录发微博",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareFromQQLogin = false;

                            showShare(false, platformName, true);
                        }
                    })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
        } else {
            showShare(false, platformName, true);
        }
    }

    /**
     * silent and platform pass straight into OnekeyShare; showLocation only decides whether the
     * BigBundleData bitmap is attached as the view to share.
     */
    private void showShare(boolean silent, String platform, boolean showLocation) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.icon, getString(R.string.app_name));
        oks.setAddress("12345678901");
        oks.setTitle(share_title);
        oks.setTitleUrl(share_url);
        oks.setText(share_text);
        if(showLocation) {
            oks.setViewToShare(BigBundleData.bitmap);
        }

        oks.setUrl(share_url);
        oks.setSite(getString(R.string.app_name));

        oks.setSilent(silent);
        oks.setShareFromQQAuthSupport(shareFromQQLogin);
        // With a null platform, setPlatform is never called.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setDialogMode();
        // Every dialog share reports back through OneKeyShareCallback instead of this activity's
        // own listener methods.
        oks.setCallback(new OneKeyShareCallback());
        oks.show(SharedActivity.this);
    }

    /**
     * Sends the SMS text directly through ShareSDK with no dialog and no image upload.
     */
    private void share_ShortMessage() {
        String text = getString(R.string.transfer_share_short_msg);
        String content = String.format(text, start, end, money);
        share_text = content;
        ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
        sp.setAddress("");
        sp.setText(share_text);
        Platform sm = ShareSDK.getPlatform(this, ShortMessage.NAME);
        // Results arrive at this activity's onComplete, onCancel and onError, which forward them
        // to handleMessage.
        sm.setPlatformActionListener(this); // 设置分享事件回调
        // 执行分享
        sm.share(sp);
    }

    @Override
    protected void onDestroy() {
        ShareSDK.logDemoEvent(2, null);
        // The bitmap is recycled and cleared, so any later upload or attached-view share needs a
        // fresh bitmap in BigBundleData.
        if(BigBundleData.bitmap != null && !BigBundleData.bitmap.isRecycled()) {
            BigBundleData.bitmap.recycle();
            BigBundleData.bitmap = null;
        }
        super.onDestroy();
    }

    // 主要涉及到各个回调函数
    public void onComplete(Platform plat, int action,
            HashMap<String, Object> res) {
        /** 分享成功后的回调 */
        Message msg = new Message();
        // arg1 tells handleMessage the outcome (1 success, 2 failure, 3 cancel), and arg2 carries
        // the ShareSDK action code.
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    /** 取消分享后的回调 */
    public void onCancel(Platform palt, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = palt;
        UIHandler.sendMessage(msg, this);
    }

    /** 分享失败后的回调 */
    public void onError(Platform palt, int action, Throwable t) {
        t.printStackTrace();
        Message msg = new Message() ;
        // No platform goes into obj here; handleMessage does not read obj.
        msg.arg1 = 2;
        msg.arg2 = action;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * The action name from actionToString is shown only when arg1 is not 1, 2 or 3, since those
     * outcomes replace it with a fixed message. Every path shows a toast and ends the activity.
     */
    public boolean handleMessage(Message msg) {

        String expName = actionToString(msg.arg2);

        switch (msg.arg1) {
        case 1:
            expName = "分享成功";
            finish();
            break;
        case 2:
            expName = "分享失败";
            break;
        case 3:
            expName = "分享已取消";
            break;
        }

        UIUtils.showShortToast(this, expName);
        finish();
        return false;
    }

    /**
     * Maps ShareSDK action codes to names. Codes 3 and 4, and any other unlisted value, give
     * UNKNOWN.
     */
    public static String actionToString(int action) {
        String text;
        switch (action) {
        case 1:
            text = "ACTION_AUTHORIZING";
            break;
        case 2:
            text = "ACTION_GETTING_FRIEND_LIST";
            break;
        case 5:
            text = "ACTION_SENDING_DIRECT_MESSAGE";
            break;
        case 6:
            text = "ACTION_FOLLOWING_USER";
            break;
        case 7:
            text = "ACTION_TIMELINE";
            break;
        case 8:
            text = "ACTION_USER_INFOR";
            break;
        case 9:
            text = "ACTION_SHARE";
            break;
        default:
            text = "UNKNOWN";
            break;
        }
        return text;
    }
    

    /**
     * Downloads and decodes an image on the calling thread. If an IOException occurs it is
     * printed, and the drawable then wraps a null bitmap.
     */
    public static Drawable getHttpDrawable(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);

        } catch(MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection)myFileUrl
                    .openConnection();
            // A connect timeout of zero makes the connection wait without limit.
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch(IOException e) {
            e.printStackTrace();
        }

        Drawable drawable = new BitmapDrawable(bitmap);
        return drawable;
    }

    /**
     * Converts the shared bitmap to bytes and starts the upload; the share itself happens in the
     * listener once the task completes.
     */
    private void shareUrl() {

        new UploadPicTask(mUploadPicListener, CameraTools.bitMapToBytes(BigBundleData.bitmap)).execute();
    }
    
    /**
     * mProgressDialog is created in onTaskStart and dismissed in onTaskComplete, so the task must
     * call start before complete.
     */
    private TaskListener<UploadImageResult> mUploadPicListener = new TaskListener<UploadImageResult>() {
        ProgressDialog mProgressDialog;
        @Override
        public void onTaskStart(TaskListener<UploadImageResult> task) {
            mProgressDialog = UIUtils.showProgressDialog(SharedActivity.this, "", "加载中... ");
            // The back key cannot dismiss the progress dialog while the upload runs.
            mProgressDialog.setCancelable(false);
        }

        

        @Override
        public void onTaskComplete(TaskListener<UploadImageResult> task,
                UploadImageResult result, Exception e) {
            mProgressDialog.setCancelable(true);
            UIUtils.dismissProgressDialog(mProgressDialog);
            // AbException messages are shown as they are; any other error gets a generic failure
            // toast. In both cases nothing is shared.
            if (e != null) {
                if (e instanceof AbException) {
                    UIUtils.showShortToast(SharedActivity.this, e.getMessage());
                } else {
                    UIUtils.showShortToast(SharedActivity.this, "分享失败");
                }
            } else {
                // The picture id from the upload result goes into the link that showShare uses as
                // both title URL and URL.
                share_url =getPicUrl(result.mPicId);
                share(platform);
            }
        }
        
        // Builds the link from URL-encoded start and end, the picture id as given, and the current
        // time in whole seconds; for example, 12,345,678 ms gives date=12345.
        private String getPicUrl(String pic) {
            String url = "";
            String base = "http://share.example/platform/gjshare.d?";
            url = base + "start=" + URLEncoder.encode(start) + "&end=" + URLEncoder.encode(end) + "&picid=" + pic + "&date="
                    + (System.currentTimeMillis()/1000l);
            return url;
        }

    };

    /**
     * Each outcome closes the activity first and then shows a toast that uses the activity as its
     * context.
     */
    class OneKeyShareCallback implements PlatformActionListener {

        public void onComplete(Platform plat, int action,
                HashMap<String, Object> res) {
            // Logs the response map that the platform returned.
            Log.d(getClass().getSimpleName(), res.toString());
            finish();
            UIUtils.showShortToast(SharedActivity.this, "分享成功");
        }

        public void onError(Platform plat, int action, Throwable t) {
            t.printStackTrace();

            finish();
            UIUtils.showShortToast(SharedActivity.this, "分享失败");
            
           
        }

        public void onCancel(Platform plat, int action) {
            finish();
            UIUtils.showShortToast(SharedActivity.this, "分享已取消");
        }

    }
}
