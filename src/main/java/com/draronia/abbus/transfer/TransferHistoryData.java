/*
 * Holds one saved transfer search: a database id plus the name, coordinate string, detail text and
 * type for each end. It is Parcelable, so it can be passed between components.
 */
package com.draronia.abbus.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class TransferHistoryData implements AbType,Parcelable {
    /**
     * Database key that TransferHistoryActivity uses to delete a single entry.
     */
    public long id;
    public int startType;
    public int endType;
    public String start;
    public String end;
    public String startXy;
    public String endXy;
    public String startDetail;
    public String endDetail;
    
    public TransferHistoryData() {
        
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them: id, the six strings, then the
     * two ints. Changing either method alone would misalign every field after the change.
     */
    private TransferHistoryData(Parcel in){
        id = in.readLong();
        start = ParcelUtils.readStringFromParcel(in);
        end = ParcelUtils.readStringFromParcel(in);
        startXy = ParcelUtils.readStringFromParcel(in);
        endXy = ParcelUtils.readStringFromParcel(in);
        startDetail = ParcelUtils.readStringFromParcel(in);
        endDetail  = ParcelUtils.readStringFromParcel(in);
        startType = in.readInt();
        endType = in.readInt();
    }

    public void writeToParcel(Parcel out, int flag) {
        out.writeLong(id);
        ParcelUtils.writeStringToParcel(out, start);
        ParcelUtils.writeStringToParcel(out, end);
        ParcelUtils.writeStringToParcel(out, startXy);
        ParcelUtils.writeStringToParcel(out, endXy);
        ParcelUtils.writeStringToParcel(out, startDetail);
        ParcelUtils.writeStringToParcel(out, endDetail);
        out.writeInt(startType);
        out.writeInt(endType);

    }
    
    /**
     * Required by Parcelable. It rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<TransferHistoryData> CREATOR = new Parcelable.Creator<TransferHistoryData>() {

        public TransferHistoryData createFromParcel(Parcel source) {
            return new TransferHistoryData(source);
        }

        @Override
        public TransferHistoryData[] newArray(int size) {
            return new TransferHistoryData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
