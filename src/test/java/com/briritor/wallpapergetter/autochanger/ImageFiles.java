package com.briritor.wallpapergetter.autochanger;

import android.content.Context;

import com.briritor.wallpapergetter.SavedImages;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;

import java.io.File;

/** Images the auto changer tests work on: saved images under GetWallpaper/<folder>, picked or not. */
public class ImageFiles {

	/**
	 * Saves an image of the given width (the wallpaper is recycled once set, so a test tells images apart by size)
	 * and, when picked, inserts its auto change row; returns the media id.
	 */
	public static long add(Context context, String folder, String name, long dateTaken, int width, boolean picked) throws Exception {
		// The two arguments after width are passed unchanged on every call; a test sets only the
		// folder, name, date, width and whether the image is picked.
		long id = SavedImages.add(context, SavedImages.folder(folder), name, width, 6, 0, dateTaken);
		if (picked) {
			DBManager dbm = new DBManager(context);
			// The stored path comes from file(), so it has to name the same place
			// SavedImages.folder(folder) saved the image to.
			dbm.insertAutoChangerId(id, dateTaken, file(folder, name).getPath());
			dbm.close();
		}
		return id;
	}

	public static File file(String folder, String name) {
		return new File(Utils.getSelfSaveFolderPath(folder), name);
	}
}
