package com.draronia.georeminder;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Definitions for a Reminder content provider. It holds reminders and tracking locations.
 */
public final class ReminderContracts {

	
    /** The authority for the reminder provider. */
    public static final String AUTHORITY = "com.draronia.georeminder";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Action and extra names for intents; the private constructor keeps this a constant holder.
     */
    public static final class Intent {
        public static final String ACTION_START_MONITORING =
            "com.draronia.georeminder.START_MONITORING";

        public static final String ACTION_END_MONITORING =
            "com.draronia.georeminder.END_MONITORING";

        public static final String ACTION_HIDE =
            "com.draronia.georeminder.HIDE";

        public static final String ACTION_FAIL =
            "com.draronia.georeminder.FAIL";

        public static final String ACTION_COMPLETE =
            "com.draronia.georeminder.COMPLETE";

        /* The extra of the reminder id for an intent. */
        public static final String EXTRA_REMINDER_ID =
            "com.draronia.georeminder.REMINDER_ID";

        /* The extra of the reminder item for an intent. */
        public static final String EXTRA_REMINDER =
            "com.draronia.georeminder.REMINDER";

        /* The extra of locations list for an intent. */
        public static final String EXTRA_REMINDER_LOCATIONS =
            "com.draronia.georeminder.REMINDER_LOCATIONS";

        private Intent() {
        }
    }

    static final String TAG = "Reminder";

    /**
     * _ID and DATE_CREATED are the two columns the provider relies on for id lookups and the
     * "latest" ordering.
     */
    interface CommonColumns extends BaseColumns {
        // The date the row was created
        public static final String DATE_CREATED = "date_created";
    }

    /**
     * The table for reminders.
     */
    public static final class Reminders implements CommonColumns {
    	
    	public static final String TABLE = "reminders";
    	
    	private Reminders() {
    	}
    	
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
        
        public static final String TITLE = "title";
        
        public static final String DESCRIPTION = "desc";
        
        public static final String STATE = "state";
        
        public static final String STATIONS = "stations";
        
        /**
         * Stored as "latE6,lngE6", integer degrees times 1,000,000; ReminderInfo splits it on the
         * comma.
         */
        public static final String LOCATION = "loc";
        
        /**
         * Read as "$distance" plus a comparison sign and a whole number, e.g. "$distance<500".
         */
        public static final String CONDITION = "cond";
        
        /**
         * The column name differs from the constant name; always refer to the column through this
         * constant.
         */
        public static final String DATE_REMINDER = "data_reminder";
        
        public static final String DISTANCE_REMINDER = "distance_reminder";
        
        public static final String TYPE = "type";
        
        public static final String HASH = "hash";
    	
    	public static final String TRANSFER_INDEX = "transfer_index";
    	
    	public static final String STATION_TYPE = "station_type";
    	
        // reminder types
        public static final int TYPE_TRANSFER = 0;
        /**
         * Values for the TYPE column, which is NOT NULL.
         */
        public static final int TYPE_LINE = 1;
        public static final int TYPE_STATION = 2;
        
        /**
         * Values for the STATE column; ReminderInfo.getStateDesc maps them to display text.
         */
        public static final int STATE_PENDING = 0;
        public static final int STATE_IN_PROGRESS = 1;
        public static final int STATE_COMPLETE = 2;
        public static final int STATE_FAIL = 3;
        
        /**
         * Values for the STATION_TYPE column, which is NOT NULL.
         */
        public static final int STATION_TYPE_TRANSFER = 0;
        public static final int STATION_TYPE_END = 1;
        		
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * reminders.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.draronia.georeminder.reminder";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * reminder.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.draronia.georeminder.reminder";       
    }
    
    /**
     * The table of user locations.
     */
    public static final class Trackers implements CommonColumns {
    	
    	public static final String TABLE = "trackers";
    	
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
        /**
         * Matched by the provider to the single newest tracker row; getType does not map it.
         */
        public static final Uri LATEST = Uri.withAppendedPath(CONTENT_URI, "latest");
    	
        // the tracked geo location
        public static final String LOCATION = "loc";

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * trackers.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.draronia.georeminder.tracker";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * tracker.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.draronia.georeminder.tracker";
    }
    
}
