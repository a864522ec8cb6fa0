/*
 * Static Android UI helpers shared by the bus app's screens: toasts, progress and confirmation
 * dialogs, styled text for transfer, line and station lists, unit conversion, keyboard control,
 * bitmaps with drawn text, and jumps to system settings. Most text helpers create a
 * SpannableBuilder, append plain and styled pieces, set the result on the given TextView and
 * return that same view so calls can be chained. The String toast helpers share one static Toast,
 * so a later call replaces the text of the toast already shown instead of queuing another. Dialog
 * helpers attach button handlers that call back into the calling Activity, the application-wide
 * managers reached through AbbusApplication.getInstance(), or a caller-supplied listener. Several
 * of them cast the Activity to a specific subclass, so callers must pass the matching type.
 */
package com.draronia.abbus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.db.StatisticsDataBaseAdapter;
import com.draronia.abbus.georeminder.RemindersActivity;
import com.draronia.abbus.journeyreport.JourneyReportData;
import com.draronia.abbus.journeyreport.JourneyReportHelper;
import com.draronia.abbus.journeyreport.JourneyReportService;
import com.draronia.abbus.line.LinearSearchBaseActivity;
import com.draronia.abbus.manager.RealLocationCityManager;
import com.draronia.abbus.notice.Notice;
import com.draronia.abbus.offlinedata.OfflineDataDownloadManagerFragment;
import com.draronia.abbus.offlinedata.OfflineDataManagerActivity;
import com.draronia.abbus.offlinedata.OfflineUtils;
import com.draronia.abbus.self.FavoriteActivity;
import com.draronia.abbus.station.StationBaseActivity;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.OnSwitchCityListener;
import com.draronia.abbus.transfer.TransferInputActivity;
import com.draronia.abbus.transfer.TransferList;
import com.draronia.abbus.transfer.TransferTab;
import com.draronia.common.util.CheckVersionUtils;
import com.draronia.common.util.ParserUtils;
import com.draronia.common.util.TimeMeasureUtil;
import com.draronia.common.widget.LinearAdapterView;
import com.androidquery.AQuery;
import com.github.droidfu.widgets.WebImageView;

