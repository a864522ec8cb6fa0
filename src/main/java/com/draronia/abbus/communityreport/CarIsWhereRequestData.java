/*
 * Parcelable request for locating a bus. It holds a transfer station, an optional end station,
 * candidate buses and optionally one chosen line. The two helpers tell callers whether a line must
 * still be picked and whether an end station was given.
 */
package com.draronia.abbus.communityreport;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.abbus.line.LineList;
import com.draronia.abbus.transfer.TransferList;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

import java.util.ArrayList;

/**
 * 车在哪里请求参数
 * 
 */
public class CarIsWhereRequestData implements AbType, Parcelable {
    public String transferStation;
    public String transferEndStation;
    public ArrayList<TransferList.Bus> busList = new ArrayList<TransferList.Bus>();
    public LineList.BusLine line;

    public CarIsWhereRequestData() {

    }

    /**
     * Must read in the exact order writeToParcel writes: two strings, a count, that many buses,
     * then the line.
     */
    private CarIsWhereRequestData(Parcel in) {
        transferStation = ParcelUtils.readStringFromParcel(in);
        transferEndStation = ParcelUtils.readStringFromParcel(in);

        int num = in.readInt();
        for (int i = 0; i < num; i++) {
            TransferList.Bus bs = (TransferList.Bus) in.readParcelable(TransferList.Bus.class.getClassLoader());
            busList.add(bs);
        }
        line = (LineList.BusLine) in.readParcelable(LineList.BusLine.class.getClassLoader());
    }

    /**
     * Example: no line and 2 buses gives true; a set line, or a single bus, gives false.
     */
    public boolean isNeedChooseLine() {
        return line == null && busList.size() > 1;
    }

    public boolean isHasTransferEndStation() {
        // Null or empty transferEndStation gives false.
        return !TextUtils.isEmpty(transferEndStation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, transferStation);
        ParcelUtils.writeStringToParcel(dest, transferEndStation);
        // The count comes before the buses so the reading constructor knows how many to read back.
        dest.writeInt(busList.size());
        for (int i = 0; i < busList.size(); i++) {
            dest.writeParcelable(busList.get(i), flags);
        }
        // Written last and possibly null; the reading constructor restores it into line.
        dest.writeParcelable(line, flags);
    }

    public static final Parcelable.Creator<CarIsWhereRequestData> CREATOR = new Parcelable.Creator<CarIsWhereRequestData>() {

        @Override
        public CarIsWhereRequestData createFromParcel(Parcel source) {
            return new CarIsWhereRequestData(source);
        }

        @Override
        public CarIsWhereRequestData[] newArray(int size) {
            return new CarIsWhereRequestData[size];
        }

    };

}
