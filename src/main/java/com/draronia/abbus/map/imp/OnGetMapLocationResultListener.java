package com.draronia.abbus.map.imp;

/**
 * Told by SelfMapFragment when its hosting activity implements it and the user confirms the
 * picked point.
 */
public interface OnGetMapLocationResultListener {
    void onGetMapResult(ReverseResult reverseResult);
}
