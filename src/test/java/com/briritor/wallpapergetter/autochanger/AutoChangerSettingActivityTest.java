/*
 * Drives AutoChangerSettingActivity as the third tab of MainTabActivity, bound to an in-process
 * AutoChangerService. It checks that each setting row and dialog stores its choice in the default
 * shared preferences and updates its label. It also checks that enabling, changing the span and
 * disabling schedule or clear the alarm and the status-bar notification, and that Change Now sets
 * the next wallpaper. Every click and choice is followed by running the main looper, so queued
 * work and dialogs settle before the assertions.
 */
package com.briritor.wallpapergetter.autochanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.briritor.wallpapergetter.MainTabActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.TestSupport;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.service.AutoChangerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Job 1 of the auto changer: the settings tab, bound to the service. */
@RunWith(RobolectricTestRunner.class)
public class AutoChangerSettingActivityTest {
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Used to read the alarm the service schedules, through peekNextScheduledAlarm.
	 */
	private ShadowAlarmManager alarms;
	private ActivityController<AutoChangerSettingActivity> controller;
	private AutoChangerSettingActivity activity;

	@Before
	public void setUp() {
		TestSupport.registerMedia();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// bindService for the service's component then connects with the binder of this created
		// service, so the activity talks to it in-process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutoChangerService.class),
				Robolectric.buildService(AutoChangerService.class).create().get().onBind(null));
	}

	/** Opens the auto changer tab as MainTabActivity's TabHost would and lets the service connect. */
	private void open() {
		MainTabActivity tab = TestSupport.startMainTab();
		// Index 2 is the auto changer tab, the same order MainTabActivityTest checks.
		tab.getTabHost().setCurrentTab(2);
		Intent intent = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		controller = TestSupport.startInTab(AutoChangerSettingActivity.class, intent, tab);
		activity = controller.get();
		// Running the looper lets the service connection callback reach the activity.
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean on(int key) {
		return prefs.getBoolean(activity.getString(key), false);
	}

	private long nextTime() {
		return prefs.getLong(activity.getString(R.string.setting_key_next_time), 0);
	}

	/** The stored next time lies span after a moment between before and now. */
	private void assertBetween(long before, long span) {
		// The exact click moment is unknown, so the stored time must lie between before + span and
		// now + span.
		assertTrue(nextTime() >= before + span && nextTime() <= System.currentTimeMillis() + span);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Picks item of the latest single-choice dialog and returns that item's label. */
	private String choose(int item) {
		// The latest dialog is the one opened by the click just before.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String label = shadowOf(dialog).getItems()[item].toString();
		shadowOf(dialog).clickOnItem(item);
		idle();
		return label;
	}

	@Test
	public void enablingWithNoImagesAlertsAndOpensFolderSelectionAndCountFollowsPicks() throws Exception {
		open();
		// With no picked images the count label reads txt_selected_num_no, and the rows shown only
		// while enabled stay hidden.
		assertEquals(activity.getString(R.string.txt_selected_num_no), text(R.id.txtSelectedNum));
		assertEquals(View.GONE, activity.findViewById(R.id.linOnDisp).getVisibility());
		// Enabling with no picked images shows an alert, and confirming it sets the preference and
		// starts SelectFolderActivity.
		click(R.id.linEnable);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_alert_enable), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(on(R.string.setting_key_auto_change_enable));
		assertEquals(SelectFolderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Back without picking: auto change is off again.
		controller.pause().resume();
		assertFalse(on(R.string.setting_key_auto_change_enable));
		// Once images are picked, each pause and resume refreshes the label: one image uses
		// txt_selected_num_one and two use txt_selected_num.
		ImageFiles.add(app, "cats", "a.jpg", 1000, 2, true);
		controller.pause().resume();
		assertEquals(String.format(activity.getString(R.string.txt_selected_num_one), 1), text(R.id.txtSelectedNum));
		ImageFiles.add(app, "cats", "b.jpg", 2000, 2, true);
		controller.pause().resume();
		assertEquals(String.format(activity.getString(R.string.txt_selected_num), 2), text(R.id.txtSelectedNum));
	}

	@Test
	public void enablingStartsTheServiceSpanRestartsItAndDisablingStopsIt() throws Exception {
		ImageFiles.add(app, "cats", "a.jpg", 1000, 2, true);
		open();
		String[] millis = activity.getResources().getStringArray(R.array.change_span_millis);
		long before = System.currentTimeMillis();
		// With a picked image, enabling proceeds without an alert.
		click(R.id.linEnable);
		assertTrue(on(R.string.setting_key_auto_change_enable));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linOnDisp).getVisibility());
		// With no span stored, the next time is computed from the sixth entry of
		// change_span_millis.
		assertBetween(before, Long.parseLong(millis[5]));
		assertEquals(nextTime(), alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(Utils.getNextTimeString(nextTime()), text(R.id.txtNextTime));
		// One notification is posted while the auto changer is enabled.
		assertEquals(1, notifications().size());

		click(R.id.linSpan);
		before = System.currentTimeMillis();
		// Choosing item 0 sets the label and stores index 0, read with a default of 5 so that a
		// missing write fails, and it reschedules from the first span.
		assertEquals(choose(0), text(R.id.txtSpan));
		assertEquals(0, prefs.getInt(activity.getString(R.string.setting_key_auto_change_span), 5));
		assertBetween(before, Long.parseLong(millis[0]));
		assertEquals(nextTime(), alarms.peekNextScheduledAlarm().triggerAtTime);

		// A second click on the enable row turns it off, which removes the alarm and the
		// notification.
		click(R.id.linEnable);
		assertFalse(on(R.string.setting_key_auto_change_enable));
		assertEquals(View.GONE, activity.findViewById(R.id.linOnDisp).getVisibility());
		assertNull(alarms.peekNextScheduledAlarm());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void dialogsAndBoxesStoreTheirChoiceAndChangeNowSetsTheNextImage() throws Exception {
		ImageFiles.add(app, "cats", "w2.jpg", 1000, 2, true);
		long w3 = ImageFiles.add(app, "cats", "w3.jpg", 2000, 3, true);
		// The enable preference is stored before opening, so the activity starts in the enabled
		// state.
		prefs.edit().putBoolean(app.getString(R.string.setting_key_auto_change_enable), true).commit();
		open();
		click(R.id.linOrder);
		int desc = Arrays.asList(activity.getResources().getStringArray(R.array.change_order_sql)).indexOf("desc");
		assertEquals(choose(desc), text(R.id.txtOrder));
		assertEquals(desc, prefs.getInt(activity.getString(R.string.setting_key_order), 0));
		click(R.id.linResize);
		assertEquals(choose(0), text(R.id.txtResize));
		// The resize setting is read with a default of 2, so only a stored 0 passes.
		assertEquals(0, prefs.getInt(activity.getString(R.string.setting_key_resize), 2));

		click(R.id.btnChangeNow);
		// With desc order w3 comes first, and resize mode 0 keeps its width of 3 unchanged in the
		// wallpaper.
		assertEquals(3, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		assertEquals(w3, prefs.getLong(activity.getString(R.string.setting_key_current_id), 0));
		assertEquals(activity.getString(R.string.toast_set_wallpaper), ShadowToast.getTextOfLatestToast());

		// The screen-off and toast rows start off, and each click flips the stored boolean.
		click(R.id.linScreenOff);
		assertTrue(on(R.string.setting_key_screen_off));
		click(R.id.linToast);
		assertTrue(on(R.string.setting_key_toast));
		assertEquals(1, notifications().size());
		// The status-bar row starts on, so the first click clears the notification and the second
		// posts it again with the next change time in its text.
		click(R.id.linStatusBar);
		assertFalse(on(R.string.setting_key_statusbar));
		assertTrue(notifications().isEmpty());
		click(R.id.linStatusBar);
		assertTrue(on(R.string.setting_key_statusbar));
		assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
				.contains(Utils.getNextTimeString(nextTime())));
	}
}
