/*
 * A single Robolectric test checks what launching MainTabActivity sets up: the three tabs with
 * their labels and target screens, the stored wallpaper size, the save folders on external
 * storage, the ad banner on the set tab, and the confirmation shown on Back. The media provider is
 * registered before the activity starts, and the set tab's screen is started by hand from its tab
 * intent with the main tab as parent.
 */
package com.briritor.wallpapergetter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.briritor.wallpapergetter.autochanger.AutoChangerSettingActivity;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.search.SearchMainActivity;
import com.briritor.wallpapergetter.set.SelectImagesActivity;
import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void launchShowsThreeTabsPreparesStorageAndConfirmsBack() throws Exception {
		TestSupport.registerMedia();
		MainTabActivity mainTab = TestSupport.startMainTab();

		TabHost tabHost = mainTab.getTabHost();
		ShadowTabHost shadowTabHost = Shadows.shadowOf(tabHost);
		// After launch the first tab, search, is the current one.
		assertEquals(0, tabHost.getCurrentTab());
		int[] labels = {R.string.tab_search, R.string.tab_set, R.string.tab_auto_changer};
		Class<?>[] screens = {SearchMainActivity.class, SelectImagesActivity.class, AutoChangerSettingActivity.class};
		for (int i = 0; i < labels.length; i++) {
			// The shadow reports only the current tab's spec, so each tab is selected in turn
			// before its indicator label and intent are read.
			tabHost.setCurrentTab(i);
			TabHost.TabSpec spec = shadowTabHost.getCurrentTabSpec();
			assertEquals(mainTab.getString(labels[i]), Shadows.shadowOf(spec).getIndicatorLabel());
			assertEquals(screens[i].getName(), Shadows.shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}

		// no desired size from WallpaperManager: twice the screen width and the screen height
		DisplayMetrics metrics = mainTab.getResources().getDisplayMetrics();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainTab);
		// On a 480x800 screen the stored values are a width of 960 and a height of 800; the
		// fallback of 0 makes a missing key fail.
		assertEquals(metrics.widthPixels * 2, prefs.getInt(mainTab.getString(R.string.key_wallpaper_width), 0));
		assertEquals(metrics.heightPixels, prefs.getInt(mainTab.getString(R.string.key_wallpaper_height), 0));

		assertTrue(new File(Environment.getExternalStorageDirectory(), "GetWallpaper").isDirectory());
		// Both the GetWallpaper folder and the folder getSelfSaveFolderPath derives from
		// default_save_folder must exist right after launch.
		assertTrue(new File(Utils.getSelfSaveFolderPath(mainTab.getString(R.string.default_save_folder))).isDirectory());

		// the set tab's screen shows the ad frame with the banner in it
		tabHost.setCurrentTab(1);
		// The TabHost under Robolectric does not start the tab's activity, so startInTab builds it
		// from the tab's intent with mainTab as its parent.
		Activity setTab = TestSupport.startInTab(SelectImagesActivity.class, Shadows.shadowOf(shadowTabHost.getCurrentTabSpec()).getContentAsIntent(), mainTab).get();
		FrameLayout frame = (FrameLayout) setTab.findViewById(R.id.incAdMob);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertTrue(frame.getChildAt(0) instanceof AdView);

		// Back on the set tab asks first; OK finishes
		mainTab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mainTab.getString(R.string.dialog_confilm_message), Shadows.shadowOf(dialog).getMessage().toString());
		// The confirm dialog is answered with its positive button.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets any work the click queued finish before isFinishing is
		// checked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mainTab.isFinishing());
	}
}
