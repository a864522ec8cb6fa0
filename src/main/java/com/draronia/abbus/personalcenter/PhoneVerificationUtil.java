/*
 * Runs a phone-number verification flow, either through a full-screen dialog built by
 * showPhoneVerificationDialog or through direct calls to dealPhoneVerificationCode and
 * dealPhoneVerification from a caller's own screen. Each entry point first validates its input
 * with RegTools; if validation fails it shows a toast and starts no task. Requesting a code starts
 * a 60-step, one-second countdown as soon as the listener is built, or hands the countdown to
 * SetPhoneActivity when that is the host. Verification stores the phone in mPhone so the success
 * listener can copy it onto the result passed to Callback, after it dismisses the dialog.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.BrowserWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.Result;
import com.draronia.abbus.util.RegTools;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbParseException;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;

/**
 * 绿色出行手机号码验证工具类
 * 
 * @category 流程 <br/>
 *           1.发送验证码 getPhoneVerificationCode <br/>
 *           2.手机号码验证 phoneVerification <br/>
 * 
 */
public class PhoneVerificationUtil {
	/**
	 * Host used for dialogs, toasts and launching activities; set once in the constructor.
	 */
	private Activity mActivity;
	/**
	 * Null until showPhoneVerificationDialog runs; the success listener checks for null, so the
	 * direct-call path works without a dialog.
	 */
	private Dialog mDialog;
	/**
	 * Button the countdown runs on when the host is not SetPhoneActivity; assigned only when the
	 * dialog is built.
	 */
	private Button mGetConfirmNumberBtn;
	private Callback mCallback;
	/**
	 * Phone of the latest verification request, kept so the listener can attach it to the result;
	 * empty until phoneVerification runs.
	 */
	private String mPhone = "";

	/**
	 * Replaced on every code request, so stopCountBackWards can only stop the most recent
	 * countdown.
	 */
	private GetPhoneVerificationCountBackwardsUtil mGetPhoneVerificationCountBackwardsUtil;

	public PhoneVerificationUtil(Activity activity, Callback callback) {
		initData(activity, callback);
	}

	/**
	 * 显示手机验证dialog
	 * 
	 * @param title
	 *            标题
	 * @param subTitle
	 *            副标题
	 */
	public void dealDialogPhoneVerification(String title, String subTitle) {
		showPhoneVerificationDialog(title, subTitle);
	}

	/**
	 * 发送手机号码验证码
	 * 
	 * <br/>
	 * 可用于单独的业务逻辑
	 * 
	 * @param phone
	 *            电话号码
	 */
	public void dealPhoneVerificationCode(String phone) {
		// checkPhone already shows its own error toast, so a failed check just returns.
		boolean isPhoneOK = checkPhone(phone);
		if (isPhoneOK) {
			getPhoneVerificationCode(phone);
		}
	}

	/**
	 * 手机号码验证
	 * 
	 * <br>
	 * 可用于单独的业务逻辑
	 * 
	 * @param phone
	 *            验证手机号码
	 * @param phoneVerificationCode
	 *            验证码
	 */
	public void dealPhoneVerification(String phone, String phoneVerificationCode) {
		boolean isPhoneOk = checkPhone(phone);
		// Short-circuit order means the code is only checked when the phone passes, so at most one
		// error toast appears.
		if (isPhoneOk && checkVerficationCode(phoneVerificationCode)) {
			phoneVerification(phone, phoneVerificationCode);
		}
	}

