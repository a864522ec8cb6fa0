/*
 * Carries one coin-list result: a total plus the items that MyGoldFragment shows. It can be
 * written to and rebuilt from a Parcel.
 */
package com.draronia.abbus.personalcenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.List;

public class PersonBusCoinList implements AbType, Parcelable{

    public int total;
    public List<PersonBusCoinItem> reportDataList = new ArrayList<PersonBusCoinItem>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(total);
        out.writeList(reportDataList);
    }


    public static final Creator<PersonBusCoinList> CREATOR = new Creator<PersonBusCoinList>() {

        @Override
        public PersonBusCoinList createFromParcel(Parcel source) {
            return new PersonBusCoinList(source);
        }

        @Override
        public PersonBusCoinList[] newArray(int size) {
            return new PersonBusCoinList[size];
        }
    };

    /**
     * Reads total before the list, matching writeToParcel. Passing PersonBusCoinItem's class
     * loader lets readList rebuild the items into the list created by the field initializer.
     */
    private PersonBusCoinList(Parcel in) {
        total = in.readInt();
        in.readList(reportDataList, PersonBusCoinItem.class.getClassLoader());
    }

    public PersonBusCoinList(){

    }
}
