/*
 * Holds a correction report and carries it between components as a Parcelable. A report has a
 * contact, a description, a city, start and end names with coordinate strings, a keyword, a type,
 * an optional stop picture and an at-stop flag. writeToParcel and the private Parcel constructor
 * must handle the fields in exactly the same order, because a Parcel has no field names.
 * isPicSizFit lets callers check the picture size before sending.
 */
package com.draronia.abbus.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class CorrectInfo implements AbType, Parcelable {

    private String mContat;
    private String mDescription;
    private String mCity;
    private String mStart;
    private String mEnd;
    private String mStartXY;
    private String mEndXY;
    private String mKeyword;
    private int mType;
    private byte[] stopPic;
    private boolean mIsAtStop;

    public CorrectInfo() {
    }

    /**
     * The picture is the third parameter here, but it is written to the parcel after the type.
     */
    public CorrectInfo(String contact, String description, byte[] pic, String city, String start,
            String end, String startxy, String endxy, String keyword, int type, boolean isstop) {
        mContat = contact;
        mDescription = description;
        stopPic = pic;
        mCity = city;
        mStart = start;
        mEnd = end;
        mStartXY = startxy;
        mEndXY = endxy;
        mKeyword = keyword;
        mType = type;
        mIsAtStop = isstop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        // The order is eight strings, then the int type, the byte array and the boolean. Adding or
        // moving a field means changing the Parcel constructor the same way.
        ParcelUtils.writeStringToParcel(out, mContat);
        ParcelUtils.writeStringToParcel(out, mDescription);
        ParcelUtils.writeStringToParcel(out, mCity);
        ParcelUtils.writeStringToParcel(out, mStart);
        ParcelUtils.writeStringToParcel(out, mEnd);
        ParcelUtils.writeStringToParcel(out, mStartXY);
        ParcelUtils.writeStringToParcel(out, mEndXY);
        ParcelUtils.writeStringToParcel(out, mKeyword);
        out.writeInt(mType);
        // writeByteArray writes a length, -1 for null, before the bytes, and createByteArray reads
        // that length back.
        out.writeByteArray(stopPic);
        ParcelUtils.writeBooleanToParcel(out, mIsAtStop);
    }

    @SuppressWarnings("rawtypes")
    public static final Creator<CorrectInfo> CREATOR = new Creator<CorrectInfo>() {
        @Override
        public CorrectInfo createFromParcel(Parcel data) {
            // Android calls this to rebuild a report, and it delegates to the private constructor
            // that reads in write order.
            return new CorrectInfo(data);
        }

        @Override
        public CorrectInfo[] newArray(int size) {
            return new CorrectInfo[size];
        }
    };

    private CorrectInfo(Parcel in) {
        mContat = ParcelUtils.readStringFromParcel(in);
        mDescription = ParcelUtils.readStringFromParcel(in);
        mCity = ParcelUtils.readStringFromParcel(in);
        mStart = ParcelUtils.readStringFromParcel(in);
        mEnd = ParcelUtils.readStringFromParcel(in);
        mStartXY = ParcelUtils.readStringFromParcel(in);
        mEndXY = ParcelUtils.readStringFromParcel(in);
        mKeyword = ParcelUtils.readStringFromParcel(in);
        mType = in.readInt();
        // the picture may be null or of any length, so let the parcel allocate it
        stopPic = in.createByteArray();
        mIsAtStop = ParcelUtils.readBooleanFromParcel(in);
    }

    public boolean isPicSizFit(){
        // The limit is 2 × 1024 × 1024 = 2,097,152 bytes, and the test is strictly less-than:
        // 2,097,151 bytes passes, 2,097,152 fails, and null passes.
        return stopPic == null || stopPic.length < 1024 * 1024 * 2 ;
    }
    public void setContat(String contat) {
        this.mContat = contat;
    }

    public String getContat() {
        return mContat;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getCity() {
        return mCity;
    }

    public void setStart(String start) {
        this.mStart = start;
    }

    public String getStart() {
        return mStart;
    }

    public void setEnd(String end) {
        this.mEnd = end;
    }

    public String getEnd() {
        return mEnd;
    }

    public void setStartXY(String startXY) {
        this.mStartXY = startXY;
    }

    public String getStartXY() {
        return mStartXY;
    }

    public void setEndXY(String endXY) {
        this.mEndXY = endXY;
    }

    public String getEndXY() {
        return mEndXY;
    }

    public void setKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setStopPic(byte[] bs) {
        this.stopPic = bs;
    }

    public byte[] getStopPic() {
        return stopPic;
    }

    public void setAtStop(boolean isAtStop) {
        this.mIsAtStop = isAtStop;
    }

    public int getAtStop() {
        // Returns the boolean flag as 1 or 0, though setAtStop takes a boolean.
        return mIsAtStop ? 1 : 0;
    }
}
