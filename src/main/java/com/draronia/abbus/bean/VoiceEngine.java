/*
 * Wraps the Qianyu speech recognizer. The constructor loads voice.properties from assets,
 * initialises a QianyuSystem with the app id, host, timeouts and accuracy threshold, and then
 * creates the context object that the input UI queries. voiceInput(requestCode) opens the
 * recognition UI. The caller's onActivityResult then passes resultCode and data to getResult to
 * get the first recognised text.
 */
package com.draronia.abbus.bean;

import android.app.Activity;
import android.content.Intent;

import com.draronia.common.util.Config;
import com.eltanix.platform.QianyuSystem;
import com.eltanix.ui.QianyuContext;
import com.eltanix.ui.QianyuInput;
import com.eltanix.ui.QianyuUICommon;

public class VoiceEngine {
    private Activity mActivity;
    private Config mConfig;
    private QianyuContextImpl mQianyuContext;

    public VoiceEngine(Activity context) {
        mActivity = context;
        // The config is loaded once, and each getter below reads a key from it on every call.
        mConfig = Config.createFromAsset(context, "voice.properties");
        initVoiceEngine();
    }

    private void startFromActivity(int requestCode) {
        QianyuInput commonUI = new QianyuInput(mActivity, mQianyuContext, mConfig
                .getString("prompt_title"), requestCode);
        // Calling onClick(null) opens the input UI directly, with no view involved.
        commonUI.onClick(null);
    }

    public String getResult(int resultCode, Intent data) {
        // Any non-OK result returns an empty string without reading data; on OK, data must be
        // non-null.
        if (resultCode == QianyuUICommon.SR_RESULT_OK)
            return data.getStringExtra(QianyuUICommon.firstSrResult);
        else
            return "";
    }

    private void initVoiceEngine() {
        QianyuSystem qs = new QianyuSystem(getVoiceAppId(), getVoiceServer(), mActivity,
                getVoiceRecordTimeout(), getVoiceAccurateThreshold(), getVoiceSilenceTimeout());
        qs.initSystem();
        mQianyuContext = new QianyuContextImpl();
    }

    private class QianyuContextImpl implements QianyuContext {

        @Override
        public Object getQianyuContext(int propertyId) {
            // propertyId is ignored; every query gets the server.voice.context value.
            return VoiceEngine.this.getVoiceContext();
        }

    }

    public String getVoiceServer() {
        return mConfig.getString("server.voice.host");
    }

    public String getVoiceContext() {
        return mConfig.getString("server.voice.context");
    }

    public int getVoiceAppId() {
        return mConfig.getInt("server.voice.appid");
    }

    public int getVoiceRecordTimeout() {
        return mConfig.getInt("server.voice.record_timeout");
    }

    public int getVoiceAccurateThreshold() {
        return mConfig.getInt("server.voice.accurate_threshold");
    }

    public int getVoiceSilenceTimeout() {
        return mConfig.getInt("server.voice.silence_timeout");
    }

    public void voiceInput(int id) {
        startFromActivity(id);
    }
}
