/*
 * Fills a SubmitCorrectContentResult from status, info, score, coin, grade and gradeName tags
 * found anywhere in the document. The numeric ones are read with ParserUtils.parserInt, passing 0
 * as the default. The status is only stored, never checked, so no status value makes this parser
 * throw.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.SubmitCorrectContentResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析提交纠错结果的XML
 *
 */
public class CorrectParser extends AbstractParser<SubmitCorrectContentResult> {

	@Override
	public SubmitCorrectContentResult parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, AbError,
			AbParseException {
		SubmitCorrectContentResult result = new SubmitCorrectContentResult();

		int parserEvent =0;
		// Reads to the end of the document; tags not listed are skipped, and an empty response
		// yields a result with default fields.
		while((parserEvent = parser.next())!=XmlPullParser.END_DOCUMENT){
			if(parserEvent==XmlPullParser.START_TAG){
				String name = parser.getName();
				if("status".equals(name)){
					result.mStatus = ParserUtils.parserInt(parser.nextText(), 0);
				}else if("info".equals(name)){
					result.mInfo = parser.nextText();
				}else if("score".equals(name)){
					result.mAddScore = ParserUtils.parserInt(parser.nextText(),0);
				}else if("coin".equals(name)){
					result.mAddCoin = ParserUtils.parserInt(parser.nextText(),0);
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
