package com.zalnovio.app;

import android.app.Activity;

public class SettingsScreen extends Activity {
}
