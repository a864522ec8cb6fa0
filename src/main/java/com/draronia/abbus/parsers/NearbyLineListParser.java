/*
 * Turns an XML nearby-lines response into a NearbyLineDataList, with one NearbyLineData per "bus"
 * element. Each bus is read by a depth-counted inner loop that maps known child tags onto fields
 * or setters and ignores the rest. "statNo", "isFirst", "answerCount" and "askCount" go through
 * ParserUtils.parserInt with 0 as the fallback argument, while the other tags are stored as raw
 * text. Elements outside a "bus" block are not read.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.communityreport.NearbyLineData;
import com.draronia.abbus.communityreport.NearbyLineDataList;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NearbyLineListParser extends AbstractParser<NearbyLineDataList> {

	@Override
	protected NearbyLineDataList parseInner(XmlPullParser xmlPullParser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		NearbyLineDataList ret = new NearbyLineDataList();
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if(xmlPullParser.getEventType() == XmlPullParser.START_TAG){
				String nodeName = xmlPullParser.getName();
				if("bus".equals(nodeName)){
					NearbyLineData nearbyLineData = new NearbyLineData();
					// Depth starts at 1 for the "bus" tag; each nested start tag raises it and
					// each end tag lowers it, so 0 means the bus element has closed.
					int inner_level = 1;
					while(inner_level > 0){
						if (xmlPullParser.next() == XmlPullParser.END_DOCUMENT) {
							break;
						}
						if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
							inner_level++;
							// nodeName is reused here for child tags; the outer loop re-reads it
							// from the parser on every pass, so overwriting it does not affect the
							// "bus" check.
							nodeName = xmlPullParser.getName();
							if("busName".equals(nodeName)){
								nearbyLineData.mLineName = xmlPullParser.nextText();
							}else if("lineId".equals(nodeName)){
								nearbyLineData.mLineId = xmlPullParser.nextText();
							}else if("statName".equals(nodeName)){
								nearbyLineData.mClosestStation = xmlPullParser.nextText();
							}else if("statNo".equals(nodeName)){
								nearbyLineData.mClosestStationNo = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("partStatNames".equals(nodeName)){
								nearbyLineData.mPartStatNames = xmlPullParser.nextText();
							}else if("isFirst".equals(nodeName)){
								nearbyLineData.mIsFirstType = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("answerCount".equals(nodeName)){
								nearbyLineData.setAnswerCount(ParserUtils.parserInt(xmlPullParser.nextText(), 0));
							}else if("askCount".equals(nodeName)){
								nearbyLineData.setAskCount(ParserUtils.parserInt(xmlPullParser.nextText(), 0));
							}else if("nextStatNames".equals(nodeName)){
								nearbyLineData.setPartStatNames2(xmlPullParser.nextText());
							}else if("lastStatName".equals(nodeName)){
								nearbyLineData.setEndStation(xmlPullParser.nextText());
							}else if("statDist".equals(nodeName)){
								nearbyLineData.setStationDistance(xmlPullParser.nextText());
							}else if("leftStatNames".equals(nodeName)){
								nearbyLineData.setLeftStatNames(xmlPullParser.nextText());
							}
						}
						// nextText() ends on the child's END_TAG, so this check in the same pass
						// balances the increment above, and the bus's own END_TAG drops the level
						// to 0.
						if (xmlPullParser.getEventType() == XmlPullParser.END_TAG) {
							inner_level--;
						}
					}
					// A bus cut off by END_DOCUMENT is still added with whatever fields were read.
					ret.nearbyLineDataList.add(nearbyLineData);
				}
			}
		}
		return ret;
	}
}
