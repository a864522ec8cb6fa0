/*
 * Favorites filter for the current city limited to type value 0. The city is read from settings on
 * each call, and the same city and type drive both the query and the clear.
 */
package com.draronia.abbus.self;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;

import java.util.HashMap;

public class FavoriteStrategyTransfer extends FavoriteStrategy {
    public static final Parcelable.Creator<FavoriteStrategyTransfer> CREATOR =
        new Parcelable.Creator<FavoriteStrategyTransfer>() {
            @Override
            public FavoriteStrategyTransfer createFromParcel(Parcel source) {
                return new FavoriteStrategyTransfer(source);
            }

            @Override
            public FavoriteStrategyTransfer[] newArray(int size) {
                return new FavoriteStrategyTransfer[size];
            }
        };

    public FavoriteStrategyTransfer() {

    }
    
    /**
     * Reads nothing, because no state is written to the parcel.
     */
    private FavoriteStrategyTransfer(Parcel source) {
        
    }

    @Override
    public Cursor getCursor() {
        String city =
            AbbusApplication.getInstance().getSettingsManager().getCity();
        // The type goes in as the string "0", matching the value clearFavorite sends.
        HashMap<String, String> where = new HashMap<String, String>();
        where.put("city", city);
        where
            .put("type", String.valueOf(0));
        Cursor cursor =
            AbbusApplication.getInstance().getDbHelper()
                .queryFavorites(where, FavoritesQuery.PROJECTION);
        return cursor;
    }

    @Override
    public void clearFavorite() {
        String city =
            AbbusApplication.getInstance().getSettingsManager().getCity();
        AbbusApplication.getInstance().getDbHelper()
            .clearFavorites(city, String.valueOf(0));
    }

    /**
     * Leaves the view untouched, so it keeps whatever text it already had, unlike the other
     * strategies, which set their own hint.
     */
    @Override
    public void setEmtpyHitText(TextView emptyHitTextView) {
        //nothing to do 
    }
    
}
