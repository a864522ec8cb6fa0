/*
 * Reads the reply to a submitted journey report into a JourneyReportResult: status, added score
 * and coin, grade, rankings, carbon figure and a list of medals. parseInner matches tags at any
 * depth until END_DOCUMENT and hands each medal element to parserMedal, which consumes it up to
 * its closing tag. Only after the whole document is read does the status decide whether the result
 * is returned or an exception thrown. info is kept aside solely as that exception's message.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.journeyreport.JourneyReportResult;
import com.draronia.abbus.personalcenter.Medal;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JourneyReportResultParser extends AbstractParser<JourneyReportResult> {

    @Override
    protected JourneyReportResult parseInner(XmlPullParser parser)
            throws IOException, XmlPullParserException, AbError,
            AbParseException {
        JourneyReportResult result = new JourneyReportResult();
        String name = null;
        // Stays 0 when no status tag appears, and 0 is accepted as success below.
        int status = 0; // 0 is unknown
        String info = null;
        while (true) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                name = parser.getName();
                if ("status".equals(name)) {
                    status = ParserUtils.parserInt(parser.nextText(), 0);
                    result.mStatus = status;
                } else if ("info".equals(name)) {
                    info = parser.nextText();
                } else if ("score".equals(name)) {
                    result.mAddScore = ParserUtils.parserInt(parser.nextText(), 0);
                } else if ("coin".equals(name)) {
                    result.mAddCoin = ParserUtils.parserInt(parser.nextText(), 0);
                } else if ("uid".equals(name)) {
                    result.mUid = parser.nextText();
                } else if ("grade".equals(name)) {
                    result.setGrade(parser.nextText());
                } else if ("gradeName".equals(name)) {
                    result.setGradeName(parser.nextText());
                } else if ("busPercent".equals(name)) {
                    result.mSpeedPercent = parser.nextText();
                } else if ("helpCnt".equals(name)) {
                    result.mHelpPeopleCount = ParserUtils.parserInt(parser.nextText(), 0);
                } else if ("currRank".equals(name)) {
                    result.mCurrentRank = ParserUtils.parserInt(parser.nextText(), 0);
                } else if ("lastRank".equals(name)) {
                    result.mLastRank = ParserUtils.parserInt(parser.nextText(), 0);
                } else if ("rankPercent".equals(name)) {
                    result.mCurrentRankPercent = ParserUtils.parserInt(parser.nextText(), 0);
                } else if ("carbonCap".equals(name)) {
                    result.mCarbonCap = ParserUtils.parserInt(parser.nextText(), 0);
                } else if ("medal".equals(name)) {
                    // parserMedal returns with the parser on </medal>, so the outer loop's next
                    // event is the one after the medal.
                    Medal medal = parserMedal(parser);

                    result.mMedalList.add(medal);
                }
            }
        }

        // Statuses 200, 0 and 521 return the filled result. Any other status, e.g. 500, throws
        // AbParseException carrying the info text, which is null if no info tag came.
        if (status == 200 || status == 0 || status == 521) { // success, or 521: already reported
            return result;
        } else { // throw exception
            throw new AbParseException(info);
        }
    }

    /**
     * Fills one Medal from its title, sort, addtime and picUrl children; sort falls back to 0 when
     * it isn't numeric.
     */
    private Medal parserMedal(XmlPullParser parser) throws IOException, XmlPullParserException, AbError, AbParseException {
        String name;
        Medal medal = new Medal();
        while (true) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            // Stopping on the medal's own END_TAG leaves the caller positioned after the medal.
            // Children read with nextText end on END_TAGs with other names, so those don't stop
            // the loop.
            if (eventType == XmlPullParser.END_TAG && parser.getName().equals("medal")) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                name = parser.getName();
                if ("title".equals(name)) {
                    medal.setName(parser.nextText());
                } else if ("sort".equals(name)) {
                    medal.setSort(ParserUtils.parserInt(parser.nextText(), 0));
                } else if ("addtime".equals(name)) {
                    medal.setAddtime(parser.nextText());
                } else if ("picUrl".equals(name)) {
                    medal.setPicUrl(parser.nextText());
                }
            }
        }
        return medal;
    }
}
