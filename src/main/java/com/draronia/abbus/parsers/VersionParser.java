/*
 * Reads version information from a flat XML response into VersionData, keeping state and info
 * aside for the success check. A state of 0 or 200 returns the data. Any other state throws
 * AbParseException with the info text as its message.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.VersionData;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionParser extends AbstractParser<VersionData> {

	private static final String TAG = "VersionParser";

	@Override
	protected VersionData parseInner(XmlPullParser parser) throws IOException,
			XmlPullParserException, AbError, AbParseException {
		VersionData data = new VersionData();
		int state = 0;
		String info = null;

		String name;
		int eventType;
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				if ("state".equals(name)) {
					// Resetting state to 0 means a non-numeric state counts as success, because
					// the empty catch swallows the parse exception. trim allows surrounding
					// whitespace, so " 200 " parses as 200.
					state = 0;
					try {
						state = Integer.valueOf(parser.nextText().trim());
					} catch (Exception e) {
					}
				} else if ("info".equals(name)) {
					info = parser.nextText();
				} else if ("productid".equals(name)) {
					data.mProductId = parseInt(parser.nextText(), 0);
				} else if ("versionid".equals(name)) {
					data.mVersionId = parser.nextText();
				} else if ("upgradetype".equals(name)) {
					data.mUpgradeType = parser.nextText();
				} else if ("url".equals(name)) {
					data.mUrl = parser.nextText();
				} else if ("desc".equals(name)) {
					data.mDesc = parser.nextText();
				} else if ("addtime".equals(name)) {
					data.mAddTime = parser.nextText();
				} else if ("newversionid".equals(name)) {
					data.mNewVersionId = parseInt(parser.nextText(), 0);
				} else if ("title".equals(name)) {
					data.mTitle = parser.nextText();
				}
			}
		}
		// info stays null when no info tag was read, and the exception is then built from null.
		// The tag read here is state, not the status tag the other parsers use.
		if (state != 0 && state != 200) {
			throw new AbParseException(info);
		}
		return data;
	}

}
