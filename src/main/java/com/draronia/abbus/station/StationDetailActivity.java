/*
 * Shows details for one or more stations in a pager, one page per station, and runs the favorite,
 * reminder, share, correction and map actions from the action bar and button bar. All state lives
 * in mStateHolder, which holds either a station list with a current index or a single station.
 * onCreate builds the UI straight from a passed list; for a single station it first loads the
 * list, offline through OSEManager or online through StationSearchTask, and every successful path
 * ends in ensureUi. When the current page is created, a delayed handler message fetches live bus
 * data for every line on that page. Both task listeners merge their results into that page's
 * LineListNode objects and then notify its adapter.
 */
package com.draronia.abbus.station;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseStatoinRealTimeDataActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.Commu;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.config.ServerConfigNew;
import com.draronia.abbus.db.AbbusDbHelper;
import com.draronia.abbus.db.StatisticsDataBaseAdapter;
import com.draronia.abbus.georeminder.ReminderUtils;
import com.draronia.abbus.huanxin.ChatUtils;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTaskManager;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.TransferTab;
import com.draronia.abbus.types.ReminderData;
import com.draronia.abbus.util.AnimationUtil;
import com.draronia.abbus.util.ShareUtil;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.widget.ButtonBar;
import com.draronia.common.widget.CorrectControler;
import com.draronia.common.widget.IndicatorViewPager;
import com.draronia.common.widget.LinearAdapterView;
import com.draronia.common.widget.OnActionClickListener;
import com.draronia.ose.OSEManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用法:
 * 
 * <p>
 * 如果之前有一个StationList集合 mStationList 用mIndex来表明当前是第几个stationList
 * 
 * <p>
 * Intent intent = new Intent(this, StationDetailActivity.class);
 * intent.putExtra(StationDetailActivity.STATION_INDEX, mIndex);
 * intent.putExtra(StationDetailActivity.STATION_LIST, mStationList);
 * startActivity(intent);
 * 
 * <p>
 * 如果之前只有一个Station对象
 * 
 * <p>
 * Intent intent = new Intent(this, StationDetailActivity.class);
 * intent.putExtra(StationDetailActivity.STATION, mStation);
 * startActivity(intent);
 */
public class StationDetailActivity extends BaseStatoinRealTimeDataActivity {
    public static final String TAG = "StationDetailActivity";

    /**
     * Keeps a reference to the activity so the adapter and the anonymous classes below can pass it
     * as a context without qualifying this.
     */
    private Activity mActivity = this;

    /**
     * Intent extra keys. The class Javadoc shows the two supported ways to start the screen:
     * STATION_LIST with STATION_INDEX, or STATION alone.
     */
    public static final String STATION = "com.draronia.abbusV2.STATION";
    public static final String STATION_LIST = "com.draronia.abbusV2.STATION_LIST";
    public static final String STATION_INDEX = "com.draronia.abbusV2.STATION_INDEX";
    /**
     * Optional extra that overrides the shown station's type before it is handed to TransferTab.
     * It defaults to 2 when read.
     */
    public static final String STATION_TYPE = "station_flag";

    public static final int MSG_GET_REAL_TIME_DATA = 100;
    /**
     * Delay between inflating the current page and starting the live-data request for its lines.
     */
    public static final int MSG_GET_REAL_TIME_DATA_DELAYED_MILLIS = 200;// 开始请求的延迟时间

    /**
     * Queues the per-line refresh tasks from addGetJourneyReportDataTask. onPageSelected prunes it
     * with the new index, so it must exist before ensureUi runs.
     */
    private GetJourneyReportDataTaskManager mGetJourneyReportDataTaskManager;

    // 每页的站点是否为地铁站
    private Map<Integer, Boolean> mCurrentPageIsNoBusLineMap = new HashMap<Integer, Boolean>();

    /**
     * Handler created during field initialisation, so it is bound to the looper of the thread that
     * builds the activity. MSG_GET_REAL_TIME_DATA starts the whole-page fetch. what 0 hides the
     * coin and score text that showAddCoinAndScoreTv scheduled 3000 ms earlier.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_GET_REAL_TIME_DATA:
                getJourneyReportList();
                break;
            case 0:
                hideAddCoinAndScoreTv();
            default:
                break;
            }
        }
    };

    /**
     * Receives the result of the whole-page request that getJourneyReportList starts. It merges
     * buses into the current station's line nodes by line name.
     */
    class GetJourneyReportDataListTaskListener implements TaskListener<RealTimeData> {

        public GetJourneyReportDataListTaskListener() {
        }

        @Override
        public void onTaskStart(TaskListener<RealTimeData> taskListener) {
        }

