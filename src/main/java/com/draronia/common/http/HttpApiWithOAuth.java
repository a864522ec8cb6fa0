package com.draronia.common.http;

import com.draronia.common.error.AbCredentialsException;
import com.draronia.common.error.AbException;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.Parser;
import com.draronia.common.types.AbType;

import java.io.IOException;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HttpApi that AbbusHttpApi uses. The servlet API signs nothing, so a request runs as built.
 */
public class HttpApiWithOAuth extends AbstractHttpApi {

	public HttpApiWithOAuth(DefaultHttpClient httpClient, String clientVersion) {
		super(httpClient, clientVersion);
	}

	@Override
	public AbType doHttpRequest(HttpRequestBase httpRequest, Parser<? extends AbType> parser)
			throws AbCredentialsException, AbParseException, AbException, IOException {
		return executeHttpRequest(httpRequest, parser);
	}
}
