/*
 * Turns a real-time bus report XML reply into a RealTimeData holding the total, the line status
 * and one BusOnLine per report element. parseInner walks every event to the end of the document
 * and reads total and lineStatus as text. Each report start tag opens a nested loop that fills one
 * BusOnLine from its child tags and appends it once the element closes. Numeric fields fall back
 * to 0 when their text isn't a number.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JourneyReportListParser extends AbstractParser<RealTimeData> {

	@Override
	protected RealTimeData parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		RealTimeData realTimeData = new RealTimeData();
		BusOnLine busOnLine = null;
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
					realTimeData.mTotal = ParserUtils.parserInt(
							parser.nextText(), 0);
				} else if ("lineStatus".equals(name)) {
					realTimeData.mLineStatus = parser.nextText();
				} else if ("report".equals(name)) {
					busOnLine = new BusOnLine();
					level = 1;
					// Each child start tag adds one level. A child read with nextText ends on its
					// END_TAG, so the check below removes that level again in the same pass. An
					// unrecognised child is removed when its own END_TAG arrives. The report's
					// END_TAG takes level from 1 to 0, e.g. <report><city>x</city></report> goes
					// 1, 2, 1, 0.
					while (level > 0) {
						eventType = parser.next();
						if (eventType == XmlPullParser.END_DOCUMENT) {
							break;
						}
						if (eventType == XmlPullParser.START_TAG) {
							level++;
							name = parser.getName();
							if ("city".equals(name)) {
								busOnLine.setCity(parser.nextText());
							} else if ("linename".equals(name)) {
								busOnLine.setLineName(parser.nextText());
							} else if ("nextStation".equals(name)) {
								busOnLine.setNextStation(parser.nextText());
							} else if ("nextStationNo".equals(name)) {
								busOnLine.setNextStationNo(ParserUtils
										.parserInt(parser.nextText(), 0));
							} else if ("nextStationDist".equals(name)) {
								busOnLine.setNextStationDistince(parser
										.nextText());
							} else if ("distno".equals(name)) {
								busOnLine.setDistanceTargetStationNo(ParserUtils
										.parserInt(parser.nextText(), 0));
							} else if ("dist".equals(name)) {
								busOnLine.setTargetStationDistince(parser
										.nextText());
							} else if ("isArrival".equals(name)) {
								int states = ParserUtils.parserInt(
										parser.nextText(), 0);
								// Only 1 marks arrival; any other number, or text that falls back
								// to 0, gives false.
								if (states == 1) {
									busOnLine.setIsArrive(true);
								} else {
									busOnLine.setIsArrive(false);
								}
							} else if ("usertype".equals(name)) {
								busOnLine.setUserType(ParserUtils.parserInt(
										parser.nextText(), 0));
							} else if ("addtime".equals(name)) {
								busOnLine.setGpsupdateTime(parser.nextText());
							} else if ("arrivalTime".equals(name)) {
								busOnLine.setArrivalTime(parser.nextText());
							} else if("latlng".equals(name)){
								String [] latliong = new String [2];
								try {
									// Splitting at commas turns "113.26,23.13" into latitude then
									// longitude. An empty text splits into one empty part, so
									// longitude takes -1.0.
									latliong = parser.nextText().split(",");
								} catch (Exception e) {
								}
								// missing coordinates fall back to -1
								busOnLine.setLat(latliong.length > 0 ? parseDouble(latliong[0], -1.0) : -1.0);
								busOnLine.setLon(latliong.length > 1 ? parseDouble(latliong[1], -1.0) : -1.0);
							}
						}
						// nextText() leaves the parser on the END_TAG
						if (parser.getEventType() == XmlPullParser.END_TAG) {
							level--;
						}
					}
					// The item is appended even when the loop stopped at END_DOCUMENT, so a
					// cut-off report still adds a partly filled entry.
					realTimeData.mBusOnLineList.add(busOnLine);
				}
			}
		}
		return realTimeData;
	}

}