import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIUtils {
	/**
	 * Shared by showShortToast(String) and showLongToast(String). It is created on first use with
	 * that call's context, duration and centered gravity, and after that only its text changes, so
	 * rapid calls update one visible toast rather than stacking several.
	 */
	public static Toast mToast;
	/**
	 * Marker placed around a substring so that StringUtils.setSpanBetweenTokens receives the
	 * boundaries of the part to be colored; setLineListItemTitle and setViewTextWithSpecColor both
	 * rely on it.
	 */
	public static final String TOKEN = "##";

	/**
	 * When mToast already exists, only its text is replaced; the duration and center gravity stay
	 * whatever the creating call set, whichever method that was.
	 */
	public static void showShortToast(Context context, String info) {
		if (mToast == null) {
			mToast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(info);
		}
		mToast.show();
	}

	/**
	 * Only this overload falls back to the application instance when context is null, so a caller
	 * with no Activity can still resolve the string resource before delegating.
	 */
	public static void showShortToast(Context context, int infoRes) {
		if (context == null) {
			context = AbbusApplication.getInstance();
		}
		String info = context.getResources().getString(infoRes);
		UIUtils.showShortToast(context, info);
	}

	/**
	 * Centering comes from the gravity set when mToast is first created, so both InCenter short
	 * variants simply delegate to showShortToast.
	 */
	public static void showShortToastInCenter(Context context, int infoRes) {
		UIUtils.showShortToast(context, infoRes);
	}

	public static void showShortToastInCenter(Context context, String info) {
		UIUtils.showShortToast(context, info);
	}

	/**
	 * setDuration runs only when this call creates mToast; if showShortToast created it first,
	 * this call reuses that toast and shows with its short duration.
	 */
	public static void showLongToast(Context context, String info) {
		if (mToast == null) {
			mToast = Toast.makeText(context, info, Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.setDuration(Toast.LENGTH_LONG);
		} else {
			mToast.setText(info);
		}
		mToast.show();
	}

	/**
	 * time is passed straight to Toast as the duration, so it should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG; this toast is separate from mToast and keeps the default position.
	 */
	public static void showToastWithTime(Context context, int id, int time) {
		Toast toast = Toast.makeText(context, id, time);
		toast.show();
	}

	/**
	 * Creates a fresh toast on every call, independent of mToast, at the default position.
	 */
	public static void showLongToast(Context context, int infoRes) {
		Toast.makeText(context, infoRes, Toast.LENGTH_LONG).show();
	}

	/**
	 * Centered but not shared: each call builds a new toast, which the system queues behind any
	 * toast already showing.
	 */
	public static void showLongToastInCenter(Context context, String info) {
		Toast toast = Toast.makeText(context, info, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showLongToastInCenter(Context context, int infoRes) {
		Toast toast = Toast.makeText(context, infoRes, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Resolves both string ids before delegating, so context must be non-null here.
	 */
	public static ProgressDialog showProgressDialog(Context context,
			int titleResId, int msgResId,
			DialogInterface.OnCancelListener listener) {
		return showProgressDialog(context,
				context.getResources().getString(titleResId), context
						.getResources().getString(msgResId), listener);
	}

	public static ProgressDialog showProgressDialog(Context context,
			String title, String message,
			DialogInterface.OnCancelListener listener) {
		// Passes indeterminate = true and cancelable = true, so the back key cancels the dialog
		// and runs listener when one is given; a null listener is accepted.
		return ProgressDialog.show(context, title, message, true, true,
				listener);
	}

	public static ProgressDialog showProgressDialog(Context context,
			String title, String message) {
		return showProgressDialog(context, title, message, null);
	}

	public static ProgressDialog showProgressDialog(Context context,
			int titleResId, int msgResId) {
		return showProgressDialog(context, context.getResources().getString(
				titleResId), context.getResources().getString(msgResId));
	}

	/**
	 * Does nothing for a null or already closed dialog; any exception from dismiss, such as when
	 * the owning window is already gone, is caught and ignored.
	 */
	public static void dismissProgressDialog(ProgressDialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Asks before deleting one history entry or clearing a whole list. A negative id means clear
	 * all and selects the title; type selects which Activity subclass handles the action, and
	 * activity must really be that class because the handler casts it. Example: type 3 with id -1
	 * shows delete_confirm_favorite and, on OK, calls FavoriteActivity.clearFavorite().
	 */
	public static void confirmDeleteHistory(final Activity activity,
			final int type, final long id) {
		int title;
		int msg;
		if (id < 0) {
			title = R.string.clear; // 清空
		} else {
			title = R.string.delete; // 删除
		}
		// Only type 3 has its own clear-all message; every other type uses clear_confirm when id
		// is negative, and all types share delete_confirm for a single entry.
		if (type == 3) { // 从收藏夹删除
			if (id < 0) {
				msg = R.string.delete_confirm_favorite; // 删除所有收藏记录吗？
			} else {
				msg = R.string.delete_confirm; // 删除该条记录吗？
			}
		} else {
			if (id < 0) { // 从地铁查询、线路或者换乘查询等历史记录中删除
				msg = R.string.clear_confirm;
			} else {
				msg = R.string.delete_confirm; // 删除该条记录吗？
			}
		}
		
		
		// Local listener that keeps the activity, type and id given when the dialog was built, so
		// the OK click acts on exactly those values.
		class DeleteHandler implements DialogInterface.OnClickListener{
			private Activity mActivity ;
			  private int mType;  
			  private long mId;
			  
			  public DeleteHandler(Activity activity,int type,long id){
			      mActivity = activity;
			      mType = type;
			      mId = id;
			    
			  }
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 // Types 2 and 5 run the same StationBaseActivity calls, type 6 goes through
				 // TransferInputActivity's history fragment, and any type outside 0 to 6 does
				 // nothing when OK is pressed.
				 if (mType == 0) {
		                if (mId < 0) {
		                    ((TransferTab) mActivity).clearHistory();
		                } else {
		                    ((TransferTab) mActivity).deleteHistory(mId);
		                }
		            } else if (mType == 1) {
		                if (mId < 0) {
		                    ((LinearSearchBaseActivity) mActivity).clearHistory();
		                } else {
		                    ((LinearSearchBaseActivity) mActivity).deleteHistory(mId);
		                }
		            } else if (mType == 2) {
		                if (mId < 0) {
		                    ((StationBaseActivity) mActivity).clearHistory();
		                } else {
		                    ((StationBaseActivity) mActivity).deleteHistory(mId);
		                }
		            } else if (mType == 3) {
		                if (mId < 0) {
		                    ((FavoriteActivity) mActivity).clearFavorite();
		                } else {
		                    ((FavoriteActivity) mActivity).deleteFavorite(mId);
		                }
		            } else if (mType == 4) {
		                if (mId < 0) {
		                    ((RemindersActivity) mActivity).clearAllReminders();
		                } else {
		                    ((RemindersActivity) mActivity).deleteReminder(mId);
		                }
		            } else if (mType == 5) {
		                if (mId < 0) {
		                    ((StationBaseActivity) mActivity).clearHistory();
		                } else {
		                    ((StationBaseActivity) mActivity).deleteHistory(mId);
		                }
		            }else if(mType == 6){
		            	if(mId <0){
		            		((TransferInputActivity)mActivity).getHistoryFragmentInstance().clearHistory();
		            	}else{
		            		((TransferInputActivity)mActivity).getHistoryFragmentInstance().deleteHistory(mId);
		            	}
		            }
			}

		};
		// The neutral Cancel button has no listener and only closes the dialog; only the positive
		// button runs DeleteHandler.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
		.setNeutralButton(R.string.cancel_ab, null)
		.setPositiveButton(R.string.ok,new DeleteHandler(activity, type, id))
                .show();
		
	}

	/**
	 * Shows an exit confirmation and, on OK, resets application-wide state and finishes activity.
	 * The checkbox is shown only while a journey report is running, and its checked state decides
	 * whether that report is ended as well.
	 */
	public static void confirmExitApplication(final Activity activity) {
		LayoutInflater factory = activity.getLayoutInflater();
		View currentView = factory.inflate(R.layout.exit_app_conifirm_dialog,
				null);
		final CheckBox cb = (CheckBox) currentView.findViewById(R.id.cb);
		if (JourneyReportHelper.isJourneyReporting()) {
			cb.setVisibility(View.VISIBLE);
		} else {
			cb.setVisibility(View.GONE);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(currentView);
		
		// Holds the activity and checkbox; its onClick runs the exit steps in a fixed order:
		// statistics, static flag reset, clearing both state managers, optional journey-report
		// stop, and finally finish.
		class ExitHandler implements DialogInterface.OnClickListener{  
			  
			  private Activity mActivity;  
			  private CheckBox mCb;  
			  
			  public ExitHandler(Activity activity,CheckBox cb){  
			    mActivity = activity;  
			    mCb = cb;
	    
			  }
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 // Reporting state is checked again at click time rather than reusing the value
				 // read when the dialog was opened.
				 if (JourneyReportHelper.isJourneyReporting()) {
					   UMengStatisticalUtil.onEvent(mActivity, "EVNET_ID_JOURNEY_REPORTTING_EXIT_APP_COUNT");
				  }
				// Logs session length as the current time minus the time sign stored under
				// "BootActivity"; any failure in this block is caught so it never prevents the
				// exit.
				try {
					long startTime = TimeMeasureUtil.getTimeSign("BootActivity");
					StatisticsDataLogger.insert(
							activity.getClass().getSimpleName(),
							5,
							"application_end",
							String.valueOf((System.currentTimeMillis() - startTime)));
				} catch (Exception e) {
				}
				// Static fields keep their values while the process lives after finish, so they
				// are reset here: isAppStart to true, isHasNewAppVersion to false, and
				// CheckVersionUtils.isFirstAsk to true.
				MainActivity.isAppStart = true;
				// 重置程序更新对话框状态
				CheckVersionUtils.isFirstAsk = true;
				MainActivity.isHasNewAppVersion = false;
				// Both application-scope state managers are cleared so a later start does not see
				// editor values from this session.
				AbbusApplication.getInstance()
						.getApplicationScopeStateManager().clearAllEditorValue();
				AbbusApplication.getInstance()
						.getApplicationScopeStateManager1().clearAllEditorValue();
				// The checkbox is read only here; when it is checked, the saved report data is
				// marked finished with the user-force-exit flag before the report service is asked
				// to stop.
				if (mCb.isChecked()) {
					UMengStatisticalUtil.onEvent(mActivity, "EVNET_ID_JOURNEY_REPORTTING_EXIT_APP_AND_FINISH_COUNT");
		        	updateSaveJoureyReportData(JourneyReportData.FINISH_FLAG_USER_FORCE_EXIT);
					JourneyReportService.actionStopOfReport(mActivity);
				}
				// Finishing the activity is the last step, after every reset above has run.
				mActivity.finish(); 
			}
			
			 /**
			  * Loads the saved report data, sets the finished state and finishFlag, and saves it
			  * back; when no data is stored it does nothing.
			  */
			 private void updateSaveJoureyReportData(int finishFlag) {
			        JourneyReportData data = AbbusApplication.getInstance().getSettingsManager()
			                .getJourneyReportData();
			        if (data != null) {
			            data.mIsFinish = true;
			            data.mFinishFlag = finishFlag;
			            AbbusApplication.getInstance().getSettingsManager()
			                    .saveJourneyReportData(data);
			        }
			        
			 }
			}	  
		
		// Cancel only closes the dialog; confirming runs ExitHandler with the checkbox from the
		// inflated layout.
		builder.setTitle("退出").setNeutralButton("取消", null)
				.setPositiveButton("确定", new ExitHandler(activity,cb)).show();
	}

	public static void setupListViewAdapter(ListView listView,
			ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		// A cache color hint of 0 is transparent, so the list does not paint a solid color behind
		// its rows while scrolling over a custom background.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
	}

	/**
	 * Same wiring as setupListViewAdapter but without the cache color hint, which is a ListView
	 * setting.
	 */
	public static void setupLinearAdapterViewAdapter(
			LinearAdapterView listView, ListAdapter adapter,
			AdapterView.OnItemClickListener listener) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
	}

	/**
	 * Looks up R.id.empty in the activity's current layout; the list shows that view whenever its
	 * adapter has no items.
	 */
	public static void setListEmptyView(Activity activity, ListView listView) {
		View view = activity.findViewById(R.id.empty);
		listView.setEmptyView(view);
	}

	/**
	 * Builds one "name(N站)" piece per bus, joined by "/". N is passDepotCount - 1 and never less
	 * than 1: passDepotCount 5 gives "(4站)", while 1 or 0 gives "(1站)".
	 */
	public static TextView setTransferDetailSegmentTitle(Context context,
			TextView tv, TransferList.BusSegmentData seg) {
		SpannableBuilder builder = new SpannableBuilder(context);
		boolean first_bus = true;
		for (TransferList.Bus bus : seg.busList) {
			if (first_bus == false)
				builder.append("/");
			first_bus = false;
			builder.append(bus.abbrName, 0);
			builder.append("(");
			int passDepotCount = bus.passDepotCount - 1;
			if (passDepotCount < 1) {
				passDepotCount = 1;
			}
			builder.append(Integer.toString(passDepotCount));
			builder.append("站)");
		}
		tv.setText(builder);
		return tv;
	}

	public static TextView setTransferDetailSegmentDesp(Context context,
			TextView tv, TransferList.BusSegmentData seg) {
		SpannableBuilder builder = new SpannableBuilder(context);
		// Produces "从<start>上，到<end>下" with both stop names appended in style 0.
		builder.append("从").append(seg.start, 0).append("上，");
		builder.append("到").append(seg.end, 0).append("下");
		tv.setText(builder);
		return tv;
	}

	public static TextView setTransferDetailSegment(Context context,
			TextView tv, TransferList.BusSegmentData seg) {
		SpannableBuilder builder = new SpannableBuilder(context);
		// The walking prefix appears only when footDist is nonzero: footDist 300 gives
		// "步行300米至A，乘坐X、Y到B下车", footDist 0 gives "从A乘坐X、Y到B下车". Bus names are joined by "、".
		if (seg.footDist == 0)
			builder.append("从").append(seg.start, 0);
		else
			builder.append("步行").append(Integer.toString(seg.footDist),
					0).append("米至").append(seg.start, 0)
					.append("，");

		builder.append("乘坐");

		boolean first_bus = true;
		for (TransferList.Bus bus : seg.busList) {
			if (first_bus == false) {
				builder.append("、");
			}
			first_bus = false;

			builder.append(bus.abbrName, 0);
		}
		builder.append("到").append(seg.end, 0).append("下车");
		tv.setText(builder);
		return tv;
	}

	public static TextView setTransferDetailEndSegment(Context context,
			TextView tv, int footDist, String end) {
		SpannableBuilder builder = new SpannableBuilder(context);
		// When footDist is 0 or negative nothing is appended, so the TextView is set to empty
		// text.
		if (footDist > 0) {
			builder.append("步行").append(Integer.toString(footDist), 0).append(
					"米至").append(end, 0);
		}
		tv.setText(builder);
		return tv;
	}

	public static TextView setTransferDetailFootSegment(Context context,
			TextView tv, int footDist, String to, String direct) {
		SpannableBuilder builder = new SpannableBuilder(context);
		// Nothing is written for footDist 0 or below; the parenthesized direction is added only
		// when direct is non-empty.
		if (footDist > 0) {
			builder.append("步行").append(Integer.toString(footDist), 0).append(
					"米，至").append(to, 0);
			if (!TextUtils.isEmpty(direct))
				builder.append(" (" + direct + ")");
		}
		tv.setText(builder);
		return tv;
	}

	public static TextView setTransferDetailStartSegment(Context context,
			TextView tv, String start) {
		SpannableBuilder builder = new SpannableBuilder(context);
		builder.append(start, 0);
		tv.setText(builder);
		return tv;
	}

	public static TextView setLineDetailTitle(Context context, TextView tv,
			String line) {
		SpannableBuilder builder = new SpannableBuilder(context);
		builder.append(line, 1);
		tv.setText(builder);
		return tv;
	}

	public static TextView setLineDetailSubtitle(Context context, TextView tv,
			String lineInfo, int stationCount) {
		SpannableBuilder builder = new SpannableBuilder(context);
		// Example output: "详情：<lineInfo>途经12站", with "详情" and the count appended in style 1 and
		// the rest unstyled.
		builder.append("详情", 1).append("：").append(lineInfo).append(
				"途经").append(Integer.toString(stationCount), 1).append(
				"站");
		tv.setText(builder);
		return tv;
	}

	public static TextView setLineDetailStation(Context context, TextView tv,
			String station) {
		SpannableBuilder builder = new SpannableBuilder(context);
		builder.append(station);
		tv.setText(builder);
		return tv;
	}

	public static TextView setStationDetailTitle(Context context, TextView tv,
			String station) {
		SpannableBuilder builder = new SpannableBuilder(context);
		builder.append(station, 1);
		tv.setText(builder);
		return tv;
	}

	public static TextView setStationDetailSubtitle(Context context,
			TextView tv, int lineCount) {
		SpannableBuilder builder = new SpannableBuilder(context);
		// Example output: "共有3条公交线路", with only the count in style 1.
		builder.append("共有").append(Integer.toString(lineCount),
				1).append("条公交线路");
		tv.setText(builder);
		return tv;
	}

	public static TextView setStationDetailLine(Context context, TextView tv,
			String line) {
		SpannableBuilder builder = new SpannableBuilder(context);
		builder.append(line);
		tv.setText(builder);
		return tv;
	}

	public static TextView setTransferListTitle(Context context, TextView tv,
			String start, String end, int count) {
		SpannableBuilder builder = new SpannableBuilder(context);
		builder.append(start, 1).append("到").append(end, 1).append(
				"有").append(Integer.toString(count), 1).append("种方案");
		tv.setText(builder);
		// Visibility is reset to VISIBLE first so a view hidden for an earlier empty result
		// reappears; a count of 0 or less then hides it after the text is set.
		tv.setVisibility(View.VISIBLE);
		if (count <= 0) {
			tv.setVisibility(View.GONE);
		}
		return tv;
	}

	public static TextView setTransferListItemTitle(Context context,
			TextView tv, TransferList.BusClusterData cluster) {
		SpannableBuilder builder = getTransferDetailTitle(context, cluster);
		tv.setText(builder);
		return tv;
	}
	
	/**
	 * Segments are joined by "→" and buses within a segment by "/". A bus whose isBusNormalState()
	 * is false is appended in style 3 instead of style 0, and its trailing "/" is part of the same
	 * piece, so the slash takes that bus's style. Example: segments [A, B] and [C] give "A/B→C".
	 */
	public static SpannableBuilder getTransferDetailTitle(Context context,
			 TransferList.BusClusterData cluster){
		SpannableBuilder builder = new SpannableBuilder(context);
		boolean first_seg = true;
		for (TransferList.BusSegmentData seg : cluster.segmentList) {
			if (first_seg == false)
				builder.append("→");
			for (int j = 0; j < seg.busList.size(); j++) {
				if(seg.busList.get(j).isBusNormalState()){//line is ok
					if (j < seg.busList.size() - 1) {
						builder.append(seg.busList.get(j).abbrName + "/",0);
					} else {
						builder.append(seg.busList.get(j).abbrName,0);
					}
				}else{
					if (j < seg.busList.size() - 1) {
						builder.append(seg.busList.get(j).abbrName + "/",3);
					} else {
						builder.append(seg.busList.get(j).abbrName,3);
					}
				}
			}
			first_seg = false;
		}
		return builder;
	}

	/**
	 * Two layouts. Online in a city with coordinates: Beijing with a positive price starts with
	 * the price and then the time, otherwise the time comes first, followed by distance and
	 * walking distance. Offline or without coordinates: the transfer count and the number of
	 * stations passed.
	 */
	public static TextView setTransferListItemSubtitle(Context context,
			TextView tv, TransferList.BusClusterData cluster, boolean isOnline, boolean isCityHasCoor, boolean isBJCity) {
		SpannableBuilder builder = new SpannableBuilder(context);
		if (isOnline && isCityHasCoor) {//线上模式下并且公交数据支持地图定位的城市才显示
			if (isBJCity && cluster.price > 0 ) {//北京且票价>0时，显示票价
				builder.append("票价"+NumberUtils.formatFloat(cluster.price)+"元", 2);
				String time = "";
				// "m" is removed from totalTime before parsing, so "45m" becomes "45"; the time
				// piece is added only when parserInt returns a value above 0.
				if (cluster.totalTime != null ) {
					time = cluster.totalTime.replace("m", "");
				}
				if (ParserUtils.parserInt(time, 0) > 0) {
					builder.append("  |  "+ time + "分钟 ", 3);
				}
			} else {//默认显示时间
				String time = "";
				if (cluster.totalTime != null ) {
					time = cluster.totalTime.replace("m", "");
				}
				if (ParserUtils.parserInt(time, 0) > 0) {
					builder.append(time + "分钟 ", 3);
				}
			}
			//北京和其他城市默认显示距离
			String distance = String.format("%.2f", cluster.totalDist / 1000.0);
			if (ParserUtils.parserFloat(distance, 0) > 0) {
				builder.append("  |  " + distance + "公里", 3);
			}
			//步行距离
			if (ParserUtils.parserInt(cluster.footDist + "", 0) > 0) {
				String footdistance = NumberUtils
						.formatMeterToKilo2(cluster.footDist);
				builder.append("  |  步行"+footdistance, 3);
			}
		} else {
			// Transfers are segments minus one: a single segment shows "直达", three segments show
			// "换乘2次".
			int transferCount = cluster.segmentList.size() - 1;
			if (transferCount == 0) {
				builder.append("直达", 3);
			} else {
				builder.append("换乘" + transferCount + "次", 3);
			}
			if (cluster.passStationCount() > 0) {
				builder.append("  |  " + cluster.passStationCount() + "站",
						3);
			}
		}
		tv.setText(builder);
		return tv;
	}

	/**
	 * Same rules as setTransferListItemSubtitle without the price branch, using wider "   |   "
	 * separators.
	 */
	public static TextView setTransferDetailSubtitle(Context context,
			TextView tv, TransferList.BusClusterData cluster, boolean isOnline, boolean isCityHasCoor, boolean isBJCity) {
		SpannableBuilder builder = new SpannableBuilder(context);
		if (isOnline && isCityHasCoor) {//线上模式下并且公交数据支持地图定位的城市才显示
			String time = "";
			if (cluster.totalTime != null ) {
				time = cluster.totalTime.replace("m", "");
			}
			if (ParserUtils.parserInt(time, 0) > 0) {
				builder.append(time + "分钟 ", 3);
			}
			String distance = String.format("%.2f", cluster.totalDist / 1000.0);
			if (ParserUtils.parserFloat(distance, 0) > 0) {
				builder.append("   |   " + distance + "公里", 3);
			}
			if (ParserUtils.parserInt(cluster.footDist + "", 0) > 0) {
				String footdistance = NumberUtils.formatMeterToKilo2(cluster.footDist);
				builder.append("   |   步行"+footdistance, 3);
			}
		} else {
			int transferCount = cluster.segmentList.size() - 1;
			if (transferCount == 0) {
				builder.append("直达", 3);
			} else {
				builder.append("换乘" + transferCount + "次", 3);
			}
			if (cluster.passStationCount() > 0) {
				builder.append("   |   " + cluster.passStationCount() + "站",
						3);
			}
		}
		tv.setText(builder);
		return tv;
	}

	
	public static void ensureTransferMark(Context context,LinearLayout transferMark,View convertView,TransferList.BusClusterData cluster){
		// Existing marks are removed first so a reused row view does not keep marks from its
		// previous cluster.
		transferMark.removeAllViews();
	// Express and fewer-transfer marks exclude each other, with express taking precedence; fastest
	// and less-walking marks are added independently, so a row shows at most three marks.
	if (cluster.tagExpress == 1) {
			TextView tvMark = setTransferMarkTextView(context, "   直达   ",R.color.mark_nonstop_bg);
		transferMark.addView(tvMark);
		} else if (cluster.tagTransfer == 1) {
			TextView tvMark = setTransferMarkTextView(context, " 少换乘 ",R.color.mark_transfer_bg);
			transferMark.addView(tvMark);
		}
			if (cluster.tagTime == 1) {
			TextView tvMark = setTransferMarkTextView(context, "   最快   ",R.color.mark_time_bg);
			transferMark.addView(tvMark);
			}
			if (cluster.tagFootdist == 1) {
			TextView tvMark = setTransferMarkTextView(context, " 少步行 ",R.color.mark_walk_bg);
			transferMark.addView(tvMark);
			}
		}

	/**
	 * color is a color resource id resolved here; the badge uses wrap-content size, no margins,
	 * centered white text.
	 */
	public static TextView setTransferMarkTextView(Context context, String str,int color){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.setMargins(0, 0, 0, 0);
		TextView tvMark = new TextView(context);
		tvMark.setLayoutParams(lp);
		tvMark.setGravity(Gravity.CENTER);
		tvMark.setText(str);
		tvMark.setTextColor(Color.WHITE);
		tvMark.setBackgroundColor(context.getResources().getColor(color));
		return tvMark;
	}

	public static TextView setTransferItemPriceDetail(Context context,
			TextView tv, TransferList.BusClusterData cluster, boolean isOnline, boolean isCityHasCoor) {
		SpannableBuilder builder = new SpannableBuilder(context);
		// Everything is shown only online, and offline the view gets empty text. Distance uses one
		// decimal, such as 5200 giving "5.2"; card and student prices appear only when positive.
		if (isOnline) {//线上模式时，显示具体的票价
			String distance = String.format("%.1f", cluster.totalDist / 1000.0);
			if (ParserUtils.parserFloat(distance, 0) > 0) {
				builder.append("全长:" + distance + "公里         ",
						3);
			}
			if (cluster.priceCard > 0) {
				builder.append("刷卡:" +NumberUtils.formatFloat(cluster.priceCard)+ "元         ", 3);
			}
			if (cluster.priceStudent > 0) {
				builder.append("学生:" +NumberUtils.formatFloat(cluster.priceStudent) + "元", 3);
			}
		}
		tv.setText(builder);
		return tv;
	}

	/**
	 * 通过bus list来获取线路规划方案的汇总
	 */
	public static String getTransferMapHintTitle(TransferList.BusClusterData cluster){
		// A null cluster yields an empty string.
		if (cluster == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		String distance = String.format("%.1f", cluster.totalDist / 1000.0);
		String footdistance = NumberUtils.formatMeterToKilo2(cluster.footDist);
		 String time = "";
		if (cluster.totalTime != null ) {
			time = cluster.totalTime.replace("m", "");
		}
		
		// Outside Beijing: time, distance, then walking; the stripped time is appended even when
		// empty, giving just "分钟". In Beijing: distance, walking, then price when positive.
		// Example outside Beijing with "30m" and totalDist 5200: "30分钟 | 5.2公里" plus the walking
		// piece when footDist is positive.
		if(!isBJCity()){//北京市不显示时间
			builder.append(time).append("分钟").append(" | ").append(distance).append("公里");
			if (ParserUtils.parserInt(cluster.footDist + "", 0) > 0) {
				builder.append(" | 步行"+footdistance);
			}
		}else {
			builder.append(distance).append("公里");
			if (ParserUtils.parserInt(cluster.footDist + "", 0) > 0) {
				builder.append(" | 步行"+footdistance);
			}
			if(cluster.price >0){
				builder.append(" | ").append(NumberUtils.formatFloat(cluster.price)).append("元");
			}
		}
		return builder.toString();
	}
	
	public static boolean isBJCity(){
		// The choice depends on the city stored in settings containing "北京", not on anything in
		// the cluster.
		String city = AbbusApplication.getInstance().getSettingsManager().getCity();
		return city.contains("北京");
	}
	/**
	 * 通过bus list来获取规划方案的线路信息
	 */
	public static String getTransferMapHintSubtitle(TransferList.BusClusterData cluster){
		// Plain-text counterpart of getTransferDetailTitle with no styles: " → " between segments
		// and "/" between buses, so [A, B] and [C] give "A/B → C"; a null cluster yields "".
		if (cluster != null) {
			StringBuilder sb = new StringBuilder();
			boolean first_seg = true;
			for (TransferList.BusSegmentData seg : cluster.segmentList) {
				if (first_seg == false)
					sb.append(" → ");
				for (int j = 0; j < seg.busList.size(); j++) {
					if (j > 0) {
						sb.append("/");
					}
					sb.append(seg.busList.get(j).abbrName);
				}
				first_seg = false;
			}
			return sb.toString();
		}
		return "";
	}
	
	

	public static TextView setLineListTitle(Context context, TextView tv,
			String line, int count) {
		SpannableBuilder builder = new SpannableBuilder(context);
		// Example output: "查询线路5路，有3条结果", with the line and the count in style 1.
		builder.append("查询线路").append(line, 1).append("，有").append(
				Integer.toString(count), 1).append("条结果");
		tv.setText(builder);
		return tv;
	}

	public static TextView setLineListItemTitle(Context context, TextView tv,
			String line) {
		SpannableBuilder builder = new SpannableBuilder(context);
		builder.append(line);
		tv.setText(builder);
		return tv;
	}

	public static TextView setLineListItemTitle(Context context, TextView tv,
			String line,String type,int color) {
		
		// The type is enclosed in two TOKEN markers, as in "5路##空调##", and passed to
		// setSpanBetweenTokens with a span whose color resource is resolved here.
		tv.setText(StringUtils.setSpanBetweenTokens(line + TOKEN
				+ type + TOKEN,TOKEN, new ForegroundColorSpan(context.getResources().getColor(color))));
		return tv;
	}

	public static TextView setLineListItemSubTitle(Context context,
			TextView tv, String linedesc) {
		SpannableBuilder builder = new SpannableBuilder(context);
		builder.append(linedesc);
		tv.setText(builder);
		return tv;
	}

	public static TextView setStationListTitle(Context context, TextView tv,
			String station, int count) {
		SpannableBuilder builder = new SpannableBuilder(context);
		builder.append("在").append(station, 1).append("周边，找到")
				.append(Integer.toString(count), 1).append("个站点");
		tv.setText(builder);
		return tv;
	}

	public static TextView setStationListItemTitle(Context context,
			TextView tv, String station) {
		SpannableBuilder builder = new SpannableBuilder(context);
		builder.append(station);
		tv.setText(builder);
		return tv;
	}

	public static void setWebImageUri(android.app.Activity activity,
			WebImageView iv, Uri uri, int defaultResId) {
		setWebImageUri(activity, iv, uri != null ? uri.toString() : null,
				defaultResId);
	}

	public static void setWebImageUri(android.app.Activity activity,
			WebImageView iv, String url, int defaultResId) {
		// reset() clears any image left from a recycled view. A non-empty url starts loading;
		// otherwise the default drawable is set only when defaultResId is positive, and the view
		// is otherwise left in its reset state.
		iv.reset();
		if (!TextUtils.isEmpty(url)) {
			iv.setImageUrl(url.toString());
			iv.loadImage();
		} else if (defaultResId > 0) {
			iv.setNoImageDrawable(defaultResId);
		}
	}

	public static void setWebImageUri(WebImageView iv, String url,
			int defaultResId) {
		// Passes a null activity to the String overload.
		setWebImageUri(null, iv, url, defaultResId);
	}

	public static void setSchemeText(TextView textView, int position) {
		// One-based number with a leading "0": position 0 gives "01", position 3 gives "04".
		textView.setText("0" + (position + 1));
	}

	public static void setListItemBackgroundWhite(Context context, View view) {
		view.setBackgroundResource(R.drawable.bg_list_item_1);
	}

	public static void setListItemBackgroundGray(Context context, View view) {
		view.setBackgroundResource(R.drawable.bg_list_item_2);
	}

	public static void setEditorHintColor(Context context, EditText edit) {
		edit.setHintTextColor(context.getResources().getColor(
				R.color.edit_hint_text));
	}

	public static void goHome(Context context) {
		// The statistics insert runs on a thread started here, apart from the calling thread.
		new StatisticsDataLogger.insertThread(context.getClass().getSimpleName(), 3412, "return_homepage", StatisticsDataBaseAdapter.EXTRA_NOTHING).start();
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP removes the activities above an existing MainActivity and
		// delivers the intent to that instance instead of creating a new one; NEW_TASK lets a
		// non-Activity context start it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	public static void setViewTextWithSpecColor(TextView view, String str,
			int color) {
		// str must already contain TOKEN markers around the part to color; color is a resource id
		// resolved through the view's resources.
		CharSequence prompt = StringUtils.setSpanBetweenTokens(
						str, TOKEN, new ForegroundColorSpan(view
								.getResources().getColor(color)));

		view.setText(prompt);
	}
	
	public static int dpi2px(Context context, int dpi) {  
        // Adds 0.5 before truncating, which rounds positive results to nearest: 5 dp at density
        // 1.5 gives 7.5 + 0.5 = 8 px.
        return (int) (context.getResources().getDisplayMetrics().density * dpi + 0.5f);  
    }  
	
	public static int sp2px(Context context, int sp) {  	  
		// scaledDensity includes the user's font-size setting: 14 sp at scaledDensity 3.0 gives
		// 42.5, truncated to 42 px.
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;	  
		int px = (int) (sp * fontScale + 0.5f);  
		return px;  
	}
	
    public static int px2dip(Context context, float pxValue) {
          final float scale = context.getResources().getDisplayMetrics().density;
          // Inverse of dpi2px with the same rounding: 100 px at density 3.0 gives 33.33 + 0.5,
          // truncated to 33 dp.
          return (int) (pxValue / scale + 0.5f);
      }
   
    public static int px2sp(Context context, float pxValue) {
          final float scale = context.getResources().getDisplayMetrics().scaledDensity;
          return (int) (pxValue / scale + 0.5f);
    }
    
	public static void dismissInputmethod(Activity activity) {
		// Hides the keyboard only when some view has focus and is attached to a window;
		// HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly.
		if(activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null){
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void showInputmethod(EditText et) {
		// A null EditText is ignored; flags 0 request the keyboard without forcing it.
		if (et != null) {
			InputMethodManager manager = (InputMethodManager) et.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.showSoftInput(et, 0);
		}
	}
	
	//弹出键盘
	public static void popupSoftWareOfEditText(final EditText editText){
		// A new Timer runs the request once, 200 ms later, on the Timer's own background thread
		// rather than the UI thread.
		Timer timer = new Timer();
    	timer.schedule(new TimerTask() {
    		@Override
    		public void run() {
    			InputMethodManager inputManager = 
                     (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		        inputManager.showSoftInput(editText, 0);
			}
	    }, 200 );
	}

	/**
	 * Counts each character above 127 as 2 and every other character as 1: "ab中" gives 4; null or
	 * empty gives 0.
	 */
	public static int getStrSizeChinese2(String str) {
		int size = 0;

		if (!TextUtils.isEmpty(str)) {
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) > 127)
					size++;
				size++;
			}
			return size;
		}
		return 0;
	}
	
	/**
	 * Counts each character above 127 as 3 and every other character as 1: "ab中" gives 5; null or
	 * empty gives 0.
	 */
	public static int getStrSizeChinese3(String str) {
		int size = 0;

		if (!TextUtils.isEmpty(str)) {
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) > 127)
					size+=2;
				size++;
			}
			return size;
		}
		return 0;
	}
	
	public static View createNoticeView(AQuery aq, ViewGroup parent,
			Notice notice) {
		// Inflates list_item_notice_text through AQuery.recycle, sets the notice title as text and
		// tags the view with the Notice so handlers can read it back with getTag.
		return aq.recycle(aq.inflate(null, R.layout.list_item_notice_text,
				parent)).text(notice.getTitle()).tag(notice).getView();
	}

	public static Bitmap writeOnDrawable(Context ctx, int drawableId, String text) {

		TypedValue v = new TypedValue();

		ctx.getResources().getValue(drawableId, v, true);

		BitmapFactory.Options opt = new BitmapFactory.Options();

		// decodeResource returns an immutable bitmap, so it is copied as mutable ARGB_8888,
		// because a Canvas can draw only into a mutable bitmap.
		Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(),
				drawableId, opt).copy(Bitmap.Config.ARGB_8888, true);

		Paint paint = new Paint();

		paint.setStyle(Paint.Style.FILL);

		paint.setColor(Color.WHITE);

		paint.setTextSize(sp2px(ctx, 14));

		paint.setAntiAlias(true);

		Canvas canvas = new Canvas(bm);
		float width = paint.measureText(text);
		// Text is centered horizontally, but half the bitmap height is used as the baseline, so
		// the glyphs sit just above the vertical center.
		canvas.drawText(text, ((float) bm.getWidth() - width) / 2,
				bm.getHeight() / 2, paint);

		return bm;

	}

	/**
	 * 根据资源ID获得Bitmap资源
	 */
	public static Bitmap getBitmapFromRes(int id) {
		// Returns null when the resource cannot be opened or decoded, since every exception in the
		// block is caught.
		Bitmap bitmap = null;
		try {
			Resources r = AbbusApplication.getInstance()
					.getResources();
			// 打开资源的输入流
			InputStream is = r.openRawResource(id);
			// 把输入流转换成bitmap
			BitmapDrawable bmpDraw = new BitmapDrawable(is);
			bitmap = bmpDraw.getBitmap();
			is.close();
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * 设置textview显示带下划线的文本
	 */
	public static void setTextUnderLine(TextView mapTxtUnderline, String txt) {
		SpannableString content = new SpannableString(txt);
		// The span runs from 0 to the full length, underlining the whole text.
		content.setSpan(new UnderlineSpan(), 0, txt.length(), 0);
		mapTxtUnderline.setText(content);
	}

	/**
	 * 弹出切换城市对话框
	 */
	public static void  popupSwitchCityDialog(final OnSwitchCityListener afterSwitchCityEngSearchListener, int titleResId,final Bundle bundle,final Activity context) {
		RealLocationCityManager realLocationCityManager = AbbusApplication
				.getInstance().getRealLocationCityManager();
		// The dialog appears only when a real location city is known; otherwise nothing is shown
		// and the listener is never called.
		if (realLocationCityManager.hasRealCity()) {
			String title = AbbusApplication.getInstance().getString(titleResId);
			UIUtils.popupSwitchCityDialog(afterSwitchCityEngSearchListener, title, bundle,context);
		}
	}
	
	public static void switchCity(Activity context) {
		// Order matters: the offline engine is torn down, the settings city is replaced by the
		// real location city, and only then is the broadcast with the "city" extra sent, so
		// receivers that read settings already see the new city.
		OfflineUtils.oseDestory();
		String city = AbbusApplication.getInstance()
				.getRealLocationCityManager().getRealCity();
		AbbusApplication.getInstance().getSettingsManager().setCity(city);
		Intent replaceHistoryCurosr = new Intent(
				"com.draronia.abbus.repace.history.cursor");
		replaceHistoryCurosr.putExtra("city", city);
		context.sendBroadcast(replaceHistoryCurosr);
	}

	/**
	 * 弹出切换城市对话框
	 */
	public static void  popupSwitchCityDialog(final OnSwitchCityListener afterSwitchCityEngSearchListener, String title, final Bundle bundle,final Activity context) {
		// OK runs switchCity and then afterSwitchCityOk(bundle); Cancel cancels the dialog and
		// then calls afterSwitchCItyCancel(bundle). Closing it with the back key calls neither,
		// because no cancel listener is set.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(title)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					switchCity(context);
					afterSwitchCityEngSearchListener.afterSwitchCityOk(bundle);
					
				}

			   })
			   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				       dialog.cancel();
				       afterSwitchCityEngSearchListener.afterSwitchCItyCancel(bundle);
					}
               });
	    AlertDialog alert = builder.create();
		alert.show();
   }
	

	/**
	 * 跳转到系统设置中的界面
	 */
	public static void gotoSettings(Activity activity) {
		if (activity != null) {
			// SDK_INT above 10, meaning API 11 or later, opens the general settings screen; older
			// versions open wireless settings.
			if (android.os.Build.VERSION.SDK_INT > 10) {
				activity.startActivity(new Intent(
						android.provider.Settings.ACTION_SETTINGS));
			} else {
				activity.startActivity(new Intent(
						Settings.ACTION_WIRELESS_SETTINGS));
			}
		}
	}

	/**
	 * 跳转到系统设置中的GPS界面
	 */
	public static void gotoSecuritySettings(Activity activity) {
		if (activity != null) {
			Intent intent = new Intent();
			// Tries the location source settings first and falls back to general settings on
			// ActivityNotFoundException; if that also fails, nothing happens.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent.setAction(Settings.ACTION_SETTINGS);
				try {
					activity.startActivity(intent);
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * 对公交线路或者地铁中的关键字进行变色
	 * 
	 * @param title
	 *            要变色的源文本
	 * @param colorSpanList
	 *            要变色的ForegroundColorSpan数组
	 * @param token
	 *            要变色的分界符(请参考StringUtils中的setSpanBetweenTokens(****)方法参数说明)
	 * @return CharSequence
	 * 
	 */
	public static CharSequence colorToText(CharSequence title,
			List<ForegroundColorSpan> colorSpanList, String token) {
		// Spans are applied in list order, each to the text produced by the previous pass; a null
		// list returns title unchanged, and any exception makes the result an empty string.
		CharSequence text = title;
		try {
			if (colorSpanList != null) {
				for (int i = 0; i < colorSpanList.size(); i++) {
					text = StringUtils.setSpanBetweenTokens(text,
							token, colorSpanList.get(i));
				}
			} 
		} catch (Exception e) {
			text = "";
		}
		return text;
	}

	/**
	 * 获得行程报告结束原因
	 */
	public static String getEndReason(int reasonCode) {
		// Maps known finish flags to resource strings or fixed text and gives unknown codes a
		// generic English message; the reason is logged to file and returned with "@" and the code
		// appended, such as "用户强制退出@" followed by the user-force-exit code.
		String reason = "";
		Resources resouse = AbbusApplication.getInstance().getResources();
		if (reasonCode == JourneyReportData.FINISH_FLAG_ARRIVED_END) {
			reason = resouse.getString(R.string.journey_report_finish_normal);
		} else if (reasonCode == JourneyReportData.FINISH_FLAG_EXCEPTION_LONG_TIME_NO_LOCATE) {
			reason = resouse.getString(R.string.journey_report_finish_exception_no_locate);
		} else if (reasonCode == JourneyReportData.FINISH_FLAG_EXCEPTION_LONG_TIME_NO_MOVE) {
			reason = resouse.getString(R.string.journey_report_finish_exception_no_move);
		} else if (reasonCode == JourneyReportData.FINISH_FLAG_EXCEPTION_OFF_LINE) {
			reason = resouse.getString(R.string.journey_report_finish_exception_off_line);
		} else if(reasonCode ==  JourneyReportData.FINISH_FLAG_USER_FORCE_EXIT){
			reason = "用户强制退出";
		}else {
			reason ="other reason exit, reason code";
		}
		P.log2File(reason + "@" + reasonCode);
		return reason + "@" + reasonCode;
	}
	
	public static Drawable getStationDrawableWithNum(Context context,Bitmap bmp,int num){
		Resources resource = context.getResources();
		// Wraps the numbered bitmap in a BitmapDrawable built with the context's resources so it
		// takes the display density.
		return new BitmapDrawable(resource,getStationBitmapWithNum(context, bmp, num));
	}
	
	public static Bitmap getStationBitmapWithNum(Context context,Bitmap bmp,int num){
		// The canvas is 8 dp larger than bmp in each dimension, and bmp is stretched to fill all
		// of it, so the icon is scaled up rather than padded.
		int stationBmpWidth = bmp.getWidth() + dpi2px(context, 8);
		int stationBmpHeight = bmp.getHeight() + dpi2px(context, 8);
		Bitmap stationBitmapTable = Bitmap.createBitmap(stationBmpWidth, stationBmpHeight,
												  Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(stationBitmapTable);

		// 生成icon
		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		Rect dst = new Rect(0, 0, stationBmpWidth,stationBmpHeight);
		canvas.drawBitmap(bmp, src, dst, iconPaint);

		// 画一个数字
		Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | 0x100 /* DEV_KERN_FLAG, gone from the SDK */);
		countPaint.setColor(Color.WHITE);
		countPaint.setTextSize(sp2px(context, 14));
		countPaint.setTypeface(Typeface.DEFAULT);

		String txt = getNumText(num);
		Rect textRect = new Rect();
		countPaint.getTextBounds(txt, 0, txt.length(), textRect);
		Paint.FontMetrics fontMetrics = countPaint.getFontMetrics();
		// Centers the text bounds horizontally, shifted left by half a dp: width 48, text width 18
		// and 1 dp = 2 px give (48 - 18 - 2) / 2 = 14.
		int posX = (stationBmpWidth - textRect.width() - dpi2px(context, 1)) / 2;
		float height = (Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent));
		// Centers the box of |ascent| + |descent| vertically, then adds |ascent| to reach the
		// baseline and subtracts 1 px: height 40, ascent -13 and descent 3 give (40 - 16) / 2 + 13
		// - 1 = 24.
		int posY = (int) ((stationBmpHeight - height) / 2 + Math.abs(fontMetrics.ascent)) - 1;

		canvas.drawText(txt, posX, posY, countPaint);
		return stationBitmapTable;
	}
	
	private static String getNumText(int num) {
		// Pads single digits with a leading zero: 5 gives "05", while 12 stays "12".
		return num < 10 ? "0" + num : String.valueOf(num);
	}
	
	public static void showOfflineUseNetDialog(String message,final  Activity activity ,final Intent intent ,final int requestCode)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
		public void onClick(DialogInterface dialog, int which) {
			// A requestCode of 0 or more uses startActivityForResult so the result returns to
			// activity; a negative code starts the intent with no result expected. Cancel only
			// closes the dialog.
			if (requestCode >= 0) {
			       activity.startActivityForResult(intent, requestCode);
			} else {
				   activity.startActivity(intent);
			}
		}
	})
	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		
	}
	});

	AlertDialog dialog = builder.create();
	dialog.show();



	}
	
	public static void showOKDialog(Context context,String title,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The single button only closes the dialog.
		builder.setTitle(title).setMessage(message).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 显示未下载城市弹框
	 */
	public static void showPromptDownloadAndSwitchSearchModeDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("未下载该城市离线数据包，无法使用离线模式，您可以")
				.setPositiveButton("下载离线数据",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The intent data preselects chooseCityRadioBtn on the manager
								// activity and hasDownloadRadioBtn in its download fragment, and
								// is passed under the key "EXTRA_DOWNLOAD_MANAGER_ACTIVITY_DATA".
								Intent intent = new Intent(activity,OfflineDataManagerActivity.class);
								OfflineDataManagerActivity.OfflineDataManagerActivityIntentData intentData = 
										new OfflineDataManagerActivity.OfflineDataManagerActivityIntentData();
								intentData.setCheckedId(R.id.chooseCityRadioBtn);
								OfflineDataDownloadManagerFragment.BundleData bundleData = new OfflineDataDownloadManagerFragment.BundleData();
								bundleData.mCheckedId = R.id.hasDownloadRadioBtn;
								intentData.setDownloadFragmentBundleData(bundleData);
								intent.putExtra("EXTRA_DOWNLOAD_MANAGER_ACTIVITY_DATA", intentData);
								activity.startActivity(intent);
							}
						}).setNegativeButton("切换查询模式",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The second button shows the set_online_search_mode toast and then sets
						// search mode 0 on the application's search mode manager.
						UIUtils.showShortToast(activity,R.string.set_online_search_mode);
							AbbusApplication.getInstance().getSearchModeManager().setSearchMode(0);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 高亮显示文字
	 */
	public static void setHightLightText(TextView tv,int color,  String text, String keyword) {

		// keyword is compiled as a regular expression, not literal text, so "1+" matches any run
		// of 1s; each non-overlapping match gets its own span, and color is an actual color value
		// rather than a resource id.
		Pattern p = Pattern.compile(keyword);
		SpannableString textStr = new SpannableString(text);
		Matcher m = p.matcher(textStr);

		while (m.find()) {
			int start = m.start();
			int end = m.end();
			textStr.setSpan(new ForegroundColorSpan(color), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(textStr);

	}
	
	public static String getPOIDesc(int type){
		// Only types 0 and 1 have labels; every other type yields an empty string. getPOIDesc2
		// below follows the same mapping.
		return type == 0 ? "[公交站点]" : type == 1 ? "[地铁]" : "";
	}
	
	public static String getPOIDesc2(int type){
		return type == 0 ? "-公交站" : type == 1 ? "-地铁站" : "";
	}
	
	/**
	 * Returns false only when the part before the first comma has at least 4 characters; null
	 * input or any exception returns true. "116.39,39.91" gives false, while "0,0" and "" give
	 * true.
	 */
	public static boolean isXYEmpty(String xy) { 
		try {
			String xyResult[] = xy.split(",");
			if (xyResult[0].length() >= 4) {
				return false;
			}
		} catch (Exception e) {
		}
		return true;

	}
	public static String getSubStringWithLimit(String limitStr,int limit){
		// Strings longer than limit are cut and given "...", so "abcdef" with limit 4 gives
		// "abcd..." and the result can be limit + 3 long; strings of length limit or less are
		// returned unchanged.
		return limitStr.length() > limit ? limitStr.substring(0, limit)+"..."
				: limitStr;
	}
	
}
