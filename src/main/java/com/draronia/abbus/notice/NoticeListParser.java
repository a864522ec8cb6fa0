/*
 * Turns an XML notice response into a NoticeList. A single pass over the document picks up status,
 * info, duration and five activity fields from any matching start tag. Each notice element is
 * walked by a nested loop that tracks depth, so its children are consumed there and never seen by
 * the outer loop. After the document ends, a status of 200 or 0 returns the list; any other status
 * raises AbException with the info text.
 */
package com.draronia.abbus.notice;

import com.draronia.abbus.types.Group;
import com.draronia.common.error.AbException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.StringUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NoticeListParser extends AbstractParser<NoticeList>
{

    @Override
    protected NoticeList parseInner(XmlPullParser parser)
            throws IOException, XmlPullParserException, AbException
    {
        // The parser must already sit on a start tag, normally the root element; anything else
        // makes require throw.
        parser.require(XmlPullParser.START_TAG, null, null);

        int status = 0;
        String info = null;
        NoticeList noticeList = new NoticeList();
        Group<Notice> notices = new Group<Notice>();

        // The group is attached before parsing, so notices added later in the loop appear in the
        // returned object.
        noticeList.setNoticeList(notices);

        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                String name = parser.getName();
                if ("status".equals(name))
                {
                    // A missing or unparseable status stays 0, which the final check accepts just
                    // like 200.
                    status = StringUtils.parseInt(parser.nextText(), 0);
                }
                else if ("info".equals(name))
                {
                    info = parser.nextText();
                } else if("duration".equals(name))
                {
                    // Unparseable text falls back to 3 seconds, the same as NoticeList's default.
                    noticeList.setShowDuration(StringUtils.parseInt(parser.nextText(), 3));
                }
                else if("acStatus".equals(name))
                {
                	noticeList.setActivityStatus(parser.nextText());
                	//不进行切实的转换
                	
                }
                else if("beforeBeginTime".equals(name))
                {
                	//活动预热开始时间
                	noticeList.setWarmupStartTime(parser.nextText());
                }
                else if ("beginTime".equals(name))
                {
                	//活动开始时间
                	noticeList.setActivityStartTime(parser.nextText());
                	
                	
                }
                else if("beforeEndTime".equals(name))
                {
                	//活动预结束时间
                	noticeList.setPreEndTime(parser.nextText());
                	
                }
                else if("endTime".equals(name))
                {
                	//活动结束时间
                	noticeList.setActivityEndTime(parser.nextText());
                	
                }
                else if ("notice".equals(name))
                {
                    // Depth starts at 1 for the notice tag itself, and the loop ends when the
                    // notice's end tag brings it to 0. For example, with
                    // <notice><title>x</title></notice>, the title start tag makes 2, nextText
                    // stops on title's end tag which makes 1, and notice's end tag makes 0.
                    int inner_level = 1;
                    Notice notice = new Notice();
                    while (inner_level > 0 && parser.next() != XmlPullParser.END_DOCUMENT) {
                        if (parser.getEventType() == XmlPullParser.START_TAG)
                        {
                            inner_level++;
                            name = parser.getName();

                            if ("type".equals(name))
                            {
                                // 0表示文本 1表示图片
                                int type = StringUtils.parseInt(parser.nextText(), 0);

                                // A missing or non-numeric type parses as 0 and so becomes Text;
                                // values other than 0 and 1 become Unknown.
                                if (type == 0)
                                {
                                    notice.setType(Notice.Type.Text);
                                }
                                else if (type == 1)
                                {
                                    notice.setType(Notice.Type.Image);
                                }
                                else
                                {
                                    notice.setType(Notice.Type.Unknown);
                                }

                            }
                            else if ("title".equals(name))
                            {
                                notice.setTitle(parser.nextText());

                            }
                            else if ("desc".equals(name))
                            {
                                notice.setDescription(parser.nextText());

                            } else if("link".equals(name))
                            {
                                notice.setLink(parser.nextText());
                            } else if("picurl".equals(name) || "picUrl".equals(name))
                            {
                                notice.setPicUrl(parser.nextText());
                            }else if("afterClickPicUrl".equals(name)){
                            	notice.setAfterClickPicUrl(parser.nextText());
                            }else if("subTitle".equals(name))
                            {
                                // subTitle text is stored as the notice's web URL.
                                notice.setWebUrl(parser.nextText());
                            }else if("afterClickTitle".equals(name))
                            {
                                notice.setAfterClickTitle(parser.nextText());
                            }
                            else if("page_type".equals(name))
                            {
                                notice.setPageType(parser.nextText());
                            }
                            else if("clickTip".equals(name))
                            {
                                notice.setClickTip(parser.nextText());
                            }

                        }

                        // Checked after the start-tag branch because nextText leaves the parser on
                        // the matching end tag, so a handled child is opened and closed in one
                        // iteration; unhandled children close on a later iteration.
                        if (parser.getEventType() == XmlPullParser.END_TAG)
                        {
                            inner_level--;
                        }
                    }
                    notices.add(notice);
                }

            }

        }

        if (status == 200 || status == 0)
        {
            return noticeList;
        }
        else
        {
            // The exception carries the info text, which is null when the response had no info
            // tag.
            throw new AbException(info);
        }
    }

}
