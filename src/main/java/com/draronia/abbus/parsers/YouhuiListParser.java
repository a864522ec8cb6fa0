/*
 * Turns an XML response into a YouhuiList by walking the pull parser once, from the current start
 * tag to the end of the document. A totalpage element anywhere sets the page count. Each discount
 * element becomes a Youhui appended to the list, and its child elements fill the Youhui's fields.
 * Nested biz elements become Biz objects, and a bidarr element yields a list of bid strings. Each
 * nested loop counts start and end tags to know when its element closes, and leaves the parser on
 * that element's end tag so the enclosing loop carries on from there.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.Biz;
import com.draronia.abbus.types.Youhui;
import com.draronia.abbus.types.YouhuiList;
import com.draronia.common.error.AbException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YouhuiListParser extends AbstractParser<YouhuiList> {

    @Override
    protected YouhuiList parseInner(XmlPullParser parser) throws IOException,
            XmlPullParserException, AbException {
        // The parser must already sit on a start tag of any name and namespace; otherwise require
        // throws XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, null, null);

        YouhuiList youhuiList = new YouhuiList();

        // The outer loop keeps no depth count, so totalpage and discount are recognised at any
        // nesting level and every other tag is stepped over.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("totalpage".equals(name)) {
                    youhuiList.setTotalPage(parseInt( parser.nextText(), 0));

                } else if ("discount".equals(name)) {
                    Youhui youhui = new Youhui();
                    // The Youhui is added before its fields are read, so the list keeps document
                    // order and the setters below fill the same object in place.
                    youhuiList.add(youhui);
                    // level counts open elements from discount down: 1 for discount itself, +1 per
                    // start tag, -1 per end tag. For <discount><id>7</id></discount>, the id start
                    // makes 2, nextText leaves the parser on </id> which the end-tag check brings
                    // back to 1, and </discount> makes 0.
                    int level = 1;


                    // The level test comes first, so once discount closes next() is not called
                    // again and the parser stays on </discount> for the outer loop to move past.
                    while (level > 0 && parser.next() != XmlPullParser.END_DOCUMENT) {

                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            level++;
                            name = parser.getName();
                            if ("id".equals(name)) {
                                // nextText reads a text-only element and stops on its end tag; an
                                // element with child tags in one of these fields would make it
                                // throw XmlPullParserException.
                                youhui.setId(parser.nextText());
                            }  else if ("state".equals(name)) {
                            	youhui.setState(parseInt(parser.nextText(), 0));
                            }  else if ("title".equals(name)) {
                                youhui.setTitle(parser.nextText());

                            } else if ("content".equals(name)) {
                            	youhui.setDescription(parser.nextText());

                            } else if ("distance".equals(name)) {
                            	youhui.setDistance(parser.nextText());

                            } else if ("category".equals(name)) {
                            	youhui.setCategory(parser.nextText());

                            } else if ("download_num".equals(name)) {
                            	youhui.setDownLoadedNum(parser.nextText());
                            } else if ("usedNum".equals(name)) {
                            	youhui.setDownLoadedNum(parser.nextText());

                            } else if ("publish_num".equals(name)) {
                            	youhui.setPublishNum(parser.nextText());

                            } else if ("startDate".equals(name)) {
                            	youhui.setStartYMD(parser.nextText());
                            } else if ("endDate".equals(name)) {
                            	youhui.setEndYMD(parser.nextText());
                            } else if ("picid".equals(name)) {
                            	youhui.setPicId(parser.nextText());
                            } else if ("spicid".equals(name)) {
                            	youhui.setSPicid(parser.nextText());
                            } else if ("startTime".equals(name)) {
                            	youhui.setStartHMS(parser.nextText());
                            } else if ("endTime".equals(name)) {
                            	youhui.setEndHMS(parser.nextText());
                            } else if ("use_type".equals(name)) {
                            	youhui.setUseType(parseInt(parser.nextText(), 0));


                            } else if ("biz".equals(name)) {
                                // l starts at 1 for the biz tag and the loop ends with the parser
                                // on </biz>; the discount loop's end-tag check then undoes the
                                // level++ made for biz.
                                int l = 1;
                                Biz biz = new Biz();
                                youhui.addBiz(biz);

                                while (l > 0 && parser.next() != XmlPullParser.END_DOCUMENT) {

                                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                                        l++;
                                        name = parser.getName();

                                        // Inside biz, names such as distance go to the Biz, not to
                                        // the enclosing Youhui.
                                        if ("bid".equals(name)) {
                                            biz.setId(parser.nextText());

                                        } else if ("bname".equals(name)) {
                                            biz.setName(parser.nextText());

                                        } else if ("mapx".equals(name)) {
                                            biz.setMapX(parser.nextText());

                                        } else if ("mapy".equals(name)) {
                                            biz.setMapY(parser.nextText());

                                        } else if ("bpicid".equals(name)) {
                                            biz.setLogo(parser.nextText());

                                        } else if ("address".equals(name)) {
                                            biz.setAddress(parser.nextText());

                                        } else if ("logo".equals(name)) {
                                            biz.setLogo(parser.nextText());
                                        } else if ("discount_num".equals(name)) {
                                            biz.setDiscountCount(parseInt(parser.nextText(), 0));

                                        } else if ("chain_num".equals(name)) {
                                            biz.setChainCount(parser.nextText());

                                        } else if ("distance".equals(name)) {
                                            // distance is parsed as a double here with 0.0 as
                                            // fallback, while the discount-level distance is
                                            // stored as text.
                                            biz.setDistance(parseDouble(parser.nextText(), 0.0) );

                                        }
                                    }

                                    // Checked after the start-tag branch so the end tag left
                                    // behind by nextText is counted in the same pass.
                                    if (parser.getEventType() == XmlPullParser.END_TAG) {
                                        l--;
                                    }
                                }

                            } else if ("bidarr".equals(name)) {
                                int l = 1;

                                // Only bid children are kept, each appended to the Youhui in
                                // document order; any other children are skipped by the counter.
                                while (l > 0 && parser.next() != XmlPullParser.END_DOCUMENT) {

                                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                                        l++;
                                        name = parser.getName();

                                        if ("bid".equals(name)) {

                                        	youhui.addBid(parser.nextText());
                                        }
                                    }

                                    if (parser.getEventType() == XmlPullParser.END_TAG) {
                                        l--;
                                    }
                                }
                            }
                        }

                        if (parser.getEventType() == XmlPullParser.END_TAG) {
                            level--;
                        }
                    }
                }
            }
        }

        return youhuiList;
    }
}
