/*
 * Reads a goods list: status, info and total at the outer level, and each product element into an
 * ExchangeGoods appended to mExchangeGoodList. Product children are read by an inner loop that
 * tracks depth, so a status inside a product goes to that item, not to the response status. After
 * the document ends, a status other than 200 or 0 throws an AbParseException with info as its
 * message.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.ExchangeGoods;
import com.draronia.abbus.types.ExchangeGoodsResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeGoodListParser extends
		AbstractParser<ExchangeGoodsResult> {

	@Override
	protected ExchangeGoodsResult parseInner(XmlPullParser xmlPullParser)
			throws IOException, XmlPullParserException, AbError, AbParseException {
		ExchangeGoodsResult exchangeGoodsResult = new ExchangeGoodsResult();
		int paserEvent;
		// 0 means no status tag was seen, and it is treated as success.
		int status = 0;
		String info = null;
		while ((paserEvent = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (paserEvent == XmlPullParser.START_TAG) {
				String tagName = xmlPullParser.getName();
				if ("status".equals(tagName)) {
					status =  parseInt(xmlPullParser.nextText(),0);
				} else if ("info".equals(tagName)) {
					info = xmlPullParser.nextText();
				}else if("total".equals(tagName)){
					int total = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
					exchangeGoodsResult.mTotal= total;
				}else if("product".equals(tagName)){
					ExchangeGoods exchangeGoods = new ExchangeGoods();
					
					// Starts at 1 for the product element. A known child adds 1 at its start tag
					// and drops back in the same pass through the end-tag check below. For
					// example, after an id child holding 7 the level is back at 1, and the closing
					// product tag brings it to 0. An unknown child goes up at its start and comes
					// down when its own end tag arrives.
					int inner_level = 1;
					// Also stops at END_DOCUMENT, so a truncated product is still added below.
					while(inner_level>0 && (paserEvent = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT){
						if(paserEvent==XmlPullParser.START_TAG){
							inner_level++;
							String tag_name = xmlPullParser.getName();
							if("id".equals(tag_name)){
								exchangeGoods.mId = ParserUtils.parserInt(xmlPullParser.nextText(),0);
							}else if("name".equals(tag_name)){
								exchangeGoods.mName = xmlPullParser.nextText();
							}else if("picUrl".equals(tag_name)){
								exchangeGoods.mPicUrl = xmlPullParser.nextText();
							}else if("coin".equals(tag_name)){
								exchangeGoods.mPrice = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("sellCount".equals(tag_name)){
								exchangeGoods.mExchangeNumber = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("stock".equals(tag_name)){
								exchangeGoods.mStock = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("totalStock".equals(tag_name)){
								exchangeGoods.mTotalStock = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("type".equals(tag_name)){
								exchangeGoods.mType = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("mainType".equals(tag_name)){
								exchangeGoods.mDonateType = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("status".equals(tag_name)){
								exchangeGoods.mStatus= ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("detail".equals(tag_name)){
								exchangeGoods.mDetail= xmlPullParser.nextText();
							}else if("detailDesc".equals(tag_name)){
								exchangeGoods.mDetailDesc= xmlPullParser.nextText();
							}else if("detailPicUrl".equals(tag_name)){
								exchangeGoods.mDetailPicUrl= xmlPullParser.nextText();
							}else if("title".equals(tag_name)){
								exchangeGoods.mTitle= xmlPullParser.nextText();
							}else if("subTitle".equals(tag_name)){
								exchangeGoods.mSubTitle= xmlPullParser.nextText();
							}
							
						}
						// nextText() leaves the parser on the closing tag
						if(xmlPullParser.getEventType()==XmlPullParser.END_TAG){
							inner_level--;
						}
					}
					exchangeGoodsResult.mExchangeGoodList.add(exchangeGoods);
				}
			}
		}
		// For example, status 403 throws, while 200 or a missing status returns the list.
		if (status != 200 && status != 0) {
			throw new AbParseException(info);
		}
		return exchangeGoodsResult;
	}

}
