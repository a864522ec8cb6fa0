/*
 * Builds a ReportDataList from an XML report-list response. A "total" element sets the overall
 * count, and each "report" element becomes one ReportData appended to reportDataList. Reports are
 * consumed by a depth-counted inner loop that fills known fields and ignores the rest. Integer
 * fields go through ParserUtils.parserInt with 0 as the fallback argument, except "disno" (-1) and
 * "position" (1).
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.communityreport.ReportData;
import com.draronia.abbus.communityreport.ReportDataList;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReportListParser extends AbstractParser<ReportDataList> {

	@Override
	protected ReportDataList parseInner(XmlPullParser xmlPullParser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		ReportDataList ret = new ReportDataList();
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				final String nodeName = xmlPullParser.getName();
				// This matches only outside report blocks, because the inner loop consumes
				// everything up to a report's end tag.
				if ("total".equals(nodeName)) {
					int total = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
					ret.total = total;
				}else if ("report".equals(nodeName)) {
					ReportData reportData = new ReportData();
					// The level starts at 1 for the report tag; for example,
					// <report><id>7</id></report> moves it 1, 2, 1, 0 and ends the loop.
					int inner_level = 1;
					while(inner_level > 0){
						if(xmlPullParser.next() == XmlPullParser.END_DOCUMENT){
							break;
						}
						if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
							inner_level ++;
							final String innerNodeName = xmlPullParser.getName();
							if("id".equals(innerNodeName)){
								reportData.mId = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("uid".equals(innerNodeName)){
								reportData.mUid = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("uname".equals(innerNodeName)){
								reportData.mUserName = xmlPullParser.nextText();
							}else if("usertype".equals(innerNodeName)){
								reportData.mUserType = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("grade".equals(innerNodeName)){
								reportData.mUserLevel = ParserUtils.parserInt(xmlPullParser.nextText(),0);
							}else if("faceUrl".equals(innerNodeName)){
								reportData.mUserHeadPortraitUrl = xmlPullParser.nextText();
							}else if("linename".equals(innerNodeName)){
								reportData.mReportLine = xmlPullParser.nextText();
							}else if("station".equals(innerNodeName)){
								reportData.mReportStation = xmlPullParser.nextText();
							}else if("latlng".equals(innerNodeName)){
								// The text is split on commas and used only when there are exactly
								// two parts. "39.9,116.4" sets lat "39.9" and lon "116.4", while
								// "39.9" or "1,2,3" leaves both fields unset.
								String latlngStrings[] = xmlPullParser.nextText().split(",");
								if(latlngStrings.length == 2){
									reportData.mReportStationLat = latlngStrings[0];
									reportData.mReportStationLon = latlngStrings[1];
								}
							}else if("message".equals(innerNodeName)){
								reportData.mReportMessage = xmlPullParser.nextText();
							}else if("lukuang".equals(innerNodeName)){
								reportData.mLoadCase = xmlPullParser.nextText();
							}else if("disno".equals(innerNodeName)){
								// The fallback argument here is -1 rather than 0.
								reportData.mDisNumber = ParserUtils.parserInt(xmlPullParser.nextText(), -1);
							}else if("position".equals(innerNodeName)){
								reportData.mReportPosition = ParserUtils.parserInt(xmlPullParser.nextText(), 1);
							}else if("addtime".equals(innerNodeName)){
								reportData.mReportTime = xmlPullParser.nextText();
							}
						}
						// nextText() stops on the child's END_TAG, so this check in the same pass
						// undoes the increment from that child's start tag.
						if(xmlPullParser.getEventType() == XmlPullParser.END_TAG){
							inner_level--;
						}
					}
					// The report is added even when END_DOCUMENT ends the loop before it closes.
					ret.reportDataList.add(reportData);
				}
			}
		}
		return ret;
	}

}
