/*
 * Shared HTTP plumbing for API clients, built around static state: host, client id, proxy URL and
 * proxy flag, which every request builder reads. testNetwork probes each connected network, first
 * directly and then through two proxy addresses, stopping at the first probe that gets status 200.
 * A success through a proxy sets the proxy flag, so createHttpGet and createHttpPost then add an
 * X-Online-Host header naming mHost. executeHttpRequest with a parser runs the request, reads an
 * OK body through GZipInputStream and feeds the text to the XML parser. Other status codes become
 * exceptions. setHost and setCid should be called before requests are built, since the builders
 * read those fields.
 */
package com.draronia.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.draronia.common.error.AbCredentialsException;
import com.draronia.common.error.AbException;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.parsers.Parser;
import com.draronia.common.types.AbType;
import com.draronia.common.util.Device;
import com.draronia.common.util.LogUtils;
import com.draronia.common.util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Base class with common functionality for accessing HTTP-based APIs.
 */
public abstract class AbstractHttpApi implements HttpApi {
    protected static final boolean DEBUG = false;
    protected static final Logger LOG = Logger.getLogger(AbstractHttpApi.class
            .getCanonicalName());
    /**
     * In seconds; createHttpParams multiplies it by 1000, giving 10000 ms for both the connect and
     * the socket timeout.
     */
    private static final int TIMEOUT = 10;
    /**
     * Every request made by this instance goes through this one client; executeHttpRequest closes
     * its expired connections before each use.
     */
    private final DefaultHttpClient mHttpClient;
    public static final String TAG="AbstractHttpApi";
    /**
     * Header name and value pairs added by both request builders to every request; the CID and
     * user agent headers take their values at run time from mCid and getUserAgent().
     */
    public static final String PLATFORM_HEADER = "PLATFORM_N";
    public static final String PLATFORM_VALUE = "abbus_android";
    public static final String CVERSION_HEADER = "CLIENT_V";
    public static final String CVERSION_VALUE = "abbus_android_v3.0";
    public static final String ENCODING_HEADER = "ENCODING";
    public static final String ENCODING_VALUE = "utf-8";
    public static final String CONTENT_HEADER = "CONTENT_TYPE";
    public static final String CONTENT_VALUE = "pzip";
    public static final String CID_HEADER = "UID";
    public static final String SOURCE_HEADER = "SOURCE";
    public static final String SOURCE_VALUE = "2";
    public static final String USERAGENT_HEADER = "UA";
    /**
     * Static, so these four fields are shared by every instance and every thread.
     */
    private static String mHost;
    private static String mCid;
    private static String mProxyUrl;
    /**
     * Set to true only by testConnectivity after a proxy probe succeeds, and reset to false at the
     * start of each testNetwork call.
     */
    private static boolean mProxyEnable = false;

    public static void setHost(String host) {
        mHost = host;
    }
    public static void setCid(String cid) {
        mCid = cid;
    }
    public static boolean isProxy() {
        return mProxyEnable;
    }
    public static String getHost() {
        return mHost;
    }
    public static String getProxyHost() {
        return mProxyUrl;
    }
    /**
     * Built anew on each call as comma-separated device fields, ending with the screen size as
     * width*height, for example "...,480*800".
     */
    public static String getUserAgent() {
        String ua =    Build.MODEL + "," + 
            Build.VERSION.SDK + "," + 
            Build.VERSION.RELEASE + "," +
            Build.DISPLAY + "," + 
            Utils.getModVersion() + "," +
            Device.getDisplayWidth() + "*" + Device.getDisplayHeight();
        return ua;
    }

