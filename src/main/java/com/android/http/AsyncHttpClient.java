/*
 * Extends the loopj async client so that cookies the app stores itself reach every host, and gives
 * read and write access to the shared cookie store.
 */
package com.android.http;

import java.util.List;

import org.apache.http.client.config.CookieSpecs;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BestMatchSpec;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	/**
	 * The cast needs the inherited client to be a DefaultHttpClient; this field reaches the same
	 * cookie store and spec registry its requests use.
	 */
	private final DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient();

	public AsyncHttpClient() {
		// A cookie that the app sets names no domain: it goes out to every host.
		httpClient.getCookieSpecs().register(CookieSpecs.DEFAULT, params -> new BestMatchSpec() {
			@Override
			public boolean match(Cookie cookie, CookieOrigin origin) {
				// Cookies that carry a domain still pass the usual best-match checks.
				return cookie.getDomain() == null || super.match(cookie, origin);
			}
		});
	}

	public void setCookie(String key, String value) {
		httpClient.getCookieStore().addCookie(new BasicClientCookie(key, value));
	}

	public List<Cookie> getCookie() {
		return httpClient.getCookieStore().getCookies();
	}
}
