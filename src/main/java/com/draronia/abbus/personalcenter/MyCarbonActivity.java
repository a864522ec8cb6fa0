/*
 * Shows the user's carbon-reduction screen: a rank line, total distance and carbon, and the most
 * recent trip record. Loading is a chain. ensureUI binds views and listeners and starts the
 * green-user request. Its success stores mGreenUser, writes rank and carbon back into the stored
 * user, and starts the travel-list request, whose result sets mUserTravelResult and calls
 * refreshUI. Two broadcast receivers, registered in onCreate and unregistered in onDestroy, rerun
 * ensureUI so the whole chain reloads. Phone verification updates the stored user, broadcasts a
 * refresh and redraws at once.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.greentrip.CountryListActivity;
import com.draronia.abbus.greentrip.GetUserTravelListTask;
import com.draronia.abbus.greentrip.LowCarbonActivity;
import com.draronia.abbus.greentrip.UserTravelResult;
import com.draronia.abbus.greentrip.UserTravelResultList;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.util.NumberUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的减碳页面
 * 
 */
public class MyCarbonActivity extends BaseActivity {
	private TextView mTvMyRank, mTvDate, mTvEnterLowCarbon,
			mTvEnterCountryList, mTvStartStation, mTtvEndStation, mTvTripCount,
			mTvCarbonCount, mTvAllTripNum, mTvAllCarbonNum, mTvLoading;
	private LinearLayout mLlCarbonRecord, mRankingLl;
	private ImageView mIvGo, mIvNoCarbonRecaord;
	private GetUserTravelListTask mGetUserTravelListTask;
	/**
	 * Holds only the first record of the travel list; null makes refreshUI show the empty-record
	 * image instead of the record row.
	 */
	private UserTravelResult mUserTravelResult;
	/**
	 * The activity itself, used as context for tasks, toasts, intents and the phone-verification
	 * helper, including from inner classes.
	 */
	private Activity mActivity = this;
	private GetGreenUserTask mGetGreenUserTask;
	/**
	 * Set only by a successful green-user response. refreshUI and the low-carbon screen read it,
	 * so it stays null until the first request succeeds.
	 */
	private GetGreenUserResult mGreenUser;
	private ABUser mUser;
	private ScrollView mSlShow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the views are built; the green-user and phone-verification paths later
		// replace it with a fresh copy from the settings manager.
		mUser = AbbusApplication.getInstance().getSettingsManager().getUser();
		setContentView(R.layout.activity_my_carbon);
		setTitle(R.string.mycarbon_title);
		// refreshUI is what hides the loading text and shows the scroll view, so the layout's
		// initial state stays until the travel-list response arrives.
		ensureUI();
		// 注册登录登出成功广播
		registerReceiver(mLogInOrOutRefreshReceiver, new IntentFilter(
				"ACTION_USER_LOGIN_OUT"));
		// 注册刷新用户信息广播
		registerReceiver(mRefreshUserReceiver, new IntentFilter(
				"ACTION_REFRESH_USER"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Running tasks are cancelled first, then both receivers registered in onCreate are
		// removed, matching their single registration.
		cancelTask();
		unregisterReceiver(mLogInOrOutRefreshReceiver);
		unregisterReceiver(mRefreshUserReceiver);
	}

	/**
	 * Called from onCreate and again from both receivers; each call looks the views up again,
	 * attaches new click listeners and issues a new green-user request.
	 */
	private void ensureUI() {
		findView();
		setClickListener();
		initValue();
	}

	/**
	 * Rank 0 or below shows the no-rank text. Rank 1 to 100, such as 22, shows 第22名 with the
	 * number red. Rank 101 or more switches to the beaten-percentage text. Users not in green trip
	 * see the look-up prompt and the go arrow instead.
	 */
	public void refreshUI() {
		mTvLoading.setVisibility(View.GONE);
		mSlShow.setVisibility(View.VISIBLE);
		if (isJoinGreenTrip()) {
			if (mGreenUser.getCurrRank() <= 0) {
				mTvMyRank.setText("暂无排名");
			} else if (mGreenUser.getCurrRank() > 0 && mGreenUser.getCurrRank() <= 100) {
				mTvMyRank.setText(getRangkingStr());
			} else {
				mTvMyRank.setText(getRangkingPercentStr());
			}
			mIvGo.setVisibility(View.GONE);
		} else {
			mTvMyRank.setText(R.string.look_myrank);
			mIvGo.setVisibility(View.VISIBLE);
		}
		// Totals come from mGreenUser in both branches, so this method expects the green-user
		// response to have been stored.
		mTvAllTripNum.setText(getTripCountStr("", mGreenUser.getTotalDist()));
		mTvAllCarbonNum.setText(getCarbonCountStr("",
				mGreenUser.getTotalCarbon()));

		if (mUserTravelResult != null) {

			// addtime is cut at its first space and shown either as 今天 or as month and day.
			mTvDate.setText(formateDate(mUserTravelResult.addtime));
			mTvStartStation.setText(getStartStationStr(mUserTravelResult.startStation));
			mTtvEndStation.setText(getEndStationStr(mUserTravelResult.endStation));
			mTvTripCount.setText(getTripCountStr("公交出行：",
					mUserTravelResult.totalDist));
			mTvCarbonCount.setText(getCarbonCountStr("     碳减排：",
					mUserTravelResult.carbonCap));
			mLlCarbonRecord.setVisibility(View.VISIBLE);
			mIvNoCarbonRecaord.setVisibility(View.GONE);
		} else {
			mLlCarbonRecord.setVisibility(View.GONE);
			mIvNoCarbonRecaord.setVisibility(View.VISIBLE);
		}
	}

	private void findView() {
		mTvMyRank = (TextView) findViewById(R.id.tvMyRank);
		mTvDate = (TextView) findViewById(R.id.tvDate);
		mIvGo = (ImageView) findViewById(R.id.ivGo);
		mTvAllTripNum = (TextView) findViewById(R.id.tvAllTripNum);
		mTvAllCarbonNum = (TextView) findViewById(R.id.tvAllTripCarbonNum);
		mTvEnterLowCarbon = (TextView) findViewById(R.id.tvEnterLowCarbon);
		mTvStartStation = (TextView) findViewById(R.id.tvStartStation);
		mTtvEndStation = (TextView) findViewById(R.id.tvEndStation);
		mTvTripCount = (TextView) findViewById(R.id.tvTripCount);
		mTvCarbonCount = (TextView) findViewById(R.id.tvCarbonCount);
		mTvEnterCountryList = (TextView) findViewById(R.id.tvEnterCountryList);
		mLlCarbonRecord = (LinearLayout) findViewById(R.id.llCarbonRecord);
		mRankingLl = (LinearLayout) findViewById(R.id.rankingLl);
		mIvNoCarbonRecaord = (ImageView) findViewById(R.id.ivNoCarbonRecaord);
		mTvLoading = (TextView) findViewById(R.id.tvLoading);
		mSlShow = (ScrollView) findViewById(R.id.slShow);
	}

	private void setClickListener() {
		// Each view gets its own listener instance; MyOnClickListener dispatches on the clicked
		// view's id.
		mIvGo.setOnClickListener(new MyOnClickListener());
		mTvEnterLowCarbon.setOnClickListener(new MyOnClickListener());
		mTvEnterCountryList.setOnClickListener(new MyOnClickListener());
		mRankingLl.setOnClickListener(new MyOnClickListener());
	}

	private void initValue() {
		getGreenUser();
	}

	/**
	 * 判断是否登录
	 * 
	 * @return
	 */
	private boolean isLogin() {
		return AbbusApplication.getInstance().getSettingsManager().isLogin();
	}

	/**
	 * 判断用户是否参与绿色出行
	 * 
	 * @return
	 */
	private boolean isJoinGreenTrip() {
		// Reads the user from the settings manager on each call rather than using mUser, so it
		// reflects what the phone-verification and green-user paths have saved.
		return AbbusApplication.getInstance().getSettingsManager().getUser()
				.isJoinGreenTrip();
	}

	/**
	 * 请求GetGreenUser接口
	 */
	private void getGreenUser() {
		// Without network the request is skipped with a toast. Nothing then reaches refreshUI, so
		// the loading state stays.
		if (Device.isNetWorkValid()) {
			mGetGreenUserTask = new GetGreenUserTask(
					new GetGreenUserTaskListener(mActivity, R.string.prompt,
							R.string.get_green_user));
			mGetGreenUserTask.execute();
		} else {
			UIUtils.showShortToast(mActivity, R.string.check_net_work);
		}
	}

	/**
	 * GetGreenUser接口请求成功后刷新用户信息
	 * 
	 * @param result
	 */
	public void refreshUserAfterGetGreenUserSuccess(GetGreenUserResult result) {
		mUser = AbbusApplication.getInstance().getSettingsManager().getUser();
		// Rank and carbon figures are stored as strings built by concatenation, then the whole
		// user is saved back.
		mUser.setCurrentCarbonRanking(result.getCurrRank() + "");
		mUser.setCurrentCarbon(result.getCurrentCarbon() + "");
		mUser.setTotalCarbon(result.getTotalCarbon() + "");
		AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
	}

	/**
	 * 获得用户出行记录列表
	 */
	private void getUserTravelResultList() {
		if (Device.isNetWorkValid()) {
			// Started only from a successful green-user response, so mGreenUser is already set
			// when this task's listener calls refreshUI.
			mGetUserTravelListTask = new GetUserTravelListTask(
					new GetUserTravelListTaskListener(mActivity,
							R.string.greentrip_get_lowcarbon_info,
							R.string.loading), 1, 1);
			mGetUserTravelListTask.execute();
		} else {
			UIUtils.showShortToast(mActivity, R.string.check_net_work);
		}
	}

	/**
	 * 跳到我的碳普
	 * 
	 * @param intent
	 */
	private void gotoLowCarBonActivity(Intent intent) {
		intent.setClass(mActivity, LowCarbonActivity.class);
		// mGreenUser is passed as it stands, so before the first green-user response the extra is
		// null.
		intent.putExtra("EXTRA_GREEN_USER", mGreenUser);
		startActivity(intent);
	}

	/**
	 * 手机验证
	 */
	private void phoneVerification() {
		PhoneVerificationUtil phoneVeUtil = new PhoneVerificationUtil(
				mActivity, new PhoneVerificationCallback());
		// The dialog text depends on whether the green-trip recorder reports the normal duration.
		if (AbbusApplication.getInstance().getSettingsManager()
				.getGreenTripDataRecorder().isInNormalDuration()) {
			phoneVeUtil.dealDialogPhoneVerification("绿色出行，全民竞赛",
					"赚积分，赢大奖！");
		} else {
			phoneVeUtil.dealDialogPhoneVerification("请提交您的手机号", "");
		}
	}

	/**
	 * 手机验证请求成功后刷新用户信息
	 * 
	 * @param result
	 */
	private void refreshUserAfterPhoneVerificationSuccess(
			PhoneVerificationResult result) {
		// Marks the phone as checked, stores the returned number and saves the user back to
		// settings.
		mUser = AbbusApplication.getInstance().getSettingsManager().getUser();
		mUser.setPhoneChecked(true);
		mUser.setPhone(result.mPhone);
		AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
	}

	/**
	 * 发送刷新用户信息的广播
	 * 
	 * @param mContext
	 */
	private void sendRefreshUserBroadcast(Context mContext) {
		// This activity registers mRefreshUserReceiver for the same action, so the broadcast also
		// makes this screen rerun ensureUI and reload.
		Intent refreshIntent = new Intent("ACTION_REFRESH_USER");
		mContext.sendBroadcast(refreshIntent);
	}

	private class PhoneVerificationCallback implements
			PhoneVerificationUtil.Callback {

		@Override
		public void onCallBack(PhoneVerificationResult result) {
			// The stored user is saved before the broadcast, so the reload it triggers rereads
			// settings with the verified phone. refreshUI then redraws at once with the data
			// already held.
			refreshUserAfterPhoneVerificationSuccess(result);
			sendRefreshUserBroadcast(mActivity);
			refreshUI();
		}
	}

	/**
	 * 返回格式化后的日期
	 * 
	 * @param date
	 * @return
	 */
	private String formateDate(String date) {
		// Only the part before the first space is used; a value with no space is taken whole.
		String dateValue[] = date.split(" ");
		String time = dateValue[0];
		if (isToday(time)) {
			return "今天";
		} else {
			return getDayStr(time);
		}
	}

	/**
	 * 判断是否为当天
	 * 
	 * @param date
	 * @return
	 */
	private boolean isToday(String date) {
		// Matches only when the date part uses the same yyyy-MM-dd pattern as the current day.
		if (DateUtil.getCurrentDay("yyyy-MM-dd").equals(date)) {
			return true;
		}
		return false;
	}

	/**
	 * 返回格式化后的日期
	 * 
	 * @param date
	 * @return
	 */
	private String getDayStr(String date) {
		// Splits on hyphens and needs exactly three pieces; otherwise, or on empty input, the
		// result is an empty string. Month piece 03 with day piece 07 gives 3月7日.
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(date)) {
			String dates[] = date.split("-");
			if (dates.length == 3) {
				// A piece starting with 0 has every 0 removed, so 03 becomes 3. Pieces such as 10
				// or 20 do not start with 0 and are kept whole.
				if (dates[1].contains("0") && dates[1].indexOf("0") == 0) {
					sb.append(dates[1].replace("0", "") + "月");
				} else {
					sb.append(dates[1] + "月");
				}

				if (dates[2].contains("0") && dates[2].indexOf("0") == 0) {
					sb.append(dates[2].replace("0", "") + "日");
				} else {
					sb.append(dates[2] + "日");
				}
			}
		}
		return sb.toString();
	}

