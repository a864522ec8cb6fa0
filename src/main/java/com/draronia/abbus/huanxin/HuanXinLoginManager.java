package com.draronia.abbus.huanxin;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.ActiveResult;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.exceptions.EaseMobException;

/**
 * Drives chat setup as a chain: app activation, then account registration, then login. Each step
 * is stored so later runs resume from the first unfinished one.
 */
public class HuanXinLoginManager {

    public static final String TAG = "HUANXIN_HuanXinManager";
    private SharedPreferences mPrefs;
    private static final String KEY_HUANXIN_PASSWORD = "huanxin_password";
    private static final String KEY_HUANXIN_USERNAME = "huanxin_username";
    private static final String KEY_HUANXIN_LOGIN_SUCCESS = "huanxin_login_success";
    private static final int NONE = -1;
    private static final int ACTIVIED = 0;
    private static final int REGED = 1;
    private static final int LOGIN = 2;

    /**
     * Created when the class loads, so AbbusApplication must already be available at that point.
     */
    private static HuanXinLoginManager instance = new HuanXinLoginManager();
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
    private boolean mIsSDKInitSuccess = false;

    private HuanXinLoginManager() {
        mPrefs = AbbusApplication.getInstance().getSharedPreferences();
    }

    public static HuanXinLoginManager getInstance() {
        return instance;
    }

    /**
     * When the SDK was not initialized, this call only initializes it. A later call is needed to
     * continue the login chain.
     */
    public void initHuanxinManager() {
        log("start init huanxin manager");
        if (!mIsSDKInitSuccess) {
            log("Application中环信sdk没有初始化成功，重新初始化");
            initHuanxinSDK();
        } else {
            int managerState = initManagerState();
            continueLogin(managerState);

        }
    }

    private int initManagerState() {
        int managerState = NONE;
        if (isActived()) {
            log("app激活已经完成");
            managerState = ACTIVIED;
            if (isReged()) {
                log("环信注册已经完成");
                managerState = REGED;
                if (isLogin()) {
                    log("环信登录已经完成");
                    managerState = LOGIN;
                }
                // Conversations are loaded for any registered account, whether or not login was
                // recorded.
                loadAllConversations();
            } else {
                log("环信注册还没有完成");
            }
        } else {
            log("app已经完成了激活");

        }
        return managerState;
    }

    private void loadAllConversations() {
        log("开始载入所有的会话");
        EMChatManager.getInstance().loadAllConversations(new EMCallBack() {
            @Override
            public void onSuccess() {
                log("载入所有的会话成功");
            }

            @Override
            public void onProgress(int progress, String status) {
                log("载入所有的会话成功,onProcess : " + progress + ", status = " + status);
            }

            @Override
            public void onError(int code, String msg) {
                log("载入所有的会话失败: code = " + code + "," + msg);

            }
        });
    }

    /**
     * LOGIN needs no further step, so nothing happens for it.
     */
    private void continueLogin(int managerState) {
        if (managerState == NONE) {
            gotoActive();
        } else if (managerState == ACTIVIED) {
            gotoReg();
        } else if (managerState == REGED) {
            gotoLogin();
        }

    }

    /**
     * Registers on a background thread. gotoLogin then also runs on that thread.
     */
    private void gotoReg() {
        final String username = AbbusApplication.getInstance().getSettingsManager().getClientId();
        final String password = "YOUR_HUANXIN_PASSWORD";

        new Thread(new Runnable() {
            public void run() {
                try {
                    EMChatManager.getInstance().createAccountOnServer(username, password);
                    log(username + "注册成功");
                    // 保存用户名和密码
                    saveHuanxinAccount(username, password);
                    gotoLogin();
                } catch (final EaseMobException e) {
                    int errorCode = e.getErrorCode();
                    // -1015 is handled like success: the account is saved and login proceeds.
                    // Other codes only log and stop the chain.
                    if (errorCode == -1001) {
                        log("环信注册:网络异常，请检查网络！");
                    } else if (errorCode == -1015) {
                        log("环信注册:用户已存在！");
                        saveHuanxinAccount(username, password);
                        gotoLogin();
                    } else if (errorCode == -1021) {
                        log("环信注册:注册失败，无权限！");
                    } else {
                        log("注册失败, errorCode = " + errorCode);
                    }
                }
            }
        }).start();

    }

