package com.draronia.common.http;

import com.draronia.common.error.AbCredentialsException;
import com.draronia.common.error.AbException;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.Parser;
import com.draronia.common.types.AbType;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * The legacy servlet API's HTTP access: builds requests and runs them through a parser.
 */
public interface HttpApi {

	AbType doHttpRequest(HttpRequestBase httpRequest, Parser<? extends AbType> parser)
			throws AbCredentialsException, AbParseException, AbException, IOException;

	String doHttpPost(String url, NameValuePair... nameValuePairs)
			throws AbCredentialsException, AbParseException, AbException, IOException;

	HttpGet createHttpGet(String url, NameValuePair... nameValuePairs);

	HttpPost createHttpPost(String url, NameValuePair... nameValuePairs);
}
