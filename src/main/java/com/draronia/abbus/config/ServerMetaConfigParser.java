/*
 * Parses a metadata XML document into a MetaServerConfig holding one ModuleVersionData for each
 * module element found anywhere in it. Each module element is read through its end tag with a
 * depth counter that fills moduleName and version; other tags are skipped.
 */
package com.draronia.abbus.config;

import com.draronia.abbus.types.ModuleVersionData;
import com.draronia.common.error.AbException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServerMetaConfigParser extends AbstractParser<MetaServerConfig> {

	@Override
	protected MetaServerConfig parseInner(XmlPullParser parser) throws IOException,
			XmlPullParserException, AbException {
		parser.require(XmlPullParser.START_TAG, null, null);
		MetaServerConfig config = new MetaServerConfig();
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String nodeName = parser.getName();
				if("module".equals(nodeName)){
				    ModuleVersionData item = new ModuleVersionData();
				    config.add(item);
				    // Starts at 1 for the module start tag; nextText() leaves the parser on the
				    // child's end tag, so each child adds and removes one level in the same pass.
				    int level =1;
				    while(level>0&&parser.next()!=XmlPullParser.END_DOCUMENT){
				        if (parser.getEventType() == XmlPullParser.START_TAG) {
				            level++;
				            nodeName = parser.getName();
				            if("moduleName".equals(nodeName)){
				                item.moduleName = parser.nextText();
				            }else if("version".equals(nodeName)){
				                item.version = parseInt(parser.nextText(), 0);
				            }
				        }
				        if (parser.getEventType() == XmlPullParser.END_TAG) {
                            level--;
                        }
				    }
				}
			}
		}
		return config;
	}
}
