/*
 * Holds the status code, message, and current and last rank strings returned for a group call, all
 * set and read through plain accessors.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

/**
 * 小组返回结果封装
 */
public class AddGroupResult implements AbType {
    // 接口返回的状态码
    private int mResultStatusCode;

    // 接口返回的消息值
    private String mResultInfo;

    /**
     * 当前和上次的排名情况记录
     */
    private String currRank;

    private String lastRank;

    public int getmResultStatusCode() {
        return mResultStatusCode;
    }

    public void setmResultStatusCode( int mResultStatusCode ) {
        this.mResultStatusCode = mResultStatusCode;
    }

    public String getmResultInfo() {
        return mResultInfo;
    }

    public void setmResultInfo( String mResultInfo ) {
        this.mResultInfo = mResultInfo;
    }

    // 查询信息是否成功
    public boolean isRequestSuccess() {
        // Both 200 and 0 count as success, and any other code, such as 404 or -1, gives false. A
        // freshly built object, whose code defaults to 0, therefore also reports success.
        return mResultStatusCode == 200
                || mResultStatusCode == 0;
    }

    public String getCurrRank() {
        return currRank;
    }

    public void setCurrRank( String currRank ) {
        this.currRank = currRank;
    }

    public String getLastRank() {
        return lastRank;
    }

    public void setLastRank( String lastRank ) {
        this.lastRank = lastRank;
    }

}
