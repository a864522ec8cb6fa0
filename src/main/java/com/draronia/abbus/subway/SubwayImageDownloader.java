/*
 * Downloads one city's subway-map image over HTTP into a temporary file on external storage. The
 * file is split into byte ranges fetched by worker threads, and progress is reported through
 * Handler messages and a TaskListener. Call init first and call download only if it returns
 * INIT_STATUS_SUCESS. The expected length comes from the city record. A download counts as
 * finished when the temp file reaches that length, and the file is then renamed to the city's
 * image file.
 */
package com.draronia.abbus.subway;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draronia.abbus.util.AbbusLogUtil;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.SystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SubwayImageDownloader{
	
	private static final String TAG = "SubwayImageDownloader";
	private static final String DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private URL mUrl;
	private int mThreadAmount;
	private RandomAccessFile raf = null;
	private long mFileSize = -1;
	private volatile boolean mStop = false;
	private long mThreadLen;
	private File mTempFile;
	private long mFinishSize;
	private SubwayCityData mSubwayCity;
	private Handler mHandler;
	private TaskListener<Integer> mListener;
	private int mStatus ;
	private DownloadThread mDownloadThread;
	public static final int INIT_STATUS_SUCESS = 0;
	public static final int INIT_NO_SDCARD = 1;
	public static final int INIT_STATUS_NO_ENOUGH_SIZE = 2;
	public static final int INIT_STATUS_GET_FILE_LENGTH_FAIL = 3;

	/**
	 * Failures here are only logged. They leave mUrl or raf null, which init then reports as
	 * INIT_STATUS_GET_FILE_LENGTH_FAIL.
	 */
	public SubwayImageDownloader(Handler handler, SubwayCityData subwayCity, int threadAmount, TaskListener<Integer> listener) {
		SystemUtil.println("创建下载器，url=" + subwayCity.getUrl());
		mSubwayCity = subwayCity;
		mHandler = handler;
		mThreadAmount = threadAmount;
		mListener = listener;
		try {
			mUrl = new URL(subwayCity.getUrl());
			File dir = new File(DIR_PATH, "draronia");
			if(!dir.exists()){
				dir.mkdir();
			}
			mTempFile = new File(dir, "temp");
			raf = new RandomAccessFile(mTempFile, "rws");
		} catch (MalformedURLException e) {
			AbbusLogUtil.e(TAG, "创建URL出错，url=" + subwayCity.getUrl());
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			AbbusLogUtil.e(TAG, "创建RandomAccessFile出错");
			e.printStackTrace();
		}
	}

	public int init() {
		mStatus = INIT_STATUS_SUCESS;
		if(!Device.isHasSdcard()){
			SystemUtil.println("SubwayImageDownloader init：下载器初始化出问题");
			return INIT_NO_SDCARD;
		}
		if(mUrl == null || raf == null){
			return INIT_STATUS_GET_FILE_LENGTH_FAIL;
		}
		// The size must not be -1 and must fit in the free space reported for the card; the first
		// failed check is returned.
		mFileSize = mSubwayCity.getSize();
		if(mFileSize == -1){
			return INIT_STATUS_GET_FILE_LENGTH_FAIL;
		}
		else if(mFileSize > Device.getAvailaSizeAtSdCard()){
			return INIT_STATUS_NO_ENOUGH_SIZE;
		}
		return mStatus;
	}
	
	public void download() {
		// The per-thread length is rounded up. For size 68 and 3 threads it is (68+2)/3 = 23,
		// giving ranges 0-22, 23-45 and 46-68, so the last range may reach past the end of the
		// file.
		mThreadLen = (mFileSize + mThreadAmount - 1) / mThreadAmount;
		Message msg = new Message();
		msg.getData().putLong("totalLen", mFileSize);
		// what=1 carries totalLen before any worker starts. Workers later send what=2 with the
		// running total and what=0 on success.
		msg.what = 1;
		mHandler.sendMessage(msg);
		for (int i = 0; i < mThreadAmount; i++) {
			if(mListener != null){
				mListener.onTaskStart(mListener);
			}
			// Only a single worker is kept in mDownloadThread, so deleteDownloader can interrupt
			// only in that case; other workers stop through mStop.
			if(mThreadAmount == 1) {
				mDownloadThread = new DownloadThread(0);
				mDownloadThread.start();
			} else {
				new DownloadThread(i).start();
			}
		}
		
	}
	
	private class DownloadThread extends Thread {
		private int id;

		public DownloadThread(int id) {
			this.id = id;
		}
		@Override
		public void run() {
			SystemUtil.println("开始下载，文件大小：" + mFileSize);
			long start = id * mThreadLen;
			long end = (id * mThreadLen + mThreadLen - 1);
			// 一个线程只读取一部分文件
			SystemUtil.println("线程" + id + ": " + start + "-" + end);
			InputStream in = null;
			HttpURLConnection conn = null;
			try {
				SystemUtil.println("线程" + id + "开始下载");
				long startTime = System.currentTimeMillis();
				conn = (HttpURLConnection) mUrl.openConnection();
				conn.setConnectTimeout(3000);
				// An empty Accept-Encoding asks for no content coding, so the bytes received match
				// the requested inclusive Range.
				conn.setRequestProperty("Accept-Encoding", "");
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				in = conn.getInputStream();
				// Each worker writes its bytes starting at its own range offset in the shared temp
				// file.
				raf.seek(start);
				byte[] bit = new byte[10240];
				int len;
				while ((len = in.read(bit)) != -1) {
					raf.write(bit, 0, len);
					
					mFinishSize = mFinishSize + len;
					SystemUtil.println("长度：" + len);
					Message msg = new Message();
					msg.getData().putLong("totalFinish", mFinishSize);
					msg.what = 2;
					mHandler.sendMessage(msg);
					// mStop is checked only after each chunk is written, so a stop takes effect at
					// the next read.
					if(mStop) {
						break;
					}
				}
				SystemUtil.println("跳出下载！！！！！！！！！！！！！！！！");
				if(mListener != null){
					// Completion requires the temp file length in bytes to equal the record's
					// size.
					long length = mTempFile.length();
					if(length == mFileSize) {
						SystemUtil.println("线程" + id + "下载完毕");
						SystemUtil.println("线程" + id + "耗时：" + (System.currentTimeMillis() - startTime));
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
						mTempFile.renameTo(mSubwayCity.getDownloadImgFile());
						mListener.onTaskComplete(mListener, mStatus, null);
					} else {
						SystemUtil.println("线程" + id + "下载未完成");
						SystemUtil.println("线程" + id + "耗时：" + (System.currentTimeMillis() - startTime));
						deleteDownloader();
						mListener.onTaskComplete(mListener, mStatus, new Exception("下载未完成, 文件大小不一致"));
					}
				}
			} catch (IOException e) {
				if(mListener != null){
					deleteDownloader();
					// Reports -1 as the status instead of mStatus to mark a transfer failure.
					mListener.onTaskComplete(mListener, -1, e);
				}
				Log.e(TAG, "下载地铁线路图出错,url=" + mUrl.getPath());
				e.printStackTrace();
			}finally{
				try {
					if(in != null) {
						in.close();
					}
					if(raf != null) {
						raf.close();
					}
					if(conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets the stop flag before deleting, so running workers leave their read loops.
	 */
	public void deleteDownloader() {
		mStop = true;
		if(mDownloadThread != null){
			mDownloadThread.interrupt();
		}
		if(mTempFile != null){
			mTempFile.delete();
		}
	}
	
	public void removeListener(){
		this.mListener = null;
	}
}
