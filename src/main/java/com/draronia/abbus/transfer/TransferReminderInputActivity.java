/*
 * Lets the user set or change arrival reminders for the stops of one chosen transfer plan, with
 * one row per bus segment ending at that segment's last stop. onCreate restores or builds a state
 * holder. If the plan has no stop coordinates and the app is online, it starts a coordinate task;
 * otherwise refresh builds the rows and sorts them into running, paused and new lists by checking
 * the reminder database. Distance picks in a popup change the row data and the submit button's
 * state. Submit checks the rows, stamps them and hands them to ReminderUtils. Leaving with unsaved
 * changes asks for confirmation.
 */
package com.draronia.abbus.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.georeminder.ReminderManager;
import com.draronia.abbus.georeminder.ReminderUtils;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.ReminderData;
import com.draronia.abbus.util.AssertUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.location.AbLocationClient;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.util.ArrayUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.ParserUtils;
import com.draronia.common.widget.OnActionClickListener;
import com.draronia.georeminder.ReminderInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransferReminderInputActivity extends BaseActivity{

	//离线/在线数据
    private static TransferDetailActivity.StateHolder mStateHolder;
    private ListView mList;
    /**
     * Routes only the "submit" action tag, which is the tag used by both ensureUi and
     * refreshRightActionIcon when they add the button.
     */
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {
        @Override
        public void onClickAction(String actionTag, int iconResourceId) {
            if ("submit".equals(actionTag)) {
                onSubmitClick();
            }
        }
    };
    /**
     * Filled only when coordinates must be fetched; it is passed to the coordinate task in
     * requestTransferCoord.
     */
    private TransferSearchParams mSearchParasm;
    private TransferCoordTask mCoordTask;

    //位置有关
    private AbLocationClient mLocationClient;
	private Location mLocation;
	/**
	 * Only a received location is kept; popup distance checks read mLocation, so a later fix
	 * replaces the cached last location.
	 */
	private LocatorListener mLocationListener = new LocatorListener() {
        @Override
        public void onReceiveLocation(Location location, Locator locator) {
            mLocation = location;
        }


        @Override
        public void onReceiveAddress(Location location, Address addrese) {
        }

        @Override
        public void onError() {
        }
    };
    
    //记录刚进入页面时的状态
    private ArrayList<ReminderData> mPrimitiveReminderDataList = new ArrayList<ReminderData>();
    
    //当前显示在页面上给用户提醒的数据
	private ArrayList<ReminderData> mReminderDataList = new ArrayList<ReminderData>();
	
	//在当前页面选项(mReminderDataList)中，已经是运行提醒数据中的提醒数据集合
	private ArrayList<ReminderData> mAddedRunningStations = new ArrayList<ReminderData>();
	
	//在当前页面选项(mReminderDataList)中，已经是暂停提醒数据中的提醒数据集合
	private ArrayList<ReminderData> mPauseStations = new ArrayList<ReminderData>();
	
	//在当前页面选项(mReminderDataList)中，既不是运行提醒数据也不是暂停提醒数据的数据集合
	private ArrayList<ReminderData> mNewStations = new ArrayList<ReminderData>();
	
	//是否第一次设置换乘
	private boolean mIsFirstSetReminderFlag = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_reminder_input);
        setTitle(R.string.reminder_set);
        
        mLocationClient = AbbusApplication.getInstance().getLocationClient();
        // The last known location is used at once; a request is made only when none is cached, and
        // until it arrives the distance check in the popup is skipped.
        mLocation = mLocationClient.getLastLocation();
        if(mLocation == null){
        	mLocationClient.requestAddress(mLocationListener);
        }
        // Without a valid state holder there is no plan to show, so the activity closes before any
        // view is set up.
        if (!initStateHolder()) {
            finish();
        }else{
        	initIsFirstSetReminderFlag();
            findView();
            ensureUi();
            //执行到这里时，一定拿到了有效完整的到站提醒点
            if (isNeedQueryCoord(mStateHolder.transferlist.transferList.get(mStateHolder.index))) {
                requestTransferCoord();
            } else {
                refresh(mStateHolder.transferlist, mStateHolder.index);
            }
        }
    }
    
    //如果当前换乘方案没有坐标，则会重新邮寄请求一次网络 获取坐标
    private boolean isNeedQueryCoord(TransferList.BusClusterData firstBusClusterData) {
        // Returns true only when the plan lacks coordinates and the app is online or forced
        // online; offline plans without coordinates go straight to refresh and keep zero
        // coordinates.
        return firstBusClusterData.isHasCoord() ? false : isOnline();
    }
    
    private boolean isOnline() {
        SearchModeManager searchModeManager = AbbusApplication.getInstance().getSearchModeManager();
        return searchModeManager.isOnline() || mStateHolder.forceOnline;
    }
    
    /**
     * Prefers the holder kept across a configuration change; otherwise all six transfer extras
     * must be present in the intent, or it returns false and the activity finishes.
     */
    private boolean initStateHolder() {
        boolean result = false;
        Object holder = getLastNonConfigurationInstance();
        if (holder != null && (holder instanceof TransferDetailActivity.StateHolder)) {
            mStateHolder = (TransferDetailActivity.StateHolder) holder;
            result = true;
        } else {
            Intent i = getIntent();
            if (i == null || i.getExtras() == null || !i.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_LIST") 
            		|| !i.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_INDEX")
            		|| !i.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_START")
            		|| !i.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_END")
            		|| !i.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_STARTXY")
            		|| !i.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_ENDXY")) {
            } else {
                mStateHolder = new TransferDetailActivity.StateHolder();
                mStateHolder.transferlist = (TransferList) getIntent().getParcelableExtra("com.draronia.abbusV2.TRANSFER_LIST");
                mStateHolder.index = getIntent().getExtras().getInt("com.draronia.abbusV2.TRANSFER_INDEX");
                Log.d("temp","换乘的到站提醒 index = "+mStateHolder.index);
                mStateHolder.start = getIntent().getExtras().getString("com.draronia.abbusV2.TRANSFER_START");
                mStateHolder.end = getIntent().getExtras().getString("com.draronia.abbusV2.TRANSFER_END");
                mStateHolder.startxy = getIntent().getExtras().getString("com.draronia.abbusV2.TRANSFER_STARTXY");
                mStateHolder.endxy = getIntent().getExtras().getString("com.draronia.abbusV2.TRANSFER_ENDXY");
                mStateHolder.forceOnline = getIntent().getExtras().getBoolean("TRASFER_FORCE_ONLINE");
                // Search parameters are only needed for the coordinate request, so the assertion
                // applies only when that request will be made.
                if (isNeedQueryCoord(mStateHolder.transferlist.transferList.get(mStateHolder.index))) {
                    mSearchParasm = (TransferSearchParams) i.getParcelableExtra("transferSearchParams");
                    AssertUtils.assertNotNull(mSearchParasm, "到站提醒:搜索参数为空，禁止程序运行");
                }
                result = true;
            }
        }
        return result;
    }
    
    /**
     * The flag stays true unless the reminder manager already knows a transfer reminder for this
     * plan's hash; it decides whether the button starts active and which success toast is shown.
     */
    private void initIsFirstSetReminderFlag() {
    	if(mStateHolder != null && mStateHolder.transferlist != null) {
    		mIsFirstSetReminderFlag = AbbusApplication.getInstance().getReminderManager().
    				isTransferReminder(mStateHolder.transferlist.getTransferHash(mStateHolder.index), 
    									0) ? false : true; 
    	}
	}
	
	private void findView() {
        mList = (ListView) findViewById(R.id.list);
    }
	
	/**
	 * A first setup gets an active submit button at once; an edit starts disabled and
	 * refreshRightActionIcon enables it after a change.
	 */
	private void ensureUi() {
		if(mIsFirstSetReminderFlag) {
			addActionBarButton("submit", R.drawable.icon_submit);
			setOnActionClickListener(mOnActionClickListener);
		} else {
			adDdisabledActionBarButton(R.drawable.icon_submit_disabled);
		}
	}
	
	@Override
	protected void onActionBarBack() {
        dealBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down so dealBack can ask about unsaved edits instead of the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dealBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Shared by the hardware back key and the action bar back, so both paths ask before dropping
     * edits.
     */
    private void dealBack() {
		if(isReminderDataHasChange()) {
   	        showEnsureBackDialog();
	   	} else {
   	        finish();
   	   	}
    }
    
    //弹出是否放弃修改对话框
    private void showEnsureBackDialog() {
    	new AlertDialog.Builder(this)
    	.setMessage("您的修改未提交，确定要放弃修改？")
    	.setNeutralButton("否", null)
    	.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}
	
	
	/**
	 * Does nothing on a first setup, where the button stays active; on an edit it toggles between
	 * active and disabled as the rows differ from the snapshot.
	 */
	private void refreshRightActionIcon() {
		if(!mIsFirstSetReminderFlag) {
			if(isReminderDataHasChange()) {
				addActionBarButton("submit", R.drawable.icon_submit);
				setOnActionClickListener(mOnActionClickListener);
			} else {
				adDdisabledActionBarButton(R.drawable.icon_submit_disabled);
			}
		}
	}

	/**
	 * Submission runs in three stages: reject a first setup where every row is paused, reject any
	 * active row without coordinates, then store all rows and close.
	 */
	private void onSubmitClick() {
		//对上面的选项进行校验
		//当第一次提醒时，上面的修改选项中有一个可以提交的才能提交
		if(mNewStations.size() == mReminderDataList.size()) {
			int closeItem = 0;
			for(int i = 0; i< mNewStations.size(); i++) {
				ReminderData data = mNewStations.get(i);
				if(data.getState() == 0) {
					closeItem++;
				}
			}
			// For example, two new rows both switched to paused give closeItem 2 equal to size 2,
			// so nothing is saved and a failure toast appears.
			if(closeItem == mNewStations.size() && mIsFirstSetReminderFlag) {
				UIUtils.showShortToast(this, R.string.reminder_set_fail);
				return;
			}
		}
		
		ArrayList<ReminderData> reminderDataList = new ArrayList<ReminderData>();
		reminderDataList.addAll(mAddedRunningStations);
		reminderDataList.addAll(mPauseStations);
		reminderDataList.addAll(mNewStations);
		for(ReminderData data : reminderDataList) {
			// A zero latitude or longitude marks a stop whose coordinates could not be decoded in
			// initReminderDataList; paused rows may keep it, active ones block the whole submit.
			if(data.getCoordLat() == 0 || data.getCoordLong() == 0) {
				//打开的选项又没有提醒坐标，报错提醒
				if(data.getState() == 1) {
					UIUtils.showShortToast(TransferReminderInputActivity.this, 
							"抱歉，站点  "+data.getStopName()+"  无具体坐标，无法提供到站提醒服务");
					return;
				}
			} 
		}
		
		// All rows get the same current time, including unchanged running and paused ones, since
		// the full list is written again.
		for(ReminderData data : reminderDataList) {
			data.setAddTime(System.currentTimeMillis());
		}
		if(reminderDataList.size() > 0) {
			ReminderUtils.addReminder(reminderDataList);
			if(mIsFirstSetReminderFlag) {
				UIUtils.showShortToast(this, R.string.reminder_set_success);
			} else {
				UIUtils.showShortToast(this, R.string.reminder_alter_success);
			}
			finish();
		} 
		// The refresh broadcast is sent whenever this point is reached, including after finish has
		// been requested above.
		sendBroadcast(new Intent("com.draronia.abbus.action.refresh.reminder.icon"));
	}
	
	/**
	 * Compares rows by position against the deep copy taken in refresh, looking only at state and
	 * notify distance; an empty snapshot or a size mismatch counts as unchanged.
	 */
	private boolean isReminderDataHasChange() {
		if(mPrimitiveReminderDataList == null || mPrimitiveReminderDataList.size() <= 0
				|| mPrimitiveReminderDataList.size() != mReminderDataList.size()) {
			return false;
		}
		
		for(int i = 0; i< mPrimitiveReminderDataList.size(); i++) {
			ReminderData primitiveData = mPrimitiveReminderDataList.get(i);
			ReminderData submitData = mReminderDataList.get(i);
			if(!(primitiveData.getState() == submitData.getState() 
					&& primitiveData.getNotifyDistance() == submitData.getNotifyDistance())) {
				return true;
			} 
		}
		return false;
		
	}
    
	 /**
	  * The three category lists must be built after initReminderDataList fills the rows, and the
	  * snapshot must come after them, because the database lookups overwrite state and distance on
	  * the rows.
	  */
	 public void refresh(TransferList result, int index) {
		 Log.d("temp","到站提醒index = "+index);
	        //初始化mReminderDataList
	        initReminderDataList(result.transferList.get(index),mReminderDataList);
	        mAddedRunningStations = getAddedRunningStations(mReminderDataList);
	        mPauseStations = getPauseStations(mReminderDataList);
	        mNewStations = getNewStations(mReminderDataList);
	        // A deep copy is needed; a plain copy would share ReminderData objects with the edited
	        // list and never show a change.
	        mPrimitiveReminderDataList = (ArrayList<ReminderData>) ArrayUtils.deepCopyList(mReminderDataList);
	        ReminderAdapter adapter = new ReminderAdapter(mReminderDataList);
	        mList.setAdapter(adapter);
	 }
	 
	 //更改页面选项的数据状态
	 public void modifyStaioinsInCurrentPage(ReminderData moidfiedData) {
			for(ReminderData runningData : mAddedRunningStations) {
				if(runningData.isEquals(moidfiedData)) {
					runningData.setState(moidfiedData.getState());
					runningData.setNotifyDistance(moidfiedData.getNotifyDistance());
					return;
				}
			}
			
			for(ReminderData pauseData : mPauseStations) {
				if(pauseData.isEquals(moidfiedData)){
					pauseData.setState(moidfiedData.getState());
					pauseData.setNotifyDistance(moidfiedData.getNotifyDistance());
					return;
				}
			}
			
			for(ReminderData newData : mNewStations) {
				if(newData.isEquals(moidfiedData)){
					newData.setState(moidfiedData.getState());
					newData.setNotifyDistance(moidfiedData.getNotifyDistance());
					return;
				}
			}
		}
		
	 //过滤出在当前选项(allOptionsStations)中已经是运行数据库中对应数据链表睁开的数据项
		private ArrayList<ReminderData> getAddedRunningStations(ArrayList<ReminderData> allOptionsStations) {
			ArrayList<ReminderData> addedRunningStationsInOption = new ArrayList<ReminderData>();
			ReminderManager mReminderManager = AbbusApplication.getInstance().getReminderManager();
			Cursor cursor = mReminderManager.queryInProgressReminders();
			List<ReminderInfo> allRunningStations = ReminderInfo.createListFromCursor(cursor);
			// The rows are built from the cursor before it is closed, so the list can be used
			// after close.
			cursor.close();
			for(ReminderData data : allOptionsStations){
				ReminderInfo info = isDataInReminderInfos(data, allRunningStations);
				if(info != null) {
					data.setState(1);
					data.setNotifyDistance(info.mNotifyDistance);
					data.setAddTime(System.currentTimeMillis());
					addedRunningStationsInOption.add(data);
				}
			}
			return addedRunningStationsInOption;
		}
		
		//过滤出在当前选项(allOptionsStations)中已经是暂停提醒数据库中对应数据链表中的数据项
		private ArrayList<ReminderData> getPauseStations(ArrayList<ReminderData> allOptionsStations) {
			ArrayList<ReminderData> pauseStationsInOption = new ArrayList<ReminderData>();
			ReminderManager mReminderManager = AbbusApplication.getInstance().getReminderManager();
			Cursor cursor = mReminderManager.queryPauseReminders();
			List<ReminderInfo> allPauseStations = ReminderInfo.createListFromCursor(cursor);
			cursor.close();
			// Matching rows are set to state 0 and keep the saved distance, so they show as
			// paused.
			for(ReminderData data : allOptionsStations) {
				ReminderInfo info = isDataInReminderInfos(data, allPauseStations);
				if(info != null) {
					data.setState(0);
					data.setNotifyDistance(info.mNotifyDistance);
					data.setAddTime(System.currentTimeMillis());
					pauseStationsInOption.add(data);
				}
			}
			return pauseStationsInOption;
		}
		
		//获取当前新站点，既不是运行提醒站点 也不是暂停提醒站点
		private ArrayList<ReminderData> getNewStations(ArrayList<ReminderData> allOptionsStations){
			ArrayList<ReminderData> newStationsInOption = new ArrayList<ReminderData>();
			for(ReminderData data : allOptionsStations){
				if(mAddedRunningStations.contains(data) || mPauseStations.contains(data)) {
					continue;
				}
				newStationsInOption.add(data);
			}
			return newStationsInOption;
		}
		
		//判断当前数据是否在所给集合中
		private ReminderInfo isDataInReminderInfos(ReminderData data,List<ReminderInfo> allRunningStations) {
			for(ReminderInfo info : allRunningStations) {
				if(data.getStopName().equals(info.mTitle) 
						&& data.getCoordLat() == info.mLatE6
						&& data.getCoordLong() == info.mLngE6) {
					return info;
				}
			}
			return null;
		}
		
		/**
		 * Builds one row per bus segment. Line names are joined with "、" and stop counts as "n站/".
		 * For example, passDepotName "A B C D" gives 4 tokens, so "3站/"; the last separator is
		 * then removed. The stop name is the last token of the first bus.
		 */
		private void initReminderDataList(TransferList.BusClusterData result, ArrayList<ReminderData> reminderDataList) {
			int busSegmentSize = result.segmentList.size();
			if(busSegmentSize > 0) {
				int currentBusSegment = 0;
				for(TransferList.BusSegmentData busSegmentData : result.segmentList) {
					currentBusSegment += 1;
					ReminderData rd = new ReminderData();
					StringBuffer allLineName = new StringBuffer();
					StringBuffer allPassDepotSum = new StringBuffer();
					
					for(TransferList.Bus bus : busSegmentData.busList) {
						allLineName.append(bus.name+"、");
						allPassDepotSum.append((bus.passDepotName.split(" ").length - 1) +"站/");
					}
					// Both buffers end with one separator after the loop; this needs at least one
					// bus in the segment.
					allPassDepotSum.deleteCharAt(allPassDepotSum.length() - 1);
					allLineName.deleteCharAt(allLineName.length() - 1);
					rd.setLineName(allLineName.toString());
					rd.setStations(allPassDepotSum.toString());
					String[] passDepotNames = busSegmentData.busList.get(0).passDepotName.split(" ");
					rd.setStopName(passDepotNames[passDepotNames.length - 1]) ;
					try {
						// Only the last two comma-separated values are decoded as the final stop's
						// point; coords[1] is latitude and coords[0] longitude, each stored times
						// 1E6, so 39.9 becomes 39900000.
						String[] busLastStationCoord = busSegmentData.busList.get(0).passDepotCoordinate.split(",");
						if (busLastStationCoord != null) {
							if (busLastStationCoord.length >= 2) {
								CoorTrans coorTrans = new CoorTrans();
								double[] coords = coorTrans.decode(new String[] {
										busLastStationCoord[busLastStationCoord.length - 2],
										busLastStationCoord[busLastStationCoord.length - 1] });
								rd.setCoordLat(((int) (coords[1] * 1E6)));
								rd.setCoordLong(((int) (coords[0] * 1E6)));
							}
						}

					} catch (Exception e) {
					}
					// New rows start active with the distance at index 1 of REMINDER_DISTANCE; the
					// database lookups in refresh may override this.
					rd.setState(1);
					rd.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[1]);
					rd.setType(0);
					rd.setHash(mStateHolder.transferlist.getTransferHash(mStateHolder.index));
					rd.setIndex(mStateHolder.index);
					// Only the row for the last segment is marked as the destination stop type 1;
					// all earlier rows are transfer stops type 0.
					if(currentBusSegment == busSegmentSize) {
						rd.setStationType(1);
					} else {
						rd.setStationType(0);
					}
					reminderDataList.add(rd);
				}
			}
		}
		
		@SuppressWarnings("unused")
		private void testPrintReminderData(ReminderData rd) {
			System.out.println("lineName=" + rd.getLineName() + ";stopName="
					+ rd.getStopName() + "state=" + rd.getState() + ";coordLat="
					+ rd.getCoordLat() + "coordLong=" + rd.getCoordLong());
		}
	    
	 private void requestTransferCoord() {
	        // The previous task is cancelled first so only one coordinate request is running at a
	        // time.
	        if (mCoordTask != null) {
	            mCoordTask.cancel(true);
	        }
	        mCoordTask = new TransferCoordTask(new ReminderTransferCoordTaskListener(this, 
	        		R.string.getting_coords,R.string.loading, mStateHolder.start,mStateHolder.end, 
	        		mStateHolder.startxy, mStateHolder.endxy, mStateHolder.getQueryIndex()),
	        		AbbusApplication.getInstance().getSettingsManager().getCity(), 
	                mStateHolder.start, mStateHolder.end, mStateHolder.startxy,
	                mStateHolder.endxy,
	                AbbusApplication.getInstance().getSettingsManager()
	                        .getLastTransferSearchSortType(), mSearchParasm, mStateHolder.getQueryIndex());
	        mCoordTask.execute();
	    }
	 
	 /**
	  * Shows the rows; the last row gets the end icon and no arrow, and each distance label opens
	  * a popup for that row.
	  */
	 private class ReminderAdapter extends BaseAdapter{
	
		 private ListView mPopupWindowLv;
		 private PopupWindow mPopupWindow;
		 private ArrayList<ReminderData> mListData;
		 private PopupWindowListViewAdapter mAdapter;
		 public ReminderAdapter(ArrayList<ReminderData> list) {
			this.mListData = list;
		 }
		
		@Override
		public int getCount() {
			return mListData == null ? 0:mListData.size();
		}
	
		@Override
		public Object getItem(int positoin) {
			return mListData == null ? null : mListData.get(positoin);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_reminder_input, null);
			}
			
			ReminderData data = (ReminderData) getItem(position);
			// The row object is attached to the distance label so the click listener finds the row
			// it belongs to.
			convertView.setTag(data);
			ImageView reminderIconIv = (ImageView) convertView.findViewById(R.id.reminderIconIv);
			if(position < mListData.size() - 1) {
				reminderIconIv.setImageResource(R.drawable.icon_reminder_transfer);
			} else {
				reminderIconIv.setImageResource(R.drawable.icon_reminder_end);
			}
			
			if(!TextUtils.isEmpty(data.getStopName())) {
				TextView stationTv = (TextView) convertView.findViewById(R.id.stationTv);
				stationTv.setText(data.getStopName());
			}
			
			if(!TextUtils.isEmpty(data.getLineName())) {
				TextView lineTv = (TextView) convertView.findViewById(R.id.lineTv);
				lineTv.setText(data.getLineName());
			}
			
			TextView distanceTv = (TextView) convertView.findViewById(R.id.distanceTv);
			// The text at index 1 is the fallback for states other than 1 and 0; active rows show
			// their own distance and paused rows show the text at index 3.
			distanceTv.setText(AbbusSettings.REMINDER_DISTANCE_DES[1]);
			if(data.getState() == 1) {
				distanceTv.setText("提前"+data.getNotifyDistance()+"米");
			}else if(data.getState() == 0) {
				distanceTv.setText(AbbusSettings.REMINDER_DISTANCE_DES[3]);
			}
			distanceTv.setTag(data);
			distanceTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ReminderData data = (ReminderData) v.getTag();
					popupSelectDistanceWindow(v,data);
				}
			});
			
			ImageView arrowsIv = (ImageView) convertView.findViewById(R.id.arrowsIv);
			if(position < mListData.size() - 1) {
				arrowsIv.setVisibility(View.VISIBLE);
			} else {
				arrowsIv.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * A new list and popup are made on each click, 300 pixels wide and focusable; the
		 * transparent background lets a touch outside close it.
		 */
		private void popupSelectDistanceWindow(View v,ReminderData data) {
			if(v != null) {
				mPopupWindowLv = new ListView(TransferReminderInputActivity.this);
				mPopupWindowLv.setFadingEdgeLength(0);
				mPopupWindowLv.setDivider(null);
				mPopupWindowLv.setVerticalScrollBarEnabled(false);
				mAdapter = new PopupWindowListViewAdapter(v);
				mPopupWindowLv.setAdapter(mAdapter);
				mPopupWindow = new PopupWindow(mPopupWindowLv, 300, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
				mPopupWindow.showAsDropDown(v, 0,0);
				setPopupWindowLvOnItemClick(v, data);
			} 
		}

		private void setPopupWindowLvOnItemClick(View v,final ReminderData data) {
			final TextView tv = (TextView) v;
			mPopupWindowLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mPopupWindow.dismiss();
					// Picking the option the label already shows does nothing beyond closing the
					// popup.
					if(!tv.getText().toString().trim().equals(AbbusSettings.REMINDER_DISTANCE_DES[position])) {
						// The last option pauses the row; it skips the location check because no
						// distance needs to be reached.
						if(position == AbbusSettings.REMINDER_DISTANCE_DES.length - 1) {
							tv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
							data.setState(0);
							data.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[position]);
							modifyStaioinsInCurrentPage(data);
							refreshRightActionIcon();
						} else {
							 if (mLocation != null) {
								 float[] results = new float[1];
							     // The straight-line distance in metres from the cached location
							     // to the stop is rounded by "##0"; for example, 812.6 becomes
							     // 813, and a 1000 metre option is then refused because 813 is
							     // within it.
							     Location.distanceBetween(mLocation.getLatitude(),
											 mLocation.getLongitude(), ((double)data.getCoordLat()/1E6),
											 ((double)data.getCoordLong()/1E6), results);
							     DecimalFormat fnum = new DecimalFormat("##0"); 
							     String realityDistanceStr = fnum.format(results[0]);
							     int realityDistance = ParserUtils.parserInt(realityDistanceStr);
								 if(realityDistance <= AbbusSettings.REMINDER_DISTANCE[position]) {
									 UIUtils.showShortToast(TransferReminderInputActivity.this, "您距离提醒站"+realityDistance+"米，已小于设置距离");
								 } else {
									 tv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
									 data.setState(1);
									 data.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[position]);
									 modifyStaioinsInCurrentPage(data);
									 refreshRightActionIcon();
								 }
							 } else {
								    tv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
									data.setState(1);
									 data.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[position]);
									 modifyStaioinsInCurrentPage(data);
									 refreshRightActionIcon();
							 }
						}
					}
				}
				
			});
		}
	 }
	 
	/**
	 * Lists every distance text; the option matching the clicked label's current text is shown
	 * gray.
	 */
	private class  PopupWindowListViewAdapter extends BaseAdapter {
		private View mReferenceView;
		public PopupWindowListViewAdapter(View referenceView ) {
			this.mReferenceView = referenceView;
		}

		@Override
		public int getCount() {
			return AbbusSettings.REMINDER_DISTANCE_DES.length;
		}
	
		@Override
		public Object getItem(int position) {
			return AbbusSettings.REMINDER_DISTANCE_DES[position];
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_popupwindow, null);
			}
			TextView itemTv = (TextView) convertView.findViewById(R.id.itemTv);
			itemTv.setTextColor(Color.BLACK);
			if(((TextView)mReferenceView).getText().toString().equals(AbbusSettings.REMINDER_DISTANCE_DES[position])){
				itemTv.setTextColor(Color.GRAY);
			}
			itemTv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
			return convertView;
		}
		
	}
}
