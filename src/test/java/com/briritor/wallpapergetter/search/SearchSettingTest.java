/*
 * Opens the search settings from the search tab and checks that each preference's summary shows
 * its value and that those values reach Utils.makeGoogleUrl. Type "2" is stored before the tab
 * starts, so the type summary reads "Photos"; color and filtering show their defaults. The
 * recommended-size button fills both size fields from the ints under key_wallpaper_width and
 * key_wallpaper_height. The clear button empties them, and the URL then ends with empty imgw and
 * imgh.
 */
package com.briritor.wallpapergetter.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.briritor.wallpapergetter.MainTabActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.TestSupport;
import com.briritor.wallpapergetter.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

/** The search settings screen, opened from the search tab, and what its values do to the search URL. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingTest {

	@Test
	public void settingsShowTheirValuesAndReachTheSearchUrl() throws Exception {
		StandInServer.ensureStarted();
		TestSupport.registerMedia();
		MainTabActivity main = TestSupport.startMainTab();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// Committed before the settings screen is built, so the type preference already holds "2".
		prefs.edit().putString(main.getString(R.string.setting_key_type), "2").commit();
		// The current tab's content intent is used to start SearchMainActivity inside the main
		// tab.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		SearchMainActivity search = TestSupport.startInTab(SearchMainActivity.class, tab, main).get();
		search.findViewById(R.id.btnSetting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();

		assertEquals("Photos", summary(setting, R.string.setting_key_type));
		assertEquals("Any color", summary(setting, R.string.setting_key_color));
		assertEquals("Moderate", summary(setting, R.string.setting_key_filtering));
		((ListPreference) setting.findPreference(setting.getString(R.string.setting_key_color))).setValue("2");
		assertEquals("Black and white", summary(setting, R.string.setting_key_color));
		((EditTextPreference) setting.findPreference(setting.getString(R.string.setting_key_image_size_width))).setText("800");
		// The width summary is the value followed by "px".
		assertEquals("800px", summary(setting, R.string.setting_key_image_size_width));

		setting.findViewById(R.id.btnRecomendSize).performClick();
		int width = prefs.getInt(main.getString(R.string.key_wallpaper_width), -1);
		int height = prefs.getInt(main.getString(R.string.key_wallpaper_height), -1);
		assertEquals(width + "px", summary(setting, R.string.setting_key_image_size_width));
		assertEquals(height + "px", summary(setting, R.string.setting_key_image_size_height));
		String url = Utils.makeGoogleUrl(setting, "blue sea", 0);
		// The space in the query becomes "+". The URL ends with imgtype photo from type 2, imgc
		// gray from color 2, empty imgsz and tbs, then the recommended width and height.
		assertTrue(url, url.contains("&as_q=blue+sea&"));
		assertTrue(url, url.endsWith("&imgtype=photo&imgsz=&imgc=gray&safe=images&tbs=&imgw=" + width + "&imgh=" + height));

		setting.findViewById(R.id.btnClear).performClick();
		assertEquals("", summary(setting, R.string.setting_key_image_size_width));
		assertEquals("", summary(setting, R.string.setting_key_image_size_height));
		assertTrue(Utils.makeGoogleUrl(setting, "sea", 0).endsWith("&imgw=&imgh="));
	}

	/**
	 * Gives null when a preference has no summary; the cleared size fields are expected to give ""
	 * instead.
	 */
	private static String summary(SettingActivity setting, int key) {
		CharSequence summary = setting.findPreference(setting.getString(key)).getSummary();
		return summary == null ? null : summary.toString();
	}
}
