/*
 * Reads a status response into a BusstatResult. STATUS and DESP fill the HTTP result, and each
 * ambi element under from or to becomes a BusstatData added to mFrom or mTo. The outer loop reads
 * every event up to the end of the document. The from and to blocks run their own loops, which
 * stop on the block's end tag, and their nested ambi loops stop on ambi's end tag. Tag names are
 * matched case-sensitively.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.types.BusstatData;
import com.draronia.abbus.types.BusstatResult;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BusstatParser extends AbstractParser<BusstatResult> {
    @Override
    public BusstatResult parseInner(XmlPullParser parser)
            throws XmlPullParserException, IOException, AbError, AbParseException {
        int depth, type;
        // The parser must be on a start tag when this is called; require throws otherwise.
        parser.require(XmlPullParser.START_TAG, null, null);
        BusstatResult result = new BusstatResult();

        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            String name;
            if (type == XmlPullParser.START_TAG) {
                name = parser.getName();
                if ("STATUS".equals(name)) {
                    try {
                        // A missing or non-numeric value leaves the stat as HttpResult already
                        // held it, instead of failing the whole parse.
                        String text = parser.nextText();
                        result.mHttpResult.setStat(Integer.valueOf(text));
                    } catch (Exception e) {
                        // a malformed status is ignored
                    }

                } else if ("DESP".equals(name)) {
                    result.mHttpResult.setMessage(parser.nextText());
                } else if ("from".equals(name)) {
                    // depth starts at 1 for the open from tag and only ever goes down. Every child
                    // start tag is consumed up to its own end tag, either by nextText or by the
                    // ambi loop. So the first END_TAG this loop sees is the closing tag of from.
                    depth = 1;
                    
                    while (depth > 0) {                    
                        type = parser.next();
                        if(type == XmlPullParser.END_TAG) {
                            depth--;
                        } else if (type == XmlPullParser.START_TAG) {
                            name = parser.getName();
                            if ("ambi".equals(name)) {
                                BusstatData busstat = new BusstatData();
                                // The same counting applies one level down. Each addr, mapx, mapy
                                // or other child is read by nextText, which leaves the parser on
                                // that child's end tag, so the next END_TAG seen closes ambi. For
                                // example, for <ambi><addr>A</addr><mapx>1</mapx></ambi> the loop
                                // reads A, then 1, then stops on </ambi>, and the item is added.
                                int subdepth = 1;
                                
                                while(subdepth > 0) {
                                    type = parser.next();
                                    if(type == XmlPullParser.END_TAG) {
                                        subdepth--;
                                    } else if(type == XmlPullParser.START_TAG) {
                                        name = parser.getName();
                                        if ("addr".equals(name)) {
                                            busstat.mAddr = parser.nextText();
                                        } else if ("mapx".equals(name)) {
                                            busstat.mMapX = parser.nextText();
                                        } else if ("mapy".equals(name)) {
                                            busstat.mMapY = parser.nextText();
                                        } else {
                                            // Unknown children are skipped with nextText, which
                                            // throws XmlPullParserException if they hold child
                                            // elements rather than plain text.
                                            parser.nextText();
                                        }
                                    }
                                }
                                result.mFrom.add(busstat);
                            } else {
                                // Children of from other than ambi are skipped the same way and
                                // must also be text-only.
                                parser.nextText();
                            }
                        }
                    }
                } else if ("to".equals(name)) {                 
                    // The to block follows the same steps as from, but fills mTo.
                    depth = 1;
                    
                    while (depth > 0) {
                        type = parser.next();
                        if(type == XmlPullParser.END_TAG) {
                            depth--;
                        } else  if (type == XmlPullParser.START_TAG) {
                            name = parser.getName();
                            if ("ambi".equals(name)) {
                                BusstatData busstat = new BusstatData();
                                int subdepth = 1;
                                
                                while(subdepth > 0) {
                                    type = parser.next();
                                    if(type == XmlPullParser.END_TAG) {
                                        subdepth--;
                                    } else if(type == XmlPullParser.START_TAG) {
                                        name = parser.getName();
                                        if ("addr".equals(name)) {
                                            busstat.mAddr = parser.nextText();
                                        } else if ("mapx".equals(name)) {
                                            busstat.mMapX = parser.nextText();
                                        } else if ("mapy".equals(name)) {
                                            busstat.mMapY = parser.nextText();
                                        } else {
                                            parser.nextText();
                                        }
                                    }
                                }
                                result.mTo.add(busstat);
                            } else {
                                parser.nextText();
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

}
