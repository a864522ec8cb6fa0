/*
 * Builds one OfflineData per "data" element and stores it in mOfflineDataMap, keyed by its city
 * name. Each data block is consumed by a depth-counted loop. "size" goes through
 * ParserUtils.parserLong, and "updateDate" is converted by DateUtil.getTimeMillis using the
 * "yyyy-MM-dd" pattern. Alongside this, a StringBuilder gathers a "city:size;" summary, which is
 * printed to standard output before the list is returned.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.offlinedata.OfflineData;
import com.draronia.abbus.offlinedata.OfflineDataList;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于接口获取可下载的离线数据列表时的解析。
 */
public class OfflineDataParser extends AbstractParser<OfflineDataList> {

	@Override
	protected OfflineDataList parseInner(XmlPullParser xmlPullParser) throws IOException,
			XmlPullParserException, AbError, AbParseException {
		
		OfflineDataList offlineDataList = new OfflineDataList();
		OfflineData offlineData;
		// The builder is shared across all data blocks, so two entries produce text like
		// "A:100;B:200;", in the order their city and size elements appear.
		StringBuilder sb = new StringBuilder(); 
		while(xmlPullParser.next() != XmlPullParser.END_DOCUMENT){
			if(xmlPullParser.getEventType() == XmlPullParser.START_TAG){
				final String nodeName = xmlPullParser.getName();
				if("data".equals(nodeName)){
					// A fresh object is created for each data block; fields whose elements are
					// absent keep the values passed to the constructor.
					offlineData = new OfflineData("", "", "", 0L);
					int inner_level = 1;
					while(inner_level > 0){
						if(xmlPullParser.next() == XmlPullParser.END_DOCUMENT){
							break;
						}
						if(xmlPullParser.getEventType() == XmlPullParser.START_TAG){
							inner_level++;
							final String innerNodeName = xmlPullParser.getName();
							if("city".equals(innerNodeName)){
								offlineData.mCityChineseName = xmlPullParser.nextText();
								sb.append(offlineData.mCityChineseName);
								sb.append(":");
							}else if("url".equals(innerNodeName)){
								// A failure while reading the url text leaves mUrl as an empty
								// string instead of ending the parse.
								try{
									offlineData.mUrl = xmlPullParser.nextText();
								}catch(Exception e){
									offlineData.mUrl = "";
								}
							}else if("size".equals(innerNodeName)){
								offlineData.mFileSize = ParserUtils.parserLong(xmlPullParser.nextText());
								sb.append(offlineData.mFileSize);
								sb.append(";");
							}else if("md5".equals(innerNodeName)){
								offlineData.mMd5 = xmlPullParser.nextText();
							}else if("updateDate".equals(innerNodeName)){
								offlineData.mUpdateDate = DateUtil.getTimeMillis(xmlPullParser.nextText(), "yyyy-MM-dd");
							}
						}
						if(xmlPullParser.getEventType() == XmlPullParser.END_TAG){
							inner_level--;
						}
					}
					// The entry is keyed by mCityChineseName, so its key depends on whether this
					// block contained a "city" element.
					offlineDataList.mOfflineDataMap.put(offlineData.mCityChineseName, offlineData);
				}
			}
		}
		
		System.out.println("sb = " + sb.toString());
		return offlineDataList;
	}

}
