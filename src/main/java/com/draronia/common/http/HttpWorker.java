package com.draronia.common.http;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.error.AbCredentialsException;
import com.draronia.common.error.AbException;
import com.draronia.common.error.AbParseException;
import com.draronia.common.http.cache.CacheStrategy;
import com.draronia.common.http.cache.Cacheable;
import com.draronia.common.parsers.Parser;
import com.draronia.common.types.AbType;
import com.draronia.common.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Runs the requests of HttpRequester. Requests carry the same headers as AbstractHttpApi's (the UID
 * being the client id that activation saved), and the
 * reply goes through AbstractHttpApi.executeHttpRequest (status mapping, pzip body, XmlPull parse)
 * on a client of HttpWorker's own (10 s timeouts, no redirects).
 * <p>
 * Results of requests made with a CacheStrategy are kept in memory when they are Cacheable and
 * isCacheable() says so. The key is the url plus each pair's cache value (one line each), so
 * pairs built with ignore=true do not change it.
 */
public class HttpWorker {

	public enum RequestType {
		REQUEST_TYPE_GET, REQUEST_TYPE_POST
	}

	private static final HttpApiWithOAuth sHttpApi = new HttpApiWithOAuth(
			AbstractHttpApi.createHttpClient(), AbstractHttpApi.CVERSION_VALUE);

	private static final Map<String, CacheEntry> sCache = new HashMap<String, CacheEntry>();

	private static class CacheEntry {
		final AbType mResult;
		final CacheStrategy mStrategy;
		final long mStoredAt;

		CacheEntry(AbType result, CacheStrategy strategy) {
			mResult = result;
			mStrategy = strategy;
			mStoredAt = System.currentTimeMillis();
		}
	}

	public static void clearCache() {
		synchronized (sCache) {
			sCache.clear();
		}
	}

	public AbType request(RequestType type, String url, Parser<? extends AbType> parser,
			AbNameValuePair... pairs) throws AbCredentialsException, AbParseException,
			AbException, IOException {
		return request(type, url, parser, null, null, false, pairs);
	}

	public AbType request(RequestType type, String url, Parser<? extends AbType> parser,
			CacheStrategy cacheStrategy, AbNameValuePair... pairs)
			throws AbCredentialsException, AbParseException, AbException, IOException {
		return request(type, url, parser, cacheStrategy, null, false, pairs);
	}

	/**
	 * @param cacheStrategy null: the cache is neither read nor written
	 * @param httpParams    timeouts in milliseconds for this request only
	 * @param useHttpParams true to apply httpParams' timeouts; false keeps the 10 s defaults
	 */
	public AbType request(RequestType type, String url, Parser<? extends AbType> parser,
			CacheStrategy cacheStrategy, AbHttpParams httpParams, boolean useHttpParams,
			AbNameValuePair... pairs) throws AbCredentialsException, AbParseException,
			AbException, IOException {
		String key = null;
		if (cacheStrategy != null) {
			key = cacheKey(url, pairs);
			synchronized (sCache) {
				CacheEntry entry = sCache.get(key);
				if (entry != null) {
					if (entry.mStrategy.isValid(entry.mStoredAt)) {
						return entry.mResult;
					}
					sCache.remove(key);
				}
			}
		}

		HttpRequestBase httpRequest;
		if (type == RequestType.REQUEST_TYPE_POST) {
			httpRequest = createHttpPostRequest(url, pairs);
		} else {
			httpRequest = createHttpGetRequest(url, pairs);
		}
		if (useHttpParams && httpParams != null) {
			HttpParams params = httpRequest.getParams();
			if (httpParams.mConnectionTimeout > 0) {
				HttpConnectionParams.setConnectionTimeout(params, httpParams.mConnectionTimeout);
			}
			if (httpParams.mSocketTimeout > 0) {
				HttpConnectionParams.setSoTimeout(params, httpParams.mSocketTimeout);
			}
		}
		AbType result = sHttpApi.executeHttpRequest(httpRequest, parser);

		if (key != null && result instanceof Cacheable && ((Cacheable) result).isCacheable()) {
			synchronized (sCache) {
				sCache.put(key, new CacheEntry(result, cacheStrategy));
			}
		}
		return result;
	}

	/**
	 * Runs a POST built by createHttpPostRequest (for example with a multipart entity); not cached.
	 */
	public AbType request(HttpPost httpPost, Parser<? extends AbType> parser)
			throws AbCredentialsException, AbParseException, AbException, IOException {
		return sHttpApi.executeHttpRequest(httpPost, parser);
	}

	/**
	 * A POST with the common headers and the pairs (null values dropped) as a UTF-8 form body.
	 */
	public HttpPost createHttpPostRequest(String url, AbNameValuePair... pairs) {
		HttpPost post = new HttpPost(url);
		addHeaders(post);
		try {
			post.setEntity(new UrlEncodedFormEntity(stripNulls(pairs), HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("http 参数错误.");
		}
		return post;
	}

	/**
	 * Pairs with a null value are dropped; "?" is appended even when the query is empty.
	 */
	private HttpGet createHttpGetRequest(String url, AbNameValuePair... pairs) {
		HttpGet get = new HttpGet(url + "?" + Utils.format(stripNulls(pairs), HTTP.UTF_8));
		addHeaders(get);
		return get;
	}

	private static void addHeaders(HttpRequestBase request) {
		request.addHeader(AbstractHttpApi.PLATFORM_HEADER, AbstractHttpApi.PLATFORM_VALUE);
		request.addHeader(AbstractHttpApi.CVERSION_HEADER, AbstractHttpApi.CVERSION_VALUE);
		request.addHeader(AbstractHttpApi.ENCODING_HEADER, AbstractHttpApi.ENCODING_VALUE);
		request.addHeader(AbstractHttpApi.CONTENT_HEADER, AbstractHttpApi.CONTENT_VALUE);
		request.addHeader(AbstractHttpApi.CID_HEADER, AbbusApplication.getInstance().getSettingsManager()
				.getClientId());
		request.addHeader(AbstractHttpApi.SOURCE_HEADER, AbstractHttpApi.SOURCE_VALUE);
		request.addHeader(AbstractHttpApi.USERAGENT_HEADER, AbstractHttpApi.getUserAgent());
	}

	private static List<NameValuePair> stripNulls(AbNameValuePair... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (AbNameValuePair pair : pairs) {
			if (pair.getValue() != null) {
				params.add(pair);
			}
		}
		return params;
	}

	private static String cacheKey(String url, AbNameValuePair... pairs) {
		StringBuilder sb = new StringBuilder(url);
		for (AbNameValuePair pair : pairs) {
			String value = pair.getCacheValue();
			sb.append('\n').append(value != null ? value : "");
		}
		return sb.toString();
	}
}
