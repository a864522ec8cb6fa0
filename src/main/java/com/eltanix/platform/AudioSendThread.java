/*
 * Streams a recording to the server while it is being encoded, then reads back recognition
 * results. run opens the connection through StreamingAudio, retrying once after 100 ms. It encodes
 * the shared pcmQueue to AMR and sends it with sendData in batches of at least 256 bytes, keeping
 * a copy of every sent piece in sendQueue. After the loop it finishes the upload, reads the reply,
 * and hands each parsed message to qyInterface. If reading the reply throws an IOException, the
 * saved bytes are resent as one HttpMultipartRequest. Many callbacks check that
 * Common.audioUploadId still equals the session's audioUploadId, and a mismatch is logged as an
 * old request.
 */
package com.eltanix.platform;

import android.media.AmrInputStream;
import android.os.Environment;

import com.eltanix.common.Common;
import com.eltanix.common.QianyuLog;
import com.eltanix.common.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentLinkedQueue;

final class AudioSendThread extends Thread {
	private StreamingAudio audio;

	/**
	 * Holds every byte sent to the connection, in order, so the whole upload can be rebuilt and
	 * resent as one request if reading the reply fails.
	 */
	private ConcurrentLinkedQueue sendQueue;

	public AudioSendThread(final StreamingAudio audio) {
		super();
		this.sendQueue = new ConcurrentLinkedQueue();
		this.audio = audio;
	}

