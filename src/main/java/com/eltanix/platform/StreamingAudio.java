package com.eltanix.platform;

import android.media.AmrInputStream;
import android.media.AudioRecord;
import android.util.Xml;

import com.eltanix.common.Common;
import com.eltanix.common.QianyuInterface;
import com.eltanix.common.QianyuLog;
import com.eltanix.common.Response;
import com.eltanix.common.SRResult;
import com.eltanix.common.SRResultList;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.Vector;

/**
 * One voice input session: RecordThread records into audioData, and the upload thread started
 * with it encodes the PCM to AMR and sends it. With Common.streaming, AudioSendThread streams the
 * AMR as the chunked body of one POST and reads the reply from the same connection; otherwise
 * AudioConvertThread posts the whole recording with HttpMultipartRequest at the end. Both go to
 * "http://" + Common.serverIp + "/transcribe_audio/aid/&lt;appId&gt;/kid/&lt;keywordId&gt;/" (the
 * stream as Content-Type audio/amr, the single upload as multipart/form-data).
 *
 * <p>Reply format (UTF-8 XML; a streamed reply may hold several such messages one after another,
 * each ending with its closing tag):
 * <pre>
 * &lt;eltanix&gt;
 *   &lt;status&gt;0&lt;/status&gt;
 *   &lt;results id="LIST_ID"&gt;
 *     &lt;result id="RESULT_ID" weight="87"&gt;text&lt;/result&gt;
 *     ...
 *   &lt;/results&gt;
 * &lt;/eltanix&gt;
 * </pre>
 * status 0 means recognised, with the candidates best first; weight is 0 to 100. Nothing
 * recognised is any other status without results, e.g.
 * <code>&lt;eltanix&gt;&lt;status&gt;1&lt;/status&gt;&lt;/eltanix&gt;</code>. A status 0 reply
 * without any result is read as nothing recognised (state 1), and a reply that can't be read as
 * state -1.
 */
public class StreamingAudio {
	/** Receives the results and errors of this session. */
	QianyuInterface qyInterface;
	/** The same interface, passed to the silence detector. */
	QianyuInterface listener;
	AudioRecord recorder;
	Timer timer;
	int state;
	/** This session's upload id; Common.audioUploadId moves on when a new session starts. */
	int audioUploadId;

	/** Set by stopAll(false, ...): the upload threads give up. */
	volatile boolean cancel = false;
	/** Set by stopAll(false, ...) and by recorder errors: recording stops. */
	volatile boolean cancelled = false;
	volatile boolean recording = false;
	/** Set by RecordThread while the recorder is not recording. */
	volatile boolean stalled = false;
	/** Set when the time limit is reached on a stalled recorder: the session fails as busy. */
	volatile boolean audioStateStop = false;

	/** PCM chunks from RecordThread; pcmQueue is the same queue, read by the upload thread. */
	AudioQueue audioData = new AudioQueue();
	AudioQueue pcmQueue = audioData;
	AmrInputStream amrInputStream;
	SilenceDetector silenceDetector;
	/** Sample magnitudes collected by RecordThread. */
	Vector<Integer> energies = new Vector<Integer>();
	/** Bytes per recorder read. */
	int bufferSize;
	/** The keyword id sent with the audio. */
	int uploadParams;

	HttpURLConnection connection;
	OutputStream connOutputStream;
	InputStream connInputStream;

	private int appId;

	public StreamingAudio(QianyuInterface qyInterface, int keywordId, int appId) {
		this.qyInterface = qyInterface;
		this.listener = qyInterface;
		this.uploadParams = keywordId;
		this.appId = appId;
		this.bufferSize = Common.audioWindow;
		this.silenceDetector = new SilenceDetector();
		this.state = Common.NONE;
	}

	/**
	 * Starts a new upload id, the recording and the upload thread.
	 */
	public void startRecording() {
		Common.audioUploadId++;
		audioUploadId = Common.audioUploadId;
		state = Common.RECORDING;
		if (qyInterface != null) {
			qyInterface.setState(state);
		}
		recording = true;
		new RecordThread(this).start();
		if (Common.streaming) {
			new AudioSendThread(this).start();
		} else {
			new AudioConvertThread(this).start();
		}
	}

