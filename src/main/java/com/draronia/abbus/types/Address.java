/*
 * Describes a place as an Android Location plus city, district, street, detail and province text,
 * and can be flattened to a Parcel and rebuilt. isValid and isSame judge the coordinates, the
 * latter at micro-degree precision, while toString picks a readable label from the text fields.
 */
package com.draronia.abbus.types;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class Address implements AbType, Parcelable {

	private Location mLocation;
	/**
	 * Text fields start as empty strings, so constructors that skip them still leave non-null
	 * values for toString and the TextUtils checks; mLocation stays null unless a constructor or
	 * setLocation sets it.
	 */
	private String mCity = "";
	private String mDistrict = "";
	private String mStreet = "";
	private String mDetail = "";
	private String mProvince = "";

	public Address() {
	}

	public Address(Location location) {
		mLocation = location;
	}

	public Address(Location location, String province) {
		mLocation = location;
		mProvince = province;
	}

	public Address(Location location, String city, String detail) {
		mLocation = location;
		mCity = city;
		mDetail = detail;
	}

	public Address(Location location, String city, String district,
			String street) {
		mLocation = location;
		mCity = city;
		mDistrict = district;

		mStreet = street;
	}

	/**
	 * Reads Location, city, district, street, detail and province in the order writeToParcel writes them.
	 */
	private Address(Parcel in) {
		mLocation = in.readParcelable(Location.class.getClassLoader());

		mCity = ParcelUtils.readStringFromParcel(in);
		mDistrict = ParcelUtils.readStringFromParcel(in);
		mStreet = ParcelUtils.readStringFromParcel(in);
		mDetail = ParcelUtils.readStringFromParcel(in);
		mProvince = ParcelUtils.readStringFromParcel(in);
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public void setDistrict(String district) {
		mDistrict = district;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String street) {
		mStreet = street;
	}

	public Location getLocation() {
		return mLocation;
	}

	public void setLocation(Location location) {
		mLocation = location;
	}

	public String getDetail() {
		return mDetail;
	}

	public void setDetail(String detail) {
		mDetail = detail;
	}

	public void setmProvince(String mProvince) {
		this.mProvince = mProvince;
	}

	public String getmProvince() {
		return mProvince;
	}

	/**
	 * True only when point and its Location exist and both latitude and longitude are strictly
	 * positive; a point at 0,0 or with a negative longitude such as -74.0 returns false.
	 */
	public static boolean isValid(Address point) {
		boolean ret = false;
		if (point != null) {
			Location loc = point.getLocation();
			if (loc != null) {
				if (loc.getLatitude() > 0 && loc.getLongitude() > 0) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Compares coordinates after conversion to integer micro-degrees, so positions closer than
	 * about one millionth of a degree can match: 31.2304567 and 31.2304561 both become 31230456.
	 * Both this and addr need a non-null Location.
	 */
	public boolean isSame(Address addr) {
		boolean ret = false;

		int lat = addr.getLatitudeE6();
		int latCur = getLatitudeE6();

		int lng = addr.getLongitudeE6();
		int lngCur = getLongitudeE6();

		if (lat == latCur && lng == lngCur) {
			ret = true;
		}

		return ret;
	}

	public int getLatitudeE6() {
		// The int cast truncates toward zero, dropping digits past the sixth decimal; degrees
		// within plus or minus 180 fit easily in the int range.
		return (int) (mLocation.getLatitude() * 1E6);
	}

	public int getLongitudeE6() {
		return (int) (mLocation.getLongitude() * 1E6);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeParcelable(mLocation, flag);

		ParcelUtils.writeStringToParcel(out, mCity);
		ParcelUtils.writeStringToParcel(out, mDistrict);

		ParcelUtils.writeStringToParcel(out, mStreet);
		ParcelUtils.writeStringToParcel(out, mDetail);
		ParcelUtils.writeStringToParcel(out, mProvince);
	}

	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	@Override
	public String toString() {
		// A non-empty detail is returned alone; otherwise district and street are joined with no
		// separator, so "A" and "B" give "AB", and with both empty the result is an empty string.
		// City and province are never used.
		String ret = "";
		if (!TextUtils.isEmpty(mDetail)) {
			return mDetail;
		}
		if (!TextUtils.isEmpty(mDistrict)) {
			ret = mDistrict;
		}
		if (!TextUtils.isEmpty(mStreet)) {
			ret += mStreet;
		}
		return ret;
	}
}
