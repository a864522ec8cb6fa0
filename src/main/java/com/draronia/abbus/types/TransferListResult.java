/*
 * Pairs the HTTP result with the parsed route data; both fields start as new empty objects.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;
import com.draronia.common.types.HttpResult;

public class TransferListResult implements AbType {
	public HttpResult mHttpResult = new HttpResult();
	public TransferListData mData = new TransferListData();

}
