/*
 * Static trace helpers. log2File(String) appends a line with the current time in parentheses to
 * trace.txt through FileWriter, and logWithToast delegates to it. clearTraceFile empties the file
 * once it grows past the size limit.
 */
package com.draronia.abbus.trace;

import android.location.Location;
import android.util.Log;

import com.draronia.abbus.util.io.FileWriter;
import com.draronia.common.util.DateUtil;

import java.io.File;

public class P {

	public static final String mSaveFile = "trace.txt";
	
	public static void p(String log){
	}
	
	public static void log2File(String log) {
		FileWriter.writeLogToFile(mSaveFile, "(" + DateUtil.getCurrentTime()
				+ ") "
				+ log);
	}
	
	public static void clearTraceFile(){
		File file = new File("/sdcard/"+mSaveFile);
		// 5242880 bytes is 5 × 1024 × 1024, that is 5 MiB; the log is cleared only when the file
		// is strictly larger.
		long FILE_SIZE = 5242880;
		long fileSize = FileWriter.getFileSizes(file);
		p(mSaveFile+" fileSize = "+fileSize);
		if (fileSize>FILE_SIZE) {
			FileWriter.cleanLog(mSaveFile);
		}
	}
	
	public static void log2File(String tag,String log) {
	}
	
	public static void logWithToast(String log) {
		log2File(log);
	}
	
	public static void pLocation(int i,Location loc){
		boolean isDebug = true;
		if (isDebug) {
			Log.d("temp11", "i"+loc.getLatitude()+","+ loc.getLongitude());
		}
	}
	
}
