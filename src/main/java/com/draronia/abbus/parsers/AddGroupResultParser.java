/*
 * Walks every start tag until the end of the document, copying status, info, currRank and lastRank
 * into an AddGroupResult wherever they appear. After the scan, a status other than 200 or 0 is
 * thrown as an AbParseException carrying the status and the last text held in info.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.AddGroupResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.types.AbType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddGroupResultParser extends AbstractParser<AbType> {
	
	private static final String TAG = "OperationResultParser";
	private static final boolean DEBUG = false;

	@Override
	protected AbType parseInner(XmlPullParser xmlPullParser) throws IOException,
			XmlPullParserException, AbError, AbParseException {
		int paserEvent;
		// 0 stands for a missing status tag and, like 200, lets the result through.
		int status = 0;
		String info = "请求异常";
		AddGroupResult mResult = new AddGroupResult();
		while ((paserEvent = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (paserEvent == XmlPullParser.START_TAG) {
				String tagName = xmlPullParser.getName();
				if ("status".equals(tagName)) {
					status = parseInt(xmlPullParser.nextText(), 0);
					mResult.setmResultStatusCode(status);
				} else if ("info".equals(tagName)) {
					info = xmlPullParser.nextText();
					mResult.setmResultInfo(info);
				}else if("currRank".equals(tagName)){
					info = xmlPullParser.nextText();
					mResult.setCurrRank(info);
				}else if("lastRank".equals(tagName)){
					info = xmlPullParser.nextText();
					mResult.setLastRank(info);
				}

		}
		}

		// For example, status 500 throws, while 200 or no status tag returns mResult.
		if (status != 200 && status != 0) {
			AbParseException exception = new AbParseException(info);
			exception.mStatus = status;
			throw exception;
		}
		return mResult;
	}
	
}
