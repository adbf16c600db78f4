/*
 * Reacts to an incoming broadcast by starting AutoChangerService with only the reschedule flag,
 * and only while the auto-change preference is on.
 */
package com.briritor.wallpapergetter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;

public class AutoChangerReceiver extends BroadcastReceiver {

	private static final String CLASS_NAME = AutoChangerReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("wallpaper", CLASS_NAME + ".onReceive---");
		
    	String KEY_AUTO_CHANGE_ENABLE =context.getString(R.string.setting_key_auto_change_enable);	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// A missing preference reads as false, so nothing starts until the setting has been turned
		// on.
		boolean enable = prefs.getBoolean(KEY_AUTO_CHANGE_ENABLE,false);
		
		//　自動更新がONのときだけ
		if(enable){
			Intent intentAutoChangerService = new Intent(context,AutoChangerService.class);
			// CHANGE_FLG_KEY is not set, so the service reschedules its alarm and notifies
			// callbacks without changing the wallpaper now.
			intentAutoChangerService.putExtra(Constants.SET_NEXT_TIME_FLG_KEY , true);
			context.startService(intentAutoChangerService);
			Log.d("wallpaper" , CLASS_NAME + ".startService");
		}

	}



}
