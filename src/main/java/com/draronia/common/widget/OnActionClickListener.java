/*
 * Callback for an action string and item position; RoundPanel sends a row id and 0.
 */
package com.draronia.common.widget;

public interface OnActionClickListener {
    void onClickAction(String action,int itemPosition);
}
