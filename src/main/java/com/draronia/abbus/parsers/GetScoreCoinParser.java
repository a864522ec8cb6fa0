/*
 * Reads a coin-balance XML response into a GetScoreCoinResult, copying status and info onto the
 * result as they are read and passing the coin text to setCoin unparsed; only a status of 500
 * becomes an AbParseException.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.self.GetScoreCoinResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetScoreCoinParser extends AbstractParser<GetScoreCoinResult> {

	@Override
	protected GetScoreCoinResult parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		GetScoreCoinResult result = new GetScoreCoinResult();
		int status = 0;
		String info = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// 头部信息
				if ("status".equals(name)) {
					status = parseInt(parser.nextText(), 0);
					result.status = status;
				} else if ("info".equals(name)) {
					info = parser.nextText();
					result.message = info;
				} else if ("coin".equals(name)) {
					result.setCoin(parser.nextText());
				}
			}
		}
		
		// Any other status returns the result, including 0 when no status tag is present, so
		// callers must check result.status themselves.
		if (status == 500) {
			throw new AbParseException(info);
		}else{
			return result;
		}
	}

}
