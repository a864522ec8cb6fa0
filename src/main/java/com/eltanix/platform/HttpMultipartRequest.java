package com.eltanix.platform;

import com.eltanix.common.Common;
import com.eltanix.common.QianyuInterface;
import com.eltanix.common.QianyuLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs data as multipart/form-data (part "data", plus the field "uid") to
 * "http://" + Common.serverIp + "/" + kind + "/aid/" + appId + "/kid/" + keywordId + "/". kind is
 * "transcribe_audio" (a whole AMR recording), "user_selection" (the screen's choices as XML) or
 * "debug_log". Only a transcribe_audio reply is read: it is parsed by
 * StreamingAudio.parseResponse and given to the interface, unless a newer upload has started
 * since.
 */
public class HttpMultipartRequest implements Runnable {
	private static final String BOUNDARY = "----eltanix-boundary-7d93a1";

	private QianyuInterface qyInterface;
	private String kind;
	private byte[] data;
	private int keywordId;
	private int appId;
	private int audioUploadId;

	public HttpMultipartRequest(QianyuInterface qyInterface, String kind, byte[] data, int keywordId,
			int appId) {
		this.qyInterface = qyInterface;
		this.kind = kind;
		this.data = data;
		this.keywordId = keywordId;
		this.appId = appId;
		this.audioUploadId = Common.audioUploadId;
	}

	public void run() {
		boolean transcribe = "transcribe_audio".equals(kind);
		HttpURLConnection c = null;
		try {
			URL url = new URL("http://" + Common.serverIp + "/" + kind + "/aid/" + appId + "/kid/"
					+ keywordId + "/");
			c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream os = c.getOutputStream();
			os.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"uid\"\r\n\r\n"
					+ Common.userDeviceId + "\r\n"
					+ "--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"data\"; filename=\"" + kind + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			os.write(data);
			os.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			os.close();

			InputStream is = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			is.close();
			String reply = body.toString("UTF-8");
			QianyuLog.addLog(HttpMultipartRequest.class, kind, reply);

			if (transcribe && qyInterface != null && audioUploadId == Common.audioUploadId) {
				qyInterface.showSRResult(StreamingAudio.parseResponse(reply), true);
			}
		} catch (Exception e) {
			QianyuLog.addLog(HttpMultipartRequest.class, e, kind);
			if (transcribe && qyInterface != null && audioUploadId == Common.audioUploadId) {
				qyInterface.showError("网络失败");
			}
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
