/*
 * Parses a list of travel records into a UserTravelResultList. The total tag sets the count field,
 * and each travel element becomes a UserTravelResult appended in document order. The inner loop
 * reads the fields of one travel element and hands control back to the outer loop at its end tag.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.greentrip.UserTravelResult;
import com.draronia.abbus.greentrip.UserTravelResultList;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserTravelListParser extends AbstractParser<UserTravelResultList> {
	@Override
	protected UserTravelResultList parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		UserTravelResultList userTravelResultList = new UserTravelResultList();
		
		String name;
		int eventType;
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				if ("total".equals(name)) {
					int total = ParserUtils.parserInt(parser.nextText(), 0);
					userTravelResultList.total = total;
				} else if ("travel".equals(name)) {
					UserTravelResult userTravelResult = new UserTravelResult();
					// inner_level tracks element depth inside travel: each start tag adds one and
					// each end tag removes one, so the inner loop ends on the travel end tag. For
					// <travel><addtime>x</addtime></travel> the level goes 1, then 2, back to 1
					// after nextText, and 0 at the travel end tag.
					int inner_level = 1; // 当前已在travel标签内
					while (inner_level > 0
							&& (eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {
							++inner_level;
							name = parser.getName();
							if ("startStation".equals(name)) {
								userTravelResult.startStation = parser.nextText();
							} else if ("endStation".equals(name)) {
								userTravelResult.endStation = parser.nextText();
							} else if ("totalDist".equals(name)) {
								userTravelResult.totalDist = ParserUtils.parserFloat(parser.nextText());
							} else if ("carbonCap".equals(name)) {
								userTravelResult.carbonCap = ParserUtils.parserFloat(parser.nextText());
							} else if ("addtime".equals(name)) {
								userTravelResult.addtime = parser.nextText();
							}
						}
						// Checks getEventType rather than eventType because nextText has already
						// moved the parser onto the child's end tag, and that end tag must still
						// be counted.
						if (parser.getEventType() == XmlPullParser.END_TAG) {
							--inner_level;
						}
					}
					// A record is added even if none of its fields appeared.
					userTravelResultList.userTravelResult.add(userTravelResult);
				}
			}
		}
		
		return userTravelResultList;
	}
}
