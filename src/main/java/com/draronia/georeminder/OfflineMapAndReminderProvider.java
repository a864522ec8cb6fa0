/*
 * Exposes the reminders and trackers SQLite tables through a ContentProvider addressed by URI. A
 * static UriMatcher turns each URI into a code for a whole table, one row by numeric id, or the
 * newest tracker row. Every operation switches on that code, takes the table name from the first
 * path segment and the row id from the second. Each write notifies observers of the changed URI
 * and starts ReminderService. The database helper is created in onCreate, which the platform calls
 * before any query or write.
 */
package com.draronia.georeminder;

import static com.draronia.georeminder.ReminderContracts.AUTHORITY;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.draronia.georeminder.ReminderContracts.CommonColumns;
import com.draronia.georeminder.ReminderContracts.Reminders;
import com.draronia.georeminder.ReminderContracts.Trackers;

public final class OfflineMapAndReminderProvider extends ContentProvider {

	/**
	 * Match codes: the hundreds digit picks the table (1 reminders, 2 trackers) and the last digit
	 * picks whole table, single row or latest row.
	 */
	private static final int REMINDERS = 100;
    private static final int REMINDERS_ID = 101;
    private static final int TRACKERS = 200;
    private static final int TRACKERS_ID = 201;
    private static final int TRACKERS_LATEST = 202;
	
	/**
	 * Shared by all instances and filled once by the static block below.
	 */
	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private SQLiteOpenHelper mOpenHelper; 

	static {
		String table = Reminders.TABLE;
		sUriMatcher.addURI(AUTHORITY, table, REMINDERS);
		sUriMatcher.addURI(AUTHORITY, table + "/#", REMINDERS_ID);
		
		table = Trackers.TABLE;
		sUriMatcher.addURI(AUTHORITY, table, TRACKERS);
		sUriMatcher.addURI(AUTHORITY, table + "/#", TRACKERS_ID);
		// "#" matches only digits, so "latest" never collides with the single-row tracker pattern.
		sUriMatcher.addURI(AUTHORITY, table + "/latest", TRACKERS_LATEST);
	}

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens the database lazily on the first getReadableDatabase or
		// getWritableDatabase call, so creation or upgrade runs then, not here.
		mOpenHelper = new ReminderDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c;
        
        switch (sUriMatcher.match(uri)) {
            case REMINDERS:
            case TRACKERS:
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                c = db.query(getTable(uri), projection, selection, selectionArgs,
                		null, null, sortOrder);
                // Lets the cursor observe notifyChange calls on this URI, which every write in
                // this provider makes.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case REMINDERS_ID:
            case TRACKERS_ID:
            	db = mOpenHelper.getReadableDatabase();
                // The id is bound as a selection argument; the caller's selection and
                // selectionArgs are ignored for single-row URIs.
                c = db.query(getTable(uri), projection, CommonColumns._ID + "=?", new String[] { getId(uri) },
                	null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case TRACKERS_LATEST:
            	db = mOpenHelper.getReadableDatabase();
                // Newest tracker only: rows sorted by date_created descending with limit "1" give
                // at most one row; the caller's selection and sortOrder are ignored.
                c = db.query(getTable(uri), projection, null, null, null, null,
                	CommonColumns.DATE_CREATED + " DESC",
                	"1");
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            default:
                throw new IllegalArgumentException("Cannot query unknown URI: " + uri);
        }
		return c;
	}

	@Override
	public String getType(Uri uri) {
		String mineType;
        // Only the four table and row codes have a MIME type; any other URI, including the
        // latest-tracker one, throws.
        switch (sUriMatcher.match(uri)) {
            case REMINDERS:
                mineType = Reminders.CONTENT_TYPE;
                break;
            case REMINDERS_ID:
            	mineType = Reminders.CONTENT_ITEM_TYPE;
            	break;
            case TRACKERS:
                mineType = Trackers.CONTENT_TYPE;
                break;
            case TRACKERS_ID:
            	mineType = Trackers.CONTENT_ITEM_TYPE;
            	break;
            default:
                throw new IllegalArgumentException("get Type Unknown URI: " + uri);
        }
        return mineType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		final int code = sUriMatcher.match(uri);
        switch (code) {
            case REMINDERS:
            case TRACKERS:
        		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // insertOrThrow raises SQLException on a failed insert, such as a missing NOT NULL
                // column, instead of returning -1; row URIs are rejected. On success, inserting
                // into .../reminders with new id 7 returns .../reminders/7.
                id = db.insertOrThrow(getTable(uri), null, values);
                notifyContentChange(uri, code);
                return ContentUris.withAppendedId(uri, id);
            default:
                throw new IllegalArgumentException("Cannot insert unknown URI: " + uri);
        }
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final int code = sUriMatcher.match(uri);
        int count;
        SQLiteDatabase db;
        switch (code) {
            case REMINDERS:
        	case TRACKERS:
                db = mOpenHelper.getWritableDatabase();
                // A null selection deletes every row in the table, and the result is the number of
                // rows removed.
                count = db.delete(getTable(uri), selection ,selectionArgs);
                break;
            case REMINDERS_ID:
        	case TRACKERS_ID:
        		String segment = getId(uri);
        		db = mOpenHelper.getWritableDatabase();
                count = db.delete(getTable(uri), CommonColumns._ID + "=?", new String[] { segment });
                break;
            default:
                throw new IllegalArgumentException("Cannot delete unknown URI: " + uri);
        }
        // Runs even when no row matched, so observers and the service are signalled for a zero
        // count too.
        notifyContentChange(uri, code);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		final int code = sUriMatcher.match(uri);
        int count;
        SQLiteDatabase db;
        switch (code) {
        	case REMINDERS:
        	case TRACKERS:
        		db = mOpenHelper.getWritableDatabase();
                // A null selection updates every row of the table.
                count = db.update(getTable(uri), values, selection, selectionArgs);
                break;
        	case REMINDERS_ID:
        	case TRACKERS_ID:
        		String segment = getId(uri);
        		db = mOpenHelper.getWritableDatabase();
                count = db.update(getTable(uri), values, CommonColumns._ID + "=?",
                         new String[] { segment });
                break;
            default:
                throw new IllegalArgumentException("Cannot update unknown URI: " + uri);
        }
        notifyContentChange(uri, code);
        return count;
	}
	
	/**
	 * Shared by every write: observers of the URI get a change callback, then ReminderService
	 * receives a start command; startService on an already-running service delivers another start
	 * command rather than a second instance.
	 */
	private void notifyContentChange(Uri uri, int code) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().startService(new Intent(getContext(), ReminderService.class));
	}

	private String getTable(Uri uri) {
		return uri.getPathSegments().get(0);
	}
	
	private String getId(Uri uri) {
		// Only called for the row codes, where the matcher has already guaranteed a numeric second
		// segment.
		return uri.getPathSegments().get(1);
	}
}
