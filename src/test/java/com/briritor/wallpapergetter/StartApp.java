/*
 * Runs the app's start path for a person to inspect rather than to assert. It starts the main tab
 * activity, prints each tab's label and the current tab, then starts the current tab's screen from
 * its intent with the main tab as parent. It waits until no dialog is showing, lays the screen's
 * window out at 480x800, prints every visible text and saves a PNG of it under target.
 * StandInServer.ensureStarted and the media provider are set up before any activity starts.
 */
package com.briritor.wallpapergetter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StandInServer;

/**
 * The start: does what a phone's launcher and TabHost do. Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.ensureStarted();
		TestSupport.registerMedia();
		MainTabActivity mainTab = TestSupport.startMainTab();

		TabHost tabHost = mainTab.getTabHost();
		ShadowTabHost shadowTabHost = Shadows.shadowOf(tabHost);
		// the tags MainTabActivity gives its tabs, in the order it adds them
		String[] tags = {"TAB_SPEC_SEARCH", "TAB_SPEC_SET", "TAB_SPEC_AUTO_CHANGER"};
		for (int i = 0; i < tags.length; i++) {
			// Looking specs up by tag reads every tab without changing which one is current.
			System.out.println("tab " + i + ": " + Shadows.shadowOf(shadowTabHost.getSpecByTag(tags[i])).getIndicatorLabel());
		}
		TabHost.TabSpec spec = shadowTabHost.getCurrentTabSpec();
		System.out.println("current tab: " + Shadows.shadowOf(spec).getIndicatorLabel());

		// The screen class comes from the current tab's intent, so whichever tab is current at
		// launch is the one shown.
		Class<? extends Activity> cls = Class.forName(Shadows.shadowOf(spec).getContentAsIntent().getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = TestSupport.startInTab(cls, Shadows.shadowOf(spec).getContentAsIntent(), mainTab).get();
		// Loops the looper until the latest dialog is gone or none was ever shown, and fails after
		// 10 seconds.
		TestSupport.idleUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog == null || !dialog.isShowing();
		});

		View decor = screen.getWindow().getDecorView();
		// Nothing else measures or lays out this window here, so both steps are done at exactly
		// 480x800 before draw can render anything.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		printTexts(decor);

		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
