package com.zalnovio.app.pages.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalnovio.app.Settings;

/**
 * Facebook sign-in's outcome (the sign-in itself is a service not rebuilt here): it is kept in the
 * app's preferences, the access token that an OK result carries or a failure.
 */
public class FacebookRequest {
	public static final String KEY_AUTHORIZED = "facebook_authorized";
	public static final String KEY_ACCESS_TOKEN = "facebook_access_token";
	private static FacebookRequest sInstance;

	public static FacebookRequest getInstance() {
		if (sInstance == null) {
			sInstance = new FacebookRequest();
		}
		return sInstance;
	}

	public void onAuthrizationDone(int requestCode, int resultCode, Intent data) {
		String token = data == null ? null : data.getStringExtra("access_token");
		// An OK result without a token counts as a failure.
		boolean authorized = resultCode == Activity.RESULT_OK && token != null;
		SharedPreferences.Editor editor = Settings.getInstance().getPreferences().edit();
		editor.putBoolean(KEY_AUTHORIZED, authorized);
		if (authorized) {
			editor.putString(KEY_ACCESS_TOKEN, token);
		} else {
			// On failure any earlier token is removed, so the flag and the token always agree.
			editor.remove(KEY_ACCESS_TOKEN);
		}
		// commit writes the preferences before returning.
		editor.commit();
	}
}
