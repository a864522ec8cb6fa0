/*
 * Records 8 kHz mono 16-bit PCM from the microphone on its own urgent-audio thread and feeds it to
 * a StreamingAudio's shared AudioQueue. Each read is copied into a fresh buffer, DC-filtered,
 * sampled for energy and checked by the silence detector. Recording stops when the detector
 * reports a timeout, the session is cancelled, or the recording flag is cleared elsewhere. Every
 * exit cancels the timeout timer, releases the recorder and marks the queue finished, so a reader
 * knows the stream has ended.
 */
package com.eltanix.platform;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.eltanix.common.Common;
import com.eltanix.common.QianyuLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;

final class RecordThread extends Thread {
	
	/////////
	// members
	
	private StreamingAudio audio; 
	
	/////////
	// business
	
	RecordThread(StreamingAudio a) {
		audio = a;
	}

	@Override
	public final void run() {
		setName("record");
		// Resetting the background energy makes SilenceDetector recalibrate from the first
		// samples, and it keeps energy sampling off until that calibration is done.
		Common.bgEnergy = -1;
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		byte[] rawBuffer = new byte[audio.bufferSize]; 
                    
        audio.timer = new Timer(); 
        StreamingTimerTask timertask = new StreamingTimerTask(audio);
        // The task fires once after Common.timeout; every exit path below cancels this timer.
        audio.timer.schedule(timertask, Common.timeout);
        
        audio.stalled = false;
         
        FileOutputStream itos = null;
        
        if (Common.debug) {
	        try {
	        	File sdDir = Environment.getExternalStorageDirectory();
	        	File tempFile = File.createTempFile(Common.PREFIX+"_streaming", ".pcm", sdDir);
	            itos = new FileOutputStream(tempFile);
	        } catch(Exception x) { 
	        	x.printStackTrace();
	        }
        }
        
        try {
        	// The recorder's internal buffer is twice the bufferSize bytes that each read below
        	// asks for.
        	audio.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, audio.bufferSize*2);
        	
            // The state is rechecked twice, 100 ms apart, so setup waits about 200 ms at most
            // before giving up.
            if (audio.recorder.getState() != AudioRecord.STATE_INITIALIZED) { 
            	for (int i = 0; i < 2; i++) {
            		Thread.sleep(100);
            		if (audio.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            			break;
            		}
            	}
            	// This failure path returns before the later try/finally, so it repeats the full
            	// cleanup itself: cancel, stop the timer, finish the queue, release the recorder,
            	// close the debug file.
            	if (audio.recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            		// error
            		audio.cancelled = true;
            		
            		if (audio.timer != null) {
            	        audio.timer.cancel();
            	        audio.timer = null;
            		}
            		synchronized (audio.audioData) {
            			audio.audioData.setFinished();
            		}

                	if (audio.listener != null) {
                		audio.listener.showError("系统忙，请稍候-1");
                	}

		            if (audio.recorder != null) {
		            	audio.recorder.release();
		            	audio.recorder = null;
		            }
	            
		            if (itos != null) {
		            	try {
		            		itos.close();
		            	} catch (Exception x) {
		            		QianyuLog.addLog(StreamingAudio.class, x,"can't close debug file");
		            	}
		            }
		            return;
            	}
            } 
            
            audio.recorder.startRecording();            
        } catch (Exception e) {
        	// After this cleanup execution falls through. The recorder is now null, so the loop
        	// below never runs and the finally block repeats the rest of the cleanup.
        	QianyuLog.addLog(StreamingAudio.class, e,"4");
        	
        	if (audio.recorder != null) {
        		try {
					audio.recorder.release();
					audio.recorder = null;
				} catch (Exception x) {
					QianyuLog.addLog(StreamingAudio.class, x,"can't stop recorder");
				}
        	}
        	
	        audio.cancelled = true;
			if (audio.timer != null) {
		        audio.timer.cancel();
		        audio.timer = null;
			}
			
			synchronized (audio.audioData) {
				audio.audioData.setFinished();
			}
        	
        	if (audio.listener != null) {
        		audio.listener.showError(e.toString() + "can't create AudioRecord");
        	}
        }
        