	/**
	 * Ends the recording, when the time limit Common.timeout is reached (StreamingTimerTask) or the
	 * user finishes. The upload thread started with the recording sends the rest and reads the
	 * reply: streamed when streaming is true, else in one upload. If the recorder stalled, the
	 * session fails as busy instead.
	 */
	void startUpload(boolean streaming) {
		QianyuLog.addLog(StreamingAudio.class, "startUpload", "streaming=" + streaming + " stalled=" + stalled);
		if (stalled) {
			audioStateStop = true;
		}
		recording = false;
	}

	/**
	 * upload true ends the recording and lets the upload go on (startUpload); false cancels the
	 * whole session and closes its connection. state is the caller's state at the stop.
	 */
	public void stopAll(boolean upload, int state) {
		this.state = state;
		if (upload) {
			startUpload(Common.streaming);
			return;
		}
		cancel = true;
		cancelled = true;
		recording = false;
		Timer t = timer;
		if (t != null) {
			t.cancel();
		}
		try {
			stopConnection();
		} catch (IOException e) {
			QianyuLog.addLog(StreamingAudio.class, e, "stopAll");
		}
	}

	void openConnection() throws IOException {
		URL url = new URL("http://" + Common.serverIp + "/transcribe_audio/aid/" + appId + "/kid/"
				+ uploadParams + "/");
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(30000);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setDoInput(true);
		c.setChunkedStreamingMode(0);
		c.setRequestProperty("Content-Type", "audio/amr");
		connection = c;
		c.connect();
	}

	void prepareUpload() throws IOException {
		connOutputStream = connection.getOutputStream();
	}

	/** Sends len bytes of data at once as one piece of the streamed body. */
	void sendData(byte[] data, int len) throws IOException {
		connOutputStream.write(data, 0, len);
		connOutputStream.flush();
	}

	/** All audio is sent; closing connOutputStream then ends the body. */
	void finishUpload() throws IOException {
		if (connOutputStream != null) {
			connOutputStream.flush();
		}
	}

	void stopConnection() throws IOException {
		HttpURLConnection c = connection;
		OutputStream os = connOutputStream;
		InputStream is = connInputStream;
		connection = null;
		connOutputStream = null;
		connInputStream = null;
		try {
			if (os != null) {
				os.close();
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				if (c != null) {
					c.disconnect();
				}
			}
		}
	}

	/**
	 * Reads one reply message in the format of the class comment. The Response's result is an
	 * SRResultList.
	 */
	public static Response parseResponse(String s) {
		SRResultList list = new SRResultList();
		int status = -1;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(s));
			String listId = "";
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if ("status".equals(tag)) {
					status = Integer.parseInt(parser.nextText().trim());
				} else if ("results".equals(tag)) {
					listId = attr(parser, "id");
				} else if ("result".equals(tag)) {
					String id = attr(parser, "id");
					int weight = Integer.parseInt(attr(parser, "weight").trim());
					list.addList(new SRResult(parser.nextText().trim(), weight, id, listId));
				}
			}
		} catch (Exception e) {
			QianyuLog.addLog(StreamingAudio.class, e, "parseResponse");
			return new Response(-1, new SRResultList());
		}
		if (status == 0 && list.getSize() == 0) {
			status = 1;
		}
		return new Response(status, list);
	}

	private static String attr(XmlPullParser parser, String name) {
		String v = parser.getAttributeValue(null, name);
		return v == null ? "" : v;
	}

	/**
	 * Turns 16-bit little-endian PCM into samples and subtracts their mean.
	 */
	static int[] eliminateDC(byte[] pcm) {
		int n = pcm.length / 2;
		int[] samples = new int[n];
		long sum = 0;
		for (int i = 0; i < n; i++) {
			samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
			sum += samples[i];
		}
		if (n > 0) {
			int mean = (int) (sum / n);
			for (int i = 0; i < n; i++) {
				samples[i] -= mean;
			}
		}
		return samples;
	}
}
