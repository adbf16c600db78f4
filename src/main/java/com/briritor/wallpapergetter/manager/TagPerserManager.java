/*
 * Downloads one page of Google image search results for a word and takes each text found between
 * imgurl= and the following & as an image URL. Each accepted URL is wrapped as an ImageRecord and
 * appended to the caller's list, which is then returned, so calls for successive pages add to one
 * list.
 */
package com.briritor.wallpapergetter.manager;

import android.content.Context;

import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.record.ImageRecord;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Googleの画像検索結果ページ解析
 */
public class TagPerserManager {

	private static final String START_STRING = "imgurl=";
	private static final String END_STRING = "&";

	private static final String CLASS_NAME = TagPerserManager.class.getName();

	public static List<ImageRecord> parseGoogle(final Context context,
			final String searchWord, final int page, List<ImageRecord> irl)
			throws IOException {
		Log.d("wallpaper", CLASS_NAME + ".parse--->>>");
		String requestUrl = Utils.makeGoogleUrl(context, searchWord, page);
		Log.d("wallpaper", CLASS_NAME + " requestUrl=" + requestUrl);
		InputStream is = HttpManager.getInputStream(requestUrl);
		// 指定したURLからHTMLソースをString型へ変換
		String str = Utils.inputStreemToString(is);
		Matcher matcher = Utils.getBetweenTags(START_STRING, END_STRING, str);
		while (matcher.find()) {
			String url = matcher.group(1);
			// Keeps only matches that begin with http, so a relative value such as /x.jpg is
			// skipped while an https address passes.
			if (url.indexOf("http") == 0) {
				Log.d("wallpaper", CLASS_NAME + " url = " + url);
				irl.add(new ImageRecord(url));
			}
		}
		Log.d("wallpaper", CLASS_NAME + ".parse<<<---");
		return irl;
	}

}
