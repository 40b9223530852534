package com.zalnovio.app.internalbrowser;

import android.app.Activity;

public class InternalBrowserActivity extends Activity {
}
