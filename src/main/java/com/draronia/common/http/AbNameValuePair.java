package com.draronia.common.http;

import org.apache.http.message.BasicNameValuePair;

public class AbNameValuePair extends BasicNameValuePair {

    /**
     * 使用name和value构造一个AbNameValuePair
     * @param name
     * @param value
     */
    public AbNameValuePair(String name, String value) {
        this(name, value, false);
    }

    /**
     * 使用name和value构造一个AbNameValuePair
     * @param name
     * @param value
     * @param isIgnore 是否忽略
     */
    public AbNameValuePair(String name, String value, boolean isIgnore) {
        super(name, value);
        mIsIgnore = isIgnore;
    }

    /**
     *使用name和value构造一个AbNameValuePair
     * @param name
     * @param value
     * @param cacheValue 缓存的值
     */
    public AbNameValuePair(String name, String value ,String cacheValue) {
        // The ignore flag is always false on this path.
        this(name, value);
        this.mCacheValue = cacheValue;
    }

    /**
     * 返回缓存值
     * @return
     */
    public String getCacheValue() {
        // Ignore wins, then an explicit cache value, then the plain value. Example: value "a" with
        // cache "b" gives "b", but gives "" when ignored.
        return mIsIgnore ? "" : (mCacheValue != null ? mCacheValue : this.getValue());
    }

    private boolean mIsIgnore;

    private String mCacheValue;
}
