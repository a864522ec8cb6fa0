/*
 * Parses a generic operation result, storing the status code and info message on a Result as each
 * tag is read. After the whole document is consumed, status 200 or 0 (including no status tag at
 * all) returns the Result. Any other status throws an AbParseException carrying both the message
 * and the status code.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.Result;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.types.AbType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResultParser extends AbstractParser<AbType> {

	private static final String TAG = "OperationResultParser";
	private static final boolean DEBUG = false;
	@Override
	protected AbType parseInner(XmlPullParser parser) throws IOException,
			XmlPullParserException, AbError, AbParseException {
		int eventType;
		int status = 0;
		// Default message used for the exception when the response has no info tag.
		String info = "请求异常";
		Result mResult = new Result();
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (XmlPullParser.START_TAG == eventType) {
				String name = parser.getName();
				if ("status".equals(name)) {
					status = parseInt(parser.nextText(), 0);
					mResult.setmResultStatusCode(status);
				} else if ("info".equals(name)) {
					info = parser.nextText();
					mResult.setmResultInfo(info);
				}
			}
		}

		if (status == 200 || status == 0) {
			return mResult;
		} else {
			AbParseException e = new AbParseException(info);
			e.mStatus = status;
			throw e;
		}
	}
}
