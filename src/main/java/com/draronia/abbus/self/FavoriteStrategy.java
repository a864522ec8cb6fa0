/*
 * Abstract base for favorites list filters: each subclass supplies a cursor of saved favorites, a
 * clear action and the empty-list hint. It is Parcelable but writes no fields, so only a
 * subclass's concrete type survives a parcel round trip.
 */
package com.draronia.abbus.self;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

public abstract class FavoriteStrategy implements Parcelable {

    public abstract Cursor getCursor();

    public abstract void clearFavorite();

    public abstract void setEmtpyHitText(TextView emptyHitTextView);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected interface FavoritesQuery {
        String[] PROJECTION = {
                "_id",
                "hash",
                "type",
                "title",
                "subtitle",
                "city",
                "query_index",
                "des",
                "station_type"
        };
    }

}
