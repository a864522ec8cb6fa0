/*
 * Parses subway line text into a LineList, adding one BusLine per line element with its short name
 * plus the names, end stations and times of both directions. Values under forwardline go to the
 * plain fields and values under returnline to the Return-suffixed fields. Each direction is read
 * by its own helper, which reads up to and including that section's closing tag. Status and info
 * tags are matched but not stored.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.line.LineList;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubwayTextParser extends AbstractParser<LineList> {

	@Override
	public LineList parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, AbError, AbParseException {
		// Must be called with the parser on a start tag, or require throws.
		parser.require(XmlPullParser.START_TAG, null, null);
		LineList result = new LineList();
		LineList.BusLine line;
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if ("status".equals(name)) {
				// ignored
			} else if ("info".equals(name)) {
				// ignored
			} else if ("line".equals(name)) {
				// The helpers and nextText each consume a child through its end tag. The only
				// END_TAG this loop sees is therefore the line's own, which takes count from 1 to
				// 0.
				int count = 1;
				line = new LineList.BusLine();
				result.linelist.add(line);
				while (count > 0) {
					eventType = parser.next();
					if (eventType == XmlPullParser.END_TAG) {
						count--;
						continue;
					}
					if (eventType == XmlPullParser.START_TAG) {
						name = parser.getName();
						if ("shotname".equals(name)) {
							line.shortName = parser.nextText();
						} else if ("forwardline".equals(name)) {
							parserForwardLine(line, parser);
						} else if ("returnline".equals(name)) {
							parserReturnline(line, parser);
						} else {
							parser.nextText();
						}
					}
				}

			}

		}
		return result;
	}

	/**
	 * Counts from 1 so that reading the returnline closing tag ends the loop. Children it does not
	 * name are skipped with nextText and must hold only text.
	 */
	private void parserReturnline(LineList.BusLine line, XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int count = 1;
		while (count > 0) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG) {
				count--;
				continue;
			}
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("linename".equals(name)) {
					line.lineNameReturn = parser.nextText();
				} else if ("startStat".equals(name)) {
					line.startStationReturn = parser.nextText();
				} else if ("endStat".equals(name)) {
					line.endStationReturn = parser.nextText();
				} else if ("startTime".equals(name)) {
					line.startTimeReturn = parser.nextText();
				} else if ("endTime".equals(name)) {
					line.endTimeReturn = parser.nextText();
				} else {
					parser.nextText();
				}
			}
		}
	}

	/**
	 * Mirror of parserReturnline that fills the forward fields busName, startStation, endStation,
	 * startTime and endTime.
	 */
	private void parserForwardLine(LineList.BusLine line, XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int count = 1;
		while (count > 0) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG) {
				count--;
				continue;
			}
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("linename".equals(name)) {
				line.busName = parser.nextText();
			} else if ("startStat".equals(name)) {
				line.startStation = parser.nextText();
			} else if ("endStat".equals(name)) {
				line.endStation = parser.nextText();
			} else if ("startTime".equals(name)) {
				line.startTime = parser.nextText();
			} else if ("endTime".equals(name)) {
				line.endTime = parser.nextText();
			} else {
				parser.nextText();
			}
		}
	}
}
