/*
 * Reads a journey-report reward XML response into a JourneyReportAward, storing score, coin, grade
 * and gradeName directly on its fields. It returns the award when status is 200 or 0 and otherwise
 * throws AbParseException with the info text.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.journeyreport.JourneyReportAward;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JourneyReportAwardParser extends AbstractParser<JourneyReportAward> {

	@Override
	protected JourneyReportAward parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		JourneyReportAward result = new JourneyReportAward();
		int status = 0;
		// Default message for the exception when a failing response carries no info element; any
		// info element that appears replaces it, even an empty one.
		String info = "请求异常";
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// 头部信息
				if ("status".equals(name)) {
					status = ParserUtils.parserInt(parser.nextText(), 0);
				} else if ("info".equals(name)) {
					info = parser.nextText();
				} else if ("score".equals(name)) {
					result.mAddScore = ParserUtils
							.parserInt(parser.nextText(), 0);
				} else if ("coin".equals(name)) {
					result.mAddCoin = ParserUtils.parserInt(parser.nextText(), 0);
				} else if ("grade".equals(name)) {
					result.mGrade = parser.nextText();
				} else if ("gradeName".equals(name)) {
					result.mGradeName = parser.nextText();
				}
			}
		}
		// With no status tag, status stays at 0, which passes as success.
		if (status == 200 || status == 0) {
			return result;
		} else {
			throw new AbParseException(info);
		}
	}

}
