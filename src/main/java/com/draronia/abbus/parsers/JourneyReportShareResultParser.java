/*
 * Reads the reply to sharing a journey report into a JourneyReportShareResult with status, info,
 * coin and score. The parser must already sit on the root start tag. Each direct child is then
 * read as text, and the loop ends when nextTag reaches the root's END_TAG.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.journeyreport.JourneyReportShareResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 分享出行报告解析结果类
 */
public class JourneyReportShareResultParser extends AbstractParser<JourneyReportShareResult> {

	@Override
	public JourneyReportShareResult parseInner(XmlPullParser parser) throws XmlPullParserException, IOException, AbError,
			AbParseException {

		parser.require(XmlPullParser.START_TAG, null, null);
		JourneyReportShareResult content = new JourneyReportShareResult();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("status".equals(name)) {
				try {
					// Non-numeric text leaves mStatus unchanged instead of failing the parse; coin
					// and score behave the same.
					content.mStatus = Integer.valueOf(parser.nextText());
				} catch (Exception e) {
				}
			} else if ("info".equals(name)) {
				content.mInfo = parser.nextText();
			} else if ("coin".equals(name)) {
				try {
					content.mCoin = Integer.valueOf(parser.nextText());
				} catch (Exception e) {
				}
			} else if ("score".equals(name)) {
				try {
					content.mScore = Integer.valueOf(parser.nextText());
				} catch (Exception e) {
				}
			} else {
				// Unknown children are consumed as text so that nextTag lands on the next sibling.
				parser.nextText();
			}
		}
		return content;

	}
}
