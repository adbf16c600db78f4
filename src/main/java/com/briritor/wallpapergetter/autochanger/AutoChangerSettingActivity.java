/*
 * Settings screen for the automatic wallpaper changer. It reads the default SharedPreferences to
 * fill its checkboxes and labels, and writes each user change straight back to them. It starts and
 * binds AutoChangerService in onResume and unbinds it in onPause. While bound, it registers a
 * callback through which the service reports each wallpaper change, so the next-change label can
 * be refreshed. DBManager supplies the count of selected images, and a count of zero forces the
 * changer off. Every switch between on and off goes through setAutoChangerState, which starts or
 * stops the service, writes the enable preference and sets or cancels the status-bar notification.
 */
package com.briritor.wallpapergetter.autochanger;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.wallpapergetter.AdMobBaseActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.service.AutoChangerService;
import com.briritor.wallpapergetter.service.IAutoChangerService;
import com.briritor.wallpapergetter.service.IAutoChangerServiceCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AutoChangerSettingActivity extends AdMobBaseActivity {
	/**
	 * Prefix for every log line written by this activity.
	 */
	private static final String CLASS_NAME = AutoChangerSettingActivity.class.getName();
	
	private LinearLayout	mLinEnable = null;
	private CheckBox		mChkEnable = null;
	private TextView		mTxtEnable = null;
	private LinearLayout	mLinSelectImages = null;
	private TextView		mTxtSelectedNum = null;
	private LinearLayout	mLinSpan = null;
	private TextView		mTxtSpan = null;
	private Button			mBtnChangeNow = null;
	private TextView		mTxtNextTime = null;
	private LinearLayout	mLinScreenOff = null;
	private CheckBox		mChkScreenOff = null;
	private LinearLayout	mLinStatusBar = null;
	private CheckBox		mChkStatusBar = null;
	private LinearLayout	mLinToast = null;
	private CheckBox		mChkToast = null;
	private LinearLayout	mLinOrder = null;
	private TextView		mTxtOrder = null;
	private TextView		mTxtResize = null;
	private LinearLayout	mLinOnDisp = null;
	private DBManager		mDbm = null;

	/**
	 * Bundle key that setTextNextTime uses to pass the formatted next-change time to the handler.
	 */
	private static final String	NEXT_TIME_KEY = "_NEXT_TIME_KEY_";
	/**
	 * Remote interface of AutoChangerService. It is null until onServiceConnected runs and again
	 * after onServiceDisconnected, so every call on it is guarded by a null check.
	 */
	private IAutoChangerService	mService;
	
	/**
	 * Handed to the service on connect. The service invokes wallpaperChanged through the binder
	 * after each change, and the next-change label is refreshed in response.
	 */
	private IAutoChangerServiceCallback callback = new IAutoChangerServiceCallback.Stub() {

		@Override
		public void wallpaperChanged() throws RemoteException {
			Log.d("wallpaper", CLASS_NAME + ".wallpaperChanged--->>>");
			setTextNextTime();
			Log.d("wallpaper", CLASS_NAME + ".wallpaperChanged<<<---");
		}
		
	};
	
	/**
	 * Binding finishes asynchronously, so mService stays null for some time after bindService
	 * returns in onResume.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.d("wallpaper", CLASS_NAME + ".onServiceConnected---");
			// Turns the raw binder into the AIDL interface. Registering the callback right after
			// means change notifications only start once a connection exists.
			mService = IAutoChangerService.Stub.asInterface(binder);
			try {
				mService.registerCallback(callback);
			} catch (RemoteException e) {
				Log.e("wallpaper", CLASS_NAME, e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d("wallpaper", CLASS_NAME + ".onServiceDisconnected---");
            mService = null;
		}
		
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("wallpaper", CLASS_NAME + ".onCreate--->>>");
        Utils.setFullscreen(this);
        setContentView(R.layout.auto_changer_setting);
        // The layout is set before super.onCreate runs, and every findViewById below depends on
        // that layout.
        super.onCreate(savedInstanceState);
        
        mDbm = new DBManager(this);
        
        mLinEnable = (LinearLayout)findViewById(R.id.linEnable);
        mChkEnable = (CheckBox)findViewById(R.id.chkEnable);
        mLinSelectImages = (LinearLayout)findViewById(R.id.linSelectImages);
        mTxtSelectedNum = (TextView)findViewById(R.id.txtSelectedNum);
        mLinSpan = (LinearLayout)findViewById(R.id.linSpan);
        mTxtSpan = (TextView)findViewById(R.id.txtSpan);
        mTxtNextTime = (TextView)findViewById(R.id.txtNextTime);
        mBtnChangeNow = (Button)findViewById(R.id.btnChangeNow);
        mLinScreenOff = (LinearLayout)findViewById(R.id.linScreenOff);
        mChkScreenOff = (CheckBox)findViewById(R.id.chkScreenOff);
        mLinStatusBar = (LinearLayout)findViewById(R.id.linStatusBar);
        mChkStatusBar = (CheckBox)findViewById(R.id.chkStatusBar);
        mLinToast = (LinearLayout)findViewById(R.id.linToast);
        mChkToast = (CheckBox)findViewById(R.id.chkToast);
        mLinOrder = (LinearLayout)findViewById(R.id.linOrder);
        mTxtOrder = (TextView)findViewById(R.id.txtOrder);
        mLinOnDisp = (LinearLayout)findViewById(R.id.linOnDisp);
        mTxtResize = (TextView)findViewById(R.id.txtResize);
        
        // Turning the changer on with no images chosen does not go straight to
        // setAutoChangerState. It first shows a dialog that cannot be cancelled, and its OK button
        // turns the state ON and opens SelectFolderActivity so the user can pick images.
        mChkEnable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.d("wallpaper", CLASS_NAME + ".onCheckedChanged--->>>" + isChecked);
				Context context = getApplicationContext();
				if (isChecked) {
					boolean emptyFlg = mDbm.isEmptyAutoChangerId();
					if (emptyFlg) {
						AlertDialog.Builder builder = new AlertDialog.Builder(AutoChangerSettingActivity.this);
						builder.setMessage(R.string.dialog_alert_enable);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {
										dialog.cancel();
										setAutoChangerState(AutoChangerState.ON);
										Intent i = new Intent(
												AutoChangerSettingActivity.this,
												SelectFolderActivity.class);
										startActivity(i);
									}
								});
						builder.show();
						// Returning here skips the setAutoChangerState call below, so the state
						// changes only when OK is pressed.
						return;
					}
				}
				setAutoChangerState(isChecked);
				Log.d("wallpaper", CLASS_NAME + ".onCheckedChanged<<<---");
			}
		});
        
        // Saves the status-bar flag. A notification is shown only if the flag is now on and auto
        // change is also enabled; in every other case any notification is cancelled.
        mChkStatusBar.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				Context context = AutoChangerSettingActivity.this;
	        	Editor e = prefs.edit();
	            e.putBoolean(getString(R.string.setting_key_statusbar), isChecked);
	            e.commit();
	            if(isChecked && prefs.getBoolean(getString(R.string.setting_key_auto_change_enable), false)) {
	            	//auto change is enabled
	            	int selectedIndex = prefs.getInt(getString(R.string.setting_key_auto_change_span), Constants.DEFAULT_CHANGE_SPAN);
	                // If no next time has been stored, the fallback is computed from the span
	                // index. An example is index 0 when only Constants.DEFAULT_CHANGE_SPAN
	                // applies.
	                long nextTime = prefs.getLong(getString(R.string.setting_key_next_time), Utils.getNextTime(context, selectedIndex));
	            	Utils.setNotification(context, Utils.getNextTimeString(nextTime));
	            } else {
	            	Utils.cancelNotification(context);
	            }
			}
		});
        
        // Saves the toast flag and has no other side effect here.
        mChkToast.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        	Editor e = prefs.edit();
	            e.putBoolean(getString(R.string.setting_key_toast), isChecked);
	            e.commit();
			}
		});
        
        // Saves the screen-off flag and has no other side effect here.
        mChkScreenOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        	Editor e = prefs.edit();
	            e.putBoolean(getString(R.string.setting_key_screen_off), isChecked);
	            e.commit();
			}
		});
        
        Log.d("wallpaper", CLASS_NAME + " cleanUP");
        // Runs once per activity creation, before the first onResume reads the selected-image
        // count.
        mDbm.creanAutoChangerId(this);
        Log.d("wallpaper", CLASS_NAME + ".onCreate<<<---");
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        Log.d("wallpaper", CLASS_NAME + ".onResume--->>>");
        
        // The service is started as well as bound, so it keeps running after unbindService in
        // onPause. Binding uses the application context, and onPause must unbind with that same
        // context.
        Intent i = new Intent(this, AutoChangerService.class);
        startService(i);
        getApplicationContext().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        //set number of auto change images
        int selectedNum = mDbm.selectAutoChangerNum("");
        boolean emptyFlg = false;
        String txtNum;
        if(selectedNum == 0) {
        	txtNum = getString(R.string.txt_selected_num_no);
        	//count is 0, turn it disable
        	emptyFlg = true;
        } else if(1 == selectedNum) {
        	txtNum = String.format(getString(R.string.txt_selected_num_one), selectedNum);
        } else {
        	txtNum = String.format(getString(R.string.txt_selected_num), selectedNum);
        }
        mTxtSelectedNum.setText(txtNum);
        // With no images there is nothing to switch to, so the "change now" button is disabled.
        mBtnChangeNow.setEnabled(!emptyFlg);
        
        //set preferences
        if (emptyFlg) {
    		//count is 0, turn it disable
			mChkEnable.setChecked(false);
			Editor e = prefs.edit();
			e.putBoolean(getString(R.string.setting_key_auto_change_enable), false);
			e.commit();
        } else {
        	// This can fire the enable listener as well, which may call setAutoChangerState. The
        	// call at the end of onResume applies the final state again anyway.
        	mChkEnable.setChecked(prefs.getBoolean(getString(R.string.setting_key_auto_change_enable), false));
        }
        
        mChkScreenOff.setChecked(prefs.getBoolean(getString(R.string.setting_key_screen_off), Constants.DEFAULT_SCREEN_OFF));
    	mChkStatusBar.setChecked(prefs.getBoolean(getString(R.string.setting_key_statusbar), Constants.DEFAULT_STATUSBAR));
    	mChkToast.setChecked(prefs.getBoolean(getString(R.string.setting_key_toast), Constants.DEFAULT_TOAST));
        CharSequence[] span = getResources().getStringArray(R.array.change_span);
        // The stored span is used as an index into R.array.change_span, so it must be a valid
        // position in that array.
        mTxtSpan.setText(span[prefs.getInt(getString(R.string.setting_key_auto_change_span), Constants.DEFAULT_CHANGE_SPAN)]);
        
        //set next time string
        if(mChkEnable.isChecked()) {
            // Reads the next-change time from preferences and posts it to the label through the
            // handler.
            setTextNextTime();
        } else {
        	mTxtNextTime.setText("");
        }
        
        CharSequence[] order = getResources().getStringArray(R.array.change_order);
        // Order and resize are also stored as indexes into their string arrays and shown as the
        // matching entry.
        mTxtOrder.setText(order[prefs.getInt(getString(R.string.setting_key_order), Constants.DEFAULT_ORDER)]);
        
        CharSequence[] resize = getResources().getStringArray(R.array.resize_mode);
        mTxtResize.setText(resize[prefs.getInt(getString(R.string.setting_key_resize), Constants.DEFAULT_RESIZE_MODE)]);
        
        // Applies the final checkbox state. On the first resume mService is usually still null
        // because binding has not finished, so only the view, preference and notification parts
        // take effect here.
        setAutoChangerState(mChkEnable.isChecked());
        
        Log.d("wallpaper", CLASS_NAME + ".onResume<<<---");
    }

    @Override
    public void onPause() {
    	super.onPause();
        Log.d("wallpaper", CLASS_NAME + ".onPause--->>>");
        
        // Stops service callbacks before unbinding so the service no longer calls into this paused
        // screen. A RemoteException here is ignored.
        if(mService != null) {
        	try {
				mService.unregisterCallback(callback);
			} catch (RemoteException e) {
			}
        }
        
        // Balances the bindService call in onResume. Because the service was also started,
        // unbinding does not stop it.
        getApplicationContext().unbindService(serviceConnection);
        Log.d("wallpaper", CLASS_NAME + ".onPause<<<---");
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        Log.d("wallpaper", CLASS_NAME + ".onDestroy--->>>");
        if(mDbm != null) {
        	// mDbm is created in onCreate and closed here, once per activity instance.
        	mDbm.close();
        }
        Log.d("wallpaper", CLASS_NAME + ".onDestroy<<<---");
    }

    /**
     * Only toggles the checkbox, so all logic stays in its listener. The same pattern holds for
     * onClickStatusBar, onClickScreenOff and onClickToast.
     */
    public void onClickEnable(View view) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickEnable--->>>");
		mChkEnable.setChecked(!mChkEnable.isChecked());
    	Log.d("wallpaper", CLASS_NAME + ".onClickEnable<<<---");
    }
    
    public void onClickSelectImages(View view) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickSelectImages--->>>");
		Intent i = new Intent(this, SelectFolderActivity.class);
		startActivity(i);
    	Log.d("wallpaper", CLASS_NAME + ".onClickSelectImages<<<---");
    }
    
    /**
     * Shows a single-choice dialog preselected with the stored span index. Picking an entry
     * computes a new next-change time from that index and saves both values. It then shows the
     * time, updates the span label and asks the service to start the changer again, if bound.
     */
    public void onClickSpan(View view) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickSpan--->>>");
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	final CharSequence[] items = getResources().getStringArray(R.array.change_span);
        new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_span)
            .setSingleChoiceItems(items, prefs.getInt(getString(R.string.setting_key_auto_change_span), Constants.DEFAULT_CHANGE_SPAN), 
            		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                	long nextTime = Utils.getNextTime(AutoChangerSettingActivity.this, item);
                	//e.g. 9:30 PM
                	SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                	mTxtNextTime.setText(sdf.format(new Date(nextTime)));
                	Editor e = prefs.edit();
                	e.putInt(getString(R.string.setting_key_auto_change_span), item);
                	e.putLong(getString(R.string.setting_key_next_time), nextTime);
                	e.commit();
                	mTxtSpan.setText(items[item]);
                	try {
                		if(mService != null) {
	                		mService.startAutoChanger();
                		}
                	} catch(RemoteException e1) {
                		Log.e("wallpaper", CLASS_NAME, e1);
                	}
                    dialog.cancel();
                }
            })
            .setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.show();
    	Log.d("wallpaper", CLASS_NAME + ".onClickSpan<<<---");
    }
    
    public void onClickChangeNow(View view) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickChangeNow--->>>");
		// Sets the next wallpaper right away. The service is then asked to start the changer
		// again, if bound.
		Utils.setNextWallpaper(this, null, true);
    	try {
    		if(mService != null) {
    			mService.startAutoChanger();
    		}
    	} catch(RemoteException e) {
    		Log.e("wallpaper", CLASS_NAME, e);
    	}
    	Log.d("wallpaper", CLASS_NAME + ".onClickChangeNow<<<---");
    }
    
    public void onClickStatusBar(View view) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickStatusBar--->>>");
		mChkStatusBar.setChecked(!mChkStatusBar.isChecked());
    	Log.d("wallpaper", CLASS_NAME + ".onClickStatusBar<<<---");
    }
    
    public void onClickScreenOff(View view) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickScreenOff--->>>");
		mChkScreenOff.setChecked(!mChkScreenOff.isChecked());
    	Log.d("wallpaper", CLASS_NAME + ".onClickScreenOff<<<---");
    }
    
    public void onClickToast(View view) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickToast--->>>");
		mChkToast.setChecked(!mChkToast.isChecked());
    	Log.d("wallpaper", CLASS_NAME + ".onClickToast<<<---");
    }

    /**
     * Same dialog pattern as onClickSpan, but it only stores the chosen order index and updates
     * its label. It computes no time and does not contact the service.
     */
    public void onClickOrder(View view) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickOrder--->>>");
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	final CharSequence[] items = getResources().getStringArray(R.array.change_order);
        new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_order)
            .setSingleChoiceItems(items, prefs.getInt(getString(R.string.setting_key_order), Constants.DEFAULT_ORDER), 
            		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                	Editor e = prefs.edit();
                	e.putInt(getString(R.string.setting_key_order), item);
                	e.commit();
                	mTxtOrder.setText(items[item]);
                    dialog.cancel();
                }
            })
            .setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.show();
    	Log.d("wallpaper", CLASS_NAME + ".onClickOrder<<<---");
    }

    /**
     * Same dialog pattern as onClickOrder, for the resize mode index.
     */
    public void onClickResize(View view) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickResize--->>>");
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	final CharSequence[] items = getResources().getStringArray(R.array.resize_mode);
        new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_resize)
            .setSingleChoiceItems(items, prefs.getInt(getString(R.string.setting_key_resize), Constants.DEFAULT_RESIZE_MODE), 
            		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                	Editor e = prefs.edit();
                	e.putInt(getString(R.string.setting_key_resize), item);
                	e.commit();
                	mTxtResize.setText(items[item]);
                    dialog.cancel();
                }
            })
            .setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.show();
    	Log.d("wallpaper", CLASS_NAME + ".onClickResize<<<---");
    }
    
    /**
     * Uses the stored next-change time, or falls back to the time computed from the span index
     * when none is stored. It formats the value with Utils.getNextTimeString and hands the string
     * to the handler, never to the TextView directly.
     */
    private	void	setTextNextTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int selectedIndex = prefs.getInt(getString(R.string.setting_key_auto_change_span), Constants.DEFAULT_CHANGE_SPAN);
    	long nextTime = prefs.getLong(getString(R.string.setting_key_next_time), Utils.getNextTime(this, selectedIndex));
    	Log.d("wallpaper", CLASS_NAME + " nextTime=" + nextTime);
    	String strNextTime = Utils.getNextTimeString(nextTime);
    	Log.d("wallpaper", CLASS_NAME + " nextTime=" + strNextTime);
    	// may be called from a binder thread, so the view is updated via the handler
    	Message message = new Message();
    	Bundle bundle = new Bundle();
    	bundle.putString(NEXT_TIME_KEY, strNextTime);
    	message.setData(bundle);
    	handler.sendMessage(message);
    }
    
    /**
     * A Handler built with the no-argument constructor is tied to the looper of the thread that
     * creates it. As a field initializer, that thread is the one constructing the activity, so
     * handleMessage runs there.
     */
    private final Handler handler = new Handler() { 
    	public void handleMessage(Message msg) { 
    		// The bundle always holds NEXT_TIME_KEY, because setTextNextTime is the only place
    		// that sends messages to this handler.
    		String text = msg.getData().get(NEXT_TIME_KEY).toString(); 
    		mTxtNextTime.setText(text);
    	} 
    }; 
    
    /**
     * The two states that setAutoChangerState switches between.
     */
    private enum AutoChangerState {
    	ON,
    	OFF;
    }
    
    /**
     * Maps a checkbox value to the enum: true gives ON and false gives OFF.
     */
    private	void	setAutoChangerState(boolean flg) {
    	setAutoChangerState(flg ? AutoChangerState.ON : AutoChangerState.OFF);
    }
    
    /**
     * All edits go into one Editor, and the commit at the end of the method writes them together.
     * The service start or stop call happens only if a binding exists.
     */
    private	void	setAutoChangerState(AutoChangerState state) {
    	Log.d("wallpaper", CLASS_NAME + ".setAutoChangerState---" + state);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor e = prefs.edit();
    	switch (state) {
		case ON:
    		// ON shows the section of settings that only applies while auto change is enabled.
    		mLinOnDisp.setVisibility(View.VISIBLE);
    		try {
    			if(mService != null) {
    				Log.d("wallpaper", CLASS_NAME + " startAutoChanger");
    				mService.startAutoChanger();
    			}
    		} catch(RemoteException e1) {
    			Log.e("wallpaper", CLASS_NAME, e1);
    		}
			e.putBoolean(getString(R.string.setting_key_auto_change_enable), true);
			//show notification with next change time
			if(prefs.getBoolean(	getString(R.string.setting_key_statusbar), false)) {
				int selectedIndex = prefs.getInt(getString(R.string.setting_key_auto_change_span), Constants.DEFAULT_CHANGE_SPAN);
				long nextTime = prefs.getLong(getString(R.string.setting_key_next_time), Utils.getNextTime(this, selectedIndex));
				Utils.setNotification(this, Utils.getNextTimeString(nextTime));
			}
			break;
		case OFF:
    		// OFF hides that section, stops the service's changer and clears the next-time label.
    		// The label is cleared inside the try block, so a RemoteException leaves it as it was.
    		mLinOnDisp.setVisibility(View.GONE);
    		try {
    			if(mService != null) {
    				Log.d("wallpaper", CLASS_NAME + " stopAutoChanger");
					mService.stopAutoChanger();
    			}
    			mTxtNextTime.setText("");
    		} catch(RemoteException e1) {
    			Log.e("wallpaper", CLASS_NAME, e1);
    		}
			e.putBoolean(getString(R.string.setting_key_auto_change_enable), false);
			// The notification is cancelled whether or not the status-bar flag is set.
			Utils.cancelNotification(this);
			break;
		default:
			break;
		}
    	// Saves the enable flag chosen in either branch.
    	e.commit();
    }
}
