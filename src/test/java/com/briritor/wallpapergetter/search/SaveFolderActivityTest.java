/*
 * Walks the save folder screen through listing, making, choosing and deleting folders. Own folders
 * come first, then a separator row, then other media folders such as Camera. rows() turns the list
 * into its texts, using "-" for a row with no txtSaveFolder view. newFolder fills the name dialog
 * and idles the main looper so that the folder is made and the list refreshed before the next
 * assertion. The chosen folder is read back through Utils.getSaveFolderPath.
 */
package com.briritor.wallpapergetter.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.SavedImages;
import com.briritor.wallpapergetter.TestSupport;
import com.briritor.wallpapergetter.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveFolderActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Job 1: list, make, delete and choose save folders. */
	@Test
	public void saveFoldersAreListedMadeDeletedAndChosen() throws Exception {
		TestSupport.registerMedia();
		TestSupport.startMainTab();
		String def = app.getString(R.string.default_save_folder);
		SavedImages.add(app, SavedImages.folder(def), "d.jpg", 8, 8, 0xff0000ff, 1000);
		// An image under DCIM/Camera makes "Camera" appear after the separator.
		SavedImages.add(app, SavedImages.dir("DCIM/Camera"), "c.jpg", 8, 8, 0xff00ff00, 2000);

		SaveFolderActivity act = Robolectric.buildActivity(SaveFolderActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.lstSaveFolder);
		assertArrayEquals(new String[] {def, "-", "Camera"}, rows(list));
		// The delete button is hidden for the default folder at row 0 and for the Camera row at
		// row 2.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.btnDelSaveFolder).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.btnDelSaveFolder).getVisibility());

		// An empty name does nothing; a new name is made and listed; a name on disk is listed too.
		newFolder(act, "");
		// An empty name shows no toast at all.
		assertEquals(0, ShadowToast.shownToastCount());
		newFolder(act, "cats");
		assertEquals(app.getString(R.string.toast_new_folder_created), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Utils.getSelfSaveFolderPath("cats")).isDirectory());
		// "dogs" is made on disk before it is named in the dialog, and it still gets one row in
		// the list.
		SavedImages.folder("dogs");
		newFolder(act, "dogs");
		assertArrayEquals(new String[] {def, "cats", "dogs", "-", "Camera"}, rows(list));

		// Tapping a name makes it the save folder and closes the screen.
		row(list, 1).findViewById(R.id.txtSaveFolder).performClick();
		// Row 1 is "cats", which becomes the chosen save folder.
		assertEquals(Utils.getSelfSaveFolderPath("cats"), Utils.getSaveFolderPath(app));
		assertTrue(act.isFinishing());

		// Deleting the chosen own folder asks, removes files and rows, and restores the default.
		File cats = new File(Utils.getSelfSaveFolderPath("cats"));
		SavedImages.add(app, cats, "k.jpg", 8, 8, 0xffff0000, 3000);
		// A new activity is built because the first one finished; "cats" now holds k.jpg, so the
		// delete has to remove both a file and its media row.
		act = Robolectric.buildActivity(SaveFolderActivity.class).setup().get();
		list = (ListView) act.findViewById(R.id.lstSaveFolder);
		row(list, 1).findViewById(R.id.btnDelSaveFolder).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("cats"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the delete finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cats.exists());
		assertFalse(SavedImages.hasRow(app, new File(cats, "k.jpg")));
		// "cats" was the chosen folder, so the save path goes back to the default folder's path.
		assertEquals(Utils.getSelfSaveFolderPath(def), Utils.getSaveFolderPath(app));
		assertEquals(app.getString(R.string.toast_deleted), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[] {def, "dogs", "-", "Camera"}, rows(list));
	}

	/**
	 * Opens the name dialog, types into its view, which must be an EditText for the cast, and
	 * confirms with the positive button.
	 */
	private static void newFolder(SaveFolderActivity act, String name) {
		act.findViewById(R.id.btnNewSaveFolder).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Row texts, "-" for the separator. */
	private static String[] rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The separator row has no txtSaveFolder view, so findViewById gives null and the row
			// is recorded as "-".
			TextView t = (TextView) row(list, i).findViewById(R.id.txtSaveFolder);
			names.add(t == null ? "-" : t.getText().toString());
		}
		return names.toArray(new String[0]);
	}
}
