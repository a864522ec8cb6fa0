/*
 * Reads "status", "info" and "isAvaliable" elements from anywhere in the document into a
 * ResultOfPrivateConfig. A status other than 200 or 0 becomes an AbParseException that carries
 * both the info text and the numeric status.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.ResultOfPrivateConfig;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.types.AbType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于获取私人线路是否可用的接口的解析。
 */
public class PrivateCollectConfigParser extends AbstractParser<AbType> {
	
	public PrivateCollectConfigParser(){}
	
	@Override
	protected AbType parseInner(XmlPullParser xmlPullParser) throws IOException,
			XmlPullParserException, AbError, AbParseException {
		int status = 0;
		// This default message is used for the exception when the response has no info element.
		String info = "请求异常";
		ResultOfPrivateConfig result = new ResultOfPrivateConfig();
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
					final String nodeName1 = xmlPullParser.getName();
					if ("status".equals(nodeName1)) {
						status = parseInt(xmlPullParser.nextText(),0);
					} else if ("info".equals(nodeName1)) {
						info = xmlPullParser.nextText();
					} else if ("isAvaliable".equals(nodeName1)) {
						// Only the exact text "1" sets the flag to true; "0", "true" or " 1" set
						// it to false. If the element is absent, the setter is never called.
						result.setPrivateCollectAvaliable("1".equals(xmlPullParser.nextText()));
					}
				}
			}
		}
		
		if(status != 200 && status != 0){
			AbParseException abParseException = new AbParseException(info);
			// The numeric status travels with the exception in mStatus; for example, status 401
			// throws with the response's info text and mStatus 401.
			abParseException.mStatus = status;
			throw abParseException;
		}

		return result;
	}
	
	

}