	public final void run() {
		this.setName("Send");

		// openConnection comes before prepareUpload. On failure the connection is closed and both
		// calls are tried once more after 100 ms, unless cancel is set.
		try {
			this.audio.openConnection();
			this.audio.prepareUpload();
		} catch (Exception e) {
			QianyuLog.addLog(StreamingAudio.class, e, "can't open connection 1");

			try {
				this.audio.stopConnection();
			} catch (Exception e1) {
				QianyuLog.addLog(StreamingAudio.class, e,
						"can't open connection 1 close connection");
			}

			try {
				Thread.sleep(100);
				if (!this.audio.cancel) {
					this.audio.openConnection();
					this.audio.prepareUpload();
				} else {
					return;
				}
			} catch (Exception e1) {
				// After a second failure, cancel is set and the RETRY state is pushed to the
				// interface before the network error is shown and the connection closed.
				this.audio.cancel = true;
				this.audio.state = Common.RETRY;
				this.audio.qyInterface.setState(this.audio.state);
				if (Common.debug) {
					this.audio.qyInterface.showError("网络连接失败-0");
				} else {
					this.audio.qyInterface.showError("网络失败");
				}
				QianyuLog.addLog(StreamingAudio.class, e1,
						"can't open connection 2");
				try {
					this.audio.stopConnection();
				} catch (Exception ee) {
					QianyuLog.addLog(StreamingAudio.class, e1,
							"can't open connection 2 close connection");
				}
				return;
			}
		}
		// Encoding starts only after the connection is ready, so audio recorded meanwhile waits in
		// pcmQueue.
		QueueInputStream qis = new QueueInputStream(this.audio.pcmQueue);
		this.audio.amrInputStream = new AmrInputStream(qis);

		byte buf[] = new byte[32];

		FileOutputStream debugOs = null;
		try {
			if (Common.debug) {
				File outFile = null, file = Environment
						.getExternalStorageDirectory();
				outFile = File.createTempFile(Common.PREFIX + "_streaming",
						".amr", file);
				debugOs = new FileOutputStream(outFile);

			}

		} catch (Exception e) {
			QianyuLog.addLog(StreamingAudio.class, e, "can't amr debug");
		}

		byte[] rstByte;
		boolean showProgress = false;
		// amrQueue holds chunks not yet sent, and sendFrameLen is their total byte count.
		AudioQueue amrQueue = new AudioQueue();
		int temp = 0;
		try {
			int sendFrameLen, amrDataLen;
			sendFrameLen = 0;
			// AMR file header "#!AMR\n"
			byte[] header = { 0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A };
			this.sendQueue.add(header);
			// The header is sent at once and also kept in sendQueue so that a resend starts with
			// it.
			this.audio.sendData(header, header.length);
			if (Common.debug && debugOs != null)
				debugOs.write(header, 0, header.length);
			while (true) {
				amrDataLen = this.audio.amrInputStream.read(buf, 0, buf.length);

				if (amrDataLen > 0) {
					if (Common.debug && debugOs != null)
						debugOs.write(buf, 0, amrDataLen);
					rstByte = new byte[amrDataLen];
					for (int i = 0; i < amrDataLen; i++) {
						rstByte[i] = buf[i];
					}
					if (rstByte.length != 0) {
						amrQueue.add(rstByte);
					}
					sendFrameLen += amrDataLen;
					// A batch is flushed once pending bytes reach 256. Eight full 32-byte reads
					// give exactly 256; after shorter reads a batch can overshoot, for example 250
					// + 32 = 282.
					if (sendFrameLen >= 256) {
						temp++;
						System.out.println("lll=" + temp);
						rstByte = new byte[sendFrameLen];
						Object[] amrArray = amrQueue.toArray();
						int tempValue = 0;
						for (int i = 0; i < amrArray.length; i++) {
							byte[] sa = (byte[]) amrArray[i];
							System.arraycopy(sa, 0, rstByte, tempValue,
									sa.length);
							tempValue += sa.length;
						}
						this.sendQueue.add(rstByte);
						this.audio.sendData(rstByte, sendFrameLen);
						// amrQueue is cleared after copying so the next batch starts empty, while
						// sendQueue keeps this batch for a possible resend.
						amrQueue.clear();
						sendFrameLen = 0;
					}

				}

				if (this.audio.recording == false
						&& showProgress == false
						&& this.audio.cancel == false) {
					QianyuLog
							.addLog(
									StreamingAudio.class,
									"send",
									"show progress 1 "
											+ "recording="
											+ this.audio.recording
											+ "amrDataLen="
											+ amrDataLen
											+ "cancel="
											+ this.audio.cancel
											+ "Common.audioUploadId="
											+ Common.audioUploadId
											+ "audioUploadId="
											+ this.audio.audioUploadId);
					if (this.audio.qyInterface != null) {
						this.audio.qyInterface.showProgress();
					}
					showProgress = true;
				}

				QianyuLog.addLog(
						StreamingAudio.class,
						"send",
						"recording="
								+ this.audio.recording
								+ "amrDataLen="
								+ amrDataLen
								+ "cancel="
								+ this.audio.cancel
								+ "Common.audioUploadId="
								+ Common.audioUploadId + "audioUploadId="
								+ this.audio.audioUploadId);
				// The loop continues (empty branch) while not stopped, not cancelled, still the
				// current upload, and either still recording or still getting data. A read of 0 or
				// -1 after recording ends leaves the loop.
				if (this.audio.audioStateStop == false
						&& (this.audio.recording == true || amrDataLen > 0) &&
						this.audio.cancel == false
						&& Common.audioUploadId == this.audio.audioUploadId) {

				} else {
					QianyuLog.addLog(StreamingAudio.class, "send", "done while");

					// The pending tail is flushed on every exit, even with 0 bytes, so data under
					// 256 bytes is not lost.
					rstByte = new byte[sendFrameLen];
					int i;
					int tempValue = 0;

					Object[] amrArray = amrQueue.toArray();

					for (i = 0; i < amrArray.length; i++) {
						byte[] sa = (byte[]) amrArray[i];
						System.arraycopy(sa, 0, rstByte, tempValue,
								sa.length);
						tempValue += sa.length;
					}
					this.sendQueue.add(rstByte);
					this.audio.sendData(rstByte, sendFrameLen);
					break;
				}

			}
		} catch (FileNotFoundException e) {
			// Both catch blocks stop the session only if this is still the current upload, and
			// return without reading a reply.
			QianyuLog.addLog(StreamingAudio.class, e, "fileNotFounb");

			if (Common.audioUploadId == this.audio.audioUploadId) {
				if (this.audio.qyInterface != null) {
					if (Common.debug) {
						this.audio.qyInterface.showError("网络连接失败-1");
					} else {
						this.audio.qyInterface.showError("网络失败");
					}
				} else {
					QianyuLog.addLog(StreamingAudio.class, e, "oldrequest1");
				}
				this.audio.stopAll(false, this.audio.state);
			}
			return;
		} catch (Exception e) {
			QianyuLog.addLog(StreamingAudio.class, e, "connection error");

			if (Common.audioUploadId == this.audio.audioUploadId) {
				if (this.audio.qyInterface != null) {
					if (Common.debug) {
						this.audio.qyInterface.showError("网络传输失败");
					} else {
						this.audio.qyInterface.showError("网络失败-0");
					}
				} else {
					QianyuLog.addLog(StreamingAudio.class, e,
							"qyinterface==null");
				}
				this.audio.stopAll(false, this.audio.state);
			} else {
				QianyuLog.addLog(StreamingAudio.class, e, "oldrequest2");
			}
			return;
		} finally {

			try {
				if (Common.debug && debugOs != null) {
					debugOs.close();
				}

				this.audio.amrInputStream.close();
				qis.close();

			} catch (Exception e) {
				QianyuLog
						.addLog(StreamingAudio.class, e,
								"close amr audio streraming");
			}
		}

		// The finally block has already closed the encoder, and a stop request ends here with a
		// busy message instead of finishing the upload.
		if (this.audio.audioStateStop == true) {
			if (this.audio.qyInterface != null) {
				this.audio.qyInterface.showError("系统忙，请稍候");
			}
			try {
				this.audio.stopAll(false, this.audio.state);
			} catch (Exception e) {
				QianyuLog.addLog(StreamingAudio.class, e, "audioStateStop=true");
			}
			return;
		} else {
			if (showProgress == false && Common.audioUploadId == this.audio.audioUploadId
					&&
					this.audio.cancel == false) {
				if (this.audio.qyInterface != null) {
					this.audio.qyInterface.showProgress();
				}

				QianyuLog.addLog(StreamingAudio.class, "send",
						"show progress 2");
			}

			try {
				// finishUpload completes the request before the output stream is closed and
				// cleared, and only then is the response read.
				this.audio.finishUpload();
				if (this.audio.connOutputStream != null)
					this.audio.connOutputStream.close();
				this.audio.connOutputStream = null;
			} catch (Exception e) {
				if (this.audio.qyInterface != null) {
					this.audio.qyInterface.showError("网络失败-1");
				} else {
					QianyuLog.addLog(StreamingAudio.class, e, "oldrequest2");
				}
				this.audio.stopAll(false, this.audio.state);
				return;
			}
			String remessage;
			Response r;
			StringBuffer text = new StringBuffer();
			int len;
			boolean returnMainActivity = false;
			InputStreamReader inputs;
			BufferedReader br;
			// The reply arrives 16 chars at a time. Text accumulates until "</eltanix>" appears.
			// Everything up to and including that tag is parsed as one message, and the rest stays
			// in text for the next read.
			final char[] buffer = new char[16];
			try {
				if (this.audio.connection != null) {
					this.audio.connInputStream = this.audio.connection.getInputStream();
					inputs = new InputStreamReader(this.audio.connInputStream, "UTF-8");
					br = new BufferedReader(inputs);
					int touch;
					int nextTouchCharIdx;
					// Reading stops early when cancel is set, and any unfinished message left in
					// text is dropped.
					while ((len = br.read(buffer, 0, buffer.length)) != -1
							&& (this.audio.cancel == false)) {
						text.append(buffer, 0, len);
						remessage = text.toString();
						touch = remessage.indexOf("</eltanix>");
						if (touch != -1) {
							QianyuLog.addLog(StreamingAudio.class,
									"readFromServer=", remessage);
							// Only the first complete message in text is taken per read. For
							// example, with text "abcd</eltanix>ef", touch is 4 and
							// nextTouchCharIdx is 14, so the first 14 chars are parsed and "ef"
							// stays.
							nextTouchCharIdx = touch
									+ (("</eltanix>").length());

							remessage = text.substring(0, nextTouchCharIdx);
							text.delete(0, nextTouchCharIdx);

							r = this.audio.parseResponse(remessage);
							// Only state 0 responses are shown. returnMainActivity is false before
							// the first one, so showSRResult gets true once and false after that.
							if (r.getState() == 0 && this.audio.cancel == false) {
								if (this.audio.qyInterface != null
										&& Common.audioUploadId == this.audio.audioUploadId) {
									this.audio.qyInterface.showSRResult(r,
											!returnMainActivity );
								} else {
									QianyuLog.addLog(StreamingAudio.class,
											"get data", "oldrequest3");

								}
								returnMainActivity = true;
							}
						}
					}
				} else {
					QianyuLog.addLog(StreamingAudio.class, "Send", "Conn==null");
					return;
				}
			} catch (FileNotFoundException e) {

				QianyuLog.addLog(StreamingAudio.class, e, "send");
				if (Common.audioUploadId == this.audio.audioUploadId && this.audio.qyInterface != null) {
					this.audio.qyInterface.showError("网络连接失败-2");
				} else {
					QianyuLog.addLog(StreamingAudio.class, e, "oldrequest4");
				}
				return;
			} catch (IOException e) {
				QianyuLog.addLog(StreamingAudio.class, e, "io1");
				if (Common.audioUploadId == this.audio.audioUploadId && this.audio.qyInterface != null) {

					QianyuLog.addLog(StreamingAudio.class, e, "retry send data");
					int cout = 0;
					Object[] rtByte = this.sendQueue.toArray();
					for (int i = 0; i < rtByte.length; i++) {
						cout += ((byte[]) rtByte[i]).length;

					}
					byte[] data2 = new byte[cout];
					int index = 0;
					for (int i = 0; i < rtByte.length; i++) {
						byte[] sa = (byte[]) rtByte[i];
						for (int j = 0; j < sa.length; j++) {
							data2[index++] = sa[j];
						}
					}
					if (this.audio.cancel == true) {
						return;
					}
					final HttpMultipartRequest req = new HttpMultipartRequest(
							this.audio.qyInterface, "transcribe_audio", data2,
							this.audio.uploadParams, Common.appId);
					new Thread(req).start();
				} else {
					QianyuLog.addLog(StreamingAudio.class, e, "oldrequest5");

					return;
				}
				return;
			} catch (Exception e) {
				QianyuLog.addLog(StreamingAudio.class, e, "send2");
				if (Common.audioUploadId == this.audio.audioUploadId && this.audio.qyInterface != null) {
					this.audio.qyInterface.showError("识别失败-0");

				} else {
					QianyuLog.addLog(StreamingAudio.class, e, "oldrequest6");
				}
				return;
			} finally {
				try {
					this.audio.stopConnection();
				} catch (Exception e) {
					QianyuLog.addLog(StreamingAudio.class, e,
							"stopConnection final");

				}
			}

			// If no result was shown for the current, uncancelled upload, recognition failure is
			// reported.
			if (returnMainActivity == false && this.audio.cancel == false
					&& Common.audioUploadId == this.audio.audioUploadId) {
				this.audio.qyInterface.showError("识别失败");
			} else {
				QianyuLog.addLog(StreamingAudio.class, "send 0",
						"updateUI=" + returnMainActivity + "cancel="
								+ this.audio.cancel);
			}
			QianyuLog.addLog(StreamingAudio.class, "Send", "Send finish");
		}
	}
}
