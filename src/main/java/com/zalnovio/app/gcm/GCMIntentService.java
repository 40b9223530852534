/*
 * Handles GCM push callbacks. On a message it checks the user's push setting in the default
 * preferences, stores the message text and id, passes them to one static listener, and posts a
 * status-bar notification that opens ConduitFragAct. Registration success and failure go to the
 * same listener. onError and onRegistered use that listener without a null check, so
 * setGCMListener must be called before registration results arrive.
 */
package com.zalnovio.app.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.zalnovio.app.ConduitFragAct;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String MSG_KEY = "msg";
	public static final String ID_KEY = "id";

	private static final int NOTIF_ID = 0;

	/**
	 * Static so that whichever service instance handles a callback sees the listener set elsewhere
	 * in the app. It holds one listener at a time, and a later setGCMListener call replaces it.
	 */
	private static GCMListener sGCMListener;
	
	public static void setGCMListener(GCMListener gcmListener){
		sGCMListener = gcmListener;
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onMessage(Context context, Intent intent) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Pushes stay on unless the user has turned this preference off. When it is false the
		// message is dropped entirely, with nothing stored, forwarded or shown.
		boolean isPushEnabled = sp.getBoolean("set_push_notification", true);

		if (isPushEnabled){	

			// get message string and id (if exists)
			String msg = intent.getStringExtra("message");
			String id = intent.getStringExtra("id");

			// save notification message in shared preferences
			if (msg != null && id != null) {
				saveSharedPref(MSG_KEY, msg, context);
				saveSharedPref(ID_KEY, id, context);
			}

			// notify gcm listener
			if (sGCMListener != null){
				// The listener is still called when msg or id is null, unlike the storage step
				// above.
				sGCMListener.handleNotif(msg, id);
			}

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			@SuppressWarnings("deprecation")
			Notification notif = new Notification();
			notif.tickerText = "Got Notification";
			notif.when = System.currentTimeMillis();

			int resId = context.getResources().getIdentifier("drawable/icon", null, context.getPackageName());
			notif.icon = resId;

			notif.defaults |= Notification.DEFAULT_SOUND;
			notif.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent notificationIntent = new Intent(context, ConduitFragAct.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);

			PackageManager pm = context.getPackageManager();
			String appName = (String) pm.getApplicationLabel(context.getApplicationInfo());
			notif.setLatestEventInfo(context, appName ,msg , contentIntent);

			// The fixed id of 0 makes each new message replace the previous notification instead
			// of adding another one.
			notificationManager.notify(NOTIF_ID, notif);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {

		sGCMListener.registerFail();
	}

	@Override
	protected void onRegistered(Context context, String regId) {

		sGCMListener.registerSuccess(regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		// this has no use but still overriding it is required

	}

	private void saveSharedPref(String key, String value, Context context){

		SharedPreferences sharedPreferences = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putString(key, value);
		prefsEditor.commit();

	}

}
