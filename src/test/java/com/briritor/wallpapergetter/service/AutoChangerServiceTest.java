/*
 * Exercises AutoChangerService through Robolectric's ServiceController and its binder: images are
 * added with ImageFiles, settings are switched on in the default preferences, and an alarm is
 * fired by replaying the intent saved in the PendingIntent of the next scheduled alarm. Images are
 * set at their own size, so the wallpaper's width names the image; the one added as w4.jpg with 4
 * gives a wallpaper 4 pixels wide. fireAlarm checks what each change must leave behind: exactly
 * one pending service alarm, due one span after the call, with its time stored in preferences and
 * shown in the notification. The screen-off broadcast and the boot receiver are tested the same
 * way.
 */
package com.briritor.wallpapergetter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.TestSupport;
import com.briritor.wallpapergetter.autochanger.ImageFiles;
import com.briritor.wallpapergetter.common.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

/** Jobs 3 and 4 of the auto changer: the service's alarm chain and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class AutoChangerServiceTest {
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Shadow of the application's AlarmManager, used to read and replay the scheduled alarms.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		TestSupport.registerMedia();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Images as they are, so the wallpaper's width tells which image it is.
		prefs.edit().putInt(app.getString(R.string.setting_key_resize), 0).commit();
	}

	private void set(int key, boolean value) {
		// commit writes synchronously, so the service sees the value on its next read.
		prefs.edit().putBoolean(app.getString(key), value).commit();
	}

	private int wallpaperWidth() {
		Bitmap bitmap = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// 0 means no wallpaper has been set yet, which the tests use as "unchanged".
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Runs the service with the intent of the pending alarm, then checks the next alarm, the stored time and the notification. */
	private int fireAlarm(ServiceController<AutoChangerService> service) {
		// Uses the earliest pending alarm; with none scheduled this throws a NullPointerException.
		Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		// before and after bracket the call, so the next trigger must fall between before plus
		// span and after plus span.
		long before = System.currentTimeMillis();
		service.withIntent(intent).startCommand(0, 1);
		long after = System.currentTimeMillis();
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		assertTrue(shadowOf(next.operation).isServiceIntent());
		// The expected span is entry 5 of change_span_millis; no test here sets a span preference.
		long span = Long.parseLong(app.getResources().getStringArray(R.array.change_span_millis)[5]);
		assertTrue(next.triggerAtTime >= before + span && next.triggerAtTime <= after + span);
		// The stored next time must equal the scheduled trigger exactly.
		assertEquals(next.triggerAtTime, prefs.getLong(app.getString(R.string.setting_key_next_time), 0));
		assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
				.contains(Utils.getNextTimeString(next.triggerAtTime)));
		return wallpaperWidth();
	}

	@Test
	public void alarmChangesToTheNextImageInOrderSkipsGoneFileAndWraps() throws Exception {
		// The three images give wallpapers 2, 3 and 4 pixels wide.
		long w2 = ImageFiles.add(app, "cats", "w2.jpg", 1000, 2, true);
		ImageFiles.add(app, "cats", "w3.jpg", 2000, 3, true);
		long w4 = ImageFiles.add(app, "cats", "w4.jpg", 3000, 4, true);
		set(R.string.setting_key_auto_change_enable, true);
		set(R.string.setting_key_statusbar, true);
		List<String> orders = Arrays.asList(app.getResources().getStringArray(R.array.change_order_sql));
		// Stores the index of "desc" in change_order_sql as the order setting.
		prefs.edit().putInt(app.getString(R.string.setting_key_order), orders.indexOf("desc")).commit();
		ServiceController<AutoChangerService> service = Robolectric.buildService(AutoChangerService.class).create();
		// onBind(null) returns the service's binder, and asInterface turns it into the interface
		// the tests call.
		IAutoChangerService binder = IAutoChangerService.Stub.asInterface(service.get().onBind(null));
		// A one-element array lets the anonymous callback increment a count that the test reads.
		final int[] calls = {0};
		binder.registerCallback(new IAutoChangerServiceCallback.Stub() {
			public void wallpaperChanged() {
				calls[0]++;
			}
		});
		// Starting calls the callback once but sets no wallpaper; the first change waits for the
		// alarm.
		binder.startAutoChanger();
		assertEquals(1, calls[0]);
		assertEquals(0, wallpaperWidth());

		// Trace in desc order: w4 comes first (4); with w3's file deleted the next change skips to
		// w2 (2); the one after wraps back to w4 (4), and each change adds one callback, from 1 to
		// 4.
		assertEquals(4, fireAlarm(service));
		assertEquals(w4, prefs.getLong(app.getString(R.string.setting_key_current_id), 0));
		assertEquals(2, calls[0]);
		// The file is gone but its row stays, so the service itself has to skip it.
		ImageFiles.file("cats", "w3.jpg").delete();
		assertEquals(2, fireAlarm(service));
		assertEquals(w2, prefs.getLong(app.getString(R.string.setting_key_current_id), 0));
		assertEquals(4, fireAlarm(service));
		assertEquals(4, calls[0]);
	}

	@Test
	public void offDoesNothingStopCancelsTheAlarmAndARestartKeepsTheChain() throws Exception {
		ImageFiles.add(app, "cats", "w2.jpg", 1000, 2, true);
		// The extras match what the scheduled alarm carries; with auto change off, running it
		// changes nothing and schedules nothing.
		Intent alarm = new Intent(app, AutoChangerService.class).putExtra("_CHANGE_FLG_KEY_", true)
				.putExtra("_SET_NEXT_TIME_FLG_KEY_", true);
		ServiceController<AutoChangerService> service = Robolectric.buildService(AutoChangerService.class, alarm).create();
		service.startCommand(0, 1);
		assertEquals(0, wallpaperWidth());
		assertNull(alarms.peekNextScheduledAlarm());

		set(R.string.setting_key_auto_change_enable, true);
		set(R.string.setting_key_statusbar, true);
		IAutoChangerService binder = IAutoChangerService.Stub.asInterface(service.get().onBind(null));
		// As the tab's onResume does while auto change is off: the cancel comes before any alarm.
		binder.stopAutoChanger();
		binder.startAutoChanger();
		// The scheduled alarm's intent asks for a change.
		assertTrue(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()
				.getBooleanExtra("_CHANGE_FLG_KEY_", false));
		assertEquals(2, fireAlarm(service));
		binder.stopAutoChanger();
		// Stop cancels the pending alarm.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void screenOffChangesTheWallpaperWhenBothBoxesAreOn() throws Exception {
		ImageFiles.add(app, "cats", "w2.jpg", 1000, 2, true);
		set(R.string.setting_key_auto_change_enable, true);
		// create registers the service's screen-off receiver; the controller is not kept.
		Robolectric.buildService(AutoChangerService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Auto change alone is not enough: the screen_off setting is still off, so nothing
		// changes.
		assertEquals(0, wallpaperWidth());

		set(R.string.setting_key_screen_off, true);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, wallpaperWidth());
		// A screen-off change also schedules the next alarm.
		assertNotNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void bootStartsTheServiceToSetTheNextAlarmOnlyWhenOn() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With auto change off, boot starts no service.
		assertNull(shadowOf(app).getNextStartedService());

		set(R.string.setting_key_auto_change_enable, true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AutoChangerService.class.getName(), started.getComponent().getClassName());
		// Running the started intent schedules the next alarm without changing the wallpaper.
		Robolectric.buildService(AutoChangerService.class, started).create().startCommand(0, 1);
		assertNotNull(alarms.peekNextScheduledAlarm());
		assertEquals(0, wallpaperWidth());
	}
}
