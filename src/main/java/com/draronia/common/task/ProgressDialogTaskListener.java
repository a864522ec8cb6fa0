/*
 * A TaskListener that shows a progress dialog when a task starts and dismisses it when the task
 * completes. It holds the activity only weakly, so an activity that has been collected is skipped.
 * On error it calls a failure method chosen by the concrete activity type; on success it calls the
 * abstract processResult(result). The two-argument processResult then runs in both cases. It also
 * acts as the dialog's cancel listener, passing itself to the dialog helper.
 */
package com.draronia.common.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.draronia.abbus.communityreport.ChooseReportStationActivity;
import com.draronia.abbus.journeyreport.NearbyLineActivity;
import com.draronia.abbus.mylocation.MyLocationActivity;
import com.draronia.abbus.personalcenter.GoodsExchangeActivity;
import com.draronia.abbus.personalcenter.MyExchangeActivity;
import com.draronia.abbus.self.UserFeedBackActivity;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.NotificationsUtil;

import java.lang.ref.WeakReference;

/**
 * 包含显示ProgressDialog的实现，子类可重载processResult来对AbstractTask的结果进行处理
 * 
 * @param <T>
 *            AbstractTask的返回类型
 */
public abstract class ProgressDialogTaskListener<T> implements TaskListener<T>,
		DialogInterface.OnCancelListener {
	/**
	 * Weak so that a pending task does not keep a finished activity alive.
	 */
	private WeakReference<Activity> mActivity;
	private ProgressDialog mProgressDialog;
	private int mTitleRes;
	private int mMsgRes;

	public ProgressDialogTaskListener(Activity act, int titleRes, int msgRes) {
		mActivity = new WeakReference<Activity>(act);
		mTitleRes = titleRes;
		mMsgRes = msgRes;
	}

	@Override
	public final void onTaskStart(TaskListener<T> listener) {
		// If the activity is gone, no dialog is created and mProgressDialog stays null, so
		// completion skips the dismiss.
		if (mActivity.get() != null) {
			mProgressDialog = UIUtils.showProgressDialog(mActivity.get(),
					mTitleRes, mMsgRes, this);
		}
	}

	@Override
	public final void onTaskComplete(TaskListener<T> listener, T result,
			Exception e) {
		// The dismiss happens even if the activity has been collected since the start.
		if (mProgressDialog != null) {
			UIUtils.dismissProgressDialog(mProgressDialog);
		}
		if (mActivity.get() != null) {
			if (e != null) {
				// Only the activity types listed get an error callback, and NearbyLineActivity
				// also gets a failure toast. Any other activity receives the error only through
				// processResult(result, e).
				if(getActivity() instanceof ChooseReportStationActivity) {
					((ChooseReportStationActivity)getActivity()).dealRequestFail(e);
				} else if(getActivity() instanceof NearbyLineActivity) {
					((NearbyLineActivity)getActivity()).dealRequestNearbyLinesFail(e);
					NotificationsUtil.ToastReasonForFailure(mActivity.get(), e);
				} else if(getActivity() instanceof MyLocationActivity) {
					((MyLocationActivity)getActivity()).dealRequestFail(e);
				} else if(getActivity() instanceof GoodsExchangeActivity) {
					((GoodsExchangeActivity)getActivity()).dealExchangeFail(e);
				} else if(getActivity() instanceof MyExchangeActivity){
					((MyExchangeActivity)getActivity()).refreshUi(false, e);
				} else if(getActivity() instanceof UserFeedBackActivity) {
					((UserFeedBackActivity)getActivity()).showSubmitFailMsg();
				}
			} else {
				// Runs only when there is no exception.
				processResult(result);
			}

			// Runs for both outcomes, so a subclass that overrides both methods sees a success
			// twice.
			processResult(result, e);
		}
	}

	protected final Activity getActivity() {
		return mActivity.get();
	}

	/**
	 * 默认为空，子类可重载该方法来对结果进行操作
	 */
	protected void processResult(T result, Exception e) {

	}

	protected abstract void processResult(T result);
}
