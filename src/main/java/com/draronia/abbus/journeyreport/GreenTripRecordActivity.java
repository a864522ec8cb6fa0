/*
 * Shows the green-travel results screen after a journey report: it loads the stored journey,
 * next-journey and user data from the settings manager, renders them, and then asks the server for
 * the journey result. When the result arrives, the listener updates the journey data and the user
 * (or the logged-out coin and carbon totals), saves them, picks which result panel to show, and
 * re-renders through ensureUi. The same ensureUi pass runs again after a login or logout
 * broadcast, a green-user refresh and phone verification, so every ensure method must be safe to
 * call repeatedly. From here the user can share a screenshot and link, continue to the next
 * journey segment, join the green-trip campaign through phone verification, or open the market and
 * donation screens.
 */
package com.draronia.abbus.journeyreport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.communityreport.ChooseReportLineActivity;
import com.draronia.abbus.config.ServerConfigNew;
import com.draronia.abbus.greentrip.GreenTripDataRecorder;
import com.draronia.abbus.greentrip.GreentripHomeActivity;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.personalcenter.AbMarketActivity;
import com.draronia.abbus.personalcenter.CharitableDonationsActivity;
import com.draronia.abbus.personalcenter.GetGreenUserResult;
import com.draronia.abbus.personalcenter.GetGreenUserTask;
import com.draronia.abbus.personalcenter.LoginHelper;
import com.draronia.abbus.personalcenter.PhoneVerificationResult;
import com.draronia.abbus.personalcenter.PhoneVerificationUtil;
import com.draronia.abbus.personalcenter.UserLoginActivity;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.TransferList;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.LoginParams;
import com.draronia.abbus.util.AssertUtils;
import com.draronia.abbus.util.ImageUtils;
import com.draronia.abbus.util.ShareUtil;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.util.ParserUtils;
import com.github.droidfu.widgets.WebImageView;

import java.io.FileOutputStream;
import java.net.URLEncoder;

/**
 * 行程提报绿色战绩页.<br>
 * 
 */
public class GreenTripRecordActivity extends BaseActivity {

	/**
	 * Only one result request is kept; getJourneyReportResult cancels the previous task before it
	 * starts a new one, so a refresh tap never leaves two requests running.
	 */
	private GetJourneyReportResultTask mGetJourneyReportResultTask;
	private GetJourneyReportShareCoinTask mGetJourneyReportShareCoinTask;

	/**
	 * Loaded from the settings manager in onCreate; refreshJourneyReportData changes it in place
	 * and saves it back when a result arrives.
	 */
	private JourneyReportData mJourneyReportData;
	private GreenTripDataRecorder mGreenTripDataRecorder;
	/**
	 * Cached copy of the stored user; the refresh methods change it and write it back with
	 * setUser, and the login/logout receiver reloads it.
	 */
	private ABUser mUser;
	private SettingsManager mSettingsManager;
	private Activity mActivity = this;
	/**
	 * Describes the next segment of a multi-segment trip; its transfer segment index is advanced
	 * just before this screen hands it to the next activity.
	 */
	private ContinueJourneyReportData mContinueJourneyReportData;

	private WebImageView mHeadPortraitIv;
	private RelativeLayout mUserPanel;
	private TextView mUserNameTv;
	private LinearLayout mLevelLl;
	private TextView mLevelTv;
	private TextView mLevelDesTv;

