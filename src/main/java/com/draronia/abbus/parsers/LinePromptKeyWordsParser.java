/*
 * Parses line search suggestions into a LineSuggestedWordList. parseInner requires a start tag,
 * then routes each keywords element to parserKeywords, which builds entries with a name and a
 * detail. Each wordsList element goes to parserWordsList, which builds name-only entries. Both
 * helpers add to the same list in document order and return with the parser on the closing tag of
 * their element.
 */
package com.draronia.abbus.parsers;

import android.text.TextUtils;

import com.draronia.abbus.types.CueWordLine;
import com.draronia.abbus.types.LineSuggestedWordList;
import com.draronia.common.error.AbCredentialsException;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 线路提示用词解析
 */
public class LinePromptKeyWordsParser extends AbstractParser<LineSuggestedWordList> {

	@Override
	protected LineSuggestedWordList parseInner(XmlPullParser parser) throws AbException, AbCredentialsException,
			AbError, IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, null);
		String name;
		LineSuggestedWordList promptKeyWords = new LineSuggestedWordList();
		while (true) {

			int eventType = parser.next();
			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				if ("keywords".equals(name)) {
					parserKeywords(parser, promptKeyWords);

				} else if ("wordsList".equals(name)) {
					parserWordsList(parser, promptKeyWords);
				}
			}
		}
		return promptKeyWords;
	}

	private void parserKeywords(XmlPullParser parser, LineSuggestedWordList promptKeyWords)
			throws XmlPullParserException, IOException {
		// Level 1 stands for the open keywords element. Each child start tag raises it, and each
		// END_TAG the parser stands on after a step lowers it.
		int level = 1;
		String name;
		while (level > 0) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (eventType == XmlPullParser.START_TAG) {
				level++;
				name = parser.getName();
				if ("keyword".equals(name)) {
					CueWordLine cueWordLine = new CueWordLine();
					int keywordLevel = 1;
					// keywordLevel tracks depth inside one keyword, and name and detail are
					// lowered at once because nextText ends on their END_TAG. The keyword's own
					// END_TAG ends this loop with the parser still on it, so the check below also
					// lowers level for the keyword.
					while (keywordLevel > 0) {
						eventType = parser.next();
						if (eventType == XmlPullParser.END_DOCUMENT) {
							break;
						}
						if (eventType == XmlPullParser.START_TAG) {
							keywordLevel++;
							name = parser.getName();
							if ("name".equals(name)) {
								cueWordLine.mLineName = parser.nextText();
							} else if ("detail".equals(name)) {
								cueWordLine.mLineDetail = parser.nextText();
							}
						}

						if (parser.getEventType() == XmlPullParser.END_TAG) {
							keywordLevel--;
						}
					}
					// Entries whose detail is null or empty are dropped.
					if (!TextUtils.isEmpty(cueWordLine.mLineDetail)) {
						promptKeyWords.addKeyWordslist(cueWordLine);
					}
				}
			}

			if (parser.getEventType() == XmlPullParser.END_TAG) {
				level--;
			}
		}
	}

	private void parserWordsList(XmlPullParser parser, LineSuggestedWordList promptKeyWords)
			throws XmlPullParserException, IOException {
		int level = 1;
		String name;
		while (level > 0) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (eventType == XmlPullParser.START_TAG) {
				level++;
				name = parser.getName();
				if ("keyword".equals(name)) {
					CueWordLine cueWordLine = new CueWordLine();
					// The entry is added before its name is set, but the list holds the same
					// object, so the name still shows.
					promptKeyWords.addKeyWordslist(cueWordLine);
					cueWordLine.mLineName = parser.nextText();
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				level--;
			}
		}
	}

}
