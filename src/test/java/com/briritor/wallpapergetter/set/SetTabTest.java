/*
 * Checks the set tab's SelectImagesActivity and DetailActivity: images are saved with SavedImages,
 * tab 1 is opened with its tab spec's intent, and the tests idle the main looper until the grid's
 * adapter shows the expected count. prepare must run first in each test, since it calls
 * TestSupport.registerMedia and starts MainTabActivity into tab, and openSetTab fills the grid
 * field that later assertions read. Order is newest first, so the times given to SavedImages.add
 * decide which image sits where.
 */
package com.briritor.wallpapergetter.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.briritor.wallpapergetter.MainTabActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.SavedImages;
import com.briritor.wallpapergetter.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SetTabTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Set by prepare; openSetTab and the cursor test read its TabHost.
	 */
	private MainTabActivity tab;
	/**
	 * Set by openSetTab to the set tab's grid.
	 */
	private GridView grid;

	/** Job 4: the save folder's media rows, newest first, 18 a page; a tap opens the detail. */
	@Test
	public void setTabListsSavedImagesAndOpensDetail() throws Exception {
		File def = prepare();
		// Times run 10000 to 190000, so ids[18] is newest: page 1 shows ids[18] down to ids[1], 18
		// in all, and page 2 holds only ids[0].
		long[] ids = new long[19];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = SavedImages.add(app, def, "i" + i + ".jpg", 8, 8, 0xff3366cc, 10000L * (i + 1));
		}
		// The newest time, 900000, would put gone.jpg first; with its file deleted it must be left
		// out and its row removed.
		File gone = new File(def, "gone.jpg");
		SavedImages.add(app, def, gone.getName(), 8, 8, 0xff3366cc, 900000);
		gone.delete();
		// Saved in the "cats" folder, outside the default folder, so the tab does not list it.
		SavedImages.add(app, SavedImages.folder("cats"), "c.jpg", 8, 8, 0xff3366cc, 800000);

		SelectImagesActivity set = openSetTab(18);
		assertEquals(ids[18], ((Long) grid.getAdapter().getItem(0)).longValue());
		assertEquals(ids[1], ((Long) grid.getAdapter().getItem(17)).longValue());
		assertFalse(SavedImages.hasRow(app, gone));
		assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable());

		set.findViewById(R.id.btnNext).performClick();
		// The one-second idle lets the page change run before waiting for the one-image page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent detail = shadowOf(set).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ids[0], detail.getLongExtra("_SELECTED_IMAGE_KEY_", -1));
	}

	/** Each load's media cursor is closed once read, and the tab still stops, comes back and reloads. */
	@Test
	public void setTabClosesEachLoadsCursor() throws Exception {
		File def = prepare();
		SavedImages.add(app, def, "a.jpg", 8, 8, 0xff3366cc, 1000);
		tab.getTabHost().setCurrentTab(1);
		Intent intent = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<SelectImagesActivity> c = TestSupport.startInTab(SelectImagesActivity.class, intent, tab);
		final GridView grid = (GridView) c.get().findViewById(R.id.grdRoot);
		TestSupport.idleUntil(() -> grid.getAdapter() != null);
		// mCursor is private and read by reflection; the first cursor is taken before the restart.
		Field cursor = SelectImagesActivity.class.getDeclaredField("mCursor");
		cursor.setAccessible(true);
		Cursor first = (Cursor) cursor.get(c.get());
		final ListAdapter shown = grid.getAdapter();

		// A full stop and restart cycle makes the tab load again with a new adapter.
		c.pause().stop().restart().start().resume();
		TestSupport.idleUntil(() -> grid.getAdapter() != shown);
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(first.isClosed());
		assertTrue(((Cursor) cursor.get(c.get())).isClosed());
	}

	/** Job 5: the detail shows the image, steps and wraps, sets the wallpaper, and reports an unreadable one. */
	@Test
	public void detailStepsAndSetsWallpaper() throws Exception {
		File def = prepare();
		// Sizes identify the images; times make the order c, b, a, so position 1 is b, next gives
		// a, next wraps to c, and previous returns to a.
		SavedImages.add(app, def, "a.jpg", 1280, 400, 0xffcc3333, 1000);
		SavedImages.add(app, def, "b.jpg", 40, 30, 0xff33cc33, 2000);
		SavedImages.add(app, def, "c.jpg", 30, 40, 0xff3333cc, 3000);
		SelectImagesActivity set = openSetTab(3);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		assertShown(detail, 40, 30);
		step(detail, R.id.btnNext);
		assertShown(detail, 1280, 400);
		step(detail, R.id.btnNext);
		assertShown(detail, 30, 40);
		step(detail, R.id.btnPre);
		assertShown(detail, 1280, 400);

		detail.findViewById(R.id.btnSetWallpaper).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, shadowOf(dialog).getItems().length);
		// Item 2 of the three choices sets the wallpaper fitted to the stored screen size.
		shadowOf(dialog).clickOnItem(2);
		Bitmap wp = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		int w = PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.key_wallpaper_width), 0);
		int h = PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.key_wallpaper_height), 0);
		// The bitmap fits inside the stored width and height and touches one of them, so it was
		// scaled to fit.
		assertTrue(wp.getWidth() <= w && wp.getHeight() <= h && (wp.getWidth() == w || wp.getHeight() == h));
		// a.jpg is 1280 by 400, a ratio of 3.2, kept within 0.05.
		assertEquals(3.2, wp.getWidth() / (double) wp.getHeight(), 0.05);
		assertEquals(app.getString(R.string.toast_set_wallpaper), ShadowToast.getTextOfLatestToast());

		// With a.jpg's file deleted, setting it must report failure with a toast.
		new File(def, "a.jpg").delete();
		detail.findViewById(R.id.btnSetWallpaper).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(app.getString(R.string.toast_failed_set_wallpaper), ShadowToast.getTextOfLatestToast());
	}

	private File prepare() {
		TestSupport.registerMedia();
		tab = TestSupport.startMainTab();
		// Returns the default save folder, where most images in these tests are saved.
		return SavedImages.folder(app.getString(R.string.default_save_folder));
	}

	/** The set tab as the TabHost starts it, once its first page of the given size is loaded. */
	private SelectImagesActivity openSetTab(final int count) throws Exception {
		tab.getTabHost().setCurrentTab(1);
		Intent intent = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		SelectImagesActivity set = TestSupport.startInTab(SelectImagesActivity.class, intent, tab).get();
		grid = (GridView) set.findViewById(R.id.grdRoot);
		// Waiting for the exact count, not just a non-null adapter, makes sure the page has
		// finished loading.
		TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return set;
	}

	private static void step(DetailActivity detail, int button) {
		detail.findViewById(button).performClick();
		// The one-second idle lets the step to the next image finish before the bitmap is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void assertShown(DetailActivity detail, int w, int h) {
		Bitmap b = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imgRoot)).getDrawable()).getBitmap();
		// Comparing as "WxH" strings puts both sizes in the failure message.
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}
}
