/*
 * Tests the data rules under the auto changer. One test covers how Utils.getNextImageId picks the
 * image after the current one in ascending order, wrapping around and stepping past a deleted
 * file. The others cover DBManager's picked-image rows: counting them per folder, deleting them,
 * cleaning out rows whose files are gone, and returning them in asc, desc or random order. Each
 * test gets the media provider and a fresh DBManager from setUp.
 */
package com.briritor.wallpapergetter.autochanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.TestSupport;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.service.AutoChangerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** The rules under the auto changer: which image comes next, and the picked-image rows. */
@RunWith(RobolectricTestRunner.class)
public class AutoChangerRulesTest {
	private Application app;
	private DBManager dbm;

	@Before
	public void setUp() {
		// The provider is registered per test because each test starts in a fresh Robolectric
		// environment.
		TestSupport.registerMedia();
		app = RuntimeEnvironment.getApplication();
		dbm = new DBManager(app);
	}

	@Test
	public void nextImageIdStartsAtFirstWrapsAndSkipsAGoneFileOnce() throws Exception {
		long a = ImageFiles.add(app, "cats", "a.jpg", 1000, 2, true);
		long b = ImageFiles.add(app, "cats", "b.jpg", 2000, 2, true);
		long c = ImageFiles.add(app, "cats", "c.jpg", 3000, 2, true);
		long d = ImageFiles.add(app, "cats", "d.jpg", 4000, 2, true);
		// A created service is passed as the context for getNextImageId.
		Service srv = Robolectric.buildService(AutoChangerService.class).create().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		String current = app.getString(R.string.setting_key_current_id);
		// The order setting is stored as the index of "asc" within change_order_sql, not as the
		// word itself.
		int asc = Arrays.asList(app.getResources().getStringArray(R.array.change_order_sql)).indexOf("asc");
		// 999 matches no image, so the first image, a, is chosen.
		prefs.edit().putInt(app.getString(R.string.setting_key_order), asc).putLong(current, 999).commit();
		assertEquals(a, Utils.getNextImageId(null, srv, null));
		// d is the last image, so the choice wraps around to a.
		prefs.edit().putLong(current, d).commit();
		assertEquals(a, Utils.getNextImageId(null, srv, null));
		ImageFiles.file("cats", "b.jpg").delete();
		prefs.edit().putLong(current, a).commit();
		// From a the next image would be b, whose file is deleted, so c is returned instead.
		assertEquals(c, Utils.getNextImageId(null, srv, null));
		// Only one gone file is skipped: with b and c both gone, c comes back.
		ImageFiles.file("cats", "c.jpg").delete();
		assertEquals(c, Utils.getNextImageId(null, srv, null));
	}

	@Test
	public void pickedRowsAreCountedPerFolderDeletedAndCleanedUp() throws Exception {
		assertTrue(dbm.isEmptyAutoChangerId());
		long a = ImageFiles.add(app, "cats", "a.jpg", 1000, 2, true);
		ImageFiles.add(app, "cats", "b.jpg", 2000, 2, true);
		long c = ImageFiles.add(app, "cats2", "c.jpg", 3000, 2, true);
		ImageFiles.add(app, "cats2", "d.jpg", 4000, 2, false);
		assertFalse(dbm.isEmptyAutoChangerId());
		// An empty folder counts every picked row: 3 of the 4 images, because d was added with
		// false.
		assertEquals(3, dbm.selectAutoChangerNum(""));
		assertEquals(2, dbm.selectAutoChangerNum(Utils.getSelfSaveFolderPath("cats")));
		assertEquals(1, dbm.selectAutoChangerNum(Utils.getSelfSaveFolderPath("cats2")));
		assertTrue(dbm.isAutoChangerId(a));

		dbm.deleteAutoChangeId(a);
		assertFalse(dbm.isAutoChangerId(a));
		// Deleting a's row lowers the count for cats from 2 to 1.
		assertEquals(1, dbm.selectAutoChangerNum(Utils.getSelfSaveFolderPath("cats")));
		ImageFiles.file("cats2", "c.jpg").delete();
		// Given an activity, creanAutoChangerId removes the row of c, whose file is gone, leaving
		// only b, for a total of 1.
		dbm.creanAutoChangerId(Robolectric.buildActivity(Activity.class).get());
		assertFalse(dbm.isAutoChangerId(c));
		assertEquals(1, dbm.selectAutoChangerNum(""));
	}

	@Test
	public void pickedRowsComeInTheChosenOrder() {
		// Rows are inserted out of order, and the arguments are id, date and path.
		dbm.insertAutoChangerId(2, 2000, "/b.jpg");
		dbm.insertAutoChangerId(3, 3000, "/c.jpg");
		dbm.insertAutoChangerId(1, 1000, "/a.jpg");
		// The keySet order follows the requested sort, whatever the insert order.
		assertEquals(Arrays.asList(1L, 2L, 3L), new ArrayList<Long>(dbm.selectAutoChangerIdPath("asc").keySet()));
		assertEquals(Arrays.asList(3L, 2L, 1L), new ArrayList<Long>(dbm.selectAutoChangerIdPath("desc").keySet()));
		// The random order is checked only as a set, since its order changes from run to run.
		assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L, 3L)), dbm.selectAutoChangerIdPath("random()").keySet());
	}
}
