/*
 * Builds an ExchangeGoodsResult from an XML exchange-order response by scanning pull-parser events
 * until the end of the document. A "total" element outside any order sets the overall count. Each
 * "order" element is read by a depth-counted inner loop into one ExchangeGoods, which is then
 * appended to the result list. Unrecognised elements are skipped, and numeric fields go through
 * ParserUtils.parserInt with 0 as the fallback argument.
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

public class MyExchangeListParser extends AbstractParser<ExchangeGoodsResult> {

	@Override
	protected ExchangeGoodsResult parseInner(XmlPullParser xmlPullParser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {
		ExchangeGoodsResult exchangeList = new ExchangeGoodsResult();
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				final String nodeName = xmlPullParser.getName();
				if("total".equals(nodeName)){
					int total = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
					exchangeList.mTotal = total;
				}else if ("order".equals(nodeName)) {
					ExchangeGoods exchangeGoods = new ExchangeGoods();
					// inner_level counts the open elements inside the order, starting at 1 for the
					// order tag itself. The loop ends when the order's own END_TAG brings it to 0;
					// for example, <order><num>2</num></order> moves it 1, 2, 1, 0.
					int inner_level = 1;
					while (inner_level > 0) {
						// If the document ends before the order closes, the loop stops early and
						// the partly filled item is still added below.
						if (xmlPullParser.next() == XmlPullParser.END_DOCUMENT) {
							break;
						}
						if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
							inner_level++;
							final String innerNodeName = xmlPullParser.getName();
							if("productName".equals(innerNodeName)){
								exchangeGoods.mName = xmlPullParser.nextText();
							}else if("totalCoin".equals(innerNodeName)){
								exchangeGoods.mPrice = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("type".equals(innerNodeName)){
								exchangeGoods.mType = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("mainType".equals(innerNodeName)){
								exchangeGoods.mDonateType = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("status".equals(innerNodeName)){
								exchangeGoods.mExchangeStatus = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}else if("addtime".equals(innerNodeName)){
								exchangeGoods.mExchangeTime = xmlPullParser.nextText();
							}else if("consignee".equals(innerNodeName)){
								exchangeGoods.mConsignee = xmlPullParser.nextText();
							}else if("address".equals(innerNodeName)){
								exchangeGoods.mAddress = xmlPullParser.nextText();
							}else if("phone".equals(innerNodeName)){
								exchangeGoods.mPhone = xmlPullParser.nextText();
							}else if("num".equals(innerNodeName)){
								exchangeGoods.mExchangeNumber = ParserUtils.parserInt(xmlPullParser.nextText(), 0);
							}
						}
						// This is checked after the START_TAG branch rather than as an else,
						// because nextText() leaves the parser on the leaf's END_TAG, so the same
						// pass must lower the level it just raised.
						if (xmlPullParser.getEventType() == XmlPullParser.END_TAG) {
							inner_level--;
						}
					}
					exchangeList.mExchangeGoodList.add(exchangeGoods);
				}
			}
		}
		return exchangeList;
	}

}
