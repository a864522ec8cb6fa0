/*
 * Parcelable holder for a list of GroupResult, as returned by GetGroupListTask. writeToParcel
 * writes the list, and CREATOR rebuilds it through the private constructor.
 */
package com.draronia.abbus.greentrip;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.List;

public class GroupResultList implements AbType, Parcelable {
    public List<GroupResult> groupResultList = new ArrayList<GroupResult>();


    @Override
    public int describeContents() {
        return 0;  
    }

    public GroupResultList() {
    }

    private GroupResultList(Parcel in) {  
        // Reads into the already-created list, using GroupResult's class loader for the elements.
        in.readList(groupResultList, GroupResult.class.getClassLoader());
    }  
  
    @Override
    public void writeToParcel(Parcel out, int flags) {  
        out.writeList(groupResultList);
    }  
  
    public static final Creator<GroupResultList> CREATOR = new Creator<GroupResultList>() {
        public GroupResultList createFromParcel(Parcel source) {  
            return new GroupResultList(source);
        }  
  
        public GroupResultList[] newArray(int size) {  
            return new GroupResultList[size];
        }  
    };
}
