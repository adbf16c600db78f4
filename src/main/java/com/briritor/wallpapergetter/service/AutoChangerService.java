/*
 * Drives automatic wallpaper changes from start intents, a screen-off broadcast and bound clients.
 * onStart acts only while the auto-change preference is on: CHANGE_FLG_KEY changes the wallpaper
 * through Utils.setNextWallpaper, and SET_NEXT_TIME_FLG_KEY reschedules and notifies.
 * setNextWakeUpShedule arms an alarm whose intent restarts this service with both flags. Each
 * firing therefore changes the wallpaper and arms the next alarm, until stopService cancels it or
 * the preference is off.
 */
package com.briritor.wallpapergetter.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;

public class AutoChangerService extends Service {

	/**
	 * Private extra key, set only on the alarm intent built in setNextWakeUpShedule, so only
	 * alarm-started calls change the wallpaper in onStart.
	 */
	private final static String CHANGE_FLG_KEY = "_CHANGE_FLG_KEY_";
	private static final String CLASS_NAME = AutoChangerService.class.getName();

	@Override
	public void onCreate() {
		super.onCreate();
        
        // Screen-off broadcasts are only delivered to receivers registered at run time, hence
        // registration here; a failure is logged and the service runs without the screen-off
        // trigger.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        try {
        	Log.d("wallpaper", CLASS_NAME + " registerReceiver--- ACTION_SCREEN_OFF");
        	registerReceiver(mReceiver, filter);
        } catch (RuntimeException e) {
        	Log.e("wallpaper", CLASS_NAME, e);
        }

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("wallpaper", CLASS_NAME + ".onStart--->>>");
		
    	String KEY_AUTO_CHANGE_ENABLE  =getString(R.string.setting_key_auto_change_enable);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		boolean enable = prefs.getBoolean(KEY_AUTO_CHANGE_ENABLE,false);
		
		//　自動更新がONのときだけ
		if(!enable){
			return;
		}

