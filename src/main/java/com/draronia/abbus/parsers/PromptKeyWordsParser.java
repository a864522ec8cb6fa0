/*
 * Builds a SuggestedWordList from a keyword-suggestion response that can contain two kinds of
 * block. Inside "keywords", each "keyword" has child elements (name, isSubway, detail, mapxy) and
 * becomes a CueWordStation only if its name is non-empty. Inside "wordsList", each "keyword" is
 * plain text and becomes a station with just a name. parseInner dispatches on the block tag and
 * hands the parser to a helper, which consumes the whole block before control returns to the
 * document loop.
 */
package com.draronia.abbus.parsers;

import android.text.TextUtils;

import com.draronia.abbus.types.CueWordStation;
import com.draronia.abbus.types.SuggestedWordList;
import com.draronia.common.error.AbCredentialsException;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PromptKeyWordsParser extends AbstractParser<SuggestedWordList> {

	@Override
	protected SuggestedWordList parseInner(XmlPullParser xmlPullParser)
			throws AbException, AbCredentialsException, AbError, IOException,
			XmlPullParserException {
		// The parser must already be positioned on a start tag when parseInner is called;
		// otherwise require throws XmlPullParserException.
		xmlPullParser.require(XmlPullParser.START_TAG, null, null);
		SuggestedWordList promptKeyWords = new SuggestedWordList();
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {

			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				String nodeName = xmlPullParser.getName();
				if ("keywords".equals(nodeName)) {
					parserKeywords(xmlPullParser, promptKeyWords);
				} else if ("wordsList".equals(nodeName)) {
					parserWordsList(xmlPullParser, promptKeyWords);
				}
			}
		}
		return promptKeyWords;
	}

	private void parserKeywords(XmlPullParser xmlPullParser,
			SuggestedWordList promptKeyWords) throws XmlPullParserException,
			IOException {
		// Counts the open elements within "keywords", with 1 standing for the block tag itself.
		int inner_level = 1;
		while (inner_level > 0) {
			if (xmlPullParser.next() == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				inner_level++;
				String nodeName = xmlPullParser.getName();
				if ("keyword".equals(nodeName)) {
					CueWordStation promptKeyWordsItem = new CueWordStation();
					// A separate counter tracks one keyword element. It reaches 0 on the keyword's
					// END_TAG, and the loop exits still positioned on that tag.
					int inner_level1 = 1;
					while (inner_level1 > 0) {
						if (xmlPullParser.next() == XmlPullParser.END_DOCUMENT) {
							break;
						}
						if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
							inner_level1++;
							nodeName = xmlPullParser.getName();
							if ("name".equals(nodeName)) {
								promptKeyWordsItem.mStationName = xmlPullParser
										.nextText();
							} else if ("isSubway".equals(nodeName)) {
								promptKeyWordsItem.setType(parseInt(
										xmlPullParser.nextText(), 0));
							} else if ("detail".equals(nodeName)) {
								promptKeyWordsItem.mStationLineInfo = xmlPullParser
										.nextText();
							} else if ("mapxy".equals(nodeName)) {
								promptKeyWordsItem.xy = xmlPullParser
										.nextText();
							}
						}

						if (xmlPullParser.getEventType() == XmlPullParser.END_TAG) {
							inner_level1--;
						}

					}
					// TextUtils.isEmpty treats both null and "" as empty, so a keyword with no
					// name element or an empty name is dropped.
					if (!TextUtils.isEmpty(promptKeyWordsItem.mStationName)) {
						promptKeyWords.addKeyWordsList(promptKeyWordsItem);
					}
				}
			}

			// After the keyword loop exits on the keyword's END_TAG, this check lowers inner_level
			// to balance the raise at its start tag. For example,
			// <keywords><keyword><name>X</name></keyword></keywords> moves inner_level 1, 2, 1, 0.
			if (xmlPullParser.getEventType() == XmlPullParser.END_TAG) {
				inner_level--;
			}
		}

	}

	private void parserWordsList(XmlPullParser xmlPullParser,
			SuggestedWordList promptKeyWords) throws XmlPullParserException,
			IOException {
		int inner_level = 1;
		while (inner_level > 0) {
			if (xmlPullParser.next() == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				inner_level++;
				String nodeName = xmlPullParser.getName();
				if ("keyword".equals(nodeName)) {
					CueWordStation promptKeyWordsItem = new CueWordStation();
					// Unlike in parserKeywords, entries in this block are added without checking
					// whether the name is empty.
					promptKeyWords.addKeyWordsList(promptKeyWordsItem);
					// nextText() requires the keyword to hold only text; a child element inside it
					// makes the call throw XmlPullParserException. On success it leaves the parser
					// on the keyword's END_TAG, which the check below counts.
					promptKeyWordsItem.mStationName = xmlPullParser.nextText();
				}
			}
			if (xmlPullParser.getEventType() == XmlPullParser.END_TAG) {
				inner_level--;
			}
		}
	}

}
