/*
 * Drives the search tab end to end under Robolectric: each test starts MainTabActivity through
 * TestSupport, opens SearchMainActivity with the intent of the TabHost's current tab spec, and
 * follows the intents it starts into GridActivity. Setup starts StandInServer, calls
 * TestSupport.registerMedia and empties ImageCache's static map, so no thumbnail cached by an
 * earlier test can end a wait early. Loads are asynchronous, so the helpers idle the main looper
 * until a view's adapter is a different object from the one seen before. An unreachable server is
 * simulated by pointing http.proxyPort at port 1 for the length of one Callable.
 */
package com.briritor.wallpapergetter.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briritor.android.urlimageview.ImageCache;
import com.briritor.android.urlimageview.UrlImageView;
import com.briritor.wallpapergetter.MainTabActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.TestSupport;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.record.CategoryRecord;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.co.renverel.myad.Ads;
import jp.co.renverel.myad.record.AdRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** The search tab's jobs, through MainTabActivity, SearchMainActivity and GridActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

	/**
	 * Created fresh in each setUp; tests also use it as the Context for preferences, strings and
	 * the TabHost.
	 */
	private MainTabActivity mMainTab;

	@Before
	public void setUp() throws Exception {
		// Started inside the test, not in @BeforeClass: the stand-in's TLS must be set up after
		// Robolectric has put in its security provider.
		StandInServer.ensureStarted();
		TestSupport.registerMedia();
		// Each test starts as a new process does, with no image in ImageCache's static memory cache.
		Field cache = ImageCache.class.getDeclaredField("cache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		mMainTab = TestSupport.startMainTab();
	}

	/** Makes the proxy that stands for the outside servers refuse connections while c runs. */
	private static <T> T withServersUnreachable(Callable<T> c) throws Exception {
		// The old port is kept and put back in finally, so later code sees the usual proxy even
		// when c throws.
		String port = System.getProperty("http.proxyPort");
		// Every connection routed through the proxy while c runs goes to port 1 and fails, so the
		// code under test takes its offline path.
		System.setProperty("http.proxyPort", "1");
		try {
			return c.call();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The search tab as its TabHost starts it, once its categories are listed. */
	private SearchMainActivity startSearchTab() throws Exception {
		// The tab spec's own intent is used, so SearchMainActivity gets the same extras the
		// TabHost would give it.
		Intent intent = shadowOf(shadowOf(mMainTab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		SearchMainActivity search = TestSupport.startInTab(SearchMainActivity.class, intent, mMainTab).get();
		// Passing null as the old adapter means any non-null adapter ends the wait.
		awaitNewList(search, null);
		return search;
	}

	private static ListView awaitNewList(SearchMainActivity search, final ListAdapter old) throws Exception {
		final ListView list = (ListView) search.findViewById(R.id.lstCategory);
		// The check is by identity: a load counts only if it installs a new adapter object, so a
		// load that refilled the same adapter would never end this wait.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter() != old);
		return list;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item must be a CategoryRecord; any other type fails here with a
			// ClassCastException.
			names.add(((CategoryRecord) list.getAdapter().getItem(i)).getCategoryName());
		}
		return names;
	}

	private static void tap(ListView list, int position) {
		// A row built by getView with no convertView stands in as the clicked view; the position
		// doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void back(SearchMainActivity search) {
		// Only the down event is sent; the assertions after each call show that it is enough for
		// the activity to react to back.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void categoriesFromServerAreStoredAndBrowsed() throws Exception {
		SearchMainActivity search = startSearchTab();
		ListView list = (ListView) search.findViewById(R.id.lstCategory);
		// The top level is listed in the order the server's data gives.
		assertEquals(Arrays.asList("Nature", "City", "Animal"), names(list));
		DBManager dbm = new DBManager(search);
		// The server's last-modified time was stored, not only the rows shown.
		assertEquals("2024-06-01 00:00:00", dbm.getCategoryLastModified());
		// The stored table answers this query with two rows, so the categories were written to the
		// database as well as listed.
		assertEquals(2, dbm.getCategories(2, "asc", "m_categories_en").size());
		dbm.close();

		// Nature is at position 0, and tapping it replaces the adapter with one holding its
		// children.
		tap(list, 0);
		list = awaitNewList(search, list.getAdapter());
		assertEquals(Arrays.asList("Forest", "Sea", "Mountain"), names(list));
		back(search);
		list = awaitNewList(search, list.getAdapter());
		assertEquals(Arrays.asList("Nature", "City", "Animal"), names(list));
		// At the top level, back does not leave the tab but asks for confirmation with a dialog.
		back(search);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mMainTab.getString(R.string.dialog_confilm_message), shadowOf(confirm).getMessage().toString());

		// Animal is at position 2; its first child has no children of its own, so tapping it
		// starts GridActivity with a search word: the category name "Cat" followed by the
		// extra_word string.
		tap(list, 2);
		list = awaitNewList(search, list.getAdapter());
		tap(list, 0);
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(GridActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Cat" + search.getString(R.string.extra_word), started.getStringExtra("_SEARCH_WORD_KEY_"));
	}

	@Test
	public void categoriesComeFromTheBundledAssetWhenServerIsUnreachable() throws Exception {
		// The method reference fits Callable because startSearchTab declares throws Exception, as
		// call does.
		SearchMainActivity search = withServersUnreachable(this::startSearchTab);
		// the asset import lists the top level in ascending id order, as the other reads do
		assertEquals(Arrays.asList("Nature", "Animals", "City", "Space"), names((ListView) search.findViewById(R.id.lstCategory)));
	}

	/** GridActivity built from the intent the search tab started, once its first page is listed. */
	private static GridActivity startGrid(Intent started) throws Exception {
		// Fails early with a clear message if the search tab started some other activity.
		assertEquals(GridActivity.class.getName(), started.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its first page load
		// begins before the wait.
		GridActivity grid = Robolectric.buildActivity(GridActivity.class, started).setup().get();
		awaitNewPage(grid, null);
		return grid;
	}

	private static GridView awaitNewPage(GridActivity grid, final ListAdapter old) throws Exception {
		final GridView view = (GridView) grid.findViewById(R.id.grdRoot);
		TestSupport.idleUntil(() -> view.getAdapter() != null && view.getAdapter() != old);
		return view;
	}

	/** Clicks a page button and lets the page slide (650 ms) run, which loads the new page. */
	private static GridView turnPage(GridActivity grid, int button) throws Exception {
		ListAdapter old = ((GridView) grid.findViewById(R.id.grdRoot)).getAdapter();
		grid.findViewById(button).performClick();
		// Advances the paused main looper's clock by 700 ms, past the 650 ms slide, so the delayed
		// work that loads the page runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		return awaitNewPage(grid, old);
	}

	/** Waits until each of the 12 cells on screen shows its downloaded image. */
	private static void awaitThumbnails(final GridView view) throws Exception {
		// All 12 cells must be laid out at once; both tests that call this use the h1000dp
		// qualifier, which makes the screen tall enough.
		assertEquals(12, view.getChildCount());
		TestSupport.idleUntil(() -> {
			for (int i = 0; i < view.getChildCount(); i++) {
				// Each child is a UrlImageView, and a null drawable means its download has not
				// finished.
				if (((UrlImageView) view.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
	}

	private static GridActivity searchFromTab(SearchMainActivity search, String word) throws Exception {
		((EditText) search.findViewById(R.id.edtSearch)).setText(word);
		// The search button reads the word from edtSearch and starts GridActivity.
		search.findViewById(R.id.imbSearch).performClick();
		// getNextStartedActivity removes the intent it returns; if no activity was started it is
		// null and startGrid fails.
		return startGrid(shadowOf(search).getNextStartedActivity());
	}

	private static String dialogMessage() {
		// Reads the most recent dialog; with none shown this throws a NullPointerException.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void searchWordShowsPagesOfThumbnails() throws Exception {
		SearchMainActivity search = startSearchTab();
		// With an empty box the search shows the empty-word dialog and starts nothing.
		search.findViewById(R.id.imbSearch).performClick();
		assertEquals(search.getString(R.string.dialog_empty_word), dialogMessage());
		assertNull(shadowOf(search).getNextStartedActivity());

		final GridActivity grid = searchFromTab(search, "sea");
		final GridView view = (GridView) grid.findViewById(R.id.grdRoot);
		// The server has 13 images for "sea": the first page holds 12, and the next page holds the
		// one left, sea_13.
		assertEquals(12, view.getAdapter().getCount());
		awaitThumbnails(view);
		assertEquals(1, turnPage(grid, R.id.btnNext).getAdapter().getCount());
		// view is the same GridView object as before; only its adapter was replaced by the page
		// turn.
		assertTrue(((String) view.getAdapter().getItem(0)).endsWith("/images/sea_13.jpg"));
		assertEquals(12, turnPage(grid, R.id.btnPre).getAdapter().getCount());

		int[] columns = new int[3];
		// Each click on btnGrid changes the column count, and the 20 ms idle lets the change
		// posted to the looper take effect; from the state after the search, three clicks give 1,
		// 2 and 3 columns.
		for (int i = 0; i < 3; i++) {
			grid.findViewById(R.id.btnGrid).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			columns[i] = view.getNumColumns();
		}
		assertArrayEquals(new int[] {1, 2, 3}, columns);

		// Reload fetches the current page again, which is page 1 after the turn back, so it holds
		// 12 items.
		shadowOf(grid).clickMenuItem(R.id.reload);
		assertEquals(12, awaitNewPage(grid, view.getAdapter()).getAdapter().getCount());
		shadowOf(grid).clickMenuItem(R.id.setting);
		assertEquals(SettingActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

		((EditText) grid.findViewById(R.id.edtSearch)).setText("zzz");
		grid.findViewById(R.id.imbSearch).performClick();
		// Waiting on the message as well as on the dialog matters, since the empty-word dialog
		// from earlier is still the latest one until the no-images dialog appears.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& grid.getString(R.string.dialog_no_images).equals(dialogMessage()));
		// Confirming the no-images dialog finishes the grid.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(grid.isFinishing());
	}

	@Test
	public void newSearchInGridStartsAtFirstPageAndReloadRepeatsIt() throws Exception {
		// The search moves to page 2 first, so the new search has to prove that it starts again at
		// page 1.
		GridActivity grid = searchFromTab(startSearchTab(), "sea");
		turnPage(grid, R.id.btnNext);
		((EditText) grid.findViewById(R.id.edtSearch)).setText("cat");
		GridView view = (GridView) grid.findViewById(R.id.grdRoot);
		grid.findViewById(R.id.imbSearch).performClick();
		view = awaitNewPage(grid, view.getAdapter());
		// "cat" has a single image on the server.
		assertEquals(Arrays.asList("cat_01.jpg"), fileNames(view));
		shadowOf(grid).clickMenuItem(R.id.reload);
		view = awaitNewPage(grid, view.getAdapter());
		assertEquals(Arrays.asList("cat_01.jpg"), fileNames(view));
		// a word handed in by a new intent is the one reload repeats
		grid.onNewIntent(new Intent().putExtra("_SEARCH_WORD_KEY_", "dog"));
		view = awaitNewPage(grid, view.getAdapter());
		assertEquals(Arrays.asList("dog_01.jpg"), fileNames(view));
		shadowOf(grid).clickMenuItem(R.id.reload);
		assertEquals(Arrays.asList("dog_01.jpg"), fileNames(awaitNewPage(grid, view.getAdapter())));
	}

	@Test
	public void gridOpenedWithoutAWordSetsUpItsColumnsForASearchFromTheBox() throws Exception {
		// commit writes synchronously, so the one-column setting is in place before the grid reads
		// it while starting.
		PreferenceManager.getDefaultSharedPreferences(mMainTab).edit()
				.putInt(mMainTab.getString(R.string.setting_key_columns), 1).commit();
		// The intent carries no search word, so the grid shows nothing until a search from its own
		// box.
		GridActivity grid = Robolectric.buildActivity(GridActivity.class, new Intent(mMainTab, GridActivity.class)).setup().get();
		((EditText) grid.findViewById(R.id.edtSearch)).setText("cat");
		grid.findViewById(R.id.imbSearch).performClick();
		// No adapter existed before this search, so null serves as the old one.
		GridView view = awaitNewPage(grid, null);
		assertEquals(1, view.getNumColumns());
		// The cell width follows the thumbnail_width_1 dimension, so the column setting also sizes
		// the cells of a search started from the box.
		assertEquals(grid.getResources().getDimensionPixelSize(R.dimen.thumbnail_width_1),
				view.getAdapter().getView(0, null, view).getLayoutParams().width);
	}

	/** An image that fails to load counts once, however often its cell is drawn, so Save follows the selection. */
	@Test
	public void failedThumbnailCountsOnceSoSaveFollowsTheSelection() throws Exception {
		// AsyncTasks now run on the calling thread as soon as they are executed, so broken_01 has
		// failed and cat_01 has loaded before the next line runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each load ends before the next step
		// The word "cat broken" gives two results, with the broken image first.
		GridActivity grid = searchFromTab(startSearchTab(), "cat broken");
		GridView view = (GridView) grid.findViewById(R.id.grdRoot);
		assertEquals(Arrays.asList("broken_01.jpg", "cat_01.jpg"), fileNames(view));
		// Changing the column count redraws the cells, so the failing cell's getView runs again.
		grid.findViewById(R.id.btnGrid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Position 1 is cat_01.jpg, the image that loads.
		View cat = view.getAdapter().getView(1, null, view);
		view.performItemClick(cat, 1, 1);
		grid.findViewById(R.id.btnSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());

		// A second tap on the same cell toggles it again; this time Save writes a file, and the
		// folder listing shows that it is only cat_01's, named by ImageCache.getFileName plus
		// ".jpg".
		view.performItemClick(cat, 1, 1);
		grid.findViewById(R.id.btnSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(grid.getString(R.string.toast_saved), ShadowToast.getTextOfLatestToast());
		String name = ImageCache.getFileName((String) view.getAdapter().getItem(1)) + ".jpg";
		assertArrayEquals(new String[] {name}, new File(Utils.getSaveFolderPath(grid)).list());
	}

	private static List<String> fileNames(GridView view) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			String url = (String) view.getAdapter().getItem(i);
			// Keeps the text after the last slash; a URL without a slash would be kept whole,
			// since lastIndexOf gives -1.
			names.add(url.substring(url.lastIndexOf('/') + 1));
		}
		return names;
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void selectedImagesAreSavedIntoTheChosenFolder() throws Exception {
		// mkdirs returning true shows the Picks folder did not exist before this test.
		File folder = new File(Utils.getSelfSaveFolderPath("Picks"));
		assertTrue(folder.mkdirs());
		Utils.setSaveFolderPath(mMainTab, folder.getPath()); // as a row of SaveFolderActivity does
		GridActivity grid = searchFromTab(startSearchTab(), "sea");
		GridView view = (GridView) grid.findViewById(R.id.grdRoot);
		awaitThumbnails(view);
		// Trace of the selection: positions 0 and 1 are tapped, Select All marks all 12, and
		// tapping 0 again leaves positions 1 to 11, so 11 files are expected.
		tapImage(view, 0);
		tapImage(view, 1);
		grid.findViewById(R.id.btnSelectAll).performClick();
		tapImage(view, 0);
		grid.findViewById(R.id.btnSave).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(grid.getString(R.string.toast_saved), ShadowToast.getTextOfLatestToast());

		List<String> expected = new ArrayList<String>();
		// Starts at 1 because position 0 was deselected.
		for (int i = 1; i < 12; i++) {
			expected.add(new File(folder, ImageCache.getFileName((String) view.getAdapter().getItem(i)) + ".jpg").getPath());
		}
		File[] files = folder.listFiles();
		assertEquals(11, files.length);
		for (File f : files) {
			assertTrue(expected.contains(f.getPath()));
			byte[] head = new byte[2];
			try (FileInputStream in = new FileInputStream(f)) {
				assertEquals(2, in.read(head));
			}
			// The two leading bytes asserted are the JPEG start-of-image marker, so each file
			// holds image data, not an empty or error body.
			assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head);
		}
		List<String> stored = new ArrayList<String>();
		// Reads back the DATA path of every image row; equality with the sorted expected list
		// means exactly one media row per saved file.
		try (Cursor c = grid.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			while (c.moveToNext()) {
				stored.add(c.getString(0));
			}
		}
		Collections.sort(expected);
		Collections.sort(stored);
		assertEquals(expected, stored);

		// saved again, the files are written over and no media row is asked for without its file
		grid.findViewById(R.id.btnSave).performClick();
		// shownToastCount counts from the start of the test, so 2 means the second save has
		// reported.
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(grid.getString(R.string.toast_saved), ShadowToast.getTextOfLatestToast());
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(grid.getContentResolver()).getInsertStatements();
		// The first save made 11 inserts, so a total still at 11 shows that the second save added
		// no rows.
		assertEquals(11, inserts.size());
		for (ShadowContentResolver.InsertStatement insert : inserts) {
			assertNotNull(insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		}
	}

	private static void tapImage(GridView view, int position) {
		// getChildAt(position) is the cell at that adapter position only while the first visible
		// position is 0 and all cells are on screen, which h1000dp gives.
		view.performItemClick(view.getChildAt(position), position, position);
	}

	@Test
	public void ownBannerShowsTheServersAdOrTheBundledOne() throws Exception {
		final SearchMainActivity search = startSearchTab();
		final FrameLayout frame = (FrameLayout) search.findViewById(R.id.incAdMob);
		// setMyAds loads the ad list and image from the server; the expected bitmap is read from
		// the server's file, relative to the test's working directory.
		new Ads(search, frame).setMyAds();
		assertBanner(search, frame, BitmapFactory.decodeFile("stubs/server/ads/banner_01.jpg"),
				"https://play.google.com/store/apps/details?id=example.banner.app");
		withServersUnreachable(() -> {
			new Ads(search, frame).setMyAds();
			return null;
		});
		// Offline, the banner falls back to the bundled br_appseries drawable and the default
		// adUrl of a new AdRecord.
		assertBanner(search, frame, BitmapFactory.decodeResource(search.getResources(), R.drawable.br_appseries),
				new AdRecord().adUrl);
	}

	private static void assertBanner(SearchMainActivity search, FrameLayout frame, Bitmap image, String link) {
		assertEquals(1, frame.getChildCount());
		View banner = frame.getChildAt(0);
		// sameAs compares size and every pixel of the two bitmaps.
		assertTrue(((BitmapDrawable) banner.getBackground()).getBitmap().sameAs(image));
		// Clicking the banner should start an ACTION_VIEW intent for the ad's link.
		banner.performClick();
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(link, started.getDataString());
	}

	@Test
	public void otherAppsButtonOpensTheDevelopersPage() throws Exception {
		SearchMainActivity search = startSearchTab();
		search.findViewById(R.id.btnOtherApp).performClick();
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The other-apps button opens the same default link as the bundled banner.
		assertEquals(new AdRecord().adUrl, started.getDataString());
	}
}
