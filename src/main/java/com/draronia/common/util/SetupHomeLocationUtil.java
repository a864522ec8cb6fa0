/*
 * Lets the user set or clear the "home" location from an activity. setupHomeLocation shows a
 * choice dialog. Choosing the current location starts an address request through the application's
 * location client, while a countdown progress dialog holds a MESSAGE_GOHOME_LOCATE_FAILED message.
 * When the shared Handler handles that message, it stops listening and offers manual entry. If an
 * address arrives first, the listener drops that pending message, closes the progress dialog and
 * asks the user to confirm before the home favorite is stored. An optional view passed to the
 * constructor is relabeled or recolored to show whether home is set.
 */
package com.draronia.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.self.FavoriteActivity;
import com.draronia.abbus.self.SpecialFavorite;
import com.draronia.abbus.transfer.FavoritePOIProviderActivity;
import com.draronia.abbus.transfer.POIProviderConfig;
import com.draronia.abbus.transfer.TransferTab;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.util.Entry;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.MyProgressDialog;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;

/**
 * 功能:设置"家"的帮助类
 */
public class SetupHomeLocationUtil {
	/**
	 * Used as msg.what for the failure message given to the progress dialog, and as the key when
	 * removing any queued copies from the Handler.
	 */
	public static final int MESSAGE_GOHOME_LOCATE_FAILED = 2;

	/** 家默认的名字 */
	public static final String HOME_ADDRESS_DEFAULT = "我的家";
	
	private Activity mActivity;
	private View mView;
	private Device mDevice;

	/** 进度窗 */
	private ProgressDialog mProgressDialog;

	/** 一键回家定位监听 */
	private EasyGHLocationListener mEghSetLocationListener;

	/** 处理设置我的家的消息 */
	private Handler mHandler;
	private LocationModule mLocationModule;
	private MyProgressDialog mMyProgressDialog;

	public SetupHomeLocationUtil(Activity activity) {
		// Must run first: MyProgressDialog and LocationModule capture mHandler when they are
		// built, so calling it later would hand them null.
		initHandler();
		mMyProgressDialog = new MyProgressDialog(mHandler);
		mLocationModule = new LocationModule(mHandler);
		this.mActivity = activity;
	}

	/**
	 * The view is cast to TextView when the activity is a FavoriteActivity and to Button when it
	 * is a TransferTab, so the caller must pass a matching widget.
	 */
	public SetupHomeLocationUtil(Activity activity, View view) {
		initHandler();
		mMyProgressDialog = new MyProgressDialog(mHandler);
		mLocationModule = new LocationModule(mHandler);
		this.mActivity = activity;
		mView = view;
	}

	/**
	 * 功能:设置家的位置
	 */
	public void setupHomeLocation() {
		// The listener is created here, so locateEghForSetting needs setupHomeLocation to have run
		// first, or it passes a null listener to the location client.
		mDevice = new Device(mActivity);
		mEghSetLocationListener = new EasyGHLocationListener(mActivity,
				mHandler);
		popupEghSetDialog();
	}

