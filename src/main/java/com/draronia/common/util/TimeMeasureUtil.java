package com.draronia.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于计时
 */
public class TimeMeasureUtil {

    /**
     * One shared static map; setting a tag again overwrites its earlier mark.
     */
    private static Map<String, Long> timeSigns = new HashMap<String, Long>();

    /**
     * 设置时间标志
     * @param tag
     * @param time
     */
    public static void setTimeSign(String tag, long time) {
        timeSigns.put(tag, Long.valueOf(time));
    }

    /**
     * 获取时间标志
     * @param tag
     * @return
     */
    public static long getTimeSign(String tag) {
        // An unknown tag makes get return null, and unboxing it throws NullPointerException.
        return timeSigns.get(tag).longValue();
    }

    /**
     * 从时间标志的tag开始计算到现在花的时间长度
     * @param tag
     * @return
     */
    public static long getSpendTimeFromTimeSign(String tag) {
    	// For example, a mark of 1000 read at 1500 gives 500, in milliseconds if the mark came
    	// from currentTimeMillis.
    	return System.currentTimeMillis() - getTimeSign(tag);
    }

}
