/*
 * Appends text or bytes to files, deletes a file and reports a file's size; the log methods build
 * their path by prefixing "/sdcard/" to the given name. cleanLog, writeLogToFile and
 * writeDataToFile are static synchronized, so none of them run at the same time.
 */
package com.draronia.abbus.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

/**
 * @Description 文件相关信息写入
 */
public final class FileWriter {

	/** 路径 */
	public static final String PATH = "/sdcard/";

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private FileWriter() {
	}

	/**
	 * 清空日志
	 */
	public static synchronized void cleanLog(String fileStr) {
		try {
			File file = new File(PATH + fileStr);
			if (file.exists())
				file.delete();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取文件大小
	 */
	public static long getFileSizes(File f) {
		// Stays 0 when the file is missing or when opening or reading it fails.
		long s = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				s = fis.available();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return s;
	}

	/**
	 * 将日志写入到sd卡上
	 */
	public static synchronized void writeLogToFile(String fileName, String log) {
		try {
			// A newline is appended, so each call adds one line.
			log += "\n";

			RandomAccessFile randomFile = new RandomAccessFile(PATH + fileName,
					"rw");
			try {
				long fileLength = randomFile.length();

				// Seeking to the current length makes "rw" mode append instead of overwrite; "rw"
				// also creates a file that does not exist yet.
				randomFile.seek(fileLength);
				randomFile.write(log.getBytes());
			} finally {
				randomFile.close();
			}

		} catch (Exception e) {

		}

	}

	/**
	 * 将数据直接追加写入到指定文件
	 */
	public static synchronized void writeDataToFile(String absoultFileName,
			byte[] bytes) {
		try {

			RandomAccessFile randomFile = new RandomAccessFile(absoultFileName,
					"rw");
			try {
				long fileLength = randomFile.length();
				randomFile.seek(fileLength);
				randomFile.write(bytes);
			} finally {
				randomFile.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
