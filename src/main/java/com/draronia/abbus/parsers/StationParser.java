/*
 * Parses a station search response into a StationSearchResult. Status and info go to its HTTP
 * result, and the query word, distance, coordinates and counts go to its data. Each stat or subway
 * element becomes a Station and each landmark a LandMark, appended in document order. Every
 * repeating element is read by an inner loop that counts nesting depth so it stops at that
 * element's closing tag. Bus elements inside a station are read by a further nested loop into
 * LineListNode entries. The constructor's type only changes how statType values are read.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.station.LineListNode;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.station.StationList;
import com.draronia.abbus.station.StationSearchResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StationParser extends AbstractParser<StationSearchResult> {

	public static final int OFFLINE = 0;
	public static final int ONLINE = 1;

	/**
	 * Defaults to ONLINE, where statType values are stored unchanged; only OFFLINE remaps them.
	 */
	private int mType = ONLINE;

	public StationParser() {
	}

	public StationParser(int type) {
		mType = type;
	}

	@Override
	public StationSearchResult parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, AbError, AbParseException {
		// The parser must already be on a start tag, normally the root, or require throws
		// XmlPullParserException.
		parser.require(XmlPullParser.START_TAG, null, null);
		StationSearchResult result = new StationSearchResult();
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
				// A non-numeric status is swallowed and leaves the state as it was.
				try {
					result.mHttpResult.setState(Integer.valueOf(parser
							.nextText()));
				} catch (Exception e) {
					
				}
			} else if ("info".equals(name)) {
				result.mHttpResult.setMessage(parser.nextText());
			} else if ("queryWord".equals(name)) {
				result.mQuery = parser.nextText();
			} else if ("ad".equals(name)) {
				// parsing stops at the ad section
				break;
			} else if ("dist".equals(name)) {
				result.mData.dist = parser.nextText();
			} else if ("subwayListCount".equals(name)) {
				try {
					result.mData.subwayListCount = Integer.parseInt(parser
							.nextText());
					// Negative counts are clamped, so "-3" becomes 0; unparsable text leaves the
					// previous value.
					if (result.mData.subwayListCount < 0) {
						result.mData.subwayListCount = 0;
					}
				} catch (Exception e) {
				}
			} else if ("count".equals(name)) {
				try {
					result.mData.count = Integer.parseInt(parser.nextText());
					if (result.mData.count < 0) {
						result.mData.count = 0;
					}
				} catch (Exception e) {
				}
			} else if ("xy".equals(name)) {
				result.mData.xy = parser.nextText();
			} else if ("stat".equals(name) || "subway".equals(name)) {
				Station station = new Station();
				// A later statType or isSubway child calls setType again and replaces this value.
				if ("subway".equals(name))
					station.setType(1);
				// Each child start tag is consumed through its end tag by nextText or by the bus
				// loop. As a result only the station's own closing tag reaches this counter,
				// taking it from 1 to 0.
				int count = 1;
				while (count > 0) {
					eventType = parser.next();

					if (eventType == XmlPullParser.END_TAG) {
						count--;
						continue;
					}

					if (eventType != XmlPullParser.START_TAG) {
						continue;
					}
					name = parser.getName();
					if ("statName".equals(name)) {
						station.mStationName = parser.nextText();
					} else if ("statXY".equals(name)) {
						station.xy = parser.nextText();
					} else if ("statDist".equals(name)) {
						station.mStatDist = parser.nextText();
					} else if ("statPinyin".equals(name)) {
						StringBuffer nameSpell = new StringBuffer(
								parser.nextText());
						// Only one leading space is removed, so text starting with two spaces
						// keeps one.
						if (nameSpell.toString().startsWith(" ")) {
							nameSpell.deleteCharAt(0);
						}
						station.statPinyin = nameSpell.toString();
					} else if ("statType".equals(name)) {
						try {
							// offline data: 0 and 1 are swapped, anything else becomes 0
							int type = Integer.valueOf(parser.nextText());
							if (mType == OFFLINE) {
								if (type == 0) {
									type = 1;
								} else if (1 == type) {
									type = 0;
								} else {
									type = 0;
								}
							}
							station.setType(type);
						} catch (Exception e) {
						}
					} else if ("isSubway".equals(name)) {
						try {
							station.setType(parseInt(parser.nextText(),
									2));
						} catch (Exception e) {
						}
					} else if ("bus".equals(name)) {
						LineListNode stationInfo = new LineListNode();
						station.stationInfoList.add(stationInfo);
						// count2 is a depth counter. Each child start tag raises it, and since
						// nextText leaves the parser on that child's end tag, the same pass lowers
						// it again. The bus closing tag finally brings it to 0. Unlisted children
						// of bus still raise it, and their own end tags lower it.
						int count2 = 1;
						while (count2 > 0) {
							if (parser.next() == XmlPullParser.END_DOCUMENT) {
								break;
							}
							if (parser.getEventType() == XmlPullParser.START_TAG) {
								++count2;
								name = parser.getName();
								if ("busName".equals(name)) {
									stationInfo.lineName = parser.nextText();

								} else if ("busName2".equals(name)) {
									stationInfo.lineName2 = parser.nextText();

								} else if ("lineId".equals(name)) {

									stationInfo.mLineId = parser.nextText();
								}

								else if ("statNo".equals(name)) {
									stationInfo.mSearchStationNo = parseInt(
											parser.nextText(), 0);

								} else if ("lineId2".equals(name)) {
									stationInfo.mLineId2 = parser.nextText();
								} else if ("statNo2".equals(name)) {
									stationInfo.mSearchStationNo2 = parseInt(
											parser.nextText(), 0);
								}
								else if ("type".equals(name)) {
									stationInfo.setType(parseInt(
											parser.nextText(), 0));
								} else if ("partStatNames".equals(name)) {
									stationInfo.mPartStatNames = parser
											.nextText();
								} else if ("partStatNames2".equals(name)) {
									stationInfo.mPartStatNames2 = parser
											.nextText();
								} else if ("startTime".equals(name)) {
									stationInfo.mStartTime = parser.nextText();
								} else if ("endTime".equals(name)) {
									stationInfo.mEndTime = parser.nextText();
								}
							}
							if (parser.getEventType() == XmlPullParser.END_TAG) {
								--count2;
							}
						}
					} else {
						// Any other child is skipped by reading its text, so such children must
						// hold only text; nextText throws on nested elements.
						name = parser.nextText();
					}

				}
				result.mData.stationlist.add(station);
			} else if ("landmark".equals(name)) {
				StationList.LandMark mark = new StationList.LandMark();
				// Follows the same depth rule as the station loop: each child is consumed whole,
				// so the landmark's closing tag ends the loop.
				int count3 = 1;
				while (count3 > 0) {
					eventType = parser.next();
					if (eventType == XmlPullParser.END_TAG) {
						count3--;
						continue;
					}
					if (eventType != XmlPullParser.START_TAG) {
						continue;
					}
					name = parser.getName();
					if ("name".equals(name)) {
						mark.name = parser.nextText();
					} else if ("mapx".equals(name)) {
						mark.x = parser.nextText();
					} else if ("mapy".equals(name)) {
						mark.y = parser.nextText();
					} else if ("detail".equals(name)) {
						mark.detail = parser.nextText();
					} else if ("distance".equals(name)) {
						float temp = ParserUtils.parserFloat(parser.nextText());
						mark.distance = temp;
					} else {
						parser.nextText();
					}
				}
				result.mData.landmarkList.add(mark);
			}
		}

		return result;
	}
}
