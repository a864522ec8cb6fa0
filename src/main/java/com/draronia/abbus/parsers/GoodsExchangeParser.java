/*
 * Parses a goods-exchange XML response into a GoodsExchangeResult. The main loop copies the flat
 * reward and grade fields. Each medal element is handed to parserMedal, which consumes it up to
 * its closing tag and returns one Medal that is appended to mMedalList. After the document ends,
 * status 200 or 0 returns the result, and any other status throws AbParseException with the info
 * text.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.personalcenter.GoodsExchangeResult;
import com.draronia.abbus.personalcenter.Medal;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GoodsExchangeParser extends AbstractParser<GoodsExchangeResult> {

	@Override
	protected GoodsExchangeResult parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		GoodsExchangeResult result = new GoodsExchangeResult();

		int status = 0;
		String info = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// 头部信息
				if ("status".equals(name)) {
					status = ParserUtils.parserInt(parser.nextText(), 0);
				} else if ("info".equals(name)) {
					info = parser.nextText();
				} else if ("score".equals(name)) {
					result.mAddScore = ParserUtils
							.parserInt(parser.nextText(), 0);
				} else if ("coin".equals(name)) {
					result.mAddCoin = ParserUtils.parserInt(parser.nextText(), 0);
				} else if ("commonCoin".equals(name)) {
					result.mCommonCoin = ParserUtils
							.parserInt(parser.nextText(), 0);
				} else if ("greenCoin".equals(name)) {
					result.mGreenCoin = ParserUtils.parserInt(parser.nextText(),
							0);
				} else if ("carbon".equals(name)) {
					result.mCarbon = ParserUtils.parserInt(parser.nextText(), 0);
				} else if ("grade".equals(name)) {
					result.mGrade = parser.nextText();
				} else if ("gradeName".equals(name)) {
					result.mGradeName = parser.nextText();
				} else if ("medal".equals(name)) {
					// parserMedal leaves the parser on the medal end tag, so the outer loop
					// resumes with the element after it.
					result.mMedalList.add(parserMedal(parser));
				}
			}
		}
		// A missing status tag leaves status at 0, which counts as success.
		if (status == 200 || status == 0) {
			return result;
		} else {
			throw new AbParseException(info);
		}

	}

	/**
	 * Starts just after a medal start tag and reads child elements until the medal end tag or the
	 * end of the document, whichever comes first.
	 */
	private Medal parserMedal(XmlPullParser parser) throws IOException,
			XmlPullParserException, AbError, AbParseException {
		Medal medal = new Medal();

		int eventType;

		// 读到 medal 结束标签为止
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			// End tags of the four known children never reach this test because nextText has
			// consumed them, and end tags of other children pass because their name is not medal.
			if (eventType == XmlPullParser.END_TAG
					&& parser.getName().equals("medal")) {
				break;
			} else if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();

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
