/*
 * Routes every POST through one lazily created client that all callers share, so headers, cookies
 * and redirect settings set on it carry over to later requests. Each requestData overload fills
 * the missing arguments with null and ends in the seven-argument form. That form builds
 * RequestParams from the string map, adds each file, and posts.
 */
package com.android.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;

public class HttpManage {

	private static final String KEY = "json";

	private static final String FILE = "file";

	private static HttpManage instance;

	private HttpManage() {
		client = new AsyncHttpClient();
	}

	private AsyncHttpClient client;

	/**
	 * The first call creates the instance and later calls return that same one.
	 */
	public static HttpManage getInstance() {
		if (instance == null) {
			instance = new HttpManage();
		}
		return instance;
	}

	public void addHeader(String header, String value) {
		client.addHeader(header, value);
	}

	public void setCookie(String key, String value) {
		client.setCookie(key, value);
	}

	public List<Cookie> getCookies() {
		return client.getCookie();
	}

	/**
	 * Scans the client's cookies in order and returns the value of the first one named JSESSIONID,
	 * or an empty string when none matches.
	 */
	public String getJSessionId(){
		for (Cookie c : getCookies()) {
			if ("JSESSIONID".equals(c.getName())) {
				return c.getValue();
			}
		}
		return "";
	}

	public void requestData(String url, String key, String value, JsonResponseHandler responseHandler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		requestData(url, map, responseHandler);
	}

	/**
	 * The string map is passed as null, so the file is the only parameter sent.
	 */
	public void requestData(String url, String key, File file, JsonResponseHandler responseHandler) {
		Map<String, File> map = new HashMap<String, File>();
		map.put(key, file);
		requestData(url, null, map, responseHandler);
	}

	public void requestData(String url, Map<String, String> param, JsonResponseHandler responseHandler) {
		requestData(url, param, null, responseHandler);
	}

	public void requestData(String url, Map<String, String> param, Map<String, File> fileParam, JsonResponseHandler responseHandler) {
		// Context and headers go as null, and the content type is left null too.
		requestData(null, url, null, null, param, fileParam, responseHandler);
	}

	public void requestData(String url, String contentType, Map<String, String> param, Map<String, File> fileParam, JsonResponseHandler responseHandler) {
		requestData(null, url, null, contentType, param, fileParam, responseHandler);
	}

	/**
	 * For example, param {"a":"1"} and fileParam {"f": file} give one POST carrying field a and
	 * file part f; with both maps null, an empty RequestParams is posted.
	 */
	public void requestData(Context context, String url, Header[] headers, String contentType, Map<String, String> param, Map<String, File> fileParam, AsyncHttpResponseHandler responseHandler) {
		RequestParams requestParams;
		if (param != null) {
			requestParams = new RequestParams(param);
		}else{
			requestParams = new RequestParams();
		}
		
		if (fileParam != null) {
			// A file that can't be opened is skipped; the other files still go.
			for (String key : fileParam.keySet()) {
				try {
					requestParams.put(key, fileParam.get(key));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		client.post(context, url, headers, requestParams, contentType, responseHandler);
	}

	 public void setAllowCircularRedirects(boolean allow) {
		 // Sets the Apache HttpClient parameter on the shared client, so it affects every later
		 // request.
		 client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, allow);
	}
}
