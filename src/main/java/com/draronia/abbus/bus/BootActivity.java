/*
 * Shows a boot screen that checks that the network can be reached and, when no client id is
 * stored, registers the device to get one. It then opens the bus tabs for the last city, or the
 * city picker. onCreate prepares shared app values and starts a Detector thread. The worker posts
 * status codes to mHandler, which either updates a progress row or, on DETECT_DONE, leaves the
 * screen. The worker and the handler share mUid, mNetworkError and mAllOk, and DETECT_DONE is
 * always the last message the worker sends.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.types.ActiveResult;
import com.draronia.common.http.AbstractHttpApi;

import java.util.Locale;

public class BootActivity extends Activity {
    /**
     * Cleared only when the network test fails. It picks the pause before DETECT_DONE: 1 s when
     * true, 2 s when false.
     */
    private boolean mAllOk = true;
    private final static int NETWORK_ERROR = 1;
    private final static int NETWORK_NORMAL = 2;
    private final static int ACTIVATE_ERROR = 3;
    private final static int ACTIVATE_NORMAL = 4;
    private final static int DETECT_DONE = 5;
    private boolean mNetworkError;
    private String mUid;
    private String mLastCity;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it binds to the
     * main looper and handles every message on the UI thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DETECT_DONE:
                    start_activity();
                    break;
                default:
                    update_detecting(msg.what);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.boot_activity);
        
        Abbus app = (Abbus)getApplication();
        // The resolution is measured once and kept in Abbus. For a 480 by 800 display the stored
        // string is "480*800".
        String res = Abbus.getResolution();
        if (res == null) {
            DisplayMetrics dm = new DisplayMetrics();   
            getWindowManager().getDefaultDisplay().getMetrics(dm);  
            Abbus.setResolution(new StringBuilder().append(dm.widthPixels).append("*").append(dm.heightPixels).toString());
        }
        mUid = app.getUid();
        // A stored uid is handed to AbstractHttpApi before the worker starts. The worker skips
        // activation when the uid is non-empty.
        if (mUid != null) {
            AbstractHttpApi.setCid(mUid);
        }
        
        mLastCity = app.getLastCity();
        booting();
    }
    
    public void booting() {
        Thread thread=new Thread(new Detector(this));  
        thread.start(); 
    }
    
    /**
     * Builds a coloured Failed or Success label, then marks the matching row done. Network
     * statuses finish row 1 and activation statuses finish row 2.
     */
    public void update_detecting(int status) {
        Locale local = getResources().getConfiguration().locale;
        String result;
        
        if (status == NETWORK_ERROR || status == ACTIVATE_ERROR) {
            // Locale.equals compares both language and country, so only en_US gets English. Any
            // other locale, including other English ones, gets the Chinese label.
            if (local.equals(Locale.US)) {
                result = "<font color='#FF0000'>Failed</font>";
            } else {
                result = "<font color='#FF0000'>失败</font>";
            }
        } else {
            if (local.equals(Locale.US)) {
                result = "<font color='#7FFF00'>Success</font>";
            } else {
                result = "<font color='#7FFF00'>成功</font>";
            }
        }
        
        if (status == NETWORK_ERROR || status == NETWORK_NORMAL) {
            findViewById(R.id.progress_bar1).setVisibility(View.INVISIBLE);
            TextView progress_text1 = (TextView)findViewById(R.id.progress_text1);
            // The row's current text is kept in white, followed by eight non-breaking spaces and
            // the label.
            progress_text1.setText(Html.fromHtml("<font color='#FFFFFF'>"+progress_text1.getText()+"</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+result));
            // The activate row appears only if mUid is empty when this message is handled. The
            // worker may already have changed it by then.
            if (mUid != null && mUid.length() > 0) {
                // nothing
            } else {
                findViewById(R.id.activate).setVisibility(View.VISIBLE);
            }
        } else if (status == ACTIVATE_ERROR || status == ACTIVATE_NORMAL) {
            findViewById(R.id.progress_bar2).setVisibility(View.INVISIBLE);
            TextView progress_text2 = (TextView)findViewById(R.id.progress_text2);
            progress_text2.setText(Html.fromHtml("<font color='#FFFFFF'>"+progress_text2.getText()+"</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+result));
        }
    }
    
    /**
     * Both branches open the same targets; a failed network test only adds the toast. A non-empty
     * last city opens BusChannelActivity with it as the "city" extra; otherwise SwitchCityActivity
     * opens. finish() drops the boot screen from the back stack.
     */
    public void start_activity() {
        if (mNetworkError == true) {
            Toast.makeText(this, R.string.detect_network_fail, Toast.LENGTH_LONG).show();
            if (mLastCity != null && mLastCity.length() > 0) {
                Intent intent = new Intent();
                intent.setClass(this, BusChannelActivity.class);
                intent.putExtra("city", mLastCity);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(this, SwitchCityActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else {
            if (mLastCity != null && mLastCity.length() > 0) {
                Intent intent = new Intent();
                intent.setClass(this, BusChannelActivity.class);
                intent.putExtra("city", mLastCity);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(this, SwitchCityActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }
    
    public class Detector implements Runnable {
        private Activity mAct;
        
        public Detector(Activity act) {
            mAct = act;
        }
        
        /**
         * Runs on the worker thread. A 200 status takes the returned cid as the uid, any other
         * status yields null, and an exception yields "". A non-empty uid is saved in Abbus and
         * true is returned. Every other outcome leaves mUid as "" and returns false, so mUid is
         * never null afterwards.
         */
        public boolean activate() {
            Abbus app = (Abbus)getApplication();
            try {
                ActiveResult result = app.app.active();
                if (result.httpResult.getStat() == 200) {
                    mUid = result.cid;
                    AbstractHttpApi.setCid(mUid);
                } else {
                    mUid = null;
                }
            } catch (Exception e) {
                mUid = "";
            }
            if (mUid != null && mUid.length() > 0) {
                app = (Abbus)getApplication();
                app.setUid(mUid);
                return true;
            } else {
                mUid = "";
                return false;
            }
        }
    
        /**
         * Sends one network status, then one activation status only when no uid is stored. It then
         * sleeps so the results stay visible before DETECT_DONE.
         */
        @Override
        public void run() {
            boolean ok = AbstractHttpApi.testNetwork(mAct);
            if (!ok) {
                Message msg = new Message();
                msg.what = NETWORK_ERROR;
                mNetworkError = true;
                mAllOk = false;
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = NETWORK_NORMAL;
                mNetworkError = false;
                mHandler.sendMessage(msg);
            }
            if (mUid == null || mUid.length() <= 0) {
                ok = activate();
                if (ok) {
                    Message msg2 = new Message();
                    msg2.what = ACTIVATE_NORMAL;
                    mHandler.sendMessage(msg2);
                } else {
                    Message msg2 = new Message();
                    msg2.what = ACTIVATE_ERROR;
                    mHandler.sendMessage(msg2);
                }
            }
            if (mAllOk) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Message msg = new Message();
            msg.what = DETECT_DONE;
            mHandler.sendMessage(msg);
        }
    }
}
