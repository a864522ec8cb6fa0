/*
 * Base AsyncTask for the log uploaders. It provides a serializer that appends one statistics
 * record to a shared builder as five fields, each followed by "$$", with "@@@" closing the record.
 */
package com.draronia.abbus.util;

import android.os.AsyncTask;

import com.draronia.abbus.types.StatisticsData;
import com.draronia.common.types.AbType;

public class UploadLogCommon extends AsyncTask<Void, Void, AbType> {

	private static final String RECORD_SPLITER = "@@@";

	private static final String FIELD_SPLITER = "$$";

	@Override
	protected AbType doInBackground(Void... params) {
		// Subclasses override this; the base task does nothing and yields null.
		return null;
	}

	protected void record2String(StringBuilder sb, StatisticsData item) {
		// 添加日志内容,活动
		String temp = item.getActivityName();
		// Null or empty fields become a single space so every record keeps all five fields; e.g.
		// activity "Main", item null, action 3, extra "", time "t" gives "Main$$ $$3$$ $$
		// $$t$$@@@".
		if (temp == null || temp.length() == 0) {
			temp = " ";
		}
		sb.append(temp);
		sb.append(FIELD_SPLITER);
		// 添加日志内容，操作
		temp = item.getItem();
		if (temp == null || temp.length() == 0) {
			temp = " ";
		}
		sb.append(temp);
		sb.append(FIELD_SPLITER);
		// 添加日志内容，操作ID
		temp = String.valueOf(item.getActionId());
		sb.append(temp);
		sb.append(FIELD_SPLITER);
		// 添加日志内容，附加数据
		temp = item.getExtra();
		if (temp == null || temp.length() == 0) {
			temp = " ";
		}
		sb.append(temp);
		sb.append(FIELD_SPLITER);
		// 添加日志内容，日志添加时间
		temp = item.getAddTime();
		if (temp == null || temp.length() == 0) {
			temp = " ";
		}
		sb.append(temp);
		sb.append(FIELD_SPLITER);

		sb.append(RECORD_SPLITER);

	}

}