    public static boolean testNetwork(Context ctx) {
        // Cleared first so a proxy choice from an earlier probe does not survive a direct success
        // or a total failure.
        mProxyEnable = false;
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null)
            return false;
        try {
            NetworkInfo[] netinfo = connMgr.getAllNetworkInfo();
            if (netinfo == null) {
                return false;
            }
            // The empty entry means a direct request and is tried first; the other two are tried
            // as proxies in the order listed.
            String[] proxy = {"","http://10.0.0.172:80", "http://10.0.0.200:80"};
            // Networks that are not connected are skipped; for each connected one the same three
            // probes run, and the method returns on the first success.
            for (int i = 0; i < netinfo.length; i++) {
                if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    for (int p = 0; p < proxy.length; p++) {
                        if (testConnectivity(proxy[p])) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    /**
     * Sends a GET to the test page, either directly or through the given proxy, and counts only
     * status 200 as success. Each call uses a fresh client with a 30000 ms connect timeout and a
     * 30*60*1000 = 1800000 ms socket timeout. That client is shut down in finally, whether the
     * call succeeds or throws.
     */
    private static boolean testConnectivity (String proxy) {
        String realHost = "http://wap.busapp.example:8081";
        String testServer = "";
        HttpClient httpclient = null;
        try {
            if (proxy.length() > 0) {
                testServer = proxy+"/client/test.jsp";
            } else {
                testServer = realHost+"/client/test.jsp";
            }
            HttpGet get = new HttpGet(testServer);
            // Through a proxy, the URL points at the proxy itself, and this header names the host
            // the request is meant for.
            if (proxy.length() > 0)
                get.addHeader("X-Online-Host", realHost);
            HttpParams conparam = new BasicHttpParams();
            int timeoutConnection = 30*1000;
            HttpConnectionParams.setConnectionTimeout(conparam, timeoutConnection);
            int timeoutSocket = 30*60*1000;
            HttpConnectionParams.setSoTimeout(conparam, timeoutSocket);
            httpclient = new DefaultHttpClient(conparam);
            HttpResponse res = httpclient.execute(get);
            int iCode = res.getStatusLine().getStatusCode();
            if (200 == iCode) {
                // Only a proxy success stores the proxy; a direct success leaves mProxyEnable
                // false, as testNetwork set it.
                if (proxy.length() > 0) {
                    mProxyUrl = proxy;
                    mProxyEnable = true;
                }
                return true;
            }
        } catch (Exception e) {
            System.out.println("Test Server: "+testServer);
            e.printStackTrace();
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return false;
    }


    public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
        mHttpClient = httpClient;
    }

    /**
     * Sends the request, then branches on the status code: on 200 the body is read, decoded and
     * parsed; 400 becomes an AbException carrying the body text, 401 an AbCredentialsException,
     * and any other code an AbException.
     */
    public AbType executeHttpRequest(HttpRequestBase httpRequest,
            Parser<? extends AbType> parser)
            throws AbCredentialsException, AbParseException, AbException,
            IOException {
        HttpResponse response = executeHttpRequest(httpRequest);
        AbType result;
        switch (response.getStatusLine().getStatusCode()) {
        case HttpStatus.SC_OK:
            InputStream is = response.getEntity().getContent();
           {

                try {
                    is = new GZipInputStream(is, 1, false);
                    BufferedReader reader = new BufferedReader( new InputStreamReader(is) );
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine strips line breaks and the lines are appended with no separator, so
                    // "<a>\n<b>" reaches the parser as "<a><b>".
                    while ((line = reader.readLine()) != null) {
                            sb.append(line);
                    }
                    String statement = sb.toString();
                    LogUtils.d(TAG,statement);

                    // The text becomes bytes again in the platform default charset, the same
                    // charset InputStreamReader used to decode it.
                    ByteArrayInputStream stream = new ByteArrayInputStream ( statement.getBytes() );

                    // Whatever the parser throws propagates to the caller; the finally block still
                    // closes the stream.
                    result = (AbType)parser.parse(AbstractParser.createXmlPullParser(stream));
                    is.close();
                }
                finally {
                    is.close();
                }
            }
            break;
        case HttpStatus.SC_BAD_REQUEST:
            // Http Code 400
            throw new AbException(response.getStatusLine().toString(),
                            EntityUtils.toString(response.getEntity()));
        case HttpStatus.SC_UNAUTHORIZED:
            // Http Code 401
            response.getEntity().consumeContent();
            throw new AbCredentialsException(response.getStatusLine().toString());
        case HttpStatus.SC_INTERNAL_SERVER_ERROR:
            // Http Code 500
            response.getEntity().consumeContent();
            throw new AbException(response.getStatusLine().toString());
        case HttpStatus.SC_NOT_FOUND:
            response.getEntity().consumeContent();
            throw new AbException(response.getStatusLine().toString());
        default:
            response.getEntity().consumeContent();
            // Reached for 3xx codes too, since createHttpClient turns off redirect following.
            throw new AbException("不能连接到服务器: " + response.getStatusLine().getStatusCode() + ". 请稍后再试.");
        }
        return result;
    }

    /**
     * Returns the raw response body as text on 200. A ParseException from EntityUtils becomes an
     * AbParseException, and any other status consumes the body and throws.
     */
    @Override
    public String doHttpPost(String url, NameValuePair... nameValuePairs)
            throws AbCredentialsException, AbParseException, AbException,
            IOException {
        HttpPost httpPost = createHttpPost(url, nameValuePairs);
        HttpResponse response = executeHttpRequest(httpPost);
        switch (response.getStatusLine().getStatusCode()) {
        case HttpStatus.SC_OK:
            try {
                return EntityUtils.toString(response.getEntity());
            } catch (ParseException e) {
                throw new AbParseException(e.getMessage());
            }
        case HttpStatus.SC_UNAUTHORIZED:
            response.getEntity().consumeContent();
            throw new AbCredentialsException(response.getStatusLine().toString());
        case HttpStatus.SC_NOT_FOUND:
            response.getEntity().consumeContent();
            throw new AbException(response.getStatusLine().toString());
        default:
            response.getEntity().consumeContent();
            throw new AbException(response.getStatusLine().toString());
        }
    }

    /**
     * Expired pooled connections are closed before each request. On an IOException the request is
     * aborted, so its connection is freed, and the exception is rethrown unchanged.
     */
    public HttpResponse executeHttpRequest(HttpRequestBase request) throws IOException {
        try {
            mHttpClient.getConnectionManager().closeExpiredConnections();
            return mHttpClient.execute(request);
        } catch (IOException e) {
            request.abort();
            throw e;
        }
    }

    /**
     * Null-valued pairs are dropped, and the rest are encoded as UTF-8 by Utils.format into the
     * query string. "?" is appended even when no pairs remain. The two branches differ only in the
     * X-Online-Host header, which is added when a proxy is in use.
     */
    @Override
    public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
        String query = Utils.format(stripNulls(nameValuePairs), HTTP.UTF_8);
        LogUtils.v(TAG, url);
        LogUtils.v(TAG, query);
        HttpGet get = null;
        if (this.isProxy()) {
            get = new HttpGet(url + "?" + query);
            get.addHeader(this.PLATFORM_HEADER, this.PLATFORM_VALUE);
            get.addHeader(this.CVERSION_HEADER, this.CVERSION_VALUE);
            get.addHeader(this.ENCODING_HEADER, this.ENCODING_VALUE);
            get.addHeader(this.CONTENT_HEADER, this.CONTENT_VALUE);
            get.addHeader(this.CID_HEADER, mCid);
            get.addHeader(this.SOURCE_HEADER, this.SOURCE_VALUE);
            get.addHeader("X-Online-Host", mHost);
            get.addHeader(this.USERAGENT_HEADER, this.getUserAgent()); 
        } else {
            get = new HttpGet(url + "?" + query);
            get.addHeader(this.PLATFORM_HEADER, this.PLATFORM_VALUE);
            get.addHeader(this.CVERSION_HEADER, this.CVERSION_VALUE);
            get.addHeader(this.ENCODING_HEADER, this.ENCODING_VALUE);
            get.addHeader(this.CONTENT_HEADER, this.CONTENT_VALUE);
            get.addHeader(this.CID_HEADER, mCid);
            get.addHeader(this.SOURCE_HEADER, this.SOURCE_VALUE);
            get.addHeader(this.USERAGENT_HEADER, this.getUserAgent());
        }
        return get;
    }

    /**
     * Sets the same headers as createHttpGet, with the pairs sent as a UTF-8 form-encoded body. An
     * UnsupportedEncodingException is rethrown as an unchecked IllegalArgumentException.
     */
    @Override
    public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs) {
        HttpPost post;
        if (this.isProxy()) {
            post =  new HttpPost(url);
            post.addHeader(this.PLATFORM_HEADER, this.PLATFORM_VALUE);
            post.addHeader(this.CVERSION_HEADER, this.CVERSION_VALUE);
            post.addHeader(this.ENCODING_HEADER, this.ENCODING_VALUE);
            post.addHeader(this.CONTENT_HEADER, this.CONTENT_VALUE);
            post.addHeader(this.CID_HEADER, mCid);
            post.addHeader(this.SOURCE_HEADER, this.SOURCE_VALUE);
            post.addHeader("X-Online-Host", mHost);
            post.addHeader(this.USERAGENT_HEADER, this.getUserAgent());
            try {
                post.setEntity(new UrlEncodedFormEntity(stripNulls(nameValuePairs), HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException("http 参数错误.");
            }
        } else {
            post =  new HttpPost(url);
            post.addHeader(this.PLATFORM_HEADER, this.PLATFORM_VALUE);
            post.addHeader(this.CVERSION_HEADER, this.CVERSION_VALUE);
            post.addHeader(this.ENCODING_HEADER, this.ENCODING_VALUE);
            post.addHeader(this.CONTENT_HEADER, this.CONTENT_VALUE);
            post.addHeader(this.CID_HEADER, mCid);
            post.addHeader(this.SOURCE_HEADER, this.SOURCE_VALUE);
            post.addHeader(this.USERAGENT_HEADER, this.getUserAgent());
            try {
                post.setEntity(new UrlEncodedFormEntity(stripNulls(nameValuePairs), HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException("http 参数错误.");
            }
        }
        return post;
    }

    /**
     * Keeps the order of the pairs and drops only those whose value is null: (a,1), (b,null),
     * (c,2) become (a,1), (c,2).
     */
    private List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < nameValuePairs.length; i++) {
            NameValuePair param = nameValuePairs[i];
            if (param.getValue() != null) {
                params.add(param);
            }
        }
        return params;
    }

    /**
     * Creates and initializes an HttpClient instance.
     *
     * @return created client instance.
     */
    public static final DefaultHttpClient createHttpClient() {
        final SchemeRegistry supportedSchemes = new SchemeRegistry();

        // Register the "http" protocol scheme, it is required
        // by the default operator to look up socket factories.
        final SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));

        final HttpParams httpParams = createHttpParams();
        // Redirects are not followed, so a 3xx response reaches the callers' status checks as it
        // is.
        HttpClientParams.setRedirecting(httpParams, false);
        // ThreadSafeClientConnManager lets the one returned client be shared by requests on
        // several threads.
        final ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
        return new DefaultHttpClient(ccm, httpParams);
    }

    private static final HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();
        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Default connection and socket timeout of TIMEOUT*1000 milliseconds.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);
        // Each socket gets an 8192-byte buffer.
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }
}
