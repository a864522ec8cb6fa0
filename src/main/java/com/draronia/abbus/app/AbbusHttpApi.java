/*
 * Builds HTTP GET requests for the bus service's servlet endpoints and runs each through an
 * HttpApiWithOAuth with a parser matching the endpoint, returning the parsed result. The
 * constructor fixes the base URL and records the domain via AbstractHttpApi.setHost. Every request
 * URL then passes through fullUrl, which swaps in the proxy host whenever proxy mode is active at
 * call time. Several query methods post-process the result, copying the city and filling blank
 * start, end and coordinate fields from the caller's arguments, so the returned object carries the
 * context of its query.
 */
package com.draronia.abbus.app;

import android.text.TextUtils;

import com.draronia.abbus.parsers.ActiveParser;
import com.draronia.abbus.parsers.BusstatParser;
import com.draronia.abbus.parsers.CorrectParser;
import com.draronia.abbus.parsers.LineParser;
import com.draronia.abbus.parsers.StationParser;
import com.draronia.abbus.parsers.TransferListParser;
import com.draronia.abbus.types.ActiveResult;
import com.draronia.abbus.types.BusstatResult;
import com.draronia.abbus.types.CorrectResult;
import com.draronia.abbus.types.LineResult;
import com.draronia.abbus.types.StationResult;
import com.draronia.abbus.types.TransferListResult;
import com.draronia.common.error.AbCredentialsException;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbException;
import com.draronia.common.http.AbstractHttpApi;
import com.draronia.common.http.HttpApi;
import com.draronia.common.http.HttpApiWithOAuth;
import com.draronia.common.util.Utils;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AbbusHttpApi {
	/**
	 * Paths appended to the servlet base by fullUrl; the transfer, line and station-key paths each
	 * serve two methods that differ only in their query parameters.
	 */
	private static final String URL_API_ACT = "/act.c";
	private static final String URL_API_BUSSTAT = "/busstatloc.c";
	private static final String URL_API_LINE = "/busline.c";
	private static final String URL_API_TRANSFER_NEW = "/busnew.c";
	private static final String URL_API_CORRECT = "/bussug.c";
	private static final String URL_API_STATION_KEY = "/busstat_key.c";
	
	/**
	 * Created once per instance and handed to HttpApiWithOAuth in the constructor, so all requests
	 * from this object share one client.
	 */
	private final DefaultHttpClient mHttpClient = AbstractHttpApi.createHttpClient();
	private HttpApi mHttpApi = null;
	private final String mApiBaseUrl;
	
	public AbbusHttpApi(String domain,String clientVersion,boolean useOAuth){
        mApiBaseUrl = "http://" + domain + "/client/servlet";
        AbstractHttpApi.setHost(domain);
        mHttpApi = new HttpApiWithOAuth(mHttpClient,clientVersion);
    }
	
	/**
	 * Proxy mode is checked on each call, not at construction, so a change takes effect on the
	 * next request. Example: URL_API_LINE gives base + "/busline.c", or under a proxy
	 * getProxyHost() + "/client/servlet/busline.c"; no scheme is prepended in the proxy case.
	 */
	private String fullUrl(String url) {
		if (AbstractHttpApi.isProxy()) {
			return AbstractHttpApi.getProxyHost() + "/client/servlet" + url;
		}
		return mApiBaseUrl + url;
	}
	
	public ActiveResult active() throws AbException, AbCredentialsException, AbError, IOException {
		// Built directly with HttpGet and a literal "?ACT=ACTIVE" query rather than through
		// createHttpGet, and described to the server by the fixed headers that follow.
		HttpGet get = new HttpGet(fullUrl(URL_API_ACT) + "?ACT=ACTIVE");
		get.addHeader("PLATFORM_N", "abbus_android");
		get.addHeader("CLIENT_V", "abbus_android_v3.0");
		get.addHeader("CONTENT_TYPE", "pzip");
		get.addHeader("ENCODING", "utf-8");
		get.addHeader("SOURCE", "2");
		get.addHeader("IMSI", "111111111");
		// Under a proxy the URL names the proxy, so the service domain recorded by the constructor
		// travels in X-Online-Host instead.
		if (AbstractHttpApi.isProxy()) {
			get.addHeader("X-Online-Host", AbstractHttpApi.getHost());
		}
		return (ActiveResult) mHttpApi.doHttpRequest(get, new ActiveParser());
	}

	
	
	/**
	 * 
	 * 新版换乘查询.
	 */
	public TransferListResult getTransferList(String city,
			String startAddr, String endAddr,
			String startXy, String endXy, int rc, String logsrc)
			throws AbException, AbCredentialsException, AbError, IOException {
		// method is derived from rc: rc 0 sends method=2, any other rc, say 3, sends method=0. s
		// is "android_noxy" here but empty in getTransferCoord, the main difference between the
		// two requests to this endpoint.
		HttpGet get = mHttpApi.createHttpGet(
				fullUrl(URL_API_TRANSFER_NEW),
				new BasicNameValuePair("city", city) ,
				new BasicNameValuePair("start_addr", startAddr) ,
				new BasicNameValuePair("end_addr", endAddr) ,
				new BasicNameValuePair("rc", Integer.toString(rc)) ,
				new BasicNameValuePair("start_xy", startXy) ,
				new BasicNameValuePair("end_xy", endXy) ,
				new BasicNameValuePair("method", Integer.toString(rc == 0 ? 2 : 0)),
				new BasicNameValuePair("s", "android_noxy"),
				new BasicNameValuePair("logsrc", logsrc));
		TransferListResult r = (TransferListResult) mHttpApi.doHttpRequest(get, 
				new TransferListParser(startAddr, endAddr, rc));
		// city and rc are always overwritten with the request values, while start, end and both
		// coordinates keep any value the server returned and fall back to the arguments only when
		// empty.
		if (r != null && r.mData != null) {
			r.mData.city = city;
			r.mData.rc = rc;
			if (TextUtils.isEmpty(r.mData.start)) {
				r.mData.start = startAddr;
			}
			if (TextUtils.isEmpty(r.mData.end)) {
				r.mData.end = endAddr;
			}
			if (TextUtils.isEmpty(r.mData.startXy)) {
				r.mData.startXy = startXy;
			}
			if (TextUtils.isEmpty(r.mData.endXy)) {
				r.mData.endXy = endXy;
			}
		}
		return r;
	}
	
	public TransferListResult getTransferCoord(String city,
			String startAddr, String endAddr,
			String startXy, String endXy, int rc, int index)
			throws AbException, AbCredentialsException, AbError, IOException {
		HttpGet get = mHttpApi.createHttpGet(
				fullUrl(URL_API_TRANSFER_NEW),
				new BasicNameValuePair("city", city) ,
				new BasicNameValuePair("start_addr", startAddr) ,
				new BasicNameValuePair("end_addr", endAddr) ,
				new BasicNameValuePair("rc", Integer.toString(rc)) ,
				new BasicNameValuePair("start_xy", startXy) ,
				new BasicNameValuePair("end_xy", endXy) ,
				new BasicNameValuePair("method", Integer.toString(rc == 0 ? 2 : 0)),
				new BasicNameValuePair("s", ""),
				new BasicNameValuePair("index", Integer.toString(index)));
		// Returned untouched, so its city, rc and endpoint fields hold only what the parser set.
		return (TransferListResult) mHttpApi.doHttpRequest(get, 
				new TransferListParser(startAddr, endAddr, rc));
	}
	
	
	public BusstatResult getBusstat(String city, String from, String to,
			String fromxy, String toxy, String logsrc) throws AbException, AbCredentialsException,
			AbError, IOException {
		HttpGet get = mHttpApi.createHttpGet(fullUrl(URL_API_BUSSTAT),
				new BasicNameValuePair("city", city),
				new BasicNameValuePair("from", from),
				new BasicNameValuePair("to", to),
				new BasicNameValuePair("fromxy", fromxy),
				new BasicNameValuePair("toxy", toxy),
				new BasicNameValuePair("logsrc", logsrc));
		BusstatResult r = (BusstatResult) mHttpApi.doHttpRequest(get, new BusstatParser());
		// Each endpoint field is resolved in three steps: the server's value, then the caller's
		// argument, then the first candidate in mFrom or mTo. Example: with r.start empty, from
		// empty and mFrom holding one entry whose mAddr is "North Gate", start becomes "North
		// Gate".
		if (r != null) {
			if (TextUtils.isEmpty(r.city)) {
				r.city = city;
			}
			if (TextUtils.isEmpty(r.start)) {
				r.start = from;
				if (TextUtils.isEmpty(r.start) && r.mFrom.size() > 0) {
					r.start = r.mFrom.get(0).mAddr;
				}
			}
			if (TextUtils.isEmpty(r.end)) {
				r.end = to;
				if (TextUtils.isEmpty(r.end) && r.mTo.size() > 0) {
					r.end = r.mTo.get(0).mAddr;
				}
			}
			// Coordinates taken from a candidate are joined as mMapX + "," + mMapY, for example
			// "120.1,30.2".
			if (TextUtils.isEmpty(r.startxy)) {
				r.startxy = fromxy;
				if (TextUtils.isEmpty(r.startxy) && r.mFrom.size() > 0) {
					r.startxy = Utils.concat(r.mFrom.get(0).mMapX, ",", r.mFrom.get(0).mMapY);
				}
			}
			if (TextUtils.isEmpty(r.endxy)) {
				r.endxy = toxy;
				if (TextUtils.isEmpty(r.endxy) && r.mTo.size() > 0) {
					r.endxy = Utils.concat(r.mTo.get(0).mMapX, ",", r.mTo.get(0).mMapY);
				}
			}
		}
		return r;
	}
	
	/**
	 * 公交线路查询
	 */
	public LineResult getLine(String city, String line, String type) throws AbException,
			AbCredentialsException, AbError, IOException {
		// Sends s="android_noxy" where getLineCoord sends an empty s to the same endpoint; only
		// this variant copies city into the result.
		HttpGet get = mHttpApi.createHttpGet(fullUrl(URL_API_LINE),
				new BasicNameValuePair("city", city),
				new BasicNameValuePair("keyword", line),
				new BasicNameValuePair("type", type),
				new BasicNameValuePair("s", "android_noxy"));
		LineResult r = (LineResult) mHttpApi.doHttpRequest(get, new LineParser());
		if (r != null && r.mData != null) {
			r.mData.city = city;
		}
		return r;
	}
	
	public LineResult getLineCoord(String city, String line, String type) throws AbException,
			AbCredentialsException, AbError, IOException {
		HttpGet get = mHttpApi.createHttpGet(fullUrl(URL_API_LINE),
				new BasicNameValuePair("city", city),
				new BasicNameValuePair("keyword", line),
				new BasicNameValuePair("type", type),
				new BasicNameValuePair("s", ""));
		return (LineResult) mHttpApi.doHttpRequest(get, new LineParser());
	}
	
	/**
	 * 站台名称查询
	 */
	public StationResult getStation(String city, String key) throws AbException,
			AbCredentialsException, AbError, IOException {
		// Searches stations by name through keyword; getNearbyStation calls the same endpoint with
		// mapxy instead, and both copy city into mData when it is present.
		HttpGet get = mHttpApi.createHttpGet(fullUrl(URL_API_STATION_KEY),
				new BasicNameValuePair("city", city),
				new BasicNameValuePair("keyword", key));
				
		StationResult r = (StationResult)
				mHttpApi.doHttpRequest(get,
						new StationParser());
		if (r != null && r.mData != null) {
			r.mData.city = city;
		}
		return r;
	}
	
	public StationResult getNearbyStation(String city, String xy) throws AbException,
			AbCredentialsException, AbError, IOException {
		HttpGet get = mHttpApi.createHttpGet(fullUrl(URL_API_STATION_KEY),
				new BasicNameValuePair("city", city),
				new BasicNameValuePair("mapxy", xy));
		StationResult r = (StationResult)
				mHttpApi.doHttpRequest(get, new StationParser());
		if (r != null && r.mData != null) {
			r.mData.city = city;
		}
		return r;
	}
	
	/**
	 * 错误信息反馈
	 * @param type 0 sends start/end points, 1 or 2 sends a keyword
	 */
	public CorrectResult correct(String contact, String description, 
			String city, String start, String end,
			String startxy, String endxy, String keyword,
			int type)
			throws AbException, AbCredentialsException, AbError, IOException {
		// Type 0 carries the route endpoints and their coordinates and omits keyword, while types
		// 1 and 2 carry keyword and omit them; arguments a branch does not use are not sent at
		// all, not even as empty values.
		HttpGet get = null;
		if (type == 0) {
			get = mHttpApi.createHttpGet(fullUrl(URL_API_CORRECT),
					new BasicNameValuePair("contact", contact),
					new BasicNameValuePair("desp", description),
					new BasicNameValuePair("city", city),
					new BasicNameValuePair("start", start),
					new BasicNameValuePair("end", end),
					new BasicNameValuePair("startxy", startxy),
					new BasicNameValuePair("endxy", endxy),
					new BasicNameValuePair("type", Integer.toString(type)));
		} else if (type == 1 || type == 2) {
			get = mHttpApi.createHttpGet(fullUrl(URL_API_CORRECT),
					new BasicNameValuePair("contact", contact),
					new BasicNameValuePair("desp", description),
					new BasicNameValuePair("city", city),
					new BasicNameValuePair("keyword", keyword),
					new BasicNameValuePair("type", Integer.toString(type)));
		}
		
		// Returned as parsed; the server learns the report kind from the type parameter that both
		// branches include.
		return (CorrectResult) mHttpApi.doHttpRequest(get, new CorrectParser());
	}
	
	
}
