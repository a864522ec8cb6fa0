/*
 * Reads a flat XML response into an ActiveResult. Status and info go into its httpResult, cid is
 * kept as text, and any other child's text is skipped.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.ActiveResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActiveParser extends AbstractParser<ActiveResult> {

	@Override
	public ActiveResult parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, AbError,
			AbParseException {
		parser.require(XmlPullParser.START_TAG, null, null);
		ActiveResult result = new ActiveResult();
	
		// nextTag() stops at the root's end tag. Each child must hold only text, because
		// nextText() is used on all of them.
		while (parser.nextTag() == XmlPullParser.START_TAG) {			
			String name = parser.getName();
			if ("status".equals(name)) {
				// Integer.valueOf throws on a non-numeric status, and nothing here catches it.
				result.httpResult.setState(Integer.valueOf(parser.nextText()));
			} else if ("info".equals(name)) {
				result.httpResult.setMessage(parser.nextText());
			} else if ("cid".equals(name)) {
				result.cid = parser.nextText();
			} else {
				parser.nextText();
			}
		}
				
		return result;
	}
}
