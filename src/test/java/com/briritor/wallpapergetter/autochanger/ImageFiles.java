package com.briritor.wallpapergetter.autochanger;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore.Images;

import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;

import java.io.File;
import java.io.FileOutputStream;

/** Images the auto changer tests work on: small JPEG files under GetWallpaper/<folder> with their media rows. */
public class ImageFiles {

	/**
	 * Writes a JPEG of the given width (the wallpaper is recycled once set, so a test tells images apart by size),
	 * inserts its media row and, when picked, its auto change row; returns the media id.
	 */
	public static long add(Context context, String folder, String name, long dateTaken, int width, boolean picked) throws Exception {
		File file = file(folder, name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, 6, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ContentValues values = new ContentValues();
		values.put(Images.Media.DATA, file.getPath());
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		long id = ContentUris.parseId(context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values));
		if (picked) {
			DBManager dbm = new DBManager(context);
			dbm.insertAutoChangerId(id, dateTaken, file.getPath());
			dbm.close();
		}
		return id;
	}

	public static File file(String folder, String name) {
		return new File(Utils.getSelfSaveFolderPath(folder), name);
	}
}
