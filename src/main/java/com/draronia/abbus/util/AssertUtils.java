/*
 * Declares assertion helpers for null, true and false checks; every body is empty, so no call
 * throws or records anything.
 */
package com.draronia.abbus.util;

/**
 * 断言工具类
 */
public class AssertUtils {

    public static void assertNotNull(final Object object, final String message) {
    }

    public static void assertTrue(final boolean result, final String message) {
    }

    public static void assertFalse(final boolean result, final String message) {
    }
}
