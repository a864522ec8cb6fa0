/*
 * Collects NextBusItem entries, one per "lineItem" element of an XML response, into a
 * NextBusItemList. The inner loop tracks element depth so that it consumes exactly one lineItem.
 * It copies "city", "lineNames" and "fullNames" as text and reads "version" through the inherited
 * parseInt with 0 as the fallback.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.NextBusItem;
import com.draronia.abbus.types.NextBusItemList;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NextBusLinesParser extends AbstractParser<NextBusItemList> {

	@Override
	protected NextBusItemList parseInner(XmlPullParser xmlPullParser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		NextBusItemList nextBusLinesList = new NextBusItemList();
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				String nodeName = xmlPullParser.getName();
				if ("lineItem".equals(nodeName)) {
					NextBusItem nextBusItem = new NextBusItem();
					// 1 stands for the open lineItem tag; nested START_TAGs raise it and END_TAGs
					// lower it, so reaching 0 means the lineItem's own end tag was consumed.
					int inner_level = 1;
					while (inner_level > 0) {
						if (xmlPullParser.next() == XmlPullParser.END_DOCUMENT) {
							break;
						}
						if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
							inner_level++;
							nodeName = xmlPullParser.getName();
							if ("city".equals(nodeName)) {
								nextBusItem.mCity = xmlPullParser.nextText();
							}else if("lineNames".equals(nodeName)){
								nextBusItem.mLines = xmlPullParser.nextText();
							}else if("version".equals(nodeName)){
								nextBusItem.mVersion = parseInt(xmlPullParser.nextText() , 0);
							}else if("fullNames".equals(nodeName)){
								nextBusItem.mDetailLines = xmlPullParser.nextText();
							}
						}
						// This runs in the same pass as a nextText() read, because that call stops
						// on the child's END_TAG.
						if (xmlPullParser.getEventType() == XmlPullParser.END_TAG) {
							inner_level--;
						}
					}
					// The item is added even if END_DOCUMENT cut it short.
					nextBusLinesList.add(nextBusItem);
				}
			}
		}
		return nextBusLinesList;
	}

}
