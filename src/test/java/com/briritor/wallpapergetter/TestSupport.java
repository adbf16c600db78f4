package com.briritor.wallpapergetter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.MediaStoreProvider;

/** What a phone gives the app and Robolectric does not: the media store, tab parents, waiting for AsyncTasks. */
public class TestSupport {

	public static void registerMedia() {
		// "media" is the authority that MediaStore uris use, so queries on EXTERNAL_CONTENT_URI
		// reach MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	public static MainTabActivity startMainTab() {
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/** Starts a tab's activity as the real TabHost would: from its intent, with the tab activity as parent. */
	public static <T extends Activity> ActivityController<T> startInTab(Class<T> cls, Intent intent, Activity parent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// The parent is set before setup, so onCreate already sees it.
		Shadows.shadowOf(controller.get()).setParent(parent);
		return controller.setup();
	}

	/** Runs the main looper, letting background threads work, until the condition holds (at most 10 s). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs only what is already posted. Background threads post their results between
			// rounds, hence the loop with a 20 ms sleep.
			looper.idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
