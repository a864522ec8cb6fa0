/*
 * Runs the social-network login for Weibo and QQ Connect in two network rounds before handing over
 * to the shared final login step. login() checks the type and starts authorize() on the matching
 * ShareSDK platform; on success the platform user id is saved in the settings manager and the
 * profile is requested with showUser(null). The profile callback fills an SnsUser and posts it to
 * mSnsUserListener on the UI thread, which writes name, avatar URL and sex into the login params
 * and calls execFinalLoginStep. getLoginType(), supplied by subclasses, steers every branch, and
 * mActivity must be set before login() because the platform lookups and thread posts use it.
 */
package com.draronia.abbus.personalcenter;

import android.app.ProgressDialog;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.SnsUser;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;

import java.util.HashMap;
import java.util.Set;

public abstract class SnsLoginAbstract extends LoginType {
    
    //获取sns用户信息
    private TaskListener<SnsUser> mSnsUserListener = new TaskListener<SnsUser>() {

        // Set by onTaskStart only when the activity is alive; if the activity was missing or
        // finishing it keeps its previous value, possibly null.
        private ProgressDialog mProgressDialog;
        
        @Override
        public void onTaskStart(TaskListener<SnsUser> listener) {
            // Skips the dialog when there is no activity or it is finishing, so no dialog is
            // attached to a screen that is going away.
            if (mActivity == null || mActivity.isFinishing()) {
                return ; 
            }
            mProgressDialog = UIUtils.showProgressDialog(mActivity, "", "正在获取头像信息...");
        }

        @Override
        public void onTaskComplete(TaskListener<SnsUser> listener, SnsUser result, Exception e) {
            // Runs for success, error and cancel alike, so the dialog is dismissed in every case
            // before the result is examined.
            UIUtils.dismissProgressDialog(mProgressDialog);
            if (e != null) {
                logMessage(e.toString());
            }
            // Only a non-null user continues the login; on error or cancel the result is null and
            // the flow ends here. Example: a Weibo profile with screen_name set fills mUserName,
            // then the final step runs with ACCOUNT_TYPE_SINA_WEIBO.
            if (result != null) {
                mLoginParasm.mUserName = result.getScreenName();
                mLoginParasm.mFaceUrl = result.getIcon();
                mLoginParasm.setSex(result.getSex());
                execFinalLoginStep(getLoginType());
            }
        }
    };

    @Override
    public void login() {
        String loginType = getLoginType();
        // Only the two SNS type strings are accepted; any other value from a subclass throws
        // IllegalArgumentException before any platform is touched.
        if (loginType.equals("ACCOUNT_TYPE_SINA_WEIBO")) {
            author(loginType);
        } else if (loginType.equals("ACCOUNT_TYPE_TENCENT_CONNECT")) {
            author(loginType);
        } else {
            throw new IllegalArgumentException("无效的登录类型");
        }
    }
            
    private void author(String loginType) {
        logMessage("开始获取授权");
        // Any type other than the QQ Connect one falls to Sina; login() has already filtered the
        // value.
        if (loginType.equals("ACCOUNT_TYPE_TENCENT_CONNECT")) {
            authorTencent();
        } else {
            authorSina();
        }
    }

    private void authorSina() {
        Platform weibo = ShareSDK.getPlatform(mActivity, SinaWeibo.NAME);
        // Weibo alone gets this SSOSetting call; the QZone branch leaves the platform default.
        weibo.SSOSetting(true);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            // Authorization errors and cancels are only logged: no dialog is open yet and
            // mSnsUserListener is not called, so the login just stops.
            @Override
            public void onError(Platform plat, int action, Throwable t) {
                logMessage(t.getMessage());
            }
            
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                // The response map is only logged; the id used for login comes from the platform's
                // local store instead.
                if (res != null) {
                    Set<String> keys = res.keySet();
                    for (String key: keys) {
                        logMessage(key+":"+res.get(key));
                    }
                }
                logMessage("code = " + action);
                // Reads the user id the platform keeps after authorization and stores it as the
                // Sina SNS id in settings before the profile is requested.
                Platform weibo = ShareSDK.getPlatform(mActivity, SinaWeibo.NAME);
                String uid = weibo.getDb().getUserId();
                logMessage("uid = " + uid + "\n");
                AbbusApplication.getInstance().getSettingsManager().setSinaSnsId(uid);
                requestSnsUserInfo(getLoginType());
            }
            
