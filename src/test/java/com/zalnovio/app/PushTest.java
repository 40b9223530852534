/*
 * Sends receive and registration intents to GCMIntentService while the activity runs, and checks
 * what the service stores, what it forwards to the web engine, and which notification it posts.
 * deliver handles one intent on the test thread. engineGot looks only at WebEngine.sLog lines that
 * start with "Push".
 */
package com.zalnovio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnovio.app.gcm.GCMIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import www.WebEngine;

/** The push service's intents, delivered to GCMIntentService as the push service would, while the app runs. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Context mContext;
	private ConduitFragAct mAct;

	@Before
	public void startApp() throws Exception {
		mAct = TestApp.start(null, new Intent()).get();
		mContext = RuntimeEnvironment.getApplication();
	}

	private static void deliver(Intent intent) {
		// A new service is built for each intent, and handleIntent runs on the calling thread, so
		// its effects are visible as soon as deliver returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	/**
	 * Requiring the "Push" prefix keeps other services' log lines from matching.
	 */
	private static boolean engineGot(String text) {
		for (String line : WebEngine.sLog) {
			if (line.startsWith("Push") && line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void messageIsStoredForwardedAndNotified() {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hello").putExtra("id", "7"));

		// The test expects the message text and its id in the preferences opened with a null name.
		SharedPreferences stored = mContext.getSharedPreferences((String) null, Context.MODE_PRIVATE);
		assertEquals("Hello", stored.getString(GCMIntentService.MSG_KEY, null));
		assertEquals("7", stored.getString(GCMIntentService.ID_KEY, null));
		assertTrue(engineGot("\"msg\":\"Hello\""));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification notif = notifications.getAllNotifications().get(0);
		assertEquals("Zalnovio", shadowOf(notif).getContentTitle());
		assertEquals("Hello", shadowOf(notif).getContentText());
		// Tapping the notification must open ConduitFragAct; the intent class is read from the
		// pending intent's saved intent.
		assertEquals(ConduitFragAct.class.getName(),
				shadowOf(shadowOf(notif.contentIntent).getSavedIntent()).getIntentClass().getName());
	}

	@Test
	public void messageIsDroppedWhenPushIsOff() {
		// commit writes the setting at once, before delivery, so the service already sees push
		// switched off.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("set_push_notification", false).commit();
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hello").putExtra("id", "7"));

		assertNull(mContext.getSharedPreferences((String) null, Context.MODE_PRIVATE).getString(GCMIntentService.MSG_KEY, null));
		assertFalse(engineGot("handleNotif"));
		// Neither a stored message, nor a handleNotif call, nor any notification may result.
		assertEquals(0, shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void registrationAndItsErrorReachTheWebEngineAfterAWebModuleOpened() {
		mAct.onPageClicked(2); // the web module's own web view and plugins
		TestApp.idle(100);
		// Registration success carries the registration id. The error intent after it is expected
		// to log registerFail.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		assertTrue(engineGot("\"event\":\"registerSuccess\",\"regId\":\"reg-1\""));
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertTrue(engineGot("registerFail"));
	}
}
