package com.zalnovio.app;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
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
	public void startsWithSplashThenShowsTheApp() {
		ActivityController<ConduitFragAct> c = Robolectric.buildActivity(ConduitFragAct.class, new Intent().putExtra("appId", "X")).create();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		c.start().postCreate(null).resume().visible();
		assertFalse(splash.isShowing());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.application).getVisibility());
		System.out.println(www.WebEngine.sLog);
	}
}
