/*
 * Turns a bus line search reply into a LineSearchResult. The status and message go into
 * mHttpResult, and city, count and query word go into mData. Each busLine element becomes a
 * LineList.BusLine appended to mData.linelist in document order. parseInner requires a start tag,
 * then scans every event to the end of the document, matching the top-level fields at any depth
 * and opening a nested loop per busLine. A failing status is recorded but not thrown here, so
 * callers must check mHttpResult.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.line.LineList;
import com.draronia.abbus.line.LineSearchResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LineParser extends AbstractParser<LineSearchResult> {
    @Override
    public LineSearchResult parseInner(XmlPullParser parser)
            throws XmlPullParserException, IOException, AbError, AbParseException {
        // Throws XmlPullParserException unless the parser is positioned on an element start.
        parser.require(XmlPullParser.START_TAG, null, null);
        LineSearchResult searchResult = new LineSearchResult();
        LineList.BusLine busLine = null;
        String name = null;
        int level = 1;

        while (true) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.END_DOCUMENT) {

                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                name = parser.getName();
                if ("status".equals(name)) {
                    try {
                        // Integer.valueOf throws on non-numeric text, and the empty catch keeps
                        // the earlier state.
                        searchResult.mHttpResult.setState(Integer.valueOf(parser.nextText()));
                    } catch (Exception e) {
                    }
                } else if ("info".equals(name)) {
                    searchResult.mHttpResult.setMessage(parser.nextText());
                } else if ("city".equals(name)) {
                    searchResult.mData.city = parser.nextText();
                } else if ("count".equals(name)) {
                    try {
                        searchResult.mData.count = Integer.parseInt(parser.nextText());
                        // Negative counts are clamped, e.g. "-3" becomes 0; non-numeric text
                        // leaves count unchanged.
                        if (searchResult.mData.count < 0)
                            searchResult.mData.count = 0;
                    } catch (Exception e) {
                    }
                } else if ("queryWord".equals(name)) {
                    searchResult.mData.queryWord = parser.nextText();
                } else if ("busLine".equals(name)) {
                    level = 1;
                    busLine = new LineList.BusLine();
                    // level starts at 1 for the open busLine, and only END_TAG events returned by
                    // next() lower it. Start tags never raise it, because every child branch,
                    // including the final else, reads the child with nextText, which consumes the
                    // child's END_TAG. The busLine's own END_TAG therefore takes level to 0, e.g.
                    // <busLine><busName>1</busName></busLine> sees a single END_TAG from next()
                    // and ends.
                    while (level > 0) {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.END_TAG) {
                            level--;
                            continue;
                        }
                        if (eventType == XmlPullParser.START_TAG) {
                            name = parser.getName();
                            if ("busName".equals(name)) {
                                busLine.busName = parser.nextText();
                            } else if ("abbrBusName".equals(name)) {
                                busLine.abbrBusName = parser.nextText();
                            } else if ("busPriceInfo".equals(name)) {
                                busLine.busPriceInfo = parser.nextText();
                            } else if ("busOtherInfo".equals(name)) {
                                busLine.busOtherInfo = parser.nextText();
                            } else if ("lineId".equals(name)) {
                                busLine.lineId = parser.nextText();
                            } else if ("bufInfo".equals(name)) {
                                busLine.busInfo = parser.nextText();
                            } else if ("ticketType".equals(name)) {
                                busLine.ticketType = parser.nextText();
                            } else if ("time".equals(name)) {
                                busLine.time = parser.nextText();
                            } else if ("expense".equals(name)) {
                                busLine.expense = parser.nextText();
                            } else if ("statDirection".equals(name)) {
                                busLine.setStatDirection(parser.nextText());
                            } else if ("type".equals(name)) {
                                // type and passDepotCount below fall back to 0 when the text isn't
                                // a number.
                                busLine.type = ParserUtils.parserInt(parser.nextText(), 0);
                            } else if ("passDepotName".equals(name)) {
                                busLine.setPassDepotName(parser.nextText());
                            } else if ("ssgj_passDepotNo".equals(name)) {
                                busLine.setPassDepotNo(parser.nextText());
                            } else if ("passDepotCount".equals(name)) {
                                busLine.passDepotCount = ParserUtils.parserInt(parser.nextText(), 0);
                            } else if ("passDepotCoordinate".equals(name)) {
                                busLine.setPassDepotCoordinate((parser.nextText()));
                            } else if ("coordinateList".equals(name)) {
                                busLine.coordinateList = parser.nextText();
                            } else if ("statPos".equals(name)) {
                                busLine.statPos = parser.nextText();
                            } else if ("passSubwayPos".equals(name)) {
                                busLine.passSubwayPos = parser.nextText();
                            } else if ("passSubwayStations".equals(name)) {
                                busLine.passSubwayStations = parser.nextText();
                            } else if ("startTime".equals(name)) {
                                busLine.startTime = parser.nextText();
                            } else if ("endTime".equals(name)) {
                                busLine.endTime = parser.nextText();
                            } else if ("lineLen".equals(name)) {
                                busLine.setLineLen(parser.nextText());
                            } else if ("returnLineName".equals(name)) {
                                busLine.lineNameReturn = parser.nextText();
                            } else if ("isSsgj".equals(name)) {
                                try {
                                    // Non-numeric text leaves isSsgj at its current value.
                                    busLine.isSsgj = Integer.parseInt(parser.nextText());
                                } catch (Exception e) {
                                }
                            } else {
                                // Reading unknown children as text keeps the level count correct.
                                // A child that holds elements of its own makes nextText throw
                                // XmlPullParserException.
                                parser.nextText();
                            }

                        }
                    }
                    searchResult.mData.linelist.add(busLine);

                }
            }
        }
        return searchResult;
    }

}
