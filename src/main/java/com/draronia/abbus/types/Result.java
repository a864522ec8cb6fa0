/*
 * Carries a request's integer status code and info text, and judges success from the code alone.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

public class Result implements AbType {
    // 请求结果状态对象
    private int mResultStatusCode;
    private String mResultInfo;

    public int getmResultStatusCode() {
        return mResultStatusCode;
    }

    public void setmResultStatusCode(int mResultStatusCode) {
        this.mResultStatusCode = mResultStatusCode;
    }

    public String getmResultInfo() {
        return mResultInfo;
    }

    public void setmResultInfo(String mResultInfo) {
        this.mResultInfo = mResultInfo;
    }

    /**
     * Both 200 and 0 count as success, and every other code counts as failure. Because an int
     * field defaults to 0, a Result whose code was never set also reports success.
     */
    public boolean isRequestSuccess() {
        return mResultStatusCode == 200
                || mResultStatusCode == 0;
    }
}
