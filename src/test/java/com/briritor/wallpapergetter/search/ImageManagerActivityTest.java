/*
 * Exercises the image manager screen and the save folder chooser it opens, under Robolectric, with
 * the main tab started first. Images go in through SavedImages.add with dates 10000 apart so the
 * newest-first order is known, and a pause and resume makes the screen read the folder again.
 * Pages hold 18 images. Grid item clicks mark images, and btnSave shows an explanation when
 * nothing is marked and a delete confirmation otherwise. Loads finish off the main thread, so each
 * step waits with TestSupport.idleUntil, and message() reads the AlertDialog shown last.
 */
package com.briritor.wallpapergetter.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.wallpapergetter.MainTabActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.SavedImages;
import com.briritor.wallpapergetter.SelectSaveFolderActivity;
import com.briritor.wallpapergetter.TestSupport;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.set.SelectImagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Job 3: an empty folder, pages of 18, marking, the explanation dialog, deleting. */
	@Test
	public void imageManagerPagesMarksAndDeletes() throws Exception {
		TestSupport.registerMedia();
		TestSupport.startMainTab();
		// The controller is kept so later steps can pause and resume this same activity.
		ActivityController<ImageManagerActivity> c = Robolectric.buildActivity(ImageManagerActivity.class).setup();
		ImageManagerActivity act = c.get();
		final GridView grid = (GridView) act.findViewById(R.id.grdRoot);
		TestSupport.idleUntil(() -> grid.getAdapter() != null);
		// With nothing saved yet, the screen shows the dialog_no_images message.
		assertEquals(act.getString(R.string.dialog_no_images), message());

		File def = SavedImages.folder(app.getString(R.string.default_save_folder));
		// Twenty images, i00 to i19, dated 10000 to 200000, so i19 is the newest.
		for (int i = 0; i < 20; i++) {
			SavedImages.add(app, def, String.format("i%02d.jpg", i), 8, 8, 0xff3366cc, 10000L * (i + 1));
		}
		c.pause().resume();
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 18);
		// The newest image comes first: i19, with the largest date (200000).
		assertEquals("i19.jpg", ((File) grid.getAdapter().getItem(0)).getName());

		// Nothing is marked yet, so save explains how to delete instead of asking to confirm.
		act.findViewById(R.id.btnSave).performClick();
		assertEquals(act.getString(R.string.txt_explain_delete), message());

		// The main looper clock is moved on one second before waiting; the second page holds the
		// remaining 20 − 18 = 2 images, i01 then i00.
		act.findViewById(R.id.btnNext).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 2);
		File oldest = (File) grid.getAdapter().getItem(1);
		assertEquals("i00.jpg", oldest.getName());

		// Marks i00, which sits at position 1 on the second page.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		act.findViewById(R.id.btnSave).performClick();
		assertEquals(act.getString(R.string.dialog_delete_confirm), message());
		// Confirming starts the delete, which is waited for through both the toast and the count
		// going from 2 to 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null && grid.getAdapter().getCount() == 1);
		assertEquals(act.getString(R.string.toast_deleted), ShadowToast.getTextOfLatestToast());
		// Both the file and its media row are gone, and 19 of the 20 files remain in the default
		// folder.
		assertFalse(oldest.exists());
		assertFalse(SavedImages.hasRow(app, oldest));
		assertEquals(19, def.list().length);
	}

	/** A next page read in full but whose loading dialog was cancelled is not shown, nor can its images be marked. */
	@Test
	public void cancelledPageLoadMarksNothingUnseen() throws Exception {
		TestSupport.registerMedia();
		TestSupport.startMainTab();
		File def = SavedImages.folder(app.getString(R.string.default_save_folder));
		for (int i = 0; i < 20; i++) {
			SavedImages.add(app, def, String.format("i%02d.jpg", i), 8, 8, 0xff3366cc, 10000L * (i + 1));
		}
		ImageManagerActivity act = Robolectric.buildActivity(ImageManagerActivity.class).setup().get();
		final GridView grid = (GridView) act.findViewById(R.id.grdRoot);
		TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 18);

		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is collected instead of run, so the test decides when the page read ends
		// relative to the cancel.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		act.findViewById(R.id.btnNext).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The next click shows a loading dialog; it is the latest dialog once the looper has run.
		Dialog loading = ShadowDialog.getLatestDialog();
		held.get(0).run(); // the read ends, its page waits on the main looper
		// The cancel comes after the read has ended but before its result is handled on the main
		// looper; idling then delivers that result, and the grid must keep the first page's 18.
		shadowOf(loading).getOnCancelListener().onCancel(loading);
		loading.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(18, grid.getAdapter().getCount());

		// A tap after the cancelled load marks nothing, so save still shows the explanation rather
		// than the delete confirmation.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		act.findViewById(R.id.btnSave).performClick();
		assertEquals(act.getString(R.string.txt_explain_delete), message());
	}

	/** Job 2: the image manager and the set tab open the folder chooser; a tap there changes the save folder. */
	@Test
	public void chosenSaveFolderIsShownOnReturn() throws Exception {
		TestSupport.registerMedia();
		MainTabActivity tab = TestSupport.startMainTab();
		String def = app.getString(R.string.default_save_folder);
		// One image in the default folder and two in "cats"; insertFolderName registers "cats" so
		// the chooser lists it.
		SavedImages.add(app, SavedImages.folder(def), "d.jpg", 8, 8, 0xff3366cc, 1000);
		File cats = SavedImages.folder("cats");
		SavedImages.add(app, cats, "c1.jpg", 8, 8, 0xff3366cc, 2000);
		SavedImages.add(app, cats, "c2.jpg", 8, 8, 0xff3366cc, 3000);
		DBManager dbm = new DBManager(app);
		dbm.insertFolderName("cats");
		dbm.close();

		ActivityController<ImageManagerActivity> c = Robolectric.buildActivity(ImageManagerActivity.class).setup();
		ImageManagerActivity act = c.get();
		final GridView grid = (GridView) act.findViewById(R.id.grdRoot);
		TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

		// The button must open SelectSaveFolderActivity, checked by the class name of the next
		// started intent.
		act.findViewById(R.id.btnSaveFolder).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(SelectSaveFolderActivity.class.getName(), next.getComponent().getClassName());
		SelectSaveFolderActivity select = Robolectric.buildActivity(SelectSaveFolderActivity.class, next).setup().get();
		ListView list = (ListView) select.findViewById(R.id.lstSaveFolder);
		ListAdapter a = list.getAdapter();
		assertEquals(def, ((TextView) a.getView(0, null, list).findViewById(R.id.txtSaveFolder)).getText().toString());
		View catsRow = a.getView(1, null, list);
		assertEquals("cats", ((TextView) catsRow.findViewById(R.id.txtSaveFolder)).getText().toString());
		// The tap on item_container stores the cats path as the save folder and finishes the
		// chooser.
		catsRow.findViewById(R.id.item_container).performClick();
		assertEquals(cats.getPath(), Utils.getSaveFolderPath(app));
		assertTrue(select.isFinishing());

		// On resume the grid reads "cats" (2 images), and the button shows the folder's name.
		c.pause().resume();
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 2);
		assertEquals("cats", ((Button) act.findViewById(R.id.btnSaveFolder)).getText().toString());
		// A chosen folder gone from disk falls back to the default folder.
		Utils.delFolder(app.getContentResolver(), cats.getPath());
		// Once "cats" is deleted, the grid shows the default folder's single d.jpg, and the button
		// shows the default name.
		c.pause().resume();
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 1);
		assertEquals("d.jpg", ((File) grid.getAdapter().getItem(0)).getName());
		assertEquals(def, ((Button) act.findViewById(R.id.btnSaveFolder)).getText().toString());

		// Switches to tab 1 and starts SelectImagesActivity inside the tab from that tab's content
		// intent, so its btnSaveFolder can be checked too.
		tab.getTabHost().setCurrentTab(1);
		Intent setIntent = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		SelectImagesActivity set = TestSupport.startInTab(SelectImagesActivity.class, setIntent, tab).get();
		set.findViewById(R.id.btnSaveFolder).performClick();
		assertEquals(SelectSaveFolderActivity.class.getName(),
				shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reads the most recent AlertDialog's message, so each call checks the dialog opened by the
	 * step just before.
	 */
	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
