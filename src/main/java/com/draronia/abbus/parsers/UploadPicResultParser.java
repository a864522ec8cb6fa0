/*
 * Parses an upload response, collecting the picid into an UploadImageResult and reading status and
 * info to decide success. A status of 0 or 200 returns the result. Any other status throws
 * AbParseException with info as its message and the status in mStatus.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.UploadImageResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.types.AbType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UploadPicResultParser extends AbstractParser<AbType> {
	private static final String TAG = "OperationResultParser";
	private static final boolean DEBUG = false;

	@Override
	protected AbType parseInner(XmlPullParser parser) throws IOException,
			XmlPullParserException, AbError, AbParseException {

		int status = 0;
		// Fallback message for the exception when the response carries no info tag.
		String info = "请求异常";
		int eventType;
		String name;
		UploadImageResult result = new UploadImageResult();

		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (eventType == XmlPullParser.START_TAG) {
					name = parser.getName();
					if ("status".equals(name)) {
						status = parseInt(parser.nextText(), 0);
					} else if ("info".equals(name)) {
						info = parser.nextText();
					} else if ("picid".equals(name)){
						result.mPicId = parser.nextText();
					}
				}
			}
		}

		// status starts at 0, so a response with no status tag passes this check and returns the
		// result.
		if (status != 200 && status != 0) {
			AbParseException e = new AbParseException(info);
			e.mStatus = status;
			throw e;
		}

		return result;
	}
}
