// Stand-in for the Baidu map SDK (not available here): no search service; every search answers "nothing found".
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The answer to a reverse geocode. Without a found address, the address and its detail are null.
 */
public class ReverseGeoCodeResult extends SearchResult {

	private final String mAddress;

	private final AddressComponent mAddressDetail;

	ReverseGeoCodeResult(ERRORNO error, String address, AddressComponent addressDetail) {
		super(error);
		mAddress = address;
		mAddressDetail = addressDetail;
	}

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}

	public static class AddressComponent {

		public String province;

		public String city;

		public String district;

		public String street;

		public String streetNumber;
	}
}
