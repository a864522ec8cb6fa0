/*
 * Backs the list of cities whose offline data is already downloaded. It uses the same row layout
 * as the downloading list but fills it differently: the size text and progress bar are hidden, the
 * left button deletes the data, and the right button starts an update only when one is available.
 * getView inflates a new row each time, and creatChildView fills it from one OfflineData. Expanded
 * rows are tracked in mItemFoldStatusMap by the city's Chinese name, and initItemFoldStatusMap
 * reconciles that map on each setData.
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
 * 下载列表中已下载的父级列表adapter
 * 
 * @see OfflineData
 * 
 */
public class HasDownloadCityListAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<OfflineData> mOfflineDataList;
    /**
     * Filled with the window x and y of the update button each time that button is tapped.
     */
    private int[] mStartLocation;
    private Map<String, Boolean> mItemFoldStatusMap = new HashMap<String, Boolean>();
    
    /**
     * The fold map is not built here, so it stays empty until setData runs, and every row reads as
     * folded until then.
     */
    public HasDownloadCityListAdapter(Activity activity,
            List<OfflineData> offlineDataList) {
        this.mActivity = activity;
        this.mOfflineDataList = offlineDataList;
    }

    /**
     * A null list keeps the current data but still redraws the rows.
     */
    public void setData(List<OfflineData> offlineDataList) {
        if (offlineDataList != null) {
            this.mOfflineDataList = offlineDataList;
            initItemFoldStatusMap();
        }
        this.notifyDataSetChanged();
    }
    /**
     * Adds each new city as folded and drops cities that are no longer listed, while existing
     * expanded flags are kept. For example, {A:true} with the list [A, B] becomes {A:true,
     * B:false}.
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
        // Loops over an array copy of the key set, so entries can be removed while looping.
        for (String key : keys) {
            boolean isHasDelete = true;
            for (int i = 0; i < mOfflineDataList.size(); i++) {
                OfflineData offlineData = mOfflineDataList.get(i);
                if (offlineData.mCityChineseName.equals(key)) {
                    isHasDelete = false;
                    break;
                }
            }
            if(isHasDelete)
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a new row.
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
        ensureDownloadProgressUi(convertView);
        ensureDeleteUi(convertView, offlineData);
        ensureOperateUi(convertView, offlineData);

    }

    /**
     * Only STATUS_UPDATE gets an enabled button with a click action. Every other status shows a
     * grey, disabled button, labelled "no update" when finished and "download update" otherwise.
     */
    private void ensureOperateUi(View convertView,final OfflineData offlineData) {
        TextView operateTv = (TextView) convertView
                .findViewById(R.id.operateTv);
        if (OfflineData.STATUS_UPDATE == offlineData.getDownloadStatus()) {
            operateTv.setText("下载更新");
            operateTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_refresh_offline_data_normal, 0, 0);
            operateTv.setTextColor(Color.GRAY);
            operateTv.setEnabled(true);
            // The tap records the button position, then requests the update with the flag true and
            // an AddDownloadCallback.
            operateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new two-element array is made on each tap, and getLocationInWindow fills
                    // it with the button's x and y.
                    mStartLocation = new int[2];
                    v.getLocationInWindow(mStartLocation);
                    System.out.println("offlineData.mOfflineDataStatus = " + offlineData.mOfflineDataStatus);
                    // 更新
                    OfflineDataDownloadUtil.addOfflineDataDownload(new AddDownloadCallback(), mActivity,
                            getDownloadOrDeleteOfflineDataList(offlineData), true);
                }
            });
        } else {
            if (OfflineData.STATUS_FINISHED == offlineData
                    .getDownloadStatus()) {
                operateTv.setText("无更新");
            } else {
                operateTv.setText("下载更新");
            }
            operateTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_no_refresh, 0, 0);
            operateTv.setTextColor(0xffb2b2b2);
            // No listener is set on this branch, and disabling the button also stops it from
            // responding to taps.
            operateTv.setEnabled(false);
        }
    }

    /**
     * The delete button is the same for every status and passes just this item to
     * deleteOfflineDataDownload.
     */
    private void ensureDeleteUi(View convertView,final OfflineData offlineData) {
        TextView deleteTv = (TextView) convertView
                .findViewById(R.id.deleteTv);
        deleteTv.setText("删除");
        deleteTv.setTextColor(Color.GRAY);
        deleteTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_delete_offline_data_nomal, 0, 0);
        deleteTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除
                OfflineDataDownloadUtil.deleteOfflineDataDownload(mActivity,
                        getDownloadOrDeleteOfflineDataList(offlineData));
            }
        });
    }

    /**
     * Downloaded rows never show a progress bar.
     */
    private void ensureDownloadProgressUi(View convertView) {
        ProgressBar downloadPb = (ProgressBar) convertView
                .findViewById(R.id.downloadPb);
        downloadPb.setVisibility(View.GONE);
    }

    /**
     * The area is shown only when the map holds true for this city. While open, its click listener
     * keeps taps from passing to the row, and the long-press and touch listeners return false so
     * default handling continues.
     */
    private void ensureDownloadDetailUi(View convertView, final OfflineData offlineData) {
        RelativeLayout downloadDetailRl = (RelativeLayout) convertView
                .findViewById(R.id.downloadDetailRl);
        if (mItemFoldStatusMap.containsKey(offlineData.mCityChineseName) 
                && mItemFoldStatusMap.get(offlineData.mCityChineseName)) {
            downloadDetailRl.setVisibility(View.VISIBLE);
            downloadDetailRl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // nothing
                }
            });
            downloadDetailRl.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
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
     * A title tap toggles both the map flag and the detail area directly, without
     * notifyDataSetChanged. The change therefore shows at once, and later redraws read it back
     * from the map.
     */
    private void setCityItemCilckEvent(final View convertView,final OfflineData offlineData) {
        RelativeLayout downloadTitleRl = (RelativeLayout) convertView
                .findViewById(R.id.downloadTitleRl);
        final RelativeLayout downloadDetailRl = (RelativeLayout) convertView
                .findViewById(R.id.downloadDetailRl);
        downloadTitleRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

    private void ensureCityNameAndSizeUi(View convertView,
            OfflineData offlineData) {
        TextView cityTv = (TextView) convertView.findViewById(R.id.cityTv);
        cityTv.setText(offlineData.mCityChineseName);

        TextView citySizeTv = (TextView) convertView
                .findViewById(R.id.citySizeTv);
        // 隐藏已下载界面的城市大小字段显示
        citySizeTv.setVisibility(View.GONE);
    }

    private void ensureDownloadStatusUi(View convertView, OfflineData offlineData) {
        ImageView statusIv = (ImageView) convertView
                .findViewById(R.id.downloadStatusIv);
        statusIv.setVisibility(View.GONE);
        TextView downloadStatusTv = (TextView) convertView
                .findViewById(R.id.downloadStatusTv);
        downloadStatusTv.setVisibility(View.VISIBLE);

        // Any status other than finished or update is shown as a black "downloading" label. Those
        // two statuses take their text and color from STATUS_DESC and STATUS_COLOR by status
        // index.
        if (OfflineData.STATUS_FINISHED != offlineData
                .getDownloadStatus() &&
                OfflineData.STATUS_UPDATE != offlineData
                .getDownloadStatus()) {
            downloadStatusTv.setText("下载中");
            downloadStatusTv.setTextColor(Color.BLACK);
        } else {
            downloadStatusTv
                    .setText(OfflineData.STATUS_DESC[offlineData
                            .getDownloadStatus()]);
            downloadStatusTv
                    .setTextColor(OfflineData.STATUS_COLOR[offlineData
                            .getDownloadStatus()]);
        }

    }
    
    /**
     * Puts one item into a new list because the util's delete and add calls take lists.
     */
    private List<OfflineData> getDownloadOrDeleteOfflineDataList(OfflineData offlineData) {
        List<OfflineData> offlineDataList = new ArrayList<OfflineData>();
        offlineDataList.add(offlineData);
        return offlineDataList;
    }
    
    /**
     * Callback passed along with the update request; it takes no action on the isAddSuccess
     * result.
     */
    private class AddDownloadCallback implements OfflineDataDownloadUtil.Callback {
        @Override
        public void onCallBack(boolean isAddSuccess) {
        }
    }

}
