/*
 * Reads an XML response into an HttpResult by scanning start tags up to the end of the document,
 * taking the status from "status" and the message from "message" or "info".
 */
package com.draronia.common.parsers;

import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.types.HttpResult;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpResultParser extends AbstractParser<HttpResult> {

	@Override
	public HttpResult parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, AbError,
			AbParseException {
		// The parser must sit on a start tag, or require throws XmlPullParserException.
		parser.require(XmlPullParser.START_TAG, null, null);
		HttpResult httpRes = new HttpResult();
		while (true) {
			int event = parser.next();
			// The loop stops only at document end, so tags after the opening element are read too.
			if (event == XmlPullParser.END_DOCUMENT) {
				break;
			} else if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("status".equals(name)) {
					// Non-numeric text makes Integer.parseInt throw NumberFormatException; "200"
					// gives 200.
					httpRes.setStat(Integer.parseInt(parser.nextText()));
				} else if ("message".equals(name)) {
					httpRes.setMessage(parser.nextText());
				} else if ("info".equals(name)) {
					// "info" carries the message text as well
					httpRes.setMessage(parser.nextText());
				}
			}
		}
		return httpRes;
	}

}
