/*
 * Parses the XML reply to an SMS coupon download into a DownLoadYouhuiSmsResult. It scans every
 * element to the end of the document and keeps the text of "status", "info" and "code". Status is
 * parsed with 0 as the fallback. Any status other than 200 or 0 is turned into an AbException
 * carrying the info text.
 */
package com.draronia.abbus.discount;

import com.draronia.abbus.types.DownLoadYouhuiSmsResult;
import com.draronia.common.error.AbException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.apache.http.ParseException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParserDownLoadSmsDiscount extends
        AbstractParser<DownLoadYouhuiSmsResult> {

    @Override
    protected DownLoadYouhuiSmsResult parseInner(final XmlPullParser parser)
            throws IOException, XmlPullParserException, AbException,
            ParseException {

        // The parser must already be positioned on a start tag; otherwise require throws.
        parser.require(XmlPullParser.START_TAG, null, null);
        DownLoadYouhuiSmsResult code = new DownLoadYouhuiSmsResult();
        int status = 0;
        String info = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("status".equals(name)) {
                    status = parseInt(parser.nextText(), 0);
                } else if ("info".equals(name)) {
                    info = parser.nextText();
                    code.setInfo(info);
                    
                } else if ("code".equals(name)) {
                    code.setCode(parser.nextText());
                }

            }
        }
        
        // check the status
        if (status != 200 && status != 0) {
            throw new AbException(info);
        }
        return code;
    }

}
