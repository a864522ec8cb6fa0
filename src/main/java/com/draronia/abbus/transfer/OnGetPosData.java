/*
 * Callback through which a picked place and its source tag reach the host activity.
 */
package com.draronia.abbus.transfer;

import com.draronia.abbus.types.Where;
import com.draronia.common.types.AbType;

interface OnGetPosData {
    void onGetPoi(AbType type,Where where);
}