	/**
	 *功能:初始化Handler
	 */
	private void initHandler() {
		// The no-argument Handler binds to the constructing thread's Looper, so the constructor
		// must run on a thread that has one, normally the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_GOHOME_LOCATE_FAILED:
					// Detaching listeners here means a late address cannot open a confirmation
					// dialog after the failure dialog.
					AbbusApplication.getInstance().getLocationClient()
							.removeAllListeners();
					mMyProgressDialog.dismissProgressDialog(mProgressDialog);

					// Clears any further queued failure messages so the failure dialog is shown
					// only once.
					if (hasMessages(MESSAGE_GOHOME_LOCATE_FAILED)) {
						removeMessages(MESSAGE_GOHOME_LOCATE_FAILED);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity);
					builder.setMessage("抱歉,暂时无法定位,是否自己输入?").setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Opens the manual home-setting screen with null, so
											// no address is filled in beforehand.
											Entry.getIntance()
													.entryHomeSettingActivity(
															mActivity, null);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 功能:弹出"使用当前位置"对话框
	 */
	private void popupEghSetDialog() {
		SpecialFavorite homeAddr = new SpecialFavorite()
				.getHomeFavorite();
		// The first-use title is shown when no valid home is set.
		boolean isFirstUse = !homeAddr.isValid();
		String[] itemsStr = new String[] { "当前位置设为\"家\"", "自定义" };
		String title = isFirstUse ? "提示\n初次使用，需要设置\"家\"的位置" : "修改\"家\"的位置";

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(title).setItems(itemsStr,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into itemsStr: 0 is "use current location" and 1 is
						// "custom".
						if (which == 0) {
							// Checking the network here avoids showing a progress dialog when
							// offline; locateEgh checks again for callers that reach it directly.
							if (Device.isNetWorkValid()) {
								locateEghForSetting();
							} else {
								UIUtils.showShortToast(mActivity,
										R.string.check_net_work);
							}
						} else if (which == 1) {
							goToChooseActivity();
						} else if (which == 2) {
							popupClearConfirmDialog();
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 *功能:切换到选择位置的页面
	 */
	private void goToChooseActivity() {
		Intent intent = new Intent(mActivity,
				FavoritePOIProviderActivity.class);
		POIProviderConfig mTranfserInputConfig = new POIProviderConfig();

		mTranfserInputConfig.mFromPage = 2;
		mTranfserInputConfig.mIsShowFav = false;
		mTranfserInputConfig.mForceOnline = true;

		// 如果不是当前城市取消周边
		boolean isCurrentCity = AbbusApplication.getInstance()
				.getRealLocationCityManager().currentCityIsRealLocationCity();
		if (!isCurrentCity) {
			mTranfserInputConfig.mIsShowNearyby = false;
		}

		intent.putExtra("TranfserInputConfig", mTranfserInputConfig);
		// The result of this request (code 10) is delivered to the hosting activity's
		// onActivityResult, not to this class.
		mActivity.startActivityForResult(intent, 10);
	}

	/**
	 * 功能:一键回家的定位设置"我的家"
	 */
	public void locateEghForSetting() {
		// The message is not sent here; it is handed to the progress dialog and identifies the
		// failure case for the Handler.
		Message msg = new Message();
		msg.what = MESSAGE_GOHOME_LOCATE_FAILED;
		// The progress dialog is shown before the request starts, so it is already up when the
		// request begins.
		showLocatingProcessDialog(msg);
		mLocationModule.locateEgh(mEghSetLocationListener);
	}

	/**
	 * 功能:显示进度窗口包含倒计时
	 * 
	 * @param finallyMessage
	 */
	private void showLocatingProcessDialog(Message finallyMessage) {
		mProgressDialog = mMyProgressDialog.showCountDownProgressDialog(
				mActivity, R.string.locate, R.string.locating,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg) {
						// Cancelling the dialog detaches listeners, so no confirmation dialog
						// appears afterwards.
						AbbusApplication.getInstance().getLocationClient()
								.removeAllListeners();
					}
				}, finallyMessage);
	}

	/**
	 * 功能:"清空"设置对话框
	 */
	private void popupClearConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("").setMessage("此操作会将原有的设置和数据进行清空，确定么？")
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Resets the view to the unset label and color before clearing the stored
						// state; the cast depends on the activity type.
						if (mActivity instanceof FavoriteActivity&& mView != null) {
							((TextView) mView).setText("(未设置)");
							((TextView) mView).setTextColor(Color.RED);
						}
						if (mActivity instanceof TransferTab&& mView != null) {
							((Button) mView).setTextColor(Color.BLACK);
						}
						AbbusApplication.getInstance().getSettingsManager()
								.clearEGHState();
						UIUtils.showShortToast(mActivity, "清空成功");
					}
				}).setPositiveButton("取消", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 功能:手动关闭进度框
	 */
	public void dismissProgressDialog() {
		mMyProgressDialog.dismissProgressDialog(mProgressDialog);
	}

	/**
	 * 功能:一键回家的定位listener
	 */
	class EasyGHLocationListener implements LocatorListener {
		/**
		 * Holds the same Handler that the outer class passes in, so removing messages here affects
		 * the outer Handler's queue.
		 */
		private Handler mHandler;
		private Context mContext;

		public EasyGHLocationListener(Context context, Handler handler) {
			mContext = context;
			mHandler = handler;
		}

		/**
		 * Raw location callbacks are ignored; all work happens once an address arrives.
		 */
		public void onReceiveLocation(Location location, Locator locator) {

		}

		public void onReceiveAddress(Location location, Address address) {
			CoorTrans trans = new CoorTrans();
			// The coordinates are passed as [longitude, latitude].
			String[] coordinates = trans.encode(new double[] {
					location.getLongitude(), location.getLatitude() });
			// Only a two-part encoding counts as success; otherwise listeners stay attached and
			// the pending failure message is left in place.
			if (coordinates.length == 2) {
				StringBuffer sb = new StringBuffer(64);
				sb.append(coordinates[0]);
				sb.append(',');
				sb.append(coordinates[1]);
				AbbusApplication.getInstance().getLocationClient()
						.removeAllListeners();
				// Drops the pending failure message so the "cannot locate" dialog does not follow
				// a success.
				if (mHandler.hasMessages(MESSAGE_GOHOME_LOCATE_FAILED)) {
					mHandler.removeMessages(MESSAGE_GOHOME_LOCATE_FAILED);
				}

				dismissProgressDialog();
				popupEghSetHomeAddress();
			}
		}

		/**
		 * 功能:设置定位成功后的对话框
		 */
		private void popupEghSetHomeAddress() {
			// Any exception, for example a null address, is swallowed and no dialog or toast is
			// shown.
			try {
				// The address comes from the real-location city manager, not from the address
				// parameter of onReceiveAddress.
				Address address = AbbusApplication.getInstance()
						.getRealLocationCityManager().getAddress();
				String reverseAddressResolution = address.getDetail();
				System.out
						.println("SetupHomeLocationUtil 定位到的当前位置："
								+ reverseAddressResolution);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// A non-empty detail leads to a confirmation dialog; an empty one saves at once
				// under the default name.
				if (!StringUtils.isStringEmpty(reverseAddressResolution)) {
					System.out
							.println("SetupHomeLocationUtil 设置家时定位当前位置成功并且解析地址成功");
					// The address is placed between ## tokens, which are given to
					// setSpanBetweenTokens along with a yellow span.
					CharSequence title = com.draronia.abbus.util.StringUtils
							.setSpanBetweenTokens(
									"定位成功，当前位置为##"
											+ reverseAddressResolution
											+ "##",
									"##",
									new ForegroundColorSpan(mContext
											.getResources().getColor(
													R.color.yellow)));
					builder.setMessage(title)
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (mContext instanceof FavoriteActivity && mView != null) {
												((TextView) mView).setText("(已设置)");
												((TextView) mView).setTextColor(Color.GRAY);
											}
											if (mContext instanceof TransferTab&& mView != null) {
												((Button) mView).setTextColor(Color.BLUE);
											}
											SpecialFavorite mFav = new SpecialFavorite();
											mFav.setCity(address.getCity());
											mFav.setName("家");
											mFav.setType(3);
											mFav.setDetail(address.toString());
											// Stored as "longitude,latitude", e.g. "121.47,31.23".
											mFav.setXy(address.getLocation()
													.getLongitude()
													+ "," + address.getLocation().getLatitude());
											mFav.updateSpecialFavorite("家");
											UIUtils.showShortToast(mContext,
													R.string.egh_set_success);
										}
									})
							.setNegativeButton(
									"再次定位",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Restarts the whole flow with a new progress dialog
											// and failure message, reusing this listener.
											locateEghForSetting();// 再次定位
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					if (mContext instanceof FavoriteActivity&& mView != null) {
						((TextView) mView).setText("(已设置)");
						((TextView) mView).setTextColor(Color.GRAY);
					}
					if (mContext instanceof TransferTab&& mView != null) {
						((Button) mView).setTextColor(Color.BLUE);
					}
					// With no readable detail, home gets HOME_ADDRESS_DEFAULT; the toast shown
					// depends on the boolean returned by saveEghAddress.
					address.setDetail(HOME_ADDRESS_DEFAULT);
					boolean status = AbbusApplication.getInstance()
							.getSettingsManager().saveEghAddress(address, mContext);
					if (status) {
						UIUtils.showShortToast(mContext,
								R.string.egh_set_success);
					} else {
						UIUtils.showShortToast(mContext,
								R.string.egh_address_saved);
					}
				}
			} catch (Exception e) {

			}
		}

		public void onError() {

		}
	}

	
	/**
	 * 定位模块
	 * 
	 */
	public class LocationModule {

		private Handler mHandler;
		/**
		 * Only set and read through the accessors below; locateEgh does not consult it.
		 */
		private boolean mAutoLocating;

		public LocationModule(Handler handler) {
			mHandler = handler;
		}

		/**
		 * 功能:一键回家的定位
		 * 
		 * @param listener
		 */
		public void locateEgh(LocatorListener listener) {
			// When offline, no request is made and only a centered toast is shown.
			if (Device.isNetWorkValid()) {
				AbbusApplication.getInstance().getLocationClient()
						.requestAddress(listener);
			} else {
				UIUtils.showShortToastInCenter(mActivity,
						R.string.check_net_work);
			}
		}

		public void setAutoLocating(boolean isAutoLocating) {
			mAutoLocating = isAutoLocating;
		}

		public boolean isAutoLocating() {
			return mAutoLocating;
		}
	}
}
