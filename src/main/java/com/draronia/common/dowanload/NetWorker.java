/*
 * Queries the size of a remote file and extracts a file name from its URL. getFileSize() sends a
 * GET with fixed headers, prints the request and response headers to standard output, and reads
 * Content-Length from a 200 response; getFileName() only parses the URL string.
 */
package com.draronia.common.dowanload;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetWorker {
    private String mUrlStr ;
    /**
     * Connection of the latest getFileSize() call, disconnected before that call returns.
     */
    private HttpURLConnection conn = null;
    public NetWorker(String urlStr){
        this.mUrlStr = urlStr;
    }
    /**
     * Returns the trimmed Content-Length value, or -1 when the status is not 200, the header is
     * missing, or any exception occurs, including a header value that is not a number.
     */
    public long getFileSize(){
        long filesize = -1;
	    try {
	        System.out.println("NetWorker 开始获取文件大小,url="+mUrlStr);
	        long begin = System.currentTimeMillis();
	        URL url = new URL(mUrlStr);
	        conn = (HttpURLConnection) url.openConnection();
	        // Both timeouts are 5 seconds, shorter than the 20 seconds the downloader uses for the
	        // transfer itself.
	        conn.setReadTimeout(5 * 1000);
	        conn.setUseCaches(false);
	        conn.setRequestMethod("GET");  
	        conn.setConnectTimeout(5 * 1000);
	        conn.setRequestProperty("Referer", mUrlStr);   
	        conn.setRequestProperty("Accept-Encoding", "none");         
	        conn.setRequestProperty("Charset", "UTF-8");
	        conn.setRequestProperty("Connection", "Keep-Alive");
	        conn.setRequestProperty(
	                "Accept",
	                "image/gif, image/jpeg, image/pjpeg, image/png, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword");
	        conn.setRequestProperty("Accept-Language", "zh-CN");
	        
	        // Request properties must be read before connect(); HttpURLConnection throws
	        // IllegalStateException when they are read after connecting.
	        Map<String, List<String>> requestHeaders = conn.getRequestProperties();
	        conn.connect();
	        
	        printRequestHeader(requestHeaders);

			// Reading the header fields makes the connection send the request and wait for the
			// response, so the response code below is already available.
			printResponseHeader(conn);
	        int code = conn.getResponseCode();
	        System.out.println("获取文件大小响应码："+code);
	        if( code == 200 ){
	            String lengthField = conn.getHeaderField("Content-Length");
	            filesize = lengthField == null ? -1 : Long.parseLong(lengthField.trim());
	        }
	        System.out.println("文件大小："+filesize +",getFile size 持续时间:"+(System.currentTimeMillis()-begin));
	    }catch (Exception e) {
	        System.out.println("NetWorker 无法获取文件大小,url = "+mUrlStr);
	        // The finally block still disconnects after this return.
	        return -1;
	    }finally{
	        if( conn != null ){
	            // Closes without reading the body, as only the headers are needed.
	            conn.disconnect();
	        }
	    }
	    return filesize;
    }
    
    /**
     * Prints every value of every header on its own line, with a separator line before each
     * header.
     */
    private void printRequestHeader(Map<String, List<String>> requestHeaders) {
		System.out.println("请求头");
		Set<Map.Entry<String, List<String>>> headerSet = requestHeaders.entrySet();
		for (Map.Entry<String, List<String>> entry : headerSet) {
			System.out.println("****************************************************");
			List<String> value = entry.getValue();
			for (String s : value) {
				System.out.println("key=" + entry.getKey() + ":value=" + s);
			}
		}
	}

	/**
	 * 打印响应头信息
	 */
	private void printResponseHeader(HttpURLConnection conn) {

		Map<String, List<String>> headerFields = conn.getHeaderFields();
		Set<Map.Entry<String, List<String>>> entrySet = headerFields.entrySet();
		System.out.println("响应头");
		for (Map.Entry<String, List<String>> entry : entrySet) {
			System.out.println("------------------------------------------------------");
			List<String> value = entry.getValue();
			for (String s : value) {
				System.out.println("key=" + entry.getKey() + ":value=" + s);
			}
		}

	}
    
    /**
     * 取出要下载的文件名
     */
    public String getFileName(){
        // Takes the text after the last slash that comes before the last '?', cut at that '?'
        // when one is present, e.g. "a/f.zip?x=1" gives "f.zip". A null url gives null, and a
        // url with no such slash gives "temp".
        String nameFind = "temp";
        if(this.mUrlStr == null){
            nameFind = null;
        }else{
            int end = this.mUrlStr.lastIndexOf("?");
            int begin = end >= 0 ? this.mUrlStr.lastIndexOf("/", end) : this.mUrlStr.lastIndexOf("/");
            if( begin >= 0 ){
                nameFind = this.mUrlStr.substring(begin+1);
                if( end >= 0 ){
                    nameFind = this.mUrlStr.substring(begin+1 , end);
                }
            }
        }
        return nameFind;  
    }
}
