package com.briritor.android.urlimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows the image at a URL.
 * The image comes from ImageCache when it holds one; otherwise it is downloaded off the UI thread
 * and stored with ImageCache.saveBitmap. The listener is called on the UI thread.
 */
public class UrlImageView extends ImageView {

	/** Listener told about each image load, on the UI thread. */
	public interface OnImageLoadListener {
		void onStart(String url);
		void onComplete(String url);
		void onFailed(String url);
	}

	/**
	 * Both values are milliseconds, so each timeout is 30 seconds. A stalled server ends the task
	 * with an IOException, and the listener then gets onFailed.
	 */
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/** The url shown last; a finished download for another url is not shown. */
	private String mUrl;

	public UrlImageView(Context context) {
		super(context);
	}

	/**
	 * Shows the image at url
	 * @param url image URL
	 * @param listener told of the load
	 */
	public void setImageUrl(String url, OnImageLoadListener listener) {
		// Set before any loading starts, so a task still running for an earlier url finds a
		// mismatch in onPostExecute and leaves this view's image alone.
		mUrl = url;
		File cacheDir = getContext().getCacheDir();
		SoftReference<Bitmap> ref = ImageCache.getImage(cacheDir, url);
		listener.onStart(url);
		// A cache hit is shown synchronously: onStart and onComplete both run before this method
		// returns, and no task is started.
		if (ref != null && ref.get() != null) {
			setImageBitmap(ref.get());
			listener.onComplete(url);
			return;
		}
		// A recycled view drops the image of its former url while the new one loads.
		setImageBitmap(null);
		new ImageLoadTask(cacheDir, url, listener).execute();
	}

	/** Downloads one image and stores it in the cache. An earlier task is not cancelled, so
	 *  its image still reaches the cache and its listener still hears of it. */
	private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final File mCacheDir;
		private final String mTaskUrl;
		private final OnImageLoadListener mListener;

		ImageLoadTask(File cacheDir, String url, OnImageLoadListener listener) {
			mCacheDir = cacheDir;
			mTaskUrl = url;
			mListener = listener;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			InputStream is = null;
			try {
				HttpURLConnection connection = (HttpURLConnection)new URL(mTaskUrl).openConnection();
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				is = connection.getInputStream();
				// decodeStream returns null for data it cannot decode. Such a result is not cached
				// and ends in onFailed.
				bitmap = BitmapFactory.decodeStream(is);
				if (bitmap != null) {
					ImageCache.saveBitmap(mCacheDir, mTaskUrl, bitmap);
				}
			} catch (IOException e) {
				Log.w("wallpaper", "UrlImageView " + mTaskUrl, e);
			} catch (OutOfMemoryError e) {
				// Running out of memory while decoding is caught, so the task still returns, with
				// bitmap null, and the listener hears onFailed.
				Log.w("wallpaper", "UrlImageView " + mTaskUrl, e);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The view shows the image only if it still wants this url. The listener is told
			// either way.
			if (bitmap != null && mTaskUrl.equals(mUrl)) {
				setImageBitmap(bitmap);
			}
			if (bitmap != null) {
				mListener.onComplete(mTaskUrl);
			} else {
				mListener.onFailed(mTaskUrl);
			}
		}
	}
}
