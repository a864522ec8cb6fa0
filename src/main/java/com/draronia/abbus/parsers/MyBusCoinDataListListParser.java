/*
 * Parses a bus coin history reply into a PersonBusCoinList. total is stored directly, and each
 * record element becomes a PersonBusCoinItem with coin amount, type, remark and time, appended to
 * reportDataList in document order. A depth counter scopes each record, and numbers fall back to 0
 * when they aren't numeric.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.personalcenter.PersonBusCoinItem;
import com.draronia.abbus.personalcenter.PersonBusCoinList;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyBusCoinDataListListParser extends AbstractParser<PersonBusCoinList> {

	@Override
	protected PersonBusCoinList parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		PersonBusCoinList busCoinDataList = new PersonBusCoinList();
		PersonBusCoinItem busCoinData = null;
		String name = null;
		int level = 1;
		while (true) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				if ("total".equals(name)) {
					busCoinDataList.total = ParserUtils.parserInt(
							parser.nextText(), 0);
				} else if ("record".equals(name)) {
					busCoinData = new PersonBusCoinItem();
					level = 1;
					// level is reset to 1 for the open record. Each child start tag raises it and
					// each END_TAG the parser is left on lowers it, so the record's END_TAG ends
					// the loop, e.g. <record><coin>5</coin></record> goes 1, 2, 1, 0.
					while (level > 0) {
						eventType = parser.next();
						if (eventType == XmlPullParser.END_DOCUMENT) {
							break;
						}
						if (eventType == XmlPullParser.START_TAG) {
							level++;
							name = parser.getName();
							if ("coin".equals(name)) {
								busCoinData.mAddCoin = ParserUtils.parserInt(parser.nextText(), 0);
							} else if ("type".equals(name)) {
								busCoinData.mType = ParserUtils.parserInt(parser.nextText(), 0);
							} else if ("remark".equals(name)) {
								busCoinData.mRemark = parser.nextText();
							} else if ("time".equals(name)) {
								busCoinData.mTime = parser.nextText();
							}
						}
						// nextText() leaves the parser on the END_TAG
						if (parser.getEventType() == XmlPullParser.END_TAG) {
							level--;
						}
					}
					// The item is appended even when the loop stopped at END_DOCUMENT, so a
					// cut-off record still adds a partial entry.
					busCoinDataList.reportDataList.add(busCoinData);
				}
			}
		}
		return busCoinDataList;
	}
}
