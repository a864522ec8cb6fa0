/*
 * Shows the personal data screen: a list whose header summarizes the logged-in user (icon, name,
 * medals, coins, level) and whose body holds at most one PersonProfileItem row. Two broadcast
 * receivers are registered in onCreate and unregistered in onDestroy. They rebuild the header and
 * body when login state or user data change, and finish the screen when a login-change broadcast
 * arrives while logged out. Changing the icon goes through a chooser dialog and CameraTools, which
 * hands back a bitmap. The bitmap is uploaded, its picture id is turned into a URL, a second task
 * saves that URL to the server, and then the stored user and the views are refreshed.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseFragmentActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.Result;
import com.draronia.abbus.types.UploadImageResult;
import com.draronia.abbus.util.CameraTools;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.TaskListener;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class PersonalDataActivity extends BaseFragmentActivity implements
		CameraTools.OnReceiverBmpListener {

	private ListView mListView;
	private ListAdapter mAdapter;

	private Activity mActivity;

	private CameraTools mCameraTools;

	private View mListHeadView;

	private WebImageView mLargeIconView;

	private List<PersonCenterDataAbstract> mPersonProfileList = new ArrayList<PersonCenterDataAbstract>();

	/**
	 * CameraTools is created in the constructor, with this activity as both host and bitmap
	 * listener, so it exists before onActivityResult can forward to it.
	 */
	public PersonalDataActivity() {
		mActivity = this;
		mCameraTools = new CameraTools(this, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is filled before initView sets the adapter, so the first layout already has its
		// row when the user is logged in.
		initPersonProfileList();
		setContentView(R.layout.activity_personal_data);
		setTitle(R.string.personnal_data);
		initView();
		// Registration comes after initView because both receivers use mListHeadView and mAdapter,
		// which initView creates.
		registerReceiver(mLogInOrOutRefreshReceiver, new IntentFilter(
				"ACTION_USER_LOGIN_OUT"));
		registerReceiver(mRefreshUserReceiver, new IntentFilter(
				"ACTION_REFRESH_USER"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// These unregister calls match the two registrations in onCreate.
		unregisterReceiver(mLogInOrOutRefreshReceiver);
		unregisterReceiver(mRefreshUserReceiver);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request code, is forwarded to CameraTools, which delivers the
		// resulting bitmap through onReceivedData.
		mCameraTools.calledOnActivityResult(requestCode, resultCode, data);
	}

	private BroadcastReceiver mLogInOrOutRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When logged in, the list, header and body are rebuilt; otherwise the screen closes.
			if (isLogin()) {
				initPersonProfileList();
				refreshListHeadView(mListHeadView);
				refreshListViewBody();
			} else {
				mActivity.finish();
			}
		}
	};

	private BroadcastReceiver mRefreshUserReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// refreshIcons also calls this with a null intent, so the handler must not read the
			// intent.
			refreshListHeadViewLogin(mListHeadView);
			initPersonProfileList();
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Cleared and then refilled with one PersonProfileItem only when logged in, so a logged-out
	 * state leaves the body empty.
	 */
	private void initPersonProfileList() {
		mPersonProfileList.clear();
		if (isLogin()) {
			mPersonProfileList.add(new PersonProfileItem(this));
		}
	}

	/**
	 * Reads mPersonProfileList directly, uses positions as item ids, and lets each item build its
	 * own row view through createView.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPersonProfileList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPersonProfileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PersonCenterDataAbstract data = (PersonCenterDataAbstract) getItem(position);
			return createConvertView(position, convertView, parent, data);
		}

		private View createConvertView(int position, View convertView,
				ViewGroup parent, PersonCenterDataAbstract data) {
			return data.createView(PersonalDataActivity.this, position,
					convertView, parent);
		}
	}

	private void initView() {
		initListView();
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView);
		View headView = createListViewHeader();
		// The header is added before setAdapter, the order older ListView versions require for
		// addHeaderView.
		mListView.addHeaderView(headView);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
	}

	private View createListViewHeader() {
		// Inflated with a null parent, so the layout params declared on the header layout's root
		// are not applied.
		mListHeadView = getLayoutInflater().inflate(
				R.layout.list_item_head_user_data, null);
		refreshListHeadView(mListHeadView);
		return mListHeadView;
	}

	private void refreshListHeadView(View headView) {
		refreshListHeadViewLogin(headView);
	}

	/**
	 * Only fills the header when logged in; a call while logged out leaves the header as it was.
	 */
	private void refreshListHeadViewLogin(View headView) {
		if (isLogin()) {
			headView.findViewById(R.id.panel_logined).setVisibility(
					View.VISIBLE);

			ABUser user = AbbusApplication.getInstance().getSettingsManager()
					.getUser();

			// Kept in a field so refreshIcons can set the new icon on this view after an upload.
			mLargeIconView = (WebImageView) headView.findViewById(R.id.login_icon);
			mLargeIconView.setCropStrategy(new WebImageView.CircleCropStrategy());
			UIUtils.setWebImageUri(this, mLargeIconView, user.getIcon(), R.drawable.ic_user_default);
			mLargeIconView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					reSetIcon();
				}
			});

			((TextView) headView.findViewById(R.id.user_name)).setText(user
					.getUserName());

			TextView setNickTv = (TextView) headView.findViewById(R.id.setNickTv);
			if (user.isCanEditName()) {
				setNickTv.setVisibility(View.VISIBLE);
				setNickTv.setText(Html.fromHtml("<u>(可修改)</u>"));
				setNickTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gotoSetNickActivity();
					}
				});
			} else {
				setNickTv.setVisibility(View.GONE);
			}
			LinearLayout medalLl = (LinearLayout) headView.findViewById(R.id.medalsLl);
			// The medal row is cleared before re-adding so repeated refreshes do not accumulate
			// icons. Each medal gets a 5 px left margin, so three medals add 15 px of margin.
			medalLl.removeAllViews();
			for (int i = 0; i < user.getMedalListOrderByTime().size(); i++) {
				Medal medal = user.getMedalListOrderByTime().get(i);
				WebImageView medalIv = new WebImageView(this, medal.getPicUrl(),
						getResources().getDrawable(R.drawable.icon_medal_default),
						getResources().getDrawable(R.drawable.icon_medal_default), true);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 0, 0);
				medalIv.setLayoutParams(lp);
				medalLl.addView(medalIv);
			}

			((TextView) headView.findViewById(R.id.bus_coin)).setText(user
					.getBalanceCoin());
			((TextView) headView.findViewById(R.id.level)).setText("LV"
					+ user.getLevel());
			((TextView) headView.findViewById(R.id.level_desc)).setText(user
					.getLevelDesc());
		}
	}

	private boolean isLogin() {
		return AbbusApplication.getInstance().getSettingsManager().isLogin();
	}

	private void gotoSetNickActivity() {
		Intent intent = new Intent(this, SetUserNameActivity.class);
		startActivity(intent);
	}

	private void refreshListViewBody() {
		mAdapter.notifyDataSetChanged();
	}

	public void reSetIcon() {
		showCorrectDialog();
	}

	@Override
	public void onReceivedData(Bitmap bmp) {
		uploadUserIcon(bmp);
	}

	/**
	 * A null bitmap stops here with a toast; otherwise the image bytes are uploaded asynchronously
	 * and the outcome arrives in mUploadPicListener.
	 */
	private void uploadUserIcon(Bitmap bmp) {
		if (null == bmp) {
			UIUtils.showShortToast(this, "未获取到图片");
			return;
		}
		new UploadPicTask(mUploadPicListener, CameraTools.bitMapToBytes(bmp))
				.execute();
	}

	/**
	 * Debug log under the tag "temp" that appends the current uid to each upload-stage message.
	 */
	void logDebugWithUid(String message) {
		String uid = AbbusApplication.getInstance().getSettingsManager()
				.getUId();
		Log.d("temp", message + ", uid = " + uid);
	}

	/**
	 * First stage of the icon change. It keeps the progress dialog and the resulting URL in fields
	 * so the nested second-stage listener can close the dialog and apply the URL.
	 */
	private TaskListener<UploadImageResult> mUploadPicListener = new TaskListener<UploadImageResult>() {

		ProgressDialog mProgressDialog;
		private String mUrl;

		@Override
		public void onTaskStart(TaskListener<UploadImageResult> listener) {
			mProgressDialog = UIUtils.showProgressDialog(mActivity, "",
					"正在上传图片...");
		}

		@Override
		public void onTaskComplete(TaskListener<UploadImageResult> listener,
				UploadImageResult result, Exception e) {
			// A failure ends the chain here: the dialog is closed, an AbException's message is
			// shown as is, and any other error shows a generic toast.
			if (e != null) {
				logDebugWithUid("----------执行上传图片异常");
				UIUtils.dismissProgressDialog(mProgressDialog);
				if (e instanceof AbException) {
					UIUtils.showShortToast(mActivity, e.getMessage());
				} else {
					UIUtils.showShortToast(mActivity, "上传图片失败");
				}
			} else {
				logDebugWithUid("----------执行上传图片成功");
				// The URL is stored in mUrl because refreshIcons reads it only after the second
				// task succeeds.
				mUrl = getPicUrl(result.mPicId, 8);
				logDebugWithUid("----------执行上传图片url到服务器");
				// The progress dialog stays open until the icon url is saved on the server
				new UploadUserIconTask(mUploadUserIconListener, mUrl).execute();
			}
		}

		// Fills the picture id and type into the query string; for example, picId "abc" with type
		// 8 gives the server base followed by "/pic?picid=abc&type=8".
		private String getPicUrl(String picId, int type) {
			String server = "http://img.example";
			String url = String.format(server + "/pic?" + "picid=%s&type=%d",
					picId, type);
			return url;
		}

		private TaskListener<Result> mUploadUserIconListener = new TaskListener<Result>() {
			@Override
			public void onTaskStart(TaskListener<Result> listener) {

			}

			@Override
			public void onTaskComplete(TaskListener<Result> listener,
					Result result, Exception e) {
				// Dismissed before the branch, so the dialog closes on both success and failure.
				UIUtils.dismissProgressDialog(mProgressDialog);
				if (e != null) {
					logDebugWithUid("----------执行上传图片url到服务器异常");
					if (e instanceof AbException) {
						UIUtils.showShortToast(mActivity, e.getMessage());
					} else {
						UIUtils.showShortToast(mActivity, "修改头像失败");
					}
				} else {
					logDebugWithUid("----------执行上传图片url到服务器成功");
					UIUtils.showShortToast(mActivity, "修改头像成功");
					refreshIcons(mUrl);
				}
			}
		};

		// Saves the new icon on the stored user, reruns the refresh receiver to redraw the header
		// and list, sets the icon view again with a different default drawable, and then
		// broadcasts so another screen can update its icon.
		private void refreshIcons(String faceUrl) {
			ABUser user = AbbusApplication.getInstance().getSettingsManager().getUser();
			user.setIcon(faceUrl);
			AbbusApplication.getInstance().getSettingsManager().setUser(user);
			mRefreshUserReceiver.onReceive(PersonalDataActivity.this, null);
			UIUtils.setWebImageUri(
					PersonalDataActivity.this, mLargeIconView, user.getIcon(), R.drawable.icon_user_head_portrait_default);
			Intent intent = new Intent("ACTION_REFRESH_ICON_IN_MORE_ACTIVITY");
			sendBroadcast(intent);
		}
	};

	private void showCorrectDialog() {
		String[] choices;
		choices = new String[2];
		choices[0] = "选择照片";
		choices[1] = "拍照";
		final Activity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改头像");
		builder.setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 picks from the gallery. Index 1 takes a photo only when external storage
				// is mounted; otherwise a toast asks for a card.
				if (which == 0) {
					doPickPhotoFromGallery();
				} else if (which == 1) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					} else {
						UIUtils.showShortToast(activity, "请插入sd卡");
					}
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void doTakePhoto() {
		mCameraTools.doTakePhotoWithCrop();
	}

	private void doPickPhotoFromGallery() {
		mCameraTools.doPickPhotoFromGalleryWithCrop();
	}

}