        @Override
        public void onTaskComplete(TaskListener<RealTimeData> taskListener,
                RealTimeData result, Exception ex) {
            // A failed or empty result skips the merge, but the adapter is still notified below,
            // so the list redraws with whatever data it already holds.
            if (ex == null && result != null) {
                reFillNearbyLineDataList(result);
            }

            // The "viewtag_index" + position tag is set only on a page whose position equalled
            // mStateHolder.index when it was inflated. If no view carries the tag for the current
            // index, nothing is refreshed.
            View pageView = mViewPager.findViewWithTag("viewtag_index"
                    + mStateHolder.index);
            if (pageView != null) {
                LinearAdapterView listView = (LinearAdapterView) pageView
                        .findViewById(R.id.list_view);

                if (listView != null) {
                    StationLineListAdapter adapter = (StationLineListAdapter) listView
                            .getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Matches buses to nodes by exact line name and replaces each matched node's list with them.
         * A node with no matching bus keeps its list unchanged.
         */
        private void reFillNearbyLineDataList(RealTimeData newRealTimeData) {
            // Worked example: a node whose search line is "L1", and buses [L1/a, L2/b, L1/c]. The
            // node's list is cleared at bus a and then holds a and c; b goes only to a node
            // searching "L2".
            for (int i = 0; i < mStateHolder.getCurrent().stationInfoList.size(); i++) {
                LineListNode lineListNode = mStateHolder.getCurrent().stationInfoList.get(i);
                // Reset for every node, so each node's old list is emptied at most once, on its
                // first match. Later matching buses on the same line are appended instead of
                // replacing one another.
                boolean cleared = false;
                for (int j = 0; j < newRealTimeData.mBusOnLineList.size(); j++) {
                    BusOnLine busOnLine = newRealTimeData.mBusOnLineList.get(j);
                    if (lineListNode.getSearchLine().equals(
                            busOnLine.getLineName())) {
                        if (!cleared) {
                            lineListNode.mRealTimeData.mBusOnLineList.clear();
                            cleared = true;
                        }
                        lineListNode.mRealTimeData.mBusOnLineList
                                .add(busOnLine);
                    }
                }
            }
        }
    }

    /**
     * Receives the result of a refresh for one line. It keeps the page-local position and node
     * captured when the task was queued, so it can find the refresh icon and the slot to
     * overwrite.
     */
    class GetJourneyReportDataTaskListener implements
            TaskListener<RealTimeData> {
        public int position;
        public LineListNode lineListNode;
        private ImageView refreshIv;

        public GetJourneyReportDataTaskListener(int mPosition,
                LineListNode lineListNode) {
            this.position = mPosition;
            this.lineListNode = lineListNode;
        }

        @Override
        public void onTaskStart(TaskListener<RealTimeData> taskListener) {
            // The icon tag joins the current page index, a fixed marker and the node's search
            // line. It is looked up once at start so the same view can have its animation cleared
            // on completion, even if the page has changed since.
            refreshIv = (ImageView) mViewPager.findViewWithTag("viewtag_index"
                    + mStateHolder.index + "viewtag_iamgeview"
                    + lineListNode.getSearchLine());
            if (refreshIv != null) {
                AnimationUtil.startRotateAnimation(refreshIv);
            }
        }

        @Override
        public void onTaskComplete(TaskListener<RealTimeData> taskListener,
                RealTimeData result, Exception ex) {
            // The spinner is stopped before the error check, so a failed request also stops the
            // rotation.
            if (refreshIv != null) {
                refreshIv.clearAnimation();
            }

            if (ex != null || result == null) {
                return;
            }

            // The result is written into the current station's list at the captured position,
            // which assumes the page has not changed meanwhile. onPageSelected removes other
            // pages' tasks for that reason.
            reFillData(position, result);

            View pageView = mViewPager.findViewWithTag("viewtag_index"
                    + mStateHolder.index);
            if (pageView != null) {
                LinearAdapterView listView = (LinearAdapterView) pageView
                        .findViewById(R.id.list_view);

                if (listView != null) {
                    StationLineListAdapter adapter = (StationLineListAdapter) listView
                            .getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Replaces the node's data only when the first returned bus belongs to the node's line.
         * Otherwise the node gets an empty RealTimeData, so stale buses disappear. A position at
         * or beyond the list size, for example 3 in a list of 3, leaves everything unchanged.
         */
        private void reFillData(int position, RealTimeData result) {
            if (mStateHolder.getCurrent().stationInfoList.size() > position) {
                LineListNode lineListNode = mStateHolder.getCurrent().stationInfoList
                        .get(position);
                if (result.mBusOnLineList.size() > 0
                        && lineListNode.getSearchLine().equals(
                                result.mBusOnLineList.get(0).getLineName())) {
                    lineListNode.mRealTimeData = result;
                } else {
                    // 清空数据
                    lineListNode.mRealTimeData = new RealTimeData();
                }
            }
        }
    }

    /**
     * Shared by the action bar map button and the button bar. It dispatches on the tag string each
     * button was registered with in ensureRightButton and ensureUi.
     */
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {
        @Override
        public void onClickAction(String tag, int state) {
            if ("prev".equals(tag)) {
                mViewPager.arrowScroll(View.FOCUS_LEFT);
            } else if ("next".equals(tag)) {
                mViewPager.arrowScroll(View.FOCUS_RIGHT);
            } else if ("map".equals(tag)) {
                new StatisticsDataLogger.insertThread(getClass().getSimpleName(),
                        3410,
                        "view_map",
                        StatisticsDataBaseAdapter.EXTRA_NOTHING).start();

                // Offline, viewing the map asks for confirmation first, unless the user earlier
                // ticked the checkbox in SeeMapDialogConfirm. Online, it opens the map directly.
                boolean isOnLine = AbbusApplication.getInstance()
                        .getSearchModeManager().isOnline();
                if (!isOnLine) {
                    boolean isConfirmedInPrompt = AbbusApplication
                            .getInstance().getSettingsManager()
                            .getSeeMapPromptEnsured();
                    if (isConfirmedInPrompt) {
                        gotoStationMapActivity();
                    } else {
                        new SeeMapDialogConfirm().popDialog();
                    }

                } else {
                    gotoStationMapActivity();
                }
            } else if ("collect".equals(tag)) {
                // state reports the toggle's new state. STATE_ON means the user just marked the
                // station as a favorite, and STATE_OFF means they removed it.
                if (state == ButtonBar.STATE_ON) {
                    new StatisticsDataLogger.insertThread(
                            getClass().getSimpleName(),
                            8,
                            "favorite_insert",
                            StatisticsDataBaseAdapter.EXTRA_NOTHING).start();
                    // Maps the station type to the favorite type. Station type 0 gives 1, type 1
                    // gives 2, and any other value keeps 0. For example, a subway station of type
                    // 1 is stored with type 2.
                    int type = 0;
                    if (mStateHolder.getCurrent().getType() == 0) {
                        type = 1;
                    } else if (mStateHolder.getCurrent().getType() == 1) {
                        type = 2;
                    }
                    // Favorites are keyed by the whole station list plus the index, the same pair
                    // onPageSelected passes to isStationFavorite to restore the toggle.
                    mDbHelper.insertStationFavorite(mStateHolder.stationlist,
                            mStateHolder.index, mCity, type);
                } else if (state == ButtonBar.STATE_OFF) {
                    new StatisticsDataLogger.insertThread(
                            getClass().getSimpleName(),
                            9,
                            "favorite_delete",
                            StatisticsDataBaseAdapter.EXTRA_NOTHING).start();
                    mDbHelper.deleteStationFavorite(mStateHolder.stationlist,
                            mStateHolder.index);
                }
            } else if ("correct".equals(tag)) {
                new StatisticsDataLogger.insertThread(
                        getClass().getSimpleName(),
                        3411,
                        "correct",
                        StatisticsDataBaseAdapter.EXTRA_NOTHING).start();

                // Created lazily on the first correction and then reused. onActivityResult
                // forwards results to it only once it exists.
                if (mCorrectControler == null) {
                    mCorrectControler = new CorrectControler(
                            StationDetailActivity.this);
                }
                // The prompt bundle is built from the current station's name and kept in the
                // bundle field before it is handed to the controller.
                bundle = ChatUtils.getChatStationDetailActivityPrompt(mStateHolder.getCurrent().mStationName);
                mCorrectControler.setExtra(bundle);

                mCorrectControler.preGotoCorrectSession();
            } else if ("reminder".equals(tag)) {
                boolean isComired = AbbusApplication.getInstance()
                        .getSettingsManager().isReminderPromptComired();
                // An existing reminder is cancelled directly. Until the user ticks the confirmation
                // checkbox, every add goes through ReminderDialogConfirm.
                boolean isHasReminderInProgress = isHasReminderInProgress();
                // Checking for an existing reminder first makes this button a toggle. It cancels
                // when a matching reminder exists and adds one otherwise.
                if (isHasReminderInProgress) {// 取消提醒
                    cancelReminder();
                } else if (isComired) {// 添加提醒
                    preAddReminder();
                } else {
                    new ReminderDialogConfirm().popDialog();
                }

            } else if ("sendtofriend".equals(tag)) {
                // The share text is the station URL built by getSmsInfo. Logging runs on a
                // separate thread after the share sheet is requested, and any exception is
                // swallowed, so a failed log never affects the share.
                ShareUtil.ShareData shareData = new ShareUtil.ShareData();
                shareData.mText = getSmsInfo();
                ShareUtil.share(StationDetailActivity.this, shareData);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AbbusApplication.getInstance().getHttpRequester()
                                    .logSms(getSmsInfo());
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        }

        // Builds a fresh ServerConfigNew on each call and asks it for the share module for the
        // current station's name. Both the share and the log call it, so it is built twice per
        // share.
        private String getSmsInfo() {
            Station station = mStateHolder.getCurrent();
            ServerConfigNew config = new ServerConfigNew();
            String stationStatusUrl = config
                    .getShareStationDataModule(station.mStationName);
            return stationStatusUrl;
        }
    };

    /**
     * Confirmation shown before the first reminder is added. OK always adds the reminder, and it
     * also persists the confirmation when the checkbox is ticked, so later adds skip this dialog.
     * Cancel does nothing.
     */
    private class ReminderDialogConfirm {
        public void popDialog() {
            LayoutInflater factory = getLayoutInflater();
            final View textEntryView = factory.inflate(
                    R.layout.dialog_reminder_conifirm, null);
            final CheckBox cb = (CheckBox) textEntryView.findViewById(R.id.cb);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    StationDetailActivity.this);
            builder.setView(textEntryView)
                    .setTitle("提示")
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    if (cb.isChecked()) {
                                        AbbusApplication
                                                .getInstance()
                                                .getSettingsManager()
                                                .setReminderPromptComired(true);
                                    }
                                    preAddReminder();
                                }
                            }).setNegativeButton("取消", null);

            builder.create().show();
        }
    }

    /**
     * Same pattern for opening the map while offline. Confirming opens the map, and a ticked
     * checkbox persists setSeeMapPromptEnsured(true), so later offline map actions open directly.
     */
    private class SeeMapDialogConfirm {
        public void popDialog() {
            LayoutInflater factory = getLayoutInflater();
            final View textEntryView = factory.inflate(
                    R.layout.see_map_conifirm_dialog, null);
            final CheckBox cb = (CheckBox) textEntryView.findViewById(R.id.cb);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    StationDetailActivity.this);
            builder.setView(textEntryView)
                    .setPositiveButton("确定查看",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    if (cb.isChecked()) {
                                        AbbusApplication
                                                .getInstance()
                                                .getSettingsManager()
                                                .setSeeMapPromptEnsured(true);
                                    }
                                    gotoStationMapActivity();
                                }
                            }).setNegativeButton("放弃查看", null);
            builder.create().show();
        }
    }

