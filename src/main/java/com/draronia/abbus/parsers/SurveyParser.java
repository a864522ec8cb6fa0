/*
 * Reads a survey submission response into a SurveyResult, storing the status, info, added score
 * and added coin as they appear. Status 200 or 0 returns the result. Any other status throws an
 * AbParseException carrying the stored info text.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.more.SurveyResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SurveyParser extends AbstractParser<SurveyResult>{

	@Override
	protected SurveyResult parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError, AbParseException {
		SurveyResult result = new SurveyResult();
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if("status".equals(name)){
					result.mStatus = ParserUtils.parserInt(parser.nextText(), 0);
				}else if("info".equals(name)){
					result.mInfo = parser.nextText();
				}else if("score".equals(name)){
					result.mAddScore = ParserUtils.parserInt(parser.nextText(), 0);
				}else if("coin".equals(name)){
					result.mAddCoin = ParserUtils.parserInt(parser.nextText(), 0);
				}
			}
		}
		// E.g. status 500 throws, while 200 returns with score and coin already set.
		if(result.mStatus != 200&& result.mStatus != 0){
			throw new AbParseException(result.mInfo);
		}
		return result;
	}

}
