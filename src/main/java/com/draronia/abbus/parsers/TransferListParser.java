/*
 * Turns an XML route-transfer response into a TransferListResult. Header tags such as status,
 * count, city, the endpoints and the taxi figures fill the result, and each busCluster element
 * becomes a BusClusterData built from its segments and buses. Parsing is a chain of pull loops.
 * Each nested method consumes events up to its own closing tag and then returns, so the caller
 * resumes just after that element. parseInner follows the cluster layout (busCluster, segment,
 * bus). parseTransfer, parseBusList and parseSegmentList read a layout built from bus and
 * segmentList elements instead. The start and end names given to the constructor act as defaults
 * that tags in the response can overwrite.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.transfer.TransferList;
import com.draronia.abbus.transfer.TransferListResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TransferListParser extends AbstractParser<TransferListResult> {
	private int mRc;
	/**
	 * Default start name, copied into every result that parseClusterTransfer or parseTransfer
	 * builds. A from, startAddr or startaddr tag later in the response replaces it.
	 */
	private String mStart;
	/**
	 * Default end name, handled like mStart but replaced by the to, endAddr or endaddr tags.
	 */
	private String mEnd;

	public TransferListParser(String start, String end, int rc) {
		mRc = rc;
		mStart = start;
		mEnd = end;
	}

	@Override
	public TransferListResult parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, AbError,
			AbParseException {
		// Requires the parser to sit on a start tag of any name, otherwise require throws
		// XmlPullParserException before anything is read.
		parser.require(XmlPullParser.START_TAG, null, null);
		return parseClusterTransfer(parser);
	}

	private TransferListResult parseClusterTransfer(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		TransferListResult result = new TransferListResult();
		// Seeds the endpoints from the constructor so that a response without endpoint tags still
		// carries the requested names.
		result.mData.start = mStart;
		result.mData.end = mEnd;

		int eventType;
		String name;
		// Runs until END_DOCUMENT rather than until a closing tag, so this is the outermost loop
		// and it collects every busCluster in document order.
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				if ("status".equals(name)) {
					try {
						// A non-numeric status makes Integer.valueOf throw. The empty catch leaves
						// the state untouched and parsing continues.
						result.mHttpResult.setState(Integer.valueOf(parser
								.nextText()));
					} catch (Exception e) {

					}
				} else if ("count".equals(name)) {
					try {
						result.mData.count = Integer.parseInt(parser
								.nextText());
						// Negative counts are clamped to zero, so "-3" becomes 0. A non-numeric
						// value leaves count as TransferListResult initialised it.
						if (result.mData.count < 0) {
							result.mData.count = 0;
						}
					} catch (Exception e) {

					}
				} else if ("city".equals(name)) {
					result.mData.city = parser.nextText();
				} else if ("from".equals(name)) {
					// from and startAddr both write start, so whichever appears later in the
					// document wins. The same holds for to and endAddr below.
					result.mData.start = parser.nextText();
				} else if ("to".equals(name)) {
					result.mData.end = parser.nextText();
				} else if ("startAddr".equals(name)) {
					result.mData.start = parser.nextText();
				} else if ("endAddr".equals(name)) {
					result.mData.end = parser.nextText();
				} else if ("startxy".equals(name)) {
					// Coordinate text goes through the inherited parseText rather than being
					// stored raw.
					result.mData.startXy = parseText(parser.nextText());
				} else if ("endxy".equals(name)) {
					result.mData.endXy = parseText(parser.nextText());
				} else if ("taxiDist".equals(name)) {
					result.mData.taxiDist = parser.nextText();
				} else if ("taxiCost".equals(name)) {
					result.mData.taxiCost = parser.nextText();
				} else if ("currTimestamp".equals(name)) {
					result.mData.currTimestamp = parser.nextText();
				} else if ("busCluster".equals(name)) {
					// parseClusterCluster returns after the matching busCluster end tag, so this
					// loop continues with the next sibling.
					result.mData.transferList
							.add(parseClusterCluster(parser));
				}
			}
		}
		return result;
	}

	private TransferList.BusClusterData parseClusterCluster(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		TransferList.BusClusterData list = new TransferList.BusClusterData();
		TransferList.BusSegmentData segment = null;

		int eventType;
		String name;

		// Ends on the busCluster end tag. END_DOCUMENT ends the loop only when that tag never
		// arrives.
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				if ("tagExpress".equals(name)) {
					// Integer fields use the inherited parseInt with 0 as the second argument, and
					// the prices use parseFloat the same way.
					list.tagExpress = parseInt(parser.nextText(), 0);
				} else if ("tagTransfer".equals(name)) {
					list.tagTransfer = parseInt(parser.nextText(), 0);
				} else if ("tagTime".equals(name)) {
					list.tagTime = parseInt(parser.nextText(), 0);
				} else if ("tagFootdist".equals(name)) {
					list.tagFootdist = parseInt(parser.nextText(), 0);
				} else if ("clusterState".equals(name)) {
					list.clusterState = parseInt(parser.nextText(), 0);
				} else if ("price".equals(name)) {
					list.price = parseFloat(parser.nextText(), 0);
				} else if ("priceCard".equals(name)) {
					list.priceCard = parseFloat(parser.nextText(), 0);
				} else if ("priceStudent".equals(name)) {
					list.priceStudent = parseFloat(parser.nextText(), 0);
				} else if ("priceNew".equals(name)) {
					list.priceNew = parseFloat(parser.nextText(), 0);
				} else if ("priceDetail".equals(name)) {
					list.priceDetail = parser.nextText();
				} else if ("segment".equals(name)) {
					// parseClusterSegment consumes up to and including the segment end tag, so the
					// end tags inside it never reach the busCluster check below.
					segment = parseClusterSegment(parser);
					list.segmentList.add(segment);
				} else if ("footEndLength".equals(name)) {
					list.footEndDist = parseInt(parser.nextText(), 0);
				} else if ("endDirection".equals(name)) {
					// getDirectDes turns the numeric direction code into a text label.
					list.direct = getDirectDes(parseInt(parser.nextText(), 0));
				} else if ("footDist".equals(name)) {
					list.footDist = parseInt(parser.nextText(), 0);
				} else if ("busDist".equals(name)) {
					list.busDist = parseInt(parser.nextText(), 0);
				} else if ("subwayDist".equals(name)) {
					list.subwayDist = parseInt(parser.nextText(), 0);
				} else if ("allDist".equals(name)) {
					list.totalDist = parseInt(parser.nextText(), 0);
				} else if ("time".equals(name)) {
					list.totalTime = parser.nextText();
				} else if ("isSubway".equals(name)) {

				} else if ("rankSequence".equals(name)) {

				} else if ("sms".equals(name)) {
					list.sms = parser.nextText();
				}
			}

			// The check uses eventType as captured before any nextText call. An element read with
			// nextText leaves the parser on its own end tag, and that tag is not mistaken for the
			// closing busCluster. Elements with empty branches, such as isSubway, have their text
			// and end tag arrive as later events, and those events are ignored.
			if (eventType == XmlPullParser.END_TAG) {
				name = parser.getName();
				if ("busCluster".equals(name)) {
					break;
				}
			}
		}
		return list;
	}

	/**
	 * Reads the fields of one segment element and adds a Bus for each bus child. It returns once
	 * the segment end tag is reached.
	 */
	private TransferList.BusSegmentData parseClusterSegment(
			XmlPullParser parser) throws XmlPullParserException, IOException {

		TransferList.BusSegmentData segment = new TransferList.BusSegmentData();

		String name;
		int eventType;
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				if ("startName".equals(name)) {
					segment.start = parser.nextText();
				} else if ("endName".equals(name)) {
					segment.end = parser.nextText();
				} else if ("driverLength".equals(name)) {
				} else if ("footLength".equals(name)) {
					segment.footDist = parseInt(parser.nextText(), 0);
				} else if ("bus".equals(name)) {
					// parseBus stops at the bus end tag, so several bus children add several
					// entries to busList, in order.
					segment.busList.add(parseBus(parser));
				} else if ("direction".equals(name)) {
					segment.direct = getDirectDes(parseInt(parser.nextText(), 0));
				} else if ("startSubwayEntrance".equals(name)) {
					segment.startSubwayEntrance = parser.nextText();
				} else if ("endSubwayEntrance".equals(name)) {
					segment.endSubwayEntrance = parser.nextText();
				}
			}

			// Follows the same end-tag rule as parseClusterCluster. Only a segment end tag stops
			// the loop, because nextText has already consumed the end tags of the fields it read.
			if (eventType == XmlPullParser.END_TAG) {
				name = parser.getName();
				if ("segment".equals(name)) {
					break;
				}
			}
		}

		return segment;
	}

	/**
	 * Builds a TransferListResult from the bus and segmentList layout. Unlike
	 * parseClusterTransfer, it also stores info as the message and reads the lowercase startaddr
	 * and endaddr tags.
	 */
	private TransferListResult parseTransfer(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		TransferListResult result = new TransferListResult();
		result.mData.start = mStart;
		result.mData.end = mEnd;

		int eventType;
		String name;
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			// Only start tags matter here, so text events and end tags are skipped.
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();
			if ("status".equals(name)) {
				try {
					result.mHttpResult.setState(Integer.valueOf(parser
							.nextText()));
				} catch (Exception e) {

				}
			} else if ("info".equals(name)) {
				result.mHttpResult.setMessage(parser.nextText());
			} else if ("city".equals(name)) {
				result.mData.city = parser.nextText();
			} else if ("count".equals(name)) {
				try {
					result.mData.count = Integer.parseInt(parser.nextText());
					if (result.mData.count < 0) {
						result.mData.count = 0;
					}
				} catch (Exception e) {

				}
			} else if ("startaddr".equals(name)) {
				result.mData.start = parser.nextText();
			} else if ("endaddr".equals(name)) {
				result.mData.end = parser.nextText();
			} else if ("startxy".equals(name)) {
				result.mData.startXy = parseText(parser.nextText());
			} else if ("endxy".equals(name)) {
				result.mData.endXy = parseText(parser.nextText());
			} else if ("taxiDist".equals(name)) {
				result.mData.taxiDist = parser.nextText();
			} else if ("taxiCost".equals(name)) {
				result.mData.taxiCost = parser.nextText();
			} else if ("currTimestamp".equals(name)) {
				result.mData.currTimestamp = parser.nextText();
			} else if ("ad".equals(name)) {
				// An ad start tag stops the whole parse, so anything after it in the document is
				// ignored.
				break;
			} else if ("bus".equals(name)) {
				result.mData.transferList.add(parseBusList(parser));
			} else {
				// Any other start tag advances the parser by one event, typically onto its text,
				// which the next pass of the loop then skips.
				parser.next();
			}
		}

		return result;
	}

	/**
	 * Reads one bus element into a BusClusterData and stops at the bus end tag.
	 */
	private TransferList.BusClusterData parseBusList(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		TransferList.BusClusterData list = new TransferList.BusClusterData();

		int eventType;
		String name;

		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				if ("segmentList".equals(name)) {
					// Replaces the cluster's segment list with the one parseSegmentList builds, so
					// a second segmentList inside the same bus overwrites the first.
					list.segmentList = parseSegmentList(parser);
				} else if ("footEndLength".equals(name)) {
					list.footEndDist = parseInt(parser.nextText(), 0);
				} else if ("endDirection".equals(name)) {
					list.direct = getDirectDes(parseInt(parser.nextText(), 0));
				} else if ("footDist".equals(name)) {
					list.footDist = parseInt(parser.nextText(), 0);
				} else if ("busDist".equals(name)) {
					list.busDist = parseInt(parser.nextText(), 0);
				} else if ("subwayDist".equals(name)) {
					list.subwayDist = parseInt(parser.nextText(), 0);
				} else if ("allDist".equals(name)) {
					list.totalDist = parseInt(parser.nextText(), 0);
				} else if ("time".equals(name)) {
					list.totalTime = parser.nextText();
				} else if ("isSubway".equals(name)) {

				} else if ("rankSequence".equals(name)) {

				} else if ("sms".equals(name)) {
					list.sms = parser.nextText();
				}
			}

			// Only the bus end tag ends the loop, by the same rule as in parseClusterCluster.
			if (eventType == XmlPullParser.END_TAG) {
				name = parser.getName();
				if ("bus".equals(name)) {
					break;
				}
			}
		}
		return list;
	}

	/**
	 * Builds one BusSegmentData for each segment tag, each holding exactly one Bus, and stops at
	 * the segmentList end tag.
	 */
	private ArrayList<TransferList.BusSegmentData> parseSegmentList(
			XmlPullParser parser) throws XmlPullParserException, IOException {
		ArrayList<TransferList.BusSegmentData> list = new ArrayList<TransferList.BusSegmentData>();
		// segment and bus stay null until the first segment tag, so field tags must follow a
		// segment tag. Each later field writes to the most recent segment and its bus.
		TransferList.BusSegmentData segment = null;
		TransferList.Bus bus = null;

		int eventType;
		String name;

		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();

				if ("segment".equals(name)) {
					// A fresh Bus is attached to the new segment before any field is read, so
					// busName, lineId and the other bus fields land on that segment's own bus.
					bus = new TransferList.Bus();
					segment = new TransferList.BusSegmentData();
					segment.busList.add(bus);
					list.add(segment);
				} else if ("startName".equals(name)) {
					segment.start = parser.nextText();
				} else if ("endName".equals(name)) {
					segment.end = parser.nextText();
				} else if ("busName".equals(name)) {
					bus.name = parser.nextText();
				} else if ("startStatXY".equals(name)) {
					bus.startStationXY = parser.nextText();
				} else if ("endStatXY".equals(name)) {
					bus.endStationXY = parser.nextText();
				} else if ("abbrBusName".equals(name)) {
					bus.abbrName = parser.nextText();
				} else if ("passDepotName".equals(name)) {
					bus.passDepotName = parser.nextText();
				} else if ("driverLength".equals(name)) {
				} else if ("footLength".equals(name)) {
					segment.footDist = parseInt(parser.nextText(), 0);
				} else if ("direction".equals(name)) {
					segment.direct = getDirectDes(parseInt(parser.nextText(), 0));
				} else if ("passDepotCount".equals(name)) {
					bus.passDepotCount = parseInt(parser.nextText(), 0);
				} else if ("coordinateList".equals(name)) {
					bus.coordinate = parser.nextText();
				} else if ("passDepotCoordinate".equals(name)) {
					bus.passDepotCoordinate = parser.nextText();
				} else if ("workTime".equals(name)) {
					bus.setWorkTimeInfo(parser.nextText());
				} else if ("startSubwayEntrance".equals(name)) {
					segment.startSubwayEntrance = parser.nextText();
				} else if ("endSubwayEntrance".equals(name)) {
					segment.endSubwayEntrance = parser.nextText();
				} else if ("lineId".equals(name)) {
					bus.lineId = parser.nextText();
				} else if ("startStatNo".equals(name)) {
					// startStatNo goes through ParserUtils.parserInt instead of the inherited
					// parseInt.
					bus.passFirstStationNo = ParserUtils.parserInt(
							parser.nextText(), 0);
				}
			}

			if (eventType == XmlPullParser.END_TAG) {
				name = parser.getName();
				if ("segmentList".equals(name)) {
					break;
				}
			}
		}
		return list;
	}

	/**
	 * Maps a direction code to one of nine fixed labels. Codes 1 to 8 return des[direct], while 0
	 * and any code above 8 return the empty label at index 0, so 9 returns "".
	 */
	private static String getDirectDes(int direct) {
		String[] des = { "", "正东方向", "正西方向", "正南方向", "正北方向", "东北方向", "东南方向",
				"西北方向", "西南方向" };
		return des[direct > 8 ? 0 : direct];
	}

	/**
	 * Reads one bus element and returns at its bus end tag.
	 */
	private TransferList.Bus parseBus(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		TransferList.Bus bus = new TransferList.Bus();

		String name;
		int eventType;
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				if ("busName".equals(name)) {
					bus.name = parser.nextText();
				} else if ("startStatXY".equals(name)) {
					bus.startStationXY = parser.nextText();
				} else if ("endStatXY".equals(name)) {
					bus.endStationXY = parser.nextText();
				} else if ("busNameDigit".equals(name)) {
					bus.abbrName = parser.nextText();
				} else if ("isSubway".equals(name)) {
					// isSubway is true only when the parsed value is 1. Any other parsed value
					// gives false.
					bus.isSubway = parseInt(parser.nextText(), 0) == 1;
				} else if ("passDepotCount".equals(name)) {
					bus.passDepotCount = parseInt(parser.nextText(), 0);
				} else if ("passDepotName".equals(name)) {
					bus.passDepotName = parser.nextText();
				} else if ("passDepotCoordinate".equals(name)) {
					bus.passDepotCoordinate = parser.nextText();
				} else if ("coordinateList".equals(name)) {
					bus.coordinate = parser.nextText();
				} else if ("workTime".equals(name)) {
					bus.setWorkTimeInfo(parser.nextText());
				} else if ("timeState".equals(name)) {
					// timeState passes 1 as the second argument, unlike the other integers, and
					// startPos and endPos below pass -1.
					bus.timeState = parseInt(parser.nextText(), 1);
				} else if ("lineId".equals(name)) {
					bus.lineId = parser.nextText();
				} else if ("startStatNo".equals(name)) {
					bus.passFirstStationNo = ParserUtils.parserInt(
							parser.nextText(), 0);
				} else if ("startPos".equals(name)) {
					bus.startStationNo = parseInt(parser.nextText(), -1);
				} else if ("endPos".equals(name)) {
					bus.endStationNo = parseInt(parser.nextText(), -1);
				} else {
					// Any other element has its text consumed with nextText, which leaves the
					// parser on that element's end tag so it is not read as a stray event.
					parser.nextText();
				}
			}

			if (eventType == XmlPullParser.END_TAG) {
				name = parser.getName();
				if ("bus".equals(name)) {
					break;
				}
			}
		}
		return bus;
	}
}
