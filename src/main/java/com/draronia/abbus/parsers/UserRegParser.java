/*
 * Parses a registration response into an ABUser, setting its uid from user_id and its user name
 * from user_name. A status of 0 or 200 returns the user. Any other status throws AbParseException
 * with info as the message and the status in mStatus.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.ABUser;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.types.AbType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserRegParser extends AbstractParser<AbType> {
	private static final String TAG = "OperationResultParser";
	private static final boolean DEBUG = false;

	@Override
	protected AbType parseInner(XmlPullParser parser) throws IOException,
			XmlPullParserException, AbError, AbParseException {
		ABUser user = new ABUser();
		int status = 0;
		// Message used for the failure when no info tag was sent.
		String info = "注册异常";
		int eventType;
		String name;

		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (eventType == XmlPullParser.START_TAG) {
					name = parser.getName();
					if ("status".equals(name)) {
						status = parseInt(parser.nextText(), 0);
					} else if ("info".equals(name)) {
						info = parser.nextText();
					} else if ("user_id".equals(name)) {
						user.setUid(parser.nextText());

					} else if ("user_name".equals(name)) {
						user.setUserName(parser.nextText());

					}
				}
			}
		}

		// A missing status tag leaves status at 0, which counts as success, so the user is
		// returned even if user_id never appeared.
		if (status != 200 && status != 0) {
			AbParseException e = new AbParseException(info);
			e.mStatus = status;
			throw e;
		}
		return user;
	}

}
