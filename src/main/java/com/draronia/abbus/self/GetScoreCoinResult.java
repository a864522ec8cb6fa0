package com.draronia.abbus.self;

import com.draronia.common.types.AbType;

/**
 * Reply to claiming or submitting a task: the status and message, and the coins won.
 */
public class GetScoreCoinResult implements AbType {

	public int status;

	public String message;

	private String mCoin;

	public String getCoin() {
		return mCoin;
	}

	public void setCoin(String coin) {
		mCoin = coin;
	}
}
