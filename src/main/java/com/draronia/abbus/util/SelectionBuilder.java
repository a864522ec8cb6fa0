package com.draronia.abbus.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds a table name and a WHERE clause for SQLiteDatabase calls. Each where() adds one clause,
 * joined to the others with AND, and its values are bound as parameters:
 * table("line").where("line=?", "1路").where("city=?", "北京") selects with
 * "(line=?) AND (city=?)" and the arguments ["1路", "北京"].
 */
public class SelectionBuilder {

	private String mTable = null;
	private StringBuilder mSelection = new StringBuilder();
	private ArrayList<String> mSelectionArgs = new ArrayList<String>();

	public SelectionBuilder table(String table) {
		mTable = table;
		return this;
	}

	/**
	 * Adds a clause; its "?" placeholders take selectionArgs in order. An empty selection adds
	 * nothing.
	 */
	public SelectionBuilder where(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			return this;
		}
		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
		mSelection.append("(").append(selection).append(")");
		if (selectionArgs != null) {
			Collections.addAll(mSelectionArgs, selectionArgs);
		}
		return this;
	}

	private String getSelection() {
		return mSelection.length() > 0 ? mSelection.toString() : null;
	}

	private String[] getSelectionArgs() {
		return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
	}

	/**
	 * Columns null means all columns; orderBy null means no order.
	 */
	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		return query(db, columns, orderBy, null);
	}

	/**
	 * As query(db, columns, orderBy), at most limit rows ("10"); limit null means no limit.
	 */
	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy, String limit) {
		return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy,
				limit);
	}

	/**
	 * Returns the number of rows changed.
	 */
	public int update(SQLiteDatabase db, ContentValues values) {
		return db.update(mTable, values, getSelection(), getSelectionArgs());
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public int delete(SQLiteDatabase db) {
		return db.delete(mTable, getSelection(), getSelectionArgs());
	}
}
