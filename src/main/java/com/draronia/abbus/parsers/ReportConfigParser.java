/*
 * Reads the reporting feature's configuration into a ReportConfig, mapping each recognised element
 * to a setter and passing a fallback value to the inherited parseInt for every numeric one.
 * Elements are matched at any depth, and a repeated element overwrites the earlier value. A status
 * other than 200 or 0 throws AbParseException carrying the info text and the status.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.ReportConfig;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.types.AbType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析上报功能的配置。
 */
public class ReportConfigParser extends AbstractParser<AbType> {

	@Override
	protected AbType parseInner(XmlPullParser xmlPullParser) throws IOException,
			XmlPullParserException, AbError, AbParseException {
		int status = 0;
		// This message is used for the exception if no info element is present.
		String info = "请求异常";
		ReportConfig result = new ReportConfig();
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
					final String nodeName1 = xmlPullParser.getName();
					if ("status".equals(nodeName1)) {
						status = parseInt(xmlPullParser.nextText(),0);
					} else if ("info".equals(nodeName1)) {
						info = xmlPullParser.nextText();
					} else if ("isAvaliable".equals(nodeName1)) {
						result.setAvaliable(xmlPullParser.nextText());
					} else if ("autoRefreshTime".equals(nodeName1)) {
						// The parsed value is scaled by 1000, so "20" gives 20000. A result of 0
						// or less, including the parse fallback of 0, is replaced by 15000 below.
						int autoRefreshTime = parseInt(xmlPullParser.nextText(), 0) * 1000;
						if(autoRefreshTime <= 0){
							autoRefreshTime = 15 * 1000;
						}
						result.setAutoRefreshTime(autoRefreshTime);
					} else if ("waitingStatusMaxSpeed".equals(nodeName1)) {
						// Each numeric setting has its own second argument to parseInt (3, 400, 4,
						// 200, 600, 250 or 600). When an element is absent, its setter is not
						// called at all.
						result.setWaitingStatusMaxSpeed(
								parseInt(xmlPullParser.nextText(), 3));
					}else if ("maxDistanceToLineToEnterReport".equals(nodeName1)) {
						result.setMaxDistanceToLineToEnterReport(
								parseInt(xmlPullParser.nextText(), 400));
					}else if ("amountOfCycleToCalculateSpeed".equals(nodeName1)) {
						result.setAmountOfCycleToCalculateSpeed(
								parseInt(xmlPullParser.nextText(), 4));
					}else if ("waitingStatusMaxDuration".equals(nodeName1)) {
						// 30 * 60 evaluates to 1800, which is the fallback argument for this
						// value.
						result.setWaitingMaxDuration(
								parseInt(xmlPullParser.nextText(), 30 * 60));
					}else if ("minDistanceBetweenTwoReports".equals(nodeName1)) {
						result.setMinDistanceBetweenTwoReports(
								parseInt(xmlPullParser.nextText(), 200));
					}else if ("unreportStatusMaxDuration".equals(nodeName1)) {
						result.setUnreportStatusMaxDuration(
								parseInt(xmlPullParser.nextText(), 600));
					}else if ("maxValidDistanceToLine".equals(nodeName1)){
						result.setMaxValidDistanceToLine(
								parseInt(xmlPullParser.nextText(), 250));
					}else if ("stopReportDistanceToLine".equals(nodeName1)) {
						result.setStopReportDistanceToLine(
								parseInt(xmlPullParser.nextText(), 600));
					}else if("distanceToStationWhileArrivalInAndroid".equals(nodeName1)){
						// This value is passed on as raw text, unlike the numeric settings above.
						result.setDistanceToStationWhileArrivalInAndroid(xmlPullParser.nextText());
					}
				}
			}
		}
		
		if(status != 200 && status != 0){
			AbParseException abParseException = new AbParseException(info);
			// The status is carried in mStatus; for example, status 500 throws an exception
			// holding 500 and the info text.
			abParseException.mStatus = status;
			throw abParseException;
		}

		return result;
	}
	
	

}
