/*
 * Parcelable holder for continuing a journey report across a transfer plan. It records where the
 * report was started from, the transfer index, and which segment of the plan is current. The
 * next-journey getters all read the segment right after mTransferSegmentIndex. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them.
 */
package com.draronia.abbus.journeyreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.transfer.TransferList;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class ContinueJourneyReportData implements AbType, Parcelable {
	/**
	 * True only when plan data exists, a segment follows the current one, and that segment is not
	 * a subway ride. For example, with 3 segments and index 1, it depends on whether segment 2 is
	 * a subway.
	 */
	public boolean isHasNextJourney() {
		return mBusClusterData != null && mBusClusterData.segmentList.size() > mTransferSegmentIndex + 1 && !mBusClusterData.segmentList.get(mTransferSegmentIndex + 1).isSubway();
	}

	/**
	 * These getters assume isHasNextJourney returned true; otherwise the list access or the null
	 * plan data throws.
	 */
	public TransferList.BusSegmentData getNextJourneyBusSegmentData() {
		return mBusClusterData.segmentList.get(mTransferSegmentIndex + 1);
	}

	public String getNextJourneyLine() {
		// The first bus in the next segment's busList supplies the line name.
		return mBusClusterData.segmentList.get(mTransferSegmentIndex + 1).busList.get(0).name;
	}
	
	public String getNextJourneyStartStation() {
		return mBusClusterData.segmentList.get(mTransferSegmentIndex + 1).start;
	}
	
	public String getNextJourneyEndStation() {
		return mBusClusterData.segmentList.get(mTransferSegmentIndex + 1).end;
	}

	/**
	 * Values for mFrom, telling which screen the report was started from.
	 */
	public static final String FROM_TRANSFER_DETAIL = "FROM_TRANSFER_DETAIL";
	public static final String FROM_NEARBY_LINES = "FROM_NEARBY_LINES";
	public static final String FROM_LINE_DETAIL = "FROM_LINE_DETAIL";
	public static final String FROM_REPORT_LIST = "FROM_REPORT_LIST";

	private boolean mIsInitSuccess;
	private int mTransferIndex;
	private int mTransferSegmentIndex;

	/**
	 * Defaults to empty strings rather than null so the parcel string helpers always have a value.
	 */
	private String mFrom = "";
	private String mBusClusterDataXML = "";
	private TransferList.BusClusterData mBusClusterData;

	public boolean isInitSuccess() {
		return mIsInitSuccess;
	}

	public void setIsInitSuccess(boolean isInitSuccess) {
		this.mIsInitSuccess = isInitSuccess;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		this.mFrom = from;
	}

	public String getBusClusterDataXML() {
		return mBusClusterDataXML;
	}

	public void setBusClusterDataXML(String busClusterDataXML) {
		this.mBusClusterDataXML = busClusterDataXML;
	}

	public int getTransferIndex() {
		return mTransferIndex;
	}

	public void setTransferIndex(int transferIndex) {
		this.mTransferIndex = transferIndex;
	}

	public int getTransferSegmentIndex() {
		return mTransferSegmentIndex;
	}

	public void setTransferSegmentIndex(int transferSegmentIndex) {
		this.mTransferSegmentIndex = transferSegmentIndex;
	}

	public TransferList.BusClusterData getBusClusterData() {
		return mBusClusterData;
	}

	public void setBusClusterData(TransferList.BusClusterData busClusterData) {
		this.mBusClusterData = busClusterData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeBooleanToParcel(dest, mIsInitSuccess);
		dest.writeInt(mTransferIndex);
		dest.writeInt(mTransferSegmentIndex);
		ParcelUtils.writeStringToParcel(dest, mFrom);
		ParcelUtils.writeStringToParcel(dest, mBusClusterDataXML);
		dest.writeParcelable(mBusClusterData, flags);
	}

	public static final Parcelable.Creator<ContinueJourneyReportData> CREATOR = new Parcelable.Creator<ContinueJourneyReportData>() {
		@Override
		public ContinueJourneyReportData createFromParcel(Parcel source) {
			return new ContinueJourneyReportData(source);
		}

		@Override
		public ContinueJourneyReportData[] newArray(int size) {
			return new ContinueJourneyReportData[size];
		}
	};

	public ContinueJourneyReportData() {

	}

	public ContinueJourneyReportData(Parcel source) {
		mIsInitSuccess = ParcelUtils.readBooleanFromParcel(source);
		mTransferIndex = source.readInt();
		mTransferSegmentIndex = source.readInt();
		mFrom = ParcelUtils.readStringFromParcel(source);
		mBusClusterDataXML = ParcelUtils.readStringFromParcel(source);
		// The class loader of BusClusterData is passed so readParcelable can find its CREATOR.
		mBusClusterData = (TransferList.BusClusterData) source.readParcelable(TransferList.BusClusterData.class.getClassLoader());
	}
}