	/**
	 * 数据初始化
	 * 
	 * @param activity
	 *            手机验证的activity
	 * @param callback
	 *            回调
	 */
	private void initData(Activity activity, Callback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	/**
	 * 显示手机验证dialog
	 * 
	 * @param title
	 *            标题
	 * @param subTitle
	 *            副标题
	 */
	private void showPhoneVerificationDialog(String title, String subTitle) {
		// A new Dialog is created on each call and replaces mDialog, so later dismiss calls reach
		// only the newest one.
		mDialog = new Dialog(mActivity, R.style.OfflinedataDownloadPromptDialog);
		View view = View.inflate(mActivity, R.layout.dialog_phone_confirm, null);
		TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
		// A null or empty title hides the view instead of showing a blank line; the subtitle
		// follows the same rule.
		if (!TextUtils.isEmpty(title)) {
			titleTv.setVisibility(View.VISIBLE);
			titleTv.setText(title);
		} else {
			titleTv.setVisibility(View.GONE);
		}
		TextView subTileTv = (TextView) view.findViewById(R.id.subTileTv);
		if (!TextUtils.isEmpty(subTitle)) {
			subTileTv.setVisibility(View.VISIBLE);
			subTileTv.setText(subTitle);
		} else {
			subTileTv.setVisibility(View.GONE);
		}
		final EditText phoneEdit = (EditText) view.findViewById(R.id.phoneEdit);
		final EditText confirmNumberEdit = (EditText) view.findViewById(R.id.confirmNumberEdit);
		mGetConfirmNumberBtn = (Button) view.findViewById(R.id.getConfirmNumberBtn);
		mGetConfirmNumberBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Surrounding whitespace is trimmed before validation, so " 13800000000 " is
				// checked as "13800000000".
				String phone = phoneEdit.getText().toString().trim();
				dealPhoneVerificationCode(phone);
			}
		});
		final Button ensureBtn = (Button) view.findViewById(R.id.ensureBtn);
		ensureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString().trim();
				String phoneVerificationCode = confirmNumberEdit.getText().toString().trim();
				dealPhoneVerification(phone, phoneVerificationCode);
			}
		});
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// The ensure button is enabled only while the agreement box is checked; its starting state
		// comes from the layout.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ensureBtn.setEnabled(isChecked);
			}
		});
		TextView userAgreementTv = (TextView) view.findViewById(R.id.userAgreementTv);
		userAgreementTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoUserAgreementActivity();
			}
		});

		TextView promptTv = (TextView) view.findViewById(R.id.promptTv);
		// Only users who are not logged in get the link to log in, and the dialog is dismissed
		// before the login screen opens.
		if (isLogin() == false) {
			promptTv.setVisibility(View.VISIBLE);
			promptTv.setText(Html.fromHtml("<u>已绑定用户点这里</u>"));
			promptTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UMengStatisticalUtil.onEvent(mActivity, "EVNET_ID_PHONE_VERIFICATION_BIND_USER");
					mDialog.dismiss();
					gotoUserLoginActivity();
				}
			});
		}

		ImageView activityIv = (ImageView) view.findViewById(R.id.activityIv);
		// The activity image shows only while isInNormalDuration reports true.
		boolean check = AbbusApplication.getInstance().getSettingsManager().getGreenTripDataRecorder()
				.isInNormalDuration();
		if (check) {
			activityIv.setVisibility(View.VISIBLE);
		} else {
			activityIv.setVisibility(View.GONE);
		}
		// The content is sized to the full display width and height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Device.getDisplayWidth(), Device
				.getDisplayHeight());
		mDialog.setContentView(view, lp);
		mDialog.show();
	}

	/**
	 * 获取电话验证码
	 * 
	 * @param phone
	 *            验证手机号码
	 */
	private void getPhoneVerificationCode(String phone) {
		GetPhoneVerificationCodeTask.GetPhoneVerificationCodeTaskParams params = new GetPhoneVerificationCodeTask.GetPhoneVerificationCodeTaskParams();
		params.mPhone = phone;
		// Building this listener starts the countdown at once, before the request runs, so the
		// button is locked even if the request later fails.
		GetPhoneVerificationCodeTask task = new GetPhoneVerificationCodeTask(new GetPhoneVerificationCodeTaskListener(
				mActivity, R.string.prompt, R.string.get_phone_verification_code), params);
		task.execute();
	}

	private void startCountBackWards() {
		// SetPhoneActivity keeps its own countdown, so the work is delegated to it.
		if (mActivity instanceof SetPhoneActivity) {
			((SetPhoneActivity) mActivity).startCountBackWards();
		} else {
			mGetPhoneVerificationCountBackwardsUtil = new GetPhoneVerificationCountBackwardsUtil();
			// 60 ticks at 1000 ms each, about one minute before the button can be used again.
			mGetPhoneVerificationCountBackwardsUtil
					.startCountBackWards(mGetConfirmNumberBtn, 60, 1 * 1000);
		}

	}

	private void stopCountBackWards() {
		if (mActivity instanceof SetPhoneActivity) {
			((SetPhoneActivity) mActivity).stopCountBackWards();
		} else {

			// Null guard for the case where no countdown was started on this path.
			if (mGetPhoneVerificationCountBackwardsUtil != null) {
				mGetPhoneVerificationCountBackwardsUtil.stopCountBackWards();
			}
		}
	}

	/**
	 * 手机验证
	 * 
	 * @param phone
	 *            验证手机号码
	 * @param phoneVerificationCode
	 *            验证码
	 */
	private void phoneVerification(String phone, String phoneVerificationCode) {
		// Remembered here because the success handler writes it onto the returned entity.
		mPhone = phone;
		PhoneVerificationTask.PhoneVerificationTaskParams params = new PhoneVerificationTask.PhoneVerificationTaskParams();
		params.mPhone = phone;
		params.mPhoneVerificationCode = phoneVerificationCode;
		PhoneVerificationTask task = new PhoneVerificationTask(new PhoneVerificationTaskListener(mActivity,
				R.string.prompt, R.string.phone_verification), params);
		task.execute();

	}

	/**
	 * 是否已经登录
	 * 
	 * @return 登录成功 true, 否则false
	 */
	private boolean isLogin() {
		return AbbusApplication.getInstance().getSettingsManager().isLogin();
	}

	/**
	 * 跳到用户登录activity
	 */
	private void gotoUserLoginActivity() {
		Intent intent = new Intent(mActivity, UserLoginActivity.class);
		// The login result comes back to the host's onActivityResult with request code 4.
		mActivity.startActivityForResult(intent, 4);
	}

	/**
	 * 跳到用户协议activity
	 */
	private void gotoUserAgreementActivity() {
		Intent inent = new Intent(mActivity, BrowserWebActivity.class);
		inent.putExtra("EXTRA_WEB_URL", "http://bus.example/files/greenAgree.html");
		inent.putExtra("EXTRA_WEB_TITLE", "星途用户协议");
		mActivity.startActivity(inent);
	}

	/**
	 * 检查手机号码是否正确
	 * 
	 * @param phone
	 *            验证的手机号码
	 * @return 正确返回true,否则false
	 */
	private boolean checkPhone(String phone) {
		// Returns false and shows the validator's own message when the number is rejected.
		RegTools.CheckPhone checkPhone = new RegTools.CheckPhone(phone);
		if (!checkPhone.isValid()) {
			UIUtils.showShortToast(mActivity, checkPhone.getErrorMsg());
			return false;
		}
		return true;
	}

	/**
	 * 检查验证码是否正确
	 * 
	 * @param PhoneVerificationCode
	 *            验证码
	 * @return 正确返回true，否则false
	 */
	private boolean checkVerficationCode(String PhoneVerificationCode) {
		RegTools.CheckVerificationCode checkVerificationCode = new RegTools.CheckVerificationCode(PhoneVerificationCode);
		if (!checkVerificationCode.isValid()) {
			UIUtils.showShortToast(mActivity, checkVerificationCode.getErrorMsg());
			return false;
		}
		return true;
	}

	/**
	 * Handles the code request; its constructor is what starts the countdown.
	 */
	private class GetPhoneVerificationCodeTaskListener extends ProgressDialogTaskListener<Result> {

		public GetPhoneVerificationCodeTaskListener(Activity act, int titleId, int msgId) {
			super(act, titleId, msgId);
			startCountBackWards();
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}

		@Override
		protected void processResult(Result entity, Exception e) {
			// A success toast appears only when the request itself reports success; a non-null
			// entity without success and without an exception shows nothing.
			if (e == null && entity != null && entity.isRequestSuccess()) {
				UIUtils.showShortToast(mActivity, "获取手机验证码成功");
			} else if (e != null) {
				// Only a parse error with status 502 or 503 stops the countdown; any other failure
				// leaves the button locked until the countdown runs out.
				if (e instanceof AbParseException
						&& (((AbParseException) e).mStatus == 502 || ((AbParseException) e).mStatus == 503)) {
					stopCountBackWards();
				}
				NotificationsUtil.ToastReasonForFailure(mActivity, e);
			}
		}

		/**
		 * Left empty; all handling is in the two-argument overload.
		 */
		@Override
		protected void processResult(Result entity) {

		}

	};

	private class PhoneVerificationTaskListener extends ProgressDialogTaskListener<PhoneVerificationResult> {

		public PhoneVerificationTaskListener(Activity act, int titleId, int msgId) {
			super(act, titleId, msgId);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}

		@Override
		protected void processResult(PhoneVerificationResult entity) {

		}

		@Override
		protected void processResult(PhoneVerificationResult entity, Exception e) {
			// On error only a toast is shown and the dialog stays open, so the user can retry.
			if (e != null) {
				NotificationsUtil.ToastReasonForFailure(mActivity, e);
			} else if (e == null && entity != null) {
				// Login state is read when the result arrives: a user who is not logged in sees
				// the registration message, others see the verification message.
				if (isLogin() == false) {
					UIUtils.showShortToast(mActivity, "恭喜，注册成功");
				} else {
					UIUtils.showShortToast(mActivity, "手机号验证成功");
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (mCallback != null) {
					// The stored phone is set on the entity right before the callback, so the
					// receiver always gets the number that was verified.
					entity.mPhone = mPhone;
					mCallback.onCallBack(entity);
				}
			}
		}

	}

	/**
	 * Called only after a successful verification with no exception and a non-null entity.
	 */
	public interface Callback {
		/**
		 * 获取验证结果回调
		 * 
		 * @param entity
		 */
		void onCallBack(PhoneVerificationResult entity);
	}
}
