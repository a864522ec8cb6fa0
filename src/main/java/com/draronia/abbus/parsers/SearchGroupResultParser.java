/*
 * Builds a GroupResultList from a search response, adding one GroupResult per group element with
 * its name, id, user count and current rank. Tags outside group elements are skipped.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.greentrip.GroupResult;
import com.draronia.abbus.greentrip.GroupResultList;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchGroupResultParser extends AbstractParser<GroupResultList> {

	@Override
	protected GroupResultList parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {

		GroupResultList groupResultList = new GroupResultList();
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("group".equals(name)) {
					// count tracks nesting depth inside the group: it starts at 1 for the group
					// tag, rises on each child start tag and falls on each end tag, so the loop
					// ends at the group's own closing tag.
					int count = 1;
					GroupResult groupResult = new GroupResult();
					while (count > 0) {
						// If the document ends early, the loop stops and the partly filled group
						// is still added.
						if (parser.next() == XmlPullParser.END_DOCUMENT) {
							break;
						}
						if (parser.getEventType() == XmlPullParser.START_TAG) {
							++count;
							name = parser.getName();
							if ("name".equals(name)) {
								groupResult.setName(parser.nextText());
							} else if ("province".equals(name)) {
								// province is ignored
							} else if ("userCount".equals(name)) {
								// A non-numeric or empty userCount or currRank leaves that
								// field at its default value.
								String text = parser.nextText();
								try {
									groupResult.setUserCount(Integer
											.parseInt(text));
								} catch (NumberFormatException e) {
									// keep default
								}
							} else if ("currRank".equals(name)) {
								String text = parser.nextText();
								try {
									groupResult.setCurrRank(Integer
											.parseInt(text));
								} catch (NumberFormatException e) {
									// keep default
								}
							} else if ("id".equals(name)) {
								groupResult.setId(parser.nextText());
							}
						}

						// After nextText the parser sits on the child's end tag, so one pass both
						// raises and lowers count; e.g. <group><name>A</name></group> goes 1, 2,
						// 1, then 0 at the group's end.
						if (parser.getEventType() == XmlPullParser.END_TAG) {
							--count;
						}
					}
					groupResultList.groupResultList.add(groupResult);
				}
			}
		}
		return groupResultList;
	}

}