	private ScrollView mScrollView;
	private LinearLayout mRequestSuccessView;
	private RelativeLayout mRequestSuccessViewByRepeat;
	private TextView mDistanceTv;
	private TextView mTimeTv;
	private TextView mCarbonTv;
	private TextView mCoinTv;
	private RelativeLayout mRankingRl;
	private TextView mNoRankingTv;
	private RelativeLayout mHasRankingRl;
	private TextView mRankingTv;
	private TextView mRankingChangeTv;
	private RelativeLayout mRankingPercentRl;
	private TextView mRankingPercentTv;
	private ImageView mJoinGreenTripIv;
	private RelativeLayout mRequestFailView;
	private LinearLayout mContinueJourneyReportLl;
	private TextView mContinueJourneyReportStartStationTv;
	private TextView mContinueJourneyReportEndStationtTv;
	private LinearLayout mMarketLl;
	private View mDividerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_green_trip_record);
		mSettingsManager = AbbusApplication.getInstance().getSettingsManager();
		mUser = mSettingsManager.getUser();
		mGreenTripDataRecorder = mSettingsManager.getGreenTripDataRecorder();
		initJourneyReportData();
		initContinueJourneyReportData();
		findView();
		ensureUi();
		getJourneyReportResult();
		registerReceiver(mLogInOrOutRefreshReceiver, new IntentFilter(
				"ACTION_USER_LOGIN_OUT"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mLogInOrOutRefreshReceiver);
		super.onDestroy();
	}

	public void onClose(View view) {
		finish();
	}

	public void onRfresh(View view) {
		// Starts a new result request, which cancels any request still running.
		getJourneyReportResult();
	}

	/**
	 * The screenshot is written to the same file path that getShareData puts in mImagePath, so
	 * saveScreenImage has to finish before share is called.
	 */
	public void onShare(View view) {
		if (mUser.isPhoneChecked()) {
			UMengStatisticalUtil.onEvent(mActivity,
					"EVNET_ID_GREEN_TRIP_RECORD_SHARE_HAS_PHONE");
		} else {
			UMengStatisticalUtil.onEvent(mActivity,
					"EVNET_ID_GREEN_TRIP_RECORD_SHARE_NO_PHONE");
		}
		saveScreenImage();
		ShareUtil.share(mActivity, getShareData());
	}

	public void onContinueJourneyReport(View view) {
		// A next segment served by more than one bus line opens the line chooser; one line or no
		// segment data starts the report directly. For example, a busList of size 2 opens
		// ChooseReportLineActivity, and size 1 calls dealOnlyLineJourneyReport.
		UMengStatisticalUtil
				.onEvent(
						mActivity,
						"EVNET_ID_GREEN_TRIP_RECORD_CONTINUE_JOURNEY_REPORT");
		if (Device.isNetWorkValid()) {
			TransferList.BusSegmentData busSegmentData = mContinueJourneyReportData
					.getNextJourneyBusSegmentData();
			boolean isNextJourneyHasmultitermBus = busSegmentData != null
					&& busSegmentData.busList.size() > 1;
			if (isNextJourneyHasmultitermBus) {
				gotoChooseReportLineActivity();
			} else {
				dealOnlyLineJourneyReport();
			}
		} else {
			UIUtils.showShortToast(mActivity, R.string.check_net_work);
		}
	}

	public void onJoinGreenTrip(View view) {
		// The event is logged only in the normal or ended phases, but verification is offered
		// whenever the campaign has started, so the warm-up or pre-end phases verify without
		// logging.
		if (mGreenTripDataRecorder.isInNormalDuration()) {
			UMengStatisticalUtil
					.onEvent(mActivity,
							"EVNET_ID_GREEN_TRIP_RECORD_JOIN_IN_GREEN_TRIP");
		} else if (mGreenTripDataRecorder.isActivityEnd()) {
			UMengStatisticalUtil
					.onEvent(mActivity,
							"EVNET_ID_GREEN_TRIP_RECORD_JOIN_AFTER_GREEN_TRIP");
		}
		if (mGreenTripDataRecorder.isAfterActivityStart()) {
			phoneVerification();
		}
	}

	public void onAbMarket(View view) {
		UMengStatisticalUtil.onEvent(mActivity,
				"EVNET_ID_TRIP_RECORD_EXCHANGE_GOLD");
		gotoAbMarketActivity();
	}

	public void onCharitableDonation(View view) {
		UMengStatisticalUtil.onEvent(mActivity,
				"EVNET_ID_TRIP_RECORD_CHARITABLE_DONATIONS");
		gotoCharitableDonationsActivity();
	}

	private void findView() {
		// Each id must exist in activity_green_trip_record with the view type given in its cast;
		// otherwise the cast fails at startup.
		mHeadPortraitIv = (WebImageView) findViewById(R.id.headPortraitIv);
		mUserPanel = (RelativeLayout) findViewById(R.id.userPanel);
		mUserNameTv = (TextView) findViewById(R.id.userNameTv);
		mLevelLl = (LinearLayout) findViewById(R.id.levelLl);
		mLevelTv = (TextView) findViewById(R.id.levelTv);
		mLevelDesTv = (TextView) findViewById(R.id.levelDesTv);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mRequestSuccessView = (LinearLayout) findViewById(R.id.requestSuccessView);
		mRequestSuccessViewByRepeat = (RelativeLayout) findViewById(R.id.requestSuccessViewByRepeat);
		mDistanceTv = (TextView) findViewById(R.id.distanceTv);
		mTimeTv = (TextView) findViewById(R.id.timeTv);
		mCarbonTv = (TextView) findViewById(R.id.carbonTv);
		mCoinTv = (TextView) findViewById(R.id.coinTv);
		mRankingRl = (RelativeLayout) findViewById(R.id.rankingRl);
		mNoRankingTv = (TextView) findViewById(R.id.noRankingTv);
		mHasRankingRl = (RelativeLayout) findViewById(R.id.hasRankingRl);
		mRankingTv = (TextView) findViewById(R.id.rankingTv);
		mRankingChangeTv = (TextView) findViewById(R.id.rankingChangeTv);
		mRankingPercentRl = (RelativeLayout) findViewById(R.id.hasRankingPercentRl);
		mRankingPercentTv = (TextView) findViewById(R.id.rankingPercentTv);
		mJoinGreenTripIv = (ImageView) findViewById(R.id.joinGreenTripIv);
		mRequestFailView = (RelativeLayout) findViewById(R.id.requestFailView);
		mContinueJourneyReportLl = (LinearLayout) findViewById(R.id.continueJourneyReportLl);
		mContinueJourneyReportStartStationTv = (TextView) findViewById(R.id.continueJourneyReportStartStationTv);
		mContinueJourneyReportEndStationtTv = (TextView) findViewById(R.id.continueJourneyReportEndStationtTv);
		mMarketLl = (LinearLayout) findViewById(R.id.marketLl);
		mDividerView = findViewById(R.id.dividerView);
	}

	/**
	 * 初始化行程提报路线和距离时间数据.
	 */
	private void initJourneyReportData() {
		mJourneyReportData = AbbusApplication.getInstance()
				.getSettingsManager().getJourneyReportData();
	}

	private void initContinueJourneyReportData() {
		mContinueJourneyReportData = AbbusApplication.getInstance()
				.getSettingsManager().getContinueJourneyReportData();
	}

	private void ensureUi() {
		// Each step sets both visible and gone states, so calling this again after new data
		// arrives fully redraws the screen.
		ensureUserView();
		ensureDistanceAndTimeView();
		ensureCarbonView();
		ensureCoinView();
		ensureRankingView();
		ensureJoinGreenTripView();
		ensureContinueJourneyReportView();
		ensureMarketView();
	}

	private void ensureUserView() {
		// The crop strategy rounds the avatar corners with a radius of 8; the default drawable is
		// shown when the icon URL cannot be loaded.
		mHeadPortraitIv
				.setCropStrategy(new WebImageView.RoundedRectangle(8.0f));
		String url = mUser.getIcon();
		UIUtils.setWebImageUri(mActivity, mHeadPortraitIv, url,
				R.drawable.icon_user_head_portrait_default);
		if (isLogin()) {
			mUserNameTv.setText(mUser.getUserName());
			mLevelLl.setVisibility(View.VISIBLE);
			mLevelTv.setText("LV" + mUser.getLevel());
			mLevelDesTv.setText(mUser.getLevelDesc());
		} else {
			mUserNameTv.setText("未登录");
			// The listener stays attached after a later login because the logged-in branch never
			// removes it, so the click re-checks isLogin before opening the login screen.
			mUserPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isLogin()) {
						gotoUserLoginActivity();
					}
				}
			});
			mLevelLl.setVisibility(View.GONE);
		}
	}

	private void ensureDistanceAndTimeView() {
		// Both values are wrapped in <u> tags and passed through Html.fromHtml so they show
		// underlined; the time is preceded by " / " so the two read as one line.
		String distanceDesc = mJourneyReportData
				.getDistanceDesc(mJourneyReportData.getGoneDistance());
		String timeDesc = getGoneTimeDesc(mJourneyReportData.getGoneTime());
		mDistanceTv.setText(Html.fromHtml("<u>" + distanceDesc + "</u>"));
		mTimeTv.setText(Html.fromHtml(" / <u>" + timeDesc + "</u>"));
	}

	/**
	 * 获取行程报告播报时消耗的时间（分钟）.<br>
	 * 1分钟内返回"1"
	 */
	private String getGoneTimeDesc(long goneTime) {
		// The input is divided by 60 with integer truncation, and anything under 60 is raised to
		// "1". For example, 45 gives "1", 150 gives "2" and 600 gives "10".
		String gongTimeDesc = "";
		if (goneTime < 60) {
			gongTimeDesc = "1";
		} else {
			gongTimeDesc = String.valueOf(goneTime / 60);
		}
		return gongTimeDesc;
	}

	private void ensureCarbonView() {
		// An invalid journey shows "0" here, as getCarbon decides.
		String carbon = getCarbon();
		mCarbonTv.setText(Html.fromHtml("<u>" + carbon + "</u>"));
	}

	private void ensureCoinView() {
		// Shows the coin amount that refreshJourneyReportData copied from the server result,
		// underlined.
		String coin = new StringBuilder(
				String.valueOf(mJourneyReportData.mAddCoin)).toString();
		mCoinTv.setText(Html.fromHtml("<u>" + coin + "</u>"));
	}

	private void ensureRankingView() {
		// The same condition hides the join button in ensureJoinGreenTripView, so exactly one of
		// the ranking panel and the join button is visible.
		boolean isShowRankingView = mGreenTripDataRecorder
				.isAfterActivityStart()
				&& isLogin() && mUser.isJoinGreenTrip();
		if (isShowRankingView) {
			mRankingRl.setVisibility(View.VISIBLE);
			// Both rankings fall back to 0 when parsing fails, and a current ranking of 0 or below
			// counts as unranked.
			int currRanking = ParserUtils.parserInt(
					mUser.getCurrentCarbonRanking(), 0);
			int lastRanking = ParserUtils.parserInt(
					mUser.getLastCarbonRanking(), 0);
			if (currRanking <= 0) {
				// 暂无排名
				mNoRankingTv.setText("暂无排名");
				mNoRankingTv.setVisibility(View.VISIBLE);
				mHasRankingRl.setVisibility(View.GONE);
				mRankingPercentRl.setVisibility(View.GONE);
			} else if (currRanking > 0 && currRanking <= 100) {
				// 前100名
				mHasRankingRl.setVisibility(View.VISIBLE);
				mNoRankingTv.setVisibility(View.GONE);
				mRankingPercentRl.setVisibility(View.GONE);
				mRankingTv.setText(Html.fromHtml("<u>" + currRanking + "</u>"));
				// The change is shown from the last ranking to the current one, and a lower number
				// is better. For example, last 8 and current 5 shows "↑3", last 5 and current 8
				// shows "↓3", and a last ranking of 0 (no earlier ranking) shows "一".
				if (lastRanking == 0 || currRanking == lastRanking) {
					mRankingChangeTv.setText("一");
				} else if (currRanking > lastRanking) {
					mRankingChangeTv.setText("↓" + (currRanking - lastRanking));
				} else {
					mRankingChangeTv.setText("↑" + (lastRanking - currRanking));
				}
			} else {
				// 排名在第100名之后、并且在百分比显示时：显示百分比
				mRankingPercentRl.setVisibility(View.VISIBLE);
				mNoRankingTv.setVisibility(View.GONE);
				mHasRankingRl.setVisibility(View.GONE);
				// Above rank 100 the percentage is shown instead; a value of 0 or one that cannot
				// be parsed is shown as 1%.
				int currRankingPercent = ParserUtils.parserInt(
						mUser.getCurrentCarbonRankingPercent(), 0);
				if (currRankingPercent == 0) {
					currRankingPercent = 1;
				}
				mRankingPercentTv.setText(Html.fromHtml("<u>"
						+ currRankingPercent + "%</u>"));
			}
		} else {
			mRankingRl.setVisibility(View.GONE);
		}
	}

	private void ensureJoinGreenTripView() {
		boolean ishideJoinGreenTripView = mGreenTripDataRecorder
				.isAfterActivityStart()
				&& isLogin() && mUser.isJoinGreenTrip();
		if (ishideJoinGreenTripView) {
			mJoinGreenTripIv.setVisibility(View.GONE);
		} else {
			mJoinGreenTripIv.setVisibility(View.VISIBLE);
			// The icon follows the campaign phase: before the campaign or in warm-up it shows the
			// before icon, in the normal phase the during icon, and in pre-end or any other phase
			// the after icon.
			if (mGreenTripDataRecorder.isBeforeActivity()
					|| mGreenTripDataRecorder.isInWarmupDuration()) {
				mJoinGreenTripIv
						.setImageResource(R.drawable.icon_before_green_trip);
			} else if (mGreenTripDataRecorder.isInNormalDuration()) {
				mJoinGreenTripIv
						.setImageResource(R.drawable.icon_during_green_trip);
			} else if (mGreenTripDataRecorder.isInPreEndDuration()) {
				mJoinGreenTripIv
						.setImageResource(R.drawable.icon_after_green_trip);
			} else {
				mJoinGreenTripIv
						.setImageResource(R.drawable.icon_after_green_trip);
			}
		}
	}

	private void ensureContinueJourneyReportView() {
		// This uses the same predicate as ensureMarketView, so the continue-report panel and the
		// market panel are never shown together.
		if (isShowContinueJourneyReportPanel()) {
			mContinueJourneyReportLl.setVisibility(View.VISIBLE);
			mContinueJourneyReportStartStationTv
					.setText(mContinueJourneyReportData
							.getNextJourneyStartStation());
			mContinueJourneyReportEndStationtTv
					.setText(mContinueJourneyReportData
							.getNextJourneyEndStation());
		} else {
			mContinueJourneyReportLl.setVisibility(View.GONE);
		}
	}

	private void ensureMarketView() {
		// The market panel takes the place of the continue-report panel when there is no next
		// journey.
		if (!isShowContinueJourneyReportPanel()) {
			mMarketLl.setVisibility(View.VISIBLE);
			if (mGreenTripDataRecorder.isInNormalDuration()) {

			}
		} else {
			mMarketLl.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示请求失败界面.
	 */
	private void showRequestFailView() {
		// Each of the three show methods makes exactly one of the fail, first-success and
		// repeat-success views visible.
		mRequestSuccessView.setVisibility(View.GONE);
		mRequestFailView.setVisibility(View.VISIBLE);
		mRequestSuccessViewByRepeat.setVisibility(View.GONE);
	}

	/**
	 * 显示请求成功第一次界面.
	 */
	private void showRequestSuccessView() {
		mRequestSuccessView.setVisibility(View.VISIBLE);
		mRequestFailView.setVisibility(View.GONE);
		mRequestSuccessViewByRepeat.setVisibility(View.GONE);
	}

	/**
	 * 显示请求成功重复请求界面.
	 */
	private void showRequestSuccessViewByRepeat() {
		mRequestSuccessView.setVisibility(View.GONE);
		mRequestFailView.setVisibility(View.GONE);
		mRequestSuccessViewByRepeat.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取行程报告中碳的值.
	 * 
	 * @return 碳值，如果行程报告无效,碳值为0
	 */
	private String getCarbon() {
		// Starts at "0" and is replaced by mCarbon only for a valid journey, so the share message
		// gets 0 for an invalid one.
		String carbon = "0";
		if (!isJourneyReportInvalid()) {
			carbon = new StringBuilder(String.valueOf(mJourneyReportData.mCarbon))
					.toString();
		}
		return carbon;
	}

	public void getShareCoin() {
		// Like the result request, only the latest share-coin task is kept; any earlier task is
		// cancelled.
		if (mGetJourneyReportShareCoinTask != null) {
			mGetJourneyReportShareCoinTask.cancel(true);
		}
		mGetJourneyReportShareCoinTask = new GetJourneyReportShareCoinTask(
				new GetJourneyReportShareCoinTaskListener());
		mGetJourneyReportShareCoinTask.execute();
	}

	private void refreshUserAfterGetJourneyReportShareCoinSuccess(
			JourneyReportShareResult result) {
		// Uses the coin amount for both coin arguments together with the score, then saves the
		// user so other screens read the updated values.
		mUser.updateABUser(result.mCoin, result.mCoin, result.mScore);
		AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
	}

	private void getJourneyReportResult() {
		// Without a journey id the server cannot be asked, so the screen closes right away. The
		// return stops the rest of onCreate's request path from running.
		if (TextUtils.isEmpty(mJourneyReportData.mId)) {
			UIUtils.showShortToast(this, "无有效行程id, 无法获取行程结果");
			finish();
			return;
		}
		if (mGetJourneyReportResultTask != null) {
			mGetJourneyReportResultTask.cancel(true);
		}
		// The request parameters are built from the current journey data, so a refresh sends the
		// same journey again.
		GetJourneyReportResultTask.GetJourneyReportResultTaskParams params = GetJourneyReportResultTask.GetJourneyReportResultTaskParams
				.create(mJourneyReportData);
		mGetJourneyReportResultTask = new GetJourneyReportResultTask(
				new GetJourneyReportResultTaskListener(mActivity,
						R.string.prompt, R.string.get_journey_report_result),
				params);
		mGetJourneyReportResultTask.execute();
	}

	private void phoneVerification() {
		PhoneVerificationUtil phoneVerificationUtil = new PhoneVerificationUtil(
				mActivity, new PhoneVerificationCallback());
		// The dialog text depends on the phase: the campaign slogan in the normal phase, and a
		// plain request for the phone number otherwise.
		if (mGreenTripDataRecorder.isInNormalDuration()) {
			phoneVerificationUtil.dealDialogPhoneVerification("绿色出行，全民竞赛",
					"赚积分，赢大奖！");
		} else {
			phoneVerificationUtil.dealDialogPhoneVerification("请提交您的手机号", "");
		}
	}

	public void assertNotNull(String result, String errorMsg) {
		AssertUtils.assertNotNull(result, errorMsg);
	}

	/**
	 * 发送刷新用户广播.
	 */
	private void sendRefreshUserBroadcast(Context context) {
		// Other screens that listen for ACTION_REFRESH_USER reload the user after phone
		// verification changes it.
		Intent broadCastIntent = new Intent("ACTION_REFRESH_USER");
		context.sendBroadcast(broadCastIntent);
	}

	private BroadcastReceiver mLogInOrOutRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on login or logout: it reloads the user, fetches green ranking data for
			// campaign members, and redraws straight away with the stored values.
			mUser = mSettingsManager.getUser();
			if (mUser.isJoinGreenTrip()) {
				getGreenUser();
			}
			ensureUi();
		}
	};

	private void autoLoginAfterPhoneVerificationSuccess(
			PhoneVerificationResult result) {
		LoginParams loginParams = getLoginParams(result);
		new LoginHelper(mActivity)
				.autoLoginAfterPhoneVerificationSuccess(loginParams);
	}

	/**
	 * The login type depends on the verification result. A status other than 201 with a phone
	 * longer than 6 characters gives an account login; a status of 201 or a shorter phone gives a
	 * session login with an empty password. The user id and session are copied in both cases.
	 */
	private LoginParams getLoginParams(PhoneVerificationResult result) {
		LoginParams params = new LoginParams();
		params.mUserName = result.mUserName;
		if (result.mStatus != 201 && result.mPhone.length() > 6) {
			String pwd = "ab" + result.mPhone.substring(5);
			params.mPwd = pwd;
			params.setLoginType("ACCOUNT_TYPE_DRARONIA");
		} else {
			params.mPwd = "";
			params.setLoginType("ACCOUNT_TYPE_SESSION");
		}
		params.mUid = result.mUserId;
		params.mSession = result.mSession;
		return params;
	}

	private void gotoGreentripHomeActivity() {
		Intent intent = new Intent(mActivity, GreentripHomeActivity.class);
		// Tells the green-trip home screen to show its prompt view on arrival.
		intent.putExtra("EXTRA_IS_SHOW_PROMPT_VIEW", true);
		startActivity(intent);
	}

	private void gotoUserLoginActivity() {
		Intent intent = new Intent(mActivity, UserLoginActivity.class);
		startActivity(intent);
	}

	private void gotoAbMarketActivity() {
		Intent intent = new Intent(mActivity, AbMarketActivity.class);
		startActivity(intent);
	}

	private void gotoCharitableDonationsActivity() {
		Intent intent = new Intent(mActivity, CharitableDonationsActivity.class);
		startActivity(intent);
	}

	private void getGreenUser() {
		// The progress dialog shows while the request runs; GetGreenUserTaskListener applies the
		// result.
		GetGreenUserTask getGreenUserTask = new GetGreenUserTask(new GetGreenUserTaskListener(
				mActivity, R.string.prompt, R.string.get_green_user));
		getGreenUserTask.execute();
	}

	/**
	 * 刷新行程提报产生的碳、积分和游戏币等数据并保存.<br>
	 * 
	 * @param result
	 */
	private void refreshJourneyReportData(JourneyReportResult result) {
		// Marks the report as seen and copies the earned coin, score, speed percent, helped-people
		// count and carbon into the stored journey, then saves it so a later open of this screen
		// reuses them.
		if (mJourneyReportData != null) {
			mJourneyReportData.mIsSeeJourneyReportRecord = true;
			mJourneyReportData.mAddCoin = result.mAddCoin;
			mJourneyReportData.mAddScore = result.mAddScore;
			mJourneyReportData.mSpeedPercent = result.mSpeedPercent;
			mJourneyReportData.mHelpPeopleCount = result.mHelpPeopleCount;
			mJourneyReportData.mCarbon = result.mCarbonCap;
			AbbusApplication.getInstance().getSettingsManager()
					.saveJourneyReportData(mJourneyReportData);
		} else {
			P.log2File("mJourneyReportData is null, 这是不正常的");
		}
	}

	private void refreshUserAfterGetJourneyReportResultSuccess(
			JourneyReportResult result) {

		// Counters are kept as strings: each one is parsed with 0 as the fallback, the earned
		// amount is added, and the sum is stored back. For example, green coin "12" plus 5 becomes
		// "17". Rankings and the percentage are replaced, not added, and new medals are appended
		// to the existing list.
		mUser.updateABUser(result.mAddCoin, result.mAddCoin, result.mAddScore,
				result.getGrade(), result.getGradeName());
		mUser.setGreenCoin(new StringBuilder(String.valueOf(ParserUtils
				.parserInt(mUser.getGreenCoin(), 0) + result.mAddCoin))
				.toString());
		mUser.setCurrentCarbon(new StringBuilder(String.valueOf(ParserUtils
				.parserInt(mUser.getCurrentCarbon(), 0) + result.mCarbonCap)).toString());
		mUser.setTotalCarbon(new StringBuilder(String.valueOf(ParserUtils
				.parserInt(mUser.getTotalCarbon(), 0) + result.mCarbonCap)).toString());
		mUser.setCurrentCarbonRanking(new StringBuilder(String.valueOf(result.mCurrentRank)).toString());
		mUser.setLastCarbonRanking(new StringBuilder(String.valueOf(result.mLastRank)).toString());
		mUser.setCurrentCarbonRankingPercent(new StringBuilder(String.valueOf(result.mCurrentRankPercent)).toString());
		mUser.getMedalList().addAll(result.mMedalList);
		AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
	}

	private void refreshUserAfterPhoneVerificationSuccess(
			PhoneVerificationResult result) {
		// Marks the phone as checked so onShare logs the has-phone event from now on.
		mUser.setPhoneChecked(true);
		mUser.setPhone(result.mPhone);
		AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
	}

	private void refreshUserAfterGetGreenUserSuccess(GetGreenUserResult result) {
		// Only the ranking fields change here; coin and carbon totals are left as they are.
		mUser.setCurrentCarbonRanking(new StringBuilder(String.valueOf(result.getCurrRank())).toString());
		mUser.setLastCarbonRanking(new StringBuilder(String.valueOf(result.getLastRank())).toString());
		mUser.setCurrentCarbonRankingPercent(new StringBuilder(String.valueOf(result.getCurrRankPercent())).toString());
		AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
	}

	/**
	 * 起点或终点站找不到, 或起点站号不小于终点站号时, 行程报告无效.
	 */
	private boolean isJourneyReportInvalid() {
		// The journey starts out invalid and becomes valid only when both stations are found and
		// the start number is lower than the end number. For example, start 3 and end 7 is valid,
		// while start 7 and end 3, or a station that cannot be found, stays invalid.
		boolean result = true;
		Station startStation = mJourneyReportData.mBusLine
				.findStation(mJourneyReportData.mJourneyReportStartStation);
		Station endStation = mJourneyReportData.mBusLine
				.findStation(mJourneyReportData.getArriveStation().mStationName);
		if (startStation != null && endStation != null) {
			if (startStation.mNum >= endStation.mNum) {
				P.log2File("结束播报的时候,起点" + startStation.mStationName
						+ "的站点号　＞＝　结束站点" + endStation.mStationName
						+ "的站点号, 距离和时间都设置为０");
			} else {
				result = false;
			}
		}
		return result;
	}

	private boolean isLogin() {
		return mSettingsManager.isLogin();
	}

	private boolean isShowContinueJourneyReportPanel() {
		// This needs a journey id and next-journey data that reports a following segment; null
		// data on either side hides the panel.
		boolean isShowPanel = mJourneyReportData != null
				&& !TextUtils.isEmpty(mJourneyReportData.mId)
				&& mContinueJourneyReportData != null
				&& mContinueJourneyReportData.isHasNextJourney();
		return isShowPanel;
	}

	private ShareUtil.ShareData getShareData() {
		ShareUtil.ShareData data = new ShareUtil.ShareData();
		// getShareUrl is called three times and rebuilds the URL on each call, so all three fields
		// get the same string as long as the state does not change between calls.
		data.mSilent = true;
		data.mTitle = "畅行公交-绿色在行动";
		data.mTitleUrl = getShareUrl();
		data.mSiteUrl = getShareUrl();
		data.mUrl = getShareUrl();
		data.mImageUrl = "http://img.busapp.example/ipic/1ea10299bac02b3a_0.jpg";
		data.mImagePath = AbbusSettings.SDCARD_PATH + "/share.png";
		data.mText = getShareMsg();
		return data;
	}

	private String getShareMsg() {
		// The message is built from getCarbon, so it uses 0 for an invalid journey.
		ServerConfigNew config = new ServerConfigNew();
		return config.getGreenTripShareInfo(getCarbon());
	}

	private String getShareUrl() {
		StringBuilder url = new StringBuilder();
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		url.append("http://share.busapp.example/bus/travelShare2.d?p=android");
		url.append("&v=49");
		// For a logged-in user, the level, level description, icon and name are each URL-encoded
		// and joined with "@@@" into one u parameter.
		if (isLogin()) {
			url.append("&u="
					+ URLEncoder.encode(settingsManager.getUser().getLevel()));
			url.append("@@@"
					+ URLEncoder.encode(settingsManager.getUser()
							.getLevelDesc()));
			url.append("@@@"
					+ URLEncoder.encode(settingsManager.getUser().getIcon()));
			url.append("@@@"
					+ URLEncoder.encode(settingsManager.getUser().getUserName()));
		}
		// The d parameter lists distance, time, carbon and coin, each followed by ";", with all
		// four as 0 for an invalid journey.
		if (isJourneyReportInvalid()) {
			url.append("&d=0;0;0;0;");
		} else {
			url.append("&d=" + mJourneyReportData.getGoneDistance() + ";"
					+ mJourneyReportData.getGoneTime() + ";"
					+ mJourneyReportData.mCarbon + ";"
					+ mJourneyReportData.mAddCoin + ";");
		}
		int currRanking = ParserUtils.parserInt(
				mUser.getCurrentCarbonRanking(), 0);
		int lastRanking = ParserUtils.parserInt(
				mUser.getLastCarbonRanking(), 0);
		// After d comes the current ranking and the change from the last ranking, as last minus
		// current. For example, last 8 and current 5 gives "5;3", and a last ranking of 0 gives
		// "5;0".
		url.append(currRanking + ";");
		if (lastRanking == 0) {
			url.append("0");
		} else {
			url.append(lastRanking - currRanking);
		}
		// Above rank 100 a percentage is appended, with 0 raised to 1, just as on screen. For
		// example, rank 150 at 0% appends ";1".
		if (currRanking > 100) {
			int currRankingPercent = ParserUtils
					.parserInt(mUser.getCurrentCarbonRankingPercent(), 0);
			if (currRankingPercent == 0) {
				currRankingPercent = 1;
			}
			url.append(";" + currRankingPercent);
		}
		// s: 按活动阶段和用户是否参与活动区分的分享类型
		if (mGreenTripDataRecorder.isBeforeActivity()) {
			// The share type s is 3 before the campaign or in warm-up. In the normal phase it is 2
			// for members and 1 otherwise; in the pre-end and ended phases it is 2 for members and
			// 4 otherwise. If no phase matches, no s is added.
			url.append("&s=" + 3);
		} else if (mGreenTripDataRecorder.isInWarmupDuration()) {
			url.append("&s=" + 3);
		} else if (mGreenTripDataRecorder.isInNormalDuration()) {
			if (mUser.isJoinGreenTrip()) {
				url.append("&s=" + 2);
			} else {
				url.append("&s=" + 1);
			}
		} else if (mGreenTripDataRecorder.isInPreEndDuration()) {
			if (mUser.isJoinGreenTrip()) {
				url.append("&s=" + 2);
			} else {
				url.append("&s=" + 4);
			}
		} else if (mGreenTripDataRecorder.isActivityEnd()) {
			if (mUser.isJoinGreenTrip()) {
				url.append("&s=" + 2);
			} else {
				url.append("&s=" + 4);
			}
		}
		// ctype: 活动进行中为1, 其他为2
		if (mGreenTripDataRecorder.isInNormalDuration()) {
			url.append("&ctype=1");
		} else {
			url.append("&ctype=2");
		}
		String result = url.toString();
		System.out.println("url = " + result);
		return result;
	}

	private void dealOnlyLineJourneyReport() {
		// JourneyReportInitCallBack receives the prepared data and opens the report screen only if
		// it is usable.
		JourneyReportHelper journeyReportHelper = new JourneyReportHelper(
				new JourneyReportInitCallBack(), mActivity,
				mContinueJourneyReportData.getNextJourneyLine(),
				mContinueJourneyReportData.getNextJourneyEndStation(),
				mContinueJourneyReportData);
		journeyReportHelper.dealJourneyReport();
	}

	private void gotoJoureyReportActivity(JourneyReportData journeyReportData,
			ContinueJourneyReportData continueJourneyReportData) {
		// The segment index is advanced before the data is put in the intent, so the next report
		// screen works on the following segment. For example, index 0 becomes 1.
		updateContinueJourneyReportData();
		Intent intent = new Intent(mActivity, JourneyReportActivity.class);
		intent.putExtra("EXTRA_JOURNEY_REPORT_DATA",
				journeyReportData);
		intent.putExtra(
				"EXTRA_CONTINUE_JOURNEY_REPORT_DATA",
				continueJourneyReportData);
		startActivity(intent);
		// This screen closes, so going back from the next report does not return here.
		finish();
	}

	private void gotoChooseReportLineActivity() {
		Intent intent = new Intent(mActivity, ChooseReportLineActivity.class);
		// The end station and bus list are put in the intent before
		// updateContinueJourneyReportData advances the index.
		intent.putExtra("EXTRA_TRANSFER_STATION",
				mContinueJourneyReportData.getNextJourneyEndStation());
		intent.putExtra("EXTRA_BUS_LIST",
				mContinueJourneyReportData.getNextJourneyBusSegmentData().busList);
		updateContinueJourneyReportData();
		intent.putExtra(
				"EXTRA_CONTINUE_JOURNEY_REPORT_DATA",
				mContinueJourneyReportData);
		startActivity(intent);
		finish();
	}

	private void updateContinueJourneyReportData() {
		mContinueJourneyReportData
				.setTransferSegmentIndex(mContinueJourneyReportData
						.getTransferSegmentIndex() + 1);
	}

	private void saveScreenImage() {
		// The whole scroll content is captured, not just the visible part, and saved as PNG at
		// quality 100 to the path that getShareData uses.
		Bitmap bm = ImageUtils.getBitmapByScrollview(mScrollView);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(AbbusSettings.SDCARD_PATH + "/share.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the file cannot be opened, nothing is written and sharing goes on without a fresh
		// image.
		if (null != fos) {
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private class GetGreenUserTaskListener extends
			ProgressDialogTaskListener<GetGreenUserResult> {

		public GetGreenUserTaskListener(Activity act, int titleRes, int msgRes) {
			super(act, titleRes, msgRes);
		}

		@Override
		protected void processResult(GetGreenUserResult result) {

		}

		@Override
		protected void processResult(GetGreenUserResult result, Exception e) {
			if (e != null) {
				NotificationsUtil.ToastReasonForFailure(mActivity, e);
			}
			if (e == null && result != null) {
				if (isLogin()) {
					refreshUserAfterGetGreenUserSuccess(result);
				}
				ensureUi();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}

	}

	/**
	 * 获取行程报告结果任务处理类
	 */
	private class GetJourneyReportResultTaskListener extends
			ProgressDialogTaskListener<JourneyReportResult> {

		public GetJourneyReportResultTaskListener(Activity act, int titleRes,
				int msgRes) {
			super(act, titleRes, msgRes);
		}

		@Override
		protected void processResult(JourneyReportResult result) {

		}

		@Override
		protected void processResult(JourneyReportResult result, Exception e) {
			if (e != null) {
				NotificationsUtil.ToastReasonForFailure(mActivity, e);
				showRequestFailView();
			}
			if (e == null && result != null) {
				if (isLogin()) {
					assertNotNull(result.getGrade(),
							"登陆状态返回的JourneyReportResult.mGrade　is empty");
					assertNotNull(result.getGradeName(),
							"登陆状态返回的JourneyReportResult.mGradeName　is empty");
					refreshUserAfterGetJourneyReportResultSuccess(result);
				} else {
					mSettingsManager
							.setLogoutCoin(mSettingsManager.getLogoutCoin()
									+ result.mAddCoin);
					mSettingsManager
							.setLogoutCarbon(mSettingsManager.getLogoutCarbon()
									+ result.mCarbonCap);
				}
				refreshJourneyReportData(result);

				// Status 200 shows the first-time success view and 521 shows the repeat view; any
				// other status keeps the current view but still redraws.
				if (200 == result.mStatus) {
					showRequestSuccessView();
				} else if (521 == result.mStatus) {
					showRequestSuccessViewByRepeat();
				}
				ensureUi();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}

	}

	/**
	 * 获取游戏币结果任务处理类
	 */
	private class GetJourneyReportShareCoinTaskListener implements
			TaskListener<JourneyReportShareResult> {

		@Override
		public void onTaskStart(
				TaskListener<JourneyReportShareResult> listener) {
		}

		@Override
		public void onTaskComplete(
				TaskListener<JourneyReportShareResult> listener,
				JourneyReportShareResult result, Exception e) {
			if (e != null) {
				UIUtils.showToastWithTime(mActivity, R.string.share_success,
						3000);
			}
			// Rewards only count when the coin amount is above 0: a logged-in user's record is
			// updated, otherwise the coin is added to the logged-out total. A dialog is then
			// shown; a zero amount just shows the share-success toast.
			if (e == null && result != null) {
				if (result.mCoin > 0) {
					if (isLogin()) {
						refreshUserAfterGetJourneyReportShareCoinSuccess(result);
					} else {
						mSettingsManager
								.setLogoutCoin(mSettingsManager.getLogoutCoin()
										+ result.mCoin);
					}
					UIUtils.showOKDialog(mActivity, "分享成功", "感谢您的大力支持，您已获得20积分哦");
				} else {
					UIUtils.showToastWithTime(mActivity, R.string.share_success,
							3000);
				}
			}
		}
	}

	private class JourneyReportInitCallBack implements JourneyReportHelper.Callback {

		@Override
		public void onCallBack(JourneyReportData journeyReportData,
				ContinueJourneyReportData continueJourneyReportData) {
			// Navigation happens only when the helper returns data that has a non-empty end
			// station; otherwise the user stays on this screen.
			if (journeyReportData != null
					&& !TextUtils.isEmpty(journeyReportData
							.getJourneyReportEndStation())) {
				gotoJoureyReportActivity(journeyReportData,
						continueJourneyReportData);
			}
		}
	}

	private class PhoneVerificationCallback implements
			PhoneVerificationUtil.Callback {

		@Override
		public void onCallBack(PhoneVerificationResult result) {
			// A logged-in user is updated and announced by broadcast; otherwise verification leads
			// to an automatic login. The redraw follows, and in the normal campaign phase the user
			// is taken to the green-trip home screen.
			if (isLogin()) {
				refreshUserAfterPhoneVerificationSuccess(result);
				sendRefreshUserBroadcast(mActivity);
			}
			if (!isLogin()) {
				autoLoginAfterPhoneVerificationSuccess(result);
			}
			ensureUi();
			if (mGreenTripDataRecorder.isInNormalDuration()) {
				gotoGreentripHomeActivity();
			}
		}
	}
}
