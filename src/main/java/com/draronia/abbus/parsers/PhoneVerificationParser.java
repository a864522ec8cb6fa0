/*
 * Reads a phone verification response into a PhoneVerificationResult, copying status, info,
 * session, phone, user id and user name from matching elements at any depth. The status decides
 * the outcome only after the whole document is read. 200, 201 and 0 return the result, while any
 * other value throws AbParseException with the info text.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.personalcenter.PhoneVerificationResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhoneVerificationParser extends AbstractParser<PhoneVerificationResult>{

	@Override
	protected PhoneVerificationResult parseInner(XmlPullParser xmlPullParser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		PhoneVerificationResult result = new PhoneVerificationResult();
		int status = 0;
		String info = null;
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if(xmlPullParser.getEventType() == XmlPullParser.START_TAG){
				final String nodeName = xmlPullParser.getName();
				if("status".equals(nodeName)){
					// The status is stored both locally for the final check and on the result; a
					// later status element overwrites an earlier one.
					status = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
					result.mStatus = status;
				}else if("info".equals(nodeName)){
					info = xmlPullParser.nextText();
					result.mInfo = info;
				}else if("session".equals(nodeName)){
					result.mSession = xmlPullParser.nextText();
				}else if("phone".equals(nodeName)){
					result.mPhone = xmlPullParser.nextText();
				}else if("user_id".equals(nodeName)){
					result.mUserId = xmlPullParser.nextText();
				}else if("user_name".equals(nodeName)){
					result.mUserName = xmlPullParser.nextText();
				}
			}
		}
		// Because status starts at 0, this case also covers a missing status element. A value such
		// as 403 throws, and the partly filled result is discarded.
		if(status == 200 || status == 201 || status == 0){
			return result;
		}else{
			throw new AbParseException(info);
		}
	}

}
