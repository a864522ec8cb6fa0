/*
 * Extracts the tid element text of an XML response into JourneyReportId.mId. After reading the
 * whole document, it returns the result when status is 200 or 0 and otherwise throws
 * AbParseException with the info text.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.journeyreport.JourneyReportId;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JourneyReportIdParser extends AbstractParser<JourneyReportId> {

	@Override
	protected JourneyReportId parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		JourneyReportId result = new JourneyReportId();
		int status = 0;
		String info = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// 头部信息
				if ("status".equals(name)) {
					status = ParserUtils.parserInt(parser.nextText(), 0);
				} else if ("info".equals(name)) {
					info = parser.nextText();
				} else if ("tid".equals(name)) {
					// If several tid tags appear, the last one read wins; if none appears, mId is
					// never assigned here.
					result.mId = parser.nextText();
				} 
			}
		}
		if (status == 200 || status == 0) {
			return result;
		} else {
			throw new AbParseException(info);
		}
	}

}
