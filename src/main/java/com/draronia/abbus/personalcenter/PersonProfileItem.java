/*
 * Builds the logged-in user's profile detail as a single list row: createView inflates the layout
 * and refills six panels from the user held by the application's settings manager, each panel
 * cleared and rebuilt with key-value items. Clicks on these items share one listener that routes
 * by item id to a settings screen started from the stored activity. The logout button clears the
 * login in the settings manager and then sends a broadcast so other components can react.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;
import com.draronia.common.types.AbType;
import com.draronia.common.widget.OnActionClickListener;
import com.draronia.common.widget.RoundPanel;

public class PersonProfileItem extends PersonCenterDataAbstract implements AbType,Parcelable {

	/**
	 * Host activity used to start the settings screens, log the logout event and send the
	 * broadcast; the activity passed to createView is used only for inflating.
	 */
	private Activity mActivity;
	public PersonProfileItem(Activity activity) {
		this.mActivity = activity;
	}

	
	private PersonProfileItem(Parcel in) {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public View createView(Activity activity, int position,
			View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so each bind shows the
		// current user state.
		View userProfileDetailPanel = activity.getLayoutInflater().inflate(
				R.layout.fragment_personal_data, parent, false);
		reFillPersonDataView(userProfileDetailPanel);
		return userProfileDetailPanel;
	}
	
	/**
	 * The user is read once and handed to every panel, while the panels that branch on login state
	 * query it again through isLogin.
	 */
	private void reFillPersonDataView(View convertView) {
		ABUser user = AbbusApplication.getInstance().getSettingsManager().getUser();
		initPhonePanel(convertView, user);
		initEmailPanel(convertView, user);
		initPasswordPanel(convertView, user);
		initHeadSexPanel(convertView, user);
		initTitlePanel(convertView, user);
		initExitPanel(convertView);
	}

	/**
	 * The click listener is attached only in the logged-in branch, so a hidden button never gets a
	 * handler.
	 */
	private void initExitPanel(View convertView) {
		View exitView = convertView.findViewById(R.id.logout);
		if (isLogin()) {
			exitView.setVisibility(View.VISIBLE);
			exitView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UMengStatisticalUtil.onEvent(mActivity, "EVENT_ID_LOGOUT");
					doExitUserLogin();
				}
			});
		} else {
			exitView.setVisibility(View.GONE);
		}
	}

	/**
	 * Logout is applied before broadcasting, so receivers that query the login state already see
	 * the user as logged out.
	 */
	private void doExitUserLogin() {
		AbbusApplication.getInstance().getSettingsManager().logout();
		sendUserLoginOrOutBroadcast(mActivity);
	}
	
	private void sendUserLoginOrOutBroadcast(Context context) {
		Intent goableLogInOut = new Intent("com.draronia.abbus.personalcenter.LogInOutReceiver.ACTION");
		context.sendBroadcast(goableLogInOut);
    }
	
	/**
	 * The key joins level description, "LV" and level number; for example, description "Gold" with
	 * level 3 gives "GoldLV3". When logged out, the key is just "LV" and the value is the
	 * experience label with no score in front.
	 */
	private void initTitlePanel(View root, ABUser user) {
		RoundPanel titlePanel = (RoundPanel) root.findViewById(R.id.title);
		// Clearing first keeps repeated refills from stacking duplicate items in the same panel.
		titlePanel.removeAllViews();
		StringBuffer key = new StringBuffer();
		if (isLogin()) {
			key.append(user.getLevelDesc());
			key.append("LV");
			key.append(user.getLevel());
		} else {
			key.append("LV");
		}
		StringBuffer value = new StringBuffer();
		if (isLogin()) {
			value.append(user.getTotalScore());
			value.append("经验值");
		} else {
			value.append("经验值");
		}
		RoundPanel.KeyValueItem item = new RoundPanel.KeyValueItem("title", 
				key.toString(), value.toString(), true);
		titlePanel.addItems(item);
		
		titlePanel.setOnItemClickListener(mListener);
	}
	
	private void initHeadSexPanel(View root, ABUser user) {
		RoundPanel headSexPanel = (RoundPanel) root.findViewById(R.id.head_sex);
		headSexPanel.removeAllViews();
		// Sex is shown from the user with no login check, unlike the email and title panels.
		headSexPanel.addItems(new RoundPanel.KeyValueItem("sex", "性别", user.getSexDesc(), true));
		headSexPanel.setOnItemClickListener(mListener);
	}
	private void initEmailPanel(View root, ABUser user) {
		RoundPanel settingEmailPanel = (RoundPanel) root.findViewById(R.id.setting_email);
		settingEmailPanel.removeAllViews();
		// An empty email or a logged-out state both show the placeholder value, which is then
		// colored red by looking the item up again by its id.
		if (TextUtils.isEmpty(user.getEmail()) || !isLogin()) {
			settingEmailPanel.addItems(new RoundPanel.KeyValueItem("setting_email", "邮箱", "未填写", true));
			((RoundPanel.KeyValueItem)settingEmailPanel.getItemById("setting_email")).setValueTextColor(Color.RED);
		} else {
			settingEmailPanel.addItems(new RoundPanel.KeyValueItem("setting_email", "邮箱", user.getEmail(), false));
		}
		settingEmailPanel.setOnItemClickListener(mListener);
	}

	private void initPhonePanel(View root, ABUser user) {
		RoundPanel phonePanel = (RoundPanel) root.findViewById(R.id.phone);
		phonePanel.removeAllViews();
		// Only the verified state is shown, never the number itself; the unverified case is marked
		// red.
		if (!user.isPhoneChecked()) {
			phonePanel.addItems(new RoundPanel.KeyValueItem("phone", "手机号", "未验证", true));
			((RoundPanel.KeyValueItem)phonePanel.getItemById("phone")).setValueTextColor(Color.RED);
		} else {
			phonePanel.addItems(new RoundPanel.KeyValueItem("phone", "手机号", "已验证", false));
		}
		
		phonePanel.setOnItemClickListener(mListener);
	}
	
	private void initPasswordPanel(View root, ABUser user) {
		RoundPanel passwordPanel = (RoundPanel) root.findViewById(R.id.password);
		passwordPanel.removeAllViews();
		// When the password can be edited, the item reads as not set and is marked red; otherwise
		// the value is blank. Both cases stay clickable through the shared listener.
		if (user.isCanEditPassWord()) {
			passwordPanel.addItems(new RoundPanel.KeyValueItem("password", "密码设置", "未设置", true));
			((RoundPanel.KeyValueItem)passwordPanel.getItemById("password")).setValueTextColor(Color.RED);
		} else {
			passwordPanel.addItems(new RoundPanel.KeyValueItem("password", "密码设置", "", true));
		}
		passwordPanel.setOnItemClickListener(mListener);
	}
	
	private boolean isLogin() {
		return AbbusApplication.getInstance().getSettingsManager().isLogin();
	}
	
	/**
	 * Shared by every panel; the id received is the first argument given to each KeyValueItem, so
	 * renaming an id there requires changing the matching branch here.
	 */
	private OnActionClickListener mListener = new OnActionClickListener() {
		
		@Override
		public void onClickAction(String id, int index) {
			if ("setting_email".equals(id)) {
				enterSetLoginEmailActivity();
			} else if ("head".equals(id)) {
				// For "head", any host that is not a PersonalCenterActivity is cast to
				// PersonalDataActivity, so the item must be created by one of those two.
				if (mActivity instanceof PersonalCenterActivity) {
					((PersonalCenterActivity)mActivity).reSetIcon();
				} else {
					((PersonalDataActivity)mActivity).reSetIcon();
				}
			} else if ("sex".equals(id)) {
				enterSetSexActivity();
			} else if ("title".equals(id)) {
				enterLevelBoardActivity();
			} else if ("phone".equals(id)) {
				enterSetPhoneActivity();
			} else if ("password".equals(id)) {
				enterSetPasswordActivity();
			}
		}
	};
	
	protected void enterSetLoginEmailActivity() {
		Intent intent = new Intent(mActivity, SetEmailActivity.class);
		mActivity.startActivity(intent);
	}
	
	protected void enterSetSexActivity() {
		Intent intent = new Intent(mActivity, SetSexActivity.class);
		mActivity.startActivity(intent);
	}
	
	protected void enterLevelBoardActivity() {
		Intent intent = new Intent(mActivity, LevelBoardActivity.class);
		mActivity.startActivity(intent);
	}
	
	protected void enterSetPhoneActivity() {
		Intent intent = new Intent(mActivity, SetPhoneActivity.class);
		mActivity.startActivity(intent);
	}
	
	private void enterSetPasswordActivity() {
		Intent intent = new Intent(mActivity, SetPasswordActivity.class);
		mActivity.startActivity(intent);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
	/**
	 * createFromParcel reads nothing from the parcel and builds the item through the private
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<PersonProfileItem> CREATOR 
			= new Creator<PersonProfileItem>() {
		
		@Override
		public PersonProfileItem[] newArray(int size) {
			return new PersonProfileItem[size];
		}
		
		@Override
		public PersonProfileItem createFromParcel(Parcel source) {
			return new PersonProfileItem(source);
		}
	};
	
}
