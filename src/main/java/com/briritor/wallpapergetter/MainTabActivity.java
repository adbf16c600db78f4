/*
 * Hosts the app's three tabs (search, set and auto changer) and prepares shared state before they
 * run. On create it works out the wallpaper size, stores it in the default shared preferences, and
 * makes sure two save folders exist. It then builds the tabs, opens the one named by an intent
 * extra, and hands any referral URI to the analytics tracker. The selected tab's tag is kept in
 * mSelectedTab, which dispatchKeyEvent reads so that Back outside the search tab asks before
 * finishing.
 */
package com.briritor.wallpapergetter;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.briritor.wallpapergetter.autochanger.AutoChangerSettingActivity;
import com.briritor.wallpapergetter.common.AlreadyExistsException;
import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.search.SearchMainActivity;
import com.briritor.wallpapergetter.set.SelectImagesActivity;
import com.google.analytics.tracking.android.EasyTracker;

public class MainTabActivity extends TabActivity {
	private static final String CLASS_NAME = MainTabActivity.class.getName();

	private static final String TAB_SPEC_SEARCH = "TAB_SPEC_SEARCH";
	private static final String TAB_SPEC_SET = "TAB_SPEC_SET";
	private static final String TAB_SPEC_AUTO_CHANGER = "TAB_SPEC_AUTO_CHANGER";
	/**
	 * Tag of the tab now shown. It is set after the start tab is chosen and by the tab-change
	 * listener, and only dispatchKeyEvent reads it.
	 */
	private String mSelectedTab = TAB_SPEC_SEARCH;

	// onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("wallpaper", CLASS_NAME+".onCreate--->>>");
		
		Utils.setFullscreen(this);
		
		setContentView(R.layout.main_tab);
		
		super.onCreate(savedInstanceState);
		
		WallpaperManager accessor = WallpaperManager.getInstance(this);
		int wallpaperWidth = accessor.getDesiredMinimumWidth();
		int wallpaperHeight = accessor.getDesiredMinimumHeight();
		
		// Fall back to the screen size when the desired wallpaper size is unknown
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics( metrics );
		Log.d("wallpaper", CLASS_NAME+" width ="+wallpaperWidth);
	    Log.d("wallpaper", CLASS_NAME+" height="+wallpaperHeight);
		// The wallpaper manager reports 0 or less when it has no desired size. Width then becomes twice
		// the screen width, e.g. a 480 px wide screen gives 960 px, while height falls back to the
		// plain screen height.
		if(wallpaperWidth <= 0){
			wallpaperWidth = metrics.widthPixels * 2;
		}
	    if(wallpaperHeight <= 0){
	    	wallpaperHeight = metrics.heightPixels;
		}
	    Log.d("wallpaper", CLASS_NAME+"    width ="+wallpaperWidth);
	    Log.d("wallpaper", CLASS_NAME+"    height="+wallpaperHeight);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		// Both values are committed here, so anything that reads these preference keys later sees
		// the resolved size rather than 0 or less.
		edit.putInt(getString(R.string.key_wallpaper_width), wallpaperWidth);
		edit.putInt(getString(R.string.key_wallpaper_height), wallpaperHeight);
		edit.commit();
		// Each folder has its own try, so an AlreadyExistsException for the first folder does not
		// skip creating the second. An existing folder is not treated as an error.
		try{
			Utils.setDirectory(Environment.getExternalStorageDirectory() + "/GetWallpaper");
		}catch(AlreadyExistsException ex){
			//do nothing
		}
		try{
			Utils.setDirectory( Utils.getSelfSaveFolderPath( getString(R.string.default_save_folder) ) );
		}catch(AlreadyExistsException ex){
			//do nothing
		}
		
		Resources res = getResources();
		
		final TabHost tabHost = getTabHost();
		
