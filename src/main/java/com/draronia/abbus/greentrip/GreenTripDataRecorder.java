/*
 * Keeps the four green-trip phase boundaries (warmup start, normal start, pre-end and end) as
 * date-time strings in the given SharedPreferences, overwrites them from a NoticeList, and answers
 * phase questions by comparing the current time with them. Every query re-reads the stored string,
 * falls back to a built-in default for a key that was never written, and converts it with
 * DateUtil.getTimeMillis. Warmup, normal and pre-end are half-open ranges, each ending where the
 * next begins.
 */
package com.draronia.abbus.greentrip;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draronia.abbus.notice.NoticeList;
import com.draronia.common.util.DateUtil;

/**
 * 绿色出行时间相关的类，把服务器数据设置到手机。活动进度:
 * 
 * <pre>
 * 1、预热开始
 * 2、活动正常开始
 * 3、活动即将结束
 * 4、活动正式结束
 * </pre>
 */
public class GreenTripDataRecorder {
    /**
     * Store for all four boundary strings. Each getter reads it on every call, so a value written
     * by setNoticeList takes effect on the next query.
     */
    SharedPreferences mPrefs;

    /**
     * Each key is paired with a default in yyyy-MM-dd HH:mm:ss form, which getString returns when
     * the key was never saved.
     */
    private static final String GREENTIP_WARM_START = "green_trip_warm_up_start";
    private static final String GREENTIP_WARM_START_DEFAULT = "2014-06-03 00:00:00";
    private static final String GREENTRIP_ACTIVITY_START = "green_trip_activit_start";
    private static final String GREENTRIP_ACTIVITY_START_DEFAULT = "2014-06-06 00:00:00";
    private static final String GREENTRIP_ACTIVITY_PRE_EDN = "green_trip_pre_end";
    private static final String GREENTRIP_ACTIVITY_PRE_EDN_DEFAULT = "2014-09-06 00:00:00";
    private static final String GREENTRIP_ACTIVITY_END = "green_trip_end";
    private static final String GREENTRIP_ACTIVITY_END_DEFAULT = "2014-09-21 00:00:00";

    public GreenTripDataRecorder(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /**
     * Only non-empty fields overwrite the stored value. A null or empty field keeps the previous
     * value, or the default if none was saved. Each field is committed separately, and noticeList
     * itself must not be null.
     */
    public void setNoticeList(NoticeList noticeList) {
        if (!TextUtils.isEmpty(noticeList.mWarmupStartTime)) {
            setActivityWarmupStartTime(noticeList.mWarmupStartTime);
        }
        if (!TextUtils.isEmpty(noticeList.mActivityStartTime)) {
            setActivityStartTime(noticeList.mActivityStartTime);
        }
        if (!TextUtils.isEmpty(noticeList.mPreEndTime)) {
            setActivityPreEndTime(noticeList.mPreEndTime);
        }
        if (!TextUtils.isEmpty(noticeList.mActivityEndTime)) {
            setActivityEndTime(noticeList.mActivityEndTime);
        }
    }

    public boolean isBeforeActivity() {
        return System.currentTimeMillis() < getActivityWarmupStartTime();
    }

    /**
     * True strictly after the normal start, so it stays true through the pre-end period and after
     * the end.
     */
    public boolean isAfterActivityStart() {
        return System.currentTimeMillis() > getActivityStartTime();
    }

    /**
     * Spans from warmup start to end, with both ends included.
     */
    public boolean isGreenActivityStart() {
        return getActivityWarmupStartTime() <= System.currentTimeMillis()
                && System.currentTimeMillis() <= getActivityEndTime();
    }

    public boolean isInWarmupDuration() {
        return getActivityWarmupStartTime() <= System.currentTimeMillis()
                && System.currentTimeMillis() < getActivityStartTime();
    }

    public boolean isInNormalDuration() {
        return getActivityStartTime() <= System.currentTimeMillis()
                && System.currentTimeMillis() < getActivityPreEndTime();
    }

    public boolean isInPreEndDuration() {
        return getActivityPreEndTime() <= System.currentTimeMillis()
                && System.currentTimeMillis() < getActivityEndTime();
    }

    /**
     * True only strictly after the end. At the exact end instant, this method and
     * isInPreEndDuration both return false while isGreenActivityStart still returns true.
     */
    public boolean isActivityEnd() {
        return System.currentTimeMillis() > getActivityEndTime();
    }

    private long getActivityWarmupStartTime() {
        String greenActivityWarmupStartTimeStr = mPrefs.getString(
                GREENTIP_WARM_START,
                GREENTIP_WARM_START_DEFAULT);
        long activityWarmupStartTime = DateUtil.getTimeMillis(greenActivityWarmupStartTimeStr);
        return activityWarmupStartTime;
    }

    private void setActivityWarmupStartTime(String warmupStartTime) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(GREENTIP_WARM_START, warmupStartTime);
        // commit writes synchronously, and its boolean result is not checked.
        editor.commit();
    }

    private long getActivityStartTime() {
        String activityStartTime = mPrefs.getString(GREENTRIP_ACTIVITY_START,
                GREENTRIP_ACTIVITY_START_DEFAULT);
        return DateUtil.getTimeMillis(activityStartTime);
    }

    private void setActivityStartTime(String startTime) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(GREENTRIP_ACTIVITY_START, startTime);
        editor.commit();
    }

    private long getActivityPreEndTime() {
        String activityPreEndTime = mPrefs.getString(GREENTRIP_ACTIVITY_PRE_EDN,
                GREENTRIP_ACTIVITY_PRE_EDN_DEFAULT);
        return DateUtil.getTimeMillis(activityPreEndTime);
    }

    private void setActivityPreEndTime(String preEndTime) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(GREENTRIP_ACTIVITY_PRE_EDN, preEndTime);
        editor.commit();
    }

    private long getActivityEndTime() {
        String activityEndTime = mPrefs.getString(GREENTRIP_ACTIVITY_END,
                GREENTRIP_ACTIVITY_END_DEFAULT);
        return DateUtil.getTimeMillis(activityEndTime);
    }

    private void setActivityEndTime(String endTime) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(GREENTRIP_ACTIVITY_END, endTime);
        editor.commit();
    }

}
