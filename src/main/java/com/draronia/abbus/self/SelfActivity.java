/*
 * Builds the "me" tab from a user header, a settings button and a grid of options whose click
 * handlers are keyed by string id. The header and badges are recomputed from shared state: login,
 * offline data, reminders in progress, activity and FAQ flags, MainActivity.isHasNewAppVersion and
 * the unread chat count. This happens on resume, on tab entry, on the three refresh broadcasts and
 * after a manual version check. The receiver is registered in onCreate and unregistered in
 * onDestroy. A correction session that needs a login first is finished in onActivityResult through
 * CorrectControler.
 */
package com.draronia.abbus.self;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.AbbusIntent;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.georeminder.RemindersActivity;
import com.draronia.abbus.huanxin.ChatUtils;
import com.draronia.abbus.huanxin.HuanXinLoginManager;
import com.draronia.abbus.interfaces.OnMyTabChangeListener;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.more.CheckVersionTask;
import com.draronia.abbus.offlinedata.OfflineDataAndDownloaderManager;
import com.draronia.abbus.types.VersionData;
import com.draronia.abbus.util.Nav;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.TaskListener;
import com.draronia.common.task.TaskListener2;
import com.draronia.common.util.ActiveMsgConfig;
import com.draronia.common.util.CheckVersionUtils;
import com.draronia.common.widget.CorrectControler;
import com.github.droidfu.widgets.WebImageView;

import java.util.HashMap;

/**
 * “我”tab：用户头像栏、设置按钮和各功能选项（SelfDetailOption.mInfoText 的顺序）。
 */
public class SelfActivity extends BaseActivity implements OnMyTabChangeListener {

	private WebImageView mUserIcon;
	private TextView mUserName;
	private SelfNavAdapter mAdapter;
	/**
	 * Holds the pending correction request across the login round-trip, which onActivityResult
	 * completes.
	 */
	private CorrectControler mCorrectControler;
	/**
	 * Set in onTaskStart and dismissed on completion or cancel.
	 */
	private ProgressDialog mCheckVersionDialog;

	/**
	 * 头像更换、登录或退出、检测到新版本时刷新头像栏和角标。
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUserHeader();
			refreshBadges();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self);
		// Must exist before any grid click or activity result, since both use it.
		mCorrectControler = new CorrectControler(this);
		initView();
		IntentFilter filter = new IntentFilter(AbbusIntent.ACTION_REFRESH_ICON_IN_MORE_ACTIVITY);
		filter.addAction(AbbusIntent.ACTION_USER_LOGIN_OR_OUT);
		filter.addAction(AbbusIntent.ACTION_REFRESH_NEW_VERSION_ICON);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mRefreshReceiver, filter);
	}

	private void initView() {
		mUserIcon = (WebImageView) findViewById(R.id.self_user_icon);
		mUserName = (TextView) findViewById(R.id.self_user_name);
		// Opens the personal center whether or not the user is logged in; the header text shows
		// which case applies.
		findViewById(R.id.self_user_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Nav.entryPersonalCenter(SelfActivity.this);
			}
		});
		findViewById(R.id.self_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelfActivity.this, SettingActivity.class));
			}
		});
		// The item listener below accepts options whose optionClick is null, so an option can be
		// shown without a handler.
		mAdapter = new SelfNavAdapter(this, getOptionClicks());
		GridView grid = (GridView) findViewById(R.id.self_grid);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem is cast to SelfDetailOption, so every adapter item must be of that type.
				SelfDetailOption option = (SelfDetailOption) mAdapter.getItem(position);
				if (option.optionClick != null) {
					option.optionClick.onClick();
				}
			}
		});
	}

	/**
	 * 键为选项名称的字符串 id，与 SelfDetailOption.mInfoText 对应。
	 */
	private HashMap<Integer, SelfDetailOption.OptionClick> getOptionClicks() {
		HashMap<Integer, SelfDetailOption.OptionClick> clicks = new HashMap<Integer, SelfDetailOption.OptionClick>();
		clicks.put(R.string.offline_data_manager, new SelfDetailOption.OptionClick() {
			public void onClick() {
				startActivity(new Intent(SelfActivity.this, OfflineDataActivity.class));
			}
		});
		clicks.put(R.string.busstop_reminders, new SelfDetailOption.OptionClick() {
			public void onClick() {
				startActivity(new Intent(SelfActivity.this, RemindersActivity.class));
			}
		});
		clicks.put(R.string.tab_favorites_name, new SelfDetailOption.OptionClick() {
			public void onClick() {
				startActivity(new Intent(SelfActivity.this, FavoriteActivity.class));
			}
		});
		clicks.put(R.string.ab_market, new SelfDetailOption.OptionClick() {
			public void onClick() {
				Nav.entryGoodsListActivity(SelfActivity.this);
			}
		});
		clicks.put(R.string.active, new SelfDetailOption.OptionClick() {
			public void onClick() {
				// 用户进入活动专区后，新活动的提示消失
				ActiveMsgConfig config = AbbusApplication.getInstance().getNewMsgConfig();
				// The visit is recorded before leaving, so the refreshBadges that runs in onResume
				// on return reads the updated config.
				config.setUserClick();
				config.setLastState();
				Nav.entryActivityArea(SelfActivity.this);
			}
		});
		clicks.put(R.string.self_task, new SelfDetailOption.OptionClick() {
			public void onClick() {
				startActivity(new Intent(SelfActivity.this, ScoreTaskActivity.class));
			}
		});
		clicks.put(R.string.self_clear_cache, new SelfDetailOption.OptionClick() {
			public void onClick() {
				// The cache is cleared and the success toast follows at once; the toast does not
				// depend on any result from clearCache.
				HttpRequester.clearCache();
				UIUtils.showShortToast(SelfActivity.this, R.string.self_clear_cache_success);
			}
		});
		clicks.put(R.string.self_check_app_version, new SelfDetailOption.OptionClick() {
			public void onClick() {
				// Each tap starts a new task, and its progress and result go to
				// mCheckVersionListener.
				new CheckVersionTask(mCheckVersionListener).execute();
			}
		});
		clicks.put(R.string.self_user_feedback, new SelfDetailOption.OptionClick() {
			public void onClick() {
				startActivity(new Intent(SelfActivity.this, UserFeedBackActivity.class));
			}
		});
		clicks.put(R.string.self_my_corrects, new SelfDetailOption.OptionClick() {
			public void onClick() {
				// The prompt extras are set before preGotoCorrectSession, because the login step
				// may run first and the session then resumes from onActivityResult.
				mCorrectControler.setExtra(ChatUtils.getSelfActivityChatPrompt());
				mCorrectControler.preGotoCorrectSession();
			}
		});
		return clicks;
	}

