/*
 * Drives a clickable title bar that shows the departure time for a transfer search and lets the
 * user change it through a 24-hour time picker dialog. A click on the container calls show(). When
 * online, show() turns the arrow icon UP and opens the dialog. The "now" button resets the time to
 * the current clock time, and the confirm button takes the picker's values. Both buttons push hour
 * and minute to the registered OnTimePickedListeners, then turn the icon back DOWN and redraw the
 * title. Cancelling only restores the DOWN icon and the title. When offline, the dash and icon are
 * hidden and the title reads an offline label.
 */
package com.draronia.abbus.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.offlinedata.SearchModeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TransferTimeSelector implements View.OnClickListener{
	
	private View mTitleConiner;
	private Activity mActivity;
	private TextView mTitleView;
	private ImageView mIconView;
	private View mDashView;

	/**
	 * Hour and minute shown in the title and preloaded into the picker. They start at the current
	 * clock time and are only overwritten by a dialog button.
	 */
	private Integer mHour;
	private Integer mMinute;

	/**
	 * Arrow states: UP while the dialog is open, DOWN otherwise. Any other value, such as NONE,
	 * clears the title's compound drawables instead of changing the icon.
	 */
	public static final int DOWN = 2;
	public static final int UP = 1;
	public static final int NONE = 0;
	
	private int mState;
	/**
	 * When true, the title shows the depart-now label instead of mHour:mMinute. The "now" button
	 * sets it and the confirm button clears it.
	 */
	private boolean mIsChooseNow;
	
	private List<OnTimePickedListener> mOnTimePickedListeners = new ArrayList<TransferTimeSelector.OnTimePickedListener>();
    private TransferListActivity.StateHolder mStateHolder;
	
	/**
	 * The container must hold views with ids actionbar_title, dash and icon. stateHolder is read
	 * by every isOnline check, so it must not be null.
	 */
	public TransferTimeSelector(Activity activity,View contianerView,TransferListActivity.StateHolder stateHolder){
		mActivity = activity;
		mTitleConiner = contianerView;
		mStateHolder = stateHolder;
		init();
	}
	
	private void init() {
		mTitleView = (TextView) mTitleConiner.findViewById(R.id.actionbar_title);
		mDashView = mTitleConiner.findViewById(R.id.dash);
		mIconView = (ImageView) mTitleConiner.findViewById(R.id.icon);
		
		Calendar calendar = Calendar.getInstance();
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		// Starts collapsed, with the depart-now label, until the user picks a time.
		mState = DOWN;
		mIsChooseNow = true;
		mTitleConiner.setOnClickListener(this);
		
		refreshTitle();
	}
	
	 public void setState(int state){
		 mState = state;
		 refreshIcon();
	 }
     
     public void addOnTimerPickedListener(OnTimePickedListener onTimePickedListener){
    	 if(onTimePickedListener != null){
    		 mOnTimePickedListeners.add(onTimePickedListener);
    	 }
     }
     
     public void noticeSetDataChanged(){
    	 refreshTitle();
    	 refreshIcon();
     }

	private void popupTimePickerDialog(){
    	
		LayoutInflater factory = mActivity.getLayoutInflater();
		View dialog = factory.inflate(R.layout.dialog_select_time,
		 (ViewGroup)mActivity.findViewById(R.id.rl_dialog_select_time));

		final TimePicker timePick = (TimePicker)dialog.findViewById(R.id.timePic);
		// In 24-hour mode the picker works in 0–23, the same range as Calendar.HOUR_OF_DAY, so the
		// stored hour can be preloaded and read back directly.
		timePick.setIs24HourView(true);
		timePick.setCurrentHour(mHour);
		timePick.setCurrentMinute(mMinute);
		
		new AlertDialog.Builder(mActivity)
		.setTitle("修改乘车时间")
		.setView(dialog)
		.setCancelable(true)
		.setPositiveButton("现在", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UMengStatisticalUtil.onEvent(mActivity,"EVNET_ID_TRANSFER_LIST_CHANGE_TIME_CURRENT ");
				mIsChooseNow = true;
				
				Calendar calendar = Calendar.getInstance();
				mHour = calendar.get(Calendar.HOUR_OF_DAY);
				mMinute = calendar.get(Calendar.MINUTE);
				rebackData(mHour,mMinute);
                onAfterChooseTime();
			}
		})
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UMengStatisticalUtil.onEvent(mActivity,"EVNET_ID_TRANSFER_LIST_CHANGE_TIME_OK");
				mIsChooseNow = false;
				mHour = timePick.getCurrentHour();
				mMinute = timePick.getCurrentMinute();
				timePick.clearFocus();
				rebackData(mHour,mMinute);
                onAfterChooseTime();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
                setState(TransferTimeSelector.DOWN);
                noticeSetDataChanged();
			}
		})
		.show();
	}
	
    
	protected void onAfterChooseTime() {
		setState(TransferTimeSelector.DOWN);
		noticeSetDataChanged();
		
	}

	@Override
	public void onClick(View v) {
		show();
	}
    
    public void show(){
    	UMengStatisticalUtil.onEvent(mActivity,"EVNET_ID_TRANSFER_LIST_CHANGE_TIME");
    	// Offline, a click only logs the event; no dialog opens and the icon stays as it is.
    	if(isOnline()){
    		setState(TransferTimeSelector.UP);
    		popupTimePickerDialog();
    		// The dialog is already showing, so this redraw shows the UP arrow while it is open.
    		noticeSetDataChanged();
    	}
    }
    

	public void removeTimerPickedListener(OnTimePickedListener onTimePickedListener) {
		// Only the first matching entry is removed if the same listener was added twice.
		if(mOnTimePickedListeners.contains(onTimePickedListener)){
			mOnTimePickedListeners.remove(onTimePickedListener);
		}
	}

	/**
	 * Hides the title text as well as the dash and icon.
	 */
	public void onlyShowTitle() {
		mTitleView.setVisibility(View.GONE);
		mDashView.setVisibility(View.GONE);
		mIconView.setVisibility(View.GONE);
	}
	
	public static interface OnTimePickedListener{
		public void onTimePicked(int hour,int minute);
	}
	

	private void rebackData(int h, int m) {
		Log.d("temp12",h+","+m);
		// Listeners are called in the order they were added, over a copy, because the prompt
		// listener removes itself while being called.
		for(OnTimePickedListener onTimePickedListener : new ArrayList<OnTimePickedListener>(mOnTimePickedListeners)){
			if(onTimePickedListener != null){
				onTimePickedListener.onTimePicked(h, m);
			}
		}
	}
	
	private void refreshTitle() {
		// Dash and icon are visible only online, matching show(), which only opens the picker when
		// online.
		if(isOnline()){
			mDashView.setVisibility(View.VISIBLE);
			mIconView.setVisibility(View.VISIBLE);
		}else{
			mDashView.setVisibility(View.GONE);
			mIconView.setVisibility(View.GONE);
		}
		
		mTitleView.setText(getTitleStr());
	}

	private void refreshIcon(){
		if(mState == UP){
			mIconView.setImageResource(R.drawable.ic_transferlist_title_up);
		}else if(mState == DOWN){
			mIconView.setImageResource(R.drawable.ic_transferlist_title_down);
		}else{
			mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	/**
	 * Offline gives "(离线)". Online with mIsChooseNow gives the depart-now label. Otherwise only
	 * the minute is zero-padded: hour 8, minute 5 gives "8:05", and hour 14, minute 30 gives
	 * "14:30".
	 */
	private String getTitleStr(){
		return isOnline() ? mIsChooseNow ? "现在出发" : mHour + ":" +
				(mMinute < 10 ? "0" + mMinute : String.valueOf(mMinute)) : "(离线)";
	}
    
    private boolean isOnline(){
    	SearchModeManager searchModeManager = AbbusApplication.getInstance().getSearchModeManager();
    	// Online if the search mode manager reports it, or if the shared state holder forces
    	// online mode.
    	return searchModeManager.isOnline() || mStateHolder.forceOnline;
    }
    
}
