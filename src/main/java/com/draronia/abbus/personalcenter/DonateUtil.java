/*
 * Runs the donation flow for one exchange good, from eligibility checks to server submission.
 * donate() loads the activity, good and stored user into fields that every later step reads, then
 * chooses between the quantity dialog, phone verification and the login screen. The quantity
 * dialog leads to a confirmation dialog, which runs GoodsExchangeTask. On success the stored user
 * is adjusted, refresh broadcasts are sent and the Callback is notified. Phone verification either
 * marks the logged-in user as verified or performs an automatic login.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.ExchangeGoods;
import com.draronia.abbus.types.LoginParams;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.util.ParserUtils;

import java.util.ArrayList;
import java.util.List;

public class DonateUtil {
	/**
	 * Notified only after a donation succeeds; may be null.
	 */
	private Callback mCallback;
	/**
	 * Snapshot of the stored user taken in initData; it is edited in place after a donation or a
	 * verification and then saved back.
	 */
	private ABUser mUser;
	private SettingsManager mSettingsManager;
	private Activity mActivity;
	private ExchangeGoods mExchangeGoods;
	
	public DonateUtil(Callback callback) {
		mCallback = callback;
	}
	
	/**
	 * A logged-in, verified user with carbon above 0 gets the quantity dialog. A logged-in,
	 * unverified user with carbon gets phone verification. A logged-out user gets phone
	 * verification when the settings hold a logged-out coin balance above 0, otherwise the login
	 * screen. A logged-in user without carbon only gets a toast.
	 */
	public void donate(Activity activity, ExchangeGoods good) {
		// Must run first, because every check below reads the fields it sets.
		initData(activity, good);
		UMengStatisticalUtil.onEvent(mActivity, "EVNET_ID_DONATE");
		if (isLogin() && isCheckedPhone()) {
			if (isLoginAndHasGreenCoin()) {
				showPayDialog();
			} else {
				UIUtils.showShortToast(mActivity, "无可捐赠的碳减排量，快参加绿色出行活动赚取吧");
			}
		} 
		if (isLogin() && !isCheckedPhone()) {
			if (isLoginAndHasGreenCoin()) {
				phoneVerification();
			} else {
				UIUtils.showShortToast(mActivity, "无可捐赠的碳减排量，快参加绿色出行活动赚取吧");
			}
		}
		if (!isLogin()) {
			if (isLogoutAndHasGreenCoin()) {
				phoneVerification();
			} else {
				gotoUserLoginActivity();
			}
		}
	}

	private void initData(Activity activity, ExchangeGoods good) {
		mActivity = activity;
		mExchangeGoods = good;
		mSettingsManager = AbbusApplication.getInstance().getSettingsManager();
		mUser = mSettingsManager.getUser();
	}
	private void showPayDialog() {
		final Dialog dialog = new Dialog(mActivity, R.style.OfflinedataDownloadPromptDialog);
		View view = View.inflate(mActivity, R.layout.dialog_donate, null);
		int currentCarbon = ParserUtils.parserInt(mUser.getCurrentCarbon(), 0);
		// The maximum is whole portions the carbon can pay for, capped by stock. For example,
		// carbon 250 at price 100 gives 2, and stock 1 lowers it to 1. Carbon below the price
		// gives 0.
		int tempMaxCount = currentCarbon / mExchangeGoods.mPrice;
		if (tempMaxCount > mExchangeGoods.mStock) {
			tempMaxCount = mExchangeGoods.mStock;
		}
		final int maxCount = tempMaxCount;
		final EditText numberEdit = (EditText) view.findViewById(R.id.numberEdit);
		//如果为0则不能点击确定
		final Button ensureBtn = (Button)view.findViewById(R.id.ensureBtn);
		numberEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int inputCount = ParserUtils.parserInt(numberEdit.getText().toString().trim(), 0);
				if (inputCount <= 0) {
					ensureBtn.setEnabled(false);
				} else if(inputCount > maxCount) {
					numberEdit.setText(maxCount + "");
					numberEdit.setSelection(numberEdit.getText().toString().trim().length());
					UIUtils.showShortToast(mActivity, "最多可捐赠" + maxCount + "份");
				}else {
					ensureBtn.setEnabled(true);
				}
			}
			
		});
		// Setting the initial text goes through the watcher, so a maxCount of 0 starts with the
		// confirm button disabled.
		numberEdit.setText(maxCount + "");
		numberEdit.setSelection(numberEdit.getText().toString().trim().length());
		//减号
		ImageButton reduceImageBtn = (ImageButton) view.findViewById(R.id.reduceImageBtn);
		reduceImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int inputCount  = ParserUtils.parserInt(numberEdit.getText().toString().trim(), 0);
				// Stops at 0, where the watcher disables confirm.
				if (inputCount > 0) {
					numberEdit.setText((inputCount - 1) + "");
					numberEdit.setSelection(numberEdit.getText().toString().trim().length());
				}
			}
		});
		//加号
		ImageButton addImageBtn = (ImageButton) view.findViewById(R.id.addImageBtn);
		addImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int inputCount = ParserUtils.parserInt(numberEdit.getText().toString().trim(), 0);
				if (inputCount < maxCount) {
					numberEdit.setText((inputCount + 1) + "");
					numberEdit.setSelection(numberEdit.getText().toString().trim().length());
				} else {
					// Recomputes the uncapped limit to tell why the maximum was hit. When carbon
					// would allow more than the stock, the toast gives the capped count. Otherwise
					// the user has simply run out of carbon.
					int userMaxCount = currentCarbon / mExchangeGoods.mPrice;
					if (userMaxCount > mExchangeGoods.mStock) {
						UIUtils.showShortToast(mActivity, "最多可捐赠" + maxCount + "份");
					} else {
						UIUtils.showShortToast(mActivity, "超过可捐赠份数");
					}
				}
			}
		});
		//最多可捐赠份数
		TextView balanceTv = (TextView)view.findViewById(R.id.balanceTv);
		balanceTv.setText(getBalanceStr(maxCount));
		//确定
		ensureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				int donateNumber = ParserUtils.parserInt(numberEdit.getText().toString().trim(), 0);
				// Total carbon charged is portions times unit price, e.g. 3 × 100 = 300. The
				// number is re-read from the field, so it reflects any manual edit.
				int donateCoin = donateNumber * mExchangeGoods.mPrice;
				showDonateEnsureDialog(donateNumber, donateCoin);
			}
		});
		//取消
		Button cancelBtn = (Button)view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog content is sized to the full display width and height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Device.getDisplayWidth(), Device.getDisplayHeight());
		dialog.setContentView(view, lp);
		dialog.show();
	}
	
	
	/**
	 * The count is wrapped in token markers and passed with a single red span to
	 * UIUtils.colorToText.
	 */
	private CharSequence getBalanceStr(int maxCount) {
		String token = "##";
		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		String s  = token + maxCount + token;
		colorSpanList.add(new ForegroundColorSpan(Color.RED));
		return UIUtils.colorToText("最多可捐赠" + s + "份", colorSpanList, token);
	}
	
	private void showDonateEnsureDialog(final int donateNumber, final int donateCoin) {
		final Dialog dialog = new Dialog(mActivity, R.style.OfflinedataDownloadPromptDialog);
		View view = View.inflate(mActivity, R.layout.dialog_donate_ensure, null);
		//标题
		TextView titlePanel = (TextView) view.findViewById(R.id.titlePanel);
		// Type 1 goods hide the title, show the explanation, and express the amount as grams of
		// carbon. Other types show the title and the portion count with the goods name.
		if (mExchangeGoods.mType == 1) {
			titlePanel.setVisibility(View.GONE);
		}else {
			titlePanel.setVisibility(View.VISIBLE);
		}
		//捐赠说明
		TextView donatExplainTv = (TextView) view.findViewById(R.id.donatExplainTv);
		if (mExchangeGoods.mType ==1) {
			donatExplainTv.setVisibility(View.VISIBLE);
			donatExplainTv.setText(getDonateExplainStr(donateNumber));
		} else {
			donatExplainTv.setVisibility(View.GONE);
		}
		//捐赠个数或者碳减排
		LinearLayout donateCountPanel = (LinearLayout) view.findViewById(R.id.donateCountPanel);
		LinearLayout donateCoinPanel = (LinearLayout) view.findViewById(R.id.donateCoinPanel);
		if (mExchangeGoods.mType == 1) {
			donateCoinPanel.setVisibility(View.VISIBLE);
			donateCountPanel.setVisibility(View.GONE);
			TextView donateCoinTv = (TextView) view.findViewById(R.id.donateCoinTv);
			donateCoinTv.setText(donateCoin + "克碳减排");
		} else {
			donateCoinPanel.setVisibility(View.GONE);
			donateCountPanel.setVisibility(View.VISIBLE);
			TextView donateNumberTv = (TextView) view.findViewById(R.id.donateNumberTv);
			donateNumberTv.setText(donateNumber + "份" + mExchangeGoods.mName);
		}
		//确定
		Button ensureBtn = (Button) view.findViewById(R.id.ensureBtn);
		ensureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				submitDonate(donateNumber, donateCoin);
			}
		});
		//取消
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Device.getDisplayWidth(), Device.getDisplayHeight());
		dialog.setContentView(view, lp);
		dialog.show();
	}

	private CharSequence getDonateExplainStr(int donateNumber) {
		String token =  "##";
		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		String s = "您即将为[" + mExchangeGoods.mTitle + "]公益项目捐赠";
		String s1 = token + donateNumber + "份" + mExchangeGoods.mName + token;
		colorSpanList.add(new ForegroundColorSpan(Color.RED));
		return UIUtils.colorToText(s + s1, colorSpanList, token);
	}
	
	private class DonateGoodsTaskListener extends ProgressDialogTaskListener<GoodsExchangeResult> {
		public DonateGoodsTaskListener(Activity act, int titleResId, int msgResId) {
			super(act, titleResId, msgResId);
		}
		/**
		 * Does nothing; all handling is in the two-argument overload.
		 */
		protected void processResult(GoodsExchangeResult result) {

		}

		/**
		 * A failure only shows a toast. Success with a non-null result updates and saves the user
		 * first, then broadcasts, then calls back, so receivers read the updated user.
		 */
		protected void processResult(GoodsExchangeResult result, Exception e) {
			if (e != null) {
				NotificationsUtil.ToastReasonForFailure(mActivity, e);
			}
			if (e == null && result != null) {
				UIUtils.showShortToast(mActivity, getToastMsg(result));
				refreshUserAfterDonateSuccess(result);
				sendRefreshUserBroadcast();
				sendRefreshCoinListBroadCast();
				if (mCallback != null) {
					mCallback.onCallBack(result);
				}
			}
		}

		public void onCancel(DialogInterface dialog) {

		}
	}
	
	/**
	 * The listener shows a progress dialog using the prompt and donating strings while the task
	 * runs.
	 */
	private void submitDonate(int donateNumber, int donateCoin) {
		GoodsExchangeTask task = new GoodsExchangeTask(new DonateGoodsTaskListener(mActivity, 
				R.string.prompt, R.string.donating), getDonateParams(donateNumber, donateCoin));
		task.execute(new Void[0]);
	}
	/**
	 * Identity, type and donate type come from the good; the portion count and total carbon come
	 * from the confirmed dialog.
	 */
	private GoodsExchangeTask.GoodsExchangeTaskParams getDonateParams(int donateNumber, int donateCoin) {
		GoodsExchangeTask.GoodsExchangeTaskParams params = new GoodsExchangeTask.GoodsExchangeTaskParams();
		params.mId = mExchangeGoods.mId;
		params.mType = mExchangeGoods.mType;
		params.mDonateType = mExchangeGoods.mDonateType;
		params.mExchangeNum = donateNumber;
		params.mTotalCoin = donateCoin;
		return params;
	}
	/**
	 * Each medal name gets the medal suffix and a separator between items. For example, two medals
	 * A and B produce the thanks text followed by "A勋章、B勋章".
	 */
	private String getToastMsg(GoodsExchangeResult result) {
		StringBuilder sb = new StringBuilder();
		if (result.mMedalList.size() > 0) {
			sb.append("捐赠完成，谢谢你的爱心，获得");
			for (int i = 0; i < result.mMedalList.size(); i++) {
				Medal medal = result.mMedalList.get(i);
				sb.append(medal.getName() + "勋章");
				if (i < result.mMedalList.size() - 1) {
					sb.append("、");
				}
			}
		} else {
			sb.append("捐赠完成，谢谢你的爱心");
		}
		return sb.toString();
	}
	
	private void refreshUserAfterDonateSuccess(GoodsExchangeResult result) {
		// The added coin is passed negated. Stored string values that fail to parse count as 0 in
		// the subtractions below.
		mUser.updateABUser(-result.mAddCoin, 0, result.mAddScore, result.mGrade, result.mGradeName);
		//设置绿币余额
		mUser.setGreenCoin((ParserUtils.parserInt(mUser.getGreenCoin(), 0) - result.mGreenCoin) + "");
		
		// 添加获得的勋章
		mUser.getMedalList().addAll(result.mMedalList);
		// 捐赠成功的时候碳减排量要减少
		mUser.setCurrentCarbon((ParserUtils.parserInt(mUser.getCurrentCarbon(), 0) - result.mCarbon) + "");
		// Current and total carbon are both reduced by the same server-reported amount before the
		// user is saved.
		mUser.setTotalCarbon((ParserUtils.parserInt(mUser.getTotalCarbon(), 0) - result.mCarbon) + "");
		AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
	}
	
	public interface Callback {
		public void onCallBack(GoodsExchangeResult result);
	}
	/**
	 * Unlike the user refresh broadcast, this one is public.
	 */
	public void sendRefreshCoinListBroadCast() {
		Intent intent = new Intent("ACTION_FORCE_REFRESH_COIN_LIST");
		mActivity.sendBroadcast(intent);
	}

	private void phoneVerification() {
		PhoneVerificationUtil phoneVerificationUtil = new PhoneVerificationUtil(mActivity, new PhoneVerificationCallback());
		phoneVerificationUtil.dealDialogPhoneVerification("参与公益捐赠", "请绑定手机号");
	}
	
	private void sendRefreshUserBroadcast() {
		Intent intent = new Intent("ACTION_REFRESH_USER");
		mActivity.sendBroadcast(intent);
	}

	private class PhoneVerificationCallback implements PhoneVerificationUtil.Callback{
		/**
		 * A logged-in user only gets the phone flag and number stored and refreshed. A logged-out
		 * user is logged in automatically with the verification result.
		 */
		public void onCallBack(PhoneVerificationResult result) {
			if (isLogin()) {
				refreshUserAfterPhoneVerificationSuccess(result);
				sendRefreshUserBroadcast();
			}
			if (!isLogin()) {
				autoLoginAfterPhoneVerificationSuccess(result);
			}
		}
	}
	private void refreshUserAfterPhoneVerificationSuccess(PhoneVerificationResult result) {
		mUser.setPhoneChecked(true);
		mUser.setPhone(result.mPhone);
		AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
	}
	private void autoLoginAfterPhoneVerificationSuccess(PhoneVerificationResult result) {
		LoginParams params = getLoginParams(result);
		new LoginHelper(mActivity).autoLoginAfterPhoneVerificationSuccess(params);
	}

	private LoginParams getLoginParams(PhoneVerificationResult result) {
		LoginParams params = new LoginParams();
		params.mUserName = result.mUserName;
		// A status other than 201 with a phone longer than six characters gives an account login
		// whose password is derived from the phone number. Otherwise it gives a session login with
		// an empty password.
		if (result.mStatus != 201 && result.mPhone.length() > 6) {
			params.mPwd = "ab" +  result.mPhone.substring(5);
			params.setLoginType("ACCOUNT_TYPE_DRARONIA");
		} else {
			params.mPwd = "";
			params.setLoginType("ACCOUNT_TYPE_SESSION");
		}
		params.mUid = result.mUserId;
		params.mSession = result.mSession;
		return params;
	}
	private void gotoUserLoginActivity() {
		Intent intent = new Intent(mActivity, UserLoginActivity.class);
		mActivity.startActivity(intent);
	}
	private boolean isLogin() {
		return mSettingsManager.isLogin();
	}
	private boolean isCheckedPhone() {
		return mUser.isPhoneChecked();
	}
	private boolean isLoginAndHasGreenCoin() {
		// Despite the name, eligibility is judged by current carbon, not by the green coin field.
		int coin = ParserUtils.parserInt(mUser.getCurrentCarbon(), 0);
		return coin > 0;
	}
	
	private boolean isLogoutAndHasGreenCoin() {
		return mSettingsManager.getLogoutCoin() > 0;
	}

}
