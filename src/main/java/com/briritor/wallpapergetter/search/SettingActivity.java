/*
 * Shows settings whose summaries display the current value of each preference. List preferences
 * store a selected index as a string, and the summary is the label at that index in the matching
 * string array; width and height are free text shown with a px suffix. setDefaultSummary fills
 * every summary in onResume, and the change listener, registered only between onResume and
 * onPause, keeps them current. Two buttons fill width and height with the stored wallpaper size or
 * clear them.
 */
package com.briritor.wallpapergetter.search;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;

public class SettingActivity extends PreferenceActivity {

    private static final String PIXEL = "px";
    private static final String CLASS_NAME = SettingActivity.class.getName();

    /**
     * Three cases by key: the extra-word key changes no summary, width and height show their text,
     * and any other key is handled as a list preference.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (getString(R.string.setting_key_extra_word).equals(key)) {
            } else if (getString(R.string.setting_key_image_size_width).equals(key)
            		|| getString(R.string.setting_key_image_size_height).equals(key)) {
                // An empty value gives an empty summary; a value of 720 gives 720px.
                String str = "".equals(sharedPreferences.getString(key, "")) ?
                		"" : sharedPreferences.getString(key, "") + PIXEL;
                findPreference(key).setSummary(str);
            } else {
                // When unset, color defaults to index 1 and the other lists to index 0; a stored
                // color value of 2, for example, shows item 2 of list_color.
                int id = 0;
                String defaultString = "0";
                if (getString(R.string.setting_key_color).equals(key)) {
                    id = R.array.list_color;
                    defaultString = "1";
                } else if (getString(R.string.setting_key_filtering).equals(key)) {
                    id = R.array.list_filtering;
                } else if (getString(R.string.setting_key_image_size).equals(key)) {
                    id = R.array.list_image_size;
                } else if (getString(R.string.setting_key_span).equals(key)) {
                    id = R.array.list_span;
                } else if (getString(R.string.setting_key_type).equals(key)) {
                    id = R.array.list_contents_type;
                }
                // The stored value must be an integer within the array's bounds, or parseInt or
                // the array access throws.
                int selectedIndex = Integer.parseInt(sharedPreferences.getString(key, defaultString));
                findPreference(key).setSummary(SettingActivity.this.getResources().getStringArray(id)[selectedIndex]);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.setting);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Summaries are filled before the listener is registered, and it is unregistered in
        // onPause, so changes made while paused are picked up only by the next setDefaultSummary.
        setDefaultSummary();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * The arrays are parallel: entry i of resourceKey is read with defaultString[i] and its label
     * taken from resourceSummary[i].
     */
    private void setDefaultSummary() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int[] resourceKey = {R.string.setting_key_color, R.string.setting_key_filtering, R.string.setting_key_image_size,
                R.string.setting_key_span, R.string.setting_key_type};
        int[] resourceSummary = {R.array.list_color, R.array.list_filtering, R.array.list_image_size,
                R.array.list_span, R.array.list_contents_type};
        // Defaults are matched to resourceKey by position: filtering gets "1" and the rest "0", the
        // values the search URL falls back to. Only the first five entries are read.
        String[] defaultString = {Constants.DEFAULT_VALUE_COLOR, Constants.DEFAULT_VALUE_FILTERING, Constants.DEFAULT_VALUE_IMAGE_SIZE,
                Constants.DEFAULT_VALUE_SPAN, Constants.DEFAULT_VALUE_CONTENTS_TYPE, "0", "0"};
        for (int i = 0; i < resourceKey.length; i++) {
            int selectedIndex = Integer.parseInt(sharedPreferences.getString(getString(resourceKey[i]), defaultString[i]));
            // Each of the five keys must be declared as a ListPreference in the setting resource,
            // or the cast fails.
            ListPreference lp = (ListPreference) findPreference(getString(resourceKey[i]));
            lp.setSummary(getResources().getStringArray(resourceSummary[i])[selectedIndex]);
        }
        int[] resourceIds = {R.string.setting_key_image_size_width, R.string.setting_key_image_size_height};
        for (int res : resourceIds) {
            // Empty text keeps the summary blank; otherwise the value gets the px suffix, as in
            // the listener.
            String str = "".equals(sharedPreferences.getString(getString(res), ""))?
            		"":sharedPreferences.getString(getString(res), "") + PIXEL;
        	EditTextPreference edt = (EditTextPreference) findPreference(getString(res));
        	edt.setSummary(str);
        }
    }

    public void onClickRecomendSize(View v) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickRecomendSize---");
    	String key_width = getString(R.string.setting_key_image_size_width);
    	String key_height = getString(R.string.setting_key_image_size_height);
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    	// The wallpaper size is stored as ints under other keys and is turned into strings because
    	// the edit-text preferences hold strings; a stored width of 960 becomes the value 960 with
    	// summary 960px.
    	String width = String.valueOf(pref.getInt(getString(R.string.key_wallpaper_width), Constants.DEFAULT_WALLPAPER_WIDHT));
    	String height = String.valueOf(pref.getInt(getString(R.string.key_wallpaper_height), Constants.DEFAULT_WALLPAPER_HEIGHT));

    	SharedPreferences.Editor e = pref.edit();
    	e.putString(key_width, width);
    	e.putString(key_height, height);
    	// commit() writes at once and, while the listener is registered, fires it for each changed
    	// key; the summaries below are then set directly as well.
    	e.commit();

    	findPreference(key_width).setSummary(width + PIXEL);
    	findPreference(key_height).setSummary(height + PIXEL);

    }

    public void onClickClear(View v) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickRecomendSize---");
    	String key_width = getString(R.string.setting_key_image_size_width);
    	String key_height = getString(R.string.setting_key_image_size_height);
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

    	SharedPreferences.Editor e = pref.edit();
    	// Empty strings are stored instead of removing the keys, so the listener and
    	// setDefaultSummary both show a blank summary.
    	e.putString(key_width, "");
    	e.putString(key_height, "");
    	e.commit();

    	findPreference(key_width).setSummary("");
    	findPreference(key_height).setSummary("");
    }
}