    /**
     * One page per station in mStateHolder.stationlist. It is installed only in ensureUi, after
     * the list has been set, so getCount never reads a null list.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mStateHolder.stationlist.stationlist.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is both added to the container and returned as the key object, which
            // isViewFromObject checks by identity.
            View view = createStationDetailView(StationDetailActivity.this,
                    container, mStateHolder.stationlist.stationlist
                            .get(position), position);
            ((ViewPager) container).addView(view, 0);
            // The pager also instantiates neighbouring pages, but only the page at the current
            // index schedules the live-data request. This avoids fetching lines for pages that are
            // not shown.
            if (position == mStateHolder.index) {
                Message msg = new Message();
                msg.what = MSG_GET_REAL_TIME_DATA;
                mHandler.sendMessageDelayed(msg,
                        MSG_GET_REAL_TIME_DATA_DELAYED_MILLIS);
            }

            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private View createStationDetailView(Activity activity,
                ViewGroup container, Station station, int position) {
            // Inflated with attachToRoot false, so instantiateItem can add it to the pager itself.
            View root = activity.getLayoutInflater().inflate(
                    R.layout.panel_station_detail, container, false);

            // Only the current page gets the tag. Both task listeners use this tag to find the
            // list they refresh.
            if (position == mStateHolder.index) {
                root.setTag("viewtag_index" + position);
            }

            TextView titleView = (TextView) root.findViewById(R.id.station_title);
            TextView subTitleView = (TextView) root
                    .findViewById(R.id.station_subtitle);
            UIUtils.setStationDetailTitle(activity, titleView,
                    station.mStationName);
            // The subtitle is built from the number of lines that serve this station.
            UIUtils.setStationDetailSubtitle(activity, subTitleView,
                    station.stationInfoList.size());
            
            ImageButton setStartImageBtn = (ImageButton) root.findViewById(R.id.setStartImageBtn);
            // Both buttons return to TransferTab with the station as the trip start or end, and
            // they use getShowingStation rather than the page's own station.
            setStartImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rebackToTansferTabAndSetStart();
                }
            }); 
            ImageButton setEndImageBtn = (ImageButton) root.findViewById(R.id.setEndImageBtn);
            setEndImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rebackToTansferTabAndSetEnd();
                }
            }); 

            LinearAdapterView listView = (LinearAdapterView) root
                    .findViewById(R.id.list_view);
            listView.setHorizonalDividers(null);
            // Each page gets its own adapter bound to its station and page position. The listeners
            // reach it again through the tagged page view.
            StationLineListAdapter adapter = new StationLineListAdapter(
                    mActivity, station, position);
            listView.setAdapter(adapter);
            return root;
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        // Also called directly from ensureUi for the first page. It must therefore run after
        // mButtonBar and mGetJourneyReportDataTaskManager are set.
        @Override
        public void onPageSelected(int position) {
            if (mStateHolder == null) {
                return;
            }

            mStateHolder.index = position;
            String currentStationName = mStateHolder.getCurrent().mStationName;
            // Title rules, checked in order. Online, type 1 and longer than 7 characters: for
            // example, a 9-character name becomes its first 7 characters plus the ellipsis and
            // subway suffix. Offline: the plain name. Online and type 1 otherwise: the name plus
            // the suffix. Any other case: the plain name.
            if (currentStationName != null && currentStationName.length() > 7
                    && !isOfflineState()
                    && mStateHolder.getCurrent().getType() == 1) {
                currentStationName = currentStationName.substring(0, 7);
                setTitle(currentStationName + "...(地铁)");
            } else if (isOfflineState()) {
                setTitle(currentStationName);
            } else if (mStateHolder.getCurrent().getType() == 1) {
                setTitle(currentStationName + "(地铁)");
            } else {
                setTitle(currentStationName);
            }

            AbbusApplication abbusApplication = AbbusApplication.getInstance();
            AbbusDbHelper dbHelper = abbusApplication.getDbHelper();
            // Restores the favorite toggle for the newly selected page from the database, using
            // the same list-plus-position key the collect action stores.
            boolean isFavorite = dbHelper
                    .isStationFavorite(mStateHolder.stationlist, position);
            if (isFavorite) {
                mButtonBar.setButtonState("collect", ButtonBar.STATE_ON, false);
            } else {
                mButtonBar
                        .setButtonState("collect", ButtonBar.STATE_OFF, false);
            }

            refreshReminderIcon();

            // Drops queued per-line tasks that belong to other pages, so their results cannot be
            // written into the newly selected station.
            mGetJourneyReportDataTaskManager
                    .removeOtherPageTasks(mStateHolder.index);
        }
    };

    /**
     * The online station search. It is cancelled before a new request is started and again when
     * the activity is destroyed.
     */
    private StationSearchTask mStationDetailTask;
    /**
     * Holds the last correction prompt built in the correct action.
     */
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_station_detail);
        // Without a retained holder or usable extras there is nothing to show, so the activity
        // closes before any other setup.
        if (!initStateHolder()) {
            finish();
            return;
        }

        // Created before ensureUi, because ensureUi triggers onPageSelected, which prunes this
        // manager.
        mGetJourneyReportDataTaskManager = new GetJourneyReportDataTaskManager();
        AbbusApplication app = AbbusApplication.getInstance();
        mCity = app.getSettingsManager().getCity();
        mDbHelper = app.getDbHelper();

        // The map action button is added only in cities whose stations have coordinates.
        ensureRightButton();
        // A passed list is shown at once. A single station first gets its name as the title and is
        // then searched, and ensureUi runs when that search succeeds.
        if (mStateHolder.stationlist != null) {
            ensureUi();
        } else {
            if (mStateHolder.station != null) {
                setTitle(mStateHolder.station.mStationName);
                request();
            }
        }
    }

    @Override
    protected void onResume() {
        // Re-evaluated on every resume so the reminder button reflects what ReminderUtils
        // currently stores.
        refreshReminderIcon();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mStationDetailTask != null) {
            mStationDetailTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Only the correction flow is known to start activities for a result here, so results are
     * forwarded only when its controller exists.
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent imageReturnedIntent) {
        if (mCorrectControler != null) {
            mCorrectControler.calledInActivityResultFunc(requestCode,
                    resultCode, imageReturnedIntent);
        }
    }

    /**
     * Passes the holder across a configuration change. initStateHolder picks it up before falling
     * back to the intent.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mStateHolder;
    }

    /**
     * Prefers the single station's name when it is non-empty, then the current list entry. It
     * returns "" when neither is available.
     */
    public String getCurrentStationName() {
        String stationName = "";
        if (mStateHolder.station != null
                && !TextUtils.isEmpty(mStateHolder.station.mStationName)) {
            stationName = mStateHolder.station.mStationName;
        } else if (mStateHolder.stationlist != null) {
            stationName = mStateHolder.getCurrent().mStationName;
        }

        return stationName;
    }

    /**
     * Falls back to the single station when getCurrent returns null.
     */
    public Station getShowingStation() {
        if (mStateHolder.getCurrent() != null) {
            return mStateHolder.getCurrent();
        } else {
            return mStateHolder.station;
        }
    }

    /**
     * Builds a correction sentence around the current station's name. It reads from the list, so
     * it needs mStateHolder.stationlist.
     */
    private String getCorrectInfo() {
        return "站点" + mStateHolder.getCurrent().mStationName + "有错，" + "应该是";
    }

    /**
     * getSearchMode() 1 means offline, the same test isOfflineState uses. The offline lookup runs
     * synchronously on the calling thread, while the online lookup is an async task with a
     * progress dialog.
     */
    private void request() {
        SearchModeManager manager = AbbusApplication.getInstance()
                .getSearchModeManager();
        if (1 == manager.getSearchMode()) {// 离线请求
            OSEManager ose = AbbusApplication.getInstance().getOSEManager();
            try {
                StationSearchResult stationSearchResult = ose.stationDetail(
                        mStateHolder.station.mStationName, 0);
                // An empty offline result shows a hint and finishes, and a null result finishes
                // silently. An AbException is logged, shows a hint and finishes.
                if (stationSearchResult != null) {
                    if (stationSearchResult.mData.stationlist.size() > 0) {
                        mStateHolder.stationlist = stationSearchResult.mData;
                        mStateHolder.index = 0;
                        ensureUi();
                    } else {
                        UIUtils.showShortToast(this,
                                "无查询结果！\n'离线模式'必须使用准确的站点名称进行查询。\n按位置或者或者地址查询请开启'在线模式'");
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (AbException e) {
                e.printStackTrace();
                UIUtils.showShortToast(this, R.string.no_result);
                finish();
            }

        } else {// 在线请求
            // Only one search may be in flight, so an earlier one is cancelled before it is
            // replaced.
            if (mStationDetailTask != null) {
                mStationDetailTask.cancel(true);
            }
            mStationDetailTask = new StationSearchTask(
                    new StationSearchTaskListener(this,
                            R.string.search_station, R.string.loading),
                    AbbusApplication.getInstance().getSettingsManager()
                            .getCity(), mStateHolder.station.mStationName, 1,
                    0, 0, "");
            mStationDetailTask.execute();
        }

    }

    /**
     * Handles the online search result on behalf of the activity. A cancelled progress dialog
     * closes the activity, because nothing can be shown without the result.
     */
    class StationSearchTaskListener extends
            ProgressDialogTaskListener<StationSearchResult> {

        public StationSearchTaskListener(Activity activity, int titleId,
                int messageId) {
            super(activity, titleId, messageId);
        }

        @Override
        protected void processResult(StationSearchResult result) {
            // An HTTP failure shows the server's message and closes the activity. A success with a
            // null or empty list shows a no-result toast and also closes it.
            if (result.mHttpResult.isSuccess()) {
                if (result.mData == null || result.mData.stationlist == null
                        || result.mData.stationlist.size() <= 0) {
                    UIUtils.showLongToast(getActivity(), R.string.no_result);
                    finish();
                } else {
                    // The result becomes the list shown from index 0, the same state the offline
                    // branch sets.
                    mStateHolder.stationlist = result.mData;
                    mStateHolder.index = 0;
                    ensureUi();
                }
            } else {
                Toast.makeText(getActivity(), result.mHttpResult.getMessage(),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    }

    /**
     * The retained holder wins over the intent. Otherwise the intent needs both STATION_INDEX and
     * STATION_LIST, or STATION. For example, an intent with only STATION_LIST returns false, and
     * onCreate finishes.
     */
    private boolean initStateHolder() {
        boolean found = false;
        Object retained = getLastNonConfigurationInstance();
        if (retained != null && retained instanceof StateHolder) {
            mStateHolder = (StateHolder) retained;
            found = true;
        } else {
            Intent intent = getIntent();
            if ((intent.hasExtra(STATION_INDEX) && intent
                    .hasExtra(STATION_LIST)) || intent.hasExtra(STATION)) {
                mStateHolder = new StateHolder();
                mStateHolder.index = intent.getIntExtra(STATION_INDEX, 0);
                mStateHolder.stationlist = intent.getParcelableExtra(STATION_LIST);
                
                try {
                    // Guarded because stationlist is null when only STATION was passed. The
                    // resulting NullPointerException is caught and printed.
                    P.p("mStateHolder.stationlist.city = " + mStateHolder.stationlist.getCity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Read even when a list was passed, so both station and stationlist can be set.
                // getCurrentStationName then prefers the single station's name.
                mStateHolder.station = intent.getParcelableExtra(STATION);
                found = true;
            }
        }

        return found;
    }

    /**
     * Set in onCreate from the settings, and passed as the city when a favorite is inserted.
     */
    private String mCity;
    private ButtonBar mButtonBar;
    private CorrectControler mCorrectControler;
    private AbbusDbHelper mDbHelper;
    /**
     * Set only when the city has coordinates. refreshReminderIcon checks it for null, because in
     * other cities the button does not exist.
     */
    private Button mReminderView;
    /**
     * Text view that showAddCoinAndScoreTv fills and the handler hides again with message 0.
     */
    private TextView mAddCoinAndScoreTv;

    private boolean isCityHasCoor() {
        return AbbusApplication.getInstance().getCityManager()
                .isUserSetCityHasCoor();
    }

    private void ensureRightButton() {
        if (isCityHasCoor()) {
            addActionBarButton("map", R.drawable.ic_map, R.string.map);
            setOnActionClickListener(mOnActionClickListener);
        }
    }

    /**
     * Builds the pager and button bar for the loaded list. It needs mStateHolder.stationlist to be
     * non-null, and it runs once per successful load.
     */
    private void ensureUi() {
        mAddCoinAndScoreTv = (TextView) findViewById(R.id.addCoinAndScoreTv);

        initCurrentPageIsNoBusLineMap();

        mViewPager = (IndicatorViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setPageMargin(UIUtils.dpi2px(this, 16));
        mViewPager.setPageMarginDrawable(R.drawable.bg_workspace_separator);
        mViewPager.setIsShowIndicator(false);
        // The listener returns true for every event, so the pager's own touch handling never runs
        // and dragging does not change pages. Pages change through arrowScroll and setCurrentItem.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        mButtonBar = (ButtonBar) findViewById(R.id.buttonbar);
        mButtonBar.addToggleButton("collect", R.drawable.ic_split_btn_fav,
                R.string.collect, R.drawable.ic_split_btn_disfav,
                R.string.uncollect);
        mButtonBar.addButton("sendtofriend", R.drawable.ic_split_btn_send,
                R.string.sendtofriend);

        mButtonBar.addButton("correct", R.drawable.ic_split_btn_correct,
                R.string.correct);

        // The reminder button is added only in cities with coordinates. Its initial icon already
        // shows whether a matching reminder exists.
        if (isCityHasCoor()) {
            boolean isHasReminderInProgress = isHasReminderInProgress();
            int imageResId = isHasReminderInProgress ? R.drawable.ic_journey_report_remindering
                    : R.drawable.ic_split_btn_reminder;
            mReminderView = (Button) mButtonBar.addButton("reminder",
                    imageResId, R.string.stop_reminder);
        }
        mButtonBar.setOnButtonBarClickListener(mOnActionClickListener);

        mViewPager.setCurrentItem(mStateHolder.index);
        // Called directly because setCurrentItem does not report a selection when the item is
        // already current, for example index 0. Without this call the title, favorite toggle and
        // reminder icon would stay unset.
        mOnPageChangeListener.onPageSelected(mStateHolder.index);
    }
    
    /**
     * Shows the message and posts message 0, which hides it again after 3000 ms through the
     * handler.
     */
    private void showAddCoinAndScoreTv(CharSequence msg) {
        mAddCoinAndScoreTv.setText(msg);
        mAddCoinAndScoreTv.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    private void hideAddCoinAndScoreTv() {
        mAddCoinAndScoreTv.setVisibility(View.GONE);
    }

    /**
     * Builds the reminder this station would get and compares it with every stored reminder
     * through isEqualReminderData. The labelled break stops at the first match. It returns false
     * when no list is loaded.
     */
    private boolean isHasReminderInProgress() {
        boolean isHasReminderInProgress = false;
        if (mStateHolder != null && mStateHolder.stationlist != null) {
            List<ReminderData> willReminderList = getReminderData(
                    getStationHash(), mStateHolder.getCurrent());
            List<ReminderData> allReminderList = ReminderUtils
                    .getAllReminders();
            outer: for (ReminderData willReminder : willReminderList) {
                for (ReminderData reminder : allReminderList) {
                    if (ReminderUtils.isEqualReminderData(willReminder,
                            reminder)) {
                        isHasReminderInProgress = true;
                        break outer;
                    }
                }
            }
        }

        return isHasReminderInProgress;
    }

    /**
     * A STATION_TYPE extra overwrites the type on the Station object returned by getShowingStation
     * before it is parcelled. Without the extra, the station keeps its own type.
     */
    private void rebackToTansferTabAndSetStart() {
        Commu commu = new Commu();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_FROM",
                "FROM_STATION_DETAIL");
        Station station = getShowingStation();
        if (getIntent().hasExtra(STATION_TYPE)) {
            int type = getIntent().getIntExtra(STATION_TYPE, 2);
            station.setType(type);
        }
        bundle.putParcelable("extra_set_start", station);
        commu.goTo(StationDetailActivity.this, TransferTab.class.getName(),
                bundle);
    }

    /**
     * Mirror of the start variant. Only the bundle key differs, so TransferTab can tell which end
     * of the trip to fill.
     */
    private void rebackToTansferTabAndSetEnd() {
        Commu commu = new Commu();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_FROM",
                "FROM_STATION_DETAIL");
        Station station = getShowingStation();
        if (getIntent().hasExtra(STATION_TYPE)) {
            int type = getIntent().getIntExtra(STATION_TYPE, 2);
            station.setType(type);
        }
        bundle.putParcelable("extra_set_end", station);
        commu.goTo(StationDetailActivity.this, TransferTab.class.getName(),
                bundle);
    }

    /**
     * Stations without coordinates get a toast instead of the map. Otherwise the current list
     * entry and index are passed to StationMapActivity.
     */
    private void gotoStationMapActivity() {
        if (UIUtils.isXYEmpty(getShowingStation().xy)) {
            UIUtils.showShortToast(this, R.string.station_xy_emtpy);
        } else {
            Intent intent = new Intent(this, StationMapActivity.class);
            intent.putExtra("com.draronia.abbus.bus.StationMapActivity.STATION",
                    mStateHolder.getCurrent());
            intent.putExtra(StationDetailActivity.STATION_INDEX,
                    mStateHolder.index);
            startActivity(intent);
        }
    }

    /**
     * Reminders are deleted by station name, and the icon is refreshed afterwards.
     */
    protected void cancelReminder() {
        ReminderUtils.delReminder(mStateHolder.getCurrent().mStationName);
        afterCancelReminder();
    }

    private void afterCancelReminder() {
        refreshReminderIcon();
    }

    /**
     * At most 10 reminders may exist. With 10 already stored, the add is refused with a toast. A
     * station with empty coordinates is also refused, because a reminder cannot be placed without
     * them.
     */
    private void preAddReminder() {
        int reminderCount = ReminderUtils.queryRemindersCount();
        if (reminderCount >= 10) {// 提醒超出最大限额
            UIUtils.showShortToast(this, R.string.reminder_enough_failed);
        } else {
            Station station = mStateHolder.getCurrent();
            if (station != null && UIUtils.isXYEmpty(station.xy.trim())) {
                UIUtils.showShortToast(this,
                        R.string.reminder_no_coor_cant_setting);
            } else {
                addReminder(station);
                afterAddReminder(true);
            }
        }
    }

    /**
     * Always shows the success dialog and then recomputes the icon from the stored reminders.
     */
    private void afterAddReminder(boolean isSuccess) {
        ReminderUtils.popupAddReminderSucessDialog(this);
        refreshReminderIcon();
    }

    /**
     * Does nothing for a null station. Otherwise it stores the single-entry list from
     * getReminderData.
     */
    private void addReminder(Station station) {
        String stationHash = getStationHash();
        if (station != null) {
            List<ReminderData> list = getReminderData(stationHash, station);
            ReminderUtils.addReminder(list);
        }
    }

    /**
     * The hash comes from the list at the current index. It is "" when only a single station is
     * loaded.
     */
    private String getStationHash() {
        String stationHash = "";
        if (mStateHolder.stationlist != null) {
            stationHash = mStateHolder.stationlist
                    .getStationHash(mStateHolder.index);
        }
        return stationHash;
    }

    /**
     * Builds a one-entry reminder list for the station, with placeholder line and stop-count text
     * and the current time. isHasReminderInProgress builds the same entry to look for an existing
     * match.
     */
    private List<ReminderData> getReminderData(String stationHash,
            Station station) {
        List<ReminderData> list = new ArrayList<ReminderData>();
        ReminderData reminderData = new ReminderData();
        list.add(reminderData);
        reminderData.setAddTime(System.currentTimeMillis());
        reminderData.setLineName("未知路线");
        reminderData.setHash(stationHash);
        reminderData.setStations("0站");
        reminderData.setStopName(station.mStationName);

        try {
            if (!UIUtils.isXYEmpty(station.xy)) {
                CoorTrans coorTrans = new CoorTrans();
                // xy holds two comma-separated values that CoorTrans decodes. Index 1 becomes
                // latitude and index 0 longitude, each scaled by 1E06 and truncated to int; for
                // example, 39.9151234 becomes 39915123. Any decode failure is swallowed and leaves
                // the coordinates unset.
                double xy[] = coorTrans.decode(station.xy.split(","));
                reminderData
                        .setCoordLat((int) (xy[1] * 1E06));
                reminderData
                        .setCoordLong((int) (xy[0] * 1E06));
            }
        } catch (Exception e) {

        }
        reminderData.setState(1);

        int reminderDistanceIndex = AbbusApplication.getInstance()
                .getSettingsManager().getReminderDistanceIndex();
        // The notify distance is looked up in AbbusSettings.REMINDER_DISTANCE by the saved index,
        // so that index must stay within the array.
        int notifyDistance = AbbusSettings.REMINDER_DISTANCE[reminderDistanceIndex];

        reminderData.setNotifyDistance(notifyDistance);
        reminderData.setType(2);
        reminderData.setStationType(1);
        return list;
    }

    /**
     * Records, for every page position, whether that station is a subway station, in
     * mCurrentPageIsNoBusLineMap. It runs once per ensureUi, before the adapter is set.
     */
    private void initCurrentPageIsNoBusLineMap() {
        for (int i = 0; i < mStateHolder.stationlist.stationlist.size(); i++) {
            if (mStateHolder.stationlist.stationlist.get(i).isSubway()) {
                mCurrentPageIsNoBusLineMap.put(i, true);
            } else {
                mCurrentPageIsNoBusLineMap.put(i, false);
            }
        }

    }

    /**
     * Icon and label both follow whether a matching reminder exists. They are applied only when
     * the reminder button was created.
     */
    private void refreshReminderIcon() {
        int imageResId;
        boolean isRemindering = isHasReminderInProgress();
        if (isRemindering) {
            imageResId = R.drawable.ic_journey_report_remindering;
        } else {
            imageResId = R.drawable.ic_split_btn_reminder;
        }

        int textResId = isRemindering ? R.string.cancel_reminder
                : R.string.stop_reminder;

        if (mReminderView != null) {
            mReminderView.setCompoundDrawablesWithIntrinsicBounds(0, imageResId,
                    0, 0);
            mReminderView.setText(textResId);
        }
    }

    /**
     * The current whole-page request. It is cancelled whenever a new one starts, so only the
     * latest page fetch completes.
     */
    private GetJourneyReportDataTask mGetJourneyReportListTask;

    /**
     * Wraps one line node in a one-element list and queues its request in the manager. The
     * listener remembers the page-local position so the result lands in the same slot.
     */
    public void addGetJourneyReportDataTask(int position,
            LineListNode lineListNode) {
        ArrayList<LineListNode> mStationInfoList = new ArrayList<LineListNode>();
        mStationInfoList.add(lineListNode);
        GetJourneyReportDataTask.GetJourneyReportDataTaskParams getJourneyReportDataTaskParams = prepareGetJourneyReportDataTaskParams(mStationInfoList);
        GetJourneyReportDataTask getJourneyReportDataTask = new GetJourneyReportDataTask(
                new GetJourneyReportDataTaskListener(position, lineListNode),
                getJourneyReportDataTaskParams);
        mGetJourneyReportDataTaskManager.addTask(getJourneyReportDataTask);
    }

    /**
     * Live data is fetched only in online mode. Any earlier whole-page request is cancelled, and
     * every line of the current station is requested in one task.
     */
    private void getJourneyReportList() {
        boolean isOnLine = AbbusApplication.getInstance()
                .getSearchModeManager().isOnline();
        if (!isOnLine) {
            return;
        }

        if (mGetJourneyReportListTask != null) {
            mGetJourneyReportListTask.cancel(true);
        }

        GetJourneyReportDataTask.GetJourneyReportDataTaskParams getJourneyReportDataTaskParams = prepareGetJourneyReportDataTaskParams(mStateHolder
                .getCurrent().stationInfoList);
        mGetJourneyReportListTask = new GetJourneyReportDataTask(
                new GetJourneyReportDataListTaskListener(),
                getJourneyReportDataTaskParams);
        mGetJourneyReportListTask.execute();
    }

    /**
     * Tags each task with the current page index and asks for one result per line. Both the
     * whole-page and the per-line requests use these parameters.
     */
    private GetJourneyReportDataTask.GetJourneyReportDataTaskParams prepareGetJourneyReportDataTaskParams(
            ArrayList<LineListNode> mStationInfoList) {
        GetJourneyReportDataTask.GetJourneyReportDataTaskParams getJourneyReportDataTaskParams = new GetJourneyReportDataTask.GetJourneyReportDataTaskParams();
        getJourneyReportDataTaskParams.mTaskFlag = mStateHolder.index;
        getJourneyReportDataTaskParams.mCity = AbbusApplication.getInstance()
                .getSettingsManager().getCity();
        getJourneyReportDataTaskParams.mStationAndLineNameStr = getLineNameAndStationStr(mStationInfoList);
        getJourneyReportDataTaskParams.mLimit = 1;
        getJourneyReportDataTaskParams.mIntervalLevel = 0;// 请求实时数据的间隔设置
        getJourneyReportDataTaskParams.mNeedUserInfo = 0;// 不用获得用户信息
        return getJourneyReportDataTaskParams;
    }

    /**
     * Joins nodes as "station@line" separated by ";". For example, two nodes (S, A) and (S, B)
     * give "S@A;S@B", and an empty list gives "".
     */
    private String getLineNameAndStationStr(
            ArrayList<LineListNode> mStationInfoList) {
        StringBuilder sb = new StringBuilder();
        LineListNode lineListNode;
        for (int i = 0; i < mStationInfoList.size(); i++) {
            lineListNode = mStationInfoList.get(i);
            sb.append(lineListNode.getSearchStation() + "@"
                    + lineListNode.getSearchLine());
            if (i < mStationInfoList.size() - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Mode 1 is the offline mode that request also checks.
     */
    private boolean isOfflineState() {
        SearchModeManager manager = AbbusApplication.getInstance()
                .getSearchModeManager();
        return 1 == manager.getSearchMode();
    }

    /**
     * Worked examples: coins 5 and score 3 give the coin phrase with 5, then "3" and the score
     * word. Coins 0 and score 3 give the score phrase with 3 alone. Neither positive gives "".
     */
    private String getNewReportDataCountText(int coinCount, int scoreCount) {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        if (coinCount > 0) {
            sb.append("恭喜获得" + coinCount + "个积分,");
        }

        if (coinCount > 0 && scoreCount > 0) {
            sb.append(scoreCount + "经验");
        } else if (coinCount <= 0 && scoreCount > 0) {
            sb.append("恭喜获得" + scoreCount + "经验");
        }
        return sb.toString();
    }

}
