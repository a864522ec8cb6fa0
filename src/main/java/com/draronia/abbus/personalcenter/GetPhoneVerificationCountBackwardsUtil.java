/*
 * Counts down on a button label before a verification code can be requested again.
 * startCountBackWards stores the button, count and step, then posts a Runnable through the
 * Handler. Each run shows the remaining count, disables the button and reposts itself until the
 * count reaches zero. At zero the button is re-enabled with its resend label. stopCountBackWards
 * restores the button at once and removes pending posts. The fields are shared across calls, so a
 * later start replaces the button and count.
 */
package com.draronia.abbus.personalcenter;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/**
 * 获取手机验证码的倒数计时
 */
public class GetPhoneVerificationCountBackwardsUtil {

    private Button mButton;

    // 倒数总时间
    private int mDuration = 60;

    // 每次倒数延时间， 1000代表1秒
    private int mDelayMillis = 1000;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what;
            switch (what = msg.what) {
            }
        }
    };

    private Runnable mCountDownTask = new Runnable() {

        @Override
        public void run() {
            // Example: start with duration 3 shows "3", "2", "1", one step apart, and the fourth
            // run restores the button; the first number appears only after one step, since start
            // also posts with a delay.
            if (mDuration <= 0) {
                mHandler.removeCallbacks(mCountDownTask);
                if (mButton != null) {
                    mButton.setText("重发验证码");
                    mButton.setEnabled(true);
                }
            } else {
                if (mButton != null) {
                    mButton.setText(mDuration + "");
                    mButton.setEnabled(false);
                }
                mDuration--;

                mHandler.postDelayed(mCountDownTask, mDelayMillis);
            }
        }
    };

    /**
     * 开始倒数
     * 
     * @param button
     * @param duration
     * @param delayMillis
     */
    public void startCountBackWards(Button button, int duration, int delayMillis) {
        this.mButton = button;
        this.mDuration = duration;
        // A zero or negative delay keeps the previous step, which is 1000 ms at first.
        if (delayMillis > 0) {
            this.mDelayMillis = delayMillis;
        }
        mHandler.postDelayed(mCountDownTask, mDelayMillis);
    }

    /**
     * 停止倒数
     */
    public void stopCountBackWards() {
        if (mButton != null) {
            mButton.setText("重发验证码");
            mButton.setEnabled(true);
        }
        if (mCountDownTask != null) {
            mHandler.removeCallbacks(mCountDownTask);
        }
    }
}
