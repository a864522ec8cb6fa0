/*
 * Reads a report response into a ReportResult. It walks every start tag in the document and copies
 * the score, coin, grade, grade name and first-report flag values onto the result. Status and info
 * are held only in locals and are used to decide success: once the document ends, any status other
 * than 200 or 0 raises an exception carrying the info text. A response with no status tag
 * therefore keeps status at 0 and counts as success.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.communityreport.ReportResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReportParser extends AbstractParser<ReportResult> {
    @Override
	protected ReportResult parseInner(XmlPullParser parser) throws IOException,
			XmlPullParserException, AbError, AbParseException {
        ReportResult reportResult = new ReportResult();
		int status = 0;
		String info = null;
		// Tags are matched by name at any depth, so a repeated tag overwrites the earlier value.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("status".equals(name)) {
					status = ParserUtils.parserInt(parser.nextText(), 0);
				} else if ("info".equals(name)) {
					info = parser.nextText();
                }else if("score".equals(name)){
                    reportResult.mAddScore = ParserUtils.parserInt(parser.nextText(), 0);
                }else if("coin".equals(name)){
                    reportResult.mAddCoin = ParserUtils.parserInt(parser.nextText(), 0);
                }else if("grade".equals(name)){
                    reportResult.mGrade = parser.nextText();
                }else if("gradeName".equals(name)){
                    reportResult.mGradeName = parser.nextText();
                }else if("isFirst".equals(name)){
                    reportResult.mIsForestallReportSuccessFlag = ParserUtils.parserInt(parser.nextText(), 0);
                }
			}
		}

		if (status != 200 && status != 0) {
			throw new AbParseException(info);
		}
		return reportResult;
	}

}