	/**
	 * 用户主动检查：有新版本时总是弹出升级对话框，否则提示已是最新版本。
	 */
	private TaskListener2<VersionData> mCheckVersionListener = new TaskListener2<VersionData>() {

		@Override
		public void onTaskStart(TaskListener<VersionData> listener) {
			// Kept in a field so that onTaskComplete and onTaskCancel both dismiss this same
			// dialog.
			mCheckVersionDialog = UIUtils.showProgressDialog(SelfActivity.this, R.string.prompt,
					R.string.self_checking_app_version);
		}

		@Override
		public void onTaskComplete(TaskListener<VersionData> listener, VersionData result,
				Exception exception) {
			UIUtils.dismissProgressDialog(mCheckVersionDialog);
			// An exception only shows a toast and leaves MainActivity.isHasNewAppVersion as it
			// was.
			if (exception != null) {
				UIUtils.showShortToast(SelfActivity.this, R.string.check_net_work);
			} else if (CheckVersionUtils.hasNewVersion(result)) {
				// This shared flag is read by refreshBadges for SELF_CHECK_VERSION.
				MainActivity.isHasNewAppVersion = true;
				CheckVersionUtils.isFirstAsk = true;
				CheckVersionUtils.checkVersion(SelfActivity.this, result);
			} else {
				MainActivity.isHasNewAppVersion = false;
				UIUtils.showShortToast(SelfActivity.this, R.string.self_app_version_newest);
			}
			// Runs after all three outcomes, so the version badge follows the flag just set.
			refreshBadges();
		}

		@Override
		public void onTaskCancel(TaskListener2<VersionData> listener) {
			// Cancel only dismisses the dialog; flags and badges stay unchanged.
			UIUtils.dismissProgressDialog(mCheckVersionDialog);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		refreshUserHeader();
		refreshBadges();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRefreshReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 纠错前登录返回后进入聊天界面
		if (!mCorrectControler.calledInActivityResultFunc(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onEntryTab(Activity actiivtyToEntry) {
		refreshUserHeader();
		refreshBadges();
	}

	@Override
	public void onExitTab(Activity activyToExit) {
	}

	private void refreshUserHeader() {
		SettingsManager sm = AbbusApplication.getInstance().getSettingsManager();
		if (sm.isLogin()) {
			// Requires getUser to be non-null whenever isLogin is true.
			mUserName.setText(sm.getUser().getUserName());
			UIUtils.setWebImageUri(this, mUserIcon, sm.getUser().getIcon(),
					R.drawable.icon_user_head_portrait_default);
		} else {
			mUserName.setText(R.string.self_click_to_login);
			// When logged out, a null URI is passed together with the default portrait drawable.
			UIUtils.setWebImageUri(this, mUserIcon, (String) null,
					R.drawable.icon_user_head_portrait_default);
		}
	}

	/**
	 * 与 MainActivity 中“我”tab 图标的提示条件一致，逐项显示角标。
	 */
	private void refreshBadges() {
		ActiveMsgConfig config = AbbusApplication.getInstance().getNewMsgConfig();
		mAdapter.setDisplayNewMsgPoint(OfflineDataAndDownloaderManager.getInstance(this)
				.isCityHasNewOfflienData(null), SelfNavAdapter.SELF_OFFLINEDATE_MANAGER);
		// Any reminder in progress shows the badge; for example, 2 reminders in progress give true
		// and 0 give false.
		mAdapter.setDisplayNewMsgPoint(queryInProgressReminderCount() > 0,
				SelfNavAdapter.SELF_BUSSTOP_REMINDER);
		mAdapter.setDisplayNewMsgPoint(config.isHasNewActive(), SelfNavAdapter.SELF_ACTIVE);
		mAdapter.setDisplayNewMsgPoint(MainActivity.isHasNewAppVersion,
				SelfNavAdapter.SELF_CHECK_VERSION);
		mAdapter.setDisplayNewMsgPoint(config.isHasFAQMessage(), SelfNavAdapter.SELF_FEEDBACK);
		// The corrections option shows an unread count rather than a dot.
		mAdapter.setUnreadNum(HuanXinLoginManager.getInstance().getUnreadMsgCount(),
				SelfNavAdapter.SELF_MY_CORRECT);
		// One notifyDataSetChanged after all six updates redraws the grid.
		mAdapter.notifyDataSetChanged();
	}

	private int queryInProgressReminderCount() {
		Cursor cursor = AbbusApplication.getInstance().getReminderManager()
				.queryInProgressReminders();
		// There is no null check, so queryInProgressReminders must return a cursor. The cursor is
		// closed right after counting.
		int num = cursor.getCount();
		cursor.close();
		return num;
	}
}