    /**
     * 开始登陆
     */
    protected void gotoLogin() {
        final String userName = AbbusApplication.getInstance().getSettingsManager().getClientId();
        final String password = "YOUR_HUANXIN_PASSWORD";
        try {
            EMChatManager.getInstance().login(userName, password, new EMCallBack() {

                @Override
                public void onSuccess() {
                    log("HUANXIN登陆成功, username : " + userName);
                    loadAllConversations();
                    // The login flag is stored only on success, and isLogin reads it on later
                    // runs.
                    saveLoginSuccess();
                }

                @Override
                public void onProgress(int code, String msg) {
                    log("HUANXIN,onProgress : code = " + code + "\n" + msg);

                }

                @Override
                public void onError(int code, String msg) {
                    log("HUANXIN登陆失败 : code = " + code + '\n' + msg);

                }
            });
        } catch (Exception e) {
            log("HUANXIN登陆异常:" + e.getMessage());
        }

    }

    private void gotoActive() {
        new Thread(new Runnable() {
            public void run() {
                String clientId = AbbusApplication.getInstance().getSettingsManager()
                        .getClientId();
                try {
                    // Activation is requested only when no client id is stored. On success the new
                    // id is saved before registration starts, because gotoReg reads it from
                    // settings.
                    if (TextUtils.isEmpty(clientId)) {
                        ActiveResult activeResult = AbbusApplication.getInstance()
                                .getHttpRequester().active();
                        if (activeResult.httpResult.isSuccess()) {
                            log("激活成功, cid = " + activeResult.cid);
                            clientId = activeResult.cid;
                            AbbusApplication.getInstance().getSettingsManager()
                                    .setClientId(clientId);

                            gotoReg();

                        }
                    }

                } catch (final Exception e) {
                    log("激活失败:" + e.getMessage());
                } finally {
                    if (TextUtils.isEmpty(clientId)) {
                    } else {
                    }
                }

            }
        }).start();
    }

    public void initHuanxinSDK() {
        log("初始化环信sdk");
        if (hxSDKHelper.onInit(AbbusApplication.getInstance())) {
            log("环信sdk初始化成功");
            mIsSDKInitSuccess = true;
        }
    }

    protected void saveHuanxinAccount(String username, String password) {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putString(KEY_HUANXIN_USERNAME, username);
        edit.putString(KEY_HUANXIN_PASSWORD, password);
        // commit writes synchronously, which is acceptable here since callers run on a worker
        // thread or in a callback.
        edit.commit();
    }

    protected void saveLoginSuccess() {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean(KEY_HUANXIN_LOGIN_SUCCESS, true);
        edit.commit();
    }

    private boolean isActived() {
        String cid = AbbusApplication.getInstance().getSettingsManager().getClientId();
        if (TextUtils.isEmpty(cid) || TextUtils.equals(cid, "68747fcca54e650034ec521285e00927b7624ae")) {
            return false;
        }
        return true;
    }

    private boolean isReged() {
        String huanxinUserName = getHuanxinUserName();
        String huanxinPwd = getHuanxinPwd();

        if (TextUtils.isEmpty(huanxinUserName) || TextUtils.isEmpty(huanxinPwd)) {
            return false;
        }
        return true;
    }

    private String getHuanxinPwd() {
        return mPrefs.getString(KEY_HUANXIN_PASSWORD, "");
    }

    public String getHuanxinUserName() {
        return mPrefs.getString(KEY_HUANXIN_USERNAME, "");
    }

    public boolean isLogin() {
        return mPrefs.getBoolean(KEY_HUANXIN_LOGIN_SUCCESS, false);
    }

    private void log(String string) {
        Log.d(TAG, string);
    }

	public int getUnreadMsgCount() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}
	
	/**
	 * Returns 0 when no login was recorded or the "draronia" conversation does not exist.
	 */
	public int getMsgCount() {
		int count = 0;
		if (isLogin()) {
			EMConversation conversation = EMChatManager.getInstance().getConversation("draronia");
			if (conversation != null) {
				count = conversation.getMsgCount();
			}
		}
		return count;
	}
}