		//Tab search
		Intent intent_search = new Intent().setClass(this, SearchMainActivity.class);
		TabHost.TabSpec tabSpec_search = tabHost
				.newTabSpec(TAB_SPEC_SEARCH)
				.setIndicator(getString(R.string.tab_search), res.getDrawable(R.xml.tab_search))
				.setContent(intent_search);
		tabHost.addTab(tabSpec_search);
		
		//Tab set
		Intent intent_set = new Intent().setClass(this, SelectImagesActivity.class);
		TabHost.TabSpec tabSpec_set = tabHost
				.newTabSpec(TAB_SPEC_SET)
				.setIndicator(getString(R.string.tab_set), res.getDrawable(R.xml.tab_set))
				.setContent(intent_set);
		tabHost.addTab(tabSpec_set);
		
		//Tab auto_changer
		Intent intent_auto_changer = new Intent().setClass(this, AutoChangerSettingActivity.class);
		TabHost.TabSpec tabSpec_auto_changer = tabHost
				.newTabSpec(TAB_SPEC_AUTO_CHANGER)
				.setIndicator(getString(R.string.tab_auto_changer), res.getDrawable(R.xml.tab_auto_changer))
				.setContent(intent_auto_changer);
		tabHost.addTab(tabSpec_auto_changer);
		
		//Start tab
		Intent startIntent = getIntent();
		// Tabs get indexes in the order they were added: search 0, set 1, auto changer 2. A
		// missing extra gives 0, so the search tab opens.
		int start_tab = startIntent.getIntExtra(getString(R.string.start_tab),0);
		tabHost.setCurrentTab(start_tab);
		// With an extra of 1, this gives TAB_SPEC_SET, and the first Back press then shows the
		// confirm dialog.
		mSelectedTab = tabHost.getCurrentTabTag();
		
		Intent gaintent = getIntent();
		Uri referral = gaintent.getData();
        EasyTracker.getInstance().setContext(this);
		// utm_source is checked first, so a URI that carries both parameters sets only the
		// campaign. Note that the campaign is given the URI path, not a query value.
		if (referral != null) {
            if (referral.getQueryParameter("utm_source") != null) {
                    // Campaign with source specified in referral URI
                    EasyTracker.getTracker().setCampaign(referral.getPath());
            } else if (referral.getQueryParameter("referrer") != null) {
                    // Referrer specified in referral URI
                    EasyTracker.getTracker().setReferrer(referral.getQueryParameter("referrer"));
            }
		}
		
		// Remember the selected tab
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// The start tab is set before this listener is registered, so mSelectedTab is
				// taken from it right after setCurrentTab.
				mSelectedTab = tabId;
			}
		});
	}
	
	public void onStart() {
		super.onStart();

	    // Paired with activityStop in onStop, so the tracker sees each visible period of this
	    // activity.
	    EasyTracker.getInstance().activityStart(this);
	}
	 
	public void onStop() {
		super.onStop();
		
	    EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * On the search tab every key goes to default dispatch. On the other tabs, only Back key-down
	 * is taken over: it opens the dialog and returns true to consume the press. Back key-up and
	 * all other keys still reach the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("wallpaper", CLASS_NAME+".dispatchKeyEvent ---------->>>");
		
		boolean bRet = true;
		
		
		if(TAB_SPEC_SEARCH.equals(mSelectedTab)){
			bRet = super.dispatchKeyEvent(event);
		}else{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN)
			{
				showConfirmDialog(R.string.dialog_confilm_message);
				bRet = true;
			}
			else
			{
				Log.d("wallpaper", CLASS_NAME+".dispatchKeyEvent <<<----------");
				bRet = super.dispatchKeyEvent(event);
			}
		}
		
		return bRet;
	}
	/**
	 * Offers to leave the app. OK finishes the activity, and Cancel only closes the dialog. The
	 * dialog is cancelable, so cancelling it, for example with Back, runs the cancel listener,
	 * which also finishes the activity.
	 */
	public void showConfirmDialog(int messageID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageID);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
		});
		// Empty handler: the button just closes the dialog, and the activity stays open.
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}
}
