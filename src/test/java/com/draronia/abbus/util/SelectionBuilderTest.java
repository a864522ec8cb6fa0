package com.draronia.abbus.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionBuilderTest {

	@Test
	public void whereClausesAreJoinedWithAndAndBoundAsParameters() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE line (_id INTEGER PRIMARY KEY, line TEXT, city TEXT, created INTEGER)");
		String[][] rows = {{"1路", "北京"}, {"2路", "北京"}, {"1路", "上海"}, {"x' OR '1'='1", "北京"}};
		for (int i = 0; i < rows.length; i++) {
			ContentValues v = new ContentValues();
			v.put("line", rows[i][0]);
			v.put("city", rows[i][1]);
			v.put("created", i);
			db.insert("line", null, v);
		}
		Cursor c = new SelectionBuilder().table("line").where("line=?", "1路").where("city=?", "北京")
				.query(db, null, null);
		assertEquals(1, c.getCount());
		c.close();

		c = new SelectionBuilder().table("line").where("city=?", "北京").where(null)
				.query(db, new String[] {"line"}, "created DESC", "2");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("x' OR '1'='1", c.getString(0));
		c.close();

		ContentValues v = new ContentValues();
		v.put("created", 99);
		assertEquals(2, new SelectionBuilder().table("line").where("line=?", "1路").update(db, v));
		assertEquals(1, new SelectionBuilder().table("line").where("city=?", "上海").delete(db));
		assertEquals(3, new SelectionBuilder().table("line").delete(db));
	}
}
