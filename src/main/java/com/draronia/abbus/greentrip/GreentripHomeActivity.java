/*
 * Shows the green-trip competition home screen in one of three states: a login prompt, a join
 * prompt, or the user's carbon total, national rank, distance and medals, with buttons leading to
 * the record, donation and group ranking screens. onCreate reads the launch extra, binds the views
 * and listeners, and then calls ensureUI. ensureUI picks the state from the login flag and the
 * stored user's join flag, and starts GetGreenUserTask when the user is logged in. The task
 * listener saves rank and carbon into the stored user, keeps the result in greenUser and calls
 * refreshUI, which fills the fields through initUserInfo. Two broadcast receivers reload the user
 * from settings so that login, logout or a phone verification elsewhere redraws this screen; they
 * are registered in onCreate and removed in onDestroy.
 */
package com.draronia.abbus.greentrip;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.BrowserWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.personalcenter.CharitableDonationsActivity;
import com.draronia.abbus.personalcenter.GetGreenUserResult;
import com.draronia.abbus.personalcenter.GetGreenUserTask;
import com.draronia.abbus.personalcenter.Medal;
import com.draronia.abbus.personalcenter.PhoneVerificationResult;
import com.draronia.abbus.personalcenter.PhoneVerificationUtil;
import com.draronia.abbus.personalcenter.UserLoginActivity;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.util.NumberUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.widget.OnActionClickListener;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class GreentripHomeActivity extends BaseActivity {

	private WebImageView headPortraitIv;
	private TextView tvUsername, tvUserlevel, tvUserlevelDesc, tvLogin, tvJoin,
			totalCarbonTv, tvTitle, countryrank, countryrankDescTv, tripCount,
			medalDescTv, medalTv;
	private LinearLayout medalLl;
	private WebImageView mMedalIv;
	private ImageButton imgLowCarbon, imgVolunteer, imgCountry, imgProvince,
			imgStar, imgSchool;
	/**
	 * Holds this activity so the inner listener and callback classes can pass it as a Context.
	 */
	private Activity mActivity = this;
	private View greentrip_iflogin_divider;
	private LinearLayout personalinfoLl, allViewLl;
	private RelativeLayout headerLl, greentrip_countRl, greentrip_tripRl;
	/**
	 * The current user as returned by the settings manager. It is re-read in onCreate,
	 * initUserInfo and both receivers, and written back after phone verification or a successful
	 * fetch.
	 */
	private ABUser mUser;
	/**
	 * Boolean launch extra; when it is true, the prompt image is shown once on creation.
	 */
	public static final String EXTRA_IS_SHOW_PROMPT_VIEW = "EXTRA_IS_SHOW_PROMPT_VIEW";
	private boolean isShowPromptView;
	private ImageView promptIv;

	/**
	 * Result of the last successful GetGreenUserTask, and null until then. While it is null,
	 * initUserInfo skips the statistics section and LowCarbonActivity receives null.
	 */
	private GetGreenUserResult greenUser = null;
	private TextView getOnCarTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before ensurePromptView, which reads the flag set here.
		initIntentData();
		// Loaded before ensureUI because isJoinGreenTrip dereferences mUser.
		mUser = AbbusApplication.getInstance().getSettingsManager().getUser();
		setContentView(R.layout.activity_greentrip_home);
		// findView must precede setClickListener and every ensure call, since they all dereference
		// the view fields.
		findView();
		setClickListener();
		ensureRightButton();
		ensurePromptView();
		ensureUI();
		// Both receivers are removed in onDestroy; adding a registration here without a matching
		// removal would leak the activity.
		registerReceiver(mLogInOrOutRefreshReceiver, new IntentFilter(
				"ACTION_USER_LOGIN_OUT"));
		registerReceiver(mRefreshUserReceiver, new IntentFilter(
				"ACTION_REFRESH_USER"));
	}

	private void initIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Falls back to false when the extra is absent.
			isShowPromptView = intent.getBooleanExtra(
					EXTRA_IS_SHOW_PROMPT_VIEW, false);
		}
	}

	private void ensureUI() {
		// The && short-circuits, so isJoinGreenTrip runs only while the user is logged in, and the
		// logged-out branch never touches mUser. Both logged-in branches start a fetch, and the
		// fetched data later drives refreshUI. A logged-out user gets no request; only the login
		// prompt and the button grid stay visible.
		if (isLogin() && isJoinGreenTrip()) {
			getGreenUser();
		} else if (isLogin() && !isJoinGreenTrip()) {
			// The join prompt is shown at once; the fetch still runs, and refreshUI later applies
			// the same not-joined layout.
			getGreenUser();
			tvLogin.setVisibility(View.GONE);
			tvJoin.setVisibility(View.VISIBLE);
			headerLl.setVisibility(View.VISIBLE);
			personalinfoLl.setVisibility(View.GONE);
		} else if (!isLogin()) {
			tvLogin.setVisibility(View.VISIBLE);
			allViewLl.setVisibility(View.VISIBLE);
			headerLl.setVisibility(View.GONE);
			personalinfoLl.setVisibility(View.GONE);
		}
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.actionbar_title);
		tvTitle.setText(R.string.greentrip_title);

		headPortraitIv = (WebImageView) findViewById(R.id.headPortraitIv);
		// Crops the avatar to a rounded rectangle with corner radius 8.
		headPortraitIv
				.setCropStrategy(new WebImageView.RoundedRectangle(8.0F));
		tvUsername = (TextView) findViewById(R.id.greentrip_nameTv);
		tvUserlevel = (TextView) findViewById(R.id.greentrip_levelTv);
		tvUserlevelDesc = (TextView) findViewById(R.id.greentrip_level_descTv);
		medalLl = (LinearLayout) findViewById(R.id.medalLl);
		tvLogin = (TextView) findViewById(R.id.loginTv);
		tvJoin = (TextView) findViewById(R.id.joinTv);
		totalCarbonTv = (TextView) findViewById(R.id.totalCarbonTv);
		countryrank = (TextView) findViewById(R.id.countryrankTv);
		countryrankDescTv = (TextView) findViewById(R.id.countryrankDescTv);
		tripCount = (TextView) findViewById(R.id.tripCountTv);
		medalDescTv = (TextView) findViewById(R.id.medalDescTv);
		medalTv = (TextView) findViewById(R.id.medalTv);
		getOnCarTv = (TextView) findViewById(R.id.getOnCarTv);
		mMedalIv = (WebImageView) findViewById(R.id.medalIv);

		promptIv = (ImageView) findViewById(R.id.promptIv);

		headerLl = (RelativeLayout) findViewById(R.id.headerLl);
		personalinfoLl = (LinearLayout) findViewById(R.id.greentrip_personalinfoLl);
		greentrip_countRl = (RelativeLayout) findViewById(R.id.greentrip_countRl);
		greentrip_tripRl = (RelativeLayout) findViewById(R.id.greentrip_tripRl);
		greentrip_iflogin_divider = findViewById(R.id.greentrip_iflogin_divider);
		allViewLl = (LinearLayout) findViewById(R.id.allViewLl);

		imgLowCarbon = (ImageButton) findViewById(R.id.button_greentrip_lowcarbon);
		imgVolunteer = (ImageButton) findViewById(R.id.button_greentrip_volunteer);
		imgCountry = (ImageButton) findViewById(R.id.button_greentrip_country);
		imgProvince = (ImageButton) findViewById(R.id.button_greentrip_province);
		imgStar = (ImageButton) findViewById(R.id.button_greentrip_star);
		imgSchool = (ImageButton) findViewById(R.id.button_greentrip_school);
	}

	private void ensurePromptView() {
		if (isShowPromptView) {
			promptIv.setVisibility(View.VISIBLE);
			// Cleared so the prompt appears only on the first call, even if the method runs again.
			isShowPromptView = false;
		} else {
			promptIv.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-reads the user, then fills name, level and avatar and rebuilds the medal row. Only when
	 * greenUser is set does it also fill the carbon, rank, distance and latest-medal fields.
	 */
	private void initUserInfo() {
		mUser = AbbusApplication.getInstance().getSettingsManager().getUser();

		tvUsername.setText(mUser.getUserName());
		// Level gets an LV prefix, so level 3 is shown as LV3.
		tvUserlevel.setText("LV" + mUser.getLevel());
		tvUserlevelDesc.setText(mUser.getLevelDesc());
		UIUtils.setWebImageUri(this, headPortraitIv, mUser.getIcon(),
				R.drawable.icon_user_head_portrait_default);

		// Cleared first so that repeated refreshes do not append a second set of medal icons.
		medalLl.removeAllViews();
		for (int i = 0; i < mUser.getMedalListOrderByTime().size(); i++) {
			Medal medal = mUser.getMedalListOrderByTime().get(i);
			WebImageView medalIv = new WebImageView(mActivity,
					medal.getPicUrl(), getResources().getDrawable(
							R.drawable.icon_medal_default), getResources()
							.getDrawable(R.drawable.icon_medal_default), true);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Leaves a 5 pixel left gap between icons; setMargins takes pixels, not dp.
			lp.setMargins(5, 0, 0, 0);
			medalIv.setLayoutParams(lp);
			medalLl.addView(medalIv);
		}

		if (greenUser != null) {
			// Concatenates formatCarbonNum and formatCarbonGram applied to the same total.
			String totalCarbon = NumberUtils.formatCarbonNum(greenUser
					.getTotalCarbon())
					+ NumberUtils.formatCarbonGram(greenUser.getTotalCarbon());
			totalCarbonTv.setText(totalCarbon);

			int currentRanking = greenUser.getCurrRank();

			// Top 100 shows the absolute rank, beyond that a percentage
			if (currentRanking <= 0) {
				// A rank of zero or below means no rank yet: the description is hidden and fixed
				// placeholder text is shown.
				countryrankDescTv.setVisibility(View.GONE);
				countryrank.setText("暂无排名");
			} else if (currentRanking > 0 && currentRanking <= 100) {
				// Ranks 1 to 100 show the rank itself with the description line visible, e.g. rank
				// 57. Rank 101 and above fall through to the percentage text.
				countryrank.setText(getRangkingStr());
				countryrankDescTv.setVisibility(View.VISIBLE);
			} else {
				// For example, rank 250 with a rank percent of 37 shows the percent form built by
				// getRangkingPercentStr, without the description.
				countryrank.setText(getRangkingPercentStr());
				countryrankDescTv.setVisibility(View.GONE);
			}
			// Total distance formatted by NumberUtils, followed by a kilometre suffix.
			tripCount.setText(NumberUtils.formatTravel(greenUser.getTotalDist())
					+ "公里");
			// The last entry of the time-ordered medal list is featured. An empty list hides the
			// icon and shows placeholder text instead.
			if (mUser.getMedalListOrderByTime().size() > 0) {
				medalDescTv.setVisibility(View.VISIBLE);
				mMedalIv.setVisibility(View.VISIBLE);
				medalTv.setText(mUser.getMedalListOrderByTime()
						.get(mUser.getMedalListOrderByTime().size() - 1)
						.getName());
				UIUtils.setWebImageUri(
						this,
						mMedalIv,
						mUser.getMedalListOrderByTime()
								.get(mUser.getMedalListOrderByTime().size() - 1)
								.getPicUrl(), R.drawable.icon_medal_default);
			} else {
				medalDescTv.setVisibility(View.GONE);
				medalTv.setText("暂无勋章");
				mMedalIv.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Wraps the current rank in the ## token, so rank 57 gives ##57##. It passes that string to
	 * UIUtils.colorToText together with one red foreground span and the token.
	 */
	private CharSequence getRangkingStr() {
		String token = "##";
		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		String s = token + greenUser.getCurrRank() + token;
		colorSpanList.add(new ForegroundColorSpan(Color.RED));
		return UIUtils.colorToText("" + (s), colorSpanList, token);
	}

	private CharSequence getRangkingPercentStr() {
		String token = "##";
		StringBuilder sb = new StringBuilder();
		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		// A percent of zero or less is shown as 1, so a percent of 0 produces ##1%## between the
		// surrounding words.
		int i = greenUser.getCurrRankPercent() > 0 ? greenUser
				.getCurrRankPercent() : 1;
		sb.append("打败");
		sb.append(token + i + "%" + token);
		colorSpanList.add(new ForegroundColorSpan(Color.RED));
		sb.append("的用户");
		return UIUtils.colorToText("" + sb, colorSpanList, token);
	}

	/**
	 * Applies the joined or not-joined layout, fills the data through initUserInfo, then reveals
	 * the main container. The not-joined branch leaves personalinfoLl and the divider as they
	 * were.
	 */
	private void refreshUI() {
		if (isJoinGreenTrip()) {
			tvLogin.setVisibility(View.GONE);
			personalinfoLl.setVisibility(View.VISIBLE);
			greentrip_iflogin_divider.setVisibility(View.VISIBLE);
			headerLl.setVisibility(View.VISIBLE);
			tvJoin.setVisibility(View.GONE);
		} else {
			tvLogin.setVisibility(View.GONE);
			headerLl.setVisibility(View.VISIBLE);
			tvJoin.setVisibility(View.VISIBLE);
		}
		initUserInfo();
		allViewLl.setVisibility(View.VISIBLE);
	}

	/**
	 * Each view gets its own MyOnClickListener instance; the action is chosen from the view id
	 * inside onClick.
	 */
	private void setClickListener() {
		tvLogin.setOnClickListener(new MyOnClickListener());
		tvJoin.setOnClickListener(new MyOnClickListener());
		greentrip_countRl.setOnClickListener(new MyOnClickListener());
		greentrip_tripRl.setOnClickListener(new MyOnClickListener());
		imgLowCarbon.setOnClickListener(new MyOnClickListener());
		imgVolunteer.setOnClickListener(new MyOnClickListener());
		imgCountry.setOnClickListener(new MyOnClickListener());
		imgProvince.setOnClickListener(new MyOnClickListener());
		imgStar.setOnClickListener(new MyOnClickListener());
		imgSchool.setOnClickListener(new MyOnClickListener());
		promptIv.setOnClickListener(new MyOnClickListener());
		getOnCarTv.setOnClickListener(new MyOnClickListener());
	}

	private boolean isLogin() {
		// Reads the login flag live from the settings manager rather than from mUser.
		return AbbusApplication.getInstance().getSettingsManager().isLogin();
	}

	private boolean isJoinGreenTrip() {
		return mUser.isJoinGreenTrip();
	}

	private void phoneVerification() {
		PhoneVerificationUtil pvu = new PhoneVerificationUtil(mActivity,
				new PhoneVerificationCallback());
		// The dialog wording depends on whether the green-trip data recorder reports the normal
		// period. PhoneVerificationCallback receives the outcome.
		if (AbbusApplication.getInstance().getSettingsManager()
				.getGreenTripDataRecorder().isInNormalDuration()) {
			pvu.dealDialogPhoneVerification("绿色出行，全民竞赛", "赚积分，赢大奖！");
		} else {
			pvu.dealDialogPhoneVerification("请提交您的手机号", "");
		}
	}

	private class PhoneVerificationCallback implements
			PhoneVerificationUtil.Callback {

		@Override
		public void onCallBack(PhoneVerificationResult result) {
			// Order matters here. The user is saved before ensureUI reads the join flag and before
			// the broadcast goes out. The broadcast's receivers, including this activity's own
			// mRefreshUserReceiver, reload the user from settings.
			refreshUserAfterPhoneVerificationSuccess(result);
			ensureUI();
			sendRefreshUserBroadcast(mActivity);
		}

	}

	private void sendRefreshUserBroadcast(Context context) {
		Intent intent = new Intent("ACTION_REFRESH_USER");
		context.sendBroadcast(intent);
	}

	private void refreshUserAfterPhoneVerificationSuccess(
			PhoneVerificationResult result) {
		// Marks the phone as verified, stores the returned number and writes the user back to
		// settings.
		mUser.setPhoneChecked(true);
		mUser.setPhone(result.mPhone);
		AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
	}

	private void getGreenUser() {
		// Runs with a progress dialog titled from the prompt and get_green_user strings; results
		// arrive through GetGreenUserTaskListener.
		GetGreenUserTask task = new GetGreenUserTask(
				new GetGreenUserTaskListener(mActivity, R.string.prompt,
						R.string.get_green_user));
		task.execute();
	}

	private class GetGreenUserTaskListener extends
			ProgressDialogTaskListener<GetGreenUserResult> {

		public GetGreenUserTaskListener(Activity act, int titleRes, int msgRes) {
			super(act, titleRes, msgRes);
		}

		/**
		 * Left empty; result handling lives in the two-argument overload.
		 */
		@Override
		protected void processResult(GetGreenUserResult result) {
		}

		@Override
		protected void processResult(GetGreenUserResult result, Exception e) {
			// A failure only shows a toast and leaves greenUser and the layout unchanged.
			if (e != null) {
				NotificationsUtil.ToastReasonForFailure(mActivity, e);
			} else if (e == null && result != null) {
				// An empty province name starts an automatic group join; the refresh below runs
				// without waiting for it.
				if (TextUtils.isEmpty(result.getProvName())) {
					autoJoinGroup();
				}
				// Writes rank and carbon into the user and saves it before the redraw, which
				// re-reads the user from settings.
				refreshUserAfterGetGreenUserSuccess(result);
				greenUser = result;
				refreshUI();
			}
		}

		/**
		 * Cancelling the progress dialog does nothing here.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
		}

		// Users without a province group join the one of their current location
		private void autoJoinGroup() {
			// The province comes from the real-location city manager; if it is empty, no join is
			// attempted. GROUPTYPE[0] is the same group type that the province button lists.
			String mProvience = AbbusApplication.getInstance()
					.getRealLocationCityManager().getmProvince();
			if (!TextUtils.isEmpty(mProvience)) {
				JoinGroupTask mJoinGroupTask = new JoinGroupTask(null,
						mProvience, AbbusSettings.GROUPTYPE[0]);
				mJoinGroupTask.execute();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Stores each value as a string, so rank 57 becomes "57", then saves the user.
	 */
	public void refreshUserAfterGetGreenUserSuccess(GetGreenUserResult result) {
		mUser.setCurrentCarbonRanking(result.getCurrRank() + "");
		mUser.setCurrentCarbon(result.getCurrentCarbon() + "");
		mUser.setTotalCarbon(result.getTotalCarbon() + "");
		AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
	}

	/**
	 * Fires on login or logout: reloads the user and re-runs ensureUI, which fetches again if the
	 * user is now logged in.
	 */
	private BroadcastReceiver mLogInOrOutRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mUser = AbbusApplication.getInstance().getSettingsManager()
					.getUser();
			ensureUI();
		}

	};

	/**
	 * Reloads the user and redraws without a new fetch, so the statistics stay those of the last
	 * greenUser.
	 */
	private BroadcastReceiver mRefreshUserReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mUser = AbbusApplication.getInstance().getSettingsManager()
					.getUser();
			refreshUI();
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate; unregistering a receiver that was never
		// registered throws, so both places must change together.
		unregisterReceiver(mLogInOrOutRefreshReceiver);
		unregisterReceiver(mRefreshUserReceiver);
	}

	private static final String IMAGEBUTTON_TAG = "greentrip_regulation";

	private void ensureRightButton() {
		// Adds an action-bar button tagged IMAGEBUTTON_TAG; the listener below matches clicks by
		// that tag.
		addActionBarButton(IMAGEBUTTON_TAG, 0, R.string.greentrip_regulation);
		setOnActionClickListener(mOnActionClickListener);
	}

	private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

		@Override
		public void onClickAction(String tag, int id) {
			if (IMAGEBUTTON_TAG.equals(tag)) {
				enterGreenTripExplainActivity();
			}
		}
	};

	private void enterGreenTripExplainActivity() {
		// Opens the competition rules page in BrowserWebActivity, passing the URL and title as
		// extras.
		Intent inent = new Intent(mActivity, BrowserWebActivity.class);
		inent.putExtra("EXTRA_WEB_URL",
				"http://www.greentrip.example/files/greenActivity.html");
		inent.putExtra("EXTRA_WEB_TITLE", "大赛说明");
		startActivity(inent);
	}

	private void gotoLowCarBonActivity(Intent intent) {
		intent.setClass(mActivity, LowCarbonActivity.class);
		// greenUser is null before the first successful fetch, and is passed as-is.
		intent.putExtra("EXTRA_GREEN_USER", greenUser);
		startActivity(intent);
	}

	private void gotoCharitableDonationsActivity(Intent intent) {
		intent.setClass(mActivity, CharitableDonationsActivity.class);
		startActivity(intent);
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// A fresh empty intent per click; each branch sets its own target class.
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.promptIv:
				if (promptIv != null) {
					promptIv.setVisibility(View.GONE);
				}
				break;
			case R.id.loginTv:
				intent.setClass(mActivity, UserLoginActivity.class);
				// Uses request code 4, the code that onActivityResult checks.
				startActivityForResult(intent, 4);
				break;
			case R.id.joinTv:
				// Joining begins with phone verification; the rest follows from
				// PhoneVerificationCallback.
				phoneVerification();
				break;
			case R.id.getOnCarTv:
				// Records a statistics event only; no screen is opened.
				UMengStatisticalUtil.onEvent(mActivity,
						"EVNET_ID_GREEN_TRIP_HOME_GET_ON_CAR");
				
				break;
			case R.id.button_greentrip_lowcarbon:
				UMengStatisticalUtil.onEvent(mActivity,
						"EVNET_ID_GREEN_TRIP_HOME_LOW_CARBON_RECORD");
				gotoLowCarBonActivity(intent);
				break;
			case R.id.button_greentrip_volunteer:
				UMengStatisticalUtil.onEvent(mActivity,
						"EVNET_ID_GREEN_TRIP_HOME_CHARITABLE_DONATIONS");
				gotoCharitableDonationsActivity(intent);
				break;
			case R.id.button_greentrip_country:
				UMengStatisticalUtil.onEvent(mActivity,
						"EVNET_ID_GREEN_TRIP_HOME_PERSONAL");
				intent.setClass(mActivity, CountryListActivity.class);
				startActivity(intent);
				break;
			case R.id.button_greentrip_province:
				UMengStatisticalUtil.onEvent(mActivity,
						"EVNET_ID_GREEN_TRIP_HOME_PROVINCE");
				intent.setClass(mActivity, GroupListActivity.class);
				// GROUPTYPE indexes 0, 1 and 2 select the province, star and school group lists.
				intent.putExtra("requestType", AbbusSettings.GROUPTYPE[0]);
				startActivity(intent);
				break;
			case R.id.button_greentrip_star:
				UMengStatisticalUtil.onEvent(mActivity,
						"EVNET_ID_GREEN_TRIP_HOME_STAR");
				intent.setClass(mActivity, GroupListActivity.class);
				intent.putExtra("requestType", AbbusSettings.GROUPTYPE[1]);
				startActivity(intent);
				break;
			case R.id.button_greentrip_school:
				UMengStatisticalUtil.onEvent(mActivity,
						"EVNET_ID_GREEN_TRIP_HOME_UNIVERSITIES");
				intent.setClass(mActivity, GroupListActivity.class);
				intent.putExtra("requestType", AbbusSettings.GROUPTYPE[2]);
				startActivity(intent);
				break;
			case R.id.greentrip_tripRl:
				UMengStatisticalUtil.onEvent(mActivity,
						"EVNET_ID_GREEN_TRIP_HOME_LOW_CARBON_TRIP");
				// The trip row opens the same low-carbon screen as the low-carbon button.
				gotoLowCarBonActivity(intent);
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the login request code 4 used in MyOnClickListener.
		if (requestCode == 4) {
			isLogin();
		}
	}
}
