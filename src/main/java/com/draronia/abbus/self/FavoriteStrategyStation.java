/*
 * Favorites filter for the current city limited to type value 2. The city is read from settings on
 * each call. Listing and clearing use the same city and type, so both act on one filter.
 */
package com.draronia.abbus.self;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;

import java.util.HashMap;

public class FavoriteStrategyStation extends FavoriteStrategy {
    public static final Parcelable.Creator<FavoriteStrategyStation> CREATOR =
        new Parcelable.Creator<FavoriteStrategyStation>() {

            @Override
            public FavoriteStrategyStation createFromParcel(Parcel source) {
                return new FavoriteStrategyStation(source);
            }

            @Override
            public FavoriteStrategyStation[] newArray(int size) {
                return new FavoriteStrategyStation[size];
            }

        };

    public FavoriteStrategyStation() {

    }

    /**
     * Reads nothing, because the base class writes nothing to the parcel, so CREATOR yields a
     * stateless instance.
     */
    private FavoriteStrategyStation(Parcel source) {

    }

    @Override
    public Cursor getCursor() {
        String city =
            AbbusApplication.getInstance().getSettingsManager().getCity();
        // Both keys hold strings, so the type is stored as "2", the same value clearFavorite
        // sends.
        HashMap<String, String> where = new HashMap<String, String>();
        where.put("city", city);
        where.put("type", String.valueOf(2));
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
                .clearFavorites(city, String.valueOf(2));
    }

    @Override
    public void setEmtpyHitText(TextView emptyHitTextView) {
        // A null view is ignored. Otherwise the favorites_empty_hint_station text is loaded
        // through the view's own context and set.
        if (emptyHitTextView != null) {
            String text =
                emptyHitTextView
                    .getContext()
                    .getResources()
                    .getString(R.string.favorites_empty_hint_station);
            emptyHitTextView.setText(text);
        }
    }

}
