package com.eltanix.platform;

import android.util.Xml;

import com.eltanix.common.Common;
import com.eltanix.common.QianyuInterface;
import com.eltanix.common.QianyuLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * GET "http://" + Common.serverIp + "/" + path. The only kind is Common.getKeywordList, whose
 * reply lists the keyword lists the server knows:
 * <pre>
 * &lt;eltanix&gt;&lt;status&gt;0&lt;/status&gt;&lt;keyword id="3"&gt;poi&lt;/keyword&gt;...&lt;/eltanix&gt;
 * </pre>
 * On status 0 they replace QianyuSystem's keyword map and Common.initKeyword is set. Failures are
 * only logged; nothing is called back on the interface.
 */
public class HttpGetRequest implements Runnable {
	private String path;
	private int kind;

	public HttpGetRequest(String path, QianyuInterface qyInterface, int kind) {
		this.path = path;
		this.kind = kind;
	}

	public void run() {
		HttpURLConnection c = null;
		try {
			URL url = new URL("http://" + Common.serverIp + "/" + path);
			c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			Reader in = new InputStreamReader(c.getInputStream(), "UTF-8");
			try {
				if (kind == Common.getKeywordList) {
					readKeywordList(in);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			QianyuLog.addLog(HttpGetRequest.class, e, path);
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	private void readKeywordList(Reader in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in);
		Map<String, String> ids = new HashMap<String, String>();
		int status = -1;
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			if ("status".equals(parser.getName())) {
				status = Integer.parseInt(parser.nextText().trim());
			} else if ("keyword".equals(parser.getName())) {
				String id = parser.getAttributeValue(null, "id");
				ids.put(parser.nextText().trim(), id);
			}
		}
		if (status == 0) {
			QianyuSystem.keywordIds = ids;
			Common.initKeyword = true;
		}
		QianyuLog.addLog(HttpGetRequest.class, path, "status=" + status + " keywords=" + ids);
	}
}
