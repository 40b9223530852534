/*
 * Checks the launch steps. A splash dialog shows over a hidden web fragment that loads the local
 * index page with the appId. A url extra replaces that page. Cancelling the splash finishes the
 * activity.
 */
package com.zalnovio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsWithSplashAndTheHiddenPageThenShowsTheApp() {
		// Only create and start run, so the activity is not yet resumed and the splash is still up
		// for the asserts.
		ActivityController<ConduitFragAct> c = Robolectric.buildActivity(ConduitFragAct.class, new Intent().putExtra("appId", "X")).create().start();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().getApplication() instanceof ConduitApp);
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertTrue(c.get().getWebViewFrag().isHidden());
		// The appId extra is added to the start page as a query parameter.
		assertEquals("file:///android_asset/www/index.html?appId=X", shadowOf(c.get().getWebViewFrag().getWebView()).getLastLoadedUrl());

		// Running the rest of the lifecycle must dismiss the splash and show the application view.
		c.postCreate(null).resume().visible();
		assertFalse(splash.isShowing());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.application).getVisibility());
	}

	@Test
	public void urlExtraOverridesTheStartPage() {
		ConduitFragAct act = Robolectric.buildActivity(ConduitFragAct.class,
				new Intent().putExtra("appId", "X").putExtra("url", "http://localhost/other.html")).create().start().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://localhost/other.html", shadowOf(act.getWebViewFrag().getWebView()).getLastLoadedUrl());
	}

	@Test
	public void cancellingTheSplashClosesTheApp() {
		// Only create runs; cancelling the splash then idling the looper must finish the activity.
		ConduitFragAct act = Robolectric.buildActivity(ConduitFragAct.class).create().get();
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}
}