    /**
     * Login and logout both rerun ensureUI, rebuilding listeners and reloading the data.
     */
    private BroadcastReceiver mLogInOrOutRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ensureUI();
        }
    };

    private BroadcastReceiver mRefreshUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 用户信息刷新后重新加载页面
            ensureUI();
        }
    };

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One empty intent is created per click; only the low-carbon and country-list branches
			// use it.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.ivGo:
				phoneVerification();
				break;
			case R.id.tvEnterLowCarbon:
				gotoLowCarBonActivity(intent);
				break;
			case R.id.tvEnterCountryList:
		        UMengStatisticalUtil.onEvent(mActivity, "EVNET_ID_MYCARBON_LOOK_RANK");
				intent.setClass(mActivity, CountryListActivity.class);
				startActivity(intent);
				break;
			case R.id.rankingLl:
				// Tapping the rank row starts phone verification only for users not yet in green
				// trip; for joined users it does nothing.
				if (!isJoinGreenTrip()) {
					phoneVerification();
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Only the two-argument processResult acts; the one-argument overload and onCancel do nothing.
	 */
	private class GetGreenUserTaskListener extends
			ProgressDialogTaskListener<GetGreenUserResult> {

		public GetGreenUserTaskListener(Activity act, int titleRes, int msgRes) {
			super(act, titleRes, msgRes);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}

		@Override
		protected void processResult(GetGreenUserResult t) {
		}

		@Override
		protected void processResult(GetGreenUserResult result,
				final Exception e) {
			if (e != null) {
				NotificationsUtil.ToastReasonForFailure(mActivity, e);
			} else if (result != null && !isFinishing()) {
				mGreenUser = result;
				getUserTravelResultList();
				refreshUserAfterGetGreenUserSuccess(mGreenUser);
			}
		}
	}

	private class GetUserTravelListTaskListener extends
			ProgressDialogTaskListener<UserTravelResultList> {

		public GetUserTravelListTaskListener(Activity act, int titleRes,
				int msgRes) {
			super(act, titleRes, msgRes);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}

		@Override
		protected void processResult(UserTravelResultList t) {
		}

		@Override
		protected void processResult(UserTravelResultList result,
				final Exception e) {
			// On error a toast is shown, and neither the stored record nor the screen changes.
			if (e != null) {
				NotificationsUtil.ToastReasonForFailure(mActivity, e);
			} else {
				// Reset first so that a reload returning no records clears a record shown earlier.
				mUserTravelResult = null;
				if (e == null && result != null
						&& result.userTravelResult.size() > 0) {
					// Only the first record is kept. On an empty list the field stays null and
					// the placeholder is shown.
					mUserTravelResult = result.userTravelResult.get(0);
				}
				refreshUI();
			}
		}
	}

	/**
	 * 获得您当前累计排放 格式化后CharSequence
	 * 
	 * @param desc
	 *            文字描述 如：碳减排：
	 * @param carbonCount
	 *            碳数量(单位为克)
	 * @return CharSequence
	 */
	private CharSequence getCarbonCountStr(String desc, float carbonCount) {
		String token = "##";
		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		// The formatted number is wrapped in ## tokens and one red span is supplied for it. desc
		// comes before it and the gram unit text follows outside the tokens; for example desc "
		// 碳减排：" keeps its leading spaces as padding.
		String highlightContent1 = token + NumberUtils.formatCarbonNum(carbonCount) + token;
		colorSpanList.add(new ForegroundColorSpan(Color.RED));
		return UIUtils.colorToText(desc + highlightContent1
				+ NumberUtils.formatCarbonGram(carbonCount), colorSpanList, token);
	}

	/**
	 * 获得您当前累计出行里程 格式化后CharSequence
	 * 
	 * @param desc
	 *            文字描述 如：公交出行：
	 * @param tripCount
	 *            出行里程(单位为公里)
	 * @return CharSequence
	 */
	private CharSequence getTripCountStr(String desc, float tripCount) {
		String token = "##";
		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		// Same token pattern as the carbon text: only the formatted distance sits between the
		// tokens, with "公里" appended after them.
		String highlightContent1 = token + NumberUtils.formatTravel(tripCount) + token;
		colorSpanList.add(new ForegroundColorSpan(Color.RED));
		return UIUtils.colorToText(desc + highlightContent1 + "公里", colorSpanList,
				token);
	}

	/**
	 * 获得名次 格式化后CharSequence，如：第##22##名
	 * 
	 * @return CharSequence
	 */
	private CharSequence getRangkingStr() {
		String token = "##";
		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		String highlightContent = token + mGreenUser.getCurrRank() + token;
		colorSpanList.add(new ForegroundColorSpan(Color.RED));
		return UIUtils.colorToText("第" + highlightContent + "名", colorSpanList,
				token);
	}

	/**
	 * 当名次大于100时显示成：打败##88%##的用户 名次格式化后CharSequence
	 * 
	 * @return CharSequence
	 */
	private CharSequence getRangkingPercentStr() {
		String token = "##";
		StringBuilder sb = new StringBuilder();
		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		sb.append("打败");
		// A percentage below 1 is shown as 1%, so a value of 0 gives 打败1%的用户 with 1% highlighted.
		if (mGreenUser.getCurrRankPercent() >= 1) {
			sb.append(token + mGreenUser.getCurrRankPercent() + "%" + token);
		} else {
			sb.append(token + "1%" + token);
		}
		colorSpanList.add(new ForegroundColorSpan(Color.RED));
		sb.append("的用户");
		return UIUtils.colorToText(sb.toString(), colorSpanList, token);
	}

	/**
	 * 获得起始站名称 格式化后CharSequence
	 * 
	 * @param startStation
	 *            如：起：ToolBox站
	 * @return CharSequence
	 */
	private CharSequence getStartStationStr(String startStation) {
		String token = "##";
		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		String highlightContent = token + "起" + token;
		// The start label uses a color parsed from a hex string, while the end label uses plain
		// red. Each station name follows a full-width colon outside the tokens.
		colorSpanList.add(new ForegroundColorSpan(Color.parseColor("#1F98D7")));
		String content = "：" + startStation;
		return UIUtils.colorToText(highlightContent + content, colorSpanList,
				token);
	}

	/**
	 * 获得终点站名称 格式化后CharSequence
	 * 
	 * @param endStation
	 *            如：终：长青桥地铁站站
	 * @return CharSequence
	 */
	private CharSequence getEndStationStr(String endStation) {
		String token = "##";
		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		String highlightContent = token + "终" + token;
		colorSpanList.add(new ForegroundColorSpan(Color.RED));
		String content = "：" + endStation;
		return UIUtils.colorToText(highlightContent + content, colorSpanList,
				token);
	}

	private void cancelTask() {
		// Each task is cancelled only if it exists and is not already cancelled, with interruption
		// allowed, and its reference is then cleared.
		if (mGetGreenUserTask != null && !mGetGreenUserTask.isCancelled()) {
			mGetGreenUserTask.cancel(true);
			mGetGreenUserTask = null;
		}
		if (mGetUserTravelListTask != null && !mGetUserTravelListTask.isCancelled()) {
			mGetUserTravelListTask.cancel(true);
			mGetUserTravelListTask = null;
		}
	}
}
