package com.briritor.wallpapergetter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saved images as a phone holds them: JPEG files in folders and their rows in the media store. */
public class SavedImages {

	/** The folder GetWallpaper/name, made when missing. */
	public static File folder(String name) {
		return dir("GetWallpaper/" + name);
	}

	/** A folder of external storage outside GetWallpaper, made when missing. */
	public static File dir(String relative) {
		File f = new File(Environment.getExternalStorageDirectory(), relative);
		f.mkdirs();
		return f;
	}

	/** Writes a w x h JPEG of one colour, modified at dateTaken, and inserts its media row; returns the row id. */
	public static long add(Context context, File folder, String name, int w, int h, int color, long dateTaken)
			throws IOException {
		File file = new File(folder, name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// Quality 95 is not lossless, so decoded pixels are near the colour, not equal to it.
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		// dateTaken is used as milliseconds, both for the file time and for the DATE_TAKEN column.
		file.setLastModified(dateTaken);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, file.getPath());
		v.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		// parseId reads the new row id from the last path segment of the inserted uri.
		return ContentUris.parseId(context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
	}

	/** Whether the media store still holds a row for the file. */
	public static boolean hasRow(Context context, File file) {
		// "_data" is the column that MediaStore.Images.Media.DATA names.
		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				"_data=?", new String[] {file.getPath()}, null);
		try {
			return c.getCount() > 0;
		} finally {
			// The cursor is closed even when getCount throws.
			c.close();
		}
	}
}
