/*
 * Stores one TransferStationSelectResult for a later reader. The getter returns null until the
 * setter runs, and each set replaces the previous value.
 */
package com.draronia.abbus.manager;

import com.draronia.abbus.types.TransferStationSelectResult;

/**
 * 用于Activity跳转传参数
 */

public class IntentExtraManager {

	private TransferStationSelectResult mTransferStationSelectResult;

	public void setTransferStationSelectResult(
			TransferStationSelectResult data) {
		mTransferStationSelectResult = data;
	}

	public TransferStationSelectResult getTransferStationSelectResult() {
		return mTransferStationSelectResult;
	}

}
