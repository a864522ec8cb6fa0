/*
 * Turns a user-profile XML response into a GetGreenUserResult. One pass over the document matches
 * each start tag by name and hands its text to the matching setter, with numeric fields parsed by
 * ParserUtils and a default passed in. The status and info values are kept aside rather than
 * stored on the result. Once the document ends, they decide whether the filled result is returned
 * or an AbParseException carrying the info text is thrown.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.personalcenter.GetGreenUserResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetGreenUserParser extends AbstractParser<GetGreenUserResult> {

	@Override
	protected GetGreenUserResult parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		GetGreenUserResult result = new GetGreenUserResult();
		// Starts at 0, so a response with no status element is treated as success by the check at
		// the end.
		int status = 0;
		// Stays null when no info element appears, so the thrown exception then carries a null
		// message.
		String info = null;
		String name = null;
		// Depth is not tracked: a tag name is matched wherever it appears, and a repeated name
		// leaves the last value read.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				name = parser.getName();
				// 头部信息
				if ("status".equals(name)) {
					// nextText leaves the parser on this element's end tag, so the next call to
					// next moves past it.
					status = ParserUtils.parserInt(parser.nextText(), 0);
				} else if ("info".equals(name)) {
					info = parser.nextText();
				} else if ("uid".equals(name)) {
					result.setUid(parser.nextText());
				} else if ("uname".equals(name)) {
					result.setUserName(parser.nextText());
				} else if ("grade".equals(name)) {
					result.setGrade(parser.nextText());
				} else if ("gradeName".equals(name)) {
					result.setGradeName(parser.nextText());
				} else if ("commonCoin".equals(name)) {
					result.setCommonCoin(ParserUtils.parserInt(parser
							.nextText(), 0));
				} else if ("greenCoin".equals(name)) {
					result.setGreenCoin(ParserUtils.parserInt(parser.nextText(),
							0));
				} else if ("totalCoin".equals(name)) {
					result.setTotalCoin(ParserUtils.parserInt(parser.nextText(),
							0));
				} else if ("totalGreenCoin".equals(name)) {
					result.setTotalGreenCoin(ParserUtils.parserInt(parser
							.nextText(), 0));
				} else if ("greenCoinRank".equals(name)) {
					result.setGreenCoinRank(ParserUtils.parserInt(parser
							.nextText(), 0));
				} else if ("currentCoin".equals(name)) {
					result.setCurrentCoin(ParserUtils.parserInt(parser.nextText(),
							0));
				} else if ("totalScore".equals(name)) {
					result.setTotalScore(ParserUtils.parserInt(parser.nextText(),
							0));
				} else if ("todayCoin".equals(name)) {
					result.setTodayCoin(ParserUtils.parserInt(parser.nextText(),
							0));
				} else if ("todayScore".equals(name)) {
					result.setTodayScore(ParserUtils.parserInt(parser.nextText(),
							0));
				} else if ("totalDist".equals(name)) {
					// totalDist is the only field here read as a float, with 0.0f passed as its
					// default.
					result.setTotalDist(ParserUtils.parserFloat(parser
							.nextText(), 0.0f));
				}else if ("currCarbon".equals(name)) {
					result.setCurrentCarbon(ParserUtils.parserInt(parser
							.nextText(), 0));
				}else if ("totalCarbon".equals(name)) {
					result.setTotalCarbon(ParserUtils.parserInt(parser
							.nextText(), 0));
				}else if("coinRank".equals(name)){
					result.setCoinRank(ParserUtils.parserInt(parser
							.nextText(), 0));
				}else if("currRank".equals(name)){
					result.setCurrRank(ParserUtils.parserInt(parser
							.nextText(), 0));
				}else if("lastRank".equals(name)){
					result.setLastRank(ParserUtils.parserInt(parser
							.nextText(),0));
				}else if("rankPercent".equals(name)){
					// The rankPercent element feeds setCurrRankPercent, so tag and setter names
					// differ here, as they do for uname to setUserName and currCarbon to
					// setCurrentCarbon.
					result.setCurrRankPercent(ParserUtils.parserInt(parser
							.nextText(), 0));
				}else if("provCurrRank".equals(name)){
					result.setProvCurrRank(ParserUtils.parserInt(parser
							.nextText(), 0));
				}else if("provLastRank".equals(name)){
					result.setProvLastRank(ParserUtils.parserInt(parser
							.nextText(), 0));
				}else if("starCurrRank".equals(name)){
					result.setStarCurrRank(ParserUtils.parserInt(parser
							.nextText(), 0));
				}else if("starLastRank".equals(name)){
					result.setStarLastRank(ParserUtils.parserInt(parser
							.nextText(), 0));
				}else if("univCurrRank".equals(name)){
					result.setUnivCurrRank(ParserUtils.parserInt(parser
							.nextText(), 0));
				}else if("univLastRank".equals(name)){
					result.setUnivLastRank(ParserUtils.parserInt(parser
							.nextText(), 0));
				}else if("provId".equals(name)){
					result.setProvId(parser.nextText());
				}else if("starId".equals(name)){
					result.setStarId(parser.nextText());
				}else if("univId".equals(name)){
					result.setUnivId(parser.nextText());
				}else if("provName".equals(name)){
					result.setProvName(parser.nextText());
				}else if("starName".equals(name)){
					result.setStarName(parser.nextText());
				}else if("univName".equals(name)){
					result.setUnivName(parser.nextText());
				}
			}
		}
		// Only 200 and 0 count as success; for example, status 500 throws with the info text as
		// the message, and the partly filled result is dropped.
		if (status == 200 || status == 0) {
			return result;
		} else {
			throw new AbParseException(info);
		}
	}

}
