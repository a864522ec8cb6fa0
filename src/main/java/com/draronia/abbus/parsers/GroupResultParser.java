/*
 * Collects every item element of an XML response into a GroupResultList, building one GroupResult
 * per item from its children. No status is checked. Numeric children go through stringIsNull, so
 * empty text becomes zero before Integer.parseInt or Float.parseFloat.
 */
package com.draronia.abbus.parsers;

import android.text.TextUtils;

import com.draronia.abbus.greentrip.GroupResult;
import com.draronia.abbus.greentrip.GroupResultList;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupResultParser extends AbstractParser<GroupResultList> {

	@Override
	protected GroupResultList parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		GroupResultList groupResultList = new GroupResultList();
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("item".equals(name)) {
					GroupResult groupResult = new GroupResult();

					// Depth counter that starts at 1 for the open item tag and stops the loop at
					// the item's own end tag; for <item><id>5</id></item>, the id start tag gives
					// 2, nextText lands on the id end tag giving 1, and the item end tag gives 0.
					int inner_level = 1;
					while (inner_level > 0 ) {
						if(parser.next() == XmlPullParser.END_DOCUMENT){
							break;
						}
						if (parser.getEventType() == XmlPullParser.START_TAG) {
							inner_level += 1;
							
							name = parser.getName();
							if("id".equals(name)){
								groupResult.setId(parser.nextText());
							}else if("name".equals(name)){
								groupResult.setName(parser.nextText());
							}else if("faceUrl".equals(name)){
								groupResult.setFaceUrl(parser.nextText());
							}else if("currRank".equals(name)){
								String stringValue = stringIsNull(parser.nextText());
								groupResult.setCurrRank(Integer.parseInt(stringValue));
							}else if("lastRank".equals(name)){
								String stringValue = stringIsNull(parser.nextText());
								groupResult.setLastRank(Integer.parseInt(stringValue));
							}else if("type".equals(name)){
								groupResult.setType(parser.nextText());
							}else if("userCount".equals(name)){
								String stringValue = stringIsNull(parser.nextText());
								groupResult.setUserCount(Integer.parseInt(stringValue));
							}else if("carbonCap".equals(name)){
								String stringValue = stringIsNull(parser.nextText());
								groupResult.setCarbonCap(Float.parseFloat(stringValue));
							}
						}

						// Checked after the start-tag branch because nextText moves the parser
						// onto the child's end tag, which must be counted in the same pass.
						if (parser.getEventType() == XmlPullParser.END_TAG) {
							inner_level -= 1;
						}
					}

					groupResultList.groupResultList.add(groupResult);

				}
			}
		}
		return groupResultList;
	
	
	}
	/**
	 * Maps null or empty text to "0" and returns other text as is, so a non-numeric value still
	 * makes the caller's parse throw NumberFormatException.
	 */
	private String stringIsNull(String text){
		if(TextUtils.isEmpty(text)){
			return "0";
		}
		return text;
	}
}
