/*
 * Favorites filter for the current city limited to type value 1. The city is read from settings on
 * each call. The query and the clear action are given the same city and type, so both work on the
 * same filter.
 */
package com.draronia.abbus.self;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;

import java.util.HashMap;

public class FavoriteStrategyLine extends FavoriteStrategy {
    public static final Parcelable.Creator<FavoriteStrategyLine> CREATOR =
        new Parcelable.Creator<FavoriteStrategyLine>() {

            @Override
            public FavoriteStrategyLine createFromParcel(Parcel source) {
                return new FavoriteStrategyLine(source);
            }

            @Override
            public FavoriteStrategyLine[] newArray(int size) {
                return new FavoriteStrategyLine[size];
            }
        };

    public FavoriteStrategyLine() {
    }
    
    /**
     * Reads nothing, because the base class writes nothing to the parcel.
     */
    private FavoriteStrategyLine(Parcel source) {
        
    }

    @Override
    public Cursor getCursor() {
        String city =
            AbbusApplication.getInstance().getSettingsManager().getCity();
        // The map holds strings, so the type goes in as the text "1". This is the same value
        // clearFavorite passes.
        HashMap<String, String> where = new HashMap<String, String>();
        where.put("city", city);
        where.put("type", String.valueOf(1));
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
            .clearFavorites(city, String.valueOf(1));
    }

    /**
     * A null view is ignored. Otherwise the favorites_empty_hint_line text is resolved through the
     * view's own context and shown.
     */
    @Override
    public void setEmtpyHitText(TextView emptyHitTextView) {
        if (emptyHitTextView != null) {
            String text =
                emptyHitTextView
                    .getContext()
                    .getResources()
                    .getString(R.string.favorites_empty_hint_line);
            emptyHitTextView.setText(text);
        }
    }
    
}
