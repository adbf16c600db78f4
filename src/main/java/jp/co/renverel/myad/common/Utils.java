package jp.co.renverel.myad.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.renverel.myad.record.AdRecord;

import org.json.JSONException;

import android.graphics.BitmapFactory;
import android.util.Log;

public class Utils {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String inputStreemToString(InputStream in) throws IOException {
		StringBuilder buf = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String str;
			while ((str = reader.readLine()) != null) {
				// Every line, the last included, gets a trailing "\n". Line endings of "\r\n"
				// therefore also come back as "\n".
				buf.append(str).append("\n");
			}
		} finally {
			reader.close();
		}
		return buf.toString();
	}

	/**
	 * Gets the banner JSON at url and then its image.
	 * @return the ad with adImg set, or null when either request or the parse fails
	 */
	public static AdRecord getBanner(String url) {
		try {
			AdRecord adRecord = JsonParser.parseJson(getInputStream(url));
			// The image url comes from the parsed JSON, so the second request is made only after
			// the parse succeeds.
			InputStream is = getInputStream(adRecord.adImgUrl);
			try {
				adRecord.adImg = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			// A banner whose image does not decode counts as a failure, the same as a failed
			// request.
			return adRecord.adImg == null ? null : adRecord;
		} catch (IOException e) {
			Log.w("myad", "getBanner " + url, e);
		} catch (JSONException e) {
			Log.w("myad", "getBanner " + url, e);
		}
		return null;
	}

	private static InputStream getInputStream(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setConnectTimeout(Constants.CONNECT_TIMEOUT);
		connection.setReadTimeout(Constants.REQUEST_TIMEOUT);
		// No request method is set, so this is a GET, which is the HttpURLConnection default.
		return connection.getInputStream();
	}
}
