/*
 * Runs a background task that asks the shared HTTP requester for a list of transfer routes. It
 * passes on the city, the start and end names, their coordinate strings, rc, the search parameters
 * and the page index. The resulting TransferListResult goes to the listener given to the base
 * class.
 */
package com.draronia.abbus.transfer;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

class TransferCoordTask extends AbstractTask<TransferListResult> {
	private String mCity;
	private String mStart;
	private String mEnd;
	private int mRc;
	private int mIndex;
	private String mStartXy;
	private String mEndXy;
	private TransferSearchParams mTransferSearchParams;

	public TransferCoordTask(TaskListener<TransferListResult> listener, 
			String city, String start, String end,
			String startXy, String endXy, 
			int rc, TransferSearchParams searchParasm, int pageIndex) {
		super(listener);
		this.mCity = city;
		this.mStart = start;
		this.mEnd = end;
		this.mStartXy = startXy;
		this.mEndXy = endXy;
		this.mRc = rc;
		this.mIndex = pageIndex;
		this.mTransferSearchParams = searchParasm;
	}

	@Override
	protected TransferListResult doExecute() throws Exception {
		return AbbusApplication.getInstance().getHttpRequester()
				.getTransferCoord(mCity, mStart, mEnd, mStartXy, mEndXy, mRc, mTransferSearchParams, mIndex);
	}

}
