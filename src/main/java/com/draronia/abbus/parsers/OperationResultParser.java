/*
 * Checks the status of a generic operation response. It scans every "status" and "info" element,
 * then either throws AbParseException carrying the info text or returns an empty OperationResult.
 * No other data from the response reaches the result.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.OperationResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.types.AbType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OperationResultParser extends AbstractParser<AbType> {
	private static final String TAG = "OperationResultParser";
	private static final boolean DEBUG = false;

	public OperationResultParser() {
	}

	@Override
	protected AbType parseInner(XmlPullParser xmlPullParser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		int status = 0;
		String info = null;
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {

			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {

				final String nodeName = xmlPullParser.getName();

				if ("status".equals(nodeName)) {

					try {
						// Surrounding whitespace is trimmed before Integer.valueOf. Any failure,
						// such as empty or non-numeric text, resets status to 0.
						status = Integer
								.valueOf(xmlPullParser.nextText().trim());
					} catch (Exception e) {
						status = 0;
					}
				} else if ("info".equals(nodeName)) {
					info = xmlPullParser.nextText();
				}
			}
		}
		// Both 200 and 0 count as success, so a response with no status element, or an unparsable
		// one, passes. A status such as 500 throws with the last info text read, which is null if
		// no info element appeared.
		if (status != 200 && status != 0) {
			throw new AbParseException(info);
		}

		return new OperationResult();
	}

}
