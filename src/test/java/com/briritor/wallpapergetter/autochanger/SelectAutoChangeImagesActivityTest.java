/*
 * Drives the auto changer's folder list and image picker end to end under Robolectric. It saves
 * four images: three in the default folder, one of whose files is then deleted, and one in "cats".
 * Only one image is marked as picked. It checks the picked-count texts and follows the tapped
 * folder's intent into the image grid, where picked cells are fully opaque and unpicked ones
 * dimmed. Taps on cells and on select-all are checked against DBManager rows right away, with no
 * save between; the save button only closes the screen.
 */
package com.briritor.wallpapergetter.autochanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.TestSupport;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2 of the auto changer: the folder list with picked counts, then picking a folder's images. */
@RunWith(RobolectricTestRunner.class)
public class SelectAutoChangeImagesActivityTest {

	/**
	 * Asks the cell's animation for its transformation at Long.MAX_VALUE, a time past any
	 * duration, so the end alpha comes back, for example 0.3 for an unpicked cell; the cell must
	 * have an animation set.
	 */
	private static float alpha(View cell) {
		Transformation t = new Transformation();
		cell.getAnimation().getTransformation(Long.MAX_VALUE, t);
		return t.getAlpha();
	}

	@Test
	public void foldersShowPickedCountsAndTapsAndSelectAllWriteAtOnce() throws Exception {
		TestSupport.registerMedia();
		Application app = RuntimeEnvironment.getApplication();
		String folder = app.getString(R.string.default_save_folder);
		// Dates 1000 and 2000 fix the grid order, and only the newer one is picked, so the default
		// folder starts with a count of one.
		long older = ImageFiles.add(app, folder, "older.jpg", 1000, 2, false);
		long newer = ImageFiles.add(app, folder, "newer.jpg", 2000, 2, true);
		// The newest row's file is gone: the grid must still map each cell to its own image.
		ImageFiles.add(app, folder, "gone.jpg", 3000, 2, false);
		ImageFiles.file(folder, "gone.jpg").delete();
		ImageFiles.add(app, "cats", "cat.jpg", 1000, 2, false);
		// Kept open for the whole test so each tap's effect on the rows can be read at once;
		// closed at the end.
		DBManager dbm = new DBManager(app);
		dbm.insertFolderName("cats");

		SelectFolderActivity folders = Robolectric.buildActivity(SelectFolderActivity.class).setup().get();
		ListView list = (ListView) folders.findViewById(R.id.lstSaveFolder);
		View first = list.getAdapter().getView(0, null, list);
		View cats = list.getAdapter().getView(1, null, list);
		assertEquals(folder, ((TextView) first.findViewById(R.id.txtSaveFolder)).getText().toString());
		// A count of one uses the txt_selected_num_one format filled with 1, while "cats" with
		// nothing picked shows the txt_selected_num_no text with no number.
		assertEquals(String.format(app.getString(R.string.txt_selected_num_one), 1),
				((TextView) first.findViewById(R.id.txtSelectedNum)).getText().toString());
		assertEquals("cats", ((TextView) cats.findViewById(R.id.txtSaveFolder)).getText().toString());
		assertEquals(app.getString(R.string.txt_selected_num_no), ((TextView) cats.findViewById(R.id.txtSelectedNum)).getText().toString());
		// The click goes to the row's item_container, and the started intent carries the folder's
		// full path under the setting_key_selected_folder key.
		first.findViewById(R.id.item_container).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Utils.getSelfSaveFolderPath(folder), intent.getStringExtra(app.getString(R.string.setting_key_selected_folder)));

		// Built from the captured intent so the picker reads the same folder path.
		final SelectAutoChangeImagesActivity images = Robolectric.buildActivity(SelectAutoChangeImagesActivity.class, intent).setup().get();
		final GridView grid = (GridView) images.findViewById(R.id.grdRoot);
		// The adapter is set only after the folder has been read, so the looper is idled until it
		// appears.
		TestSupport.idleUntil(() -> grid.getAdapter() != null);
		// Three rows in the default folder minus the one whose file is gone leaves two cells,
		// newest first: position 0 is the newer image (2000), position 1 the older (1000).
		assertEquals(2, grid.getAdapter().getCount());
		View newerCell = grid.getAdapter().getView(0, null, grid);
		View olderCell = grid.getAdapter().getView(1, null, grid);
		assertEquals(1.0f, alpha(newerCell), 0.01f);
		assertEquals(0.3f, alpha(olderCell), 0.01f);

		// Each tap flips that image's row at once: the older one becomes picked and the newer one
		// unpicked.
		grid.performItemClick(olderCell, 1, 1);
		assertTrue(dbm.isAutoChangerId(older));
		grid.performItemClick(newerCell, 0, 0);
		assertFalse(dbm.isAutoChangerId(newer));
		// With one of two picked, the first select-all picks both, giving 2, and the second clears
		// them all, leaving the table empty.
		images.findViewById(R.id.btnSelectAll).performClick();
		assertEquals(2, dbm.selectAutoChangerNum(Utils.getSelfSaveFolderPath(folder)));
		images.findViewById(R.id.btnSelectAll).performClick();
		assertTrue(dbm.isEmptyAutoChangerId());
		// The rows are already written, so save only has to finish the activity.
		images.findViewById(R.id.btnSave).performClick();
		assertTrue(images.isFinishing());
		dbm.close();
	}
}
