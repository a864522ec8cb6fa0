/*
 * Wraps a ProgressDialog with a countdown that runs on the given Handler. Each tick rewrites the
 * dialog message with the seconds left, and at zero the stored Message is sent through the same
 * handler. Cancelling the countdown dialog removes the pending tick and queued message before
 * calling the caller's listener.
 */
package com.draronia.abbus.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;
import android.os.Message;

import com.draronia.abbus.util.UIUtils;

public class MyProgressDialog {
	
	/**
	 * Counted in ticks of mDelayMillis (1000 ms), so 30 means about 30 seconds.
	 */
	public static final long MAX_DELAY = 30;
	
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	private long mDelayMillis = 1000;
	private long mDuration;
	private Message mFinallyMessage;
	private String mMsg;
	
	private Runnable mCountDownTask = new Runnable() {
		
		@Override
		public void run() {
			// Starting at 30, ticks at 1 s to 30 s count down to 0, and the tick at 31 s sends
			// mFinallyMessage.
			if(mDuration <= 0) {
				mHandler.removeCallbacks(mCountDownTask);
				if(mFinallyMessage!=null){
					mHandler.sendMessage(mFinallyMessage);
				}
			} else {
				mDuration--;
				mProgressDialog.setMessage(getCountDownInfo());
				mHandler.postDelayed(mCountDownTask, mDelayMillis);
			}
		}
	};
	private OnCancelListener mOutOnCancelListener;
	private OnCancelListener mOnCancelListener = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			//如果对话框取消了，就清掉消息队列中的所有消息，不再执行消息队列中的消息
			mHandler.removeCallbacks(mCountDownTask);
			//如果存在未执行的任务也应该被移除，不再执行。
			if(mFinallyMessage != null &&  mHandler.hasMessages(mFinallyMessage.what)){
				mHandler.removeMessages(mFinallyMessage.what);
			}
			if (mOutOnCancelListener != null) {
				mOutOnCancelListener.onCancel(dialog);
			}
		}
	};

	public MyProgressDialog(Handler handler) {
		super();
		mHandler = handler;
	}
	
	public ProgressDialog showCountDownProgressDialog(
			Context ct,int titleResId,int msgResId,OnCancelListener cancelListener,Message message
			) {
		mFinallyMessage = message;
		mMsg = ct.getResources().getString(msgResId);
		mDuration = MAX_DELAY;
		mOutOnCancelListener = cancelListener;
		String titleString = ct.getResources().getString(titleResId);
		// The dialog gets the internal listener, which wraps cancelListener.
		mProgressDialog = UIUtils.showProgressDialog(ct, titleString , getCountDownInfo()
				, mOnCancelListener );
		mHandler.postDelayed(mCountDownTask, mDelayMillis);
		return mProgressDialog;
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	public ProgressDialog showProgressDialog(Context ct,int titleResId,int msgResId,OnCancelListener cancelListener) {
		mMsg = ct.getResources().getString(msgResId);
		cancelCountDownTask();
		mFinallyMessage = null;
		// With a duration of 0 and no message, the one posted tick finds nothing to count and
		// sends nothing. Here the caller's listener goes straight to the dialog.
		mDuration = 0;
		mProgressDialog = UIUtils.showProgressDialog(ct, titleResId , msgResId
				, cancelListener );
		mHandler.postDelayed(mCountDownTask, mDelayMillis);
		return mProgressDialog;
	}
	
	public void dismissProgressDialog(ProgressDialog p){
		// Removes only the pending tick; a message already queued stays.
		cancelCountDownTask();
		UIUtils.dismissProgressDialog(p);
	}

	private String getCountDownInfo() {
		// Format: the message, five spaces, then the seconds left.
		return new StringBuilder(String.valueOf(mMsg))
		.append("     ")
		.append(mDuration)
		.toString();
	}
	
	private void cancelCountDownTask() {
		if(mCountDownTask!=null){
			mHandler.removeCallbacks(mCountDownTask);
		}
	}
}