            @Override
            public void onCancel(Platform plat, int action) {
                logMessage("onCancel");
            }
        });
        // Starts the asynchronous authorization; the listener set above receives the outcome.
        weibo.authorize();
    }
    
    private void authorTencent() {
        // Same sequence as authorSina on the QZone platform, without the SSOSetting call, saving
        // the id with setTencentConnectSnsId.
        Platform weibo = ShareSDK.getPlatform(mActivity, QZone.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform plat, int action, Throwable t) {
                logMessage(t.getMessage());
            }
            
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                if (res != null) {
                    Set<String> keys = res.keySet();
                    for (String key: keys) {
                        logMessage(key+":"+res.get(key));
                    }
                }
                logMessage("code = " + action);
                Platform tencent = ShareSDK.getPlatform(mActivity, QZone.NAME);
                String uid = tencent.getDb().getUserId();
                logMessage("uid = " + uid + "\n");
                AbbusApplication.getInstance().getSettingsManager().setTencentConnectSnsId(uid);
                requestSnsUserInfo(getLoginType());
            }
            
            @Override
            public void onCancel(Platform plat, int action) {
                logMessage("onCancel");
            }
        });
        weibo.authorize();
    }

    private void requestSnsUserInfo(String loginType) {
        logMessage("开始请用用户属性");
        // Only the two SNS types start a request; any other type does nothing, so no dialog
        // appears.
        if (loginType.equals("ACCOUNT_TYPE_SINA_WEIBO")) {
            requestSinaUserInfo();
        } else if (loginType.equals("ACCOUNT_TYPE_TENCENT_CONNECT")) {
            getTencentConnectUserInfo();
        }
    }

    private void requestSinaUserInfo() {
        Log.d("temp", "sina获取用户信息");
        // onTaskStart shows a dialog, so it is posted to the UI thread; this method is reached
        // from a platform callback that may run on another thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mSnsUserListener.onTaskStart(mSnsUserListener);
            }
        });
        Platform weibo = ShareSDK.getPlatform(mActivity, SinaWeibo.NAME);
        // A fresh listener for the showUser call: every outcome, including cancel, is forwarded to
        // mSnsUserListener on the UI thread so the dialog opened above is dismissed.
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform plat, int action, Throwable t) {
                logMessage("throwable:" + t.getMessage());
                // Wraps the Throwable because the listener accepts an Exception.
                final Exception error = new Exception(t);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mSnsUserListener.onTaskComplete(mSnsUserListener, null, error);
                    }
                });
            }
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                if (res != null) {
                    Set<String> keys = res.keySet();
                    for (String key: keys) {
                        logMessage(key+":"+res.get(key));
                    }
                }
                logMessage("code = " + action);
                // Maps Weibo profile keys: screen_name to name, avatar_hd to icon, gender to sex;
                // a missing key leaves that field null.
                final SnsUser user = new SnsUser();
                user.setScreenName((String) res.get("screen_name"));
                user.setIcon((String) res.get("avatar_hd"));
                user.setSex((String) res.get("gender"));
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mSnsUserListener.onTaskComplete(mSnsUserListener, user, null);
                    }
                });
            }
            @Override
            public void onCancel(Platform plat, int action) {
                logMessage("onCancel");
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mSnsUserListener.onTaskComplete(mSnsUserListener, null, null);
                    }
                });
            }
        });
        // Passing null requests the profile of the account just authorized; the result lands in
        // the listener above.
        weibo.showUser(null);
    }
    
    /**
     * Mirrors requestSinaUserInfo on the QZone platform; only the profile keys differ.
     */
    private void getTencentConnectUserInfo() {
        Log.d("temp", "qq联合登录获取用户信息");
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mSnsUserListener.onTaskStart(mSnsUserListener);
            }
        });
        Platform weibo = ShareSDK.getPlatform(mActivity, QZone.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform plat, int action, Throwable t) {
                logMessage("throwable:" + t.getMessage());
                final Exception error = new Exception(t);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mSnsUserListener.onTaskComplete(mSnsUserListener, null, error);
                    }
                });
            }
            
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                if (res != null) {
                    Set<String> keys = res.keySet();
                    for (String key: keys) {
                        logMessage(key+":"+res.get(key));
                    }
                }
                logMessage("code = " + action);
                final SnsUser user = new SnsUser();
                // QQ keys: nickname for the name, figureurl_qq_2 for the icon, gender for sex.
                user.setScreenName((String) res.get("nickname"));
                user.setIcon((String) res.get("figureurl_qq_2"));
                user.setSex((String) res.get("gender"));
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mSnsUserListener.onTaskComplete(mSnsUserListener, user, null);
                    }
                });
            }
            
            @Override
            public void onCancel(Platform plat, int action) {
                logMessage("onCancel");
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mSnsUserListener.onTaskComplete(mSnsUserListener, null, null);
                    }
                });
            }
        });
        weibo.showUser(null);
    }

    private void logMessage(String msg) {
        String tag = "temp3";
        // A null message, such as getMessage() on a throwable without one, is logged as an empty
        // string instead.
        Log.d(tag, msg==null?"":msg);
    }
}
