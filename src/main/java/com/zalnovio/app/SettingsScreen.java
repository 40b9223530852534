package com.zalnovio.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The user's settings (res/xml/settings_screen) and an entry that opens the EULA at the "eulaUrl"
 * extra.
 */
public class SettingsScreen extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_screen);
		// This expects a "eula" preference in settings_screen and an "eulaUrl" extra. A tap opens
		// the URL in a viewer.
		findPreference("eula").setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("eulaUrl"))));
	}
}
