// Stand-in for the EaseMob (HuanXin) chat SDK (not available here): a location message's body.
package com.easemob.chat;

public class LocationMessageBody extends MessageBody {

	private final String mAddress;

	private final double mLatitude;

	private final double mLongitude;

	public LocationMessageBody(String address, double latitude, double longitude) {
		mAddress = address;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public String getAddress() {
		return mAddress;
	}
}
