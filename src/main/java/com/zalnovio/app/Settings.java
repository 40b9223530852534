package com.zalnovio.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings (res/xml/settings_screen), kept in the default shared preferences.
 */
public class Settings {
	private static Settings sInstance;
	private SharedPreferences mPreferences;

	public static Settings getInstance() {
		if (sInstance == null) {
			sInstance = new Settings();
		}
		return sInstance;
	}

	/** Gives each setting that the user has not set its default. */
	public void loadSettings(Context context) {
		// With readAgain false, the defaults are written only the first time, and values the user
		// has set are never overwritten.
		PreferenceManager.setDefaultValues(context, R.xml.settings_screen, false);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The app's preferences, once loadSettings has run. */
	public SharedPreferences getPreferences() {
		// This is null until loadSettings has run.
		return mPreferences;
	}
}
