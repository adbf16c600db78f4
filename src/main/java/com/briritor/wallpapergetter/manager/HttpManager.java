package com.briritor.wallpapergetter.manager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;

/**
 * HTTP access
 */
public class HttpManager {

	private static final String CLASS_NAME = HttpManager.class.getName();

	/**
	 * GETs the url and returns the response body
	 * @param url request URL
	 * @return the response body
	 * @throws IOException on a failed connection, a timeout or an error status
	 */
	public static InputStream getInputStream(String url) throws IOException {
		Log.d("wallpaper", CLASS_NAME + ".getInputStream--->>>");
		// openConnection sends nothing yet. The timeouts and method must be set before connect,
		// which is where the request goes out.
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setRequestMethod("GET");
		connection.setConnectTimeout(Constants.CONNECT_TIMEOUT);
		connection.setReadTimeout(Constants.REQUEST_TIMEOUT);
		connection.setDoInput(true);
		// Each timeout applies to its own phase: Constants.CONNECT_TIMEOUT covers the connect, and
		// REQUEST_TIMEOUT covers each read of the body.
		connection.connect();
		// getInputStream throws an IOException for an error status (4xx, 5xx).
		InputStream is = connection.getInputStream();
		Log.d("wallpaper", CLASS_NAME + ".getInputStream<<<---");
		return is;
	}
}
