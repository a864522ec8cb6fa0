/*
 * Shows the groups of one type (province, star or university, chosen by the "requestType" extra)
 * and the signed-in user's own group and rank in it. onCreate reads the type, builds the views,
 * sets the titles and starts GetGroupListTask when the network is up. The list listener stores the
 * list, asks mHandler to bind the adapter and, if the user is logged in, starts GetGreenUserTask,
 * whose listener fills in the user's group or shows the join button. For province groups with no
 * group yet, a JoinGroupTask is started when a location province is known. A successful return
 * from GroupSearchActivity fills in the name and rank and reloads the list.
 */
package com.draronia.abbus.greentrip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.personalcenter.GetGreenUserResult;
import com.draronia.abbus.personalcenter.GetGreenUserTask;
import com.draronia.abbus.personalcenter.UserLoginActivity;
import com.draronia.abbus.types.AddGroupResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key holding the group type string; the same key and value are forwarded to
	 * GroupSearchActivity.
	 */
	public static final String MESSAGE_REQUEST_TYPE = "requestType";
	public static final String IS_ADD_PROVIENCE_GROUP = "isAddProvienceGroup";
	public static final String STRING_EMPTY = " ";
	/**
	 * Static, so shared by every instance: initBaseInfo sets it to 1, 2 or 3 and
	 * GetGreenUserTaskListener reads it to choose which user fields to show.
	 */
	public static int GROUP_TYPE;
	
	/**
	 * What-code for mHandler; it shares the value 0 with MESSAGE_REQUEST_CODE, but the two are
	 * used on separate paths (handler messages and activity results).
	 */
	private static final int MESSAGE_REFRESH_UI = 0;
	private static final int MESSAGE_REQUEST_CODE = 0;
	private static final int GROUP_TYPE_PROVIENCE = 1;
	private static final int GROUP_TYPE_STAR = 2;
	private static final int GROUP_TYPE_UNIVERCITY = 3;
	// 登录页面的请求码
	private static final int LOGIN_REQUEST_CODE = 4;

	private GetGroupListTask getGroupListTask; 
	private GetGreenUserTask mGetGreenUserTask;
	private Activity mContext;
	/**
	 * Replaced wholesale by the list task's result; the ArrayList cast in onClick depends on it
	 * being an ArrayList, which both this initializer and GroupResultList's default field are.
	 */
	private List<GroupResult> mGroupResultList = new ArrayList<GroupResult>();
	// 选择／加入群组
	private TextView tvMyGroupName, tvGreentripMyRank;
	// 我的群组
	private TextView tvMyGroupText;
	private Button btnJoinGroup;
	private LinearLayout llGroupView;
	private LinearLayout llGreentripMyRank;
	private ListView mListView;
	private String groupType;//查找群组页面启动时带入的group数据类型
	private String mProvience;

	// 未登录提示
	private TextView tvGreentripLogin;
	private View myGroup;//我的群组

	// 轮廓线
	private View viewLine;
	private View view_line_last;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initIntentDate();
		initView();
		initBaseInfo();
		initGroupDate();
	}

	private void initIntentDate() {
		Intent intent = getIntent();
		if (intent != null) {
			groupType = intent.getStringExtra(MESSAGE_REQUEST_TYPE);
		}
	}

	private void initView() {
		setContentView(R.layout.activity_greentrip_group_info);
		tvMyGroupName = (TextView) findViewById(R.id.tv_my_group_name);
		btnJoinGroup = (Button) findViewById(R.id.btn_join_group);
		mListView = (ListView) findViewById(R.id.greentrip_listView);
		llGreentripMyRank = (LinearLayout) findViewById(R.id.ll_greentrip_my_rank);
		// Hidden until the user's group and rank are known.
		llGreentripMyRank.setVisibility(View.INVISIBLE);
		llGroupView = (LinearLayout) findViewById(R.id.groupListView);

		tvGreentripLogin = (TextView) findViewById(R.id.tv_greentrip_login);
		myGroup = findViewById(R.id.ll_my_group);
		
		viewLine = findViewById(R.id.view_line);
		view_line_last = findViewById(R.id.view_line_last);

		tvGreentripMyRank = (TextView) findViewById(R.id.tv_greentrip_my_rank);
		tvMyGroupText = (TextView) findViewById(R.id.tv_my_group_text);

		btnJoinGroup.setOnClickListener(this);
		tvGreentripLogin.setOnClickListener(this);
		
		// Logged-out users see the login prompt instead of the my-group panel; onActivityResult
		// swaps these back after a login.
		if (!isLogin()) {
			tvGreentripLogin.setVisibility(View.VISIBLE);
			myGroup.setVisibility(View.INVISIBLE);
		}
	}

	private void setGroupAdapter() {
		GroupInfoAdapter adapter = new GroupInfoAdapter(GroupListActivity.this, mGroupResultList);
		mListView.setAdapter(adapter);
		viewLine.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				viewLine.setVisibility(View.VISIBLE);
				view_line_last.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	private void initBaseInfo() {
		// Matches groupType against AbbusSettings.GROUPTYPE entries 0, 1 and 2; if none match,
		// GROUP_TYPE keeps its previous value and the title stays as it was.
		if (groupType.equals(AbbusSettings.GROUPTYPE[0])) {
			GROUP_TYPE = GROUP_TYPE_PROVIENCE;
			setTitle(R.string.greentrip_title_province);
			tvMyGroupText.setText(R.string.greentrip_my_group_province);
		} else if (groupType.equals(AbbusSettings.GROUPTYPE[1])) {
			GROUP_TYPE = GROUP_TYPE_STAR;
			setTitle(R.string.greentrip_title_star);
			tvMyGroupText.setText(R.string.greentrip_my_group_star);
		} else if (groupType.equals(AbbusSettings.GROUPTYPE[2])) {
			GROUP_TYPE = GROUP_TYPE_UNIVERCITY;
			setTitle(R.string.greentrip_title_school);
			tvMyGroupText.setText(R.string.greentrip_my_group_university);

		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnJoinGroup) {
			Intent intent = new Intent();
			intent.setClass(mContext, GroupSearchActivity.class);
			// Hands the current list and type to the search screen; its RESULT_OK reply arrives in
			// onActivityResult under MESSAGE_REQUEST_CODE.
			intent.putExtra(GroupSearchActivity.PROVINCE_DATA, (ArrayList<GroupResult>) mGroupResultList);
			intent.putExtra(MESSAGE_REQUEST_TYPE, groupType);
			startActivityForResult(intent, MESSAGE_REQUEST_CODE);
		} else if (v == tvGreentripLogin) {
			gotoLoginActivity();
		}
	}

	private void gotoLoginActivity() {
		Intent intent = new Intent(mContext, UserLoginActivity.class);
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}
	
	
	private void refreshUI() {
		// An empty list leaves the group area and the list unchanged.
		if (mGroupResultList.size() > 0) {
			llGroupView.setVisibility(View.VISIBLE);
			setGroupAdapter();
		}
	}

	private void initGroupDate() {
		// When offline, only a toast is shown and no task runs.
		if (Device.isNetWorkValid()) {
			getGroupListTask = new GetGroupListTask(new GetGroupListTaskListener(mContext, R.string.greentrip_get_group_list, R.string.loading), groupType,
					AbbusSettings.GROUPSORT[0]);
			getGroupListTask.execute();
		} else {
			UIUtils.showShortToast(mContext, R.string.check_net_work);
		}
	}

	private boolean isLogin() {
		return  AbbusApplication.getInstance().getSettingsManager().isLogin();
	}

	/**
	 * Created on the main thread during construction, so refreshUI runs on the main looper after
	 * the list listener posts MESSAGE_REFRESH_UI.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH_UI:
				refreshUI();
				break;
			default:
				break;
			}
		}
	};

	private void getGreenUser() {
		mGetGreenUserTask = new GetGreenUserTask(new GetGreenUserTaskListener(mContext, R.string.prompt, R.string.greentrip_group_and_rank));
		mGetGreenUserTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checks the stored login state rather than resultCode, so any return from the login
		// screen with a logged-in user reveals the panel and loads the user's group.
		if (requestCode == LOGIN_REQUEST_CODE && isLogin()) {
			myGroup.setVisibility(View.VISIBLE);
			tvGreentripLogin.setVisibility(View.INVISIBLE);
			getGreenUser();
		}

		// The "name" and "rank" extras come from GroupSearchActivity's AddGroupTaskListener; the
		// list is then reloaded.
		if (resultCode == RESULT_OK && requestCode == MESSAGE_REQUEST_CODE) {
			btnJoinGroup.setVisibility(View.INVISIBLE);
			llGreentripMyRank.setVisibility(View.VISIBLE);
			// 接受GroupSearchActivity返回的群组应信息
			String groupName = data.getStringExtra("name");
			String groupRank = data.getStringExtra("rank");
			tvMyGroupName.setText(groupName);
			tvGreentripMyRank.setText(groupRank);
			UIUtils.showShortToast(mContext, R.string.greentrip_group_add_success);
			initGroupDate();
		}
	}

	private class GetGreenUserTaskListener extends ProgressDialogTaskListener<GetGreenUserResult> {
		public GetGreenUserTaskListener(Activity act, int titleRes, int msgRes) {
			super(act, titleRes, msgRes);
		}

		@Override
		protected void processResult(GetGreenUserResult result) {

		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}

		@Override
		protected void processResult(GetGreenUserResult result, Exception e) {
			// A failure only shows a toast; the views stay as they were.
			if (e != null) {
				NotificationsUtil.ToastReasonForFailure(mContext, e);
			}
			if (e == null && result != null) {
				boolean groupInfoFlag = false;
				String groupRank = null;
				String groupName = null;
				// groupInfoFlag is true when the user has no group of this type. For example, with
				// GROUP_TYPE 2 and an empty star name, the join button is shown.
				if (GROUP_TYPE == GROUP_TYPE_PROVIENCE) {
					groupInfoFlag = TextUtils.isEmpty(result.getProvName());
					groupRank = String.valueOf(result.getProvCurrRank());
					groupName = result.getProvName();
				} else if (GROUP_TYPE == GROUP_TYPE_STAR) {
					groupInfoFlag = TextUtils.isEmpty(result.getStarName());
					groupRank = String.valueOf(result.getStarCurrRank());
					groupName = result.getStarName();
				} else if (GROUP_TYPE == GROUP_TYPE_UNIVERCITY) {
					groupInfoFlag = TextUtils.isEmpty(result.getUnivName());
					groupRank = String.valueOf(result.getUnivCurrRank());
					groupName = result.getUnivName();
				}
				// 判断用户是否已经加入群组如果否，显示加入群组按钮，否则显示群组信息
				if (groupInfoFlag) {
					// 自动加入省群组
					if (GROUP_TYPE == GROUP_TYPE_PROVIENCE) {
						// Only for province groups: if the location manager has a province, it is
						// joined automatically and the return leaves the view update to
						// AddGroupTaskListener.
						mProvience = AbbusApplication.getInstance().getRealLocationCityManager().getmProvince();
						if (!TextUtils.isEmpty(mProvience)) {
							JoinGroupTask joinGroupTask = new JoinGroupTask(new AddGroupTaskListener(mContext, R.string.prompt, R.string.greentrip_group_add), mProvience, groupType);
							joinGroupTask.execute();
							return;
						}
					}
					tvMyGroupName.setText(R.string.greentrip_group_not_add);
					llGreentripMyRank.setVisibility(View.INVISIBLE);
					btnJoinGroup.setVisibility(View.VISIBLE);
				} else {
					btnJoinGroup.setVisibility(View.INVISIBLE);
					llGreentripMyRank.setVisibility(View.VISIBLE);
					tvMyGroupName.setText(groupName);
					tvGreentripMyRank.setText(groupRank);
				}
			}
		}

	}

	/**
	 * Uses the one-argument processResult, so it receives no exception.
	 */
	private class GetGroupListTaskListener extends ProgressDialogTaskListener<GroupResultList> {
		public GetGroupListTaskListener(Activity act, int titleRes, int msgRes) {
			super(act, titleRes, msgRes);
		}

		@Override
		protected void processResult(GroupResultList result) {
			if (result != null && result.groupResultList.size() > 0) {
				mGroupResultList = result.groupResultList;
				mHandler.sendEmptyMessage(MESSAGE_REFRESH_UI);
			}
			// Runs even when the result is null or empty, so a logged-in user's group info is
			// still fetched.
			if(isLogin()){
				myGroup.setVisibility(View.VISIBLE);
				llGroupView.setVisibility(View.VISIBLE);
				getGreenUser();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}
	}

	/**
	 * Handles the automatic province join. On success it shows mProvience with the returned rank
	 * and reloads the list.
	 */
	private class AddGroupTaskListener extends ProgressDialogTaskListener<AddGroupResult> {

		public AddGroupTaskListener(Activity act, int titleRes, int msgRes) {
			super(act, titleRes, msgRes);
		}

		@Override
		protected void processResult(AddGroupResult result) {

		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}

		@Override
		protected void processResult(AddGroupResult result, Exception e) {
			if (e != null) {
				NotificationsUtil.ToastReasonForFailure(mContext, e);
			} else {
				btnJoinGroup.setVisibility(View.INVISIBLE);
				llGreentripMyRank.setVisibility(View.VISIBLE);
				tvMyGroupName.setText(mProvience);
				tvGreentripMyRank.setText(result.getCurrRank());
				initGroupDate();
			}
		}

	}

	@Override
	protected void onDestroy() {
		cancelTask();
		super.onDestroy();
	}

	/**
	 * Cancels the two stored tasks, interrupting them if they are running, and clears the fields.
	 */
	private void cancelTask() {
		if (mGetGreenUserTask != null && !mGetGreenUserTask.isCancelled()) {
			mGetGreenUserTask.cancel(true);
			mGetGreenUserTask = null;
		}
		if (getGroupListTask != null && !getGroupListTask.isCancelled()) {
			getGroupListTask.cancel(true);
			getGroupListTask = null;
		}
	}

}
