/*
 * Favorites filter for the current city with no type restriction. The city is read from settings
 * on every call, so results follow the city at call time, not at construction.
 */
package com.draronia.abbus.self;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;

import java.util.HashMap;

public class FavoriteStrategyAll extends FavoriteStrategy {
    public static final Parcelable.Creator<FavoriteStrategyAll> CREATOR =
        new Parcelable.Creator<FavoriteStrategyAll>() {

            @Override
            public FavoriteStrategyAll createFromParcel(Parcel source) {
                return new FavoriteStrategyAll(source);
            }

            @Override
            public FavoriteStrategyAll[] newArray(int size) {
                return new FavoriteStrategyAll[size];
            }
        };

    public FavoriteStrategyAll() {
        
    }
    
    /**
     * Reads nothing, matching the empty writeToParcel in the base class, so CREATOR rebuilds a
     * stateless instance.
     */
    private FavoriteStrategyAll(Parcel source) {
        
    }

    /**
     * The where map holds only the city, while the line, station and transfer strategies add a
     * type key. Rows of every type in that city therefore come back, with the base PROJECTION
     * columns.
     */
    @Override
    public Cursor getCursor() {
        String city =
            AbbusApplication.getInstance().getSettingsManager().getCity();
        HashMap<String, String> where = new HashMap<String, String>();
        where.put("city", city);
        Cursor cursor =
            AbbusApplication.getInstance().getDbHelper()
                .queryFavorites(where, FavoritesQuery.PROJECTION);
        return cursor;
    }

    @Override
    public void clearFavorite() {
        String city =
            AbbusApplication.getInstance().getSettingsManager().getCity();
        // Passes null as the type, where the sibling strategies pass 1, 2 or 0.
        AbbusApplication.getInstance().getDbHelper()
            .clearFavorites(city, null);
    }

    @Override
    public void setEmtpyHitText(TextView emptyHitTextView) {
        if (emptyHitTextView != null) {
            String text =
                emptyHitTextView
                    .getContext()
                    .getResources()
                    .getString(R.string.favorites_empty_hint_all);
            emptyHitTextView.setText(text);
        }
    }
    
}
