/*
 * Shows the user's coin balance and a paged history of coin records in one ListView. The list has
 * a header view with market and exchange buttons, then a balance row, then records grouped under
 * day titles. The backing list mPersonBusCoinList is shared by the adapter, the scroll listener
 * and the fetch task's listener. Pages are appended by refreshPersonBusCoinList as results arrive,
 * and scrolling to the bottom requests the next page. Two broadcasts drive updates: one rebuilds
 * only the balance row, the other resets paging and refetches from page one.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.draronia.abbus.app.baseactivity.BaseFragmentActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.util.Nav;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.Device;
import com.draronia.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PersonalGoldActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Activity mActivity = this;

    private ListView mListView;
    private ListAdapter mAdapter;
    private View mListHeadView;

    private List<Object> mPersonBusCoinList = new ArrayList<Object>();
    private GetMyBusCoinListTask mGetMyBusCoinListTask;

    /**
     * Day of the last record placed in the list, in yyyy-MM-dd form. Each new record's day is
     * compared with it to decide when a new day title is needed. It is kept across pages, so a day
     * split over two pages gets only one title.
     */
    private String mRecordDay = DateUtil.getCurrentDay("yyyy-MM-dd");
    private boolean mIsLoading;
    private boolean mIsResume;
    private int mNextPage = 1;
    private int mTotal = 0;
    private int mPageSize = 3;
    private boolean mIsForceRefreshFirstPage;
    /**
     * Count of day title rows added so far. The scroll listener adds it to mTotal to know how many
     * rows the fully loaded list will have.
     */
    private int mDayGroup;
    private boolean mIsAlreadyGetMyBusCoinList;

    private BroadcastReceiver mForceRefreshCoinListReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks page one for a refetch on the next onResume. If refreshListViewBody below
            // starts a fetch at once (logged in, since resetFirstPageParam clears the
            // already-fetched flag), forceRefreshFirstPageCoinList clears this mark again.
            mIsForceRefreshFirstPage = true;
            initPersonBusCoinList();
            resetFirstPageParam();
            refreshListViewBody();
        }
    };

    private BroadcastReceiver mRefreshUserReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            initPersonBusCoinList();
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list data is prepared before initView, so the first adapter pass already sees the
        // balance row.
        initExchangeGoodsBackupFromAssert();
        initPersonBusCoinList();
        setContentView(R.layout.activity_personal_gold);
        setTitle(R.string.personnal_gold);
        initView();
        // Registered after initView because both receivers call into mAdapter. onDestroy
        // unregisters them.
        registerReceiver(mForceRefreshCoinListReceiver, new IntentFilter("ACTION_FORCE_REFRESH_COIN_LIST"));
        registerReceiver(mRefreshUserReceiver, new IntentFilter("ACTION_REFRESH_USER"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
        if (mIsForceRefreshFirstPage) {
            forceRefreshFirstPageCoinList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mForceRefreshCoinListReceiver);
        unregisterReceiver(mRefreshUserReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_exchange) {
            entryMyExchangeActivity();
        } else if (v.getId() == R.id.gold_market) {
            enterAbMarketActivity();
        }
    }

    private void initExchangeGoodsBackupFromAssert() {
        String xml = AbbusApplication.getInstance().getSettingsManager().getExchangeGoodsXml();
        // The bundled asset is read and saved as the backup only when no exchange-goods XML is
        // stored; stored XML is left as it is.
        if (TextUtils.isEmpty(xml)) {
            xml = Utils.getStringFromAssert("exchange_goods.xml");
            AbbusApplication.getInstance().getSettingsManager().setExchangeGoodsBackup(xml);
        }
    }

    private void enterAbMarketActivity() {
        Nav.entryGoodsListActivity(PersonalGoldActivity.this);
    }

    private void entryMyExchangeActivity() {
        if (isLogin()) {
            Nav.entryMyExchangeActivity(PersonalGoldActivity.this);
        } else {
            UIUtils.showShortToast(mActivity, R.string.please_login_first);
        }
    }

    void logWithUid(String message) {
        String uid = AbbusApplication.getInstance().getSettingsManager().getUId();
        Log.d("temp", message + ", uid = " + uid);
    }

    private void initPersonBusCoinList() {
        updateCurrentAndTotalBlance();
    }

    /**
     * 对应的是当前总积分和积分剩余数
     */
    private void updateCurrentAndTotalBlance() {
        // Keeps at most one balance row, at index 0. Any old one is dropped, and if the user is
        // logged in a new one built from the stored user is inserted. When logged out, the list
        // simply loses that row.
        if (mPersonBusCoinList.size() >= 1 && mPersonBusCoinList.get(0) instanceof LoginCoinItem) {
            mPersonBusCoinList.remove(0);
        }

        if (isLogin()) {
            ABUser user = AbbusApplication.getInstance().getSettingsManager().getUser();
            LoginCoinItem loginCoinItem = new LoginCoinItem(user);
            mPersonBusCoinList.add(0, loginCoinItem);
        }
    }

    /**
     * Empties records and titles but rebuilds the balance row, so a page-one reload starts from a
     * list holding only that row.
     */
    private void clearCoinListExceptTotalBlance() {
        mPersonBusCoinList.clear();
        updateCurrentAndTotalBlance();
    }

    private void refreshPersonBusCoinList(PersonBusCoinList result) {
        for (int i = 0; i < result.reportDataList.size(); i++) {
            PersonBusCoinItem personBusCoin = result.reportDataList.get(i);
            // The part of the record time before the first space is taken as the yyyy-MM-dd day
            // used for grouping.
            String day = personBusCoin.mTime.split(" ")[0];
            // The first record of the first group gets a today title when it falls on today, and
            // mRecordDay is set to that day so the check below adds no second title. Otherwise
            // mRecordDay still holds today's date from resetFirstPageParam. A first record from
            // another day then fails the equality test and gets a month-day title.
            if (i == 0 && isToday(day) && mDayGroup == 0) {
                mPersonBusCoinList.add(new BusLineTitleItem("今日"));
                mRecordDay = day;
                mDayGroup++;
            }
            if (!mRecordDay.equals(day)) {
                mRecordDay = day;
                mDayGroup++;
                mPersonBusCoinList.add(new BusLineTitleItem(getDayStr(day)));
            }
            mPersonBusCoinList.add(personBusCoin);
        }
    }

    private String getDayStr(String day) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(day)) {
            String[] dayArray = day.split("-");
            if (dayArray.length == 3) {
                // A leading zero is dropped by removing every '0' in the part: '05' becomes '5',
                // while '10' (zero not at index 0) stays '10'. A day not split into exactly three
                // parts yields an empty string.
                if (dayArray[1].contains("0") && dayArray[1].indexOf("0") == 0) {
                    sb.append(dayArray[1].replace("0", "") + "月");
                } else {
                    sb.append(dayArray[1] + "月");
                }
                if (dayArray[2].contains("0") && dayArray[2].indexOf("0") == 0) {
                    sb.append(dayArray[2].replace("0", "") + "日");
                } else {
                    sb.append(dayArray[2] + "日");
                }

            }

        }
        return sb.toString();
    }

    private boolean isToday(String time) {
        return DateUtil.getCurrentDay("yyyy-MM-dd").equals(time);
    }

    private void initView() {
        initListView();
    }

    private void initListView() {
        mAdapter = new ListAdapter();
        mListView = (ListView) findViewById(R.id.listView);
        View headView = createListViewHeader();
        // The header takes list position 0, which shifts every adapter row by one in
        // getLastVisiblePosition.
        mListView.addHeaderView(headView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // Positions count the header: header at 0, balance row at 1, then titles and
                    // records. The last loaded row therefore sits at mPersonBusCoinList.size(),
                    // and a fully loaded list ends at mTotal + 1 + mDayGroup. With mTotal 12 and
                    // mDayGroup 2, reaching position 15 shows the last-item toast. Reaching the
                    // end of a 13-entry list (10 records loaded) asks for the next page.
                    int lastItemPosition = mListView.getLastVisiblePosition();
                    if (isLogin()) {
                        if (mTotal == 0) { // 用户还没有积分，需要手动加载一遍
                            forceRefreshFirstPageCoinList();
                        } else if (lastItemPosition == mTotal + 1 + mDayGroup) {
                            UIUtils.showShortToast(PersonalGoldActivity.this, "已是最后一条");
                        } else if (lastItemPosition < mTotal + 1 + mDayGroup && lastItemPosition == mPersonBusCoinList.size()) {
                            // The page number is advanced before the request, and processResult
                            // steps it back if the fetch fails.
                            mNextPage += 1;
                            getMyBusCoinDataList();
                        }
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case SCROLL_STATE_FLING:
                    break;
                default:
                    break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private View createListViewHeader() {
        mListHeadView = this.getLayoutInflater().inflate(R.layout.list_item_head_user_gold, null);
        // mAdapter must already exist here, which is why initListView creates the adapter before
        // the header.
        refreshListViewBody();

        initAbMarket(mListHeadView);
        return mListHeadView;
    }

    private void initAbMarket(View headRootView) {
        headRootView.findViewById(R.id.my_exchange).setOnClickListener(this);
        headRootView.findViewById(R.id.gold_market).setOnClickListener(this);
    }

    private boolean isLogin() {
        return AbbusApplication.getInstance().getSettingsManager().isLogin();
    }

    private void refreshListViewBody() {
        mAdapter.notifyDataSetChanged();
        // Page one is fetched once per reset. The already-fetched flag is set by a successful
        // result and cleared by resetFirstPageParam.
        if (isLogin() && !isIsAlreadyGetMyBusCoinList()) {
            forceRefreshFirstPageCoinList();
        }
    }

    private void forceRefreshFirstPageCoinList() {
        mIsForceRefreshFirstPage = false;
        clearCoinListExceptTotalBlance();
        resetFirstPageParam();
        getMyBusCoinDataList();
    }

    private void resetFirstPageParam() {
        mTotal = 0;
        mPageSize = 10;
        mNextPage = 1;
        mDayGroup = 0;
        mRecordDay = DateUtil.getCurrentDay("yyyy-MM-dd");
        setIsAlreadyGetMyBusCoinList(false);
    }

    private void getMyBusCoinDataList() {
        // A second request is refused only while a load is running and the activity is resumed.
        // When paused, the running task is cancelled and replaced instead.
        if (mIsLoading && mIsResume) {
            UIUtils.showShortToast(this, "正在加载...");
            return;
        }
        if (Device.isNetWorkValid()) {
            mIsLoading = true;
            if (mGetMyBusCoinListTask != null) {
                mGetMyBusCoinListTask.cancel(true);
            }

            // The page number and size are read now, so later changes to those fields do not
            // affect this request.
            mGetMyBusCoinListTask = new GetMyBusCoinListTask(new GetMyBusCoinListTaskListener(this, R.string.get_bus_coin, R.string.loading), mNextPage,
                    mPageSize);

            mGetMyBusCoinListTask.execute();
        } else {
            UIUtils.showShortToast(this, R.string.check_net_work);
        }
    }

    private boolean isIsAlreadyGetMyBusCoinList() {
        return mIsAlreadyGetMyBusCoinList;
    }

    private void setIsAlreadyGetMyBusCoinList(boolean mIsAlreadyGetMyBusCoinList) {
        this.mIsAlreadyGetMyBusCoinList = mIsAlreadyGetMyBusCoinList;
    }

    private class GetMyBusCoinListTaskListener extends ProgressDialogTaskListener<PersonBusCoinList> {

        public GetMyBusCoinListTaskListener(Activity act, int titleRes, int msgRes) {
            super(act, titleRes, msgRes);
            mIsLoading = true;
        }

        @Override
        protected void processResult(PersonBusCoinList result) {
            // On success, sets the already-fetched flag, stores the server's total for the scroll
            // checks and appends this page. A null result undoes the page advance, so the same
            // page is asked for again on the next scroll to the end.
            mIsLoading = false;
            if (result != null) {
                setIsAlreadyGetMyBusCoinList(true);
                mTotal = result.total;
                refreshPersonBusCoinList(result);
                mAdapter.notifyDataSetChanged();
            } else {
                mNextPage -= 1;
                UIUtils.showShortToast(getActivity(), "获取我的积分列表失败");
            }

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPersonBusCoinList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPersonBusCoinList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every entry of mPersonBusCoinList must be a PersonCenterDataAbstract, since each
            // entry builds its own row view; anything else fails this cast.
            PersonCenterDataAbstract data = (PersonCenterDataAbstract) getItem(position);
            return createConvertView(position, convertView, parent, data);
        }

        private View createConvertView(int position, View convertView, ViewGroup parent, PersonCenterDataAbstract data) {
            return data.createView(PersonalGoldActivity.this, position, convertView, parent);
        }
    }
}
