/*
 * Shows every city's offline bus data package in an expandable list, lets the user start, pause,
 * resume, refresh or delete each package's download, and keeps the rows in step with the download
 * database. Group 0 holds the rows read from the database cursor. Each other group is a province
 * whose city rows are built from the static city config arrays; the same objects also sit in a
 * flat list that the filter box searches. A self-reposting handler task requeries the cursor every
 * REFRESH_DELAY ms and copies each database row's download state onto the matching province row by
 * Chinese city name, then redraws the list adapters and the current-city header. Starting a
 * download goes through a server query whose result reaches a listener shared with a startup query
 * for every city. Three fold maps record which rows have their detail panel open: one map per
 * group, one for the filter list, and one for the current city.
 */
package com.draronia.abbus.offlinedata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseExpandableListActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.dowanload.BreakpointDownloader;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.widget.OnActionClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineDataDownloadManagerActivity extends BaseExpandableListActivity implements
		View.OnClickListener
{

	/**
	 * Delay in milliseconds used both for the first post of the startup tasks and as the period of
	 * the refresh timer.
	 */
	private static int REFRESH_DELAY = 1000;
	private Context mContext = OfflineDataDownloadManagerActivity.this;
	private LinearLayout mNormalCityLl;
	private View mContentView;
	private MyExpandableListAdapter mMyExpandableListAdapter;
	private ExpandableListView mExpandableListView;
	/**
	 * Chinese name of the city chosen in settings; onResume compares it with settings to spot a
	 * city change.
	 */
	private String mCurrentCity;
	/**
	 * Row shown in the header above the list for the current city; null when that city is not in
	 * the config arrays, in which case the header is not bound.
	 */
	private OfflineData mCurrentOfflineData;
	private EditText mFilterCityNameEdit;
	/**
	 * Stays open for the life of the activity so refreshCursor can requery it on each tick; it is
	 * closed in onDestroy.
	 */
	private Cursor mAllDbOfflineDataCursor;
	private OfflineDataAndDownloaderManager mOfflineDataDownloaderManager;
	private OfflineDataDao mOfflineDataDao;
	private ListView mSearchCityLv;
	private FilterCityListAdapter mFilterCityListAdapter;
	private FilterCityEditTextWatcher mFilterCityEditTextWatcher;
	/**
	 * Tells the shared task listener whether a result is the all-cities size query or a
	 * single-city download request; set true only for the length of a delegated call.
	 */
	private boolean mIsRequestAllOfflineData;
	/**
	 * Row targeted by the latest download request; the shared listener reads it when the
	 * single-city query completes.
	 */
	private OfflineData mReadyDownloadOfflineData;
	/**
	 * Keyed by group title, each value maps a city's Chinese name to whether its detail panel is
	 * expanded.
	 */
	private Map<String, Map<String, Boolean>> mNormalCityFoldViewStatusMaps;
	private Map<String, Boolean> mFilterCityFoldViewStatusMap;
	private Map<String, Boolean> mCurrentCityFoldViewStatusMap;

	/**
	 * Rebuilt from the cursor on each refresh, and the same list instance is installed as group
	 * 0's children.
	 */
	private List<OfflineData> mDbOfflineDataCityList;
	/**
	 * Filled by the text watcher; the filter adapter reads it through
	 * mFinalFilterOfflineDataCityList once the two fields point to the same list.
	 */
	private List<OfflineData> mTempFilterOfflineDataCityList;
	private List<OfflineData> mFinalFilterOfflineDataCityList;
	/**
	 * Flat list holding the same OfflineData objects as province groups 1 and up, so changes made
	 * through it also show in the expandable list.
	 */
	private List<OfflineData> mNativeOfflineDataCityList;

	/**
	 * Parallel to mChildDataList: index i holds a group title and the child rows for that group.
	 */
	private List<String> mGroupDataList;
	private List<List<OfflineData>> mChildDataList;

	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			}
		};
	};
	/**
	 * Reacts to the right action bar button, which refreshRightActionBar registers under the same
	 * "submit" mark.
	 */
	private OnActionClickListener mOnActionClickListener = new OnActionClickListener()
	{

		@Override
		public void onClickAction(String actionMark, int actionPosition)
		{
			if ("submit".equals(actionMark))
			{
				gotoSwitchSearchModeActivity();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters here: the maps must exist before initAllOfflineData, because step4 writes
		// to the current-city fold map. The group list must be built before its fold maps are
		// initialised, and the views must be found before ensureUi binds adapters to them.
		super.onCreate(savedInstanceState);
		mCurrentCity = AbbusApplication.getInstance().getSettingsManager().getCity();
		mOfflineDataDao = new OfflineDataDao(mContext);
		mOfflineDataDownloaderManager = OfflineDataAndDownloaderManager.getInstance(mContext);
		setContentView(R.layout.activity_offline_data_download_manager);
		setTitle(R.string.offline_data_manager);
		mContentView = getWindow().getDecorView();

		mTempFilterOfflineDataCityList = new ArrayList<OfflineData>();
		mFinalFilterOfflineDataCityList = new ArrayList<OfflineData>();
		mNormalCityFoldViewStatusMaps = new HashMap<String, Map<String, Boolean>>();
		mFilterCityFoldViewStatusMap = new HashMap<String, Boolean>();
		mCurrentCityFoldViewStatusMap = new HashMap<String, Boolean>();

		initAllOfflineData();
		initNormalCityFoldViewStatusMaps();
		findView();
		ensureUi();
		// The all-cities size query and the refresh timer both start one REFRESH_DELAY after
		// creation instead of running during onCreate.
		if (mGetAllOfflineDataTask != null)
		{
			mHandler.postDelayed(mGetAllOfflineDataTask, REFRESH_DELAY);
		}
		if (mTimerRefreshTask != null)
		{
			mHandler.postDelayed(mTimerRefreshTask, REFRESH_DELAY);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The first-visit prompt dialog clears its own settings flag, so it is shown at most once.
		boolean isNeedPromptDownload = AbbusApplication.getInstance().getSettingsManager()
				.getIsNeedPromptDownload();
		if (isNeedPromptDownload)
		{
			showFirstPromptDownloadDialog();
		}
		String city = AbbusApplication.getInstance().getSettingsManager().getCity();
		// When the city changed in settings while this screen was paused, the header row is looked
		// up again. It is nulled first so the header stays unbound if the new city is not in the
		// config.
		if (!city.equals(mCurrentCity))
		{
			mCurrentCity = city;
			mCurrentOfflineData = null;
			step4InitCurrenCityOfflineData();
		}
		refreshCurrrentCityView();
		refreshRightActionBar();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isHandle = false;
		// Back goes through dealBack so the offline-mode reminder can be shown before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			dealBack();
			isHandle = true;
		} else
		{
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		View btnBack = findViewById(R.id.btn_back);
		// The layout's back button uses the same handler as the hardware back key.
		btnBack.setOnClickListener(this);

	}

	protected void onDestroy()
	{
		// The timer is removed before the cursor is closed; otherwise it would keep reposting
		// itself after the activity is gone.
		if (mTimerRefreshTask != null)
		{
			mHandler.removeCallbacks(mTimerRefreshTask);
		}
		if (mAllDbOfflineDataCursor != null && !mAllDbOfflineDataCursor.isClosed())
		{
			mAllDbOfflineDataCursor.close();
		}
		super.onDestroy();
	}

	/**
	 * Steps must run in this order: group 0 needs the database list, the flat list skips group 0,
	 * and the current city is looked up in the flat list.
	 */
	private void initAllOfflineData()
	{
		step1InitAllDbOfflineDataList();
		step2InitGroupAndChildDataList();
		step3InitNativeFileterData();
		step4InitCurrenCityOfflineData();
	}

	private void step3InitNativeFileterData()
	{
		mNativeOfflineDataCityList = new ArrayList<OfflineData>();
		// Starts at 1 to skip group 0 (database rows), so only config-built province rows are
		// collected; for example, provinces with 3 and 2 cities give a flat list of 5.
		for (int i = 1; i < mChildDataList.size(); i++)
		{
			List<OfflineData> offlineDatas = mChildDataList.get(i);
			for (int j = 0; j < offlineDatas.size(); j++)
			{
				mNativeOfflineDataCityList.add(offlineDatas.get(j));
			}
		}

	}

	private void step1InitAllDbOfflineDataList()
	{
		// The cursor is kept in a field rather than closed, because every later refresh requeries
		// it.
		mAllDbOfflineDataCursor = mOfflineDataDao.queryAllOfflineData();
		mDbOfflineDataCityList = OfflineDataDao.corverCusorToOfflineDataList(mAllDbOfflineDataCursor);
	}

	private void step4InitCurrenCityOfflineData()
	{
		// The loop does not break, so if a name appeared twice the last match would win; the
		// matched city starts collapsed.
		for (int i = 0; i < mNativeOfflineDataCityList.size(); i++)
		{
			OfflineData offlineData = mNativeOfflineDataCityList.get(i);
			if (mCurrentCity.equals(offlineData.mCityChineseName))
			{
				mCurrentOfflineData = offlineData;
				mCurrentOfflineData.mFileSize = offlineData.mFileSize;
				mCurrentCityFoldViewStatusMap.put(mCurrentCity, false);
			}
		}

	}

	private void step2InitGroupAndChildDataList()
	{
		mGroupDataList = new ArrayList<String>();
		mChildDataList = new ArrayList<List<OfflineData>>();
		// Config sizes are keyed by Chinese city name; a city with no entry gets size 0 until a
		// database row or a later size query supplies one.
		Map<String, Long> offlineDataSizeMap = AbbusApplication.getInstance().getAbCityConfig().getOfflineDataSize();
		for (int i = 0; i < ABLocalCityConfig.provinces.length; i++)
		{
			List<OfflineData> childrenData = new ArrayList<OfflineData>();
			mGroupDataList.add(ABLocalCityConfig.provinces[i]);
			String[] cityChineseName = ABLocalCityConfig.citys[i];
			String[] cityPinyinName = ABLocalCityConfig.cityPinyinName[i];
			String[] citySimpleName = ABLocalCityConfig.citySimpleName[i];
			// The three name arrays are indexed in parallel with the provinces array, and the loop
			// bound comes from the simple-name array.
			for (int j = 0; j < citySimpleName.length; j++)
			{
				long size = 0;
				if (offlineDataSizeMap.containsKey(cityChineseName[j]))
				{
					size = offlineDataSizeMap.get(cityChineseName[j]).longValue();
				}
				OfflineData offlineDataCity = new OfflineData(cityChineseName[j], cityPinyinName[j],
						citySimpleName[j], size);
				childrenData.add(offlineDataCity);
			}

			mChildDataList.add(childrenData);
		}
		// Inserting the database group at index 0 shifts every province up by one, so provinces[0]
		// becomes group 1.
		mGroupDataList.add(0, "下载城市");
		mChildDataList.add(0, mDbOfflineDataCityList);
	}

	private void refreshCursor()
	{
		// Does nothing once the cursor is closed. Otherwise it requeries, merges the new rows into
		// every list, and only then redraws, so the adapters see the merged data.
		if (mAllDbOfflineDataCursor != null && !mAllDbOfflineDataCursor.isClosed())
		{
			mAllDbOfflineDataCursor.requery();
			refreshAllOfflineData();

			refreshCurrrentCityView();
			if (mMyExpandableListAdapter != null)
			{
				mMyExpandableListAdapter.notifyDataSetChanged();
			}
			if (mFilterCityListAdapter != null)
			{
				mFilterCityListAdapter.notifyDataSetChanged();
			}
		}
	}

	private void refreshAllOfflineData()
	{
		// The database list must be rebuilt first because the three later steps all match against
		// it.
		refreshAllDbOfflineDataList();
		refreshAllNativeOfflineDataList();
		refreshCurrenCityOfflineData();
		refreshGroupAndChildDataList();

	}

	private void refreshAllDbOfflineDataList()
	{
		mDbOfflineDataCityList = OfflineDataDao.corverCusorToOfflineDataList(mAllDbOfflineDataCursor);

	}

	private void refreshAllNativeOfflineDataList()
	{
		// Matching is by Chinese city name; each matched province row takes the download fields
		// from its database row. An unmatched row is reset and its filter panel collapsed, so a
		// deleted package shows as not downloaded again.
		for (int i = 0; i < mNativeOfflineDataCityList.size(); i++)
		{
			OfflineData nativeOfflineData = mNativeOfflineDataCityList.get(i);
			boolean isDownloadOfflineData = false;
			for (OfflineData dbOfflineData : mDbOfflineDataCityList)
			{
				if (nativeOfflineData.mCityChineseName.equals(dbOfflineData.mCityChineseName))
				{
					nativeOfflineData.mUrl = dbOfflineData.mUrl;
					nativeOfflineData.mFileSize = dbOfflineData.mFileSize;
					nativeOfflineData.mUpdateDate = dbOfflineData.mUpdateDate;
					nativeOfflineData.mMd5 = dbOfflineData.mMd5;
					nativeOfflineData.mDownloadNetType = dbOfflineData.mDownloadNetType;
					nativeOfflineData.mSavedFileName = dbOfflineData.mSavedFileName;
					nativeOfflineData.setDownloadStatus(dbOfflineData.getDownloadStatus());
					nativeOfflineData.mCompelteSize = dbOfflineData.mCompelteSize;
					isDownloadOfflineData = true;
				}
			}
			if (!isDownloadOfflineData)
			{
				if (mFilterCityFoldViewStatusMap.containsKey(nativeOfflineData.mCityChineseName))
				{
					mFilterCityFoldViewStatusMap.put(nativeOfflineData.mCityChineseName, false);
				}
				nativeOfflineData.resetOfflineData();
			}

		}

	}

	private void refreshCurrenCityOfflineData()
	{
		// Nothing is in the header when the settings city is not in the config.
		if (mCurrentOfflineData == null)
		{
			return;
		}
		boolean isDownloadOfflineData = false;
		// A match replaces the header row with the database object itself, so the header shows
		// that row's live status. Each refresh swaps in the newly built database object.
		for (OfflineData dbOfflineData : mDbOfflineDataCityList)
		{
			if (mCurrentOfflineData.mCityChineseName.equals(dbOfflineData.mCityChineseName))
			{
				mCurrentOfflineData = null;
				mCurrentOfflineData = dbOfflineData;
				isDownloadOfflineData = true;
			}
		}
		// With no database row the header row is reset and its panel collapsed.
		if (!isDownloadOfflineData)
		{
			mCurrentOfflineData.resetOfflineData();
			if (mCurrentCityFoldViewStatusMap.containsKey(mCurrentOfflineData.mCityChineseName))
			{
				mCurrentCityFoldViewStatusMap.put(mCurrentOfflineData.mCityChineseName, false);
			}
		}

	}

	private void refreshGroupAndChildDataList()
	{
		// Group 0's fold map is pruned before its child list is replaced, so fold state survives
		// only for cities still in the database.
		refreshNormalCityFoldViewStatusMaps();
		mChildDataList.remove(0);
		mChildDataList.add(0, mDbOfflineDataCityList);
		Map<String, Long> offlineDataSizeMap = AbbusApplication.getInstance().getAbCityConfig().getOfflineDataSize();
		// Every row, group 0 included, first takes its size from the config map and then, if a
		// database row matches, the database size and download fields. Group 0 rows match
		// themselves, so their values stay the same.
		for (int i = 0; i < mChildDataList.size(); i++)
		{
			List<OfflineData> list = mChildDataList.get(i);
			for (int j = 0; j < list.size(); j++)
			{
				OfflineData childOfflineData = list.get(j);
				if (offlineDataSizeMap.containsKey(childOfflineData.mCityChineseName))
				{
					long newSize = offlineDataSizeMap.get(childOfflineData.mCityChineseName).longValue();
					childOfflineData.mFileSize = newSize;
				}

				boolean isDownloadOfflineData = false;
				for (OfflineData dbOfflineData : mDbOfflineDataCityList)
				{
					if (childOfflineData.mCityChineseName.equals(dbOfflineData.mCityChineseName))
					{
						childOfflineData.mUrl = dbOfflineData.mUrl;
						childOfflineData.mFileSize = dbOfflineData.mFileSize;
						childOfflineData.mSavedFileName = dbOfflineData.mSavedFileName;
						childOfflineData.setDownloadStatus(dbOfflineData.getDownloadStatus());
						childOfflineData.mCompelteSize = dbOfflineData.mCompelteSize;
						isDownloadOfflineData = true;
					}
				}
				// Rows with no database entry are reset and collapsed in the fold map of their own
				// group, found by the group title at index i.
				if (!isDownloadOfflineData)
				{
					childOfflineData.resetOfflineData();
					for (int k = 0; k < mNormalCityFoldViewStatusMaps.size(); k++)
					{
						Map<String, Boolean> chileMap = mNormalCityFoldViewStatusMaps.get(mGroupDataList.get(i));
						if (chileMap.containsKey(childOfflineData.mCityChineseName))
						{
							chileMap.put(childOfflineData.mCityChineseName, false);
						}
					}
				}

			}
		}

	}

	private void initNormalCityFoldViewStatusMaps()
	{
		// Every group gets its own map with every city collapsed; the map's key is the group
		// title, so getChildView finds it by title.
		for (int i = 0; i < mGroupDataList.size(); i++)
		{
			Map<String, Boolean> map = new HashMap<String, Boolean>();
			mNormalCityFoldViewStatusMaps.put(mGroupDataList.get(i), map);
			List<OfflineData> childList = mChildDataList.get(i);
			for (int j = 0; j < childList.size(); j++)
			{
				map.put(childList.get(j).mCityChineseName, false);
			}

		}
	}

	private void refreshNormalCityFoldViewStatusMaps()
	{
		// For example, an old group-0 map {A:true, B:false} with database rows [A, C] becomes
		// {A:true}; C has no entry, so creatChildView draws it collapsed until it is tapped.
		Map<String, Boolean> newMap = new HashMap<String, Boolean>();
		for (OfflineData data : mDbOfflineDataCityList)
		{
			Map<String, Boolean> oldMap = mNormalCityFoldViewStatusMaps.get(mGroupDataList.get(0));
			if (oldMap.containsKey(data.mCityChineseName))
			{
				newMap.put(data.mCityChineseName, oldMap.get(data.mCityChineseName));
			}
		}
		mNormalCityFoldViewStatusMaps.put(mGroupDataList.get(0), newMap);
	}

	private void findView()
	{
		mFilterCityNameEdit = (EditText) findViewById(R.id.cityNameEdit);
		mNormalCityLl = (LinearLayout) findViewById(R.id.normalCityLl);
		mSearchCityLv = (ListView) findViewById(R.id.searchCityLv);
		mExpandableListView = getExpandableListView();

	}

	private void ensureUi()
	{
		refreshCurrrentCityView();
		refreshRightActionBar();
		mMyExpandableListAdapter = new MyExpandableListAdapter();
		setListAdapter(mMyExpandableListAdapter);
		mFilterCityListAdapter = new FilterCityListAdapter();
		mSearchCityLv.setAdapter(mFilterCityListAdapter);
		initFilterCityNameEditText();
		// Touching either list hides the soft keyboard; returning false lets the list still scroll
		// and handle taps.
		mExpandableListView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hidesoftWare();
				return false;
			}
		});
		mSearchCityLv.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hidesoftWare();
				return false;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			dealBack();
			break;

		default:
			break;
		}

	}

	private void showFirstPromptDownloadDialog()
	{
		AbbusApplication.getInstance().getSettingsManager().setIsNeedPromptDownload(false);
		new AlertDialog.Builder(OfflineDataDownloadManagerActivity.this)
				.setMessage(R.string.prompt_download_msg).setPositiveButton("知道了", null).show();
	}

	private void refreshCurrrentCityView()
	{
		// Binds the current-city header views inside the activity's decor view with the same row
		// binder the lists use.
		creatChildView(mContentView, mCurrentOfflineData, mCurrentCityFoldViewStatusMap);
	}

	private void refreshRightActionBar()
	{
		int resId = R.string.offline;
		// Search mode 0 gives the online label; every other mode gives the offline label.
		if (AbbusApplication.getInstance().getSearchModeManager().getSearchMode() == 0)
		{
			resId = R.string.online;
		} else
		{
			resId = R.string.offline;
		}
		addActionBarButtonRight("submit", R.drawable.icon_dubble_arrow_right, resId);
		setOnActionClickListener(mOnActionClickListener);
	}

	private void initFilterCityNameEditText()
	{
		mFilterCityNameEdit.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false leaves focus and cursor handling to the EditText.
				return false;
			}
		});

		mFilterCityEditTextWatcher = new FilterCityEditTextWatcher();
		mFilterCityNameEdit.addTextChangedListener(mFilterCityEditTextWatcher);
	}

	/**
	 * Rebuilds the filter results on each text change, switching between the normal grouped list
	 * and the search list.
	 */
	private class FilterCityEditTextWatcher implements TextWatcher
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String inputCityName = mFilterCityNameEdit.getText().toString().trim();
			// Entering "000" turns on the download debug switch in settings and clears the box.
			// Clearing fires this watcher again with empty text, which brings back the normal
			// list.
			if ("000".equals(inputCityName))
			{
				AbbusApplication.getInstance().getSettingsManager().setDownloadOfflineDataDebugSwitch(true);
				mFilterCityNameEdit.setText("");
			} else
			{
				// Results and their fold state are rebuilt from scratch on each keystroke, so
				// panels opened in the previous result set close.
				mTempFilterOfflineDataCityList.clear();
				mFilterCityFoldViewStatusMap.clear();
				if (!TextUtils.isEmpty(inputCityName))
				{
					mNormalCityLl.setVisibility(View.GONE);
					mSearchCityLv.setVisibility(View.VISIBLE);

					// A case-insensitive substring match on Chinese, pinyin or simple name; only
					// the flat province list is searched, so each city appears once even if it
					// also has a database row.
					for (int i = 0; i < mNativeOfflineDataCityList.size(); i++)
					{
						OfflineData offlineData = mNativeOfflineDataCityList.get(i);
						if (offlineData.mCityChineseName.toLowerCase().contains(inputCityName.toLowerCase())
								|| offlineData.mCityPinyinName.toLowerCase().contains(inputCityName.toLowerCase())
								|| offlineData.mCitySimpleName.toLowerCase().contains(inputCityName.toLowerCase()))
						{
							mTempFilterOfflineDataCityList.add(offlineData);
						}
					}
					// 默认状态为false
					if (mTempFilterOfflineDataCityList != null && mTempFilterOfflineDataCityList.size() > 0)
					{
						for (int i = 0; i < mTempFilterOfflineDataCityList.size(); i++)
						{
							mFilterCityFoldViewStatusMap.put(mTempFilterOfflineDataCityList.get(i).mCityChineseName,
									false);
						}
					}
					refreshFileterListView();
				} else
				{
					// With empty input the grouped list comes back and the search list is hidden.
					mNormalCityLl.setVisibility(View.VISIBLE);
					mSearchCityLv.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}

	/**
	 * Serves mGroupDataList and mChildDataList directly; the ids are positions, reported as
	 * stable.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter
	{

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return mChildDataList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return mChildDataList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return mGroupDataList.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return mGroupDataList.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.list_item_offline_data_city_child, parent, false);
			}
			final OfflineData offlineData = (OfflineData) getChild(groupPosition, childPosition);
			// Each group's rows share that group's fold map, found by group title.
			final Map<String, Boolean> foldViewStatusMap = mNormalCityFoldViewStatusMaps.get(mGroupDataList
					.get(groupPosition));
			creatChildView(convertView, offlineData, foldViewStatusMap);
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.list_item_offline_data_city_parent, parent, false);
			}
			String title = (String) getGroup(groupPosition);
			TextView titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			titleTv.setText(title);
			TextView cityCountTv = (TextView) convertView.findViewById(R.id.cityCountTv);
			// Only the database group shows a count, as ready packages over rows. Finished or
			// update rows count as ready, so 2 ready rows out of 5 shows (2/5).
			int downloadCitySize = getDownloadCityCount(mChildDataList.get(groupPosition));
			int citySize = mChildDataList.get(groupPosition).size();
			if (groupPosition == 0)
			{
				cityCountTv.setVisibility(View.VISIBLE);
				cityCountTv.setText("(" + downloadCitySize + "/" + citySize + ")");
			} else
			{
				cityCountTv.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

	private void gotoSwitchSearchModeActivity()
	{
		Intent intent = new Intent(mContext, SwitchSearchModeActivity.class);
		startActivity(intent);
	}

	/**
	 * Shared by two flows. Single-city requests (flag false) show a progress dialog and start the
	 * download; the all-cities query (flag true) stores sizes and marks stale packages.
	 */
	private TaskListener<OfflineDataList> mAddDownloaderTaskListenr = new TaskListener<OfflineDataList>()
	{
		ProgressDialog progressDialog;

		@Override
		public void onTaskStart(TaskListener<OfflineDataList> task)
		{
			if (!mIsRequestAllOfflineData)
			{
				// The progress dialog appears only for single-city requests.
				progressDialog = UIUtils.showProgressDialog(OfflineDataDownloadManagerActivity.this, "", "添加离线数据下载");
			}
		}

		@Override
		public void onTaskComplete(TaskListener<OfflineDataList> task, OfflineDataList result, Exception e)
		{
			if (!mIsRequestAllOfflineData && progressDialog != null)
			{
				progressDialog.dismiss();
			}
			if (mIsRequestAllOfflineData)
			{
				mIsRequestAllOfflineData = false;
				// Runs only when more than one city comes back.
				if (result != null && result.mOfflineDataMap.size() > 1)
				{
					StringBuilder sb = new StringBuilder();
					int count = 0;
					// Builds "name:size" pairs joined by semicolons with no trailing separator;
					// for example, two entries give "A:10;B:20".
					for (Map.Entry<String, OfflineData> entry : result.mOfflineDataMap.entrySet())
					{

						sb.append(entry.getKey());
						sb.append(":");
						sb.append(entry.getValue().mFileSize);
						count++;
						if (count < result.mOfflineDataMap.size())
						{
							sb.append(";");
						}
					}
					AbbusApplication.getInstance().getAbCityConfig().saveOfflineDataSize(sb.toString());
					// A separate cursor is used for this pass and closed right away, so the field
					// cursor that the timer requeries is not touched.
					Cursor cursor = mOfflineDataDao.queryAllOfflineData();
					List<OfflineData> offlineDataList = OfflineDataDao.corverCusorToOfflineDataList(cursor);
					if (cursor != null)
					{
						cursor.close();
					}
					for (OfflineData dbData : offlineDataList)
					{
						if (result.mOfflineDataMap.containsKey(dbData.mCityChineseName))
						{
							OfflineData newData = result.mOfflineDataMap.get(dbData.mCityChineseName);
							// A finished package whose stored URL differs from the server's is
							// marked as needing an update and saved; refreshCursor then shows the
							// refresh action.
							if (OfflineData.STATUS_FINISHED == dbData.getDownloadStatus())
							{
								if (!newData.mUrl.equals(dbData.mUrl))
								{
									dbData.setDownloadStatus(OfflineData.STATUS_UPDATE);
									mOfflineDataDao.updateOfflineData(dbData);
								}
							}
						}
					}
					refreshCursor();
				}

			} else
			{
				if (e == null && result.mOfflineDataMap.size() > 0)
				{
					if (e == null && result.mOfflineDataMap.size() > 0)
					{
						OfflineData data = null;
						if (result.mOfflineDataMap.containsKey(mReadyDownloadOfflineData.mCityChineseName))
						{
							data = result.mOfflineDataMap.get(mReadyDownloadOfflineData.mCityChineseName);
						}
						if (data != null)
						{
							// A row that had started before and now has a different non-empty URL
							// restarts from 0 bytes. The "package expired" toast appears only if
							// the old download was partial, that is when completed size differs
							// from file size.
							if (OfflineData.STATUS_DEFUALT != mReadyDownloadOfflineData.getDownloadStatus())
							{
								if (!TextUtils.isEmpty(mReadyDownloadOfflineData.mUrl)
										&& !mReadyDownloadOfflineData.mUrl.equals(data.mUrl))
								{
									if (mReadyDownloadOfflineData.mFileSize != mReadyDownloadOfflineData.mCompelteSize)
									{
										UIUtils.showShortToast(mContext, "原数据包已过期，将为你重新下载");
									}
									mReadyDownloadOfflineData.mCompelteSize = 0;

								}
							}
							// The new URL, size, date and MD5 are copied onto the pending row
							// before it is handed to the downloader.
							setReadyDownloadOfflineData(data);
							addDownloader(mReadyDownloadOfflineData);
						}
					}
				} else
				{
					// Runs when the task failed or returned no cities.
					UIUtils.showLongToast(mContext, "\"" + mReadyDownloadOfflineData.mCityChineseName + "\"添加离线下载失败");

				}
			}

		}

	};

	/**
	 * Queries the server for every city (params carry no city name) and routes the result through
	 * the shared listener in all-cities mode.
	 */
	private Runnable mGetAllOfflineDataTask = new Runnable()
	{

		@Override
		public void run()
		{
			GetOfflineDataTask.GetOfflineDataTaskParams params = new GetOfflineDataTask.GetOfflineDataTaskParams();
			TaskListener<OfflineDataList> allListener = new TaskListener<OfflineDataList>()
			{
				@Override
				public void onTaskStart(TaskListener<OfflineDataList> task)
				{
					// The flag is true only during each delegated call, so a single-city request
					// later in the same session still sees false.
					mIsRequestAllOfflineData = true;
					mAddDownloaderTaskListenr.onTaskStart(task);
					mIsRequestAllOfflineData = false;
				}

				@Override
				public void onTaskComplete(TaskListener<OfflineDataList> task, OfflineDataList result, Exception e)
				{
					mIsRequestAllOfflineData = true;
					mAddDownloaderTaskListenr.onTaskComplete(task, result, e);
					mIsRequestAllOfflineData = false;
				}
			};
			GetOfflineDataTask addOfflineDataDownloadTask = new GetOfflineDataTask(allListener, params);
			addOfflineDataDownloadTask.execute();
		}
	};

	private void dealOfflineDataDownload(OfflineData data)
	{
		// A null row is ignored; otherwise it becomes the pending row that the shared listener
		// will read.
		if (data != null)
		{
			mReadyDownloadOfflineData = data;
			if (Device.isNetWorkValid())
			{
				if (Device.isWifi())
				{
					mReadyDownloadOfflineData.mDownloadNetType = OfflineData.DOWNLOAD_NET_TYPT_WIFI;
				} else
				{
					mReadyDownloadOfflineData.mDownloadNetType = OfflineData.DOWNLOAD_NET_TYPT_MOBILE;
				}

				// For a fresh row on Wi-Fi the status becomes READY and the method calls itself,
				// so the second pass takes the else branch and queries the server. On mobile data
				// the user must confirm first.
				if (OfflineData.STATUS_DEFUALT == mReadyDownloadOfflineData.getDownloadStatus())
				{
					if (Device.isWifi())
					{
						mReadyDownloadOfflineData.setDownloadStatus(OfflineData.STATUS_READY);
						dealOfflineDataDownload(mReadyDownloadOfflineData);
					} else
					{
						popupDownloadConfirmDialog(mReadyDownloadOfflineData);
					}
				} else
				{
					// Every non-default status (paused, failed, update) is set READY and queried
					// again to get the current URL.
					mReadyDownloadOfflineData.setDownloadStatus(OfflineData.STATUS_READY);
					getTargetOfflineDataTask(mReadyDownloadOfflineData);
				}
			} else
			{
				UIUtils.showShortToast(mContext, R.string.check_net_work);
			}
		}
	}

	private void addDownloader(OfflineData data)
	{
		if (data != null)
		{
			// The downloader is given the URL, expected size, offline data directory and the
			// manager's handler for progress messages.
			BreakpointDownloader downloader = new BreakpointDownloader(data.mUrl, data.mFileSize,
					AbbusSettings.OFFLINE_DATA_DIR_PATH, mOfflineDataDownloaderManager.getHandler());
			int initStatus = downloader.init();
			// An init result of 0 registers the row with the manager and redraws. Results 1, 2 and
			// 3 show the toasts named by their resources; any other value does nothing.
			if (initStatus == 0)
			{
				data.mSavedFileName = downloader.getFileSaveName();
				data.setDownloadStatus(OfflineData.STATUS_READY);
				mOfflineDataDownloaderManager.addOfflineDataAndDownloader(downloader, data);
				refreshCursor();
			} else if (2 == initStatus)
			{
				UIUtils.showShortToastInCenter(mContext, R.string.noSDCard);
			} else if (3 == initStatus)
			{
				UIUtils.showShortToastInCenter(mContext, R.string.noEnoughSize);
			} else if (1 == initStatus)
			{
				UIUtils.showShortToastInCenter(mContext, R.string.getFileLengthFail);
			}

		}
	}

	private void popupDownloadConfirmDialog(final OfflineData data)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The negative button carries the confirm action; it marks the row READY and re-enters the
		// download flow.
		builder.setMessage(R.string.first_download_confirm).setPositiveButton("暂不下载", null)
				.setNegativeButton("确定下载", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						data.setDownloadStatus(OfflineData.STATUS_READY);
						dealOfflineDataDownload(data);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void getTargetOfflineDataTask(final OfflineData data)
	{
		GetOfflineDataTask.GetOfflineDataTaskParams params = new GetOfflineDataTask.GetOfflineDataTaskParams();
		// Asking for one city makes the shared listener take its single-city branch.
		params.mCityStr = data.mCityChineseName;
		GetOfflineDataTask addOfflineDataDownloadTask = new GetOfflineDataTask(mAddDownloaderTaskListenr, params);
		addOfflineDataDownloadTask.execute();
	}

	protected void popupDeleteConfirmDialog(final OfflineData data)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除\"" + data.mCityChineseName + "\"离线数据？").setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The city is collapsed in all three fold maps before deletion, so a panel
						// stays closed when the row comes back as not downloaded.
						if (mCurrentCityFoldViewStatusMap.containsKey(data.mCityChineseName))
						{
							mCurrentCityFoldViewStatusMap.put(data.mCityChineseName, false);
						}
						for (int i = 0; i < mGroupDataList.size(); i++)
						{
							Map<String, Boolean> map = mNormalCityFoldViewStatusMaps.get(mGroupDataList.get(i));
							if (map.containsKey(data.mCityChineseName))
							{
								map.put(data.mCityChineseName, false);
							}
						}
						if (mFilterCityFoldViewStatusMap.containsKey(data.mCityChineseName))
						{
							mFilterCityFoldViewStatusMap.put(data.mCityChineseName, false);
						}
						// The manager deletes the data by city name; refreshCursor then drops the
						// row from group 0 and resets the province row.
						mOfflineDataDownloaderManager.deleteOfflineDataByCity(data.mCityChineseName);
						refreshCursor();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onGroupCollapse(int groupPosition)
	{
		// Collapsing a group also closes every detail panel in it.
		if (mNormalCityFoldViewStatusMaps != null
				&& mNormalCityFoldViewStatusMaps.containsKey(mGroupDataList.get(groupPosition)))
		{
			Map<String, Boolean> foldViewStatusMap = mNormalCityFoldViewStatusMaps.get(mGroupDataList
					.get(groupPosition));
			for (Map.Entry<String, Boolean> entry : foldViewStatusMap.entrySet())
			{
				entry.setValue(false);
			}

		}
	}

	private void refreshFileterListView()
	{
		// The watcher makes the search list visible before calling this, so a match is always
		// shown.
		if (mSearchCityLv.getVisibility() == View.VISIBLE)
		{
			updateFinalFilterCityList();
			mFilterCityListAdapter.notifyDataSetChanged();
		}
	}

	private void updateFinalFilterCityList()
	{
		// Assigns the reference, so both fields point to the same list, and the next clear() in
		// the watcher also empties what the adapter sees.
		mFinalFilterOfflineDataCityList = mTempFilterOfflineDataCityList;
	}

	/**
	 * Shows filter matches with the filter fold map, using the same row layout and binder as the
	 * grouped list.
	 */
	class FilterCityListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mFinalFilterOfflineDataCityList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mFinalFilterOfflineDataCityList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.list_item_offline_data_city_child, parent, false);
			}
			final OfflineData offlineData = (OfflineData) getItem(position);
			creatChildView(convertView, offlineData, mFilterCityFoldViewStatusMap);
			return convertView;
		}

	}

	private void hidesoftWare()
	{
		// Hides the soft keyboard for this activity.
		UIUtils.dismissInputmethod(OfflineDataDownloadManagerActivity.this);
	}

	/**
	 * Binds one row (group child, filter result or current-city header) from its data and its fold
	 * map. Listeners are set again on each bind because recycled views must act on the row now
	 * shown.
	 */
	private void creatChildView(View convertView, final OfflineData offlineData,
			final Map<String, Boolean> foldViewStatusMap)
	{
		if (offlineData != null && foldViewStatusMap != null)
		{

			// 初始化可见
			TextView cityTv = (TextView) convertView.findViewById(R.id.cityTv);
			cityTv.setText(offlineData.mCityChineseName);
			final TextView citySizeTv = (TextView) convertView.findViewById(R.id.citySizeTv);

			// The size text is hidden for finished and update rows. It shows "(total)" before any
			// bytes arrive and "(done/total)" once a download has begun.
			if (!(OfflineData.STATUS_FINISHED == offlineData.getDownloadStatus() || OfflineData.STATUS_UPDATE == offlineData
					.getDownloadStatus()))
			{
				citySizeTv.setVisibility(View.VISIBLE);
			} else
			{
				citySizeTv.setVisibility(View.GONE);
			}
			if (offlineData.mCompelteSize == 0)
			{
				citySizeTv.setText("(" + offlineData.getFormatFileSize() + ")");
			} else
			{
				citySizeTv.setText("(" + offlineData.getFormatCompleteSize() + "/" + offlineData.getFormatFileSize()
						+ ")");
			}

			final RelativeLayout downloadDetailRl = (RelativeLayout) convertView.findViewById(R.id.downloadDetailRl);
			// The detail panel is open only when the fold map holds true for this city; a missing
			// key counts as closed.
			if (foldViewStatusMap.containsKey(offlineData.mCityChineseName))
			{
				if (foldViewStatusMap.get(offlineData.mCityChineseName))
				{
					downloadDetailRl.setVisibility(View.VISIBLE);
				} else
				{
					downloadDetailRl.setVisibility(View.GONE);
				}
			} else
			{
				downloadDetailRl.setVisibility(View.GONE);
			}
			final TextView downloadStatusTv = (TextView) convertView.findViewById(R.id.downloadStatusTv);
			ProgressBar downloadPb = (ProgressBar) convertView.findViewById(R.id.downloadPb);
			ImageView downloadStatusIv = (ImageView) convertView.findViewById(R.id.downloadStatusIv);
			TextView deleteTv = (TextView) convertView.findViewById(R.id.deleteTv);
			TextView operateTv = (TextView) convertView.findViewById(R.id.operateTv);

			// 设置相关属性
			if (OfflineData.STATUS_DEFUALT == offlineData.getDownloadStatus())
			{

				downloadStatusIv.setVisibility(View.VISIBLE);
				downloadStatusTv.setVisibility(View.GONE);
			} else
			{
				downloadStatusIv.setVisibility(View.GONE);
				downloadStatusTv.setVisibility(View.VISIBLE);
				downloadStatusTv.setTextColor(Color.BLACK);

				if (OfflineData.STATUS_FINISHED == offlineData.getDownloadStatus()
						|| OfflineData.STATUS_UPDATE == offlineData.getDownloadStatus()
						|| OfflineData.STATUS_DOWNLOAD_FAIL == offlineData.getDownloadStatus())
				{
					downloadPb.setVisibility(View.GONE);

				} else
				{
					downloadPb.setVisibility(View.VISIBLE);
					// The progress bar uses file size as its maximum and completed bytes as
					// progress, both cast to int.
					downloadPb.setMax((int) offlineData.mFileSize);
					downloadPb.setProgress((int) offlineData.mCompelteSize);

				}
				if (OfflineData.STATUS_DOWNLOADING == offlineData.getDownloadStatus())
				{
					// STATUS_DESC is indexed by the status constant; each status also sets the
					// operate button's label, colour and top icon.
					downloadStatusTv.setText(OfflineData.STATUS_DESC[OfflineData.STATUS_DOWNLOADING]);
					refreshOperateTv(operateTv, R.string.pause_download, Color.BLACK, R.drawable.icon_pause_download);
				} else if (OfflineData.STATUS_FINISHED == offlineData.getDownloadStatus())
				{
					downloadStatusTv.setText(OfflineData.STATUS_DESC[OfflineData.STATUS_FINISHED]);
					refreshOperateTv(operateTv, R.string.no_refresh_data, Color.GRAY, R.drawable.icon_no_refresh);
				} else if (OfflineData.STATUS_READY == offlineData.getDownloadStatus())
				{
					downloadStatusTv.setText(OfflineData.STATUS_DESC[OfflineData.STATUS_READY]);
					refreshOperateTv(operateTv, R.string.pause_download, Color.BLACK, R.drawable.icon_pause_download);
				} else if (OfflineData.STATUS_UPDATE == offlineData.getDownloadStatus())
				{
					downloadStatusTv.setText(OfflineData.STATUS_DESC[OfflineData.STATUS_UPDATE]);
					downloadStatusTv.setTextColor(Color.GREEN);
					refreshOperateTv(operateTv, R.string.refresh_data, Color.BLACK,
							R.drawable.icon_refresh_offline_data_normal);
				} else if (OfflineData.STATUS_PAUSE_NORMAL == offlineData.getDownloadStatus())
				{
					downloadStatusTv.setText(OfflineData.STATUS_DESC[OfflineData.STATUS_PAUSE_NORMAL]);
					downloadStatusTv.setTextColor(Color.RED);
					refreshOperateTv(operateTv, R.string.continue_download, Color.BLACK,
							R.drawable.icon_continue_download);
				} else if (OfflineData.STATUS_PAUSE_WIFI_EXCEPTION == offlineData.getDownloadStatus())
				{
					downloadStatusTv.setText(OfflineData.STATUS_DESC[OfflineData.STATUS_PAUSE_WIFI_EXCEPTION]);
					downloadStatusTv.setTextColor(Color.RED);
					refreshOperateTv(operateTv, R.string.continue_download, Color.BLACK,
							R.drawable.icon_continue_download);
				} else if (OfflineData.STATUS_PAUSE_NET_EXCEPTION == offlineData.getDownloadStatus())
				{
					downloadStatusTv.setText(OfflineData.STATUS_DESC[OfflineData.STATUS_PAUSE_NET_EXCEPTION]);
					downloadStatusTv.setTextColor(Color.RED);
					refreshOperateTv(operateTv, R.string.continue_download, Color.BLACK,
							R.drawable.icon_continue_download);
				} else if (OfflineData.STATUS_DOWNLOAD_FAIL == offlineData.getDownloadStatus())
				{
					downloadStatusTv.setText(OfflineData.STATUS_DESC[OfflineData.STATUS_DOWNLOAD_FAIL]);
					downloadStatusTv.setTextColor(Color.RED);
					refreshOperateTv(operateTv, R.string.re_download, Color.BLACK,
							R.drawable.icon_continue_download);
				}

			}

			// 设置相关点击事件
			downloadStatusTv.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Tapping the status text toggles the panel and records the state in this
					// row's fold map. A missing key is treated as closed, and the panel opens only
					// while the status text is visible.
					if (foldViewStatusMap.containsKey(offlineData.mCityChineseName))
					{
						if (foldViewStatusMap.get(offlineData.mCityChineseName))
						{
							downloadDetailRl.setVisibility(View.GONE);
							foldViewStatusMap.put(offlineData.mCityChineseName, false);
						} else
						{
							if (downloadStatusTv.getVisibility() == View.VISIBLE)
							{
								downloadDetailRl.setVisibility(View.VISIBLE);
								foldViewStatusMap.put(offlineData.mCityChineseName, true);
							}
						}
					} else
					{
						if (downloadStatusTv.getVisibility() == View.VISIBLE)
						{
							downloadDetailRl.setVisibility(View.VISIBLE);
							foldViewStatusMap.put(offlineData.mCityChineseName, true);
						}
					}
				}
			});

			downloadStatusIv.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The download icon starts the full download flow for this row.
					dealOfflineDataDownload(offlineData);
				}
			});

			deleteTv.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					popupDeleteConfirmDialog(offlineData);
				}
			});

			operateTv.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// Downloading and ready rows are paused through the manager, and finished rows
					// do nothing. Update, paused and failed rows go back through the download
					// flow.
					if (OfflineData.STATUS_DOWNLOADING == offlineData.getDownloadStatus())
					{
						offlineData.setDownloadStatus(OfflineData.STATUS_PAUSE_NORMAL);
						mOfflineDataDownloaderManager.pauseDownloader(offlineData);

					} else
					{
						if (OfflineData.STATUS_FINISHED == offlineData.getDownloadStatus())
						{

						} else if (OfflineData.STATUS_READY == offlineData.getDownloadStatus())
						{
							offlineData.setDownloadStatus(OfflineData.STATUS_PAUSE_NORMAL);
							mOfflineDataDownloaderManager.pauseDownloader(offlineData);
						} else if (OfflineData.STATUS_UPDATE == offlineData.getDownloadStatus())
						{
							dealOfflineDataDownload(offlineData);
						} else if (OfflineData.STATUS_PAUSE_NORMAL == offlineData.getDownloadStatus())
						{
							dealOfflineDataDownload(offlineData);
						} else if (OfflineData.STATUS_PAUSE_WIFI_EXCEPTION == offlineData.getDownloadStatus())
						{
							dealOfflineDataDownload(offlineData);
						} else if (OfflineData.STATUS_PAUSE_NET_EXCEPTION == offlineData.getDownloadStatus())
						{
							dealOfflineDataDownload(offlineData);
						}else if (OfflineData.STATUS_DOWNLOAD_FAIL == offlineData.getDownloadStatus())
						{
							dealOfflineDataDownload(offlineData);
						}

					}
					// Redraws at once instead of waiting for the next timer tick.
					refreshCursor();

				}
			});

		}
	}

	private void refreshOperateTv(final TextView tv, int textRedId, int textColor, int topDrawbleResId)
	{
		if (tv != null)
		{
			tv.setText(textRedId);
			tv.setTextColor(textColor);
			// The drawable is placed above the text (the top slot), and no other drawables are
			// set.
			tv.setCompoundDrawablesWithIntrinsicBounds(0, topDrawbleResId, 0, 0);
		}
	}

	private int getDownloadCityCount(List<OfflineData> dataList)
	{
		int count = 0;
		if (dataList != null && dataList.size() > 0)
		{
			for (int i = 0; i < dataList.size(); i++)
			{
				OfflineData data = dataList.get(i);
				// Finished and update packages both count as downloaded, since an update row still
				// has usable data.
				if (OfflineData.STATUS_FINISHED == data.getDownloadStatus()
						|| OfflineData.STATUS_UPDATE == data.getDownloadStatus())
				{
					count++;
				}
			}
		}
		return count;

	}

	private void setReadyDownloadOfflineData(OfflineData data)
	{
		// Copies only the server fields; download status and completed size stay on the pending
		// row.
		mReadyDownloadOfflineData.mUrl = data.mUrl;
		mReadyDownloadOfflineData.mFileSize = data.mFileSize;
		mReadyDownloadOfflineData.mUpdateDate = data.mUpdateDate;
		mReadyDownloadOfflineData.mMd5 = data.mMd5;

	}

	private void showContinueDownloadOrAgainDialog(final OfflineData data)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Confirming copies the new server fields onto the pending row and registers a downloader
		// at once, with no server query.
		builder.setMessage("\"" + data.mCityChineseName + "\"离线数据有更新，是否下载最新离线数据？").setPositiveButton("否", null)
				.setNegativeButton("是", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setReadyDownloadOfflineData(data);
						addDownloader(mReadyDownloadOfflineData);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void dealBack()
	{
		boolean isOfflineSearchMode = true;
		SearchModeManager searchModeManager = AbbusApplication.getInstance().getSearchModeManager();
		// Offline search counts as on only when the search mode is 1.
		if (searchModeManager.getSearchMode() != 1)
		{
			isOfflineSearchMode = false;
		}
		boolean isHasDownloadFinishOfflineData = false;
		// A finished package with offline search off triggers a reminder toast before the screen
		// closes.
		if (mDbOfflineDataCityList != null && mDbOfflineDataCityList.size() > 0)
		{
			for (OfflineData data : mDbOfflineDataCityList)
			{
				if (OfflineData.STATUS_FINISHED == data.getDownloadStatus())
				{
					isHasDownloadFinishOfflineData = true;
				}
			}
		}
		if (!isOfflineSearchMode&& isHasDownloadFinishOfflineData)
		{
			UIUtils.showShortToast(mContext, "提醒：离线模式未开启，请注意开启。");
		}
		UIUtils.dismissInputmethod(OfflineDataDownloadManagerActivity.this);
		finish();
	}

	private Runnable mTimerRefreshTask = new Runnable()
	{
		@Override
		public void run()
		{
			// Refreshes, then reposts itself, so it runs once per REFRESH_DELAY until onDestroy
			// removes it.
			refreshCursor();
			mHandler.postDelayed(this, REFRESH_DELAY);
		}
	};

}