        try {
        	audio.recording = true;
	        
	        while (audio.recording && audio.recorder != null) {
	        	int bytesRead = 0;
	        	
	        	// When not recording, the byte count stays 0, nothing is queued, and the loop tries
	        	// again.
	        	if (audio.recorder != null && audio.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
	        		bytesRead = audio.recorder.read(rawBuffer, 0, audio.bufferSize);
	        	} else {
	        		QianyuLog.addLog(StreamingAudio.class, "record"+audio.recorder + " " + audio.recorder.getRecordingState(),"record state wrong");
	        		
	                audio.stalled = true;
        		}
	        	
	        	if (bytesRead > 0) {
        			// A new array of exactly bytesRead bytes is needed because rawBuffer is reused
        			// by the next read while the queue keeps this reference.
        			byte[] buffer = new byte[bytesRead];
        			System.arraycopy(rawBuffer, 0, buffer, 0, bytesRead);
        			
		        	if (Common.debug && itos != null) {
			        	itos.write(buffer, 0, bytesRead);
		        	}
		        	
		        	int[] shortBuffer = StreamingAudio.eliminateDC(buffer);
		        	// One absolute sample value is recorded every Common.audioSampleRate entries.
		        	// For example, a stride of 100 over 1600 values takes indices 0, 100 … 1500,
		        	// which is 16 values.
		        	for (int low = 0; low < shortBuffer.length; low+=Common.audioSampleRate) {
		        		if (Common.bgEnergy != -1) {
			        		Integer val = new Integer(Math.abs(shortBuffer[low]));
			        		audio.energies.add(val);
		        		}
		        	}

		        	// The buffer that triggers the stop is still queued below, so the last chunk
		        	// before silence or cancel reaches the reader.
		        	if (audio.silenceDetector.hasSilenceTimeout(shortBuffer, audio.listener) || audio.cancelled) {
		        		QianyuLog.addLog(StreamingAudio.class,"set recording=false 1 cancel="+audio.cancelled, "cancel="+audio.cancelled);
				        audio.recording = false;
		        	}
		        	audio.audioData.add(buffer);
	        	}
	        }
	        
	        if (Common.debug && itos != null) {
	        	itos.close();
            }
	    } catch (Exception e) {
        	QianyuLog.addLog(StreamingAudio.class, e,"record");
        	if (audio.listener != null) {
        		audio.listener.showError("record: " +e.toString());
        	}
        } finally {
    		// This runs after a normal loop exit and after an exception, so the timer, debug file
    		// and recorder are always released here.
    		if (audio.timer != null) {
    	        audio.timer.cancel();
    	        audio.timer=null;
    		}
    		
    		if (itos != null) {
    			try {
    				itos.close();
    			} catch (Exception e) {
    				QianyuLog.addLog(StreamingAudio.class, e,"can't close debug file");
    			}
    		}
            	
            if (audio.recorder != null) {
        		try {
        			// The recorder is stopped only while it is still recording; it is always
        			// released.
        			if (audio.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
        				audio.recorder.stop();
        			}
					audio.recorder.release();
        			audio.recorder = null;
				} catch (Exception e) {
					QianyuLog.addLog(StreamingAudio.class, e,"can't stop 2");
				}
            }
            
    		// Finishing the queue and clearing recording happen together under the queue's lock.
    		synchronized (audio.audioData) {
    			audio.audioData.setFinished();
    			QianyuLog.addLog(StreamingAudio.class,"set recording=false 2","audioData.setFinish();");
    			audio.recording = false;
    		}
    		
	        System.gc(); 
        }
        
        QianyuLog.addLog(StreamingAudio.class, "record","finish record");
	}
}
