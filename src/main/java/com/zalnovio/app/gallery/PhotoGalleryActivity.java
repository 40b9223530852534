package com.zalnovio.app.gallery;

import android.app.Activity;

public class PhotoGalleryActivity extends Activity {
}
