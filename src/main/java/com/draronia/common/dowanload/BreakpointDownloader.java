/*
 * Downloads one URL into a local file with HTTP Range requests, resuming from stored progress. The
 * constructor derives the final file, a .downloading file that receives the bytes and a .temp file
 * that holds one long per worker with the bytes it has finished. download() starts DownloadThread
 * workers that each read their counter, request the rest of their range, write chunks at the
 * matching offset and update the counter after every chunk. Progress, finish and error reports
 * reach the caller's Handler as Messages carrying the URL. pause() sets a shared flag and closes
 * the live connection; renaming the .downloading file is left to
 * convertDonwloadingFileToFinalFile().
 */
package com.draronia.common.dowanload;

import android.os.Handler;
import android.os.Message;

import com.draronia.abbus.offlinedata.DownloadLog;
import com.draronia.abbus.offlinedata.OfflineData;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.util.AbbusLogUtil;
import com.draronia.common.util.Device;
import com.draronia.common.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

    public class BreakpointDownloader {
    	
    	
    	/**初始化无SD卡*/
    	public static final int INIT_NO_SDCARD = 2;
    	/**初始化无文件大小*/
    	public static final int INIT_STATUS_NO_FILE_SIZE = 1;
    	/**初始化文件大小大于内存*/
    	public static final int INIT_STATUS_NO_ENOUGH_SIZE = 3;
    	/**初始化成功*/
    	public static final int INIT_STATUS_SUCESS = 0;
    	
    	/**handler更新下载进度*/
    	public static final int MSG_DOWNLOAD_UPDATE_PERCENT = 2;
    	/**handler下载成功*/
    	public static final int MSG_DOWNLOAD_FINISH = 0;
    	/**handler下载发生异常*/
    	public static final int MSG_DOWNLOAD_EXCEPTION_OCCURED = 3;
    	
    	/**已经完成的长度对应的key*/
    	public static final String DOWNLOAD_TOTAL_FINISH = "download_total_finish";
    	/**下载状态对应的key*/
    	public static final String DOWNLOAD_STATUS = "download_pause_status";
    	/**下载线程对应的key*/
    	public static final String DOWNLOAD_THREAD_ID = "download_thread_id";
    	/**下载完成的线程对应的key*/
    	public static final String DOWNLOAD_THREAD_FINISH = "download_thread_finish";
    	/**下载地址对应的key*/
    	public static final String DOWNLOAD_URL = "download_url";
    		
    	
        /**下载的线程数,仅仅支持设置为1*/
        private static final int MAX_THREAD_COUNT = 1;
        /**下载连接超时时间 MS*/
        private static final int CONNECT_TIME_OUT = 20 * 1000;
        /**下载读取超时时间 MS*/
        private static final int READ_TIME_OUT = 20 * 1000;
        /**下载缓冲区大小 byte*/
        private static final int BUFFER_SIZE = 80 * 1024;        
    	
        /**
         * Workers of the current download() call; the list is rebuilt on each call because a
         * started Thread cannot be started again.
         */
        public List<DownloadThread> mDownloadThreads  = new ArrayList<DownloadThread>();
        
	    /**
	     * Total bytes expected; when the constructor gets a size of zero or less it asks the
	     * server, and -1 then means the size is unknown.
	     */
	    private long mFileSize ;
	    private String mUrl;
	    private String mFileSavePath;
	    /**
	     * Bytes finished across all workers, including progress restored from the .temp file;
	     * changed only inside blocks synchronized on this downloader.
	     */
	    private long mTotalFinish;
	    /**
	     * Set by pause() and cleared by download(); workers check it to leave their read loop.
	     */
	    private boolean mIsPause;
	    private Handler mHandler;
	    private long mBegin;
	    /**
	     * Bytes in each worker's range: the file size divided by the thread count, rounded up.
	     */
	    private long mThreadLen;
	    /**
	     * Connection and stream of the most recently started worker, kept in fields so pause() can
	     * close them from another thread.
	     */
	    private HttpURLConnection mConn = null;
	    private InputStream mInputStream = null;
	    private NetWorker mNetWorker;
	    private File mTempFile;
	    private File mFinalFile;
	    private File mDownloadingFile;
	    private String mFinalFileName;
	    private int mInitStatus;
	    public BreakpointDownloader(String url, long fileSize, String fileSavePath, Handler handler){
	    	mUrl = url;
	    	mFileSize = fileSize;
	    	mFileSavePath = fileSavePath;
	    	mHandler = handler;
	    	mNetWorker = new NetWorker(mUrl);
	    	if( mUrl != null ){
	    		// Makes a blocking HTTP request for the size when none was given; NetWorker
	    		// returns -1 on failure, which init() later reports as INIT_STATUS_NO_FILE_SIZE.
	    		if(mFileSize <= 0) mFileSize = mNetWorker.getFileSize();
	    		// Takes the text from the last '/' to the end, keeping that slash.
	    		String fileName = mUrl.substring(mUrl.lastIndexOf("/"));
	    		// Drops the last underscore part when it lies before the last dot, e.g.
	    		// /app_v2.apk gives newFileName _v2 and final name /app.apk; replace() removes
	    		// every occurrence of that part.
	    		if( fileName.lastIndexOf("_") >= 0 && fileName.lastIndexOf("_") < fileName.lastIndexOf(".") ){
	    			String newFileName = fileName.substring(fileName.lastIndexOf("_"),fileName.lastIndexOf("."));
		    		mFinalFileName = fileName.replace(newFileName, "");
	    		}else{
	    			mFinalFileName = fileName;
	    		}
	    		
	    			    			    		
	    		// A failure to create the directory is only logged and construction goes on.
	    		File dir = new File(mFileSavePath);
		    	if(!dir.exists()){
		    		try{
		    			boolean gen = dir.mkdirs();
			    		if(gen){
			    			P.p("创建目录" + mFileSavePath + "成功");
			    		}else{
			    			P.p("创建目录" + mFileSavePath + "失败");
			    		}
		    		}catch(Exception e){
		    			P.p("创建目录" + mFileSavePath + "发生异常:" + e.toString());
		    		}		    		
		    	}else{
		    		P.p("目录" + mFileSavePath + "已经存在");
		    	}
	    		
	    		mFinalFile = new File(dir, mFinalFileName);
	    		P.log2File("创建下载成功的最终文件:" + mFinalFile.getAbsolutePath());
	    		// The .downloading and .temp files are named after the final file's path, so all
	    		// three share one directory.
	    		mDownloadingFile = new File(mFinalFile.getAbsolutePath() + ".downloading");
	    		P.log2File("创建下载中文件:" + mDownloadingFile.getAbsolutePath());
	    		mTempFile = new File(mFinalFile.getAbsolutePath() + ".temp");
	    		P.log2File("创建下载临时文件:" + mTempFile.getAbsolutePath());
	    	}
	    }
		/**
		 * Checks preconditions before download(): returns INIT_NO_SDCARD when Device.isHasSdcard()
		 * is false, INIT_STATUS_NO_FILE_SIZE when the size is -1, INIT_STATUS_NO_ENOUGH_SIZE when
		 * the size exceeds Device.getAvailaSizeAtSdCard(), and INIT_STATUS_SUCESS otherwise.
		 */
		public int init(){
	    	mInitStatus = INIT_STATUS_SUCESS;
	    	if( !Device.isHasSdcard() ){
	    		return INIT_NO_SDCARD;
	    	}else{
	    		if( mFileSize == -1 ){
	    			return INIT_STATUS_NO_FILE_SIZE;
	    		}else if(mFileSize > Device.getAvailaSizeAtSdCard()){
	    			return INIT_STATUS_NO_ENOUGH_SIZE;
	    		}
	    	}
	    	return mInitStatus;
	    }
	    
    	/**
    	 * Reports a failure only while not paused, so a read broken by pause() closing the stream
    	 * sends no error; it pauses first, which keeps later failures silent, then sends
    	 * MSG_DOWNLOAD_EXCEPTION_OCCURED with OfflineData.STATUS_PAUSE_TIMEOUT_EXCEPTION and the
    	 * URL.
    	 */
    	private void dealExceptionOccured(){
    		if(  !isPause() ){
    			pause();
    			Message msg = new Message();
    			msg.getData().putInt(DOWNLOAD_STATUS, OfflineData.STATUS_PAUSE_TIMEOUT_EXCEPTION);
    			msg.getData().putString(DOWNLOAD_URL, mUrl);
    			msg.what = MSG_DOWNLOAD_EXCEPTION_OCCURED;
    			mHandler.sendMessage(msg);
    		}
    	}
    	
	    /**
	     * Logs the caller's stack trace, sets the pause flag, then closes the current stream and
	     * connection on a new thread. The fields are copied to finals first so that thread acts on
	     * the connection live at the time of the call. Closing them ends a worker's blocked read;
	     * the exception it raises is then ignored by dealExceptionOccured() because the flag is
	     * already set.
	     */
	    public void pause(){
	    	DownloadLog.log2File("(BreakpointDownloader):调用pause暂停下载");
			DownloadLog.log2File("(BreakpointDownloader):" + Utils.getStackTrace(new Exception()));
			mIsPause = true;
			final InputStream inputStream = mInputStream;
			final HttpURLConnection conn = mConn;
			new Thread(){
				public void run(){
					if(inputStream != null){
			    		try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
			    	}	
					if(conn != null){
						conn.disconnect();
			    	}
				}
			}.start();
			
		}
	
		//下载
	    public void download() {
	    	// Reset to zero because each worker adds back the progress it reads from the .temp
	    	// file.
	    	mTotalFinish = 0;
	    	
	    	mBegin = System.currentTimeMillis();
	    	mIsPause = false;
	    	// Ceiling division; with one thread and a size of 1000 bytes the range length is 1000,
	    	// covering offsets 0 to 999.
	    	mThreadLen = (mFileSize + MAX_THREAD_COUNT - 1) / MAX_THREAD_COUNT;
	        try {
	        	// An existing .temp file is kept so its counters resume the download; only a new
	        	// one is filled with zero counters, 8 bytes per thread.
	        	if( !mTempFile.exists() ){
					RandomAccessFile rasfTemp = new RandomAccessFile(mTempFile, "rws");
					for (int i = 0; i < MAX_THREAD_COUNT; i++) {
						rasfTemp.writeLong(0L);
					}
					rasfTemp.close();
	        	}
				// New Thread objects are needed on every call, and a worker calls download()
				// itself to continue after a stream that ended early.
				mDownloadThreads.clear();
				if (mDownloadThreads.size() <= 0) {
					for (int i = 0; i < MAX_THREAD_COUNT; i++) {
						mDownloadThreads.add(new DownloadThread(i));
					}
				}					
				for ( DownloadThread download:mDownloadThreads) {
					download.start();
				}
			} catch (IOException e) {
				e.printStackTrace();
				dealExceptionOccured();
			}
	    }
	    
	    public String getUrl(){
	    	return mUrl;
	    }
	    
	    public long getFileSize(){
	    	return mFileSize;
	    }
	    
	    public String getFileSaveName(){
	    	return mFinalFile.getAbsolutePath();
	    }
	    
	    public String getDonwloadingFileSaveName(){
	    	return mDownloadingFile.getAbsolutePath();
	    }
	    
	    public String getTempFileSaveName(){
	    	return mTempFile.getAbsolutePath();
	    }
	    
	    /**
	     * Deletes any existing final file first so the rename does not meet a file already at the
	     * target name.
	     */
	    public void convertDonwloadingFileToFinalFile(){
	    	mFinalFile.delete();
		    mDownloadingFile.renameTo(mFinalFile);
	    }	    
	    /**
	     * 下载对应文件分块内容的线程
	     */
	    private class DownloadThread extends Thread {

	        /**
	         * Index of this worker; selects both its byte range and its 8-byte counter slot in the
	         * .temp file.
	         */
	        private int threadId = -1;

	        public DownloadThread(int threadId) {
	            this.threadId = threadId;
	        }

	        public void run() {
	            RandomAccessFile rasfTemp = null;
	            RandomAccessFile rasfDownloading = null;
	            HttpURLConnection conn = null;
	            InputStream in = null;
	            final int BUFFER_SIZE = BreakpointDownloader.BUFFER_SIZE;

	            try {
	                // Mode rws writes each counter update through to storage synchronously.
	                rasfTemp = new RandomAccessFile(mTempFile, "rws");
	                // Reads the bytes this worker already finished from its slot at offset
	                // threadId * 8.
	                rasfTemp.seek(threadId * 8);
	                long threadFinish = rasfTemp.readLong();
	                // mTotalFinish is shared with other workers and with progress reporting, so it
	                // is changed under the downloader's lock.
	                synchronized (BreakpointDownloader.this) {
	                    mTotalFinish += threadFinish;
	                }
	                // Resume point and last byte of the range: with a range length of 1000 and 300
	                // bytes done, worker 0 asks for bytes=300-999; once the range is complete
	                // startPos passes endPos and nothing is requested.
	                long startPos = threadId * mThreadLen + threadFinish;
	                long endPos = threadId * mThreadLen + mThreadLen - 1;
	                if (isPause()) {
	                	return;
	                } else if (startPos <= endPos) {
	                    URL url2Download = new URL(mUrl);
	                    // The connection and stream go into fields so pause() can close them, and
	                    // into locals so finally closes this worker's own ones.
	                    mConn = (HttpURLConnection) url2Download.openConnection();
	                    conn = mConn;
	            		mConn.setConnectTimeout(CONNECT_TIME_OUT);
	            		mConn.setReadTimeout(READ_TIME_OUT);
	            		mConn.setRequestMethod("GET");
	                    // Only the missing bytes are requested, and the body is written from
	                    // startPos on, so the response must contain exactly that range.
	                    mConn.setRequestProperty("Range", "bytes=" + startPos
	                            + "-" + endPos);
	                    mInputStream = mConn
	                            .getInputStream();
	                    in = mInputStream;
	                    
	                    rasfDownloading = new RandomAccessFile(mDownloadingFile,
	                            "rws");
	                    rasfDownloading.seek(startPos);	     
	                    byte[] buffer = new byte[BUFFER_SIZE];	     
	                    int len = -1, mincount = 0;	                      
	                 
	                    // Each chunk is written to the .downloading file before its counter is
	                    // stored, so the stored counter never exceeds the bytes on disk.
	                    while ( (len = read(mInputStream,buffer)) != -1) {
	                    	DownloadLog.log2File("循环下载中：have Finished = " + threadFinish + ", isPause = " + isPause());
	                        rasfDownloading.write(buffer, 0, len);
	                        threadFinish += len;
	                        rasfTemp.seek(threadId * 8);
	                        rasfTemp.writeLong(threadFinish);
	                        
	                        synchronized (BreakpointDownloader.this) {

	                            mTotalFinish += len;
	                            // Sends progress on the 1st chunk and then every 40 chunks: after
	                            // a send mincount is reset to 0 and incremented to 1, reaching 40
	                            // again on the 41st chunk.
	                            if (mincount % 40 == 0) {
	                            	Message msg = new Message();
	                            	msg.getData().putString(DOWNLOAD_URL, mUrl);
	                    			msg.getData().putLong(DOWNLOAD_TOTAL_FINISH, mTotalFinish);
	                    			msg.what = MSG_DOWNLOAD_UPDATE_PERCENT;
	                                mHandler.sendMessage(msg);
	                                mincount = 0;
	                            }
	                            mincount++;
	                            
	                            // Reaching the expected size stops the download through pause(),
	                            // and the flag check below then breaks the loop.
	                            if (mTotalFinish >= mFileSize) {
	                            	pause();
	                            }
	                        }
	                        if (isPause()) {
	                        	DownloadLog.log2File("(BreakpointDownloader:)执行break");
	                            break;
	                        }
	                    }
	                    DownloadLog.log2File("(BreakpointDownloader:)跳出了下载循环, mIsPause = " + isPause()
	    	                		+ ", mTotalFinish = " + mTotalFinish
	    	                		+ ", mFileSize = " + mFileSize
	    	                		+ ", len = " + len
	    	                		+ ", url = " + mUrl
	                    			);
	                    
	                    closeStream(mConn, mInputStream, rasfTemp, rasfDownloading);
	                    
	                    // Sends a last progress report with the count reached when the loop ended.
	                    if( mTotalFinish <= mFileSize ){
	                    	Message msg = new Message();	                    	
		                	msg.getData().putString(DOWNLOAD_URL, mUrl);
	            			msg.getData().putLong(DOWNLOAD_TOTAL_FINISH, mTotalFinish);
	            			msg.what = MSG_DOWNLOAD_UPDATE_PERCENT;
	                        mHandler.sendMessage(msg);
	                    }
	                    // The stream ended before the expected size, so the download restarts with
	                    // new workers from the counters in the .temp file and this worker returns.
	                    if( len == -1 && mTotalFinish < mFileSize){
	                    	BreakpointDownloader.this.download();
	                    	return;
	                    }
	                    // On completion the .temp file is deleted, so a later download() starts
	                    // from zero counters; the downloader is paused and MSG_DOWNLOAD_FINISH is
	                    // sent with the URL.
	                    if (mTotalFinish >= mFileSize) {	                    	
	                        AbbusLogUtil.e("(BreakpointDownloader:)", "下载完成, url = " + mUrl + "耗时: " + (System.currentTimeMillis() - mBegin));
	                        mTempFile.delete();
	                        pause();

	                        Message msg = new Message();
	                    	msg.getData().putString(DOWNLOAD_URL, mUrl);
	                    	msg.what = MSG_DOWNLOAD_FINISH;
	                        mHandler.sendMessage(msg);
	                    }
	                    
	                    DownloadLog.log2File("(BreakpointDownloader:) 正常结束了run()，没有发生异常。" );
	                }

	            } catch (Exception e) {
	            	// Any failure, including one caused by pause() closing the stream, goes to
	            	// dealExceptionOccured(), which stays silent when already paused.
	            	DownloadLog.log2File("(BreakpointDownloader:)下载的时候发生异常： mIsPause = " + isPause() + "\n" + e.toString());
	                dealExceptionOccured();
	            } finally {
	            	DownloadLog.log2File("(BreakpointDownloader:)　执行finally关闭所有的流");
	                try {
	                	// Uses the locals rather than the fields, which a newer worker may have
	                	// replaced; errors while closing are only printed.
	                	closeStream(conn, in, rasfTemp, rasfDownloading);
	                } catch (Exception ignore) {
	                    ignore.printStackTrace();
	                }
	                
	            }
	        }
	        
	        /**
	         * Returns the number of bytes read into buffer, or -1 at the end of the stream.
	         */
	        private int read(InputStream inputStream,byte[] buffer ) throws IOException{
	        	int len = inputStream.read(buffer);
	        	return len;
	        }
	        /**
	         * Closes the network side before the two files; an IOException from one close skips
	         * the closes after it.
	         */
	        private void closeStream(HttpURLConnection mConn, InputStream inputStream, RandomAccessFile rasfTemp, RandomAccessFile rasfDownloading ) throws IOException{
	        	
                if (inputStream != null) {
                	inputStream.close();
                }
                if(mConn != null) {
                	mConn.disconnect();
                }
                if (rasfDownloading != null) {
                	rasfDownloading.close();
                }
                if (rasfTemp != null) {
                	rasfTemp.close();
                }
	        }
	    }
	    
	    
	    private boolean isPause(){
	    	return mIsPause;
	    }
    }
