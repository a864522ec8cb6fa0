/*
 * Reads a flat XML response in one pass and copies the status, info, score, coin, grade and
 * gradeName element texts into a new FeedbackResult, which it returns without judging the status.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.more.FeedbackResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedbackParser extends AbstractParser<FeedbackResult> {

	@Override
	protected FeedbackResult parseInner(XmlPullParser parser) throws IOException, XmlPullParserException, AbError, AbParseException {
		FeedbackResult result = new FeedbackResult();

		// Tags are matched by name at any depth, so a later element with the same name overwrites
		// an earlier value, and unmatched tags are skipped.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// 头部信息
				if ("status".equals(name)) {
					// nextText leaves the parser on this element's end tag, so the next call to
					// next moves past it.
					result.mStatus = ParserUtils.parserInt(parser.nextText(),
							0);
				} else if ("info".equals(name)) {
					result.mInfo = parser.nextText();
				}else if("score".equals(name)){
					result.mAddScore = ParserUtils.parserInt(parser.nextText(), 0);
				}else if("coin".equals(name)){
					result.mAddCoin = ParserUtils.parserInt(parser.nextText(), 0);
				}else if("grade".equals(name)){
					result.mGrade = parser.nextText();
				}else if("gradeName".equals(name)){
					result.mGradeName = parser.nextText();
				}
			}
		}
		return result;
	}

}