		//壁紙を変える
		if (intent != null) {
			
			if (intent.getBooleanExtra(CHANGE_FLG_KEY,false)) {
				Utils.setNextWallpaper(null,AutoChangerService.this,false);
			}
			
			// 次の時間をセットする
			if (intent.getBooleanExtra(Constants.SET_NEXT_TIME_FLG_KEY,false)) {
				setNextWakeUpShedule();
				callBackWallpaperChanged();
			}
			Log.d("wallpaper", CLASS_NAME + ".onStart<<<---");
		}
	}

    public void onDestroy() {
    	Log.d("wallpaper", CLASS_NAME + ".onDestroy---");
        try{
        	// Exceptions are swallowed because unregistering throws if the registration in
        	// onCreate failed.
        	unregisterReceiver(mReceiver);
        }
        catch (Exception e) { }
	}

	/**
	 * Changes the wallpaper at each screen-off only when both the screen-off setting and
	 * auto-change are on, then re-arms the alarm and notifies callbacks.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
        	Log.d("wallpaper", CLASS_NAME + ".onReceive---" + intent.getAction());
            if ((intent.getAction().equals(Intent.ACTION_SCREEN_OFF))) {
        	  	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AutoChangerService.this);
            	Boolean changeFlg =prefs.getBoolean(AutoChangerService.this.getString(R.string.setting_key_screen_off),Constants.DEFAULT_SCREEN_OFF);
            	Boolean enable =prefs.getBoolean(AutoChangerService.this.getString(R.string.setting_key_auto_change_enable),false);
            	if(changeFlg && enable){
            		Utils.setNextWallpaper(null,AutoChangerService.this,false);
					setNextWakeUpShedule();
					callBackWallpaperChanged();
            	}
            }
        }
	};

    private final IAutoChangerService.Stub binder
    = new IAutoChangerService.Stub() {

		// Calls the no-argument stopService below, which only cancels the pending alarm; the
		// service and its screen-off receiver stay active.
		public void stopAutoChanger() throws RemoteException {
			Log.d("wallpaper", CLASS_NAME + ".stopAutoChanger--->>>");
			stopService();
			Log.d("wallpaper", CLASS_NAME + ".stopAutoChanger<<<---");
		}

		// Arms the alarm without changing the wallpaper now, then notifies callbacks.
		public void startAutoChanger() throws RemoteException {
			Log.d("wallpaper", CLASS_NAME + ".startAutoChanger--->>>");
			// 次の時間をセットする
			setNextWakeUpShedule();
			callBackWallpaperChanged();
			Log.d("wallpaper", CLASS_NAME + ".startAutoChanger<<<---");
		}

		public void registerCallback(IAutoChangerServiceCallback cb) throws RemoteException {
			callbackList.register(cb);
		}

		public void unregisterCallback(IAutoChangerServiceCallback cb) throws RemoteException {
			callbackList.unregister(cb);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Computes the next trigger time from the span preference via Utils.getNextTime, saves it,
	 * optionally refreshes the status-bar notification, then replaces the alarm.
	 */
	private void setNextWakeUpShedule() {
		Log.d("wallpaper", CLASS_NAME + ".setNextWakeUpShedule--->>>");

    	String KEY_NEXT_TIME  =getString(R.string.setting_key_next_time);
    	String KEY_NEXT_TIME_SPAN  =getString(R.string.setting_key_auto_change_span);	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// 次回のアラームを設定する
		Intent intent = new Intent();
		// Same component and request code 0 as in stopService; PendingIntent matching ignores
		// extras, so stopService cancels this alarm. FLAG_UPDATE_CURRENT keeps these extras
		// even when stopService made the PendingIntent first.
		intent.setClassName(getPackageName(), getClass().getName());
		intent.putExtra(CHANGE_FLG_KEY,true);
		intent.putExtra(Constants.SET_NEXT_TIME_FLG_KEY,true);

		PendingIntent sender = PendingIntent.getService(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Schedule the alarm!
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		// 次回の設定時間
		int index = prefs.getInt(KEY_NEXT_TIME_SPAN, Constants.DEFAULT_CHANGE_SPAN);
Log.d("wallpaper",
				CLASS_NAME + " " + index);
		// 次回時間の設定
		long to = Utils.getNextTime(this, index);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(KEY_NEXT_TIME,to);
		editor.commit();
		
		if (prefs.getBoolean(getString(R.string.setting_key_statusbar),false)) {
			Utils.setNotification(this,Utils.getNextTimeString(to));
		}

		// Cancelling first drops any alarm still pending for this PendingIntent before the new
		// RTC_WAKEUP alarm, which can wake the device, is set.
		am.cancel(sender);
		am.set(AlarmManager.RTC_WAKEUP, to, sender);
		Log.d("wallpaper",
				CLASS_NAME + ".setNextWakeUpShedule<<<---" + " " + to
						+ " " + Utils.getNextTimeString(to));
		
	}


	/**
	 * Flag 0 makes or reuses a matching PendingIntent solely so AlarmManager.cancel can find the
	 * alarm.
	 */
	public void stopService() {
		Log.d("wallpaper", CLASS_NAME + ".stopService--->>>");

		// 予約済みのアラームを取り消す
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getClass().getName());
		PendingIntent sender = PendingIntent.getService(this, 0, intent, 0);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		am.cancel(sender);

		Log.d("wallpaper", CLASS_NAME + ".stopService<<<---");
	}


    /**
     * Holds bound clients' callbacks; RemoteCallbackList drops entries whose process has died.
     */
    private RemoteCallbackList<IAutoChangerServiceCallback> callbackList
        = new RemoteCallbackList<IAutoChangerServiceCallback>();

    private void callBackWallpaperChanged(){
    	// 壁紙が変更されたことを通知する
    	final int N = callbackList.beginBroadcast();
        for (int i=0 ; i<N ; i++) {
            try {
            	callbackList.getBroadcastItem(i).wallpaperChanged();
            } catch (RemoteException e) {
        		Log.e("wallpaper", CLASS_NAME, e);
            }
        }
        callbackList.finishBroadcast();
    }

}
