/*
 * Parses a station-choice response into a TransferStationSelectResult. Status and info go into
 * mHttpResult, startaddr and endaddr go into start and end, and the ambi candidates inside from
 * and to fill the mFrom and mTo lists. Each from or to element is consumed whole by its own
 * depth-counted loop, so the outer loop never sees its children. The integer in fsource or tsource
 * is stored as fromSource or toSource.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.BusstatData;
import com.draronia.abbus.types.TransferStationSelectResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BusstationParser extends AbstractParser<TransferStationSelectResult> {
	@Override
	public TransferStationSelectResult parseInner(XmlPullParser parser) throws XmlPullParserException, IOException, AbError, AbParseException {
				
		parser.require(XmlPullParser.START_TAG, null, null);
		TransferStationSelectResult result = new TransferStationSelectResult();
		// Handles start tags at any depth until the document ends; other events are skipped.
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_DOCUMENT)
				break;
			switch (eventType) {

			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("status".equals(name)) {					
					// A non-numeric status is ignored, and the state stays as it was.
					try {
						result.mHttpResult.setState(Integer.valueOf(parser.nextText()));
					} catch (Exception e) {
					}
				} else if ("info".equals(name)) {
					result.mHttpResult.setMessage(parser.nextText());
				} else if ("startaddr".equals(name)) {
					result.start = parser.nextText();
				} else if ("endaddr".equals(name)) {
					result.end = parser.nextText();
				} else if ("from".equals(name)) {
					boolean isFromSourceSetted = false;

					// level never rises. The ambi element is read to its own end tag below and
					// other children are read through nextText(), so the first end tag seen here
					// is the closing tag of from. For example, with ambi and then fsource inside
					// from, the loop reaches level 0 at the closing from tag.
					int level = 1;

					while (level > 0) {
						eventType = parser.next();
						if (eventType == XmlPullParser.END_TAG)
							level--;
						else if (eventType == XmlPullParser.START_TAG) {

							name = parser.getName();
							if ("ambi".equals(name)) {
								BusstatData busstat = new BusstatData();
								
								// candidates listed before the source tag are stations
								busstat.mIsStation = !isFromSourceSetted;
								// j works the same way for ambi. Every child is read with
								// nextText(), which throws if a child has nested elements.
								int j = 1;
								while (j > 0) {
									eventType = parser.next();
									if (eventType == XmlPullParser.END_TAG)
										j--;
									else if (eventType == XmlPullParser.START_TAG) {
										name = parser.getName();
										if ("addr".equals(name)) {
											busstat.mAddr = parser.nextText();
										} else if ("mapx".equals(name)) {
											busstat.mMapX = parser.nextText();
										} else if ("mapy".equals(name)) {
											busstat.mMapY = parser.nextText();
										} else if ("bizAddr".equals(name)) {
											busstat.mBizAddr = parser.nextText();
										} else if ("statType".equals(name)) {
											busstat.mType = parseInt(parser.nextText(), 0);
										} else {
											parser.nextText();
										}
									}
								}

								result.mFrom.add(busstat);
							} else if ("fsource".equals(name)) {
								// The flag is set before the value is parsed, so later candidates
								// are marked non-station even if the number is bad.
								isFromSourceSetted = true;
								try {
									// A non-numeric value is ignored, and fromSource keeps its
									// prior value.
									int fsource = Integer.parseInt(parser.nextText());									
									result.fromSource = fsource;
								} catch (Exception e) {
								}
							} else {
								parser.nextText();
							}
						}
					}
				} else if ("to".equals(name)) {
					// Same walk as for from, filling mTo and toSource.
					boolean isToSourceSetted = false;
					int level = 1;
					while (level > 0) {
						eventType = parser.next();
						if (eventType == XmlPullParser.END_TAG)
							level--;
						else if (eventType == XmlPullParser.START_TAG) {

							name = parser.getName();
							if ("ambi".equals(name)) {
								BusstatData busstat = new BusstatData();
								busstat.mIsStation = !isToSourceSetted;
								int j = 1;
								while (j > 0) {
									eventType = parser.next();
									if (eventType == XmlPullParser.END_TAG)
										j--;
									else if (eventType == XmlPullParser.START_TAG) {
										name = parser.getName();
										if ("addr".equals(name)) {
											busstat.mAddr = parser.nextText();
										} else if ("mapx".equals(name)) {
											busstat.mMapX = parser.nextText();
										} else if ("mapy".equals(name)) {
											busstat.mMapY = parser.nextText();
										} else if ("bizAddr".equals(name)) {
											busstat.mBizAddr = parser.nextText();
										} else if ("statType".equals(name)) {
											busstat.mType = parseInt(parser.nextText(), 0);
										} else {
											parser.nextText();
										}

									}
								}
								result.mTo.add(busstat);
							} else if ("tsource".equals(name)) {
								isToSourceSetted = true;
								try {
									int fsource = Integer.parseInt(parser.nextText());									
									result.toSource = fsource;
								} catch (Exception e) {
								}
							} else {
								parser.nextText();
							}
						}
					}
				}
				break;

			default:
				break;
			}

		}

		return result;
	}
}
