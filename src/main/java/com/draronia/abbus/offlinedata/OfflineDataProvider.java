/*
 * Every call first passes checkUri, then uses the one SQLiteOpenHelper created in onCreate to
 * apply the caller's selection to the single table. Writes notify observers of the table URI, and
 * query registers that same URI on its cursor. As a result, open cursors are told to requery after
 * an insert, update or delete.
 */
package com.draronia.abbus.offlinedata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the offline_data table of offlinedata.db under content://com.draronia.offlinedata/offline_data.
 * Callers select rows with their own selection; there is no per-row URI.
 */
public class OfflineDataProvider extends ContentProvider {

	/**
	 * This is the only match code. Any other URI fails checkUri, including the table URI with a
	 * row id appended.
	 */
	private static final int OFFLINE_DATA = 100;

	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.draronia.offlinedata.offline_data";

	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sUriMatcher.addURI(OfflineDataContracts.AUTHORITY,
				OfflineDataContracts.TABLES.OFFLINE_DATA, OFFLINE_DATA);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// This only builds the helper. The database is opened by the first call to
		// getReadableDatabase or getWritableDatabase.
		mOpenHelper = new OfflineDataDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		checkUri(uri);
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = db.query(OfflineDataContracts.TABLES.OFFLINE_DATA, projection,
				selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		checkUri(uri);
		return CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkUri(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// A row breaking a NOT NULL column is not stored, and null is returned.
		long id = db.insert(OfflineDataContracts.TABLES.OFFLINE_DATA, null, values);
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the table URI; for example, id 7 gives …/offline_data/7.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkUri(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(OfflineDataContracts.TABLES.OFFLINE_DATA, selection, selectionArgs);
		// Observers are notified even when no row matched the selection.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		checkUri(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(OfflineDataContracts.TABLES.OFFLINE_DATA, values, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private void checkUri(Uri uri) {
		// The IllegalArgumentException is passed back to the ContentResolver caller.
		if (sUriMatcher.match(uri) != OFFLINE_DATA) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}
}
