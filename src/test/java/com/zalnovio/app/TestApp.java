package com.zalnovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalnovio.app.fragments.nav.TabsFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import www.WebEngine;

/** Starts the app for a test: the web-engine stand-in plays this app JSON (null: its sample). */
public class TestApp {
	public static ActivityController<ConduitFragAct> start(String json, Intent intent) throws Exception {
		if (json != null) {
			File file = File.createTempFile("app", ".json");
			file.deleteOnExit();
			Files.write(file.toPath(), json.getBytes("UTF-8"));
			// Read by WebEngine at startup. Cleared in finally so that a later start with null
			// JSON gets the sample.
			System.setProperty(WebEngine.APP_FILE_PROPERTY, file.getPath());
		}
		// Cleared so that each test sees only its own app's engine traffic.
		WebEngine.sLog.clear();
		// TabsFragment keeps the selected tab in a static, which the last test's app must not leave.
		Field lastSelected = TabsFragment.class.getDeclaredField("mLastSelectedPage");
		lastSelected.setAccessible(true);
		lastSelected.setInt(null, -1);
		try {
			ActivityController<ConduitFragAct> controller = Robolectric.buildActivity(ConduitFragAct.class, intent).setup();
			// 300 ms lets the app's posted startup work run before the test looks.
			idle(300);
			return controller;
		} finally {
			System.clearProperty(WebEngine.APP_FILE_PROPERTY);
		}
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
