/*
 * Backs the list of cities whose offline data is still downloading. Each row shows the city name,
 * the sizes, a status text, a progress bar and two buttons: one pauses or resumes the download and
 * the other cancels it. getView inflates a new row on every call, and creatChildView fills that
 * row from one OfflineData. Whether a row's detail area is expanded is kept in mItemFoldStatusMap,
 * keyed by the city's Chinese name, so the state lasts across redraws and list refreshes.
 * initItemFoldStatusMap brings that map in line with the list whenever the list is set. Each
 * button action passes a one-item list to OfflineDataDownloadUtil.
 */
package com.draronia.abbus.offlinedata;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载列表中正在下载的父级列表adapter
 * 
 * @see OfflineData
 * 
 */
public class DownloadingCityListAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<OfflineData> mOfflineDataList;
    /**
     * Expanded state per row, keyed by mCityChineseName, where true means the detail area is
     * shown. Two items with the same name share one entry.
     */
    private Map<String, Boolean> mItemFoldStatusMap = new HashMap<String, Boolean>();

    /**
     * The list must not be null, because initItemFoldStatusMap reads its size straight away.
     */
    public DownloadingCityListAdapter(Activity activity,
            List<OfflineData> offlineDataList) {
        this.mActivity = activity;
        this.mOfflineDataList = offlineDataList;
        initItemFoldStatusMap();
    }

    /**
     * A null list keeps the current data but still triggers a redraw, which refreshes rows from
     * the same OfflineData objects.
     */
    public void setData(List<OfflineData> offlineDataList) {
        if (offlineDataList != null) {
            this.mOfflineDataList = offlineDataList;
            initItemFoldStatusMap();
        }
        this.notifyDataSetChanged();
    }

    /**
     * First adds each new city as folded (false) and leaves existing entries alone, then removes
     * keys whose city is no longer listed, so an expanded city stays expanded across refreshes.
     * For example, a map of {A:true, B:false} with a new list of [A, C] becomes {A:true, C:false}.
     */
    private void initItemFoldStatusMap() {

        // 添加新的
        for (int i = 0; i < mOfflineDataList.size(); i++) {
            OfflineData offlineData = mOfflineDataList.get(i);
            if (!mItemFoldStatusMap.containsKey(offlineData.mCityChineseName)) {
                mItemFoldStatusMap.put(offlineData.mCityChineseName, false);
            }
        }

        // 删除过期的
        String[] keys = mItemFoldStatusMap.keySet().toArray(new String[0]);
        // This loop runs over the array copy of the keys made just above, so calling remove inside
        // the loop does not disturb iteration over the live key set.
        for (String key : keys) {
            boolean isHasDelete = true;
            for (int i = 0; i < mOfflineDataList.size(); i++) {
                OfflineData offlineData = mOfflineDataList.get(i);
                if (offlineData.mCityChineseName.equals(key)) {
                    isHasDelete = false;
                    break;
                }
            }
            if (isHasDelete)
                mItemFoldStatusMap.remove(key);
        }
    }

    @Override
    public int getCount() {
        return mOfflineDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOfflineDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on each call, so no listener or
        // visibility left over from another item can carry into this row.
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.list_item_offline_data_download, parent, false);

        OfflineData offlineData = (OfflineData) getItem(position);
        creatChildView(view, offlineData);

        return view;
    }

    private void creatChildView(final View convertView,
            final OfflineData offlineData) {

        if (offlineData == null) {
            return;
        }
        setCityItemCilckEvent(convertView, offlineData);
        ensureCityNameAndSizeUi(convertView, offlineData);
        ensureDownloadStatusUi(convertView, offlineData);
        ensureDownloadDetailUi(convertView, offlineData);
        ensureDownloadProgressUi(convertView, offlineData);
        ensureDeleteUi(convertView, offlineData);
        ensureOperateUi(convertView, offlineData);

    }

    /**
     * The text, color and top icon come from three parallel arrays indexed by the status value, so
     * every status code must be a valid index into all three.
     */
    private void ensureOperateUi(final View convertView,
            final OfflineData offlineData) {
        TextView operateTv = (TextView) convertView
                .findViewById(R.id.operateTv);
        operateTv
                .setText(OfflineData.STATUS_OPERATE_DESC[offlineData
                        .getDownloadStatus()]);
        operateTv
                .setTextColor(OfflineData.STATUS_OPERATE_COLOR[offlineData
                        .getDownloadStatus()]);
        operateTv
                .setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        OfflineData.STATUS_OPERATE_ICON[offlineData
                                .getDownloadStatus()], 0, 0);

        operateTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Downloading and ready items are paused, after their status is set to
                // STATUS_PAUSE_NORMAL on the shared object. Update, paused (normal, Wi-Fi or
                // network) and failed items are added back with the flag true. Finished items do
                // nothing.
                if (OfflineData.STATUS_DOWNLOADING == offlineData
                        .getDownloadStatus()) {
                    offlineData.setDownloadStatus(OfflineData.STATUS_PAUSE_NORMAL);
                    OfflineDataDownloadUtil.pauseOfflineDataDownload(
                            mActivity,
                            getNeedOperateOfflineDataList(offlineData));
                } else if (OfflineData.STATUS_FINISHED == offlineData
                        .getDownloadStatus()) {
                    // 下载完成
                } else if (OfflineData.STATUS_READY == offlineData
                        .getDownloadStatus()) {
                    offlineData.setDownloadStatus(OfflineData.STATUS_PAUSE_NORMAL);
                    OfflineDataDownloadUtil.pauseOfflineDataDownload(
                            mActivity,
                            getNeedOperateOfflineDataList(offlineData));
                } else if (OfflineData.STATUS_UPDATE == offlineData
                        .getDownloadStatus()) {
                    OfflineDataDownloadUtil.addOfflineDataDownload(
                            mActivity,
                            getNeedOperateOfflineDataList(offlineData), true);
                } else if (OfflineData.STATUS_PAUSE_NORMAL == offlineData
                        .getDownloadStatus()) {
                    OfflineDataDownloadUtil.addOfflineDataDownload(
                            mActivity,
                            getNeedOperateOfflineDataList(offlineData), true);
                } else if (OfflineData.STATUS_PAUSE_WIFI_EXCEPTION == offlineData
                        .getDownloadStatus()) {
                    OfflineDataDownloadUtil.addOfflineDataDownload(
                            mActivity,
                            getNeedOperateOfflineDataList(offlineData), true);
                } else if (OfflineData.STATUS_PAUSE_NET_EXCEPTION == offlineData
                        .getDownloadStatus()) {
                    OfflineDataDownloadUtil.addOfflineDataDownload(
                            mActivity,
                            getNeedOperateOfflineDataList(offlineData), true);
                } else if (OfflineData.STATUS_DOWNLOAD_FAIL == offlineData
                        .getDownloadStatus()) {
                    OfflineDataDownloadUtil.addOfflineDataDownload(
                            mActivity,
                            getNeedOperateOfflineDataList(offlineData), true);
                }
            }
        });
    }

    /**
     * The cancel button looks the same for every status and always passes just this item to
     * cancelDownload.
     */
    private void ensureDeleteUi(final View convertView,
            final OfflineData offlineData) {
        TextView deleteTv = (TextView) convertView
                .findViewById(R.id.deleteTv);
        deleteTv.setText("取消下载");
        deleteTv.setTextColor(Color.GRAY);
        deleteTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_cancel_offline_data_download, 0, 0);
        deleteTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OfflineDataDownloadUtil.cancelDownload(mActivity,
                        getNeedOperateOfflineDataList(offlineData));
            }
        });
    }

    private void ensureDownloadProgressUi(final View convertView,
            final OfflineData offlineData) {
        ProgressBar downloadPb = (ProgressBar) convertView
                .findViewById(R.id.downloadPb);
        // The bar is shown for every status except finished, update and download-fail. Both sizes
        // are cast to int; for example, 3000 complete out of 12000 fills a quarter of the bar.
        if (OfflineData.STATUS_FINISHED != offlineData.getDownloadStatus()
                && OfflineData.STATUS_UPDATE != offlineData
                        .getDownloadStatus()
                && OfflineData.STATUS_DOWNLOAD_FAIL != offlineData
                        .getDownloadStatus()) {
            downloadPb.setVisibility(View.VISIBLE);
            downloadPb.setMax((int) offlineData.mFileSize);
            downloadPb.setProgress((int) offlineData.mCompelteSize);
        } else {
            downloadPb.setVisibility(View.GONE);
        }
    }

    /**
     * The detail area is visible only when the map holds true for this city; a missing key counts
     * as folded.
     */
    private void ensureDownloadDetailUi(final View convertView,
            final OfflineData offlineData) {
        RelativeLayout downloadDetailRl = (RelativeLayout) convertView
                .findViewById(R.id.downloadDetailRl);
        if (mItemFoldStatusMap.containsKey(offlineData.mCityChineseName)
                && mItemFoldStatusMap.get(offlineData.mCityChineseName)) {
            downloadDetailRl.setVisibility(View.VISIBLE);
            // Setting a click listener makes the area clickable, so taps on the open details are
            // handled here rather than passing to the list row.
            downloadDetailRl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // nothing
                }
            });
            // Returns false so the long press is not marked as consumed.
            downloadDetailRl.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
            // Returns false so touch events still go on to the view's own handling, including the
            // empty click listener above.
            downloadDetailRl.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        } else {
            downloadDetailRl.setVisibility(View.GONE);
        }
    }

    /**
     * A title tap flips this city's map entry and changes the detail area's visibility at once,
     * without notifyDataSetChanged. Since getView reads the same map, a redrawn row keeps the
     * chosen state.
     */
    private void setCityItemCilckEvent(final View convertView,
            final OfflineData offlineData) {
        RelativeLayout downloadTitleRl = (RelativeLayout) convertView
                .findViewById(R.id.downloadTitleRl);
        final RelativeLayout downloadDetailRl = (RelativeLayout) convertView
                .findViewById(R.id.downloadDetailRl);
        downloadTitleRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A missing key counts as folded, so the first tap on a city always expands it.
                if (mItemFoldStatusMap.containsKey(offlineData.mCityChineseName)
                        && mItemFoldStatusMap.get(offlineData.mCityChineseName)) {
                    downloadDetailRl.setVisibility(View.GONE);
                    mItemFoldStatusMap.put(offlineData.mCityChineseName, false);
                } else {
                    downloadDetailRl.setVisibility(View.VISIBLE);
                    mItemFoldStatusMap.put(offlineData.mCityChineseName, true);
                }
            }
        });
    }

    private void ensureCityNameAndSizeUi(final View convertView,
            final OfflineData offlineData) {
        TextView cityTv = (TextView) convertView.findViewById(R.id.cityTv);
        cityTv.setText(offlineData.mCityChineseName);

        TextView citySizeTv = (TextView) convertView
                .findViewById(R.id.citySizeTv);
        // Statuses other than default, finished and update show progress as (complete/total). The
        // others show only the file size, so a paused item lists both sizes while a finished one
        // lists just the total.
        if (OfflineData.STATUS_DEFUALT != offlineData.getDownloadStatus() &&
                OfflineData.STATUS_FINISHED != offlineData.getDownloadStatus() &&
                OfflineData.STATUS_UPDATE != offlineData
                        .getDownloadStatus()) {
            citySizeTv.setText("("
                    + offlineData.getFormatCompleteSize() + "/"
                    + offlineData.getFormatFileSize() + ")");
        } else {
            citySizeTv.setText("(" + offlineData.getFormatFileSize() + ")");
        }
    }

    /**
     * The status icon is always hidden. The text and color are looked up by status index, so the
     * same index rule as the operate button applies here.
     */
    private void ensureDownloadStatusUi(final View convertView, final OfflineData offlineData) {
        ImageView statusIv = (ImageView) convertView
                .findViewById(R.id.downloadStatusIv);
        statusIv.setVisibility(View.GONE);

        TextView downloadStatusTv = (TextView) convertView
                .findViewById(R.id.downloadStatusTv);
        downloadStatusTv.setVisibility(View.VISIBLE);
        downloadStatusTv
                .setText(OfflineData
                        .STATUS_DESC[offlineData
                        .getDownloadStatus()]);
        downloadStatusTv
                .setTextColor(OfflineData.STATUS_COLOR[offlineData
                        .getDownloadStatus()]);
    }
    
    /**
     * Wraps one item in a new list because the download util methods take lists.
     */
    private List<OfflineData> getNeedOperateOfflineDataList(OfflineData offlineData) {
        List<OfflineData> offlineDataList = new ArrayList<OfflineData>();
        offlineDataList.add(offlineData);
        return offlineDataList;
    }

}
