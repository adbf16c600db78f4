/*
 * Tests three Utils helpers against real files on external storage and rows in the registered
 * media store. They cover how getBitmapfromContent sizes an image in each resize mode, how
 * getFileList orders and filters a folder, and how getFolderRecordList builds the folder list from
 * the database and the disk. SavedImages writes the JPEGs and their media rows. The private
 * helpers make empty files and folders with set modification times, reduce results to name arrays
 * for comparison, and compare bitmap sizes.
 */
package com.briritor.wallpapergetter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.record.FolderRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The rules the saved-image screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SavedImageRulesTest {

	/**
	 * The application context shared by the preferences, media rows and database in every test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Mode 0 as it is; 1 a large image fitted on a black screen-sized canvas, a small one as it is; 2 fitted inside the stored size. */
	@Test
	public void getBitmapfromContentResizesByMode() throws Exception {
		TestSupport.registerMedia();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Mode 2 reads this stored 600x400 size.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt(app.getString(R.string.key_wallpaper_width), 600)
				.putInt(app.getString(R.string.key_wallpaper_height), 400).commit();
		DisplayMetrics screen = new DisplayMetrics();
		// Mode 1 is checked against the activity's real screen metrics, so the expected size
		// follows the test device configuration.
		act.getWindowManager().getDefaultDisplay().getMetrics(screen);
		File dir = SavedImages.folder("rules");
		// The large image is 2400x600, a 4:1 ratio larger than the stored size, and the small one
		// is 150x100, which fits inside both the stored size and the screen.
		long large = SavedImages.add(app, dir, "large.jpg", 2400, 600, Color.RED, 1000);
		long small = SavedImages.add(app, dir, "small.jpg", 150, 100, Color.RED, 2000);

		assertSize(2400, 600, Utils.getBitmapfromContent(act, null, large, 0));
		assertSize(150, 100, Utils.getBitmapfromContent(act, null, small, 0));

		// Scaling the 4:1 image to the screen width leaves black bands above and below it, so the
		// pixel at y=2 is black and the centre is red, within a tolerance of 8 for JPEG loss.
		Bitmap fitted = Utils.getBitmapfromContent(act, null, large, 1);
		assertSize(screen.widthPixels, screen.heightPixels, fitted);
		assertEquals(Color.BLACK, fitted.getPixel(screen.widthPixels / 2, 2));
		assertEquals(255, Color.red(fitted.getPixel(screen.widthPixels / 2, screen.heightPixels / 2)), 8);
		assertSize(150, 100, Utils.getBitmapfromContent(act, null, small, 1));

		// 2400x600 scaled by 600/2400 = 0.25 gives 600x150; 150x100 scaled up by min(600/150,
		// 400/100) = 4 gives 600x400, so mode 2 also enlarges.
		assertSize(600, 150, Utils.getBitmapfromContent(act, null, large, 2));
		assertSize(600, 400, Utils.getBitmapfromContent(act, null, small, 2));
	}

	/** Folders first, then files, each newest first; hidden files are skipped unless they end in jpg. */
	@Test
	public void getFileListOrdersAndSkipsHidden() throws Exception {
		File dir = SavedImages.dir("list");
		// Times are given in seconds, and file() multiplies them by 1000.
		file(dir, "old.jpg", 1000);
		File newer = file(dir, "new.jpg", 3000);
		file(dir, ".shown.jpg", 4000);
		file(dir, ".nomedia", 5000);
		dir(dir, "subOld", 500);
		dir(dir, "subNew", 2000);
		// Folders come first, newest first (subNew at 2000, then subOld at 500). Files follow:
		// .shown.jpg at 4000, new.jpg at 3000, old.jpg at 1000. .nomedia is dropped because it is
		// hidden and not a jpg.
		String[] expected = {"subNew", "subOld", ".shown.jpg", "new.jpg", "old.jpg"};
		assertArrayEquals(expected, names(Utils.getFileList(dir.getPath())));
		// A file's path gives the same listing as its folder.
		assertArrayEquals(expected, names(Utils.getFileList(newer.getPath())));
		// An empty folder gives null, not an empty array.
		assertNull(Utils.getFileList(SavedImages.dir("empty").getPath()));
	}

	/** The default first, own folders in the order made, the separator, then other image folders; gone folders are dropped. */
	@Test
	public void getFolderRecordListOrdersAndDropsGoneFolders() throws Exception {
		TestSupport.registerMedia();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String def = app.getString(R.string.default_save_folder);
		DBManager dbm = new DBManager(app);
		// The names are stored in the order b, gone, a; gone never gets a folder on disk.
		for (String name : new String[] {"b", "gone", "a"}) {
			dbm.insertFolderName(name);
		}
		SavedImages.folder("b");
		SavedImages.folder("a");
		// The default folder holds an image, and so does x, a folder under GetWallpaper that is
		// not in the database. Pictures/p and DCIM/cam are image folders elsewhere, and cam holds
		// two images but must be listed once.
		SavedImages.add(app, SavedImages.folder(def), "d.jpg", 8, 8, Color.RED, 1000);
		SavedImages.add(app, SavedImages.folder("x"), "x.jpg", 8, 8, Color.RED, 1000);
		SavedImages.add(app, SavedImages.dir("Pictures/p"), "p.jpg", 8, 8, Color.RED, 1000);
		SavedImages.add(app, SavedImages.dir("DCIM/cam"), "c1.jpg", 8, 8, Color.RED, 1000);
		SavedImages.add(app, SavedImages.dir("DCIM/cam"), "c2.jpg", 8, 8, Color.RED, 1000);

		// On the first listing x is absent, the separator sits between own folders and other
		// folders, and gone is left out.
		assertArrayEquals(new String[] {def, "b", "a", "-", "p", "cam"}, names(Utils.getFolderRecordList(act, dbm)));
		// Image folders under GetWallpaper are registered as own folders for the next listing.
		assertArrayEquals(new String[] {def, "b", "a", "x", "-", "p", "cam"}, names(Utils.getFolderRecordList(act, dbm)));
		// Listing also deletes the database row of the missing folder.
		assertEquals(0, dbm.selectFolderName("gone").size());
		dbm.close();
	}

	private static File file(File dir, String name, long modified) throws Exception {
		File f = new File(dir, name);
		new FileOutputStream(f).close();
		// File times are in milliseconds, so 1000 seconds becomes 1000000.
		f.setLastModified(modified * 1000);
		return f;
	}

	private static void dir(File dir, String name, long modified) {
		File f = new File(dir, name);
		f.mkdir();
		f.setLastModified(modified * 1000);
	}

	private static String[] names(File[] files) {
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		return names;
	}

	private static String[] names(List<FolderRecord> records) {
		List<String> names = new ArrayList<String>();
		for (FolderRecord fr : records) {
			// Separator records are shown as "-" because they carry no folder name of their own.
			names.add(fr.getSeparatorFlg() ? "-" : fr.getFolderName());
		}
		return names.toArray(new String[0]);
	}

	private static void assertSize(int w, int h, Bitmap b) {
		// Comparing "WxH" strings makes a failure message show both sizes at once.
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}
}
