/*
 * Parcelable holder of real-time data for one line: the line id, a status string, a total and the
 * list of buses on the line. getBusState reads a per-line state code from the status string. The
 * parcel constructor reads the fields in the exact order that writeToParcel writes them.
 */
package com.draronia.abbus.realdatabus;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RealTimeData implements AbType, Parcelable {

  @Override
  public int describeContents() {
    return 0;
  }

  public boolean mIsGettingRealTimeData = true;
  public String mLineId;
  
  public String mLineStatus;
  public int mTotal;
  public List<BusOnLine> mBusOnLineList = new ArrayList<BusOnLine>();


  
  /**
   * The status is made of ';'-separated entries such as "X@2". Each entry that contains linename
   * as a substring is split on '@' and its second part parsed, and the last match wins. Example:
   * "X@2;Y@5" with "Y" gives 5. Returns 0 when the status is empty or nothing matches, and an
   * unparsable number keeps the previous value.
   */
  public int getBusState(String linename) {
    List<String> states = new ArrayList<String>();
    int stateId = 0;
    if (!TextUtils.isEmpty(mLineStatus)) {

      String[] attrs = mLineStatus.split(";");
      states = Arrays.asList(attrs);
      for (int i = 0; i < states.size(); i++) {
        if (states.get(i).contains(linename)) {
          String[] ss = states.get(i).split("@");
          try {
            stateId = Integer.parseInt(ss[1]);
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
      }
      return stateId;

    }

    return stateId;
  }

  public RealTimeData() {
  }

  public static final Parcelable.Creator<RealTimeData> CREATOR = new Creator<RealTimeData>() {

    @Override
    public RealTimeData createFromParcel(Parcel in) {
      return new RealTimeData(in);
    }

    @Override
    public RealTimeData[] newArray(int size) {
      return new RealTimeData[size];
    }
  };

  private RealTimeData(Parcel in) {
    mIsGettingRealTimeData = ParcelUtils.readBooleanFromParcel(in);
    mLineId = ParcelUtils.readStringFromParcel(in);
    mLineStatus = ParcelUtils.readStringFromParcel(in);
    mTotal = in.readInt();
    // The count written before the buses tells how many parcelables follow.
    int count = in.readInt();
    mBusOnLineList.clear();
    for (int i = 0; i < count; i++) {
      BusOnLine info = (BusOnLine) in.readParcelable(BusOnLine.class.getClassLoader());
      mBusOnLineList.add(info);
    }
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    ParcelUtils.writeBooleanToParcel(out, mIsGettingRealTimeData);
    ParcelUtils.writeStringToParcel(out, mLineId);
    ParcelUtils.writeStringToParcel(out, mLineStatus);
    out.writeInt(mTotal);
    final int size = mBusOnLineList.size();
    out.writeInt(size);
    for (BusOnLine info : mBusOnLineList) {
      out.writeParcelable(info, flags);
    }
  }

}
