/*
 * Encodes queued PCM audio to AMR on a background thread and keeps the whole recording in memory
 * for one upload at the end. run wraps the shared StreamingAudio pcmQueue in a QueueInputStream
 * that feeds an AmrInputStream. It reads AMR bytes in 32-byte chunks into a local queue after the
 * header. It loops until a stop flag, a cancel, or the end of the stream after recording has
 * ended. It then joins every chunk and starts an HttpMultipartRequest on a new thread unless
 * cancelled. Progress, errors and stopping go through StreamingAudio fields and its qyInterface
 * callbacks.
 */
package com.eltanix.platform;

import android.media.AmrInputStream;
import android.os.Environment;

import com.eltanix.common.Common;
import com.eltanix.common.QianyuLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

final class AudioConvertThread extends Thread {
	/**
	 * Shared recording session: run reads its recording, cancel and audioStateStop flags, and
	 * stores the encoder on it.
	 */
	private StreamingAudio audio;

	AudioConvertThread(final StreamingAudio audio) {
		super();
		this.audio = audio;
	}

	public final void run() {
		ConcurrentLinkedQueue sendQueue = new ConcurrentLinkedQueue();
		this.setName("convert");
		// Resets cancel so the loop's exit test starts from a cleared flag.
		this.audio.cancel = false;
		QueueInputStream qis = new QueueInputStream(this.audio.pcmQueue);
		this.audio.amrInputStream = new AmrInputStream(qis);

		byte buf[] = new byte[32];

		
		// Debug-only copy of the AMR stream, written to a temp file in external storage. If the
		// file can't be created, the error is logged and conversion goes on with debugOs null.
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
			QianyuLog.addLog(StreamingAudio.class, e, "create debug file");
		}

		boolean showProgress = false;
		try {
			int amrDataLen;
			// AMR file header "#!AMR\n"
			byte[] header = { 0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A };
			sendQueue.add(header);
			if (Common.debug && debugOs != null)
				debugOs.write(header, 0, header.length);
			while (true) {
				// read may return a positive count, 0 or -1, and only positive counts are kept.
				amrDataLen = this.audio.amrInputStream.read(buf, 0, buf.length);

				if (amrDataLen > 0) {
					if (Common.debug && debugOs != null)
						debugOs.write(buf, 0, amrDataLen);
					// buf is reused on every pass, so each chunk is copied into its own array
					// before it is queued.
					byte[] rstByte = new byte[amrDataLen];
					for (int i = 0; i < amrDataLen; i++) {
						rstByte[i] = buf[i];
					}
					sendQueue.add(rstByte);

				}
				// Progress is shown once, on the first pass after recording has stopped without a
				// cancel, and showProgress keeps it from repeating.
				if (this.audio.recording == false && showProgress == false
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

				// The loop exits on a stop request, on cancel, or on -1 once recording has ended.
				// While recording is still true, -1 just loops again.
				if (this.audio.audioStateStop == true
						|| (this.audio.recording == false && amrDataLen == -1)
						|| this.audio.cancel == true) {
					break;
				}

			}
		} catch (Exception e) {
			// On a read failure the session is stopped and nothing is uploaded, though the finally
			// block still closes both streams.
			QianyuLog.addLog(StreamingAudio.class, e, "connection error");
			this.audio.stopAll(false, this.audio.state);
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

		// A stop request ends with an error message and stopAll instead of an upload.
		if (this.audio.audioStateStop == true) {
			if (this.audio.qyInterface != null) {
				this.audio.qyInterface.showError("系统忙，请稍候");
			}
			try {
				this.audio.stopAll(false, this.audio.state);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		if (showProgress == false && this.audio.cancel == false) {
			if (this.audio.qyInterface != null) {
				this.audio.qyInterface.showProgress();
			}
			QianyuLog.addLog(StreamingAudio.class, "send", "show progress 2");
		}

		// The bytes are joined in two passes: sum the chunk lengths, then copy the chunks in queue
		// order, header first. For example, a 6-byte header plus chunks of 32 and 13 gives cout
		// 51.
		Object[] rtByte = sendQueue.toArray();
		int cout = 0;
		for (int i = 0; i < rtByte.length; i++) {
			cout += ((byte[]) rtByte[i]).length;

		}
		System.out.println("total byte=" + cout);
		byte[] data2 = new byte[cout];
		int index = 0;
		for (int i = 0; i < rtByte.length; i++) {
			byte[] sa = (byte[]) rtByte[i];
			for (int j = 0; j < sa.length; j++) {
				data2[index++] = sa[j];
			}
		}
		// The upload runs on its own thread, and a cancel set during conversion prevents it.
		if (this.audio.cancel != true) {
			final HttpMultipartRequest req = new HttpMultipartRequest(this.audio.qyInterface,
					"transcribe_audio", data2, this.audio.uploadParams,  Common.appId);
			new Thread(req).start();
		}
	}
	}
